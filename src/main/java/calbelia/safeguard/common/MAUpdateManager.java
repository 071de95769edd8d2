/*
 * Checks a remote endpoint for a newer build and, on request, downloads and installs it.
 * getMAUpdateManager keeps one shared instance but overwrites the static context on every call,
 * and doUpdatePkgDownload hands that latest context to a background task. checkNewVersionCode
 * sends the installed versionCode in a GET query and returns the text between response_value tags,
 * or "0" when nothing matches or I/O fails. After a reported download success, the task picks
 * external or internal storage and installs the file only if isSignedAsInstalled finds a matching
 * package name and signature set.
 */
package calbelia.safeguard.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.speedup.MAPkgManager;

public class MAUpdateManager extends ContextWrapper {
    /**
     * The instance is created with the first context passed in and then reused, while con is
     * replaced by whichever context was passed most recently.
     */
    private static MAUpdateManager mUpdateManager = null;
    private static Context con = null;

    public MAUpdateManager(Context base) {
        super(base);
    }

    public static MAUpdateManager getMAUpdateManager(Context context) {
        con = context;
        if (mUpdateManager == null) {
            mUpdateManager = new MAUpdateManager(context);
        }
        return mUpdateManager;
    }

    /**
     * "0" stands for both "no update text found" and "request failed", so callers cannot tell the
     * two apart.
     */
    public String checkNewVersionCode() {
        String strUrlPkg = "0";
        try {
            strUrlPkg = checkVersionCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strUrlPkg;
    }

    private String checkVersionCode() throws IOException {
        String strReturnUrl = "0";
        String pkgName = MASafeGuard.getInstance().getPackageName();
        // Fallback version sent only when the lookup of the app's own package fails.
        int verCode = 36;
        try {
            verCode = MASafeGuard.getInstance().getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int iStart = 0;
        int iStop = 0;
        URL myurl = new URL(
                "http://client.vendor.example/interface/ma_update.php?product=MASecure&version=" + verCode);
        HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();// 获取连接
        // 使用 URL 连接进行输入
        conn.setDoInput(true);

        // 设置连接超时时间为30秒钟
        conn.setConnectTimeout(30 * 1000);

        // 设置读取超时时间为30秒钟
        conn.setReadTimeout(30 * 1000);

        // 设置获取数据的方式为GET获取数据
        conn.setRequestMethod("GET");
        conn.connect();
        // The status is read but ignored; for an error status, HttpURLConnection's getInputStream
        // throws IOException, which reaches checkNewVersionCode and becomes "0".
        conn.getResponseCode();
        InputStream inStream = conn.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(inStream));

        StringBuilder retlines = new StringBuilder();
        String lines;

        // readLine strips line breaks, so the tags are searched in the lines joined with no
        // separators.
        while ((lines = in.readLine()) != null) {
            retlines.append(lines);
        }

        String matchCodeFlagStart = "<response_value>";
        String matchCodeFlagStop = "</response_value>";
        // Example: for "<response_value>abc</response_value>", iStart is 0, nOffset is 16 and
        // iStop is 19, so the method returns "abc". A missing or misordered closing tag leaves the
        // result "0".
        iStart = retlines.indexOf(matchCodeFlagStart, iStop);
        if (iStart >= 0) {
            iStop = retlines.indexOf(matchCodeFlagStop, iStart);
        }

        if ((iStart >= 0) && iStop > iStart) {
            int nOffset = iStart + matchCodeFlagStart.length();
            // The end index simplifies to iStop, so this is the text strictly between the two
            // tags.
            strReturnUrl = retlines.substring(nOffset, iStop - nOffset + nOffset);
        }

        in.close();
        conn.disconnect();

        return strReturnUrl;

    }

    public void popupUpdateDialog(String strUpdateInfo) {
        MSNotification.getInstance().notifyMANeedUpdate(strUpdateInfo);
    }

    /**
     * The task receives the context at index 0 and the package URL at index 1, which doTask reads.
     */
    public void doUpdatePkgDownload(String strUrlPkg) {
        taskDoPkgUpdate task = new taskDoPkgUpdate();
        task.execute(con, strUrlPkg);
    }

    private class taskDoPkgUpdate extends UIDoAsyncTaskOnBackground {

        @Override
        public void doBeforeTask() {
            MSNotification.getInstance().notifyMAStartUpdate();
        }

        @Override
        public void doProgressUpdate(Object... values) {

        }

        @Override
        public void doBeforeCanceled() {

        }

        @Override
        public void doAfterTask(Object result) {
            // doTask returns only "success" or "error", so the cast holds; nothing is installed on
            // "error".
            if (((String) result).compareToIgnoreCase("success") == 0) {
                // With external storage mounted, the APK is looked for under the SD path from
                // FileUtils; otherwise it is looked for under the app's private data directory.
                if (isExistSDCard()) {
                    FileUtils fileUtils = new FileUtils();
                    String apkPath = fileUtils.getSDPATH() + "CalbeLia/Update1.apk";
                    if (isSignedAsInstalled(apkPath)) {
                        MAPkgManager.getMAPkgManager().InstallAppPackage(apkPath);
                    }
                } else {
                    try {
                        // Mode 705 gives other users read and execute on the folder, and 604 gives
                        // them read on the APK, so a process outside the app can open the file.
                        Runtime runtime = Runtime.getRuntime();
                        String command = "chmod 705 " + con.getApplicationInfo().dataDir + "/CalbeLia";
                        runtime.exec(command); // 未获取 Root 权限
                        command = "chmod 604 " + con.getApplicationInfo().dataDir + "/CalbeLia/Update1.apk";
                        runtime.exec(command); // 未获取 Root 权限
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String apkPath = con.getApplicationInfo().dataDir + "/CalbeLia/Update1.apk";
                    // Installation is handed to MAPkgManager only after the signature check
                    // passes.
                    if (isSignedAsInstalled(apkPath)) {
                        MAPkgManager.getMAPkgManager().InstallAppPackage(apkPath);
                    }
                }

            }
        }

        @Override
        public Object doTask(Object... params) {

            HttpDownloader downloader = new HttpDownloader();
            try {
                // Writes to CalbeLia/Update1.apk; downFile returning 0 means success. The
                // notifications are cleared in both the success and the error path.
                int downResult = downloader.downFile((String) params[1], "CalbeLia/", "Update1.apk");
                if (downResult == 0) {
                    MSNotification.getInstance().notifyMAEndUpdate();
                    MSNotification.getInstance().notifyRemoveMaUpdate();

                    return "success";
                } else {
                    MSNotification.getInstance().notifyRemoveMaUpdate();
                    return "error";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            }
        }

    }

    /**
     * Parses the downloaded archive's signatures and rejects it if it cannot be parsed, is
     * unsigned or declares another package name. Both signature arrays are compared as sets, so
     * order does not matter but the members must match exactly. For example, an app signed with
     * key A accepts an archive signed with A, and rejects one signed with A and B.
     */
    private boolean isSignedAsInstalled(String apkPath) {
        PackageManager pm = MASafeGuard.getInstance().getPackageManager();
        String pkgName = MASafeGuard.getInstance().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !pkgName.equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            if (own == null || own.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only or absent card sends the flow to internal storage.
     */
    private boolean isExistSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

}
