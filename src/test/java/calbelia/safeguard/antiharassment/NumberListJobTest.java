package calbelia.safeguard.antiharassment;

import static org.junit.Assert.*;
import android.app.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import com.calbelia.CalbeLia.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import calbelia.safeguard.*;

/** Black and white lists: add by hand, swipe to remove, import from call log, contacts and SMS inbox. */
@RunWith(RobolectricTestRunner.class)
public class NumberListJobTest {

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static String numbers(int list) {
        return Arrays.toString(MASMSFilter.getInstance().msfeGetNumbers(list));
    }

    static Activity importFrom(Activity lists, int i) {
        lists.findViewById(R.id.btn_import).performClick();
        Screens.pick(i);
        return Screens.started();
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
        Activity lists = Screens.open(NumberListActivity.class);
        ListView list = (ListView) lists.findViewById(R.id.list);

        // by hand into the black list; an empty number is refused
        lists.findViewById(R.id.btn_import).performClick();
        Screens.pick(0);
        Dialog hand = ShadowDialog.getLatestDialog();
        hand.findViewById(R.id.addButton).performClick();
        assertTrue(hand.isShowing());
        ((EditText) hand.findViewById(R.id.editView1)).setText("张三");
        ((EditText) hand.findViewById(R.id.editView5)).setText("13912345678");
        hand.findViewById(R.id.addButton).performClick();
        assertEquals("[张三, 13912345678]", numbers(1));
        View first = Screens.row(lists, 0);
        assertEquals("13912345678", ((TextView) first.findViewById(R.id.state_tv)).getText().toString());

        // swiped away
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.8f, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("null", numbers(1));

        // the checked call-log row into the black list
        Activity calls = importFrom(lists, 1);
        Screens.row(calls, 0).findViewById(R.id.checkBox).performClick();
        runImport(calls, R.id.btn_import);
        assertEquals("[" + lists.getString(R.string.antiharassment_dialog_null_name) + ", 13300000001]", numbers(1));

        // contacts into the white list; the letter index jumps to the first W
        ((ViewGroup) lists.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        Activity contacts = importFrom(lists, 2);
        ViewGroup indexed = (ViewGroup) contacts.findViewById(R.id.list);
        View letters = indexed.getChildAt(1);
        touch(letters, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 22.5f / 26);
        ShadowLooper.idleMainLooper();
        assertEquals(10, ((ListView) indexed.getChildAt(0)).getFirstVisiblePosition());
        runImport(contacts, R.id.btn_import_all);
        assertEquals(60, MASMSFilter.getInstance().msfeGetNumbers(0).length);
        assertTrue(MASMSFilter.getInstance().isNumberInWhite("13800001029"));

        // the SMS inbox's senders into the white list
        runImport(importFrom(lists, 3), R.id.btn_import_all);
        assertTrue(MASMSFilter.getInstance().isNumberInWhite("13600000009"));
    }
}
