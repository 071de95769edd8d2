package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdKit.ArtDexFile.class)
public class BlockListTest {

    @After
    public void noDump() throws Exception {
        AdKit.dump(null);
    }

    @Test
    public void appBlockedTwiceIsListedOnceAndRemovingItTakesItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdKit.install("com.example.reader", "阅读器", new String[] {"com.google.ads.AdView"});
        ApInterceptPAR ad = new ApInterceptPAR();
        ad.setPkgName("com.example.reader");
        ad.setAppName("阅读器");
        ad.setApName("[AdMob, DoubleClick]");
        ad.setPermissions("");
        ad.setApclass(" com.google.ads.AdView");
        ad.setLevel(ADCleanFragment.LEVEL1);
        new ApInterceptBLL(app).insertOneApp(ad);
        AdKit.dump(AdKit.record("com.example.reader", 7, "..."));
        BanPkgBLL bans = new BanPkgBLL(app);

        // blocked from the app's details ...
        Intent details = new Intent(app, Ap_App_Details.class).putExtra("pkgName", "com.example.reader");
        Ap_App_Details page = Robolectric.buildActivity(Ap_App_Details.class, details).setup().get();
        page.findViewById(R.id.details_btn2).performClick();
        assertEquals("取消屏蔽", ((TextView) page.findViewById(R.id.details_btn2)).getText().toString());
        // ... and again from its notification
        Notification_interface notices = Robolectric.buildActivity(Notification_interface.class).setup().get();
        ExpandableListView list = (ExpandableListView) notices.findViewById(R.id.notification_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        list.getChildAt(1).findViewById(R.id.child_list_btn2).performClick();
        assertEquals("[com.example.reader]", bans.queryAllpkgname().toString());

        // the block list, from the ad tab's menu
        MainActivity main = AppRun.launch().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.im_title_right).performClick();
        ((android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        Ban_App_interface screen = Robolectric.buildActivity(Ban_App_interface.class, open).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.ban_app_listview);
        assertEquals(1, rows.getChildCount());
        assertEquals("[阅读器]", AppRun.texts(rows.getChildAt(0)).toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.permitButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getChildCount());
        assertEquals("[]", bans.queryAllpkgname().toString());

        // an app uninstalled while the list is open leaves it on the next redraw
        for (String name : new String[] {"reader", "map", "game"}) {
            AdKit.install("com.example." + name, name, new String[] {"com.google.ads.AdView"});
            BanPkgPAR ban = new BanPkgPAR();
            ban.setPkgName("com.example." + name);
            bans.insertOnePkgName(ban);
        }
        screen = Robolectric.buildActivity(Ban_App_interface.class).setup().get();
        rows = (ListView) screen.findViewById(R.id.ban_app_listview);
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows.getChildCount());

        shadowOf(app.getPackageManager()).removePackage("com.example.map");
        rows.invalidateViews();
        ShadowLooper.idleMainLooper();
        assertEquals("[reader, game]", AppRun.texts(rows).toString());
        assertEquals("[com.example.reader, com.example.game]", bans.queryAllpkgname().toString());
    }
}
