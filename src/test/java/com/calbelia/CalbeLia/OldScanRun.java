package com.calbelia.CalbeLia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import calbelia.safeguard.AppRun;

/** Helpers of the older version's virus-scan tests: packages backed by the test APKs, waiting, result rows. */
final class OldScanRun {
    private OldScanRun() {
    }

    /** Installs a user package whose sourceDir is a copy of the test apk. */
    static void install(String pkg, String label, String apk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = AppRun.copy(apk, new File(app.getCacheDir(), pkg + ".apk")).getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds (scans run on their own threads). */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        until(() -> next[0] != null || (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The result list of the scan-result screen (the tab's embedded window under the tab host, or the activity). */
    static ExpandableListView resultList(Activity a) {
        View tab = a.findViewById(android.R.id.tabcontent);
        // the tab's window is a root namespace, which findViewById does not enter
        View root = tab != null ? ((ViewGroup) tab).getChildAt(0) : a.getWindow().getDecorView();
        return (ExpandableListView) root.findViewById(R.id.elv_virus_scan_result);
    }

    /** Opens every group and lays the list out tall enough for all its rows; returns its texts. */
    static List<String> rows(ExpandableListView elv) {
        ShadowLooper.idleMainLooper();
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            elv.expandGroup(g);
        }
        ShadowLooper.idleMainLooper();
        elv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        elv.layout(0, 0, 480, 3000);
        return AppRun.texts(elv);
    }
}
