// Stand-in for the security SDK's PermissionManager: maps requested Android permissions to rids and keeps the app's permission table; it intercepts no app, so its callback is never asked.
package com.tencent.tmsecure.module.permission;

import android.content.Context;

import com.tencent.tmsecure.common.BaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PermissionManager extends BaseManager {
    public interface IInitStepObserver {
        boolean onReached(int step, boolean ispassed);
    }

    // Android permissions behind each rid, in the app's rid order (dial ... notify).
    private static final String[][] RID_PERMISSIONS = {
            { "android.permission.CALL_PHONE" }, { "android.permission.SEND_SMS" },
            { "android.permission.READ_CONTACTS" }, { "android.permission.READ_CALL_LOG" },
            { "android.permission.READ_SMS" }, { "android.permission.PROCESS_OUTGOING_CALLS" },
            { "android.permission.READ_PHONE_STATE" }, { "android.permission.READ_PHONE_STATE" },
            { "android.permission.READ_PHONE_STATE" }, { "android.permission.INTERNET" },
            { "android.permission.ACCESS_COARSE_LOCATION" }, { "android.permission.ACCESS_COARSE_LOCATION" },
            { "android.permission.ACCESS_FINE_LOCATION" },
            { "android.permission.RECORD_AUDIO", "android.permission.CAMERA" },
            { "android.permission.RECEIVE_SMS" } };
    private static final int NOT_REQUESTED = 0xFFFF;

    private PermissionControlConfig table = new PermissionControlConfig(new ArrayList<PermissionTableItem>(), null);
    private AbsDummyServiceCallback callback;
    private boolean finishInit;
    private boolean enable;

    @Override
    public void onCreate(Context context) {
    }

    // Requested rids start allowed (0), as Android granted them; null when the app requests none.
    public int[] getRidByPermission(List<String> permissions) {
        int[] rids = new int[RID_PERMISSIONS.length];
        boolean any = false;
        for (int rid = 0; rid < rids.length; rid++) {
            rids[rid] = NOT_REQUESTED;
            for (String p : RID_PERMISSIONS[rid]) {
                if (permissions.contains(p)) {
                    rids[rid] = 0;
                    any = true;
                }
            }
        }
        return any ? rids : null;
    }

    // Step 1 needs root (an su on the PATH); step 6 is the end. The stand-in installs nothing, so it
    // never reaches step 2 (restart needed).
    public void init(IInitStepObserver observer, PermissionControlConfig config) {
        table = config;
        if (!observer.onReached(1, hasSu()))
            return;
        finishInit = observer.onReached(6, true);
    }

    private static boolean hasSu() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(":"))
            if (!dir.isEmpty() && new File(dir, "su").canExecute())
                return true;
        return false;
    }

    public boolean isFinishInit() {
        return finishInit;
    }

    public void setCallback(AbsDummyServiceCallback callback) {
        this.callback = callback;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public PermissionControlConfig getPermissionTable() {
        return table;
    }

    public void updatePermissionTable(int uid, int rid, int value) {
        PermissionTableItem item = table.getItemByUid(uid);
        if (item != null)
            item.mRids[rid] = value;
    }
}
