package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import calbelia.safeguard.Net;

/**
 * The real-time network monitor, started as Android starts its manifest entry (no screen of the
 * program starts it). Its per-app rows are blocked: MAPkgManager files each row under
 * APP_MAP_NAME, an empty literal, and the list reads it as "app_in_mem".
 */
@RunWith(RobolectricTestRunner.class)
public class MANetMonRealTimeListViewTest {

    @Test
    public void statusLineShowsWifiAndMobileStateAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // one running process, of no installed package: it gives no row
        ArrayList<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        procs.add(new ActivityManager.RunningAppProcessInfo("com.example.gone", 2000, new String[] {"com.example.gone"}));
        Shadows.shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(procs);
        Net.wifi(true);
        Intent intent = new Intent().setComponent(new ComponentName(app, MANetMonRealTimeListView.class.getName()));
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<MANetMonRealTimeListView> c = Robolectric.buildActivity(MANetMonRealTimeListView.class, intent).setup();
        MANetMonRealTimeListView netMon = c.get();
        TextView status = (TextView) netMon.findViewById(R.id.AppInMemMMStatus);
        Net.waitFor(() -> status.getText().length() > 0);
        assertEquals("WiFi：已连接 移动网络：未连接", status.getText().toString());

        Net.wifi(false);
        netMon.findViewById(R.id.btnAppInMemRefresh).performClick();
        assertEquals("WiFi：未连接 移动网络：未连接", status.getText().toString());
        c.pause();
        ShadowLooper.idleMainLooper();
    }
}
