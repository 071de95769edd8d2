package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;

/** Rows, buttons, prompts and records name and change the rid the SDK means, first to last. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRidOrderTest {

    @Test
    public void everyPlaceUsesTheSameRid() throws Exception {
        install("com.example.chat", "Chat", 10061, "android.permission.RECEIVE_SMS", "android.permission.CALL_PHONE",
                "android.permission.INTERNET", "android.permission.READ_CALL_LOG");
        ListView apps = open().findViewById(R.id.list);
        apps.performItemClick(row(apps, 0), 0, 0);
        ListView rows = started(PermissionDetailsActivity.class).findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            names.add(text(row(rows, i), R.id.per_name_tv));
        }
        assertEquals(Arrays.asList("拨打电话", "读取通话记录", "联网", "读取通知"), names);

        row(rows, 3).findViewById(R.id.ask_btn).performClick();
        row(rows, 0).findViewById(R.id.forbid_btn).performClick();
        int[] rids = manager().getPermissionTable().getItemByUid(10061).mRids;
        assertEquals(1, rids[0]);
        assertEquals(2, rids[14]);
        assertEquals(0, rids[3]);
        assertEquals(0xFFFF, rids[1]);

        java.util.concurrent.FutureTask<Integer> f = ask(request(10061, 14, 2));
        PermissionRequestDialog d = started(PermissionRequestDialog.class);
        assertEquals("Chat正在请求：读取通知", text(d.getWindow().getDecorView(), R.id.contentView));
        d.findViewById(R.id.permitButton).performClick();
        assertEquals(0, (int) f.get());
        callback().onHandleAslynRequest(request(10061, 0, 1));
        RecordAdapter records = new RecordAdapter(d);
        assertEquals("拨打电话 拒绝 0秒前", text(records.getView(0, null, null), R.id.per_num_tv));
        assertEquals(Arrays.asList("Chat", "读取通知 允许 0秒前"), AppRun.texts(records.getView(1, null, null)));
    }
}
