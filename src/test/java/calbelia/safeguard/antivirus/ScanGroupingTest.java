package calbelia.safeguard.antivirus;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.speedup.SPUPEditDB;

/** Rules of the full scan: which app lands in danger or safe, which are left out, and SD-card packages. */
@RunWith(RobolectricTestRunner.class)
public class ScanGroupingTest {
    @Test
    public void fullScanSortsAppsIntoDangerAndSafe() throws Exception {
        AppRun.installApk("com.example.player", "播放器", "infected.apk");
        AppRun.installApk("com.example.hello", "你好", "clean.apk");
        // detected, though its description names none of the four actions
        AppRun.installApk("com.example.remote", "遥控", "geinimi.apk");
        // on the engine's skip list: not dex-scanned, so safe
        AppRun.installApk("com.android.vending", "商店", "infected.apk");
        // quarantined apps are not scanned at all
        AppRun.installApk("com.example.locked", "已隔离", "infected.apk");
        SPUPEditDB.getInstance().insertGeli("com.example.locked");
        // an apk file on the SD card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.copy("sdcard.apk", new File(Environment.getExternalStorageDirectory(), "download/sdplayer.apk"));

        MainActivity main = AppRun.launch().get();
        AvRun.fullScan(main, AvRun.antivirusTab(main));
        assertEquals(Arrays.asList("com.example.player", "com.example.remote", "com.example.sdplayer"),
                AvRun.names(AntivirusFragment.maScanResultDanger));
        assertEquals(Arrays.asList("com.example.hello", "com.android.vending"),
                AvRun.names(AntivirusFragment.maScanResultSafe));
        Map<String, String> sd = AntivirusFragment.maScanResultDanger.get(2);
        assertEquals("2", sd.get(AntivirusFragment.APP_TYPE));
        assertEquals("SD播放器", sd.get(AntivirusManager.APP_MAP_LABEL));
        assertEquals("0", AntivirusFragment.maScanResultSafe.get(1).get(AntivirusFragment.APP_TYPE));
        assertEquals("未发现可疑行为", AntivirusFragment.maScanResultSafe.get(1).get(AntivirusManager.APP_SCAN_DES));
        assertEquals(0, AntivirusFragment.resultVirus.size());
    }
}
