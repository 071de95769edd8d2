package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.widget.*;
import calbelia.safeguard.AppRun;
import com.calbelia.CalbeLia.OldRun;
import com.calbelia.CalbeLia.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The Wi-Fi monitor records the time on the connected access point; the access point list shows it. */
@RunWith(RobolectricTestRunner.class)
public class OldWifiTimeTest {

    @Test
    public void timeOnTheConnectedAccessPointIsRecordedAndListedPerAccessPoint() throws Exception {
        wifi("CMCC");
        // the billing period as the traffic chart saves it: cycle start and today
        prefs().edit().putString("startDay", day(-3)).putString("stopDay", day(0)).putString("APName_lp", "CMCC").commit();
        Service wifi = Robolectric.buildService(WifiService.class, new Intent(app(), WifiService.class)).create().get();
        idle(wifi, 0);
        Thread.sleep(1100);
        idle(wifi, 5000);
        assertEquals(0, ShadowToast.shownToastCount());

        Activity list = OldRun.start(new Intent().setClass(app(), WifiApList.class));
        ExpandableListView aps = (ExpandableListView) list.findViewById(R.id.wifilist);
        aps.expandGroup(0);
        ShadowLooper.idleMainLooper();
        aps.layout(0, 0, 480, 800);
        List<String> rows = AppRun.texts(aps);
        assertEquals(Arrays.asList("CMCC", "1分钟"), rows.subList(0, 2));
        assertTrue(rows.get(2), rows.get(2).startsWith(day(0) + " "));
        assertEquals(4, rows.size());
    }
}
