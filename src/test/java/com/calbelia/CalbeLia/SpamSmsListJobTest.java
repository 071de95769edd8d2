package com.calbelia.CalbeLia;

import static org.junit.Assert.*;
import android.app.*;
import android.content.*;
import android.net.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;

/** Job: the intercepted SMS list puts a message back in the inbox, saves its sender to a list and deletes what is ticked. */
@RunWith(RobolectricTestRunner.class)
public class SpamSmsListJobTest {

    @Test
    public void anSmsGoesBackToTheInboxItsSenderIsSavedAndTheTickedOnesAreDeleted() throws Exception {
        PhoneData.install("com.android.contacts", "sms");
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345678"});
        MASMSFilter.getInstance().msfeAddBalckNumber(new String[] {"", "13912345679"});
        OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13912345678", "第一条"));
        Thread.sleep(5);
        OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13912345679", "第二条"));
        OldPhone.deliver(MASMSReceiver.class, OldPhone.sms("GSM", "13912345678", "第三条"));
        Activity tabs = OldRun.start(new Intent().setClass(OldPhone.app(), MASpamMessageTabActivity.class));
        ListView list = OldPhone.inTab(tabs, R.id.SpamSMSListView);
        Activity spam = OldPhone.owner(list);
        assertEquals("骚扰拦截 : 3", spam.getTitle().toString());

        // the newest first: back to the inbox, read
        OldPhone.tap(list, 0);
        OldPhone.pick(3);
        Map<String, Object> back = PhoneData.rows(Uri.parse("content://sms/inbox")).get(0);
        assertEquals("13912345678 第三条 1", back.get("address") + " " + back.get("body") + " " + back.get("read"));
        assertEquals("骚扰拦截 : 2", spam.getTitle().toString());

        // its sender saved to the white list as 老李
        OldPhone.tap(list, 0);
        OldPhone.pick(5);
        OldPhone.pick(0);
        OldPhone.enter();
        OldPhone.enter("老李");
        assertEquals("[老李, 13912345679]", Arrays.toString(MASMSFilter.getInstance().msfeGetNumbers(0)));

        // delete: the ticked one goes, the other stays
        OldPhone.menu(spam, 0);
        OldPhone.tap(list, 1);
        OldPhone.menu(spam, 2);
        assertEquals("骚扰拦截 : 1", spam.getTitle().toString());
        assertTrue(AppRun.texts(list).contains("13912345679"));
        assertEquals(1, MASMSDbHelper.getDBHelper(spam).getSpamSmsNumber());

        // backup to the SD card: when its file can't be made, no toast says it was saved
        java.io.File bin = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "CalbeLia/MASMS.bin");
        assertTrue(bin.mkdirs());
        org.robolectric.shadows.ShadowToast.reset();
        OldPhone.menu(spam, 6);
        OldPhone.tap(list, 0);
        OldPhone.menu(spam, 2);
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(bin.delete());
        OldPhone.menu(spam, 6);
        OldPhone.tap(list, 0);
        OldPhone.menu(spam, 2);
        assertEquals("已备份到SD卡", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(bin.length() > 0);
    }
}
