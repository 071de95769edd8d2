package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;
import calbelia.safeguard.antivirus.AntivirusPreferences;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** SettingScreen's general tab (MAGeneralSetting): what each switch changes. */
@RunWith(RobolectricTestRunner.class)
public class MAGeneralSettingTest {

    private static boolean checked(ListView list, String key) {
        return ((CheckBoxPreference) OldaPrefs.pref(list, key)).isChecked();
    }

    @Test
    public void eachSwitchChangesWhatItsReadersRead_andTheScreenShowsTheStoredStateAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        Intent open = new Intent().setComponent(new ComponentName(app, SettingScreen.class.getName()));
        ListView list = OldaPrefs.tab((TabActivity) OldRun.start(open), 0);
        MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);

        OldaPrefs.click(list, "interrupt_geli_cbp");
        assertFalse(db.isGeliPkgs());
        OldaPrefs.click(list, "pkg_insatll_scan_cbp");
        assertFalse(AntivirusPreferences.getIsScanAfterPkgInstalled()); // read by the package receiver
        OldaPrefs.click(list, "cloud_scan_cbp");
        assertTrue(MAGlobolSettings.getIsMaCloudScan());
        OldaPrefs.choose(list, "phone_comefrom_lp", 2);
        assertEquals(2, MAGlobolSettings.getPhoneZoneMode());
        assertEquals("不显示归属地", OldaPrefs.pref(list, "phone_comefrom_lp").getSummary());
        // no su binary on this machine: root is switched off and cannot be switched on
        assertFalse(OldaPrefs.pref(list, "ma_root").isEnabled());
        assertFalse(MAGlobolSettings.getIsMARootOn());

        OldaPrefs.click(list, "ma_give_us_marking");
        assertEquals("market://details?id=com.calbelia.CalbeLia", Net.next().getDataString());

        list = OldaPrefs.tab((TabActivity) OldRun.start(open), 0);
        assertFalse(checked(list, "interrupt_geli_cbp"));
        assertFalse(checked(list, "pkg_insatll_scan_cbp"));
        assertTrue(checked(list, "cloud_scan_cbp"));
        assertEquals("不显示归属地", OldaPrefs.pref(list, "phone_comefrom_lp").getSummary());
    }

    @Test
    public void serviceAndTaskManagerSwitchesStartStopAndNotify_andTheVersionCheckAsksTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        AppRun.runStartedServices();
        ListView list = OldaPrefs.tab((TabActivity) OldRun.start(
                new Intent().setComponent(new ComponentName(app, SettingScreen.class.getName()))), 0);
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));

        // the task manager notification is on by default: off cancels it, on shows the counts again
        OldaPrefs.click(list, "taskmgr_show_top_cbp");
        assertNull(nm.getNotification(R.string.taskmanager));
        MAGlobolSettings.SetSmscount(3);
        OldaPrefs.click(list, "taskmgr_show_top_cbp");
        Notification n = nm.getNotification(R.string.taskmanager);
        PendingIntent tap = n.contentIntent;
        assertTrue(Shadows.shadowOf(tap).isImmutable()); // Android 12+ refuses one without a mutability flag
        assertEquals(MASpamMMSList.class.getName(), Shadows.shadowOf(tap).getSavedIntent().getComponent().getClassName());

        ShadowDialog.reset();
        OldaPrefs.click(list, "ma_secure_service");
        assertFalse(MAGlobolSettings.getMaSecureServiceOn());
        assertEquals("安全服务已关闭，拦截和监控将停止", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nm.getNotification(R.string.taskmanager));
        List<String> stopped = new ArrayList<String>();
        for (Intent i; (i = shadowApp.getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getShortClassName());
        }
        assertTrue(stopped.toString(), stopped.containsAll(List.of("com.calbelia.MATrafficstates.GprsService",
                "com.calbelia.MATrafficstates.WifiService", "com.calbelia.MATrafficstates.FloatWinService")));
        OldaPrefs.click(list, "ma_secure_service");
        assertTrue(MAGlobolSettings.getMaSecureServiceOn());
        assertNotNull(nm.getNotification(R.string.taskmanager));
        assertEquals("com.calbelia.MATrafficstates.GprsService", shadowApp.getNextStartedService().getComponent().getClassName());

        Net.wifi(false);
        OldaPrefs.click(list, "ma_new_version_check");
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        Net.wifi(true);
        StandInServer.start();
        ShadowToast.reset();
        OldaPrefs.click(list, "ma_new_version_check");
        Net.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        StandInServer.release("1.1", 2, "修复已知问题");
        OldaPrefs.click(list, "ma_new_version_check");
        Intent[] update = new Intent[1];
        Net.waitFor(() -> (update[0] = Net.next()) != null);
        assertEquals("calbelia.safeguard.common.MAActivityTransparentUpdate", update[0].getComponent().getClassName());
        assertEquals(StandInServer.UPDATE_URL, update[0].getStringExtra("str"));
        assertEquals("product=MASecure&version=1", StandInServer.requests("ma_update.php").get(1).query);
    }
}
