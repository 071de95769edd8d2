package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import calbelia.safeguard.AppRun;
import android.preference.*;
import android.view.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/**
 * Cycle boundaries: the charts' billing cycle runs from the billing day to today across month and
 * year ends, and the use shown is summed over it. "Today" is set in the chart (it reads the clock once).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficCycleRulesTest {

    @Test
    public void cycleRunsFromTheBillingDayAcrossMonthAndYearEnds() throws Exception {
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();
        dm.updateGprsDayUse("2026.12.14", 10 * MB);
        dm.updateGprsDayUse("2026.12.15", 20 * MB);
        dm.updateGprsDayUse("2027.01.10", 5 * MB);
        dm.updateWifiUse("CMCC", "2026.12.14 10:00:00", "2026.12.14 11:00:00", 3600);
        dm.updateWifiUse("CMCC", "2026.12.20 10:00:00", "2026.12.20 11:00:00", 3600);
        MS_TR_CoordinateView mobile = find(Robolectric.buildActivity(MS_TR_MobileDayTraffic.class)
                .setup().get(), MS_TR_CoordinateView.class);
        MS_TR_CoordinateViewW wifi = find(Robolectric.buildActivity(MS_TR_WifiDayTraffic.class)
                .setup().get(), MS_TR_CoordinateViewW.class);

        dm.setAccountDay(15);
        assertCycle(mobile, 2027, 1, 10, "2026.12.15-2027.01.10");
        assertEquals("2026.12.15", PreferenceManager.getDefaultSharedPreferences(mobile.getContext())
                .getString("startDay", ""));
        assertDrawn(mobile, "已用流量：25.0M");
        today(wifi, 2027, 1, 10);
        assertDrawn(wifi, "上网时长：60分钟");
        assertCycle(mobile, 2026, 12, 20, "2026.12.15-2026.12.20");
        assertDrawn(mobile, "已用流量：20.0M");
        assertCycle(mobile, 2027, 2, 10, "2027.01.15-2027.02.10");
        today(wifi, 2027, 2, 10);
        dm.setAccountDay(31);
        assertCycle(mobile, 2027, 4, 30, "2027.04.30-2027.04.30");
        dm.setAccountDay(1);
        assertCycle(mobile, 2028, 2, 29, "2028.02.01-2028.02.29");
    }

    private static void today(View chart, int year, int month, int day) throws Exception {
        set(chart, "currentYear", year);
        set(chart, "currentMonth", month);
        set(chart, "currentDay", day);
        chart.getClass().getMethod("initAll").invoke(chart);
    }

    private static void assertCycle(MS_TR_CoordinateView chart, int year, int month, int day, String cycle)
            throws Exception {
        today(chart, year, month, day);
        assertEquals(cycle, chart.getX1Date() + "-" + chart.getX2Date());
    }

    private static void assertDrawn(View chart, String text) {
        List<String> drawn = AppRun.drawn(chart);
        assertTrue(drawn.toString(), drawn.get(3).endsWith(text));
    }
}
