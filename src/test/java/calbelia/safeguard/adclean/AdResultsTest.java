package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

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
public class AdResultsTest {

    @Test
    public void resultsListHighDangerAboveCommonAndARowOpensItsDetails() throws Exception {
        AdKit.install("com.example.reader", "阅读器", new String[] {"com.google.ads.AdView", "net.youmi.android.Ad"},
                "android.permission.INTERNET", "android.permission.READ_CONTACTS");
        AdKit.install("com.example.game", "游戏", new String[] {"net.youmi.android.AdManager"}, "android.permission.INTERNET");
        ADclean_Bit_View dial = AdScanTest.openAdTab();
        AdKit.tap(dial, false);
        AdKit.await(() -> !ADclean_Bit_View.btnb);

        AdKit.tap(dial, true);
        Intent results = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Ap_Apps_Interface.class.getName(), results.getComponent().getClassName());
        Ap_Apps_Interface list = Robolectric.buildActivity(Ap_Apps_Interface.class, results).setup().get();
        ListView high = (ListView) list.findViewById(R.id.ap_apps_list1);
        ListView common = (ListView) list.findViewById(R.id.ap_apps_list2);
        assertEquals("[阅读器, 含有3个广告插件]", AppRun.texts(high.getChildAt(0)).toString());
        assertEquals("[游戏, 含有1个广告插件]", AppRun.texts(common.getChildAt(0)).toString());
        assertTrue(high.getHeight() > 0 && high.getBottom() <= common.getTop());

        high.performItemClick(high.getChildAt(0), 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("com.example.reader", details.getStringExtra("pkgName"));
        Ap_App_Details page = Robolectric.buildActivity(Ap_App_Details.class, details).setup().get();
        assertEquals("阅读器", ((TextView) page.findViewById(R.id.details_text1)).getText().toString());
        assertEquals("含有3个广告插件", ((TextView) page.findViewById(R.id.details_text2)).getText().toString());
        String ads = ((TextView) page.findViewById(R.id.details_scr_text5)).getText().toString();
        assertTrue(ads, ads.contains("AdMob") && ads.contains("DoubleClick"));
        String behaviour = ((TextView) page.findViewById(R.id.details_scr_text3)).getText().toString();
        assertTrue(behaviour, behaviour.contains("读取联系人"));
        assertEquals("屏蔽广告", ((TextView) page.findViewById(R.id.details_btn2)).getText().toString());
        page.findViewById(R.id.details_btn1).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(page).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper();
    }
}
