package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.net.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * Every five minutes the Wi-Fi monitor compares the period's minutes at the monitored access point
 * with its warning level and its limit; session lengths count across days, months and years.
 */
@RunWith(RobolectricTestRunner.class)
public class OldWifiRulesTest {

    @Test
    public void theWarningFollowsTheLevelsThePeriodAndTheSwitchAndDurationsCrossCalendarBoundaries() throws Exception {
        DataModify dm = DataModify.getInstance(app());
        assertEquals(86420, dm.getDuring("2024.02.28 23:59:50", "2024.03.01 00:00:10"));
        assertEquals(20, dm.getDuring("2023.02.28 23:59:50", "2023.03.01 00:00:10"));
        assertEquals(7200, dm.getDuring("2024.04.30 23:00:00", "2024.05.01 01:00:00"));
        assertEquals(2, dm.getDuring("2023.12.31 23:59:59", "2024.01.01 00:00:01"));
        assertEquals(3580, dm.getDuring("2024.05.10 10:00:30", "2024.05.10 11:00:10"));

        wifi("ChinaNet");
        prefs().edit().putString("startDay", day(-3)).putString("stopDay", day(0)).putString("APName_lp", "CMCC").commit();
        dm.updateWifiUse("CMCC", day(-1) + " 10:00:00", day(-1) + " 10:40:00", 40 * 60);
        dm.updateWifiUse("CMCC", day(-5) + " 00:10:00", day(-5) + " 15:00:00", 890 * 60);
        dm.updateWifiUse("ChinaNet", day(-1) + " 08:00:00", day(-1) + " 23:00:00", 900 * 60);
        Service wifi = Robolectric.buildService(WifiService.class).create().get();
        expect(wifi, 0);
        prefs().edit().putInt("CMCC-value2", 39).commit();
        expect(wifi, R.string.ma_wifi_over_wornValue);
        dm.setMaxWifiTimeOnThisMonth(40, "CMCC");
        expect(wifi, R.string.ma_wifi_over_upValue);
        prefs().edit().putBoolean("flow_worn_cbp", false).commit();
        expect(wifi, 0);
        prefs().edit().putBoolean("flow_worn_cbp", true).commit();
        network(ConnectivityManager.TYPE_WIFI, false);
        expect(wifi, 0);
    }

    @Test
    public void sessionsCrossingTheDayOrThePeriodCountOnlyTheirTimeWithinIt() {
        DataModify dm = DataModify.getInstance(app());
        dm.updateWifiUse("Home", "2024.05.09 22:00:00", "2024.05.10 01:00:00", 3 * 3600);
        dm.updateWifiUse("Home", "2024.05.10 08:00:00", "2024.05.10 09:00:00", 3600);
        dm.updateWifiUse("Home", "2024.05.10 23:00:00", "2024.05.11 02:00:00", 3 * 3600);
        assertEquals(3 * 3600, dm.getWifiDayConnectedTime("2024.05.10", "Home"));
        assertEquals(3 * 3600, dm.getWifiTotalTimeUsed("2024.05.10", "2024.05.10", "Home"));
        assertEquals(5 * 3600, dm.getWifiTotalTimeUsed("2024.05.08", "2024.05.10", "Home"));
    }

    /** Five minutes on the service's thread: the toast it shows, or none (0). */
    private static void expect(Service wifi, int toast) throws Exception {
        ShadowToast.reset();
        idle(wifi, 300000);
        ShadowLooper.idleMainLooper();
        assertEquals(toast == 0 ? null : app().getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
