package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** The main screen's options menu (recommend, about, help), and the shortcut made on the first start only. */
@RunWith(RobolectricTestRunner.class)
public class CalbeLiaMenuTest {

    @Test
    public void menuOpensAboutWithItsLicenceAndTheHelpPage_andAStartAfterTheFirstMakesNoShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        MAGlobolSettings.setMaSecureServiceOn(false);
        Intent open = new Intent().setComponent(new ComponentName(app, CalbeLia.class.getName()));
        OldRun.start(open).finish();
        ShadowActivity main = Shadows.shadowOf(OldRun.start(open));
        assertEquals(1, Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

        main.clickMenuItem(0);
        Intent recommend = main.getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", recommend.getType());
        assertTrue(recommend.getStringExtra("sms_body").startsWith("推荐你使用手机安全卫士"));

        main.clickMenuItem(1);
        Activity about = OldRun.start(main.getNextStartedActivity());
        assertEquals(Arrays.asList("关于我们", "用户协议"), OldRun.tabs(about));
        ((android.app.TabActivity) about).getTabHost().setCurrentTab(1);
        List<String> licence = AppRun.texts(((android.app.TabActivity) about).getTabHost().getCurrentView());
        assertTrue(licence.get(0), licence.get(0).startsWith("用户使用许可\n\n1. 本软件供您个人在自己的手机上免费使用。"));

        main.clickMenuItem(2);
        Activity help = OldRun.start(main.getNextStartedActivity());
        assertEquals("帮助", help.getTitle().toString());
        String url = Shadows.shadowOf((WebView) help.findViewById(R.id.mahelpwebview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.htm", url);
        app.getAssets().open("help.htm").close();
    }
}
