package com.calbelia.MATrafficstates;

import static com.calbelia.MATrafficstates.OldTraffic.*;
import static org.junit.Assert.*;

import android.content.*;
import android.net.*;
import calbelia.safeguard.AppRun;
import calbelia.safeguard.trafficstates.TrafficKit;
import com.calbelia.CalbeLia.OldRun;
import com.calbelia.CalbeLia.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** An installed app gets a row, its bytes are kept at shutdown, the app list shows them, a removed app goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficKit.UidTraffic.class)
public class OldAppTrafficTest {

    @Test
    public void installedAppsAreCountedKeptAtShutdownListedAndDroppedWhenRemoved() throws Exception {
        DataModify.getInstance(app()); // the traffic tables exist before these apps come
        install("com.example.game", "Game", 10077);
        install("com.example.chat", "Chat", 10078);
        TrafficKit.UidTraffic.BYTES.put(10077, 5 * MB);
        TrafficKit.UidTraffic.BYTES.put(10078, 0L);

        deliver(ShutDownReciver.class, new Intent(Intent.ACTION_SHUTDOWN));
        // after the restart the counters start again
        TrafficKit.UidTraffic.BYTES.put(10077, MB);
        List<String> rows = AppRun.texts(OldRun.start(new Intent().setClass(app(), UIDList.class)).findViewById(R.id.uidlist));
        assertEquals(Arrays.asList("Game", "6.0 M", "Chat", "0.0M"), rows.subList(0, 4));

        deliver(PackageReciver.class, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        rows = AppRun.texts(OldRun.start(new Intent().setClass(app(), UIDList.class)).findViewById(R.id.uidlist));
        assertEquals("Game", rows.get(0));
        assertFalse(rows.contains("Chat"));
    }

    private static void install(String pkg, String label, int uid) throws Exception {
        TrafficKit.install(pkg, label, uid);
        deliver(PackageReciver.class, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }
}
