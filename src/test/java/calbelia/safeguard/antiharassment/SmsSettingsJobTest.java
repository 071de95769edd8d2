package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.*;
import android.widget.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import calbelia.safeguard.*;

/** The SMS settings and their keyword, number-segment and time screens. */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingsJobTest {
    static boolean blocks(String text, String from) {
        return MASMSFilter.getInstance().checkSpamSMS(text, from, "GSM");
    }

    @Test
    public void eachEditIsStoredAndChangesWhatTheSmsFilterBlocks() {
        PhoneData.install("com.android.contacts", "mms-sms");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        Activity settings = Screens.open(SMSSettingActivity.class);

        // with the switch off a black number's SMS is let through; on again, it is stopped
        settings.findViewById(R.id.phone_filter_item).performClick();
        SmsFilterJobTest.send(SmsFilterJobTest.sms("13912345678", "明天见"));
        settings.findViewById(R.id.phone_filter_item).performClick();
        SmsFilterJobTest.send(SmsFilterJobTest.sms("13912345678", "明天见"));
        assertEquals(1, AntiharassmentDbHelper.getInstance().getAllSpam().size());

        Screens.choose(settings, R.id.sms_block_role_item, 5);
        assertTrue(blocks("晚上一起吃饭吗", "13600000000"));
        Screens.choose(settings, R.id.sms_block_role_item, 0);

        // keywords: empty and duplicate refused; a deleted one no longer blocks
        Activity keywords = Screens.tapAndOpen(settings, R.id.custom_keyword_item);
        Screens.add(keywords, "");
        Screens.add(keywords, "代购");
        Screens.add(keywords, " 代购 ");
        assertEquals(keywords.getString(R.string.antiharassment_exist_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals("[代购, 删除]", AppRun.texts(Screens.row(keywords, 0)).toString());
        assertTrue(blocks("海外代购", "13600000000"));
        Screens.row(keywords, 0).findViewById(R.id.del_btn).performClick();
        assertFalse(blocks("海外代购", "13600000000"));

        Activity segments = Screens.tapAndOpen(settings, R.id.custom_num_item);
        Screens.add(segments, "170");
        Screens.add(segments, "170");
        assertEquals(segments.getString(R.string.antiharassment_num_seg_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(blocks("晚上一起吃饭吗", "17012345678"));
        Screens.row(segments, 0).findViewById(R.id.del_btn).performClick();
        assertFalse(blocks("晚上一起吃饭吗", "17012345678"));

        // 08:30 -- 18:59 with the rule "block all"; an overlapping window is refused
        Activity times = Screens.tapAndOpen(settings, R.id.custom_time_item);
        times.findViewById(R.id.add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.tp_time_start)).setCurrentHour(8);
        ((TimePicker) d.findViewById(R.id.tp_time_start)).setCurrentMinute(30);
        ((TimePicker) d.findViewById(R.id.tp_time_end)).setCurrentHour(18);
        d.findViewById(R.id.addButton).performClick();
        times.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addButton).performClick();
        assertEquals(times.getString(R.string.ms_add_fail), ShadowToast.getTextOfLatestToast());
        Screens.row((ListView) times.findViewById(R.id.list), 0);
        Screens.pick(5);
        assertEquals("[08:30 -- 18:59, 拦截所有短信, 删除]", AppRun.texts(Screens.row(times, 0)).toString());
        AntiharassmentDbHelper.getInstance().isFilterWorking(12, 0);
        assertTrue(blocks("晚上一起吃饭吗", "13600000000"));
        AntiharassmentDbHelper.getInstance().isFilterWorking(19, 0);
        assertFalse(blocks("晚上一起吃饭吗", "13600000000"));
    }
}
