package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.content.*;
import android.provider.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;

/** Job: MAInCallReceiverTest (the later call receiver) hangs up a black number, stores it and offers to list an unknown one. */
@RunWith(RobolectricTestRunner.class)
public class InCallReceiverTestJobTest {

    @Test
    public void blackCallerIsHungUpAndStoredAndAnUnknownCallerMayBeListed() throws Exception {
        InCallJobTest.Phone phone = InCallJobTest.phone();
        PhoneData.install("com.android.contacts", "call_log");
        PhoneData.add("content://call_log/calls", "number", "13912345678", "type", 3);
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"骚扰", "13912345678"});

        OldPhone.deliver(MAInCallReceiverTest.class, InCallJobTest.state("RINGING", "13912345678"));
        OldPhone.deliver(MAInCallReceiverTest.class, InCallJobTest.state("IDLE", null));
        assertEquals(1, phone.ended);
        List<CalbeLiaInCallItem> calls = MASMSDbHelper.getDBHelper(OldPhone.app()).getAllSpamIncall();
        assertEquals("13912345678 骚扰 G卡", calls.get(0).getAddress() + " " + calls.get(0).getPerson() + " " + calls.get(0).getPhoneType());
        for (int i = 0; i < 80 && !PhoneData.rows(CallLog.Calls.CONTENT_URI).isEmpty(); i++) Thread.sleep(100);
        assertTrue(PhoneData.rows(CallLog.Calls.CONTENT_URI).isEmpty());

        OldPhone.deliver(MAInCallReceiverTest.class, InCallJobTest.state("RINGING", "13300000001"));
        OldPhone.deliver(MAInCallReceiverTest.class, InCallJobTest.state("IDLE", null));
        assertEquals(1, phone.ended);
        Intent end = Shadows.shadowOf(OldPhone.app()).getNextStartedActivity();
        assertEquals(MACallEndNotify.class.getName(), end.getComponent().getClassName());
        assertEquals("13300000001", end.getStringExtra("current-ringing-call"));
    }

    @Test
    public void blackCallerOnTheSecondSimIsHungUpThroughThatSimsService() throws Exception {
        InCallJobTest.Phone sim1 = InCallJobTest.phone();
        InCallJobTest.Phone sim2 = new InCallJobTest.Phone();
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"骚扰", "13912345678"});
        // a dual-SIM phone: the second SIM's telephony manager, as its vendor names it
        Object phone2 = new Object() {
            Object getITelephony() {
                return sim2;
            }
        };
        Context dual = new ContextWrapper(OldPhone.app()) {
            @Override
            public Object getSystemService(String name) {
                return "phone2".equals(name) ? phone2 : super.getSystemService(name);
            }
        };
        new MAInCallReceiverTest().onReceive(dual, InCallJobTest.state("RINGING", "13912345678")
                .setAction("android.intent.action.PHONE_STATE2"));
        new MAInCallReceiverTest().onReceive(dual, InCallJobTest.state("IDLE", null)
                .setAction("android.intent.action.PHONE_STATE2"));
        assertEquals(1, sim2.ended);
        assertEquals(0, sim1.ended);
    }
}
