package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.support.v4.view.*;
import android.widget.*;
import calbelia.safeguard.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The dials' ring buttons open the day lists of mobile use and Wi-Fi time, and the access-point record. */
@RunWith(RobolectricTestRunner.class)
public class TrafficDayListsTest {

    @Test
    public void ringButtonsOpenDayChartsAndTheAccessPointRecord() throws Exception {
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();
        String today = today();
        dm.updateGprsDayUse(today, 50 * MB);
        dm.updateWifiUse("CMCC", today + " 08:00:00", today + " 09:30:00", 5400);
        MS_TR_Mobile_Wifi_Main screen = Robolectric.buildActivity(MS_TR_Mobile_Wifi_Main.class).setup().get();

        tapRing(find(screen, MS_TR_MobileView.class), 1);
        List<String> mobileDays = AppRun.drawn(chart(next(screen), MS_TR_MobileDayTraffic.class));
        assertTrue(mobileDays.toString(), mobileDays.get(3).endsWith("已用流量：50.0M"));
        assertTrue(mobileDays.toString(), mobileDays.get(4).endsWith("当日已用：50.0M"));

        ((ViewPager) screen.findViewById(com.calbelia.CalbeLia.R.id.pager)).setCurrentItem(1);
        settle();
        MS_TR_WifiView wifiDial = find(screen, MS_TR_WifiView.class);
        tapRing(wifiDial, 1);
        List<String> wifiDays = AppRun.drawn(chart(next(screen), MS_TR_WifiDayTraffic.class));
        assertTrue(wifiDays.toString(), wifiDays.get(3).endsWith("上网时长：90分钟"));
        assertTrue(wifiDays.toString(), wifiDays.get(4).endsWith("当日已用：90.0分钟"));

        tapRing(wifiDial, -1);
        Intent record = next(screen);
        assertEquals(MS_TR_WiFiRecord.class.getName(), record.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MS_TR_WiFiRecord.class, record).setup().get();
        ExpandableListView aps = (ExpandableListView) list.findViewById(com.calbelia.CalbeLia.R.id.wifilist);
        aps.expandGroup(0);
        ShadowLooper.idleMainLooper();
        assertEquals("[CMCC（当前监控）, 90分钟, " + today + " 08:00:00, " + today + " 09:30:00]",
                AppRun.texts(aps).toString());
    }

    private static android.view.View chart(Intent open, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, open).setup().get();
        android.view.View v = find(a, MS_TR_CoordinateView.class);
        return v != null ? v : find(a, MS_TR_CoordinateViewW.class);
    }
}
