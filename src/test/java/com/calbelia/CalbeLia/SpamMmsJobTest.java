package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;

/**
 * Job: an MMS notification from a black number is stopped by MASMSReceiver and stored. (Its list
 * rows and its download read keys and columns the first commit left empty: see the report.)
 */
@RunWith(RobolectricTestRunner.class)
public class SpamMmsJobTest {

    @Test
    public void mmsFromABlackNumberIsStoppedStoredAndNotified() {
        PhoneData.install("com.android.contacts", "mms-sms");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .putExtra("data", PhoneData.mmsNotification("13912345678")).putExtra("from", "GSM");

        assertTrue(OldPhone.deliver(MASMSReceiver.class, push));
        List<CalbeLiaMMSItem> stored = MASMSDbHelper.getDBHelper(OldPhone.app()).getAllSpamMMS();
        assertEquals(1, stored.size());
        CalbeLiaMMSItem mms = stored.get(0);
        assertEquals("13912345678 http://mms/1 100 T1 130 GSM", mms.getFrom() + " " + mms.getCt_l() + " "
                + mms.getM_size() + " " + mms.getTr_id() + " " + mms.getM_type() + " " + mms.getPhoneType());

        Notification notice = Shadows.shadowOf((NotificationManager) OldPhone.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.ma_smsfilter_catched);
        assertEquals(OldPhone.app().getString(R.string.ma_intercept_mms), notice.tickerText.toString());
        Intent open = Shadows.shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MASpamMessageTabActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index", 0));

        // a push the parser can't read, and a notice without a sender, pass on without a crash
        byte[] n = PhoneData.mmsNotification("1");
        byte[] noSender = new byte[n.length - 5];
        System.arraycopy(n, 0, noSender, 0, 8);
        System.arraycopy(n, 13, noSender, 8, n.length - 13);
        for (byte[] data : new byte[][] {{1, 2, 3}, noSender}) {
            assertFalse(OldPhone.deliver(MASMSReceiver.class, new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                    .putExtra("data", data).putExtra("from", "GSM")));
        }
        assertEquals(1, MASMSDbHelper.getDBHelper(OldPhone.app()).getAllSpamMMS().size());
    }
}
