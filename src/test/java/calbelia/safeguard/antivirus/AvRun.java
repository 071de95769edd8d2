package calbelia.safeguard.antivirus;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

/** Helpers of the antivirus tests: packages backed by the test APKs, the dial, the menu, waiting for scans. */
final class AvRun {
    private AvRun() {
    }

    /**
     * Sends a package broadcast through the Application. Robolectric registers the manifest's
     * receivers without their {@code <data android:scheme="package"/>}, so an intent with data
     * would match none; the scheme the manifest gives is added to their filters first.
     */
    static void packageBroadcast(String action, String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && !w.intentFilter.hasDataScheme("package")) {
                w.intentFilter.addDataScheme("package");
            }
        }
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the antivirus tab; returns its dial, drawn once as the screen would (it sizes its buttons then). */
    static AntivirusView antivirusTab(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        AntivirusView dial = find(main.getWindow().getDecorView(), AntivirusView.class, new ArrayList<AntivirusView>()).get(0);
        Bitmap bm = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(bm));
        return dial;
    }

    /** A finger down and up on the dial's centre button. */
    static void tapCentre(AntivirusView dial) {
        tap(dial, dial.getWidth() / 2f, (Float) ReflectionHelpers.getField(dial, "centre"));
    }

    /** A finger down and up on the dial's report button (lower left, in the ring around the centre). */
    static void tapReport(AntivirusView dial) {
        float c = ReflectionHelpers.getField(dial, "centre");
        float r = (Float) ReflectionHelpers.getField(dial, "centreBtnHeight") / 2;
        float ring = (Float) ReflectionHelpers.getField(dial, "reportBtnHeight") / 2;
        double a = Math.toRadians(60); // below and left of the centre, inside the ring
        float d = r + ring / 2;
        tap(dial, (float) (dial.getWidth() / 2f - d * Math.cos(a)), (float) (c + d * Math.sin(a)));
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the title bar's menu of the current tab and clicks the item with that text. */
    static void menu(MainActivity main, String item) {
        main.findViewById(com.calbelia.CalbeLia.R.id.im_title_right).performClick();
        ShadowLooper.idleMainLooper();
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (TextView tv : find(menu, TextView.class, new ArrayList<TextView>())) {
            if (tv.getText().toString().equals(item)) {
                tv.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(item + " not in " + AppRun.texts(menu));
    }

    /** Runs a full scan from the tab's menu and waits for its end (the test installs at least one clean app). */
    static void fullScan(MainActivity main, final AntivirusView dial) throws Exception {
        menu(main, "全盘扫描");
        AppRun.until(() -> AntivirusFragment.maScanResultSafe != null && !AntivirusFragment.maScanResultSafe.isEmpty()
                && !dial.getIsScanning());
    }

    /** Clicks the report's row that shows the label, as a finger on the list would. */
    static void clickRow(ScanReportActivity report, String label) {
        ExpandableListView list = (ExpandableListView) report.findViewById(com.calbelia.CalbeLia.R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).contains(label)) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(label + " not in " + AppRun.texts(list));
    }

    /** The package names of a result list. */
    static List<String> names(List<Map<String, String>> results) {
        List<String> out = new ArrayList<String>();
        for (Map<String, String> m : results) {
            out.add(m.get(AntivirusManager.APP_MAP_NAME));
        }
        return out;
    }

    static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
