package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import calbelia.safeguard.AppRun;

/** The older version's main screen, started through its manifest registration. */
@RunWith(RobolectricTestRunner.class)
public class CalbeLiaStartTest {

    @Test
    public void calbeLiaOpensWithItsMenuGridAndItsEntriesOpenTheirTabScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        // With the protection service on, the start also builds the traffic charts, whose
        // DataModify queries name tables and columns the first commit left as empty literals.
        calbelia.safeguard.speedup.MAGlobolSettings.setMaSecureServiceOn(false);
        CalbeLia main = (CalbeLia) OldRun.start(new Intent().setComponent(
                new ComponentName(app, "com.calbelia.CalbeLia.CalbeLia")));

        // the splash dialog goes after 3 s, and its text step stops with it
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(MADlgManager.getMADlgManager(app).hdlDlg.hasMessages(
                MADlgManager.MADlgNotificationHandle.MA_NM_SLASH_DLG_SLH_TXT));

        GridView grid = (GridView) main.findViewById(R.id.GridView);
        assertEquals(Arrays.asList("安全防护", "拦截短信", "拦截来电", "扫描结果", "流量监控", "任务管理",
                "我的设置", "黑白名单", "给我们评分", "信息反馈", "推荐给好友", "关于"), AppRun.texts(grid));

        grid.performItemClick(grid.getChildAt(6), 6, 6);
        Activity settings = OldRun.start(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(SettingScreen.class, settings.getClass());
        assertEquals(Arrays.asList("通用设置", "拦截短信", "拦截来电"), OldRun.tabs(settings));
        assertTrue(AppRun.texts(settings.findViewById(android.R.id.tabcontent)).contains("开启安全服务"));

        grid.performItemClick(grid.getChildAt(7), 7, 7);
        Activity lists = OldRun.start(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(NumberListScreen.class, lists.getClass());
        assertEquals(Arrays.asList("黑名单", "白名单"), OldRun.tabs(lists));
        assertTrue(AppRun.describe(lists).contains("ListView #NumberListView"));
    }
}
