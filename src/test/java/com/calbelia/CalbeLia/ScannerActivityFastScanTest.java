package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import calbelia.safeguard.AppRun;

/** The older version's quick virus scan, started by the health check's 快速扫描 button. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityFastScanTest {

    @Test
    public void quickScanTakesTheScannersVerdictsOnlyAndRunsNoDexScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        Activity check = OldRun.start(new Intent().setComponent(new ComponentName(app, MAPkgsHelthCheck.class.getName())));
        check.findViewById(R.id.btn_antivirus_scan_fast).performClick();
        Activity scanner = OldRun.start(Shadows.shadowOf(check).getNextStartedActivity());
        Intent result = OldScanRun.started(scanner);
        assertTrue(AppRun.texts(scanner.getWindow().getDecorView()).containsAll(Arrays.asList("播放器", "安全")));

        // the security SDK's scanner reports no virus, and a quick scan classifies nothing more
        Activity screen = OldRun.start(result);
        assertEquals(Arrays.asList("病毒应用 0"), OldScanRun.rows(OldScanRun.resultList(screen)));

        // the exit dialog, put away with back, comes again at the next back
        scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.cancel();
        ShadowLooper.idleMainLooper();
        scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
