// Stand-in for the security SDK's PermissionTableItem: one app's uid, package and per-rid state (0 allow, 1 forbid, 2 ask, 0xFFFF not requested).
package com.tencent.tmsecure.module.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionTableItem implements Parcelable {
    public int mUid;
    public int[] mRids;
    public String mPackageName;

    public PermissionTableItem(int uid, int[] rids, String packageName) {
        mUid = uid;
        mRids = rids;
        mPackageName = packageName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mUid);
        out.writeIntArray(mRids);
        out.writeString(mPackageName);
    }

    public static final Parcelable.Creator<PermissionTableItem> CREATOR = new Parcelable.Creator<PermissionTableItem>() {
        public PermissionTableItem createFromParcel(Parcel in) {
            return new PermissionTableItem(in.readInt(), in.createIntArray(), in.readString());
        }

        public PermissionTableItem[] newArray(int size) {
            return new PermissionTableItem[size];
        }
    };
}
