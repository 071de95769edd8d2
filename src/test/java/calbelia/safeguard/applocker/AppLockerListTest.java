package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The installed apps are listed; tapping one locks it, tapping it again unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerListTest {

    @Test
    public void tappingAnAppLocksItAndTappingAgainUnlocksIt() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.bank", "Bank");
        AppLocker_AppLockerActivity a = openList();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView lv = (ListView) a.findViewById(R.id.listview);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Bank", rowLabel(lv, 0));
        assertEquals("Notes", rowLabel(lv, 1));

        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals("Notes已加锁", ShadowToast.getTextOfLatestToast());
        assertEquals("已加锁应用：1", text(a, R.id.launcher_interface_text));
        List<Map<String, String>> rows = new LockAppBLL(a).queryLockedAppAll();
        assertEquals(1, rows.size());
        assertEquals("com.example.notes", rows.get(0).get("packagename"));
        assertEquals("com.example.notes.Main", rows.get(0).get("classname"));
        assertEquals("Notes", rows.get(0).get("label"));

        lv.performItemClick(lv.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.permitButton).performClick();
        assertEquals("Notes已解锁", ShadowToast.getTextOfLatestToast());
        assertEquals("已加锁应用：0", text(a, R.id.launcher_interface_text));
        assertEquals(0, new LockAppBLL(a).queryLockedAppAll().size());
    }
}
