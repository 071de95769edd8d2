package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calbelia.safeguard.AppRun;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * MAQScannerMgr's scan of chosen packages. Its callers, the task manager's lists, cannot reach it
 * (their rows are kept under a key the first commit left empty), so the test calls it as they do:
 * with the chosen packages and the list's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MAQScannerMgrScanTest {

    @Test
    public void scanOfChosenPackagesShowsItsProgressThenTheirResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        Activity list = OldRun.start(new Intent().setComponent(new ComponentName(app, MAPkgsHelthCheck.class.getName())));
        PackageManager pm = app.getPackageManager();
        List<PackageInfo> chosen = Arrays.asList(pm.getPackageInfo("com.example.player", 0), pm.getPackageInfo("com.example.hello", 0));

        MAQScannerMgr.getInstance(list).qVirusScanPackage(chosen, list);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        Intent result = OldScanRun.started(list);
        assertFalse(progress.isShowing());
        assertEquals(2, result.getIntExtra("RESULT_MODE", 0));

        Activity screen = OldRun.start(result);
        assertEquals(MAAntiVirusScreen.class, screen.getClass());
        List<String> rows = OldScanRun.rows(OldScanRun.resultList(screen));
        assertEquals(Arrays.asList("病毒应用 0", "安全应用 2", "播放器"), rows.subList(0, 3));
        assertTrue(rows.get(3), rows.get(3).endsWith("可能存在风险"));
        assertEquals(Arrays.asList("你好", "未发现可疑行为"), rows.subList(4, 6));
    }
}
