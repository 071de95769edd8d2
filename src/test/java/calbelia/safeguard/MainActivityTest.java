package calbelia.safeguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import calbelia.safeguard.adclean.ADclean_Bit_View;
import calbelia.safeguard.antivirus.AntivirusView;
import calbelia.safeguard.speedup.SPUPInView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    private void switchTo(int tab) {
        main = AppRun.launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        ShadowLooper.idleMainLooper();
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void launcherIntentBringsUpMainActivityWithFourTabs() {
        main = AppRun.launch().get();
        assertSame(RuntimeEnvironment.getApplication(), MASafeGuard.getInstance());
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"手机加速", "广告清理", "病毒查杀", "骚扰拦截"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i)).getText().toString());
        }
        assertEquals("手机加速", title());
        assertTrue(AppRun.describe(main).contains(SPUPInView.class.getSimpleName()));
    }

    @Test
    public void titleButtonOpensTheSlidingMenu() {
        main = AppRun.launch().get();
        calbelia.lib.slidingmenu.SlidingMenu menu =
                (calbelia.lib.slidingmenu.SlidingMenu) ((android.view.ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        assertTrue(!menu.isMenuShowing());
        main.findViewById(R.id.im_title_left).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(menu.isMenuShowing());
        assertTrue(main.findViewById(R.id.privacy_name_tv).isShown());
    }

    @Test
    public void adCleanTabShowsItsScanDial() {
        switchTo(1);
        assertEquals("广告清理", title());
        assertTrue(AppRun.describe(main).contains(ADclean_Bit_View.class.getSimpleName()));
    }

    @Test
    public void antivirusTabShowsItsScanDial() {
        switchTo(2);
        assertEquals("病毒查杀", title());
        assertTrue(AppRun.describe(main).contains(AntivirusView.class.getSimpleName()));
    }

    @Test
    public void antiharassmentTabShowsBlockedMessages() {
        switchTo(3);
        assertEquals("骚扰拦截", title());
        List<String> texts = AppRun.texts(main.findViewById(R.id.pager));
        assertTrue(texts.toString(), texts.contains("短信拦截") && texts.contains("电话拦截"));
    }
}
