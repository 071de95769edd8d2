package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import calbelia.safeguard.*;

/** Caller-area lookup; the six SMS and five call block rules as MASMSFilter applies them; black against white. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {
    static final String BLACK = "13900000000", WHITE = "13700000000", CONTACT = "13800000001", STRANGER = "13600000000";
    static final String[] ALL = {BLACK, WHITE, CONTACT, STRANGER};
    static final String PLAIN = "晚上一起吃饭吗";

    /** Which senders of the text (null: callers) the rule blocks: B blocked, - passed. */
    static String blocked(int rule, String text, String... from) {
        AntiharassmentPreferences.setSmsBlockRoleTemp(rule);
        AntiharassmentPreferences.setIncallBlockRoleTemp(rule);
        MASMSFilter f = MASMSFilter.getInstance();
        String s = "";
        for (String n : from) s += (text == null ? f.isBlockNumber(n) : f.checkSpamSMS(text, n, "GSM")) ? "B" : "-";
        return s;
    }

    @Test
    public void areasAreLookedUpAndEachRuleBlocksWhatItNames() {
        String unknown = RuntimeEnvironment.getApplication().getString(com.calbelia.CalbeLia.R.string.antiharassment_unkownnum);
        MATelephoneAreaDBHelper area = MATelephoneAreaDBHelper.getDBHelper(RuntimeEnvironment.getApplication());
        String[] numbers = {"+86 138-0000-1234", "013912345678", "1795113912345678", "075583765566", "01062345678",
                "10086", "13512345678", "*#06#"};
        String found = "";
        for (String n : numbers) found += area.getMobilephoneArea(n) + " ";
        assertEquals("北京移动 广东深圳移动 广东深圳移动 广东深圳 北京 中国移动客服 " + unknown + " " + unknown + " ", found);

        PhoneData.install("com.android.contacts");
        PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "老王",
                "data1", "138-0000-0001", "sort_key", "L");
        MASMSFilter f = MASMSFilter.getInstance();
        AntiharassmentDbHelper db = AntiharassmentDbHelper.getInstance();
        f.msfeAddBalckNumber(new String[] {"", BLACK});
        f.msfeAddWhiteNumbers(new String[][] {{"", WHITE}});
        db.addSmsKeywordFilter("代购");
        db.addSmsNumSegFilter("170");

        // SMS 0 smart: black list, contacts pass, keyword, segment (when on), engine (it passes the
        // white list), then the calibration's 8 digits in a row
        assertEquals("B---", blocked(0, PLAIN, ALL));
        assertEquals("BB-B", blocked(0, "代购", ALL));
        assertEquals("B--B", blocked(0, "本公司代开各类发票", ALL));
        assertEquals("B--B", blocked(0, "新号 136 1234 5678", ALL));
        assertEquals("-", blocked(0, PLAIN, "17012345678"));
        AntiharassmentPreferences.setSmsFilterNumsegOn(1);
        assertEquals("B", blocked(0, PLAIN, "17012345678"));
        // 1 black list, segment and keyword; 2 white list only; 3 contacts only; 4 both; 5 all
        assertEquals("B---B", blocked(1, PLAIN, BLACK, WHITE, CONTACT, STRANGER, "17012345678"));
        assertEquals("BBBB", blocked(1, "代购", ALL));
        assertEquals("B---", blocked(1, "本公司代开各类发票", ALL));
        assertEquals("B-BB", blocked(2, PLAIN, ALL));
        assertEquals("BB-B", blocked(3, PLAIN, ALL));
        assertEquals("B--B", blocked(4, PLAIN, ALL));
        assertEquals("BBBB", blocked(5, PLAIN, ALL));

        // calls 0: black list, number segments and areas (both when both are set)
        assertEquals("B---", blocked(0, null, ALL));
        db.addIncallNumSegFilter("170");
        AntiharassmentPreferences.setIncallFilterNumsegOn(1);
        db.addIncallFilterAreaStatus("广东", "深圳");
        AntiharassmentPreferences.setIncallFilterAreaOn(1);
        assertEquals("BBB-", blocked(0, null, "17012345678", "13912345678", "075583765566", "13812345678"));
        // 1 white list only (service numbers pass); 2 contacts, not the black list; 3 white list and contacts; 4 all
        assertEquals("B-BB-", blocked(1, null, BLACK, WHITE, CONTACT, STRANGER, "12306"));
        assertEquals("BB-B", blocked(2, null, ALL));
        assertEquals("B--B", blocked(3, null, ALL));
        assertEquals("BBBB", blocked(4, null, ALL));
        // a caller without a number only when the unknown-number switch is on
        assertEquals("-", blocked(4, null, unknown));
        AntiharassmentPreferences.setIsUnkownNum(true);
        assertEquals("B", blocked(0, null, unknown));

        // on both lists: the white list decides under the white-list rules (SMS 2, 4; calls 1),
        // elsewhere the black list is checked first
        f.msfeAddWhiteNumbers(new String[][] {{"", BLACK}});
        String sms = "", calls = "";
        for (int rule = 0; rule < 5; rule++) {
            sms += blocked(rule, PLAIN, BLACK);
            calls += blocked(rule, null, BLACK);
        }
        assertEquals("BB-B- B-BBB", sms + " " + calls);

        // dual SIM: only the chosen card's messages are filtered
        AntiharassmentPreferences.setDoublePhoneFilterSms(1);
        assertEquals("B-", (f.checkSpamSMS(PLAIN, STRANGER, "GSM") ? "B" : "-") + (f.checkSpamSMS(PLAIN, STRANGER, "CDMA") ? "B" : "-"));
    }
}
