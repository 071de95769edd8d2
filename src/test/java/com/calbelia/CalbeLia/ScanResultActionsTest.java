package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.util.Arrays;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.antivirus.AntivirusManager;

/** The scan-result screen's actions on installed packages: uninstall (the row goes once the package is gone) and isolation. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActionsTest {

    @Test
    public void uninstalledRowsGoOnReturnAndIsolatedPackagesAreRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        FileWriter w = new FileWriter(AntivirusManager.getInstance().getPkgAnalyseBufferPath() + "/scanResult.mapdx");
        // with a line that a full scan left there first (package|label|findings)
        w.write("com.example.old|旧应用|未发现可疑行为\n"
                + "0|播放器|com.example.player|0|伪装成播放器|/data/app/player.apk\n"
                + "4|你好|com.example.hello|0|未发现可疑行为|/data/app/hello.apk\n");
        w.close();
        // the saved result, as the main screen's 扫描结果 opens it
        ActivityController<MAQVirusScanResultActivity> c = Robolectric.buildActivity(MAQVirusScanResultActivity.class,
                new Intent(app, MAQVirusScanResultActivity.class).putExtra("RESULT_MODE", 3)).setup();
        ExpandableListView elv = OldScanRun.resultList(c.get());
        OldScanRun.rows(elv);

        // uninstall the ticked player: the system's uninstall screen is asked for it
        tick(elv, "播放器");
        c.get().findViewById(R.id.btn_virus_clean).performClick();
        Intent delete = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.player", delete.getDataString());
        // it is gone when the user comes back: its row goes and the count drops
        Shadows.shadowOf(app.getPackageManager()).removePackage("com.example.player");
        c.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("病毒应用  0个", "安全应用 1", "你好", "未发现可疑行为"), OldScanRun.rows(elv));

        // isolate the ticked hello: it is recorded in the isolation table
        tick(elv, "你好");
        c.get().findViewById(R.id.btn_virus_geli).performClick();
        assertEquals("应用已加入隔离区", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.hello", MASMSDbHelper.getDBHelper(app).getAllGeliPkgs().get(0).getPkgName());
    }

    private static void tick(ExpandableListView elv, String label) {
        for (int i = 0; i < elv.getChildCount(); i++) {
            View row = elv.getChildAt(i);
            if (AppRun.texts(row).contains(label)) {
                row.findViewById(R.id.cb_pkgScanedmultiple).performClick();
            }
        }
    }
}
