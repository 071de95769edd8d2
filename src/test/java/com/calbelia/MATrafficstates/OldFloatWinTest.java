package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.content.*;
import android.view.*;
import android.widget.*;
import com.calbelia.CalbeLia.R;
import java.time.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/** At boot the floating window starts when it is switched on; it shows the network's speed every three seconds. */
@RunWith(RobolectricTestRunner.class)
public class OldFloatWinTest {

    @Test
    public void atBootTheFloatingWindowStartsAndShowsTheSpeedOverAppsUntilStopped() throws Exception {
        prefs().edit().putBoolean(Settings.FLOATWIN_KEY, true).commit();
        started();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(started().contains(FloatWinService.class.getName()));

        wifi("CMCC");
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(1000);
        ServiceController<FloatWinService> service = Robolectric.buildService(FloatWinService.class,
                new Intent(app(), FloatWinService.class)).create();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        View win = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) win.getLayoutParams()).type);
        TextView speed = (TextView) win.findViewById(R.id.tv2);

        ShadowTrafficStats.setTotalTxBytes(1000 + 3072);
        ShadowTrafficStats.setTotalRxBytes(1000 + 6144);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3.0 k/s", speed.getText().toString());
        // the counters start again lower (after a reset): no negative speed
        ShadowTrafficStats.setTotalTxBytes(0);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0.0k/s", speed.getText().toString());

        int shown = windows.getViews().size();
        service.destroy();
        assertEquals(shown - 1, windows.getViews().size());
    }
}
