package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.content.*;
import android.preference.*;
import android.widget.*;
import calbelia.safeguard.trafficstates.MS_TR_DateModify;
import com.calbelia.CalbeLia.OldRun;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.shadows.*;
import org.robolectric.RobolectricTestRunner;

/** The limit takes only 1 to 19999 MB, an empty one is refused aloud; the used traffic cannot be left empty. */
@RunWith(RobolectricTestRunner.class)
public class OldTrafficSettingsRulesTest {

    @Test
    public void outOfRangeOrEmptyLimitsAndAnEmptyCorrectionAreNotKept() throws Exception {
        Settings s = (Settings) OldRun.start(new Intent().setClass(app(), Settings.class));
        Preference limit = s.findPreference("mobile_upvalue_etp");
        String[] typed = {"19999", "0", "20000", ""};
        for (String value : typed) {
            tap(s, "mobile_upvalue_etp");
            ((EditTextPreference) limit).getEditText().setText(value);
            ok();
        }
        assertEquals(19999, MS_TR_DateModify.getInstance().getMaxMobileFlowonThisMonth());
        assertEquals("19999", limit.getSummary());
        assertEquals(app().getString(R.string.ma_input_error), ShadowToast.getTextOfLatestToast());

        new MySharedpreference(app()).setYYLL(String.valueOf(3.0 * MB));
        tap(s, "revise_etp");
        EditText used = (EditText) dialog().findViewById(R.id.et);
        assertEquals("3.0", used.getText().toString());
        used.setText("");
        ok();
        assertTrue(dialog().isShowing());
        assertEquals(app().getString(R.string.ma_not_empty), ShadowToast.getTextOfLatestToast());
        used.setText("0.5");
        ok();
        assertFalse(dialog().isShowing());
        assertEquals(String.valueOf(0.5 * MB), new MySharedpreference(app()).getYYLL());
    }
}
