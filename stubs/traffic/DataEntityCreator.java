// Stand-in for the security SDK's DataEntityCreator: rebuilds DataEntity objects from a Parcel.
package traffic;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tmsecure.common.DataEntity;

public final class DataEntityCreator implements Parcelable.Creator<DataEntity> {
    public DataEntity createFromParcel(Parcel in) {
        return new DataEntity(in, this);
    }

    public DataEntity[] newArray(int size) {
        return new DataEntity[size];
    }
}
