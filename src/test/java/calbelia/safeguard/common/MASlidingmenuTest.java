package calbelia.safeguard.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import calbelia.safeguard.*;

@RunWith(RobolectricTestRunner.class)
public class MASlidingmenuTest {

    private MainActivity main;

    private Intent click(int row) {
        main.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return Net.next();
    }

    /** The row starts the screen; this job's own screens are also built and shown. */
    private void opens(int row, String screen) throws Exception {
        Intent intent = click(row);
        assertTrue(intent.getComponent().getClassName().endsWith("." + screen));
        if (!screen.startsWith("MS_TR") && !screen.startsWith("Permission")) {
            Activity a = Net.open(intent);
            assertTrue(screen, a.getWindow().getDecorView().isShown() && !a.isFinishing());
        }
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        main = AppRun.launch().get();
        main.findViewById(R.id.im_title_left).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        while (Net.next() != null) {
        }
        opens(R.id.tr_relayout, "MS_TR_Mobile_Wifi_Main");
        opens(R.id.mslayouttools, "MSToolsBox");
        opens(R.id.mslayoutabout, "MSAboutDetails");
        opens(R.id.pm_sliding_menu_item, "PermissionActivity");
        opens(R.id.mslayoutfeedback, "MSFeedback");
        opens(R.id.ms_share, "MSPlatformShare");
        opens(R.id.ms_setting_item, "MSSettingActivity");
        opens(R.id.private_space, "MSPrivateSpaceIn");
        opens(R.id.ms_findback, "MSFindbackIn");
        opens(R.id.family_relayout, "MSFamilyIn");
        Intent hot = click(R.id.ms_hotapps);
        assertEquals("热门应用", hot.getStringExtra("ms_hotappstitle"));
        String page = "http://sta.vendor.example/sdk/index.php?channelname=calbelia";
        assertEquals(page, hot.getStringExtra("ms_hotappstitle_url"));
        Activity hotApps = Net.open(hot); // the hot apps page shows in its web view
        assertEquals(page, Shadows.shadowOf((WebView) hotApps.findViewById(R.id.ms_hotapps_webview)).getLastLoadedUrl());
        assertEquals("market://details?id=com.calbelia.CalbeLia", click(R.id.ms_ratingbar_star).getDataString());

        // with the companion app installed, its row starts it by broadcast instead
        PackageInfo usl = new PackageInfo();
        usl.packageName = "com.calbelia.usl";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(usl);
        assertNull(click(R.id.private_space));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.calbelia.usl.start", sent.get(sent.size() - 1).getAction());
    }
}
