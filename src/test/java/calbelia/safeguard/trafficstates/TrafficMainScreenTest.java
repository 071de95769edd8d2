package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.MB;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

/** Job 2: the sliding menu's traffic entry opens two pages, mobile use and Wi-Fi time, from the tables. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMainScreenTest {

    @Test
    public void slidingMenuEntryShowsCycleUseAndWifiTimeAgainstTheLimits() throws Exception {
        MS_TR_DateModify dm = MS_TR_DateModify.getInstance();
        String today = TrafficKit.today();
        dm.updateGprsDayUse(today, 50 * MB);
        dm.updateWifiUse("CMCC", today + " 08:00:00", today + " 09:30:00", 5400);

        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.im_title_left).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.tr_relayout).performClick();
        Intent open = TrafficKit.next(main);
        assertEquals(MS_TR_Mobile_Wifi_Main.class.getName(), open.getComponent().getClassName());
        MS_TR_Mobile_Wifi_Main screen = Robolectric.buildActivity(MS_TR_Mobile_Wifi_Main.class, open).setup().get();

        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.et_gprs_max_input)).setText("300");
        first.findViewById(R.id.first_sure_btn).performClick();
        TrafficKit.settle();
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        assertEquals("移动数据流量", title.getText().toString());
        assertEquals(Arrays.asList("已用：50.0M", "剩余：250.0M"),
                TrafficKit.drawn(TrafficKit.find(screen.getWindow().getDecorView(), MS_TR_MobileView.class)));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        TrafficKit.settle();
        assertEquals("WiFi上网时长", title.getText().toString());
        assertEquals(Arrays.asList("已用：90.0分钟", "剩余：910.0分钟"),
                TrafficKit.drawn(TrafficKit.find(screen.getWindow().getDecorView(), MS_TR_WifiView.class)));
    }
}
