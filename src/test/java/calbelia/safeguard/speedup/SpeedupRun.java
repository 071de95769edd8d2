package calbelia.safeguard.speedup;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.MainActivity;

/** Test input and steps shared by the speed-up tests: packages, processes, memory, taps. */
final class SpeedupRun {
    private SpeedupRun() {
    }

    /** Robolectric's ActivityManager has no process memory; this one gives the PSS (KB) set per pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        static final Map<Integer, Integer> PSS = new ConcurrentHashMap<Integer, Integer>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                Integer pss = PSS.get(pids[i]);
                out[i].otherPss = pss == null ? 0 : pss;
            }
            return out;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PackageInfo install(String pkg, String label, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        Shadows.shadowOf(app().getPackageManager()).installPackage(pi);
        Shadows.shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff00aa00));
        return pi;
    }

    /** Running processes: name, pid, uid, PSS in KB, four values per process. */
    static void processes(Object... p) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (int i = 0; i < p.length; i += 4) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    (String) p[i], (Integer) p[i + 1], null);
            info.uid = (Integer) p[i + 2];
            ProcessMemory.PSS.put((Integer) p[i + 1], (Integer) p[i + 3]);
            list.add(info);
        }
        Shadows.shadowOf(am()).setProcesses(list);
    }

    static ActivityManager am() {
        return (ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE);
    }

    /** Total memory (KB, what /proc/meminfo gives; MemUtil keeps it) and available memory in MB. */
    static void memory(long totalKb, long availMb) {
        app().getSharedPreferences("totalMem", 0).edit().putLong("totalMem", totalKb).commit();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = availMb * 1024 * 1024;
        mi.totalMem = totalKb * 1024;
        Shadows.shadowOf(am()).setMemoryInfo(mi);
    }

    /** The phone is rooted (what the app reads from its su check). */
    static void rooted() {
        app().getSharedPreferences("ad_clean", 0).edit().putBoolean("isroot", true).commit();
    }

    static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the app and waits for the speed-up dial's first scan to end; returns the dial. */
    static SPUPInView launchAndScan() throws Exception {
        MainActivity main = AppRun.launch().get();
        final SPUPInView dial = find(main.getWindow().getDecorView(), SPUPInView.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(SPUPInView.btnl);
            }
        }, 10000);
        AppRun.drawn(dial);
        while (nextStarted() != null) {
            // only what the test's own steps start is looked at
        }
        return dial;
    }

    /** Taps the dial: 0 the clean button, -1 the left (running apps), 1 the right (uninstall). */
    static void tapDial(SPUPInView dial, int where) {
        float cx = dial.getWidth() / 2;
        float cy = dial.getHeight() / 2 + dial.getHeight() / 28;
        int clean = MASafeGuard.getInstance().getBitmapByresID(R.drawable.spup_bma).getHeight();
        int small = MASafeGuard.getInstance().getBitmapByresID(R.drawable.spup_bla).getHeight();
        float d = clean / 2f + small / 4f;
        float x = where == 0 ? cx : cx + where * 30;
        float y = where == 0 ? cy + clean / 4f : cy + (float) Math.sqrt(d * d - 900);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            dial.onTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    static Intent nextStarted() {
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list's row showing text, after a layout pass. */
    static View row(ListView list, String text) {
        relayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Texts of the list's rows, one string per row. */
    static List<String> rows(ListView list) {
        relayout(list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(AppRun.texts(list.getChildAt(i)).toString());
        }
        return out;
    }

    static void relayout(View v) {
        ShadowLooper.idleMainLooper();
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Opens the speed-up tab's menu (title button) and picks item; returns what it started. */
    static Intent menu(String item) {
        MainActivity main = AppRun.launch().get();
        while (nextStarted() != null) {
            // only what the menu starts is looked at
        }
        main.findViewById(R.id.im_title_right).performClick();
        ShadowLooper.idleMainLooper();
        View items = Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
        for (View v : all(items)) {
            if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return nextStarted();
    }

    static List<View> all(View v) {
        List<View> out = new ArrayList<View>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The screen's button with this text, outside its list. */
    static View button(View v, String text) {
        if (v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    static void press(android.app.Activity a, String text) {
        button(a.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
