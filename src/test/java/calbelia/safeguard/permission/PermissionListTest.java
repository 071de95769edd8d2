package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import calbelia.safeguard.AppRun;

/** The list of apps with their permission tables, and the request records. */
@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {

    @Test
    public void listShowsAppsWithTheirPermissionsAndTheRecords() throws Exception {
        // a cache file left empty by an interrupted write counts as no cache
        new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "permission_record.data").createNewFile();
        install("com.example.chat", "Chat", 10061, "android.permission.SEND_SMS", "android.permission.INTERNET");
        install("com.example.maps", "Maps", 10062, "android.permission.ACCESS_FINE_LOCATION");
        install("com.example.clock", "Clock", 10063);
        PermissionActivity a = open();
        ListView list = a.findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        String shown = AppRun.texts(list).toString();
        assertEquals(shown, 2, list.getChildCount());
        assertTrue(shown, shown.contains("Chat, 2项权限") && shown.contains("Maps, 1项权限"));
        assertFalse(a.findViewById(R.id.RelativeLayout_bottom).isShown());

        callback().onHandleAslynRequest(request(10062, 12, 0));
        a.findViewById(R.id.radio_log).performClick();
        assertEquals(Arrays.asList("Maps", "获取GPS位置 允许 0秒前"), AppRun.texts(row(list, 0)));
        assertEquals(1, list.getChildCount());
        assertTrue(a.findViewById(R.id.RelativeLayout_bottom).isShown());

        a.findViewById(R.id.btn_detele_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
        assertEquals("记录已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout_bottom).getVisibility());
    }
}
