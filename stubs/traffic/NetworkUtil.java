// Stand-in for the security SDK's NetworkUtil: the kind of the active connection, read from ConnectivityManager.
package traffic;

import BELNONOR.ConnectType;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmsecure.common.TMSApplication;

public final class NetworkUtil {
    public static ConnectType getConnectType() {
        ConnectivityManager cm = (ConnectivityManager) TMSApplication.getApplicaionContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return ConnectType.CT_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return ConnectType.CT_WIFI;
        String apn = info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap") ? ConnectType.CT_GPRS_WAP : ConnectType.CT_GPRS_NET;
    }
}
