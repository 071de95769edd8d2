package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.Application;
import android.provider.CallLog;
import com.android.internal.telephony.ITelephony;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.List;
import calbelia.safeguard.*;

/** The manifest's InCallReceiver hangs up a blocked ringing call; after an unknown one it offers to list it. */
@RunWith(RobolectricTestRunner.class)
public class CallFilterJobTest {
    static final String RINGING = "RINGING", IDLE = "IDLE";

    /** The phone's telephony service, with the hang-up call the receiver makes on it. */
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

    @Test
    public void blockedCallIsHungUpStoredAndDroppedFromTheCallLogWhileAnUnknownOneMayBeListed() throws Exception {
        Telephony phone = new Telephony();
        ShadowServiceManager.addBinderService("phone", ITelephony.class, phone);
        PhoneData.install("com.android.contacts", "call_log");
        PhoneData.add("content://call_log/calls", "number", "13912345678", "type", 3);
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        Application app = RuntimeEnvironment.getApplication();

        Screens.phoneState(RINGING, "13912345678");
        Screens.phoneState(IDLE, null);
        assertEquals(1, phone.ended);
        List<CalbeLiaInCallItem> calls = AntiharassmentDbHelper.getInstance().getAllSpamIncall();
        assertEquals(1, calls.size());
        assertEquals("13912345678 " + app.getString(R.string.ms_g_card), calls.get(0).getAddress() + " " + calls.get(0).getPhoneType());
        for (int i = 0; i < 80 && !PhoneData.rows(CallLog.Calls.CONTENT_URI).isEmpty(); i++) Thread.sleep(100);
        assertTrue(PhoneData.rows(CallLog.Calls.CONTENT_URI).isEmpty());

        Screens.phoneState(RINGING, "13300000001");
        Screens.phoneState(IDLE, null);
        assertEquals(1, phone.ended);
        InCallEndActivity end = (InCallEndActivity) Screens.started();
        assertTrue(AppRun.texts(end.getWindow().getDecorView()).contains("13300000001"));
        end.findViewById(R.id.black_radio).performClick();
        end.findViewById(R.id.sure).performClick();
        assertTrue(end.isFinishing());
        assertTrue(MASMSFilter.getInstance().isNumberInBlack("13300000001"));
    }
}
