package calbelia.safeguard.applocker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Steps the app-locker tests share: screens, keypads, pattern strokes, installed apps, the guard. */
final class AppLockerSteps {
    private AppLockerSteps() {
    }

    static final int[] NUM = {R.id.num_btn0, R.id.num_btn1, R.id.num_btn2, R.id.num_btn3, R.id.num_btn4,
            R.id.num_btn5, R.id.num_btn6, R.id.num_btn7, R.id.num_btn8, R.id.num_btn9};
    static final int[] LOCK = {R.id.numlock_btn0, R.id.numlock_btn1, R.id.numlock_btn2, R.id.numlock_btn3,
            R.id.numlock_btn4, R.id.numlock_btn5, R.id.numlock_btn6, R.id.numlock_btn7, R.id.numlock_btn8,
            R.id.numlock_btn9};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static String started(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Builds the screen an intent names, as Android does. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    static void type(Activity a, String digits, int[] keys) {
        for (char c : digits.toCharArray()) {
            a.findViewById(keys[c - '0']).performClick();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AppLocker_piclockview patternView(View v) {
        if (v instanceof AppLocker_piclockview) {
            return (AppLocker_piclockview) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AppLocker_piclockview p = patternView(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Draws the nine dots once (as the screen does before a touch), then strokes through the cells. */
    static void stroke(Activity a, int... cells) {
        AppLocker_piclockview v = patternView(a.getWindow().getDecorView());
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        int p = v.getWidth() / 3;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p / 2, p / 2, 0));
        for (int c : cells) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, c % 3 * p + p / 2, c / 3 * p + p / 2, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Installs an app with one launcher activity, pkg.Main. */
    static void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        pm.installPackage(pi);
        pm.setApplicationIcon(pkg, new ColorDrawable(0xFF3366CC));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
    }

    /** Opens the app list and waits until its worker thread has bound the rows. */
    static AppLocker_AppLockerActivity openList() throws InterruptedException {
        AppLocker_AppLockerActivity a = open(AppLocker_AppLockerActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.listview);
        for (int n = 0; n < 100 && lv.getAdapter() == null; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return a;
    }

    static String rowLabel(ListView lv, int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.labtext)).getText().toString();
    }

    /** Usage access: MODE_DEFAULT as a phone starts, MODE_ALLOWED once the user grants it in Settings. */
    static void usageAccess(int mode) {
        Shadows.shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid, app().getPackageName(), mode);
    }

    static void grantUsageAccess() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
    }

    private static long lastUse;

    /** The system records that pkg was just used: it is now on top. */
    static void comesToTop(String pkg) {
        long now = Math.max(System.currentTimeMillis(), lastUse + 1);
        lastUse = now;
        Shadows.shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 60000)
                        .setLastTimeUsed(now).build());
    }

    /** Waits (the guard polls every 800 ms) for the next screen the app starts. */
    static Intent awaitStarted(long ms) throws InterruptedException {
        Intent i = null;
        for (long t = 0; t < ms && (i = Shadows.shadowOf(app()).getNextStartedActivity()) == null; t += 100) {
            Thread.sleep(100);
        }
        return i;
    }

    /** Starts the guard with the intent AppLocker_Login sends. */
    static ServiceController<AppLocker_NewService> startGuard() {
        Intent i = new Intent(app(), AppLocker_NewService.class);
        return Robolectric.buildService(AppLocker_NewService.class, i).create().startCommand(0, 1);
    }

    static void setNumberPassword(String pw) {
        UserEN num = new UserEN();
        num.settype("num");
        num.setpassword(pw);
        new UserBLL(app()).insertUser(num);
        new AppLocker_MySharedPerferences(app()).setUNFirstStartSecret();
    }

    static void lock(String pkg, String label) {
        ELockApp e = new ELockApp();
        e.setPackageName(pkg);
        e.setClassName(pkg + ".Main");
        e.setLabel(label);
        new LockAppBLL(app()).insertLockedApp(e);
    }
}
