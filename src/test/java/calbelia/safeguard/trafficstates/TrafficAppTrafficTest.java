package calbelia.safeguard.trafficstates;

import static calbelia.safeguard.trafficstates.TrafficKit.*;
import static org.junit.Assert.*;

import android.content.*;
import android.view.*;
import android.widget.*;
import calbelia.safeguard.*;
import com.calbelia.CalbeLia.R;
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Per-app traffic sorted by use, with each app's mobile and Wi-Fi switch sent to iptables through su. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficKit.UidTraffic.class)
public class TrafficAppTrafficTest {

    @Test
    public void appsAreListedByUseAndTheirSwitchesBlockTheirNetworks() throws Exception {
        app().getSharedPreferences("ad_clean", 0).edit().putBoolean("isroot", true).commit();
        install("com.example.game", "Game", 10077);
        install("com.example.reader", "Reader", 10078);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.reader");
        TrafficKit.UidTraffic.BYTES.put(10077, 2 * MB);
        TrafficKit.UidTraffic.BYTES.put(10078, 7 * MB);

        MS_TR_AppDetails details = Robolectric.buildActivity(MS_TR_AppDetails.class,
                new Intent(app(), MS_TR_AppDetails.class)).setup().get();
        ListView rows = (ListView) details.findViewById(R.id.listView);
        assertEquals("[移动数据流量排行, Reader, 7.0 M, Game, 2.0 M, 安全卫士, 0.0M]",
                AppRun.texts(details.getWindow().getDecorView()).toString());

        View game = rows.getChildAt(1);
        String before = suLog();
        game.findViewById(R.id.mobile).performClick();
        assertEquals("Game已禁止使用移动网络", ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.wifi).performClick();
        String sent = suLog().substring(before.length());
        assertTrue(sent, sent.contains("iptables -A OUTPUT -o rmnet+ -m owner --uid-owner 10077 -j REJECT\n"));
        assertTrue(sent, sent.contains("iptables -A OUTPUT -o wlan+ -m owner --uid-owner 10077 -j REJECT\n"));

        before = suLog();
        game.findViewById(R.id.mobile).performClick();
        assertEquals("Game已允许使用移动网络", ShadowToast.getTextOfLatestToast());
        sent = suLog().substring(before.length());
        assertTrue(sent, sent.contains("iptables -D OUTPUT -o rmnet+ -m owner --uid-owner 10077 -j REJECT\n"));
        assertTrue(sent, !sent.contains("iptables -A"));
    }

    private static String suLog() throws Exception {
        File log = new File(System.getenv("SU_STUB_LOG"));
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }
}
