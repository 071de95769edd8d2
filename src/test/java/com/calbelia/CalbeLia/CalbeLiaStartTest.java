package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;

/** The older version's main screen, started through its manifest registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CalbeLiaStartTest.RealTabActivity.class, CalbeLiaStartTest.TabContentStarter.class})
public class CalbeLiaStartTest {

    /**
     * Replaces Robolectric's TabActivity shadow, whose getTabHost hands out a detached TabHost
     * made without the theme's tab layout: with this one, TabActivity's own code runs, as on a phone.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /**
     * Robolectric cannot launch an ActivityGroup's embedded activities (LocalActivityManager goes
     * through ActivityThread.startActivityNow): this starts a tab's activity from its intent and
     * hands its window to the TabHost, as LocalActivityManager does on a phone.
     */
    @Implements(LocalActivityManager.class)
    public static class TabContentStarter {
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get().getWindow();
        }
    }

    /** Starts the activity an intent names, after checking the manifest resolves it, as Android would. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not registered: " + intent, ri);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static List<String> tabs(Activity a) {
        TabWidget w = (TabWidget) a.findViewById(android.R.id.tabs);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < w.getTabCount(); i++) {
            out.add(((TextView) w.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return out;
    }

    @Test
    public void calbeLiaOpensWithItsMenuGridAndItsEntriesOpenTheirTabScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        // With the protection service on, the start also builds the traffic charts, whose
        // DataModify queries name tables and columns the first commit left as empty literals.
        calbelia.safeguard.speedup.MAGlobolSettings.setMaSecureServiceOn(false);
        CalbeLia main = (CalbeLia) start(new Intent().setComponent(
                new ComponentName(app, "com.calbelia.CalbeLia.CalbeLia")));

        GridView grid = (GridView) main.findViewById(R.id.GridView);
        assertEquals(Arrays.asList("安全防护", "拦截短信", "拦截来电", "扫描结果", "流量监控", "任务管理",
                "我的设置", "黑白名单", "给我们评分", "信息反馈", "推荐给好友", "关于"), AppRun.texts(grid));

        grid.performItemClick(grid.getChildAt(6), 6, 6);
        Activity settings = start(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(SettingScreen.class, settings.getClass());
        assertEquals(Arrays.asList("通用设置", "拦截短信", "拦截来电"), tabs(settings));
        assertTrue(AppRun.texts(settings.findViewById(android.R.id.tabcontent)).contains("开启安全服务"));

        grid.performItemClick(grid.getChildAt(7), 7, 7);
        Activity lists = start(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(NumberListScreen.class, lists.getClass());
        assertEquals(Arrays.asList("黑名单", "白名单"), tabs(lists));
        assertTrue(AppRun.describe(lists).contains("ListView #NumberListView"));
    }
}
