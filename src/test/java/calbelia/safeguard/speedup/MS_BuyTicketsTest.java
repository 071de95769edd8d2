package calbelia.safeguard.speedup;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.*;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import calbelia.safeguard.Net;

/** Buying tickets by phone: the call, its stop-redial window and the redial on each hang-up. */
@RunWith(RobolectricTestRunner.class)
public class MS_BuyTicketsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void callState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
        ShadowLooper.idleMainLooper();
    }

    /** The stop-redial window shown over other apps, or null. */
    private View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(v -> v.findViewById(R.id.tv_ma_zera) != null).findFirst().orElse(null);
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
        View stop = overlay();
        assertEquals("点击停止重拨", ((TextView) stop.findViewById(R.id.tv_ma_zera)).getText().toString());

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(Net.next());
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("tel:95105105,,,,1,1,2", Net.next().getDataString());

        // tapping the window stops the redial
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertNull(overlay());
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
