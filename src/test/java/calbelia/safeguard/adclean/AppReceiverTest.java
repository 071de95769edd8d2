package calbelia.safeguard.adclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdKit.ArtDexFile.class)
public class AppReceiverTest {

    /**
     * Robolectric registers the manifest's receivers without their data scheme, so a package
     * broadcast ("package:NAME") reaches none of them: deliver it to every receiver the manifest
     * resolves it to, as Android does.
     */
    static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertTrue(receivers.toString(), receivers.toString().contains(AppReceiver.class.getName()));
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, new Intent(intent));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installedAppWithAdsIsStoredAndRemovalDropsItsRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApInterceptBLL bll = new ApInterceptBLL(app);
        ApInterceptPAR par = new ApInterceptPAR();
        par.setPkgName("com.example.reader");
        AdKit.install("com.example.reader", "阅读器", new String[] {"cn.domob.android.ads.AdView"}, "android.permission.READ_SMS");
        AdKit.install("com.example.notes", "便签", new String[] {"com.example.notes.Main"}, "android.permission.READ_SMS");

        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.reader")));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        AdKit.await(() -> shadowOf(nm).getNotification(12345) != null);
        assertEquals(ADCleanFragment.LEVEL2, bll.queryOneApp(par).get("level"));
        assertEquals(1, bll.queryAllpkgname().size());
        assertEquals("[com.example.reader]", MySharedPerferences.GetInstance().getNewApplist().toString());
        Notification n = shadowOf(nm).getNotification(12345);
        assertTrue(String.valueOf(n.tickerText), String.valueOf(n.tickerText).contains("阅读器"));

        BanPkgPAR ban = new BanPkgPAR();
        ban.setPkgName("com.example.reader");
        new BanPkgBLL(app).insertOnePkgName(ban);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.reader")));
        ShadowLooper.idleMainLooper();
        assertNull(bll.queryOneApp(par));
        assertFalse(new BanPkgBLL(app).queryAllpkgname().contains("com.example.reader"));
    }
}
