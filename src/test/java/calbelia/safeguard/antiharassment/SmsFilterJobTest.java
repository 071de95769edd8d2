package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.PhoneData;

/** Job 1: an SMS or MMS notification the manifest's SMSReceiver gets is checked, stopped and stored. */
@RunWith(RobolectricTestRunner.class)
public class SmsFilterJobTest {

    /** A GSM SMS-DELIVER PDU from a national number, UCS2 body; part of total when total > 1. */
    static byte[] pdu(String from, String body, int part, int total) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0); // no service centre
        b.write(total > 1 ? 0x44 : 0x04); // SMS-DELIVER, with a user data header for a part
        b.write(from.length());
        b.write(0x81);
        String f = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < f.length(); i += 2) {
            b.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
        }
        b.write(0); // protocol
        b.write(0x08); // UCS2
        byte[] ts = {0x21, 0x30, 0x21, 0x21, 0x43, 0x65, 0x00};
        b.write(ts, 0, ts.length);
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        byte[] udh = total > 1 ? new byte[] {5, 0, 3, 7, (byte) total, (byte) part} : new byte[0];
        b.write(udh.length + text.length);
        b.write(udh, 0, udh.length);
        b.write(text, 0, text.length);
        return b.toByteArray();
    }

    static Intent sms(String from, String... parts) {
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[parts.length];
        for (int n = 0; n < parts.length; n++) {
            pdus[n] = pdu(from, parts[n], n + 1, parts.length);
        }
        i.putExtra("pdus", pdus);
        i.putExtra("format", "3gpp");
        return i;
    }

    /** An MMS notification (m-notification-ind) from the number, as WAP push data. */
    static byte[] mmsNotification(String from) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int[] head = {0x8C, 0x82, 0x98, 'T', '1', 0, 0x8D, 0x90};
        for (int x : head) b.write(x);
        byte[] addr = (from + "/TYPE=PLMN").getBytes();
        b.write(0x89);
        b.write(addr.length + 2);
        b.write(0x80);
        b.write(addr, 0, addr.length);
        b.write(0);
        int[] rest = {0x8A, 0x80, 0x8E, 0x01, 0x64, 0x88, 0x03, 0x81, 0x01, 0x3C, 0x83};
        for (int x : rest) b.write(x);
        byte[] loc = "http://mms/1".getBytes();
        b.write(loc, 0, loc.length);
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
        Intent mms = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        mms.putExtra("data", mmsNotification("13912345678"));
        send(mms);

        List<String> spam = new ArrayList<String>();
        for (CalbeLiaSMSItem item : AntiharassmentDbHelper.getInstance().getAllSpam()) {
            spam.add(item.getFrom() + " " + item.getBody());
        }
        assertEquals(2, spam.size());
        assertTrue(spam.contains("13912345678 明天见，不见不散"));
        assertTrue(spam.contains("13912345678 " + app.getString(com.calbelia.CalbeLia.R.string.antiharassment_mms_block_context)));
        assertEquals("[android.provider.Telephony.SMS_RECEIVED]", inbox.toString());
    }
}
