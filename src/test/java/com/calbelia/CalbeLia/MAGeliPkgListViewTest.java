package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;

/** The quarantine list (隔离区) of the scan-result screen: its rows, their removal and uninstall. */
@RunWith(RobolectricTestRunner.class)
public class MAGeliPkgListViewTest {

    static void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Opens CalbeLia, its 扫描结果 entry and the 隔离区 tab; gives the tab's window (its own id namespace). */
    static View openQuarantine() throws Exception {
        TabActivity results = (TabActivity) OldRun.start(OldRun.gridEntry(3));
        assertEquals(Arrays.asList("扫描结果", "隔离区"), OldRun.tabs(results));
        results.getTabHost().setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        return results.getTabHost().getCurrentView();
    }

    static List<String> rows(ListView list) {
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return AppRun.texts(list);
    }

    static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void quarantinedPackageIsListedAndItsMenuUninstallsIt() throws Exception {
        install("com.example.bad", "坏应用");
        MASMSDbHelper.getDBHelper(RuntimeEnvironment.getApplication()).insertGeliPkgItem("com.example.bad", "坏应用");
        ListView list = (ListView) openQuarantine().findViewById(R.id.PkgScanResultListView);
        assertEquals(Arrays.asList("坏应用", "com.example.bad"), rows(list));
        while (nextStarted() != null) {
        }

        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(menu).clickOnItem(1); // 卸载
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.bad", delete.getDataString());
    }
}
