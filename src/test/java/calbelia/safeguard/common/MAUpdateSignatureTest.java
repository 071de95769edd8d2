package calbelia.safeguard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import calbelia.safeguard.Net;

/** Before installing a downloaded update MAUpdateManager checks its package name and signatures. */
@RunWith(RobolectricTestRunner.class)
public class MAUpdateSignatureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowPackageManager pm;
    private MAUpdateManager updates;
    private String url;

    /** Downloads the update whose archive holds what is given; gives the installer started, or null. */
    private Intent download(PackageInfo archive) throws Exception {
        if (archive != null) {
            pm.setPackageArchiveInfo(new FileUtils().getSDPATH() + "CalbeLia/Update1.apk", archive);
        }
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        updates.doUpdatePkgDownload(url);
        Net.waitFor(() -> Shadows.shadowOf(nm).getNotification(R.string.ms_start_update) == null);
        ShadowLooper.idleMainLooper();
        return Net.next();
    }

    @Test
    public void onlyThisPackageWithTheSameSignaturesIsInstalled() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        StandInServer.release("1.0", 1, "1.无");
        updates = MAUpdateManager.getMAUpdateManager(app);
        assertEquals("0", updates.checkNewVersionCode());
        StandInServer.release("1.1", 2, "1.新");
        url = updates.checkNewVersionCode();

        Signature own = new Signature(new byte[] {1, 2, 3, 4});
        Signature other = new Signature(new byte[] {9, 9, 9, 9});
        pm = MAUpdateManagerTest.signedAs(own);
        String pkg = app.getPackageName();
        assertNull(download(null)); // not a package archive
        assertNull(download(MAUpdateManagerTest.archive(pkg, other)));
        assertNull(download(MAUpdateManagerTest.archive("com.other.app", own)));
        PackageInfo twoSigners = MAUpdateManagerTest.archive(pkg, own);
        twoSigners.signatures = new Signature[] {own, other};
        assertNull(download(twoSigners));
        assertNotNull(download(MAUpdateManagerTest.archive(pkg, own)));
    }
}
