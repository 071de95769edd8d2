package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import calbelia.safeguard.AppRun;

/** Job 5: the settings switch brings up the float window, which shows the speed, or the period use when offline. */
@RunWith(RobolectricTestRunner.class)
public class TrafficFloatWinTest {

    @Test
    public void switchedOnItShowsSpeedThenPeriodUseAndGoesWithTheSwitch() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        MS_TR_Settings2 settings = Robolectric.buildActivity(MS_TR_Settings2.class,
                new Intent(TrafficKit.app(), MS_TR_Settings2.class)).setup().get();
        View floatSwitch = settings.findViewById(R.id.float_window_show_checkbox);
        floatSwitch.performClick();
        Intent start;
        do {
            start = Shadows.shadowOf(TrafficKit.app()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(MS_TR_FloatWinService.class.getName()));
        ServiceController<MS_TR_FloatWinService> service =
                Robolectric.buildService(MS_TR_FloatWinService.class, start).create().startCommand(0, 1);
        List<View> windows = windows();
        View win = windows.get(windows.size() - 1);

        ShadowTrafficStats.setTotalRxBytes(9216);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[3.0, k/s]", AppRun.texts(win).toString());

        TrafficKit.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        TrafficKit.network(ConnectivityManager.TYPE_WIFI, "WIFI", false);
        new MS_TR_MySharedpreference(settings).setYYLL(String.valueOf(50 * MB));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("[50.0, M]", AppRun.texts(win).toString());

        floatSwitch.performClick();
        assertEquals(MS_TR_FloatWinService.class.getName(),
                Shadows.shadowOf(TrafficKit.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(!windows().contains(win));
    }

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                TrafficKit.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
