package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.common.MSNotification;

/** Job: the virus notification's intent reaches MainActivity.onNewIntent, which runs the fake scan and opens the report. */
@RunWith(RobolectricTestRunner.class)
public class FakeScanTest {
    @Test
    public void virusListInNewIntentRunsTheFakeScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        ActivityController<MainActivity> main = AppRun.launch();
        ShadowApplication shadow = Shadows.shadowOf(app);
        while (shadow.getNextStartedActivity() != null) { // what the start itself opened
        }

        List<TelecomVirus> virus = new ArrayList<TelecomVirus>();
        virus.add(new TelecomVirus("Android.Trojan.FakePlayer", "com.example.player"));
        MSNotification.getInstance().notifyHasVirus(virus);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(3);
        assertTrue(Shadows.shadowOf(n.contentIntent).isImmutable()); // Android 12+ needs a mutability flag
        main.newIntent(Shadows.shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(2, ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());

        AppRun.until(() -> shadow.peekNextStartedActivity() != null);
        Intent open = shadow.getNextStartedActivity();
        assertTrue(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(1).contentIntent).isImmutable());
        assertEquals(ScanReportActivity.class.getName(), open.getComponent().getClassName());
        ScanReportActivity report = Robolectric.buildActivity(ScanReportActivity.class, open).setup().get();
        List<String> texts = AppRun.texts(report.findViewById(R.id.listView));
        assertEquals("[病毒(1), 播放器]", texts.toString());
        AvRun.clickRow(report, "播放器");
        AntivirusScanDetailsActivity details = Robolectric.buildActivity(AntivirusScanDetailsActivity.class,
                shadow.getNextStartedActivity()).setup().get();
        texts = AppRun.texts(details.getWindow().getDecorView());
        assertEquals("[播放器, Android.Trojan.FakePlayer, 病毒名称, Android.Trojan.FakePlayer]", texts.subList(0, 4).toString());
    }
}
