package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calbelia.CalbeLia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import calbelia.safeguard.AppRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdKit.ArtDexFile.class)
public class NotificationAdsTest {

    @After
    public void noDump() throws Exception {
        AdKit.dump(null);
    }

    @Test
    public void blockedAppsNotificationIsInterceptedAndRecordedAndTheRecordScreenListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdKit.install("com.example.reader", "阅读器", new String[] {"com.google.ads.AdView"});
        AdKit.install("com.example.game", "游戏", new String[] {"net.youmi.android.AdManager"});
        ApInterceptPAR ad = new ApInterceptPAR();
        ad.setPkgName("com.example.game");
        ad.setLevel(ADCleanFragment.LEVEL1);
        new ApInterceptBLL(app).insertOneApp(ad);
        BanPkgPAR ban = new BanPkgPAR();
        ban.setPkgName("com.example.reader");
        new BanPkgBLL(app).insertOnePkgName(ban);
        AdKit.dump("Current Notification Manager state:\n  Notification List:\n" + AdKit.record("com.example.reader", 12, "...")
                + AdKit.record("com.example.game", 3, "...") + AdKit.record("android", 1, "null"));

        // the ad tab starts APService (root: the stand-in su is on PATH); it reads the phone's notifications
        ADclean_Bit_View dial = AdScanTest.openAdTab();
        AdKit.await(() -> MySharedPerferences.GetInstance().getIntercept_record().contains("com.example.reader:"));
        String record = MySharedPerferences.GetInstance().getIntercept_record();
        assertTrue(record, record.matches("com\\.example\\.reader:[-0-9 :]{19}拦截了'阅读器'的广告通知#.*"));
        // an ad app's notification showed at start and the service goes on reading them: the
        // blocked one, still listed (the stand-in phone cancels nothing), is intercepted again
        AdKit.await(() -> MySharedPerferences.GetInstance().getIntercept_record().split("阅读器").length > 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        AdKit.await(() -> shadowOf(nm).getNotification(123) != null);
        assertEquals("可能有广告通知，点击查看", shadowOf(nm).getNotification(123).tickerText.toString());

        // the record screen, from the notification screen's menu
        AdKit.tapRight(dial);
        Intent next = shadowOf(app).getNextStartedActivity();
        Notification_interface notices = Robolectric.buildActivity(Notification_interface.class, next).setup().get();
        notices.findViewById(R.id.noti_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        Ad_Intercept_Record screen = Robolectric.buildActivity(Ad_Intercept_Record.class, shadowOf(notices).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.intercept_listview);
        String row = AppRun.texts(rows.getChildAt(0)).toString();
        assertTrue(row, row.matches("\\[[-0-9 :]{19}拦截了'阅读器'的广告通知\\]"));
    }
}
