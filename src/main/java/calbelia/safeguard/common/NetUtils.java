/*
 * Static checks of whether Wi-Fi or mobile data is connected right now, using the application
 * object's ConnectivityManager.
 */
package calbelia.safeguard.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import calbelia.safeguard.MASafeGuard;

/**
 * @Description: 网络工具类
 *
 */

public class NetUtils {
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) MASafeGuard.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Only State.CONNECTED counts as connected; CONNECTING, DISCONNECTED and other states give
        // false.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without this network type return null
        if (info == null) {
            return false;
        }
        NetworkInfo.State wifi = info.getState();
        return wifi == NetworkInfo.State.CONNECTED;
    }

    public static boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) MASafeGuard.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The same test for the mobile type. The local named wifi holds the mobile network's state
        // here.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without this network type return null
        if (info == null) {
            return false;
        }
        NetworkInfo.State wifi = info.getState();
        return wifi == NetworkInfo.State.CONNECTED;
    }
}
