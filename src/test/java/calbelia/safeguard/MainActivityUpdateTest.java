package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    }
}
