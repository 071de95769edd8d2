package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.widget.*;
import com.calbelia.CalbeLia.OldRun;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** An operator reply the app could not read is shown; the used traffic typed with its unit becomes the running total. */
@RunWith(RobolectricTestRunner.class)
public class OldUsedTrafficInputTest {

    @Test
    public void theUnreadReplyIsShownAndTheTypedUseIsStoredInBytesInTheChosenUnit() throws Exception {
        // the intent MASMSReceiver's notification carries when a reply matches none of its patterns
        Intent reply = new Intent(app(), Matching_failure.class).putExtra("smscontent", "您本月套餐内流量已用一部分")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity a = OldRun.start(reply);
        assertEquals("您本月套餐内流量已用一部分", ((TextView) a.findViewById(R.id.matching_failure_text1)).getText().toString());
        EditText used = (EditText) a.findViewById(R.id.matching_failure_etext);
        Button ok = (Button) a.findViewById(R.id.matching_failure_btn);
        ok.performClick();
        assertEquals("请输入已使用流量", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        used.setText("300");
        ok.performClick();
        assertEquals(String.valueOf(300.0 * MB), new MySharedpreference(app()).getYYLL());
        assertTrue(a.isFinishing());

        a = OldRun.start(reply);
        Spinner unit = (Spinner) a.findViewById(R.id.matching_failure_spinner);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        unit.setSelection(0);
        ShadowLooper.idleMainLooper();
        ((EditText) a.findViewById(R.id.matching_failure_etext)).setText("1.5");
        a.findViewById(R.id.matching_failure_btn).performClick();
        assertEquals(String.valueOf(1.5 * 1024 * MB), new MySharedpreference(app()).getYYLL());
    }
}
