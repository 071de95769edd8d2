package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.Application;
import android.content.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.ByteArrayOutputStream;
import java.util.*;
import calbelia.safeguard.*;

/** Job 1: SMS and MMS notifications the manifest's SMSReceiver gets are checked, stopped and stored. */
@RunWith(RobolectricTestRunner.class)
public class SmsFilterJobTest {

    static void write(ByteArrayOutputStream b, int... bytes) {
        for (int x : bytes) b.write(x);
    }

    /** A GSM SMS-DELIVER PDU from a national number, UCS2 text; with a part header when total > 1. */
    static byte[] pdu(String from, String text, int part, int total) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 0, total > 1 ? 0x44 : 0x04, from.length(), 0x81);
        String f = from + "F";
        for (int i = 0; i + 1 < f.length(); i += 2) b.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
        write(b, 0, 0x08, 0x21, 0x30, 0x21, 0x21, 0x43, 0x65, 0);
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        b.write(t.length + (total > 1 ? 6 : 0));
        if (total > 1) write(b, 5, 0, 3, 7, total, part);
        b.write(t, 0, t.length);
        return b.toByteArray();
    }

    static Intent sms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int n = 0; n < parts.length; n++) pdus[n] = pdu(from, parts[n], n + 1, parts.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    /** An m-notification-ind from the number, as WAP push data. */
    static byte[] mmsNotification(String from) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 0x8C, 0x82, 0x98, 'T', '1', 0, 0x8D, 0x90, 0x89, from.length() + 2, 0x80);
        b.write(from.getBytes(), 0, from.length());
        write(b, 0, 0x8A, 0x80, 0x8E, 0x01, 0x64, 0x88, 0x03, 0x81, 0x01, 0x3C, 0x83);
        b.write("http://mms/1".getBytes(), 0, 12);
        b.write(0);
        return b.toByteArray();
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
        send(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").putExtra("data", mmsNotification("13912345678")));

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
