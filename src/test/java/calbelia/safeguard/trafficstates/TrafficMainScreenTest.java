package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.support.v4.view.*;
import android.telephony.*;
import android.widget.*;
import calbelia.safeguard.*;
import com.calbelia.CalbeLia.R;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The sliding menu's traffic entry opens two pages, mobile use and Wi-Fi time, from the tables. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMainScreenTest {

    @Test
    public void slidingMenuEntryShowsCycleUseAndWifiTimeAgainstTheLimits() throws Exception {
        Locale.setDefault(Locale.GERMANY); // numbers written with a decimal comma
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();
        String today = today();
        dm.updateGprsDayUse(today, 50 * MB);
        dm.updateWifiUse("CMCC", today + " 08:00:00", today + " 09:30:00", 5400);

        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.im_title_left).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Shadows.shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false); // the IMSI, kept from apps since Android 10
        main.findViewById(R.id.tr_relayout).performClick();
        Intent open = next(main);
        assertEquals(MS_TR_Mobile_Wifi_Main.class.getName(), open.getComponent().getClassName());
        MS_TR_Mobile_Wifi_Main screen = Robolectric.buildActivity(MS_TR_Mobile_Wifi_Main.class, open).setup().get();

        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.et_gprs_max_input)).setText("300");
        first.findViewById(R.id.first_sure_btn).performClick();
        settle();
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        assertEquals("移动数据流量", title.getText().toString());
        assertEquals(Arrays.asList("已用：50.0M", "剩余：250.0M"),
                AppRun.drawn(find(screen, MS_TR_MobileView.class)));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        assertEquals("WiFi上网时长", title.getText().toString());
        assertEquals(Arrays.asList("已用：90.0分钟", "剩余：910.0分钟"),
                AppRun.drawn(find(screen, MS_TR_WifiView.class)));

        new MS_TR_MySharedpreference(screen).setYYLL(String.valueOf(120 * MB)); // a corrected use, as SMSReceiver
        app().sendBroadcast(new Intent("ct.wangw.action.broadcastweizhi"));     // saves and announces it
        ShadowLooper.idleMainLooper();
        settle();
        assertEquals(Arrays.asList("已用：120.0M", "剩余：180.0M"), AppRun.drawn(find(screen, MS_TR_MobileView.class)));
    }
}
