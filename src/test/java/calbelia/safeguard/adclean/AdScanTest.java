package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdKit.ArtDexFile.class)
public class AdScanTest {

    static ADclean_Bit_View dial(View v) {
        if (v instanceof ADclean_Bit_View) {
            return (ADclean_Bit_View) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ADclean_Bit_View d = dial(((ViewGroup) v).getChildAt(i));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    static ADclean_Bit_View openAdTab() {
        MainActivity main = AppRun.launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        return dial(main.getWindow().getDecorView());
    }

    @Test
    public void scanButtonStoresTheAppsWithAdsWithTheirLevel() throws Exception {
        AdKit.install("com.example.reader", "阅读器", new String[] {"com.example.reader.Main", "com.google.ads.AdView",
                "com.google.ads.AdRequest"}, "android.permission.INTERNET", "android.permission.READ_CONTACTS");
        AdKit.install("com.example.game", "游戏", new String[] {"net.youmi.android.AdManager"}, "android.permission.INTERNET");
        AdKit.install("com.example.notes", "便签", new String[] {"com.example.notes.Main"}, "android.permission.READ_SMS");

        AdKit.tap(openAdTab(), false);
        AdKit.await(() -> !ADclean_Bit_View.btnb);
        ShadowLooper.idleMainLooper();

        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("Apintercept.db").exists());
        ApInterceptBLL bll = new ApInterceptBLL(RuntimeEnvironment.getApplication());
        assertEquals(2, bll.queryAllpkgname().size());
        ApInterceptPAR par = new ApInterceptPAR();
        par.setPkgName("com.example.reader");
        Map<String, String> reader = bll.queryOneApp(par);
        assertEquals(ADCleanFragment.LEVEL2, reader.get("level"));
        assertEquals("阅读器", reader.get("appName"));
        assertTrue(reader.get("apName"), reader.get("apName").contains("AdMob"));
        assertEquals(" com.google.ads.AdRequest com.google.ads.AdView", reader.get("apclass"));
        par.setPkgName("com.example.game");
        assertEquals(ADCleanFragment.LEVEL1, bll.queryOneApp(par).get("level"));
        par.setPkgName("com.example.notes");
        assertNull(bll.queryOneApp(par));
        assertEquals(1, MySharedPerferences.GetInstance().getLevel2AppCountTemp());
    }
}
