package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import calbelia.safeguard.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = SpeedupRun.ProcessMemory.class)
public class SpeedupFragmentTest {

    @Test
    public void scanReportsMemoryUseAndCleanEndsBackgroundAppsAndReportsTheMegabytesFreed() throws Exception {
        install("com.example.game", "Game", false);
        install("com.example.chat", "Chat", false);
        processes("com.example.game", 2001, 10061, 30000, "com.example.chat", 2002, 10062, 20000);
        SPUPEditDB.getInstance().insertIgnore("com.example.chat");
        memory(4L * 1024 * 1024, 512); // 87% in use

        SPUPInView dial = launchAndScan();
        List<String> drawn = AppRun.drawn(dial);
        assertTrue(drawn.toString(), drawn.contains("较差") && drawn.contains("剩余内存：512M"));

        tapDial(dial, 0);
        memory(4L * 1024 * 1024, 612);
        waitFor(() -> ShadowToast.showedToast("已清理内存：100M"), 10000);
        assertEquals("com.example.game", Shadows.shadowOf(am()).getBackgroundPackage());
        SharedPreferences deadline = app().getSharedPreferences("deadline", 0);
        assertEquals(java.util.Set.of("com.example.game"), deadline.getAll().keySet());
        waitFor(() -> AppRun.drawn(dial).contains("剩余内存：612M"), 5000);

        tapDial(dial, 0); // nothing more to free: the gain counts from the last clean
        waitFor(() -> ShadowToast.showedToast("已是最佳状态。"), 10000);
    }
}
