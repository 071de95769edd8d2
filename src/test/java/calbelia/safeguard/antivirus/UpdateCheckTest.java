package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

/** Job: the tab menu's definitions update runs the SDK's update check and reports its end. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void menuRunsTheDefinitionsUpdateCheck() throws Exception {
        MainActivity main = AppRun.launch().get();
        AvRun.antivirusTab(main);
        AvRun.menu(main, "病毒库更新");
        assertTrue(ShadowToast.showedToast("正在检查病毒库更新"));
        AppRun.until(() -> ShadowToast.showedToast("病毒库更新完成"));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
