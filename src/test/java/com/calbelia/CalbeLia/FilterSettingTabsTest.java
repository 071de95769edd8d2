package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** SettingScreen's SMS and call filter tabs: their switches reach the filter engine the older receivers ask. */
@RunWith(RobolectricTestRunner.class)
public class FilterSettingTabsTest {

    private static ListView open(int tab) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        return OldaPrefs.tab((TabActivity) OldRun.start(
                new Intent().setComponent(new ComponentName(app, SettingScreen.class.getName()))), tab);
    }

    @Test
    public void smsTabSwitchesTheEngineItsRuleAndCardAndOpensKeywordAndAdvancedSettings() throws Exception {
        ListView list = open(1);
        MASMSFilter engine = MASMSFilter.getInstance();
        OldaPrefs.choose(list, "sms_block_role_lp", 5);
        assertEquals("拦截所有短信", OldaPrefs.pref(list, "sms_block_role_lp").getSummary());
        assertTrue(engine.checkSpamSMS("你好", "13912345678", "CDMA"));
        OldaPrefs.choose(list, "doublePhone_setting_sms_lp", 1);
        assertFalse(engine.checkSpamSMS("你好", "13912345678", "CDMA"));
        assertTrue(engine.checkSpamSMS("你好", "13912345678", "GSM"));
        OldaPrefs.click(list, "sms_show_notify_cbp");
        assertEquals(0, MAGlobolSettings.GetShowNotifyOnFilterSms());

        OldaPrefs.click(list, "sms_filter_keyword_setting_ps");
        assertEquals(MASmsFilterKeywordSetting.class.getName(), Net.next().getComponent().getClassName());
        OldaPrefs.click(list, "sms_filter_advnce_setting_ps");
        assertEquals(MASmsFilterAdvanceSetting.class.getName(), Net.next().getComponent().getClassName());

        assertTrue(engine.isEngRunning());
        OldaPrefs.click(list, "sms_filter_cbp");
        assertFalse(engine.isEngRunning());
        for (String key : new String[] {"sms_show_notify_cbp", "sms_block_role_lp", "doublePhone_setting_sms_lp",
                "sms_filter_keyword_setting_ps", "sms_filter_advnce_setting_ps"}) {
            assertFalse(key, OldaPrefs.pref(list, key).isEnabled());
        }
        list = open(1);
        assertFalse(OldaPrefs.pref(list, "sms_block_role_lp").isEnabled());
        assertEquals("只拦截G卡（GSM）", OldaPrefs.pref(list, "doublePhone_setting_sms_lp").getSummary());
    }

    @Test
    public void callTabSwitchesTheEngineItsRuleAndUnknownNumbersAndDialsTheReturnToneCode() throws Exception {
        ListView list = open(2);
        MASMSFilter engine = MASMSFilter.getInstance();
        assertFalse(engine.isBlockNumber("未知号码"));
        OldaPrefs.click(list, "incall_unkownnum_cbp");
        assertTrue(engine.isBlockNumber("未知号码"));
        OldaPrefs.choose(list, "incall_role_lp", 4);
        assertEquals("拦截所有来电", OldaPrefs.pref(list, "incall_role_lp").getSummary());
        assertTrue(engine.isBlockNumber("13912345678"));
        OldaPrefs.click(list, "incall_slience_cbp");
        assertEquals(1, MAGlobolSettings.GetBlockPhoneSilence());
        OldaPrefs.choose(list, "doublePhone_setting_incall_lp", 2);
        assertEquals(2, MAGlobolSettings.getDoublePhoneFilterIncall()); // MAInCallReceiver reads it here

        // a GSM phone: the CDMA return tone cannot be set; the GSM one dials its forwarding code
        assertFalse(OldaPrefs.pref(list, "block_incall_return_mode_c").isEnabled());
        OldaPrefs.choose(list, "block_incall_return_mode_g", 1);
        Intent dial = Net.next();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:**67*13800000000%23", dial.getDataString());
        assertEquals(1, MAGlobolSettings.getBlockIncallReturnModeG());

        OldaPrefs.click(list, "incall_filter_advnce_setting_ps");
        assertEquals(MAIncallAdvanceSetting.class.getName(), Net.next().getComponent().getClassName());
        assertTrue(engine.isInCallRunning());
        OldaPrefs.click(list, "incall_filter_cbp");
        assertFalse(engine.isInCallRunning());
        Preference role = OldaPrefs.pref(open(2), "incall_role_lp");
        assertFalse(role.isEnabled());
        assertEquals("拦截所有来电", role.getSummary());
    }
}
