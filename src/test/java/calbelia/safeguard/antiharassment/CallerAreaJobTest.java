package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import calbelia.safeguard.PhoneData;

/** Job 7: on a ringing call the float window shows the caller's province, city and carrier. */
@RunWith(RobolectricTestRunner.class)
public class CallerAreaJobTest {

    @Test
    public void ringingCallShowsTheCallersAreaInTheFloatWindowUntilTheCallEnds() {
        PhoneData.install("com.android.contacts", "call_log");
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));

        CallFilterJobTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        List<View> views = wm.getViews();
        assertEquals(1, views.size());
        assertEquals("广东深圳移动", ((TextView) views.get(0).findViewById(R.id.area_tv)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).type);

        CallFilterJobTest.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(wm.getViews().isEmpty());
    }
}
