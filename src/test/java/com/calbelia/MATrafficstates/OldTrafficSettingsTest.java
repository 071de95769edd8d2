package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.content.*;
import android.net.*;
import android.preference.*;
import android.widget.*;
import calbelia.safeguard.trafficstates.MS_TR_DateModify;
import com.calbelia.CalbeLia.OldRun;
import com.calbelia.CalbeLia.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The older traffic settings: the monitors go on and off, the cycle, the limit and the used traffic are kept. */
@RunWith(RobolectricTestRunner.class)
public class OldTrafficSettingsTest {

    @Test
    public void theSettingsSwitchTheMonitorsAndStoreTheBillingDayTheLimitAndTheCorrection() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, true);
        wifi("CMCC");
        started();
        // the intent TrafficStatesActivity's 流量设置 button sends
        Settings s = (Settings) OldRun.start(new Intent().setClass(app(), Settings.class));
        ShadowApplication sa = Shadows.shadowOf(app());
        tap(s, Settings.MOBILE_KEY);
        tap(s, Settings.MOBILE_KEY);
        tap(s, Settings.WIFI_KEY);
        tap(s, Settings.WIFI_KEY);
        tap(s, Settings.FLOATWIN_KEY);
        assertEquals(Arrays.asList(GprsService.class.getName(), WifiService.class.getName()), started());
        assertEquals(GprsService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        assertEquals(WifiService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        assertEquals(FloatWinService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean(Settings.FLOATWIN_KEY, true));

        tap(s, "accountDay_lp");
        dialog().getListView().performItemClick(null, 14, 14);
        ShadowLooper.idleMainLooper();
        assertEquals(15, MS_TR_DateModify.getInstance().getAccountDay());
        assertEquals("15", s.findPreference("accountDay_lp").getSummary());

        tap(s, "APName_lp");
        ListView points = dialog().getListView();
        assertEquals(Arrays.asList("CMCC", "ChinaUnicom", "ChinaNet"), Arrays.asList(
                points.getAdapter().getItem(0), points.getAdapter().getItem(1), points.getAdapter().getItem(2)));
        points.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("ChinaNet", prefs().getString("APName_lp", null));

        tap(s, "mobile_upvalue_etp");
        ((EditTextPreference) s.findPreference("mobile_upvalue_etp")).getEditText().setText("500");
        ok();
        assertEquals(500, MS_TR_DateModify.getInstance().getMaxMobileFlowonThisMonth());
        assertEquals("500", s.findPreference("mobile_upvalue_etp").getSummary());

        tap(s, "revise_etp");
        EditText used = (EditText) dialog().findViewById(R.id.et);
        assertEquals("0.0", used.getText().toString());
        used.setText("1.5");
        ok();
        assertEquals(String.valueOf(1.5 * MB), new MySharedpreference(app()).getYYLL());
    }
}
