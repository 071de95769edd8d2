package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import calbelia.safeguard.AppRun;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Rules of the install scan: the scan-after-install switch, the white list, a clean app reported safe. */
@RunWith(RobolectricTestRunner.class)
public class InstallScanSwitchTest {
    private static Thread scanThread() {
        return ReflectionHelpers.getField(AntivirusManager.getInstance(), "mScanThread");
    }

    @Test
    public void switchAndWhiteListDecideTheScanAndACleanAppStaysSafe() throws Exception {
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AntivirusPreferences.setIsScanAfterPkgInstalled(false);
        AvRun.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.player");
        assertNull(scanThread());

        AntivirusPreferences.setIsScanAfterPkgInstalled(true);
        AvRun.packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.calbelia.CalbeLia");
        assertNull(scanThread());

        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        AvRun.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.hello");
        assertNotNull(scanThread());
        AppRun.until(() -> nm.getNotification(2) != null);
        Notification n = nm.getNotification(2);
        assertEquals("扫描完成，未发现病毒", n.tickerText.toString());
        Bundle row = Shadows.shadowOf(n.contentIntent).getSavedIntent().getExtras();
        assertEquals("安全", row.getString("scanResult"));
        assertEquals("com.example.hello", row.getString("pkgName"));
        assertEquals("未发现可疑行为", row.getString("description"));
    }
}
