package calbelia.safeguard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.Net;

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
        assertEquals(screen, intent.getComponent().getClassName());
        if (!screen.contains("trafficstates") && !screen.contains("permission")) {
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
        opens(R.id.tr_relayout, "calbelia.safeguard.trafficstates.MS_TR_Mobile_Wifi_Main");
        opens(R.id.mslayouttools, "calbelia.safeguard.speedup.MSToolsBox");
        opens(R.id.mslayoutabout, "calbelia.safeguard.speedup.MSAboutDetails");
        opens(R.id.pm_sliding_menu_item, "calbelia.safeguard.permission.PermissionActivity");
        opens(R.id.mslayoutfeedback, "calbelia.safeguard.speedup.MSFeedback");
        opens(R.id.ms_share, "calbelia.safeguard.speedup.MSPlatformShare");
        opens(R.id.ms_setting_item, "calbelia.safeguard.MSSettingActivity");
        opens(R.id.private_space, "calbelia.safeguard.speedup.MSPrivateSpaceIn");
        opens(R.id.ms_findback, "calbelia.safeguard.speedup.MSFindbackIn");
        opens(R.id.family_relayout, "calbelia.safeguard.speedup.MSFamilyIn");
        Intent hot = click(R.id.ms_hotapps);
        assertEquals("热门应用", hot.getStringExtra("ms_hotappstitle"));
        assertEquals("http://sta.vendor.example/sdk/index.php?channelname=calbelia",
                hot.getStringExtra("ms_hotappstitle_url"));
        Net.open(hot);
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
