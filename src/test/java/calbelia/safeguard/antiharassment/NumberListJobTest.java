package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.PhoneData;

/** Job 4: black and white lists: add by hand, swipe to remove, import from call log, contacts and SMS inbox. */
@RunWith(RobolectricTestRunner.class)
public class NumberListJobTest {

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static String numbers(int list) {
        String[] n = MASMSFilter.getInstance().msfeGetNumbers(list);
        return n == null ? "[]" : Arrays.toString(n);
    }

    /** Picks an entry of the add dialog, runs the import screen it opens and imports all its rows or the first. */
    static Activity importFrom(Activity lists, int entry, boolean all) {
        lists.findViewById(R.id.btn_import).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        choices.performItemClick(null, entry, entry);
        Intent i = Shadows.shadowOf(lists).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(i);
        Activity screen = Robolectric.buildActivity(cls, i).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void runImport(Activity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void numbersAreAddedByHandSwipedAwayAndImportedIntoTheChosenList() {
        PhoneData.install("com.android.contacts", "call_log", "sms");
        PhoneData.add("content://call_log/calls", "number", "13300000001", "name", null, "type", 1, "date", 1000L);
        PhoneData.add("content://call_log/calls", "number", "13300000002", "name", "赵六", "type", 3, "date", 2000L);
        for (int i = 0; i < 30; i++) {
            PhoneData.add("content://com.android.contacts/data/phones", "_id", i, "display_name", "联系人" + i,
                    "data1", "138 0000 " + (1000 + i), "sort_key", i < 10 ? "A" : i == 10 ? "W" : "Y");
        }
        PhoneData.add("content://sms/inbox", "_id", 1, "address", "13600000009", "person", null, "type", 1);
        ActivityController<NumberListActivity> c = Robolectric.buildActivity(NumberListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NumberListActivity.class)).setup();
        Activity lists = c.get();
        ListView list = (ListView) lists.findViewById(R.id.list);
        assertTrue(AppRun.texts(lists.getWindow().getDecorView()).contains("黑名单为空"));

        // by hand into the black list; an empty number is refused
        lists.findViewById(R.id.btn_import).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        Dialog hand = ShadowDialog.getLatestDialog();
        hand.findViewById(R.id.addButton).performClick();
        assertTrue(hand.isShowing());
        ((EditText) hand.findViewById(R.id.editView1)).setText("张三");
        ((EditText) hand.findViewById(R.id.editView5)).setText("13912345678");
        hand.findViewById(R.id.addButton).performClick();
        assertEquals("[张三, 13912345678]", numbers(1));
        ShadowLooper.idleMainLooper();
        assertEquals("13912345678", ((TextView) list.getChildAt(0).findViewById(R.id.state_tv)).getText().toString());

        // swiped away
        View first = list.getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.8f, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[]", numbers(1));

        // the checked call-log row into the black list
        Activity calls = importFrom(lists, 1, false);
        ListView rows = (ListView) calls.findViewById(R.id.list);
        rows.getChildAt(0).findViewById(R.id.checkBox).performClick();
        runImport(calls, R.id.btn_import);
        assertEquals("[" + lists.getString(R.string.antiharassment_dialog_null_name) + ", 13300000001]", numbers(1));
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());

        // contacts into the white list; the letter index jumps to the first W
        ((ViewGroup) lists.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
        assertTrue(AppRun.texts(lists.getWindow().getDecorView()).contains("白名单为空"));
        Activity contacts = importFrom(lists, 2, true);
        ViewGroup index = (ViewGroup) ((ViewGroup) contacts.findViewById(R.id.list)).getChildAt(1);
        touch(index, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 22.5f / 26);
        ShadowLooper.idleMainLooper();
        ListView people = (ListView) ((ViewGroup) contacts.findViewById(R.id.list)).getChildAt(0);
        assertEquals(10, people.getFirstVisiblePosition());
        runImport(contacts, R.id.btn_import_all);
        assertEquals(30, MASMSFilter.getInstance().msfeGetNumbers(0).length / 2);
        assertTrue(MASMSFilter.getInstance().isNumberInWhite("13800001029"));

        // the SMS inbox's senders into the white list
        runImport(importFrom(lists, 3, true), R.id.btn_import_all);
        assertTrue(MASMSFilter.getInstance().isNumberInWhite("13600000009"));
    }
}
