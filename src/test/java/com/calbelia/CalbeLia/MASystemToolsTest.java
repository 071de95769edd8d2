package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import calbelia.safeguard.Net;

/** Device admin, the screen locker's screen receivers, and the update check on a network change. */
@RunWith(RobolectricTestRunner.class)
public class MASystemToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAdminIsDeclaredAndReportedActiveOnceTheUserActivatesIt() throws Exception {
        List<ResolveInfo> admins = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, admins.size());
        assertEquals(MADeviceAdminRecv.class.getName(), admins.get(0).activityInfo.name);
        assertEquals("android.permission.BIND_DEVICE_ADMIN", admins.get(0).activityInfo.permission);
        DeviceAdminInfo info = new DeviceAdminInfo(app, admins.get(0));
        assertEquals(new ComponentName(app, MADeviceAdminRecv.class), info.getComponent());

        MADeviceAdminMgr mgr = MADeviceAdminMgr.getInstance();
        assertFalse(mgr.isActiveAdmin());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Shadows.shadowOf(dpm).setActiveAdmin(info.getComponent());
        assertTrue(mgr.isActiveAdmin());
    }

    @Test
    public void screenLockerListensToTheScreenOnceAndStops() {
        MAScreenLockerMgr locker = MAScreenLockerMgr.getInstance();
        locker.toUseMAScreenLocker();
        locker.toUseMAScreenLocker();
        assertEquals(1, Shadows.shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        assertEquals(1, Shadows.shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
        locker.unUseMAScreenLocker();
        assertEquals(0, Shadows.shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        assertEquals(0, Shadows.shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
    }

    /** The phone's network, connected, as Android describes it (type and its name). */
    private void network(int type, String name) {
        NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(n, "mTypeName", name);
        ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(n);
        cm.setNetworkInfo(type, n);
    }

    @Test
    public void networkChangeOnWifiChecksForANewerVersion() throws Exception {
        StandInServer.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int asked = StandInServer.requests("/interface/ma_update.php").size();
        // on the mobile network nothing is asked
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertEquals(asked, StandInServer.requests("/interface/ma_update.php").size());

        // on Wi-Fi the server is asked: the version the app has gives no notice, a newer one does
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Net.waitFor(() -> StandInServer.requests("/interface/ma_update.php").size() == asked + 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(nm).getNotification(R.string.ms_start_update));
        StandInServer.release("2.0", 2, "新版本");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Net.waitFor(() -> Shadows.shadowOf(nm).getNotification(R.string.ms_start_update) != null);
        Intent offer = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(R.string.ms_start_update).contentIntent).getSavedIntent();
        assertEquals(StandInServer.UPDATE_URL, offer.getStringExtra("str"));
    }
}
