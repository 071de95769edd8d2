package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

/** Job: the report after a full scan; a row opens its details, whose uninstall acts on that app. */
@RunWith(RobolectricTestRunner.class)
public class ScanReportTest {
    @Test
    public void reportShowsNonEmptyGroupsAndARowOpensItsDetails() throws Exception {
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        MainActivity main = AppRun.launch().get();
        final AntivirusView dial = AvRun.antivirusTab(main);
        AvRun.fullScan(main, dial);

        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        AvRun.tapReport(dial);
        Intent open = app.getNextStartedActivity();
        assertEquals(ScanReportActivity.class.getName(), open.getComponent().getClassName());
        ScanReportActivity report = Robolectric.buildActivity(ScanReportActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> texts = AppRun.texts(report.findViewById(R.id.listView));
        // no virus verdict: the danger group comes first and is open; the safe group is closed
        assertEquals("[危险(1), 播放器, 安全(1)]", texts.toString());

        AvRun.clickRow(report, "播放器");
        Intent row = app.getNextStartedActivity();
        AntivirusScanDetailsActivity details = Robolectric.buildActivity(AntivirusScanDetailsActivity.class, row).setup().get();
        texts = AppRun.texts(details.getWindow().getDecorView());
        assertEquals("播放器", texts.get(0));
        assertEquals("危险软件", texts.get(1));
        assertTrue(texts.toString(), texts.contains("com.example.player") && texts.get(5).startsWith("伪装成播放器"));
        details.findViewById(R.id.uninstall_btn).performClick();
        Intent uninstall = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.player"), uninstall.getData());
        assertTrue(details.isFinishing());
    }
}
