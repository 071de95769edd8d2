package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.content.*;
import android.net.*;
import android.view.*;
import calbelia.safeguard.*;
import com.calbelia.CalbeLia.R;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.*;
import org.robolectric.shadows.*;

/** The settings switch brings up the float window, which shows the speed, or the period use when offline. */
@RunWith(RobolectricTestRunner.class)
public class TrafficFloatWinTest {

    @Test
    public void switchedOnItShowsSpeedThenPeriodUseAndGoesWithTheSwitch() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        MS_TR_Settings2 settings = Robolectric.buildActivity(MS_TR_Settings2.class,
                new Intent(app(), MS_TR_Settings2.class)).setup().get();
        View floatSwitch = settings.findViewById(R.id.float_window_show_checkbox);
        floatSwitch.performClick();
        Intent start;
        do {
            start = Shadows.shadowOf(app()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(MS_TR_FloatWinService.class.getName()));
        ServiceController<MS_TR_FloatWinService> service =
                Robolectric.buildService(MS_TR_FloatWinService.class, start).create().startCommand(0, 1);
        List<View> windows = windows();
        View win = windows.get(windows.size() - 1);

        ShadowTrafficStats.setTotalRxBytes(9216);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[3.0, k/s]", AppRun.texts(win).toString());

        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        network(ConnectivityManager.TYPE_WIFI, "WIFI", false);
        new MS_TR_MySharedpreference(settings).setYYLL(String.valueOf(50 * MB));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("[50.0, M]", AppRun.texts(win).toString());

        floatSwitch.performClick();
        assertEquals(MS_TR_FloatWinService.class.getName(),
                Shadows.shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(!windows().contains(win));
    }

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
