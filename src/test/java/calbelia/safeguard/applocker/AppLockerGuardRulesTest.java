package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** Without usage access; unlocked apps pass; cancelling kills the app and it locks again. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerGuardRulesTest {

    @Test
    public void guardAsksForUsageAccessLetsUnlockedAppsPassAndCancelKillsTheLockedApp() throws Exception {
        install("com.example.bank", "Bank");
        install("com.example.notes", "Notes");
        setNumberPassword("2468");
        lock("com.example.bank", "Bank");
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);

        usageAccess(AppOpsManager.MODE_DEFAULT);
        ServiceController<AppLocker_NewService> guard = startGuard();
        Intent settings = awaitStarted(100);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.bank", "com.example.bank.Main"));
        Shadows.shadowOf(am).setRecentTasks(Collections.singletonList(task));
        assertEquals(AppLocker_NumLockInterface.class.getName(), awaitStarted(3000).getComponent().getClassName());
        guard.destroy();
        Shadows.shadowOf(am).setRecentTasks(Collections.<ActivityManager.RecentTaskInfo>emptyList());

        grantUsageAccess();
        guard = startGuard();
        assertNull(awaitStarted(100));
        comesToTop("com.example.notes");
        assertNull(awaitStarted(1700));
        comesToTop("com.example.bank");
        Intent shown = awaitStarted(3000);
        AppLocker_NumLockInterface screen = open(AppLocker_NumLockInterface.class, shown);
        comesToTop(app().getPackageName());
        screen.findViewById(R.id.numlock_backbtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("com.example.bank", Shadows.shadowOf(am).getBackgroundPackage());
        comesToTop("com.android.launcher");
        assertNull(awaitStarted(1700));
        comesToTop("com.example.bank");
        assertEquals(AppLocker_NumLockInterface.class.getName(), awaitStarted(3000).getComponent().getClassName());
        guard.destroy();
    }
}
