/*
 * Rebuilds an UpdateInfo from a parcel by reading its four values in the order writeToParcel
 * writes them.
 */
package com.baidu.superphone.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

final class UpdateInfoCreator implements Parcelable.Creator<UpdateInfo> {
	@Override
	public UpdateInfo createFromParcel(Parcel in) {
		if (UpdateInfo.debug) {
			Log.d("UpdateInfoParser", "create UpdateInfo FromParcel");
		}
		UpdateInfo info = new UpdateInfo();
		info.setDescription(in.readString());
		info.setUpdateUrl(in.readString());
		info.setVersionCode(in.readInt());
		// Any stored value other than 1 reads back as not forced.
		if (in.readInt() == 1) {
			info.setForceUpgrade(true);
		} else {
			info.setForceUpgrade(false);
		}
		return info;
	}

	@Override
	public UpdateInfo[] newArray(int size) {
		return new UpdateInfo[size];
	}
}
