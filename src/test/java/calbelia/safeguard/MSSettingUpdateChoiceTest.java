package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.*;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Which answer of the update server the settings screen and the main screen turn into an offer. */
@RunWith(RobolectricTestRunner.class)
public class MSSettingUpdateChoiceTest {

    private MSSettingActivity settings;
    private MainActivity main;

    private Dialog check() throws Exception {
        return Net.clickForDialog(settings.findViewById(R.id.ms_update_item));
    }

    /** The server compares versions; the screen offers the update only for a suggested direct download. */
    @Test
    public void updateIsOfferedOnlyForANewerSuggestedDirectDownload() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        settings = Robolectric.buildActivity(MSSettingActivity.class).setup().get();
        StandInServer.release("1.0", 1, "1.无");
        assertNull(check());
        assertEquals("当前已是最新版本", Net.toast());
        StandInServer.release("2.0", 2, "1.新");
        StandInServer.suggestion(1);
        assertNull(check());
        StandInServer.suggestion(0);
        StandInServer.market(2);
        assertNull(check());
        StandInServer.market(1);

        // suggested: refusing closes the dialog only; forced: refusing leaves the settings screen
        check().findViewById(R.id.ms_layout_updateversion_notagree).performClick();
        assertFalse(settings.isFinishing());
        StandInServer.suggestion(2);
        check().findViewById(R.id.ms_layout_updateversion_notagree).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Starts the main screen again; gives the dialog its update check shows, or null after 1 s. */
    private Dialog startCheck() throws Exception {
        int checks = StandInServer.requests("masdkupdate.php").size();
        main = AppRun.launch().get();
        Net.waitFor(() -> StandInServer.requests("masdkupdate.php").size() > checks);
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return d;
    }

    @Test
    public void mainScreenOffersByPaySourceAndForce() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        StandInServer.release("2.0", 2, "1.新");
        StandInServer.suggestion(0);
        StandInServer.market(0);
        calbelia.safeguard.speedup.SpUPDBHelper.setFirst2showShanping(false); // the start hint was seen
        // unpaid, from the market: the advice dialog with the market, direct and cancel buttons
        AlertDialog advice = (AlertDialog) startCheck();
        assertEquals("2.0版本更新", Shadows.shadowOf(advice).getTitle().toString());
        assertEquals("直接下载", advice.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        StandInServer.pay(true);
        assertNull(startCheck());
        StandInServer.pay(false);
        // forced: the dialog cannot be cancelled, and refusing closes the app
        StandInServer.suggestion(2);
        StandInServer.market(1);
        Dialog forced = startCheck();
        assertFalse(Shadows.shadowOf(forced).isCancelable());
        forced.findViewById(R.id.ms_layout_updateversion_notagree).performClick();
        assertTrue(main.isFinishing());
    }
}
