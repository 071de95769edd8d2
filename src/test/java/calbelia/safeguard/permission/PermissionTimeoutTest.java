package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.*;
import static org.junit.Assert.*;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** An unanswered prompt counts down and is rejected after 30 seconds; the entry stays "ask". */
@RunWith(RobolectricTestRunner.class)
public class PermissionTimeoutTest {

    @Test
    public void unansweredPromptIsRejectedAfterThirtySeconds() throws Exception {
        install("com.example.chat", "Chat", 10061, "android.permission.RECORD_AUDIO");
        open();
        manager().updatePermissionTable(10061, 13, 2);
        long start = System.currentTimeMillis();
        FutureTask<Integer> answer = ask(request(10061, 13, 2));
        PermissionRequestDialog d = started(PermissionRequestDialog.class);
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        String left = text(d.getWindow().getDecorView(), R.id.timeView);
        assertTrue(left, left.matches("2[0-8]秒后自动拒绝"));
        assertFalse(answer.isDone());

        assertEquals(1, (int) answer.get(40, TimeUnit.SECONDS));
        long waited = System.currentTimeMillis() - start;
        assertTrue(String.valueOf(waited), waited >= 29000 && waited < 35000);
        assertTrue(d.isFinishing());
        assertEquals(1, PermenentData.getInstance().getRecords().get(0).state);
        assertEquals(2, manager().getPermissionTable().getItemByUid(10061).mRids[13]);
    }
}
