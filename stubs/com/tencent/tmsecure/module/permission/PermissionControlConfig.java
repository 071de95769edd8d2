// Stand-in for the security SDK's PermissionControlConfig: the permission table the manager keeps, looked up by uid.
package com.tencent.tmsecure.module.permission;

import java.util.List;

public class PermissionControlConfig {
    private final List<PermissionTableItem> table;

    // The second list (null in the app) is not used by the stand-in.
    public PermissionControlConfig(List<PermissionTableItem> table, List<String> unused) {
        this.table = table;
    }

    public PermissionTableItem getItemByUid(int uid) {
        for (PermissionTableItem item : table)
            if (item.mUid == uid)
                return item;
        return null;
    }
}
