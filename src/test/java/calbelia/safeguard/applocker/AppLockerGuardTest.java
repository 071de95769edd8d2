package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** A locked app coming to the top brings up the lock screen; only the right password passes. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerGuardTest {

    @Test
    public void lockedAppOnTopShowsTheLockScreenAndOnlyTheRightPasswordLetsItThrough() throws Exception {
        install("com.example.bank", "Bank");
        setNumberPassword("2468");
        lock("com.example.bank", "Bank");
        grantUsageAccess();
        ServiceController<AppLocker_NewService> guard = startGuard();
        assertNull(awaitStarted(1000));

        comesToTop("com.example.bank");
        Intent shown = awaitStarted(3000);
        AppLocker_NumLockInterface screen = open(AppLocker_NumLockInterface.class, shown);
        assertEquals("com.example.bank", shown.getStringExtra("pkname"));
        assertTrue(text(screen, R.id.numlock_text).startsWith("'Bank'已被锁定"));
        type(screen, "1111", LOCK);
        screen.findViewById(R.id.numlock_nextbtn).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.numlock_btnc).performClick();
        type(screen, "2468", LOCK);
        screen.findViewById(R.id.numlock_nextbtn).performClick();
        assertTrue(screen.isFinishing());
        assertNull(awaitStarted(2000));
        guard.destroy();
    }
}
