/*
 * Value object for one update offered by the server. UpdateInfoParser fills it from the reply's
 * "update" object, and it travels to ShowForceUpdateDialogActivity as a parcelable extra rebuilt
 * through CREATOR.
 */
package com.baidu.superphone.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 软件更新的实体内容
 */
public class UpdateInfo implements Parcelable {

	/**
	 * Always false because it is ANDed with false, so the creation log in UpdateInfoCreator never
	 * runs.
	 */
	static final boolean debug = DebugConfig.debug && false;
	/**
	 * description 更新信息的描述
	 */
	String description = null;
	/**
	 * updateUrl 更新的URL地址
	 */
	String updateUrl = null;
	/**
	 * versionCode版本号
	 */
	int versionCode = 0;
	/**
	 * forceUpgrade 是否强制更新
	 */
	boolean forceUpgrade = false;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}

	public String getDescription() {
		return description;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents flags are 0.
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[mIsForceUpgrade=").append(forceUpgrade).append(",mDescription=")
				.append(description).append(",mUpdateVersionCode=")
				.append(versionCode).append(",mUpdateUrl=").append(updateUrl).append("]");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
			// The order is description, URL, version code, then the forced flag as 1 or 0.
			// UpdateInfoCreator reads in this same order, so the two must change together.
			dest.writeString(description);
			dest.writeString(updateUrl);
			dest.writeInt(versionCode);
			if (forceUpgrade == true)
				dest.writeInt(1);
			else
				dest.writeInt(0);
	}

	public static final Parcelable.Creator<UpdateInfo> CREATOR = new UpdateInfoCreator();
}
