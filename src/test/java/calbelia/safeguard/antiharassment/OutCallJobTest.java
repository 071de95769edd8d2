package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.view.ViewGroup;
import android.widget.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import calbelia.safeguard.*;

/** IP prefixes are listed, added and deleted; with IP dialing on an outgoing call is redialled with one. */
@RunWith(RobolectricTestRunner.class)
public class OutCallJobTest {
    static String dialled;

    /** The outgoing-call broadcast as the phone sends it: the number the phone then dials, null if stopped. */
    static String dial(String number) {
        dialled = null;
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null, null, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return dialled;
    }

    static void addPrefix(Activity ips, String prefix) {
        ips.findViewById(R.id.list_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editext)).setText(prefix);
        d.findViewById(R.id.sure_dialog_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void prefixesAreEditedAndAnOutgoingCallIsRedialledWithTheChosenPrefix() {
        PhoneData.install("com.android.contacts");
        IntentFilter phone = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        phone.setPriority(-1000);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent in) {
                dialled = getResultData();
            }
        }, phone);
        Activity ips = Screens.open(OutCallIPNumbers.class);
        ListView list = (ListView) ips.findViewById(R.id.ipcall_list);
        assertEquals("[17951, 12593, 17911, 17901]", AppRun.texts(list).toString());
        addPrefix(ips, "17909");
        list.getChildAt(1).findViewById(R.id.IPNumberItemImage).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[17951, 17911, 17901, 17909]", AppRun.texts(list).toString());

        // IP dialing off: the call goes out as dialled; on: it is stopped and the prefix screen asks
        assertEquals("13912345678", dial("13912345678"));
        ips.findViewById(R.id.ipcall_checkbox).performClick();
        assertNull(dial("+8613912345678"));
        Intent ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("13912345678", ask.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        ActivityController<MAOutCallIpManager> c = Robolectric.buildActivity(MAOutCallIpManager.class, ask).setup();
        RadioButton prefix = (RadioButton) ((ViewGroup) c.get().findViewById(R.id.rdgpOutCallSetting)).getChildAt(2);
        assertEquals("17911", prefix.getText().toString());
        prefix.performClick();
        c.get().findViewById(R.id.btnCallResultOK).performClick();
        c.pause().stop();
        Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:1791113912345678", call.getAction() + " " + call.getDataString());
        assertTrue(call.getBooleanExtra("calbelia-android-ipphone", false));

        // the redialled call goes through
        assertEquals("1791113912345678", dial("1791113912345678"));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
