package calbelia.safeguard.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import calbelia.safeguard.Net;

/** The update check by version code (MAUpdateManager) and its confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class MAUpdateManagerTest {

    /** This app signed with sig; gives the shadow to declare what a downloaded archive holds. */
    static ShadowPackageManager signedAs(Signature sig) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {sig};
        return pm;
    }

    static PackageInfo archive(String pkg, Signature sig) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.signatures = new Signature[] {sig};
        return p;
    }

    @Test
    public void newVersionIsConfirmedDownloadedAndInstalled() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        StandInServer.release("2.0", 2, "1.新");
        Application app = RuntimeEnvironment.getApplication();
        Signature sig = new Signature(new byte[] {1, 2, 3, 4});
        signedAs(sig).setPackageArchiveInfo(new FileUtils().getSDPATH() + "CalbeLia/Update1.apk",
                archive(app.getPackageName(), sig));

        MAUpdateManager updates = MAUpdateManager.getMAUpdateManager(app);
        String url = updates.checkNewVersionCode();
        assertEquals(StandInServer.UPDATE_URL, url);
        updates.popupUpdateDialog(url);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = Shadows.shadowOf(nm).getNotification(R.string.ms_start_update);
        Net.open(Shadows.shadowOf(offer.contentIntent).getSavedIntent());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(StandInServer.file("/down/CalbeLia.apk"), Net.fileOf(Net.installer()));
    }
}
