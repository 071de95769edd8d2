package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import calbelia.safeguard.Net;
import calbelia.safeguard.speedup.MAGlobolSettings;

/**
 * Kill: once the older MAPkgManager runs (here: the quarantine list uses it), it ends every 20 s
 * the running apps that are in the quarantine table.
 */
@RunWith(RobolectricTestRunner.class)
public class MAPkgManagerGeliKillTest {

    static ShadowActivityManager running(String... pkgs) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (int i = 0; i < pkgs.length; i++) {
            MAGeliPkgListViewTest.install(pkgs[i], pkgs[i].substring(12));
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkgs[i], 2000 + i, new String[] {pkgs[i]});
            p.uid = 10100 + i;
            procs.add(p);
        }
        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app.getSystemService(ActivityManager.class));
        am.setProcesses(procs);
        return am;
    }

    /** Lets the phone's clock run a second at a time (at most 2 minutes) until the condition holds. */
    static boolean within2Minutes(Callable<Boolean> condition) throws Exception {
        for (int s = 0; s < 120; s++) {
            if (condition.call()) {
                return true;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        return condition.call();
    }

    @Test
    public void runningQuarantinedAppIsEnded() throws Exception {
        Net.wifi(false);
        // without root (set in MAGeneralSetting) the app is ended through killBackgroundProcesses;
        // with root, through the hidden forceStopPackage, which Robolectric does not record
        MAGlobolSettings.setIsMARootOn(false);
        ShadowActivityManager am = running("com.example.bad", "com.example.good");
        MASMSDbHelper.getDBHelper(RuntimeEnvironment.getApplication()).insertGeliPkgItem("com.example.bad", "bad");
        MAGeliPkgListViewTest.openQuarantine();
        assertNull(am.getBackgroundPackage());
        within2Minutes(() -> am.getBackgroundPackage() != null);
        assertEquals("com.example.bad", am.getBackgroundPackage());
    }
}
