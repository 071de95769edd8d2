package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;

/** The scan-result screen's rules: removing a package file found on the SD card, and what it keeps when it closes. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultRulesTest {

    @Test
    public void removingAnSdCardApkDropsItsRowAndTheListAsLeftIsShownAgainFromTheSavedResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = AppRun.copy("sdcard.apk", new File(Environment.getExternalStorageDirectory(), "download/sdplayer.apk"));
        // a full scan, as the health check starts it
        Activity scanner = OldRun.start(new Intent().setComponent(new ComponentName(app, ScannerActivity.class.getName()))
                .putExtra(MAPkgsHelthCheck.SCAN_MODE, MAPkgsHelthCheck.ALL_SCAN));
        OldScanRun.started(scanner);

        // the result tab, as MAAntiVirusScreen hands it the scanner's mode
        ActivityController<MAQVirusScanResultActivity> c = Robolectric.buildActivity(MAQVirusScanResultActivity.class,
                new Intent(app, MAQVirusScanResultActivity.class).putExtra("RESULT_MODE", 1)).setup();
        ExpandableListView elv = OldScanRun.resultList(c.get());
        List<String> rows = OldScanRun.rows(elv);
        assertEquals(Arrays.asList("病毒应用 0", "安全应用 3", "安全卫士", "未发现可疑行为", "你好", "未发现可疑行为", "SD播放器"),
                rows.subList(0, 7));
        assertTrue(rows.get(7), rows.get(7).endsWith("可能存在风险"));

        // tick the SD-card row and remove it: the file is deleted, the row goes, the count drops
        for (int i = 0; i < elv.getChildCount(); i++) {
            View row = elv.getChildAt(i);
            if (AppRun.texts(row).contains("SD播放器")) {
                ((ViewGroup) row).findViewById(R.id.cb_pkgScanedmultiple).performClick();
            }
        }
        c.get().findViewById(R.id.btn_virus_clean).performClick();
        assertFalse(apk.exists());
        assertEquals(Arrays.asList("病毒应用 0", "安全应用  2个", "安全卫士", "未发现可疑行为", "你好", "未发现可疑行为"),
                OldScanRun.rows(elv));

        // closing the screen saves the list as it was left; the saved result (mode 3) shows it again
        c.pause().stop().destroy();
        Activity saved = Robolectric.buildActivity(MAQVirusScanResultActivity.class,
                new Intent(app, MAQVirusScanResultActivity.class).putExtra("RESULT_MODE", 3)).setup().get();
        assertEquals(Arrays.asList("病毒应用 0", "安全应用 2", "安全卫士", "未发现可疑行为", "你好", "未发现可疑行为"),
                OldScanRun.rows(OldScanRun.resultList(saved)));
    }
}
