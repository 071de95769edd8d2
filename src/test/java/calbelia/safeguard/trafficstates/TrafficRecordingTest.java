package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.net.*;
import calbelia.safeguard.*;
import com.calbelia.CalbeLia.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The services MASafeGuard starts and the registered receivers fill the traffic tables. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficKit.UidTraffic.class)
public class TrafficRecordingTest {

    @Test
    public void mobileBytesWifiTimeAndAppBytesAccumulateAndTheLimitWarns() throws Exception {
        Application app = app();
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        List<Service> started = AppRun.runStartedServices();
        Service gprs = started.get(0);
        Service wifi = started.get(1);
        assertTrue(gprs instanceof MS_TR_GprsService && wifi instanceof MS_TR_WifiService);
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();

        ShadowTrafficStats.setMobileRxBytes((int) (3 * MB));
        ShadowTrafficStats.setMobileTxBytes((int) (MB / 2));
        idle(gprs, 5000);
        assertEquals(3 * MB + MB / 2, dm.getMobileDayUse(today()));
        dm.setMaxMobileFlowonThisMonth(3);
        idle(gprs, 300000);
        assertEquals(app.getString(R.string.tr_ma_mobile_over_upvalue), ShadowToast.getTextOfLatestToast());

        wifi("HomeAP");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(dm.getWifiConnectedPointName().contains("HomeAP"));
        assertEquals(1000, dm.getMaxWifiTimeOnThisMonth("HomeAP"));
        assertTrue(startedServices().contains(MS_TR_WifiService.class.getName()));
        idle(wifi, 5000);
        Thread.sleep(1100);
        idle(wifi, 5000);
        MS_TR_MAWifiPerAP ap = dm.getWifiFromAPDetail().get(0);
        assertEquals("HomeAP", ap.apNameString);
        assertTrue(ap.perAPTime >= 1);

        install("com.example.game", "Game", 10077);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        TrafficKit.UidTraffic.BYTES.put(10077, 5 * MB);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(5 * MB, use(dm, 10077));
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertEquals(-1, use(dm, 10077));

        new MS_TR_MySharedpreference(app).setfloatwin(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(startedServices().contains(MS_TR_FloatWinService.class.getName()));
    }

    private static long use(MS_TR_DateModify dm, int uid) {
        for (MS_TR_MAFlowPerUID u : dm.getMobileFromUID()) {
            if (u.uid == uid) {
                return u.uidFlow;
            }
        }
        return -1;
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent i;
        while ((i = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
