/*
 * Carries an integer code and a Bundle of extra values as a Parcelable. writeToParcel writes the
 * int and then the Bundle, and the Parcel constructor reads them back in that same order.
 */
package com.tencent.tmsecure.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import traffic.DataEntityCreator;

public final class DataEntity implements Parcelable {
	public static final Parcelable.Creator<DataEntity> CREATOR = new DataEntityCreator();
	private int what;
	private Bundle bundle;

	public DataEntity(int paramInt) {
		this.what = paramInt;
		this.bundle = new Bundle();
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
	 * misread the Parcel.
	 */
	private DataEntity(Parcel paramParcel) {
		this.what = paramParcel.readInt();
		this.bundle = paramParcel.readBundle();
	}

	public DataEntity(Parcel paramParcel, DataEntityCreator creator) {
		this(paramParcel);
	}

	public final Bundle bundle() {
		return this.bundle;
	}

	public final int describeContents() {
		return 0;
	}

	public final int what() {
		return this.what;
	}

	public final void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeInt(this.what);
		paramParcel.writeBundle(this.bundle);
	}
}
