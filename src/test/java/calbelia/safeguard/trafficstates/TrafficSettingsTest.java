package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.preference.*;
import android.telephony.*;
import android.widget.*;
import calbelia.safeguard.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Plan size, billing day, warning level, monitored access point and the used-traffic correction. */
@RunWith(RobolectricTestRunner.class)
public class TrafficSettingsTest {
    private MS_TR_Settings2 settings;

    @Test
    public void entriesPersistFeedTheChartAndWrongOnesAreRefused() throws Exception {
        MS_TR_Mobile_Wifi_Main screen = Robolectric.buildActivity(MS_TR_Mobile_Wifi_Main.class).setup().get();
        screen.findViewById(R.id.im_title_right).performClick();
        settings = Robolectric.buildActivity(MS_TR_Settings2.class, next(screen)).setup().get();
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();

        number(R.id.mobile_traffic_setting, "20000");
        assertEquals("请输入1到19999之间的数", ShadowToast.getTextOfLatestToast());
        assertEquals(200, dm.getMaxMobileFlowonThisMonth());
        number(R.id.mobile_traffic_setting, "500");
        number(R.id.mobile_traffic_warn, "600");
        assertEquals("提醒值不能大于上限值", ShadowToast.getTextOfLatestToast());
        number(R.id.mobile_traffic_warn, "400");
        assertEquals("500", text(R.id.mobile_traffic_text));
        assertEquals("400", text(R.id.warn_traffic_text));
        assertEquals(500, dm.getMaxMobileFlowonThisMonth());

        settings.findViewById(R.id.package_balance_date).performClick();
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        days.performItemClick(null, 4, 4);
        assertEquals("5", text(R.id.package_text));
        settings.findViewById(R.id.seclect_moniting_setting).performClick();
        ListView points = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        points.performItemClick(null, 2, 2);
        assertEquals("ChinaNet", PreferenceManager.getDefaultSharedPreferences(settings).getString("APName_lp", ""));

        MS_TR_CoordinateView chart = find(Robolectric.buildActivity(MS_TR_MobileDayTraffic.class).setup().get(),
                MS_TR_CoordinateView.class);
        assertTrue(chart.getX1Date(), chart.getX1Date().endsWith(".05"));
        assertEquals(400, chart.getValue1());

        Shadows.shadowOf((TelephonyManager) settings.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId("460011234567890");
        settings.findViewById(R.id.revise_traffic).performClick();
        Dialog revise = ShadowDialog.getLatestDialog();
        ((EditText) revise.findViewById(R.id.editext2)).setText("120");
        revise.findViewById(R.id.sure_dialog_btn2).performClick();
        assertEquals(120 * MB, Double.parseDouble(new MS_TR_MySharedpreference(settings).getYYLL()), 0);
        settings.findViewById(R.id.revise_traffic).performClick();
        revise.findViewById(R.id.revise_traffic).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertEquals("[发送短信查询流量, 中国联通, 10010, CXLL, 发送, 取消]",
                AppRun.texts(query.getWindow().getDecorView()).toString());
        query.findViewById(R.id.sure_dialog_btn3).performClick();
        ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10010 CXLL", sms.getDestinationAddress() + " " + sms.getText());
    }

    private void number(int row, String value) {
        settings.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editext)).setText(value);
        d.findViewById(R.id.sure_dialog_btn).performClick();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
