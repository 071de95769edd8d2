package calbelia.safeguard;

import static org.junit.Assert.*;

import android.app.Application;

import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import calbelia.safeguard.speedup.MAGlobolSettings;

/** The app registers itself a second after it starts and every 3 hours, and commits a new version once. */
@RunWith(RobolectricTestRunner.class)
public class MAAutoDoHandlerTest {

    private static void after(long hours, int registers, int commits) throws Exception {
        ShadowLooper.idleMainLooper(hours == 0 ? 1000 : hours * 3600 * 1000, TimeUnit.MILLISECONDS);
        Net.waitFor(() -> StandInServer.requests("register.php").size() == registers
                && StandInServer.requests("ma_android_update.php").size() == commits);
        Thread.sleep(300);
        assertEquals(commits, StandInServer.requests("ma_android_update.php").size());
        Net.waitFor(() -> MAGlobolSettings.getMAVersionName().length() > 0);
    }

    @Test
    public void registersAndCommitsEachNewVersionOnce() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        after(0, 1, 1);
        Map<String, String> reg = StandInServer.requests("register.php").get(0).form;
        assertEquals("MA:1.0", reg.get("cs_version"));
        assertEquals("calbelia", reg.get("cs_channel"));
        assertEquals("320", reg.get("sc_width"));
        assertEquals("1.0", StandInServer.requests("ma_android_update.php").get(0).form.get("cs_version"));
        assertEquals("1.0", MAGlobolSettings.getMAVersionName());
        assertEquals("calbelia", MAGlobolSettings.getMAChanel());

        // same version 3 hours later: registered again, nothing to commit; a new version is committed
        after(3, 2, 1);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        after(3, 3, 2);
        Net.waitFor(() -> "1.1".equals(MAGlobolSettings.getMAVersionName()));
    }
}
