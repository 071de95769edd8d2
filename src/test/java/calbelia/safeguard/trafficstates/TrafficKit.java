package calbelia.safeguard.trafficstates;

import android.app.*;
import calbelia.safeguard.AppRun;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.view.*;
import java.lang.reflect.*;
import java.text.*;
import java.time.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.*;
import org.robolectric.shadows.*;

/** What the traffic tests give the phone (networks, access point, per-app bytes) and read back. */
public final class TrafficKit {
    public static final long MB = 1024 * 1024;

    /** Robolectric 4.18.1's TrafficStats shadow has mobile and total bytes only; this adds bytes per uid. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        public static final Map<Integer, Long> BYTES = new HashMap<Integer, Long>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return BYTES.containsKey(uid) ? BYTES.get(uid) : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return BYTES.containsKey(uid) ? 0 : TrafficStats.UNSUPPORTED;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String today() {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    /** A network's state as the phone reports it; a connected one becomes the active one. */
    static void network(int type, String typeName, boolean connected) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        set(info, "mTypeName", typeName);
        Shadows.shadowOf(cm).setNetworkInfo(type, info);
        if (connected) {
            Shadows.shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    static void wifi(String ssid) throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    public static void install(String pkg, String label, int uid) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.uid = uid;
        p.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app().getPackageManager()).installPackage(p);
    }

    /**
     * A package broadcast as Android sends it ("package:name") to the traffic receiver the manifest
     * registers for it; Robolectric's own delivery drops the manifest's data scheme and never matches it.
     */
    static void packageBroadcast(String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (r.activityInfo.name.startsWith(TrafficKit.class.getPackage().getName())) {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app(), intent);
            }
        }
    }

    /** Lets time pass on a service's own message thread. */
    static void idle(Service s, long ms) throws Exception {
        Looper looper = ((HandlerThread) get(s, "htDo")).getLooper();
        Shadows.shadowOf(looper).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a dial's ring button (side -1 left, 1 right) where the dial draws it. */
    static void tapRing(View dial, int side) {
        AppRun.drawn(dial);
        float x = dial.getWidth() / 2 + side * 60;
        float y = dial.getHeight() / 2 - dial.getHeight() / 15 + 74;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static <T extends View> T find(Activity a, Class<T> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    static Object get(Object o, String field) throws ReflectiveOperationException {
        return field(o, field).get(o);
    }

    static void set(Object o, String field, Object value) throws ReflectiveOperationException {
        field(o, field).set(o, value);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Lets the dials' animation threads post their values, then runs the main looper. */
    static void settle() throws InterruptedException {
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
    }
}
