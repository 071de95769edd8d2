package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.adclean.MySharedPerferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The speed-up scan's end stores the phone's root state that the speed-up screens read (su is on PATH). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SpeedupRootStateTest {

    @Test
    public void scanEndStoresTheRootState() throws Exception {
        AppRun.launch();
        // stored before the phone had su; the scan, still running, ends after this
        app().getSharedPreferences("ad_clean", 0).edit().putBoolean("isroot", false).commit();
        waitFor(() -> Boolean.TRUE.equals(SPUPInView.btnl) && MySharedPerferences.GetInstance().getIsRoot(), 10000);
    }
}
