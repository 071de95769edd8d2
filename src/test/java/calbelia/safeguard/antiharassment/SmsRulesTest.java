package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calbelia.safeguard.PhoneData;

/** The SMS block rules (the six rules of the SMS settings) as MASMSFilter applies them. */
@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {
    static final String BLACK = "13900000000", WHITE = "13700000000", CONTACT = "13800000001", STRANGER = "13600000000";
    static final String PLAIN = "晚上一起吃饭吗", SPAM = "本公司代开各类发票";

    /** Which of the senders, each sending text, the rule blocks. */
    static String blocked(int role, String text, String... senders) {
        AntiharassmentPreferences.setSmsBlockRoleTemp(role);
        StringBuilder sb = new StringBuilder();
        for (String s : senders) {
            sb.append(MASMSFilter.getInstance().checkSpamSMS(text, s, "GSM") ? "B" : "-");
        }
        return sb.toString();
    }

    @Test
    public void eachRuleBlocksWhatItNamesAndWhiteOnlyWinsOverBlackUnderTheWhiteListRules() {
        PhoneData.install("com.android.contacts");
        PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "老王",
                "data1", "138-0000-0001", "sort_key", "L");
        MASMSFilter f = MASMSFilter.getInstance();
        f.msfeAddBalckNumber(new String[] {"", BLACK});
        f.msfeAddWhiteNumbers(new String[][] {{"", WHITE}});
        AntiharassmentDbHelper.getInstance().addSmsKeywordFilter("代购");
        AntiharassmentDbHelper.getInstance().addSmsNumSegFilter("170");

        // 0 smart: black list, then contacts pass, keyword, segment (only when on), engine (it passes
        // the white list), and the calibration's 8 digits in a row
        assertEquals("B---", blocked(0, PLAIN, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("BB-B", blocked(0, "代购", BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("B--B", blocked(0, SPAM, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("B--B", blocked(0, "新号 136 1234 5678", BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("-", blocked(0, PLAIN, "17012345678"));
        AntiharassmentPreferences.setSmsFilterNumsegOn(1);
        assertEquals("B", blocked(0, PLAIN, "17012345678"));
        // 1 black list, segment and keyword only
        assertEquals("B---B", blocked(1, PLAIN, BLACK, WHITE, CONTACT, STRANGER, "17012345678"));
        assertEquals("BBBB", blocked(1, "代购", BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("B---", blocked(1, SPAM, BLACK, WHITE, CONTACT, STRANGER));
        // 2 white list only, 3 contacts only, 4 both, 5 everything
        assertEquals("B-BB", blocked(2, PLAIN, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("BB-B", blocked(3, PLAIN, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("B--B", blocked(4, PLAIN, BLACK, WHITE, CONTACT, STRANGER));
        assertEquals("BBBB", blocked(5, PLAIN, BLACK, WHITE, CONTACT, STRANGER));
        // the app's own texts and its trusted senders are never blocked
        assertEquals("--", blocked(5, "CalbeLia 提醒", STRANGER, "95188"));

        // a number on both lists: the white list decides under rules 2 and 4, the black list first elsewhere
        f.msfeAddWhiteNumbers(new String[][] {{"", BLACK}});
        assertEquals("BB--B", blocked(0, PLAIN, BLACK) + blocked(1, PLAIN, BLACK) + blocked(2, PLAIN, BLACK)
                + blocked(4, PLAIN, BLACK) + blocked(3, PLAIN, BLACK));

        // dual SIM: only the chosen card's messages are filtered
        AntiharassmentPreferences.setDoublePhoneFilterSms(1);
        AntiharassmentPreferences.setSmsBlockRoleTemp(5);
        assertEquals(true, f.checkSpamSMS(PLAIN, STRANGER, "GSM"));
        assertEquals(false, f.checkSpamSMS(PLAIN, STRANGER, "CDMA"));
    }
}
