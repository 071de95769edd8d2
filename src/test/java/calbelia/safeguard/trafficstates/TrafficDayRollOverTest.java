package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import calbelia.safeguard.AppRun;
import java.time.*;
import java.time.format.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/**
 * Day roll-over: a Wi-Fi session over midnight counts on each day it spans, and the billing day
 * starts a fresh count once (running total and per-app use back to 0, the old cycle's Wi-Fi records gone).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficDayRollOverTest {

    @Test
    public void daysSplitASessionAndTheBillingDayStartsAFreshCountOnce() throws Exception {
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        String today = LocalDate.now().format(f);
        String old = LocalDate.now().minusMonths(2).format(f);
        dm.setAccountDay(LocalDate.now().getDayOfMonth());
        dm.updateWifiUse("CMCC", old + " 10:00:00", old + " 11:00:00", 3600);
        dm.updateWifiUse("CMCC", today + " 00:00:00", today + " 00:10:00", 600);
        MS_TR_MySharedpreference share = new MS_TR_MySharedpreference(app());
        share.setYYLL(String.valueOf(80 * MB));
        int self = app().getApplicationInfo().uid;
        dm.updateUidUse(self, 5 * MB);

        Robolectric.buildActivity(MS_TR_MobileDayTraffic.class).setup();
        assertEquals(0, Double.parseDouble(share.getYYLL()), 0);
        assertEquals(0, dm.getMobileFromUID().get(0).uidFlow);
        List<Map<String, Object>> kept = dm.getWifiAPDetail("CMCC");
        assertEquals(1, kept.size());
        assertEquals(today + " 00:00:00", kept.get(0).get("start_time"));
        share.setYYLL(String.valueOf(10 * MB));
        Robolectric.buildActivity(MS_TR_MobileDayTraffic.class).setup();
        assertEquals(10 * MB, Double.parseDouble(share.getYYLL()), 0);

        dm.setAccountDay(1);
        MS_TR_CoordinateViewW wifiDays = find(Robolectric.buildActivity(MS_TR_WifiDayTraffic.class)
                .setup().get(), MS_TR_CoordinateViewW.class);
        dm.updateWifiUse("CMCC", "2025.12.12 23:00:00", "2025.12.13 00:30:00", 5400);
        set(wifiDays, "currentYear", 2025);
        set(wifiDays, "currentMonth", 12);
        set(wifiDays, "currentDay", 13);
        wifiDays.initAll();
        assertEquals("60.0 30.0", wifiDays.u[11] + " " + wifiDays.u[12]);
        List<String> drawn = AppRun.drawn(wifiDays);
        assertTrue(drawn.toString(), drawn.get(4).endsWith("当日已用：30.0分钟"));
    }
}
