package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.net.*;
import android.preference.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/**
 * The limit warning: every five minutes the services compare the period's use with the warning
 * level and the limit (mobile: MB of the running total; Wi-Fi: minutes at the monitored point).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficWarningRulesTest {
    private final MS_TR_MySharedpreference share = new MS_TR_MySharedpreference(app());
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

    @Test
    public void aWarningShowsPastTheWarningLevelAndAnotherPastTheLimit() throws Exception {
        ServiceController<MS_TR_GprsService> gprs = Robolectric.buildService(MS_TR_GprsService.class).create();
        mobile(gprs.get(), 50, 0);
        mobile(gprs.get(), 95, R.string.tr_ma_mobile_over_wornValue);
        prefs.edit().putInt("value1", 150).commit();
        mobile(gprs.get(), 120, 0);
        mobile(gprs.get(), 200, R.string.tr_ma_mobile_over_upvalue);
        share.setFlowWarn(false);
        mobile(gprs.get(), 250, 0);
        share.setFlowWarn(true);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        mobile(gprs.get(), 250, 0);
        gprs.destroy();

        String today = today();
        prefs.edit().putString("startDay", today).putString("stopDay", today).commit();
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();
        dm.updateWifiUse("CMCC", today + " 00:00:00", today + " 15:10:00", 910 * 60);
        wifi("CMCC");
        Service wifi = Robolectric.buildService(MS_TR_WifiService.class).create().get();
        idle(wifi, 0);
        assertEquals(app().getString(R.string.tr_ma_wifi_over_wornValue), ShadowToast.getTextOfLatestToast());
        dm.updateWifiUse("CMCC", today + " 16:00:00", today + " 17:40:00", 100 * 60);
        expect(wifi, R.string.tr_ma_wifi_over_upValue);
        prefs.edit().putString("APName_lp", "ChinaNet").commit();
        expect(wifi, 0);
    }

    private void mobile(Service gprs, long usedMb, int toast) throws Exception {
        share.setYYLL(String.valueOf(usedMb * MB));
        expect(gprs, toast);
    }

    /** Five minutes on the service's thread: the toast it shows, or none (0). */
    private static void expect(Service s, int toast) throws Exception {
        int shown = ShadowToast.shownToastCount();
        idle(s, 300000);
        assertEquals(toast == 0 ? shown : shown + 1, ShadowToast.shownToastCount());
        if (toast != 0) {
            assertEquals(app().getString(toast), ShadowToast.getTextOfLatestToast());
        }
    }
}
