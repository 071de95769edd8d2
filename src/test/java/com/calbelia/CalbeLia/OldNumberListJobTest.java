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
import java.util.concurrent.*;
import calbelia.safeguard.*;
import calbelia.safeguard.antiharassment.*;

/** Job: NumberListScreen's black and white lists: add, move to the other list, delete, import from call log and contacts. */
@RunWith(RobolectricTestRunner.class)
public class OldNumberListJobTest {

    static String numbers(int list) {
        return Arrays.toString(MASMSFilter.getInstance().msfeGetNumbers(list));
    }

    static void importAll(ListView white, int from) throws Exception {
        OldPhone.menu(OldPhone.owner(white), 12);
        OldPhone.pick(from);
        Activity screen = OldPhone.next();
        screen.findViewById(R.id.btn_import_all).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void numbersAreAddedMovedDeletedAndImported() throws Exception {
        PhoneData.install("com.android.contacts", "call_log");
        PhoneData.add("content://call_log/calls", "number", "13300000001", "name", "小李", "type", 1, "date", 1000L);
        PhoneData.add("content://com.android.contacts/data/phones", "_id", 1, "display_name", "老王",
                "data1", "138-0000-0001", "sort_key", "L");
        Activity lists = OldRun.start(new Intent().setClass(OldPhone.app(), NumberListScreen.class));
        ListView black = OldPhone.inTab(lists, R.id.NumberListView);

        OldPhone.menu(OldPhone.owner(black), 0);
        OldPhone.enter("骚扰", "13912345678");
        assertEquals("[骚扰, 13912345678]", numbers(1));
        assertEquals(Arrays.asList("骚扰", "13912345678", "归属地：广东深圳移动"), AppRun.texts(black));

        // moved to the white list: ticked, then OK
        OldPhone.menu(OldPhone.owner(black), 2);
        OldPhone.tap(black, 0);
        OldPhone.menu(OldPhone.owner(black), 4);
        assertEquals("null", numbers(1));
        assertEquals("[骚扰, 13912345678]", numbers(0));
        assertTrue(AppRun.texts(black).isEmpty());

        ((TabActivity) lists).getTabHost().setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        ListView white = OldPhone.inTab(lists, R.id.NumberListView);
        assertEquals(Arrays.asList("骚扰", "13912345678", "归属地：广东深圳移动"), AppRun.texts(white));
        OldPhone.tap(white, 0);
        OldPhone.pick(2);
        OldPhone.enter();
        assertEquals("null", numbers(0));

        importAll(white, 0);
        importAll(white, 1);
        assertEquals("[小李, 13300000001, 老王, 13800000001]", numbers(0));
    }
}
