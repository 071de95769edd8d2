package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedupRun.ProcessMemory.class)
public class SpeedupRulesTest {

    @Test
    public void cleanPassSkipsSystemFilteredUnknownAndWhiteListedProcesses() {
        install("com.example.game", "Game", false);
        install("com.example.chat", "Chat", false);
        install("com.android.providers.media", "Media", false);
        install("com.example.daemon", "Daemon", false);
        processes("com.example.game", 11, 10061, 2550, "com.example.chat", 12, 10062, 900,
                "com.android.providers.media", 13, 10063, 900, // in MASafeGuard's filter (by prefix)
                "com.calbelia.CalbeLia", 14, 10064, 900, // the app itself
                "com.example.game:remote", 15, 10061, 900, // a process name no package has
                "com.example.daemon", 16, 1000, 900); // a system uid
        Map<String, Map<String, Object>> running = MemUtil.getRunningProcess(app());
        assertEquals(Set.of("com.example.game", "com.example.chat"), running.keySet());
        assertEquals(2550, running.get("com.example.game").get("mem"));

        SPUPEditDB.getInstance().insertIgnore("com.example.chat");
        assertEquals("[com.example.game]", names(MemUtil.filter(running, app())));
        ICleanUp cleanUp = new CleanUp();
        cleanUp.setContextAndListener(app(), null);
        Map<String, Float> freed = new java.util.HashMap<String, Float>();
        for (String name : running.keySet()) {
            running.get(name).put("name", name);
            freed.put(name, cleanUp.clean(running.get(name)));
        }
        assertEquals(0f, freed.get("com.example.chat"), 0f);
        assertTrue(freed.get("com.example.game") > 0);
        assertEquals("com.example.game", Shadows.shadowOf(am()).getBackgroundPackage());
        assertEquals(Set.of("com.example.game"), app().getSharedPreferences("deadline", 0).getAll().keySet());
    }

    private static String names(List<Map<String, Object>> rows) {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            out.add((String) row.get("name"));
        }
        return out.toString();
    }
}
