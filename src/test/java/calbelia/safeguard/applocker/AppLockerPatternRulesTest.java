package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Redraw; the guard's pattern lock screen, its tries and lockout; switching the lock type. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerPatternRulesTest {

    private static void switchTo(AppLocker_AppLockerActivity list, int button, String toast) {
        list.findViewById(R.id.launcher_imgbtn).performClick();
        ((ViewGroup) Shadows.shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patternLockCountsTriesLocksOutAndTheLockTypeSwitchesOnlyToASetPassword() throws Exception {
        install("com.example.bank", "Bank");
        AppLocker_PicChoose set = open(AppLocker_PicChoose.class);
        stroke(set, 2, 4, 6);
        set.findViewById(R.id.pic_nextbtn).performClick();
        stroke(set, 0, 4, 8);
        assertEquals("请再绘制一次图案", ShadowToast.getTextOfLatestToast());
        stroke(set, 0, 4, 8);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(set));
        AppLocker_MySharedPerferences prefs = new AppLocker_MySharedPerferences(app());
        assertTrue(prefs.getIsPicLock());

        lock("com.example.bank", "Bank");
        grantUsageAccess();
        ServiceController<AppLocker_NewService> guard = startGuard();
        comesToTop("com.example.bank");
        Intent shown = awaitStarted(3000);
        guard.destroy();
        AppLocker_TestPicLockActivity screen = open(AppLocker_TestPicLockActivity.class, shown);
        assertTrue(text(screen, R.id.pictext).endsWith("剩余尝试次数： 5"));
        stroke(screen, 0, 1, 2);
        assertTrue(text(screen, R.id.pictext).endsWith("剩余尝试次数： 4"));
        stroke(screen, 0, 4, 8);
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getbool());
        assertEquals(5, prefs.getTestCount());
        assertEquals("com.example.bank", AppLocker_NewService.pkgname);

        screen = open(AppLocker_TestPicLockActivity.class, shown);
        for (int n = 0; n < 5; n++) {
            stroke(screen, 0, 1, 2);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(text(screen, R.id.pictext).contains("错误次数过多，请等待： 3:0"));
        stroke(screen, 0, 4, 8);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
        assertTrue(text(screen, R.id.pictext).endsWith("剩余尝试次数： 5"));
        stroke(screen, 0, 4, 8);
        assertTrue(screen.isFinishing());

        AppLocker_AppLockerActivity list = openList();
        switchTo(list, R.id.dialog_choosebtn1, "请先设置数字密码");
        AppLocker_NumChoose num = open(AppLocker_NumChoose.class, Shadows.shadowOf(list).getNextStartedActivity());
        assertTrue(prefs.getIsPicLock());
        for (int n = 0; n < 2; n++) {
            type(num, "55", NUM);
            num.findViewById(R.id.num_nextbtn).performClick();
        }
        assertFalse(prefs.getIsPicLock());
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(num));
        switchTo(list, R.id.dialog_choosebtn2, "已切换为图案密码");
        assertTrue(prefs.getIsPicLock());
        assertEquals(null, started(list));
    }
}
