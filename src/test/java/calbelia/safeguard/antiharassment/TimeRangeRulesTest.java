package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import calbelia.safeguard.*;

/** Time windows: inside one its rule applies, outside the general rule; both ends are inside. */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeRulesTest {

    /** At each hour, minute: B if a plain SMS (sms) or a call (else) from a stranger is blocked. */
    static String at(boolean sms, int... hm) {
        AntiharassmentDbHelper db = AntiharassmentDbHelper.getInstance();
        String s = "";
        for (int i = 0; i < hm.length; i += 2) {
            boolean b;
            if (sms) {
                db.isFilterWorking(hm[i], hm[i + 1]);
                b = MASMSFilter.getInstance().checkSpamSMS("晚上一起吃饭吗", "13600000000", "GSM");
            } else {
                db.isIncallFilterWorking(hm[i], hm[i + 1]);
                b = MASMSFilter.getInstance().isBlockNumber("13600000000");
            }
            s += b ? "B" : "-";
        }
        return s;
    }

    @Test
    public void windowsIncludeBothEndsAndOverlappingOrOvernightWindowsAreRefused() {
        PhoneData.install("com.android.contacts");
        AntiharassmentDbHelper db = AntiharassmentDbHelper.getInstance();
        db.addSmsFilterRunningTime(8, 30, 18, 0, 5);
        db.addSmsFilterRunningTime(22, 0, 22, 10, 5);
        AntiharassmentPreferences.setSmsFilterTimeOn(2);
        assertEquals("-BBB-", at(true, 8, 29, 8, 30, 12, 0, 18, 0, 18, 1));
        assertEquals("-BB-", at(true, 21, 59, 22, 0, 22, 10, 22, 11));
        assertEquals(true, db.isSmsRunningTimeAddClash(7, 0, 8, 30));
        assertEquals(true, db.isSmsRunningTimeAddClash(21, 0, 23, 0));
        assertEquals(true, db.isSmsRunningTimeAddClash(23, 0, 1, 0));
        assertEquals(false, db.isSmsRunningTimeAddClash(18, 1, 21, 59));

        db.addIncallFilterRunningTime(8, 0, 18, 0, 4);
        AntiharassmentPreferences.setIncallFilterTimeOn(1);
        assertEquals("-BBB-", at(false, 7, 59, 8, 0, 12, 30, 18, 0, 18, 1));
        assertEquals(true, db.isIncallRunningTimeAddClash(7, 0, 19, 0));
        assertEquals(false, db.isIncallRunningTimeAddClash(18, 1, 23, 0));
    }
}
