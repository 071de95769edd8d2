package calbelia.safeguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.antivirus.AntivirusManager;

/** The native masmsfilter library, through MASMSFilter and AntivirusManager as the program calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativeEngineTest {

    @Test
    public void smsAndCallFilterFollowTheNumberListsAndRules() {
        PhoneData.install("com.android.contacts");
        MASMSFilter filter = MASMSFilter.getInstance();
        filter.msfeAddBalckNumber(new String[] {"", "13912345678"});
        assertTrue(filter.isNumberInBlack("+8613912345678"));
        assertTrue(filter.checkSpamSMS("明天见", "13912345678", "GSM"));
        assertTrue(filter.isBlockNumber("13912345678"));
        assertFalse(filter.isBlockNumber("13800000001"));

        // the engine's keyword rule marks spam from an unknown sender; plain text passes
        assertTrue(filter.checkSpamSMS("本公司代开各类发票", "13800000001", "GSM"));
        assertFalse(filter.checkSpamSMS("晚上一起吃饭吗", "13800000001", "GSM"));

        // a white-listed sender passes even with that text
        filter.msfeAddWhiteNumbers(new String[][] {{"老王", "13800000002"}});
        assertFalse(filter.checkSpamSMS("本公司代开各类发票", "13800000002", "GSM"));

        // the lists are kept in the engine's files
        assertTrue(filter.msfeFinalizeEng());
        assertTrue(filter.msfeInitializeEng(filter.EgnPath()));
        assertTrue(filter.isNumberInBlack("13912345678"));
        assertTrue(filter.isNumberInWhite("13800000002"));
    }

    @Test
    public void dexScanReportsADefinedSignatureAndPassesACleanDex() throws Exception {
        AntivirusManager av = AntivirusManager.getInstance();
        String noVirus = RuntimeEnvironment.getApplication().getString(com.calbelia.CalbeLia.R.string.ma_pkg_no_v);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";

        Map<String, String> infected = av.doMAScanInternal(info, copy("infected.apk"), "播放器");
        String desc = infected.get(AntivirusManager.APP_SCAN_DES);
        assertTrue(desc, desc.contains("伪装成播放器"));
        assertTrue(desc, desc.contains("远程控制手机"));

        Map<String, String> clean = av.doMAScanInternal(info, copy("clean.apk"), "你好");
        assertEquals(noVirus, clean.get(AntivirusManager.APP_SCAN_DES));
    }

    private static String copy(String resource) throws Exception {
        return AppRun.copy(resource, new File(RuntimeEnvironment.getApplication().getCacheDir(), resource)).getPath();
    }
}
