/*
 * Static helpers that turn the permission table's per-app rid arrays into text and list rows, and
 * look up app names and icons by package. A rid array is indexed by rid, and the value at each
 * index is that rid's state. Every helper that reads such an array skips entries equal to 0xFFFF,
 * and each kept index is named through RID_NAMES. getAllAppPermission builds table entries for
 * installed apps from the manager's permission-to-rid mapping.
 */
package calbelia.safeguard.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;

public class PermissionUtil {
    /**
     * Resolved once, when the class is first loaded, from MASafeGuard's resources; the 15 names
     * are indexed by rid 0 to 14, with index 9 the network entry.
     */
    public static String[] RID_NAMES = {MASafeGuard.getInstance()
            .getResources().getString(R.string.ms_permission_details_dail),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_sendsms),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_read_contacts),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_read_phonebook),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_read_sms),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_read_incall),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_geticc),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_getimei),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_getimsi),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_linknet),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_get_cellid),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_get_neightbor),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_get_gps),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_get_vadio),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_details_get_notify),};
    /**
     * Two texts, index 0 allow and 1 refuse, picked by getRespondByState.
     */
    public static String[] RESPOND_NAMES = {
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_allow),
            MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_refuse),};

    /**
     * Walks every installed package with its requested permissions and keeps those that are
     * neither system apps nor this app and for which the manager returns a non-null rid array.
     */
    public static ArrayList<PermissionTableItem> getAllAppPermission(
            Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageList = packageManager
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);
        ArrayList<PermissionTableItem> appTable = new ArrayList<PermissionTableItem>();

        PermissionManager permManager = ManagerCreator
                .getManager(PermissionManager.class);

        for (PackageInfo packageInfo : packageList) {
            // 过滤系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // 过滤本应用
            if (packageInfo.packageName.equals(MASafeGuard.getInstance()
                    .getApplicationInfo().packageName)) {
                continue;
            }
            // array2list turns a null requestedPermissions, as for a package that requests none,
            // into an empty list.
            int[] rids = permManager.getRidByPermission(PermissionUtil
                    .array2list(packageInfo.requestedPermissions));
            if (rids != null) {
                PermissionTableItem appPerm = new PermissionTableItem(
                        packageInfo.applicationInfo.uid, rids,
                        packageInfo.packageName);
                appTable.add(appPerm);
            }
        }
        return appTable;
    }

    public static Drawable getAppIcon(String pgkName, Context context) {
        // 根据包名获得app图标
        Drawable drawable;
        try {
            // A package that is not installed yields null after the stack trace is printed, here
            // and in getAppName.
            drawable = context.getPackageManager().getApplicationIcon(pgkName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return drawable;
    }

    public static String getAppName(String pgkName, Context context) {
        // 根据包名获得应用名字
        String name;
        try {
            PackageManager pm = context.getPackageManager();
            name = pm.getApplicationInfo(pgkName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return name;
    }

    public static String getRequestByRid(int rid) {
        // The rid is used directly as an index, so it must be 0 to 14 or an
        // ArrayIndexOutOfBoundsException is thrown.
        return RID_NAMES[rid];
    }

    /**
     * Joins the names of kept indexes with newlines, e.g. {0, 0xFFFF, 1} gives RID_NAMES[0], a
     * newline, then RID_NAMES[2].
     */
    public static String getAllRequest(int[] rids) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rids.length; i++) {
            if (rids[i] != 0xFFFF) {
                sb.append(getRequestByRid(i)).append("\n");
            }
        }
        // drop the trailing newline, if anything was appended
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * One map per kept index with request, state and rid as strings, e.g. {1, 0xFFFF, 2} gives
     * {request=RID_NAMES[0], state=1, rid=0} and {request=RID_NAMES[2], state=2, rid=2}.
     */
    public static ArrayList<Map<String, String>> getAllRequestList(int[] rids) {

        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < rids.length; i++) {
            if (rids[i] != 0xFFFF) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("request", getRequestByRid(i));
                map.put("state", rids[i] + "");
                map.put("rid", i + "");
                list.add(map);
            }
        }
        return list;
    }

    public static int getAllRequestNum(int[] rids) {
        int num = 0;
        for (int i = 0; i < rids.length; i++) {
            if (rids[i] != 0xFFFF) {
                num++;
            }
        }
        return num;
    }

    public static String getRespondByState(int state) {
        // Only 0 maps to the allow text; every other state, 2 included, maps to refuse.
        return state == 0 ? RESPOND_NAMES[0]
                : RESPOND_NAMES[1];
    }

    /**
     * Uses the largest unit whose truncated count is non-zero, e.g. 7,200,000 ms has 0 days and 2
     * hours, giving 2 and the hours string, while 59,999 ms gives 59 and the seconds string.
     */
    public static String getTimeByMilisecond(long time) {
        if (time / (1000 * 60 * 60 * 24) != 0) {
            return time / (1000 * 60 * 60 * 24)
                    + MASafeGuard
                    .getInstance()
                    .getResources()
                    .getString(R.string.ms_permission_before_day);
        } else if (time / (1000 * 60 * 60) != 0) {
            return time
                    / (1000 * 60 * 60)
                    + MASafeGuard
                    .getInstance()
                    .getResources()
                    .getString(R.string.ms_permission_before_hour);
        } else if (time / (1000 * 60) != 0) {
            return time / (1000 * 60)
                    + MASafeGuard
                    .getInstance()
                    .getResources()
                    .getString(R.string.ms_permission_before_minite);
        } else {
            return time
                    / 1000
                    + MASafeGuard.getInstance().getResources()
                    .getString(R.string.ms_permission_before_second);
        }

    }

    /**
     * Copies into a new ArrayList; a null array gives an empty list rather than null.
     */
    public static <T> List<T> array2list(T[] array) {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            for (T object : array) {
                list.add(object);
            }
        }
        return list;
    }
}
