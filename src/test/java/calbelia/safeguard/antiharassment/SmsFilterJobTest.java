package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.Application;
import android.content.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import calbelia.safeguard.*;

/** SMS and MMS notifications the manifest's SMSReceiver gets are checked, stopped and stored. */
@RunWith(RobolectricTestRunner.class)
public class SmsFilterJobTest {

    static Intent sms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int n = 0; n < parts.length; n++) pdus[n] = PhoneData.smsPdu(from, parts[n], n + 1, parts.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    static void send(Intent i) {
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(i, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void smsAndMmsFromABlackNumberAreStoppedAndStoredWhileAContactPasses() {
        PhoneData.install("com.android.contacts", "mms-sms");
        PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "老王",
                "data1", "138-0000-0001", "sort_key", "L");
        Application app = RuntimeEnvironment.getApplication();
        final List<String> inbox = new ArrayList<String>();
        IntentFilter f = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        f.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
        f.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                inbox.add(i.getAction());
            }
        }, f);
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});

        send(sms("13912345678", "明天见，", "不见不散"));
        send(sms("13800000001", "明天见"));
        // Robolectric registers manifest receivers by their actions only, so the push goes untyped
        send(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").putExtra("data", PhoneData.mmsNotification("13912345678")));

        List<String> spam = new ArrayList<String>();
        for (CalbeLiaSMSItem item : AntiharassmentDbHelper.getInstance().getAllSpam()) {
            spam.add(item.getFrom() + " " + item.getBody());
        }
        Collections.sort(spam);
        assertEquals("[13912345678 " + app.getString(com.calbelia.CalbeLia.R.string.antiharassment_mms_block_context)
                + ", 13912345678 明天见，不见不散]", spam.toString());
        assertEquals("[android.provider.Telephony.SMS_RECEIVED]", inbox.toString());
    }
}
