package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

/** Job: fast scan from the dial's centre button, then a full scan from the tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusScanTest {
    @Test
    public void dialRunsFastScanAndMenuRunsFullScan() throws Exception {
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        MainActivity main = AppRun.launch().get();
        final AntivirusView dial = AvRun.antivirusTab(main);
        assertEquals(AntivirusPreferences.DEFALUT, AntivirusPreferences.getAntivirusState());

        AvRun.tapCentre(dial);
        AppRun.until(() -> AntivirusPreferences.getAntivirusState() != AntivirusPreferences.DEFALUT);
        assertEquals(1.0f, (Float) ReflectionHelpers.getField(dial, "rate"), 0f);
        assertTrue(!dial.getIsScanning() && !dial.getHasVirus());
        assertEquals(AntivirusPreferences.NO_VIRUS, AntivirusPreferences.getAntivirusState());
        assertNotEquals("2010-09-01", AntivirusPreferences.getLastScanTime());
        // the fast scan keeps only the scanner's virus verdicts; installed apps get no local scan
        assertTrue(AntivirusFragment.maScanResultDanger.isEmpty() && AntivirusFragment.maScanResultSafe.isEmpty());

        AvRun.fullScan(main, dial);
        assertEquals(Collections.singletonList("com.example.player"), AvRun.names(AntivirusFragment.maScanResultDanger));
        assertEquals(Collections.singletonList("com.example.hello"), AvRun.names(AntivirusFragment.maScanResultSafe));
        assertTrue(AntivirusFragment.maScanResultDanger.get(0).get(AntivirusManager.APP_SCAN_DES).contains("发送短信"));
        assertEquals(AntivirusPreferences.NO_VIRUS, AntivirusPreferences.getAntivirusState());
        // no virus verdict, so no report opens by itself
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
