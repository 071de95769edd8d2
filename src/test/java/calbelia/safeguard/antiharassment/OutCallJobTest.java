package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.PhoneData;

/** Job 6: IP prefixes are listed, added and deleted; with IP dialing on an outgoing call is redialled with one. */
@RunWith(RobolectricTestRunner.class)
public class OutCallJobTest {
    static String result;

    /** Sends the outgoing-call broadcast as the phone does; the number the phone then dials, null if stopped. */
    static String dial(String number) {
        Intent i = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        result = null;
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(i, null, null, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return result;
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
                result = getResultData();
            }
        }, phone);
        Activity ips = Screens.open(OutCallIPNumbers.class);
        ListView list = (ListView) ips.findViewById(R.id.ipcall_list);
        assertEquals("[17951, 12593, 17911, 17901]", AppRun.texts(list).toString());
        addPrefix(ips, "17909");
        addPrefix(ips, "10193");
        assertEquals(ips.getString(R.string.ms_avm_num_maxfive), ShadowToast.getTextOfLatestToast());
        assertEquals("[17951, 12593, 17911, 17901, 17909]", AppRun.texts(list).toString());
        list.getChildAt(1).findViewById(R.id.IPNumberItemImage).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[17951, 17911, 17901, 17909]", AntiharassmentDbHelper.getInstance().getIpNumbers().toString());

        // IP dialing off: the call goes out as dialled
        assertEquals("13912345678", dial("13912345678"));
        ips.findViewById(R.id.ipcall_checkbox).performClick();

        // on: the call is stopped and the prefix screen asks; OK redials with the chosen prefix
        assertEquals(null, dial("+8613912345678"));
        Intent ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("13912345678", ask.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        ActivityController<MAOutCallIpManager> c = Robolectric.buildActivity(MAOutCallIpManager.class, ask).setup();
        ViewGroup prefixes = (ViewGroup) c.get().findViewById(R.id.rdgpOutCallSetting);
        for (int i = 0; i < prefixes.getChildCount(); i++) {
            View b = prefixes.getChildAt(i);
            if ("17911".equals(((RadioButton) b).getText().toString())) b.performClick();
        }
        c.get().findViewById(R.id.btnCallResultOK).performClick();
        c.pause().stop();
        Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1791113912345678", call.getDataString());
        assertTrue(call.getBooleanExtra("calbelia-android-ipphone", false));

        // the redialled call goes through
        assertEquals("1791113912345678", dial("1791113912345678"));
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
