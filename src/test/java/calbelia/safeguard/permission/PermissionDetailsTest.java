package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Each entry set to allow, ask or forbid is stored; the network entry goes to the preferences and the netfilter. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDetailsTest {

    private ListView rows;

    private String tap(int position, int button) {
        rows.performItemClick(row(rows, position), position, position);
        row(rows, position).findViewById(button).performClick();
        return text(row(rows, position), R.id.state_tv);
    }

    private static String suLog() throws Exception {
        File f = new File(System.getenv("SU_STUB_LOG"));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void entriesAreSetAndStored() throws Exception {
        install("com.example.chat", "Chat", 10061, "android.permission.SEND_SMS", "android.permission.INTERNET");
        ListView apps = open().findViewById(R.id.list);
        apps.performItemClick(row(apps, 0), 0, 0);
        PermissionDetailsActivity d = started(PermissionDetailsActivity.class);
        View screen = d.getWindow().getDecorView();
        assertEquals("Chat", text(screen, R.id.appName_tv));
        assertEquals("2项权限", text(screen, R.id.per_number_tv));
        rows = d.findViewById(R.id.list);
        assertEquals("发送短信", text(row(rows, 0), R.id.per_name_tv));
        assertEquals("已允许", text(row(rows, 0), R.id.state_tv));

        int[] stored = PermenentData.getInstance().getAppPermission(10061).mRids;
        assertEquals("询问", tap(0, R.id.ask_btn));
        assertEquals(2, stored[1]);
        assertEquals("已禁止", tap(0, R.id.forbid_btn));
        assertEquals(1, stored[1]);
        assertEquals("已允许", tap(0, R.id.allow_btn));
        assertEquals(0, stored[1]);

        String rule = "OUTPUT -m owner --uid-owner 10061 -j REJECT";
        int before = suLog().length();
        assertEquals("联网", text(row(rows, 1), R.id.per_name_tv));
        assertEquals("已禁止", tap(1, R.id.forbid_btn));
        assertFalse(PermissionPreferences.getNetWorkingByUid(10061));
        assertEquals("iptables -D " + rule + "\niptables -A " + rule + "\n", suLog().substring(before).split("echo ")[0]);
        assertEquals("已禁止", tap(1, R.id.ask_btn));
        assertEquals("联网权限只能允许或禁止", ShadowToast.getTextOfLatestToast());
        before = suLog().length();
        assertEquals("已允许", tap(1, R.id.allow_btn));
        assertTrue(PermissionPreferences.getNetWorkingByUid(10061));
        assertTrue(suLog().substring(before).startsWith("iptables -D " + rule + "\necho "));
        assertEquals(0, stored[9]);
    }
}
