package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;

/** Job: an SMS from a black number is stopped by MASMSReceiver, stored, notified and listed among the intercepted SMS. */
@RunWith(RobolectricTestRunner.class)
public class SpamSmsJobTest {

    @Test
    public void smsFromABlackNumberIsStoppedNotifiedAndListedWhileAContactsPasses() throws Exception {
        PhoneData.install("com.android.contacts", "sms");
        PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "老王",
                "data1", "13800000001", "sort_key", "L");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});

        assertTrue(OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13912345678", "明天见，", "不见不散")));
        Intent service;
        do service = Shadows.shadowOf(OldPhone.app()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(CalbeLiaService.class.getName()));
        assertEquals("android.provider.Telephony.SMS_RECEIVED", service.getAction());
        assertFalse(OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13800000001", "明天见")));

        // the notice opens the intercepted SMS (Android 12+ wants the PendingIntent's mutability named)
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager)
                OldPhone.app().getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notice = nm.getNotification(R.string.ma_smsfilter_catched);
        assertEquals("明天见，不见不散", notice.tickerText.toString());
        assertTrue(Shadows.shadowOf(notice.contentIntent).isImmutable());
        Activity tabs = OldRun.start(Shadows.shadowOf(notice.contentIntent).getSavedIntent());
        assertEquals(MASpamMessageTabActivity.class, tabs.getClass());
        assertEquals(Arrays.asList("短信", "彩信"), OldRun.tabs(tabs));
        assertEquals("拦截的短信:1", tabs.getTitle().toString());
        ListView list = OldPhone.inTab(tabs, R.id.SpamSMSListView);
        assertEquals(Arrays.asList("13912345678", "G卡", "广东深圳移动", "明天见，不见不散"),
                AppRun.texts(list).subList(0, 4));
        assertNull(nm.getNotification(R.string.ma_smsfilter_catched));
    }
}
