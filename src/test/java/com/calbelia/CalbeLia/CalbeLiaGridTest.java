package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** The older version's main grid: its start (splash, shortcut) and what each of its twelve entries opens. */
@RunWith(RobolectricTestRunner.class)
public class CalbeLiaGridTest {

    @Test
    public void startShowsTheSplashMakesTheShortcutAndEachEntryOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        // with the service on, the start stops in the traffic charts (literals the first commit left empty)
        MAGlobolSettings.setMaSecureServiceOn(false);
        CalbeLia main = (CalbeLia) OldRun.start(new Intent().setComponent(new ComponentName(app, CalbeLia.class.getName())));

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertFalse(splash.isShowing());

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("安全卫士", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(CalbeLia.class.getName(), shortcut.getComponent().getClassName());

        String[] opens = {"MAPkgsHelthCheck", "MASpamMessageTabActivity", "MASpamINCALLList", "MAAntiVirusScreen",
                "com.calbelia.MATrafficstates.TrafficStatesActivity", "TaskMgrScreen", "SettingScreen",
                "NumberListScreen", "market://details?id=com.calbelia.CalbeLia", "MAInformationBack",
                "vnd.android-dir/mms-sms", "MAAboutDetails"};
        GridView grid = (GridView) main.findViewById(R.id.GridView);
        for (int i = 0; i < opens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            if (started.getComponent() == null) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(opens[i], i == 8 ? started.getDataString() : started.getType());
                continue;
            }
            String name = started.getComponent().getClassName();
            assertEquals(opens[i], name.startsWith("com.calbelia.CalbeLia.") ? name.substring(22) : name);
            assertNotNull(name, app.getPackageManager().resolveActivity(started, 0));
        }
        grid.performItemClick(grid.getChildAt(10), 10, 10);
        assertEquals("推荐你使用手机安全卫士，可以拦截骚扰电话和短信，查杀手机病毒。",
                Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(3, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("RESULT_MODE", 0));

        grid.performItemClick(grid.getChildAt(11), 11, 11);
        String about = AppRun.texts(OldRun.start(Shadows.shadowOf(main).getNextStartedActivity()).getWindow().getDecorView()).get(0);
        assertTrue(about, about.startsWith("手机安全卫士\n\n拦截骚扰短信和来电"));
    }
}
