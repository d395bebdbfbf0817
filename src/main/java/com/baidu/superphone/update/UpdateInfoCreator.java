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
		UpdateInfo mInfo = new UpdateInfo();
		mInfo.setDescription(in.readString());
		mInfo.setUpdateUrl(in.readString());
		mInfo.setVersionCode(in.readInt());
		if (in.readInt() == 1) {
			mInfo.setForceUpgrade(true);
		} else {
			mInfo.setForceUpgrade(false);
		}
		return mInfo;
	}

	@Override
	public UpdateInfo[] newArray(int size) {
		return new UpdateInfo[size];
	}
}
