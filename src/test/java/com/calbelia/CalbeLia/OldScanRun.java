package com.calbelia.CalbeLia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import calbelia.safeguard.AppRun;

/** Helpers of the older version's virus-scan tests: packages backed by the test APKs, waiting, result rows. */
final class OldScanRun {
    private OldScanRun() {
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        AppRun.until(() -> next[0] != null || (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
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
