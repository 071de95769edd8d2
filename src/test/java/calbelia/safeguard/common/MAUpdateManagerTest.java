package calbelia.safeguard.common;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;

import com.calbelia.CalbeLia.R;
import com.calbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import calbelia.safeguard.Net;

/** The update check by version code (MAUpdateManager), its confirmation screen and the check before install. */
@RunWith(RobolectricTestRunner.class)
public class MAUpdateManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
    private final ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());

    /** The downloaded archive parses as pkg signed with the signatures given (none: not an archive). */
    private void archive(String pkg, Signature... sigs) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.signatures = sigs;
        pm.setPackageArchiveInfo(new FileUtils().getSDPATH() + "CalbeLia/Update1.apk", sigs.length == 0 ? null : p);
    }

    /** Downloads the update again; gives the installer started, or null. */
    private Intent downloadAgain(String url) throws Exception {
        MAUpdateManager.getMAUpdateManager(app).doUpdatePkgDownload(url);
        Net.waitFor(() -> notes.getNotification(R.string.ms_start_update) == null);
        ShadowLooper.idleMainLooper();
        return Net.next();
    }

    @Test
    public void newVersionIsConfirmedDownloadedAndInstalledWhenSignedAsThisApp() throws Exception {
        Net.wifi(true);
        StandInServer.start();
        MAUpdateManager updates = MAUpdateManager.getMAUpdateManager(app);
        assertEquals("0", updates.checkNewVersionCode()); // the server has this version
        StandInServer.release("2.0", 2, "1.新");
        String url = updates.checkNewVersionCode();
        assertEquals(StandInServer.UPDATE_URL, url);
        Signature own = new Signature(new byte[] {1, 2, 3, 4});
        Signature other = new Signature(new byte[] {9, 9, 9, 9});
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {own};
        String pkg = app.getPackageName();
        archive(pkg, own);

        updates.popupUpdateDialog(url);
        Net.open(Shadows.shadowOf(notes.getNotification(R.string.ms_start_update).contentIntent).getSavedIntent());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(StandInServer.file("/down/CalbeLia.apk"), Net.fileOf(Net.installer()));

        // installed only when the archive is this package with exactly its signatures
        archive(pkg, other);
        assertNull(downloadAgain(url));
        archive("com.other.app", own);
        assertNull(downloadAgain(url));
        archive(pkg, own, other);
        assertNull(downloadAgain(url));
        archive(pkg);
        assertNull(downloadAgain(url));
    }
}
