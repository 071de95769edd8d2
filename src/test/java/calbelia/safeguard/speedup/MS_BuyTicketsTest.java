package calbelia.safeguard.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.Net;

/** Buying tickets by phone: the call, its stop-redial window and the redial on each hang-up. */
@RunWith(RobolectricTestRunner.class)
public class MS_BuyTicketsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void callState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
        ShadowLooper.idleMainLooper();
    }

    /** The stop-redial windows shown over other apps. */
    private List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<View>();
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.tv_ma_zera) != null) {
                views.add(v);
            }
        }
        return views;
    }

    @Test
    public void callIsRedialledAtEachHangUpUntilStopped() throws Exception {
        MSToolsBox box = Robolectric.buildActivity(MSToolsBox.class).setup().get();
        box.findViewById(R.id.phoneticket_spup).performClick();
        MS_BuyTickets buy = Net.open(Net.next());
        ((Spinner) buy.findViewById(R.id.buytickets_spanner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        buy.findViewById(R.id.ms_buytickets_btn_righttel).performClick();
        Intent call = Net.next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95105105,,,,1,1,2", call.getDataString());
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        View stop = overlays().get(0);
        assertEquals("点击停止重拨", ((TextView) stop.findViewById(R.id.tv_ma_zera)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) stop.getLayoutParams()).type);

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(Net.next());
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("tel:95105105,,,,1,1,2", Net.next().getDataString());

        // tapping the window stops the redial
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().isEmpty());
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(Net.next());

        // with the speaker box ticked and auto redial off, one call on the speaker and no redial
        buy.findViewById(R.id.buytickets_check_opentel).performClick();
        buy.findViewById(R.id.buytickets_check_autotel).performClick();
        buy.findViewById(R.id.ms_buytickets_btn_righttel).performClick();
        assertEquals(Intent.ACTION_CALL, Net.next().getAction());
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(Net.next());
    }
}
