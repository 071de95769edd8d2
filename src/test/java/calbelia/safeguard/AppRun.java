package calbelia.safeguard;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app the way Android does, for the start command and the tests. */
public final class AppRun {
    private AppRun() {
    }

    /** Runs every service the app has asked to start (they may start more), as Android would. */
    public static List<Service> runStartedServices() {
        List<Service> run = new ArrayList<Service>();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            ComponentName c = intent.getComponent();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(c.getClassName());
                run.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        return run;
    }

    /** The Application is already created; starts MainActivity through the launcher intent. */
    public static ActivityController<MainActivity> launch() {
        runStartedServices();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainActivity> cls = (Class<MainActivity>) classOf(launch);
        ActivityController<MainActivity> c = Robolectric.buildActivity(cls, launch).setup();
        ShadowLooper.idleMainLooper();
        runStartedServices();
        return c;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible views of the activity's window, one per line, with their ids and texts. */
    public static String describe(Activity activity) {
        return describe(activity.getWindow().getDecorView());
    }

    /** The visible views under root, one per line, with their ids and texts. */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, 0, sb);
        return sb.toString();
    }

    private static void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** All texts of the visible views, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        texts(root, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Copies a test resource (an apk) to file. */
    public static File copy(String resource, File file) throws Exception {
        file.getParentFile().mkdirs();
        InputStream in = AppRun.class.getResourceAsStream("/" + resource);
        FileOutputStream out = new FileOutputStream(file);
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        out.close();
        in.close();
        return file;
    }

    /** Installs a user package whose sourceDir is a copy of the test apk. */
    public static void installApk(String pkg, String label, String apk, String... permissions) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String path = copy(apk, new File(app.getCacheDir(), pkg + ".apk")).getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions.length > 0 ? permissions : null;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds (scans and downloads run on their own threads). */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Draws the view; returns the texts it drew. */
    public static List<String> drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowLegacyCanvas sc = (ShadowLegacyCanvas) Shadow.extract(c);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) {
            out.add(sc.getDrawnTextEvent(i).text);
        }
        return out;
    }
}
