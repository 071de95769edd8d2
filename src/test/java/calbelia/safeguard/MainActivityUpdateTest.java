package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import calbelia.safeguard.antivirus.AntivirusPreferences;

/** The update check MainActivity makes when it starts (MAVersionManager, MessageInteractive). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

    /** The first start shows the speed-up hint; once the user has seen it, starts check for updates. */
    static MainActivity startAgain() throws Exception {
        AppRun.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.re_tisu).performClick();
        ShadowDialog.reset();
        return AppRun.launch().get();
    }

    @Test
    public void startOffersTheNewVersionAndInstallsIt() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        StandInServer.release("2.1", 5, "1.更快2.更稳");
        startAgain();
        Net.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.1版本更新", ((TextView) dialog.findViewById(R.id.ms_versionup_title_txt)).getText().toString());
        dialog.findViewById(R.id.ms_layout_updateversion_agree).performClick();
        Intent install = Net.installer();
        assertArrayEquals(StandInServer.file("/down/CalbeLia.apk"), Net.fileOf(install));
        assertFalse(AntivirusPreferences.getIsDownloading());

        // offered from the market, which is not installed: its client is downloaded and installed first
        StandInServer.market(0);
        AppRun.launch();
        Net.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("未安装市场客户端", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(StandInServer.file("/himarket/d"), Net.fileOf(Net.installer()));
    }

    @Test
    public void aFailedDownloadLeavesLaterStartsChecking() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        StandInServer.release("2.1", 5, "1.更快2.更稳");
        StandInServer.market(1);
        MainActivity main = startAgain();
        Net.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        StandInServer.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.ms_layout_updateversion_agree).performClick();
        Net.waitFor(() -> !AntivirusPreferences.getIsDownloading());
        // a download that fails after some progress takes its progress notice away
        main.findDownloadPercent(0.4);
        main.onDownloadFinished(false, null);
        assertNull(Shadows.shadowOf((NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(0));

        StandInServer.start();
        ShadowDialog.reset();
        AppRun.launch();
        Net.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("2.1版本更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ms_versionup_title_txt)).getText().toString());
    }
}
