package calbelia.safeguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which answer of the update server the settings screen turns into an update offer. */
@RunWith(RobolectricTestRunner.class)
public class MSSettingUpdateChoiceTest {

    private MSSettingActivity settings;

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
}
