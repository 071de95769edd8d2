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

/** First use sets a number password; the login takes it and refuses a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerLoginTest {

    @Test
    public void firstUseSetsAPasswordThenLoginTakesItAndRefusesAWrongOne() {
        MSToolsBox box = Robolectric.buildActivity(MSToolsBox.class).setup().get();
        box.findViewById(R.id.processlock_spup).performClick();
        AppLocker_Login login = open(AppLocker_Login.class, next(box));
        assertTrue(login.isFinishing());
        AppLocker_ChooseActivity choose = open(AppLocker_ChooseActivity.class, next(login));
        choose.findViewById(R.id.s_choose_btn1).performClick();
        AppLocker_NumChoose set = open(AppLocker_NumChoose.class, next(choose));
        type(set, "2468", NUM);
        set.findViewById(R.id.num_nextbtn).performClick();
        type(set, "2468", NUM);
        set.findViewById(R.id.num_nextbtn).performClick();
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(set));

        box.findViewById(R.id.processlock_spup).performClick();
        login = open(AppLocker_Login.class, next(box));
        assertFalse(login.isFinishing());
        type(login, "1357", NUM);
        login.findViewById(R.id.num_nextbtn).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.num_edit));
        assertNull(next(login));
        type(login, "2468", NUM);
        login.findViewById(R.id.num_nextbtn).performClick();
        assertEquals("密码正确", ShadowToast.getTextOfLatestToast());
        assertEquals(AppLocker_AppLockerActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }
}
