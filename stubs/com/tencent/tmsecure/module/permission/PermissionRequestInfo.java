// Stand-in for the security SDK's PermissionRequestInfo: one app's use of a permission (uid, rid, state) handed to the callback.
package com.tencent.tmsecure.module.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionRequestInfo implements Parcelable {
    public int mUid;
    public int mRid;
    public int mValue;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mUid);
        out.writeInt(mRid);
        out.writeInt(mValue);
    }

    public static final Parcelable.Creator<PermissionRequestInfo> CREATOR = new Parcelable.Creator<PermissionRequestInfo>() {
        public PermissionRequestInfo createFromParcel(Parcel in) {
            PermissionRequestInfo info = new PermissionRequestInfo();
            info.mUid = in.readInt();
            info.mRid = in.readInt();
            info.mValue = in.readInt();
            return info;
        }

        public PermissionRequestInfo[] newArray(int size) {
            return new PermissionRequestInfo[size];
        }
    };
}
