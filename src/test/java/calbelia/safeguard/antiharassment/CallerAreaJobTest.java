package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadow.api.*;
import org.robolectric.shadows.*;
import calbelia.safeguard.*;

/** On a ringing call the float window shows the caller's province, city and carrier. */
@RunWith(RobolectricTestRunner.class)
public class CallerAreaJobTest {

    @Test
    public void ringingCallShowsTheCallersAreaInTheFloatWindowUntilTheCallEnds() {
        PhoneData.install("com.android.contacts", "call_log");
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));

        Screens.phoneState(CallFilterJobTest.RINGING, "13912345678");
        assertEquals(1, wm.getViews().size());
        View win = wm.getViews().get(0);
        assertEquals("广东深圳移动", ((TextView) win.findViewById(com.calbelia.CalbeLia.R.id.area_tv)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) win.getLayoutParams()).type);

        Screens.phoneState(CallFilterJobTest.IDLE, null);
        assertTrue(wm.getViews().isEmpty());

        Screens.phoneState(CallFilterJobTest.RINGING, "031"); // a short number with an area prefix
        assertEquals("未知号码", ((TextView) wm.getViews().get(0).findViewById(com.calbelia.CalbeLia.R.id.area_tv)).getText().toString());
    }
}
