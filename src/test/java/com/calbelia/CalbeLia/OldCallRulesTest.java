package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.content.*;
import android.media.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.concurrent.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;
import calbelia.safeguard.speedup.*;

/** The call receivers' rules: silence instead of hanging up, one record per call, calls left alone during an outgoing call. */
@RunWith(RobolectricTestRunner.class)
public class OldCallRulesTest {

    @Test
    public void silenceModeOneRecordPerCallAndTheOutgoingCallLeftAlone() throws Exception {
        InCallJobTest.Phone phone = InCallJobTest.phone();
        PhoneData.install("com.android.contacts", "call_log");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        AudioManager audio = (AudioManager) OldPhone.app().getSystemService(Context.AUDIO_SERVICE);
        MASMSDbHelper db = MASMSDbHelper.getDBHelper(OldPhone.app());

        // silence mode: the black caller rings on muted, is kept once, and the ringer comes back after
        MAGlobolSettings.SetBlockPhoneSilence(1);
        OldPhone.deliver(MAInCallReceiver.class, InCallJobTest.state("RINGING", "13912345678"));
        OldPhone.deliver(MAInCallReceiver.class, InCallJobTest.state("RINGING", "13912345678"));
        assertEquals(0, phone.ended);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, db.getSpamIncallNumber());
        OldPhone.deliver(MAInCallReceiver.class, InCallJobTest.state("IDLE", null));
        for (int i = 0; i < 50 && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL; i++) Thread.sleep(100);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // during an outgoing call (IP dialing off: it goes out as dialled) the call states are not filtered
        MAGlobolSettings.SetBlockPhoneSilence(0);
        assertFalse(OldPhone.deliver(MAOutCallReceiverTest.class, IpDialJobTest.dial("13912345678")));
        assertNull(Shadows.shadowOf(OldPhone.app()).getNextStartedActivity());
        OldPhone.deliver(MAInCallReceiverTest.class, InCallJobTest.state("RINGING", "13912345678"));
        assertEquals(0, phone.ended);
        OldPhone.deliver(MAOutCallReceiverTest.class, InCallJobTest.state("IDLE", null));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        OldPhone.deliver(MAInCallReceiverTest.class, InCallJobTest.state("RINGING", "13912345678"));
        assertEquals(1, phone.ended);
        assertEquals(2, db.getSpamIncallNumber());
    }
}
