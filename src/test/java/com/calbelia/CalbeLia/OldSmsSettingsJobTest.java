package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;

/** Job: SMS keyword, time and number-segment settings are kept and listed; an SMS with a set keyword or from a set segment is stopped. */
@RunWith(RobolectricTestRunner.class)
public class OldSmsSettingsJobTest {

    @Test
    public void keywordsTimesAndNumberSegmentsAreKeptAndAKeywordStopsAnSms() throws Exception {
        PhoneData.install("com.android.contacts", "sms");
        Activity keywords = OldRun.start(new Intent().setClass(OldPhone.app(), MASmsFilterKeywordSetting.class));
        keywords.findViewById(R.id.btn_keyword_add).performClick();
        OldPhone.enter(" 中奖 ");
        assertEquals(Arrays.asList("中奖", "添加", "删除"), AppRun.texts(keywords.findViewById(android.R.id.content)));
        assertTrue(OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13500000003", "恭喜您中奖了")));
        assertEquals("恭喜您中奖了", MASMSDbHelper.getDBHelper(keywords).getAllSpam().get(0).getBody());

        Activity advance = OldRun.start(new Intent().setClass(OldPhone.app(), MASmsFilterAdvanceSetting.class));
        assertEquals(Arrays.asList("时间段设置", "启用高级拦截"), OldRun.tabs(advance));
        OldPhone.inTab(advance, R.id.btn_time_add_sms).performClick();
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) times.findViewById(R.id.tp_time_start)).setHour(8);
        ((TimePicker) times.findViewById(R.id.tp_time_end)).setHour(12);
        ((TimePicker) times.findViewById(R.id.tp_time_end)).setMinute(30);
        OldPhone.enter();
        assertEquals(Arrays.asList("08:00 -- 12:30", "智能拦截（推荐）"),
                AppRun.texts(OldPhone.inTab(advance, R.id.ma_filter_running_time_list_sms)));
        assertEquals(1, AntiharassmentPreferences.getSmsFilterTimeOn());

        ((TabActivity) advance).getTabHost().setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        OldPhone.inTab(advance, R.id.btn_numSeg_add_sms).performClick();
        OldPhone.enter("1065");
        assertEquals(Arrays.asList("1065"), AppRun.texts(OldPhone.inTab(advance, R.id.ma_filter_number_seg_list_sms)));
        assertTrue(OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "10650012345", "明天见")));
    }
}
