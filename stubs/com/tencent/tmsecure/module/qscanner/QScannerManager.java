// Stand-in for the security SDK's QScannerManager: walks the packages and sd-card apks it is given through the PackageManager; it has no virus definitions, so every one is reported safe.
package com.tencent.tmsecure.module.qscanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.tencent.tmsecure.common.BaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class QScannerManager extends BaseManager {
    // No cloud service answers the stand-in: a requested cloud scan fails as an I/O error.
    private static final int ERR_NO_CLOUD = -3056;
    private PackageManager pm;
    private volatile boolean canceled;

    @Override
    public void onCreate(Context context) {
        pm = context.getPackageManager();
    }

    public void scanInstalledPackages(QScanListener listener, boolean cloud) {
        scan(pm.getInstalledPackages(0), new ArrayList<File>(), listener, cloud);
    }

    public void scanGlobal(QScanListener listener, boolean cloud) {
        ArrayList<File> apks = new ArrayList<File>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            findApks(Environment.getExternalStorageDirectory(), apks);
        scan(pm.getInstalledPackages(0), apks, listener, cloud);
    }

    public void scanPackages(List<String> packageNames, QScanListener listener, boolean cloud) {
        List<PackageInfo> infos = new ArrayList<PackageInfo>();
        for (String name : packageNames) {
            try {
                infos.add(pm.getPackageInfo(name, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed (any more): nothing to scan
            }
        }
        scan(infos, new ArrayList<File>(), listener, cloud);
    }

    public void cancelScan() {
        canceled = true;
    }

    public void freeScanner() {
    }

    private static void findApks(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                findApks(f, out);
            else if (f.getName().toLowerCase().endsWith(".apk"))
                out.add(f);
        }
    }

    private void scan(List<PackageInfo> installed, List<File> apks, QScanListener listener, boolean cloud) {
        canceled = false;
        listener.onScanStarted();
        ArrayList<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
        int total = installed.size() + apks.size(), done = 0;
        for (PackageInfo info : installed) {
            if (canceled) {
                listener.onScanCanceled();
                return;
            }
            ApplicationInfo app = info.applicationInfo;
            QScanResultEntity e = entity(info, app.sourceDir, (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
            results.add(e);
            listener.onPackageScanProgress(++done * 100 / total, e);
        }
        for (File apk : apks) {
            if (canceled) {
                listener.onScanCanceled();
                return;
            }
            done++;
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            if (info == null)
                continue; // not a readable package
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            QScanResultEntity e = entity(info, apk.getPath(), 2);
            results.add(e);
            listener.onSdcardScanProgress(done * 100 / total, e);
        }
        if (cloud) {
            listener.onCloudScan();
            listener.onCloudScanError(ERR_NO_CLOUD);
        }
        listener.onScanFinished(results);
    }

    private QScanResultEntity entity(PackageInfo info, String path, int apkType) {
        QScanResultEntity e = new QScanResultEntity();
        e.packageName = info.packageName;
        e.softName = info.applicationInfo.loadLabel(pm).toString();
        e.path = path;
        e.apkType = apkType;
        e.type = 0;
        return e;
    }
}
