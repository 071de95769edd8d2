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

/** Job: MAIncallAdvanceSetting keeps and lists call-filter times, number segments and blocked areas; a call from a set segment or area is hung up. */
@RunWith(RobolectricTestRunner.class)
public class OldCallSettingsJobTest {

    @Test
    public void callTimesNumberSegmentsAndAreasAreKeptListedAndHangUp() throws Exception {
        InCallJobTest.Phone phone = InCallJobTest.phone();
        Activity advance = OldRun.start(new Intent().setClass(OldPhone.app(), MAIncallAdvanceSetting.class));
        assertEquals(Arrays.asList("时间段设置", "启用高级拦截", "启用高级来电拦截"), OldRun.tabs(advance));
        TabHost tabs = ((TabActivity) advance).getTabHost();

        OldPhone.inTab(advance, R.id.btn_time_add_incall).performClick();
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) times.findViewById(R.id.tp_time_start)).setHour(22);
        ((TimePicker) times.findViewById(R.id.tp_time_end)).setHour(7);
        OldPhone.enter();
        assertEquals(Arrays.asList("22:00 -- 07:59", "拦截黑名单、号码段和地区"),
                AppRun.texts(OldPhone.inTab(advance, R.id.ma_filter_running_time_list_incall)));
        assertEquals(1, AntiharassmentPreferences.getIncallFilterTimeOn());

        tabs.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        OldPhone.inTab(advance, R.id.btn_numSeg_add_incall).performClick();
        OldPhone.enter("1700");
        assertEquals(Arrays.asList("1700"), AppRun.texts(OldPhone.inTab(advance, R.id.ma_filter_number_seg_list_incall)));
        OldPhone.deliver(MAInCallReceiver.class, InCallJobTest.state("RINGING", "17001234567"));
        assertEquals(1, phone.ended);
        OldPhone.deliver(MAInCallReceiver.class, InCallJobTest.state("IDLE", null));

        // the areas are the program's area table's
        tabs.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        OldPhone.inTab(advance, R.id.btn_area_add_incall).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner provinces = (Spinner) areas.findViewById(R.id.sp_area_province);
        assertEquals("北京", provinces.getItemAtPosition(0));
        provinces.setSelection(4);
        ShadowLooper.idleMainLooper();
        ((Spinner) areas.findViewById(R.id.sp_area_city)).setSelection(1);
        OldPhone.enter();
        assertEquals(Arrays.asList("广东 深圳"), AppRun.texts(OldPhone.inTab(advance, R.id.ma_filter_area_filter_list_incall)));
        OldPhone.deliver(MAInCallReceiver.class, InCallJobTest.state("RINGING", "13912345678"));
        assertEquals(2, phone.ended);
    }
}
