package com.calbelia.MATrafficstates;

import android.app.*;
import android.content.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.preference.*;
import android.widget.*;
import java.lang.reflect.*;
import java.text.*;
import java.time.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** What the older traffic tests give the phone (networks, access point; per-app bytes: TrafficKit.UidTraffic) and how they act. */
final class OldTraffic {
    static final long MB = 1024 * 1024;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A network's state as the phone reports it. */
    static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    /** Wi-Fi connected to an access point (getSSID gives its name in quotes, as Android does). */
    static void wifi(String ssid) {
        network(ConnectivityManager.TYPE_WIFI, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Delivers an intent to a registered receiver by name, as Android delivers what its filter would match. */
    static void deliver(Class<? extends BroadcastReceiver> receiver, Intent intent) throws Exception {
        intent.setComponent(new ComponentName(app(), receiver));
        if (app().getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new AssertionError("not registered: " + receiver);
        }
        receiver.newInstance().onReceive(app(), intent);
    }

    /** Lets time pass on a service's own message thread. */
    static void idle(Service s, long ms) throws Exception {
        Field f = s.getClass().getDeclaredField("htDo");
        f.setAccessible(true);
        Shadows.shadowOf(((HandlerThread) f.get(s)).getLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The services the app asked to start, by class name, in order. */
    static List<String> started() {
        List<String> out = new ArrayList<String>();
        Intent i;
        while ((i = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            out.add(i.getComponent().getClassName());
        }
        return out;
    }

    /** Taps a settings row, as the finger does on the preference list. */
    static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog's OK button. */
    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
