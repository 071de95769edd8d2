package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.*;
import static org.junit.Assert.*;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** A repeat within 5 seconds for the same uid and rid reuses the last answer; other uids, rids and later repeats do not. */
@RunWith(RobolectricTestRunner.class)
public class PermissionReuseTest {

    private static int answer(int uid, int rid, int button) throws Exception {
        java.util.concurrent.FutureTask<Integer> f = ask(request(uid, rid, 2));
        started(PermissionRequestDialog.class).findViewById(button).performClick();
        return f.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void repeatsWithinFiveSecondsReuseTheLastAnswer() throws Exception {
        install("com.example.chat", "Chat", 10061, "android.permission.SEND_SMS", "android.permission.READ_SMS");
        install("com.example.mail", "Mail", 10062, "android.permission.SEND_SMS");
        open();
        List<RecordItem> records = PermenentData.getInstance().getRecords();
        assertEquals(0, answer(10061, 1, R.id.permitButton));
        assertEquals(0, (int) ask(request(10061, 1, 2)).get(2, TimeUnit.SECONDS));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, answer(10061, 4, R.id.rejectButton));
        assertEquals(1, answer(10062, 1, R.id.rejectButton));
        assertEquals(3, records.size());

        callback().onHandleAslynRequest(request(10061, 4, 1));
        assertEquals(3, records.size());
        callback().onHandleAslynRequest(request(10061, 12, 1));
        callback().onHandleAslynRequest(request(10061, 12, 1));
        assertEquals(4, records.size());

        Thread.sleep(5000);
        assertEquals(1, answer(10061, 1, R.id.rejectButton));
        callback().onHandleAslynRequest(request(10061, 12, 0));
        assertEquals(6, records.size());
        assertEquals(0, records.get(0).state);
        assertEquals(1, records.get(1).state);
    }
}
