package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** The SMS and call engine setting screens (MAEgnSetting, MAInCallSetting), started as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
public class EngineSettingScreensTest {

    private static void tap(Activity a, int id) {
        ((CompoundButton) a.findViewById(id)).performClick();
    }

    @Test
    public void engineScreensStoreTheirModeAndSwitchesAndOpenTimeAndAdvancedSettings() throws Exception {
        AppRun.runStartedServices();
        MASMSDbHelper db = MASMSDbHelper.getDBHelper(RuntimeEnvironment.getApplication());
        Activity sms = OldRun.start(new Intent(RuntimeEnvironment.getApplication(), MAEgnSetting.class));
        assertTrue(((CompoundButton) sms.findViewById(R.id.chkOpenEgnAsWish)).isChecked()); // stored style 2
        tap(sms, R.id.chkOpenEgnAsTime);
        assertEquals(3, db.getFilterStatus().style);
        assertTrue(sms.findViewById(R.id.btnOpenEgnAsTimeB).isEnabled());
        sms.findViewById(R.id.btnOpenEgnAsTimeB).performClick();
        assertEquals(MaSmsFilterTimeSetting.class.getName(), Net.next().getComponent().getClassName());
        tap(sms, R.id.chkExternal1);
        assertEquals(0, MAGlobolSettings.GetShowNotifyOnFilterSms());
        assertFalse(sms.findViewById(R.id.btnFilterAdvanceSetting).isEnabled());
        tap(sms, R.id.chkExternal2);
        assertEquals(1, MAGlobolSettings.GetSmsFilterAdvanceSetting());
        assertTrue(sms.findViewById(R.id.btnFilterAdvanceSetting).isEnabled());
        sms.findViewById(R.id.btnFilterAdvanceSetting).performClick();
        assertEquals(MASmsFilterNumSegSetting.class.getName(), Net.next().getComponent().getClassName());

        Activity call = OldRun.start(new Intent(RuntimeEnvironment.getApplication(), MAInCallSetting.class));
        assertTrue(AppRun.texts(call.getWindow().getDecorView()).contains("拦截规则:拦截黑名单、号码段和地区"));
        tap(call, R.id.chkExternal1);
        assertEquals(0, MAGlobolSettings.GetNotifyIncallBlock());
        tap(call, R.id.chkExternal2);
        assertEquals(1, MAGlobolSettings.GetBlockPhoneSilence());
        tap(call, R.id.chkExternal3);
        assertEquals(0, MAGlobolSettings.GetShowNotifyOnFilterPhone());
        tap(call, R.id.chkExternal4);
        assertEquals(1, MAGlobolSettings.getIncallFilterAdvanceSetting());
        assertTrue(call.findViewById(R.id.btnFilterAdvanceSetting).isEnabled());
        call.findViewById(R.id.btnFilterAdvanceSetting).performClick();
        assertEquals(MAIncallAdvanceSetting.class.getName(), Net.next().getComponent().getClassName());
    }
}
