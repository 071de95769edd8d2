package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calbelia.safeguard.speedup.MSToolsBox;

/** A nine-dot pattern is set and confirmed; a confirmation that differs is refused. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerPatternTest {

    @Test
    public void patternIsSetConfirmedAndThenOpensTheLogin() {
        MSToolsBox box = Robolectric.buildActivity(MSToolsBox.class).setup().get();
        box.findViewById(R.id.processlock_spup).performClick();
        AppLocker_Login login = open(AppLocker_Login.class, next(box));
        AppLocker_ChooseActivity choose = open(AppLocker_ChooseActivity.class, next(login));
        choose.findViewById(R.id.s_choose_btn2).performClick();
        AppLocker_PicChoose set = open(AppLocker_PicChoose.class, next(choose));
        stroke(set, 0, 4, 8, 5);
        assertEquals("请再绘制一次图案", ShadowToast.getTextOfLatestToast());
        stroke(set, 0, 1, 2, 5);
        assertEquals("两次图案不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertNull(next(set));
        stroke(set, 0, 4, 8, 5);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(set));
        assertTrue(set.isFinishing());

        box.findViewById(R.id.processlock_spup).performClick();
        login = open(AppLocker_Login.class, next(box));
        stroke(login, 0, 4, 8);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        stroke(login, 0, 4, 8, 5);
        assertEquals("密码正确，已解锁", ShadowToast.getTextOfLatestToast());
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(login));
    }
}
