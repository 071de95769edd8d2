package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the traffic tests give the phone (networks, access point, per-app bytes) and read back. */
final class TrafficKit {
    static final long MB = 1024 * 1024;

    private TrafficKit() {
    }

    /** Robolectric 4.18.1's TrafficStats shadow gives mobile and total bytes only; this adds bytes per uid. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        static final Map<Integer, Long> BYTES = new HashMap<Integer, Long>();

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

    /** Sets a network's state as the phone reports it; a connected one becomes the active one. */
    static void network(int type, String typeName, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        set(info, "mTypeName", typeName);
        Shadows.shadowOf(cm).setNetworkInfo(type, info);
        if (connected) {
            Shadows.shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    /** Wi-Fi connected to the access point ssid. */
    static void wifi(String ssid) {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static void install(String pkg, String label, int uid) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.uid = uid;
        p.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app().getPackageManager()).installPackage(p);
    }

    /**
     * A package broadcast as Android sends it (data "package:name") to the traffic receiver the
     * manifest registers for it. Robolectric's own delivery drops the manifest's data scheme and so
     * never matches such an intent.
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
        Field f = s.getClass().getDeclaredField("htDo");
        f.setAccessible(true);
        Shadows.shadowOf(((HandlerThread) f.get(s)).getLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts a custom view draws. */
    static List<String> drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowLegacyCanvas sc = (ShadowLegacyCanvas) Shadow.extract(c);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) {
            out.add(sc.getDrawnTextEvent(i).text);
        }
        return out;
    }

    /** Taps a dial's ring button (side -1 left, 1 right), where the dial views draw them. */
    static void tapRing(View dial, int side) {
        drawn(dial);
        float x = dial.getWidth() / 2 + side * 60;
        float y = dial.getHeight() / 2 - dial.getHeight() / 15 + 74;
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void set(Object o, String field, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the dials' animation threads post their values, then runs the main looper. */
    static void settle() throws InterruptedException {
        Thread.sleep(700);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
