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

/** Job: IP dialing switched on and an IP prefix added in IPSettingScreen; an outgoing IP call goes to the IP manager. */
@RunWith(RobolectricTestRunner.class)
public class IpDialJobTest {

    static Intent dial(String number) {
        return new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
    }

    @Test
    public void anOutgoingCallWithAnAddedPrefixGoesToTheIpManagerWhenIpDialingIsOn() throws Exception {
        Activity ip = OldRun.start(new Intent().setClass(OldPhone.app(), IPSettingScreen.class));
        assertEquals(Arrays.asList("IP拨号开关", "IP号码"), OldRun.tabs(ip));
        OldPhone.inTab(ip, R.id.rdOpenIPCall).performClick();

        ((TabActivity) ip).getTabHost().setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        ListView prefixes = OldPhone.inTab(ip, R.id.IPNumberListView);
        OldPhone.menu(OldPhone.owner(prefixes), 0);
        OldPhone.enter("12345");
        assertEquals(Arrays.asList("17951", "12593", "17911", "17901", "12345"), AppRun.texts(prefixes));

        assertTrue(OldPhone.deliver(MAOutCallReceiverTest.class, dial("1234513912345678")));
        Intent manager = Shadows.shadowOf(OldPhone.app()).getNextStartedActivity();
        assertEquals(MAOutCallIpManager.class.getName(), manager.getComponent().getClassName());
        assertEquals("13912345678", manager.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        // the manager's own call to the number goes through
        assertFalse(OldPhone.deliver(MAOutCallReceiverTest.class, dial("13912345678")));
        assertNull(Shadows.shadowOf(OldPhone.app()).getNextStartedActivity());
    }
}
