package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

import calbelia.safeguard.PhoneData;

/** Job 2: the manifest's InCallReceiver hangs up a blocked ringing call and offers to list an unknown one. */
@RunWith(RobolectricTestRunner.class)
public class CallFilterJobTest {

    /** The phone's telephony service with the hang-up call the receiver makes on it. */
    public static class Telephony extends ITelephony.Default {
        public int ended;

        public boolean endCall() {
            ended++;
            return true;
        }

        public android.os.IBinder asBinder() {
            return new android.os.Binder();
        }
    }

    static void phoneState(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, state);
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void blockedCallIsHungUpStoredAndDroppedFromTheCallLogWhileAnUnknownOneMayBeListed() throws Exception {
        Telephony phone = new Telephony();
        ShadowServiceManager.addBinderService("phone", ITelephony.class, phone);
        PhoneData.install("com.android.contacts", "call_log");
        PhoneData.add("content://call_log/calls", "number", "13912345678", "type", 3);
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        Application app = RuntimeEnvironment.getApplication();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        List<CalbeLiaInCallItem> calls = AntiharassmentDbHelper.getInstance().getAllSpamIncall();
        assertEquals(1, phone.ended);
        assertEquals(1, calls.size());
        assertEquals("13912345678", calls.get(0).getAddress());
        assertEquals(app.getString(R.string.ms_g_card), calls.get(0).getPhoneType());
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
        for (int i = 0; i < 80 && !PhoneData.rows(android.provider.CallLog.Calls.CONTENT_URI).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(PhoneData.rows(android.provider.CallLog.Calls.CONTENT_URI).isEmpty());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13300000001");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, phone.ended);
        Intent end = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(InCallEndActivity.class.getName(), end.getComponent().getClassName());
        InCallEndActivity screen = Robolectric.buildActivity(InCallEndActivity.class, end).setup().get();
        assertTrue(calbelia.safeguard.AppRun.texts(screen.getWindow().getDecorView()).contains("13300000001"));
        screen.findViewById(R.id.black_radio).performClick();
        screen.findViewById(R.id.sure).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(MASMSFilter.getInstance().isNumberInBlack("13300000001"));
    }
}
