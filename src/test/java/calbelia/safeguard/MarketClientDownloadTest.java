package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.net.Uri;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The settings row that updates through the market client (UpdatePluManager, MarketHelper). */
@RunWith(RobolectricTestRunner.class)
public class MarketClientDownloadTest {

    @Test
    public void marketClientIsDownloadedAndThenShowsThisApp() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        MSSettingActivity settings = Robolectric.buildActivity(MSSettingActivity.class).setup().get();
        settings.findViewById(R.id.ms_update_item_android).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_dialog_btn).performClick();
        Intent install = Net.installer();
        assertTrue(install.getDataString().endsWith("/CalbeLia/Anzhuo.apk"));
        assertArrayEquals(StandInServer.file("/himarket/d"), Net.fileOf(install));
        assertEquals("sc=0&ct=81002&recdid=0", StandInServer.requests("/himarket/d").get(0).query);
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notes = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        assertNotNull(notes.getNotification(R.string.ms_download_androidmarket_over)); // the install notice stays

        // once the market client is installed it opens this app's page
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dorvevo.marketpho")));
        ShadowLooper.idleMainLooper();
        assertEquals("himarket://details?id=com.calbelia.CalbeLia&vcode=1", Net.next().getDataString());

        // server down: the failure shows in the status bar
        StandInServer.stop();
        settings.findViewById(R.id.ms_update_item_android).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_dialog_btn).performClick();
        Net.waitFor(() -> "市场客户端下载失败".equals(
                String.valueOf(notes.getNotification(R.string.ms_download_androidmarket_start).tickerText)));
    }
}
