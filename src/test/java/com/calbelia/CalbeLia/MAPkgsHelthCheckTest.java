package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.Net;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** The older version's health check (and its task-manager entry), opened from CalbeLia's grid. */
@RunWith(RobolectricTestRunner.class)
public class MAPkgsHelthCheckTest {

    @Test
    public void healthCheckFromTheGridStartsTheFastAndTheFullScan() throws Exception {
        Activity check = OldRun.start(OldRun.gridEntry(0));
        assertEquals(MAPkgsHelthCheck.class, check.getClass());
        assertEquals(Arrays.asList("建议定期扫描手机", "病毒库未更新", "更新病毒库", "快速扫描", "全盘扫描"),
                AppRun.texts(check.findViewById(android.R.id.content)));

        check.findViewById(R.id.btn_antivirus_scan_fast).performClick();
        Intent fast = Shadows.shadowOf(check).getNextStartedActivity();
        check.findViewById(R.id.btn_antivirus_scan_all).performClick();
        Intent all = Shadows.shadowOf(check).getNextStartedActivity();
        for (Intent scan : new Intent[] {fast, all}) {
            assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
            assertNotNull(check.getPackageManager().resolveActivity(scan, 0));
        }
        assertEquals(MAPkgsHelthCheck.FAST_SCAN, fast.getIntExtra(MAPkgsHelthCheck.SCAN_MODE, -1));
        assertEquals(MAPkgsHelthCheck.ALL_SCAN, all.getIntExtra(MAPkgsHelthCheck.SCAN_MODE, -1));

        // 更新病毒库: the library check (no update offered) ends in its answer
        check.findViewById(R.id.tvHelthCheckBevDescription2).performClick();
        Net.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && AppRun.texts(
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("病毒库已是最新，无需更新"));
    }

    @Test
    public void taskManagerEntryAsksForTaskMgrScreen() throws Exception {
        // Only the entry runs: the screen's first tab (MAAppInMemListView) reads the process list
        // through MAPkgManager.getProcessInMem, whose command and split pattern are empty literals.
        Intent taskMgr = OldRun.gridEntry(5);
        assertEquals(TaskMgrScreen.class.getName(), taskMgr.getComponent().getClassName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(taskMgr, 0));
    }

    @Test
    public void versionLineShowsTheStoredLibraryVersionOnceTheFirstUpdateIsRecorded() throws Exception {
        MAGlobolSettings.setMavirusLibFirstUpdate(true);
        MAGlobolSettings.setMaVirusLibCurrentVersion("ver20130601");
        Activity check = OldRun.start(new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), MAPkgsHelthCheck.class.getName())));
        TextView version = (TextView) check.findViewById(R.id.tv_qscan_viruslib_version);
        assertEquals("20130601", version.getText().toString());
        assertEquals("", ((TextView) check.findViewById(R.id.tvHelthCheckBevDescription1)).getText().toString());
    }
}
