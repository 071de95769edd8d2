package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calbelia.safeguard.PhoneData;

/** Time windows: inside a window its rule applies, outside the general rule; both ends are inside. */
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
    public void windowsOverMidnightAndWithinADayIncludeTheirEndsAndRefuseOverlaps() {
        PhoneData.install("com.android.contacts");
        AntiharassmentDbHelper db = AntiharassmentDbHelper.getInstance();

        // SMS: 22:30 -- 06:15 blocks everything, the general rule (smart) lets plain text pass
        db.addSmsFilterRunningTime(22, 30, 6, 15, 5);
        AntiharassmentPreferences.setSmsFilterTimeOn(1);
        assertEquals("-BBBB-", sms(22, 29, 22, 30, 23, 59, 3, 0, 6, 15, 6, 16));
        assertEquals(true, db.isSmsRunningTimeAddClash(23, 0, 23, 30));
        assertEquals(true, db.isSmsRunningTimeAddClash(20, 0, 19, 0));
        assertEquals(true, db.isSmsRunningTimeAddClash(21, 0, 22, 30));
        assertEquals(false, db.isSmsRunningTimeAddClash(8, 0, 22, 29));

        // calls: 08:00 -- 18:00 blocks all calls
        db.addIncallFilterRunningTime(8, 0, 18, 0, 4);
        AntiharassmentPreferences.setIncallFilterTimeOn(1);
        assertEquals("-BBB-", calls(7, 59, 8, 0, 12, 30, 18, 0, 18, 1));
        assertEquals(true, db.isIncallRunningTimeAddClash(7, 0, 19, 0));
        assertEquals(false, db.isIncallRunningTimeAddClash(18, 1, 23, 0));
    }
}
