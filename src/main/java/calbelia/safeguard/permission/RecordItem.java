package calbelia.safeguard.permission;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条权限请求记录：哪个应用（uid）请求了哪项权限（rid），结果（state：0 允许，其它为拒绝）和时间。
 * 可打包，PermenentData 把记录列表存进缓存文件。
 */
public class RecordItem implements Parcelable {
	public int uid;
	public int rid;
	public int state;
	public long time;

	public RecordItem() {
	}

	private RecordItem(Parcel in) {
		uid = in.readInt();
		rid = in.readInt();
		state = in.readInt();
		time = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeInt(rid);
		dest.writeInt(state);
		dest.writeLong(time);
	}

	public static final Parcelable.Creator<RecordItem> CREATOR = new Parcelable.Creator<RecordItem>() {
		public RecordItem createFromParcel(Parcel in) {
			return new RecordItem(in);
		}

		public RecordItem[] newArray(int size) {
			return new RecordItem[size];
		}
	};
}
