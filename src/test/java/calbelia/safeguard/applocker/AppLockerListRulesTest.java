package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import calbelia.safeguard.common.MAF_Loanding_Controls;

/** This app is left out; locked apps come first; loading can't be backed out of. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerListRulesTest {

    private static int icon(ListView lv, int row) {
        ImageView v = (ImageView) lv.getChildAt(row).findViewById(R.id.lock_image);
        return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thisAppIsLeftOutLockedAppsComeFirstLoadingHoldsBackAndCancelKeepsTheLock() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        boolean selfListed = false;
        for (ResolveInfo r : app().getPackageManager().queryIntentActivities(launcher, 0)) {
            selfListed |= r.activityInfo.packageName.equals(app().getPackageName());
        }
        assertTrue(selfListed);
        install("com.example.bank", "Bank");
        install("com.example.notes", "Notes");
        install("com.example.zoo", "Zoo");
        lock("com.example.zoo", "Zoo");

        AppLocker_AppLockerActivity a = openList();
        ListView lv = (ListView) a.findViewById(R.id.listview);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Zoo", rowLabel(lv, 0));
        assertEquals("Bank", rowLabel(lv, 1));
        assertEquals("Notes", rowLabel(lv, 2));
        assertEquals(R.drawable.applocker_locked, icon(lv, 0));
        assertEquals(R.drawable.applocker_unlock, icon(lv, 1));

        MAF_Loanding_Controls.StartLoanding(a);
        ShadowLooper.idleMainLooper();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof Loanding_Control_Dialog);
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("正在加载，请稍候", ShadowToast.getTextOfLatestToast());
        assertTrue(wait.isShowing());
        MAF_Loanding_Controls.StopLoanding();
        ShadowLooper.idleMainLooper();
        assertFalse(wait.isShowing());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals(1, new LockAppBLL(a).queryLockedAppAll().size());
        assertEquals(R.drawable.applocker_locked, icon(lv, 0));
    }
}
