package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;
import calbelia.safeguard.speedup.*;

/** MASMSReceiver's rules: the notice setting, a long SMS not yet complete, the protection service switched off. */
@RunWith(RobolectricTestRunner.class)
public class OldSmsRulesTest {

    @Test
    public void noticeSettingIncompleteLongSmsAndServiceOff() {
        PhoneData.install("com.android.contacts", "sms");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        MASMSDbHelper db = MASMSDbHelper.getDBHelper(OldPhone.app());
        NotificationManager nm = (NotificationManager) OldPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);

        MAGlobolSettings.SetShowNotifyOnFilterSms(0);
        assertTrue(OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13912345678", "一")));
        assertEquals(1, db.getSpamSmsNumber());
        assertNull(Shadows.shadowOf(nm).getNotification(R.string.ma_smsfilter_catched));

        // part 1 of 2: stopped, kept back until the whole message is there
        Intent part = OldPhone.sms("GSM", "13912345678", "二", "三");
        part.putExtra("pdus", new Object[] {((Object[]) part.getSerializableExtra("pdus"))[0]});
        assertTrue(OldPhone.deliver(MASMSReceiver.class, part));
        assertEquals(1, db.getSpamSmsNumber());

        while (Shadows.shadowOf(OldPhone.app()).getNextStartedService() != null) {
            continue;
        }
        MAGlobolSettings.setMaSecureServiceOn(false);
        assertFalse(OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13912345678", "四")));
        assertEquals(1, db.getSpamSmsNumber());
        assertNull(Shadows.shadowOf(OldPhone.app()).getNextStartedService());
    }
}
