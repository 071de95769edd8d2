package calbelia.safeguard.speedup;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import calbelia.safeguard.*;

/** The companion apps' downloads. Installs go through a singleton keeping the first test's context. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompanionDownloadTest {

    private static final Class<?>[] SCREENS = {MSPrivateSpaceIn.class, MSFindbackIn.class, MSFamilyIn.class,
            MSWdjSuopinIn.class};
    private static final int[] BUTTONS = {R.id.ms_private_space_btn, R.id.ms_findback_btn, R.id.ms_findback_btn,
            R.id.ms_apps_btn};
    private static final String[] FILES = {"/down/privatespace-3.01.apk|/Update7.apk",
            "/down/MAFindBack.apk|/MAFindBack.apk", "/down/MAFamily.apk|/MAFamily.apk",
            "/files/launcher/latest/screen-suoping_moanweishi_hl.apk|/wdjsuopin.apk"};
    private static final String[] FAILED = {"隐私空间下载失败", "手机找回下载失败", "家庭守护下载失败", "下载失败"};

    @SuppressWarnings("unchecked")
    private static void permit(int i) {
        Activity a = Robolectric.buildActivity((Class<Activity>) SCREENS[i]).setup().get();
        a.findViewById(BUTTONS[i]).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permitButton).performClick();
    }

    private static Intent shortcut() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MS_LaunchIcon_Download.class);
        i.setSourceBounds(new Rect(10, 100, 90, 180));
        return i;
    }

    @Test
    public void eachCompanionIsDownloadedAndInstalled() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        for (int i = 0; i < SCREENS.length; i++) {
            permit(i);
            Intent install = Net.installer();
            String[] file = FILES[i].split("\\|");
            assertTrue(install.getDataString(), install.getDataString().endsWith(file[1]));
            assertArrayEquals(StandInServer.file(file[0]), Net.fileOf(install));
        }
        // the launcher shortcut downloads the family app, showing the percentage on the icon
        Activity icon = Robolectric.buildActivity(MS_LaunchIcon_Download.class, shortcut()).setup().get();
        assertArrayEquals(StandInServer.file("/down/MAFamily.apk"), Net.fileOf(Net.installer()));
        assertEquals("100%", ((TextView) icon.findViewById(112)).getText().toString());
        assertTrue(icon.isFinishing());
    }

    @Test
    public void failedDownloadsShowTheirMessage() throws Exception {
        Net.wifi(true);
        StandInServer.stop();
        for (int i = 0; i < SCREENS.length; i++) {
            permit(i);
            final String failed = FAILED[i];
            Net.waitFor(() -> failed.equals(Net.toast()));
        }
        // the launcher shortcut's download fails: its screen and animation go
        Activity failing = Robolectric.buildActivity(MS_LaunchIcon_Download.class, shortcut()).setup().get();
        Net.waitFor(failing::isFinishing);
        Net.wifi(false);
        Activity icon = Robolectric.buildActivity(MS_LaunchIcon_Download.class, shortcut()).setup().get();
        assertEquals("当前无网络，请打开网络后再下载", Net.toast());
        assertTrue(icon.isFinishing());
    }
}
