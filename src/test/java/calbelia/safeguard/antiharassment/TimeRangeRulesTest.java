package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calbelia.safeguard.PhoneData;

/** Time windows: inside a window its rule applies, outside it the general rule; both ends are inside. */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeRulesTest {

    static String sms(int... hoursAndMinutes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hoursAndMinutes.length; i += 2) {
            AntiharassmentDbHelper.getInstance().isFilterWorking(hoursAndMinutes[i], hoursAndMinutes[i + 1]);
            sb.append(MASMSFilter.getInstance().checkSpamSMS("晚上一起吃饭吗", "13600000000", "GSM") ? "B" : "-");
        }
        return sb.toString();
    }

    static String calls(int... hoursAndMinutes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hoursAndMinutes.length; i += 2) {
            AntiharassmentDbHelper.getInstance().isIncallFilterWorking(hoursAndMinutes[i], hoursAndMinutes[i + 1]);
            sb.append(MASMSFilter.getInstance().isBlockNumber("13600000000") ? "B" : "-");
        }
        return sb.toString();
    }

    @Test
    public void windowsIncludeBothEndsAndOverlappingOrOvernightWindowsAreRefused() {
        PhoneData.install("com.android.contacts");
        AntiharassmentDbHelper db = AntiharassmentDbHelper.getInstance();

        // SMS: 08:30 -- 18:00 and 22:00 -- 22:10 block everything; the general rule (smart) lets plain text pass
        db.addSmsFilterRunningTime(8, 30, 18, 0, 5);
        db.addSmsFilterRunningTime(22, 0, 22, 10, 5);
        AntiharassmentPreferences.setSmsFilterTimeOn(2);
        assertEquals("-BBB-", sms(8, 29, 8, 30, 12, 0, 18, 0, 18, 1));
        assertEquals("-BB-", sms(21, 59, 22, 0, 22, 10, 22, 11));
        assertEquals(true, db.isSmsRunningTimeAddClash(7, 0, 8, 30));
        assertEquals(true, db.isSmsRunningTimeAddClash(21, 0, 23, 0));
        assertEquals(true, db.isSmsRunningTimeAddClash(23, 0, 1, 0));
        assertEquals(false, db.isSmsRunningTimeAddClash(18, 1, 21, 59));

        // calls: 08:00 -- 18:00 blocks all calls
        db.addIncallFilterRunningTime(8, 0, 18, 0, 4);
        AntiharassmentPreferences.setIncallFilterTimeOn(1);
        assertEquals("-BBB-", calls(7, 59, 8, 0, 12, 30, 18, 0, 18, 1));
        assertEquals(true, db.isIncallRunningTimeAddClash(7, 0, 19, 0));
        assertEquals(false, db.isIncallRunningTimeAddClash(18, 1, 23, 0));
    }
}
