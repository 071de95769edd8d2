package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileWriter;
import java.util.Arrays;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.antivirus.AntivirusManager;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** The older main screen's 扫描结果 entry: the scan-result tabs with the result saved by the last result screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedScanResultTest {

    @Test
    public void scanResultEntryShowsTheSavedResultWithTheVirusGroupOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a result screen closed earlier left this (group|name|package|type|description|path)
        FileWriter w = new FileWriter(AntivirusManager.getInstance().getPkgAnalyseBufferPath() + "/scanResult.mapdx");
        w.write("0|播放器|com.example.player|0|伪装成播放器，后台向扣费号码发送短信|/data/app/player.apk\n"
                + "4|你好|com.example.hello|0|未发现可疑行为|/data/app/hello.apk\n");
        w.close();
        AppRun.runStartedServices();
        MAGlobolSettings.setMaSecureServiceOn(false); // see CalbeLiaStartTest
        CalbeLia main = (CalbeLia) OldRun.start(new Intent().setComponent(new ComponentName(app, CalbeLia.class.getName())));
        GridView grid = (GridView) main.findViewById(R.id.GridView);
        assertEquals("扫描结果", AppRun.texts(grid.getChildAt(3)).get(0));
        grid.performItemClick(grid.getChildAt(3), 3, 3);

        Activity screen = OldRun.start(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("扫描结果", "隔离区"), OldRun.tabs(screen));
        ExpandableListView elv = OldScanRun.resultList(screen);
        assertTrue(elv.isGroupExpanded(0));
        assertEquals(Arrays.asList("病毒应用 1", "播放器", "伪装成播放器，后台向扣费号码发送短信", "安全应用 1", "你好", "未发现可疑行为"),
                OldScanRun.rows(elv));
        // a description that sends SMS is red, a clean one green
        assertEquals(0xffff0000, detail(elv, 1).getCurrentTextColor());
        assertEquals(0xff00ff00, detail(elv, 3).getCurrentTextColor());

        // the second tab is the isolation list
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertTrue(AppRun.texts(screen.findViewById(android.R.id.tabcontent)).contains("移出隔离区"));
    }

    /** The description of the row at that flat position (groups and rows counted together). */
    private static TextView detail(ExpandableListView elv, int flat) {
        return (TextView) ((ViewGroup) elv.getChildAt(flat)).findViewById(R.id.tv_qScan_virus_detail);
    }
}
