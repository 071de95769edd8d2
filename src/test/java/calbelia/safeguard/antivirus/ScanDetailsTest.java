package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.speedup.SPUPEditDB;

/** Rules of the details screen: an SD-card package is deleted, not quarantined; quarantine needs root. */
@RunWith(RobolectricTestRunner.class)
public class ScanDetailsTest {
    @Test
    public void detailsActionsFollowTheKindOfPackage() throws Exception {
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = AppRun.copy("sdcard.apk", new File(Environment.getExternalStorageDirectory(), "sdplayer.apk"));
        MainActivity main = AppRun.launch().get();
        AntivirusView dial = AvRun.antivirusTab(main);
        AvRun.fullScan(main, dial);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        AvRun.tapReport(dial);
        ActivityController<ScanReportActivity> report =
                Robolectric.buildActivity(ScanReportActivity.class, app.getNextStartedActivity()).setup();
        // the SD-card row carries the package-file marker
        assertTrue(AppRun.texts(report.get().findViewById(R.id.listView)).toString(),
                AppRun.texts(report.get().findViewById(R.id.listView)).contains("安装包"));

        AvRun.clickRow(report.get(), "SD播放器");
        ActivityController<AntivirusScanDetailsActivity> details =
                Robolectric.buildActivity(AntivirusScanDetailsActivity.class, app.getNextStartedActivity()).setup();
        Button delete = (Button) details.get().findViewById(R.id.uninstall_btn);
        assertEquals("删除", delete.getText().toString());
        assertEquals(View.GONE, details.get().findViewById(R.id.geli_btn).getVisibility());
        delete.performClick();
        assertFalse(apk.exists());
        assertEquals("已删除安装包：com.example.sdplayer", ShadowToast.getTextOfLatestToast());
        assertTrue(details.get().isFinishing());
        report.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("[安全(1), 你好]", AppRun.texts(report.get().findViewById(R.id.listView)).toString());

        // an installed app: quarantine without root (no su on this device) only shows the root dialog
        AvRun.clickRow(report.get(), "你好");
        details = Robolectric.buildActivity(AntivirusScanDetailsActivity.class, app.getNextStartedActivity()).setup();
        assertEquals("安全软件", ((android.widget.TextView) details.get().findViewById(R.id.per_number_tv)).getText().toString());
        details.get().findViewById(R.id.geli_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("此功能需要手机已获取root权限"));
        assertFalse(SPUPEditDB.getInstance().getGeliItem().contains("com.example.hello"));
        assertFalse(details.get().isFinishing());
    }
}
