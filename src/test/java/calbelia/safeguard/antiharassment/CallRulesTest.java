package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calbelia.safeguard.PhoneData;

/** The call block rules (the five rules of the call settings) as MASMSFilter applies them. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {
    static final String BLACK = "13900000000", WHITE = "13700000000", CONTACT = "13800000001", STRANGER = "13600000000";

    static String blocked(int role, String... callers) {
        AntiharassmentPreferences.setIncallBlockRoleTemp(role);
        StringBuilder sb = new StringBuilder();
        for (String c : callers) {
            sb.append(MASMSFilter.getInstance().isBlockNumber(c) ? "B" : "-");
        }
        return sb.toString();
    }

    @Test
    public void eachRuleBlocksWhatItNamesWithSegmentsAreasAndUnknownCallers() {
        PhoneData.install("com.android.contacts");
        PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "老王",
                "data1", CONTACT, "sort_key", "L");
        MASMSFilter f = MASMSFilter.getInstance();
        AntiharassmentDbHelper db = AntiharassmentDbHelper.getInstance();
        f.msfeAddBalckNumber(new String[] {"", BLACK});
        f.msfeAddWhiteNumbers(new String[][] {{"", WHITE}});

        // 0 black list, number segments and areas
        assertEquals("B---", blocked(0, BLACK, WHITE, CONTACT, STRANGER));
        db.addIncallNumSegFilter("170");
        AntiharassmentPreferences.setIncallFilterNumsegOn(1);
        db.addIncallFilterAreaStatus("广东", "深圳");
        AntiharassmentPreferences.setIncallFilterAreaOn(1);
        assertEquals("BBB-", blocked(0, "17012345678", "13912345678", "075583765566", "13812345678"));
        // 1 white list only (service numbers pass), 2 contacts but not the black list, 3 white list and contacts, 4 all
        assertEquals("B-BB-", blocked(1, BLACK, WHITE, CONTACT, STRANGER, "12306"));
        assertEquals("BB-B", blocked(2, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("B--B", blocked(3, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("BBBB", blocked(4, BLACK, WHITE, CONTACT, STRANGER));

        // a caller with no number is blocked only when the unknown-number switch is on
        String unknown = RuntimeEnvironment.getApplication().getString(com.calbelia.CalbeLia.R.string.antiharassment_unkownnum);
        assertEquals("-", blocked(4, unknown));
        AntiharassmentPreferences.setIsUnkownNum(true);
        assertEquals("B", blocked(0, unknown));
    }
}
