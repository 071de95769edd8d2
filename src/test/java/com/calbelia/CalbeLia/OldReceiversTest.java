package com.calbelia.CalbeLia;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.antivirus.AntivirusManager;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** The older version's boot, unlock and locale receivers, reached through the manifest's filters. */
@RunWith(RobolectricTestRunner.class)
public class OldReceiversTest {

    /** Sends the broadcasts and gives the services they asked to start. */
    private static List<String> started(String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        List<String> out = new ArrayList<String>();
        for (String action : actions) {
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                out.add(action + " " + i.getComponent().getClassName());
            }
        }
        return out;
    }

    @Test
    public void bootAndUnlockStartTheSecureService_onlyWhileItIsSwitchedOn() {
        String service = " calbelia.safeguard.CalbeLiaService";
        List<String> on = started(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT);
        assertTrue(on.toString(), on.containsAll(Arrays.asList(Intent.ACTION_BOOT_COMPLETED + service,
                Intent.ACTION_USER_PRESENT + service)));
        MAGlobolSettings.setMaSecureServiceOn(false);
        List<String> off = started(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT);
        assertFalse(off.toString(), off.contains(Intent.ACTION_BOOT_COMPLETED + service));
        assertFalse(off.toString(), off.contains(Intent.ACTION_USER_PRESENT + service));
    }

    @Test
    public void localeChangeWritesTheVirusDescriptionsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        File des = new File(AntivirusManager.getInstance().getPkgAnalyseBufferPath(), "mavirondes.des");
        des.delete();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        byte[] raw = app.getResources().openRawResource(R.raw.mavirondes).readAllBytes();
        assertArrayEquals(raw, Files.readAllBytes(des.toPath()));
    }
}
