package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.antivirus.AntivirusManager;

/**
 * The package-scan progress dialog that the program's MASafeGuard holds for the older
 * MAPkgManager's scan (scanPkg with the dialog, as the installed-package list's scan calls it).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanProgressDialogTest {

    @Test
    public void scanWithTheDialogShowsEachPackageThenClosesAndOpensTheResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        Activity list = OldRun.start(new Intent().setComponent(new ComponentName(app, MAPkgsHelthCheck.class.getName())));
        PackageManager pm = app.getPackageManager();
        MAPkgManager.getMAPkgManager().scanPkg(Arrays.asList(pm.getPackageInfo("com.example.player", 0),
                pm.getPackageInfo("com.example.hello", 0)), true, list);
        final ProgressDialog[] d = new ProgressDialog[1];
        AppRun.until(() -> (d[0] = (ProgressDialog) ShadowDialog.getLatestDialog()) != null);
        Intent result = OldScanRun.started(list);

        // one step per package, titled with the package being scanned; closed at the end
        assertEquals(2, d[0].getMax());
        assertEquals(1, d[0].getProgress());
        assertEquals("你好", AppRun.texts(d[0].getWindow().getDecorView()).get(0));
        assertFalse(d[0].isShowing());
        assertEquals(MAAntiVirusScreen.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("tabIdx", -1));
        // the scan's verdicts, one line a package, for the package-scan result list
        String[] lines = new String(Files.readAllBytes(new File(
                AntivirusManager.getInstance().getPkgAnalyseBufferPath(), "scanResult.mapdx").toPath()), "UTF-8").split("\n");
        assertTrue(lines[0], lines[0].startsWith("com.example.player|播放器|") && lines[0].endsWith("可能存在风险"));
        assertEquals("com.example.hello|你好|未发现可疑行为", lines[1]);
    }
}
