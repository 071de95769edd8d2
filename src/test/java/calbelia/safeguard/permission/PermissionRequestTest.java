package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A request for an "ask" entry shows the prompt; the user's answer goes back to the waiting caller. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void askEntryPromptsAndTheAnswerReturnsToTheCaller() throws Exception {
        install("com.example.chat", "Chat", 10061, "android.permission.SEND_SMS");
        open();
        manager().updatePermissionTable(10061, 1, 2);

        FutureTask<Integer> answer = ask(request(10061, 1, 2));
        PermissionRequestDialog d = started(PermissionRequestDialog.class);
        assertEquals("Chat正在请求：发送短信", text(d.getWindow().getDecorView(), R.id.contentView));
        Thread.sleep(300);
        assertFalse(answer.isDone());

        ((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
        d.findViewById(R.id.rejectButton).performClick();
        assertEquals(1, (int) answer.get(5, TimeUnit.SECONDS));
        assertTrue(d.isFinishing());
        assertEquals(1, manager().getPermissionTable().getItemByUid(10061).mRids[1]);
        RecordItem r = PermenentData.getInstance().getRecords().get(0);
        assertEquals(10061, r.uid);
        assertEquals(1, r.rid);
        assertEquals(1, r.state);
    }
}
