package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdKit.ArtDexFile.class)
public class AdRulesTest {

    private static Map<String, String> row(String pkg) {
        ApInterceptPAR par = new ApInterceptPAR();
        par.setPkgName(pkg);
        return new ApInterceptBLL(RuntimeEnvironment.getApplication()).queryOneApp(par);
    }

    @Test
    public void oneRiskyPermissionMakesLevel2AndAnAppIsStoredOnce() throws Exception {
        String[] ads = {"com.baidu.mobads.AdView"};
        AdKit.install("com.example.a", "甲", ads, "android.permission.INTERNET", "android.permission.GET_TASKS",
                "android.permission.REBOOT", "android.permission.CHANGE_NETWORK_STATE", "com.example.permission.OWN");
        AdKit.install("com.example.b", "乙", ads);
        AdKit.install("com.example.c", "丙", ads, "android.permission.INTERNET", "android.permission.SYSTEM_ALERT_WINDOW");
        // a second launcher activity: the scan meets the app twice
        ComponentName second = new ComponentName("com.example.c", "com.example.c.Other");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(second);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(second, launcher);

        AdKit.tap(AdScanTest.openAdTab(), false);
        AdKit.await(() -> !ADclean_Bit_View.btnb);
        ShadowLooper.idleMainLooper();

        assertEquals(ADCleanFragment.LEVEL1, row("com.example.a").get("level"));
        assertEquals(" 访问网络 获取最近运行的应用 重启手机 改变网络状态", row("com.example.a").get("permissions"));
        assertEquals(ADCleanFragment.LEVEL1, row("com.example.b").get("level"));
        assertEquals("", row("com.example.b").get("permissions"));
        assertEquals(ADCleanFragment.LEVEL2, row("com.example.c").get("level"));
        assertEquals(3, new ApInterceptBLL(RuntimeEnvironment.getApplication()).queryAllpkgname().size());
        assertEquals(1, MySharedPerferences.GetInstance().getLevel2AppCountTemp());

        // reinstalled with a risky permission: its row is updated, not added
        AdKit.install("com.example.a", "甲", ads, "android.permission.READ_SMS");
        AppReceiverTest.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")));
        AdKit.await(() -> ADCleanFragment.LEVEL2.equals(row("com.example.a").get("level")));
        assertEquals(3, new ApInterceptBLL(RuntimeEnvironment.getApplication()).queryAllpkgname().size());
        assertEquals(ADCleanFragment.STATE1, row("com.example.a").get("apstate"));
    }
}
