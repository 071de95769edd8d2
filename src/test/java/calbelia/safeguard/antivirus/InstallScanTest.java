package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.tmsecure.module.permission.PermissionTableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MS_LaunchIcon_Download;
import calbelia.safeguard.permission.PermenentData;

/** Job: a package-added broadcast scans the new package and reports it in a notification. */
@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {
    @Test
    public void installedVirusRaisesTheScanNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermenentData.getInstance(); // the stored table is made before the new package exists
        AppRun.installApk("com.example.player", "播放器", "infected.apk", "android.permission.SEND_SMS");
        AvRun.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.player");
        List<String> withPermissions = new ArrayList<String>();
        for (PermissionTableItem item : PermenentData.getInstance().getAppPemissions()) {
            withPermissions.add(item.mPackageName);
        }
        assertTrue(withPermissions.toString(), withPermissions.contains("com.example.player"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.until(() -> Shadows.shadowOf(nm).getNotification(2) != null);
        Notification n = Shadows.shadowOf(nm).getNotification(2);
        assertEquals("扫描完成，发现病毒", n.tickerText.toString());
        // Android 12+ refuses a PendingIntent without a mutability flag (this and the ongoing one)
        assertTrue(Shadows.shadowOf(n.contentIntent).isImmutable());
        assertTrue(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(1).contentIntent).isImmutable());
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        AntivirusScanDetailsActivity details = Robolectric.buildActivity(AntivirusScanDetailsActivity.class, open).setup().get();
        List<String> texts = AppRun.texts(details.getWindow().getDecorView());
        assertEquals("[播放器, 危险软件]", texts.subList(0, 2).toString());
        assertTrue(texts.toString(), texts.contains("com.example.player") && texts.get(5).startsWith("伪装成播放器"));

        // detected, though its description names none of the four actions: dangerous too
        AppRun.installApk("com.example.remote", "遥控", "geinimi.apk");
        AvRun.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.remote");
        AppRun.until(() -> "遥控".equals(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(2).contentIntent)
                .getSavedIntent().getStringExtra("app_name")));
        open = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
        details = Robolectric.buildActivity(AntivirusScanDetailsActivity.class, open).setup().get();
        assertEquals("[遥控, 危险软件]", AppRun.texts(details.getWindow().getDecorView()).subList(0, 2).toString());

        // the family app's install takes away the launcher shortcut the app made for it
        AppRun.installApk("com.calbelia.mafamily", "家庭", "clean.apk");
        AvRun.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.calbelia.mafamily");
        Intent shortcut = last(Shadows.shadowOf(app).getBroadcastIntents());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("示例家庭应用", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MS_LaunchIcon_Download.class.getName(), target.getComponent().getClassName());
    }

    private static Intent last(List<Intent> sent) {
        return sent.get(sent.size() - 1);
    }
}
