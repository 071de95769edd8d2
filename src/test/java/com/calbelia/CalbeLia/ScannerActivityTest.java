package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;

/** The older version's full virus scan, started by the health check's 全盘扫描 button. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Test
    public void fullScanListsEachPackageAndItsResultsCarryTheDexScanVerdicts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        Activity check = OldRun.start(new Intent().setComponent(new ComponentName(app, MAPkgsHelthCheck.class.getName())));
        check.findViewById(R.id.btn_antivirus_scan_all).performClick();
        Activity scanner = OldRun.start(Shadows.shadowOf(check).getNextStartedActivity());
        assertEquals(ScannerActivity.class, scanner.getClass());

        Intent result = OldScanRun.started(scanner);
        assertTrue(scanner.isFinishing());
        // the scanner listed every installed package (the app itself too) with the SDK's verdict
        assertEquals(Arrays.asList("扫描完成...", "3", "安全卫士", "安全", "播放器", "安全", "你好", "安全"),
                texts(scanner));

        Activity screen = OldRun.start(result);
        assertEquals(MAAntiVirusScreen.class, screen.getClass());
        assertEquals(Arrays.asList("扫描结果", "隔离区"), OldRun.tabs(screen));
        // the dex scan found the player's signatures; the app's own package is on the skip list
        List<String> rows = OldScanRun.rows(OldScanRun.resultList(screen));
        assertEquals(Arrays.asList("病毒应用 0", "安全应用 3", "安全卫士", "未发现可疑行为", "播放器"), rows.subList(0, 5));
        assertTrue(rows.get(5), rows.get(5).endsWith("可能存在风险"));
        assertEquals(Arrays.asList("你好", "未发现可疑行为"), rows.subList(6, 8));
    }

    private static List<String> texts(Activity scanner) {
        // without the running time and the cancel button
        List<String> t = AppRun.texts(scanner.getWindow().getDecorView());
        t.remove(t.size() - 1);
        t.remove(1);
        return t;
    }
}
