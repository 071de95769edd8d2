package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.PhoneData;

/** Job 5 (SMS side): the SMS settings and their keyword, time and number-segment screens. */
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

        // the switch: with the filter off a black number's SMS reaches the inbox
        settings.findViewById(R.id.phone_filter_item).performClick();
        SmsFilterJobTest.send(SmsFilterJobTest.sms("13912345678", "明天见"));
        assertEquals(0, AntiharassmentDbHelper.getInstance().getAllSpam().size());
        settings.findViewById(R.id.phone_filter_item).performClick();
        SmsFilterJobTest.send(SmsFilterJobTest.sms("13912345678", "明天见"));
        assertEquals(1, AntiharassmentDbHelper.getInstance().getAllSpam().size());

        // the rule and the dual-SIM choice
        Screens.choose(settings, R.id.sms_block_role_item, 5);
        assertTrue(blocks("晚上一起吃饭吗", "13600000000"));
        Screens.choose(settings, R.id.sms_block_role_item, 0);
        assertFalse(blocks("晚上一起吃饭吗", "13600000000"));
        Screens.choose(settings, R.id.phone_doublePhone_setting_item, 2);
        assertEquals(2, AntiharassmentPreferences.getDoublePhoneFilterSms());
        Screens.choose(settings, R.id.phone_doublePhone_setting_item, 0);

        // keywords: empty and duplicate refused, a deleted one no longer blocks
        Activity keywords = Screens.tapAndOpen(settings, R.id.custom_keyword_item);
        Screens.add(keywords, "");
        Screens.add(keywords, "代购");
        Screens.add(keywords, " 代购 ");
        assertEquals(keywords.getString(R.string.antiharassment_exist_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AntiharassmentDbHelper.getInstance().getSmsFilterKeywords().size());
        assertTrue(AppRun.texts(Screens.row(keywords, 0)).contains("代购"));
        assertTrue(blocks("海外代购", "13600000000"));
        Screens.row(keywords, 0).findViewById(R.id.del_btn).performClick();
        assertFalse(blocks("海外代购", "13600000000"));

        // number segments
        Activity segments = Screens.tapAndOpen(settings, R.id.custom_num_item);
        Screens.add(segments, "170");
        Screens.add(segments, "170");
        assertEquals(segments.getString(R.string.antiharassment_num_seg_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AntiharassmentPreferences.getSmsFilterNumsegOn());
        assertTrue(blocks("晚上一起吃饭吗", "17012345678"));
        Screens.row(segments, 0).findViewById(R.id.del_btn).performClick();
        assertFalse(blocks("晚上一起吃饭吗", "17012345678"));

        // a time window 08:30 -- 18:00 given the rule "block all"; an overlapping one is refused
        Activity times = Screens.tapAndOpen(settings, R.id.custom_time_item);
        times.findViewById(R.id.add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.tp_time_start)).setCurrentHour(8);
        ((TimePicker) d.findViewById(R.id.tp_time_start)).setCurrentMinute(30);
        ((TimePicker) d.findViewById(R.id.tp_time_end)).setCurrentHour(18);
        ((TimePicker) d.findViewById(R.id.tp_time_end)).setCurrentMinute(0);
        d.findViewById(R.id.addButton).performClick();
        times.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addButton).performClick();
        assertEquals(times.getString(R.string.ms_add_fail), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) times.findViewById(R.id.list);
        Screens.row(times, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 5, 5);
        assertEquals("[08:30 -- 18:00, 拦截所有短信]", AppRun.texts(Screens.row(times, 0)).subList(0, 2).toString());
        AntiharassmentDbHelper.getInstance().isFilterWorking(12, 0);
        assertTrue(blocks("晚上一起吃饭吗", "13600000000"));
        AntiharassmentDbHelper.getInstance().isFilterWorking(18, 1);
        assertFalse(blocks("晚上一起吃饭吗", "13600000000"));
    }
}
