package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MS_BuyTicketsTest {

    private static void callState(String state) {
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state));
        ShadowLooper.idleMainLooper();
    }

    private static String call() {
        Intent i = nextStarted();
        return i == null ? null : i.getAction() + " " + i.getData();
    }

    @Test
    public void callStateChangesReachTheTicketScreenWhichRedialsUntilStopped() {
        // the launcher shortcut MainActivity makes starts the screen with this intent
        MS_BuyTickets screen = open(MS_BuyTickets.class, new Intent(app(), MS_BuyTickets.class));
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.ms_buytickets_btn_righttel).performClick();
        assertEquals(Intent.ACTION_CALL + " tel:95105105", call());
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        View control = windows.get(windows.size() - 1);
        assertEquals(List.of("点击停止重拨"), calbelia.safeguard.AppRun.texts(control));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) control.getLayoutParams()).type);

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(call());
        callState(TelephonyManager.EXTRA_STATE_IDLE); // hung up: dials again
        assertEquals(Intent.ACTION_CALL + " tel:95105105", call());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        control.dispatchTouchEvent(down); // tap on the stop window
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(call());
    }
}
