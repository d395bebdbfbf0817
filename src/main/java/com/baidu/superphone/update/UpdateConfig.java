/*
 * Carries the caller's choices for one update check. UpdateManager.startUpdate copies each value
 * into a new UpdateCheckTask, so setter calls made after startUpdate do not reach a check already
 * started.
 */
package com.baidu.superphone.update;

/**
 * 检查更新时的参数配置
 */
public class UpdateConfig {

	private static final boolean debug = DebugConfig.debug && false;
	/**
	 * 更新的VersionCode
	 */
	private int versionCode = 0;
	/**
	 * autoUpdateIgnoreVersionCode 忽略更新的版本号
	 */
	private int ignoreVersionCode = 0;
	/**
	 * versionName 要更新的版本名
	 */
	private String versionName = null;
	/**
	 * listener 更新的listener
	 */
	private UpdateListener listener = null;
	/**
	 * 是否在后台
	 */
	private boolean isAutoUpdate = false;

	/**
	 * 更新包的类型
	 */
	private String[] dataTypes = null;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * True makes the task send auto=true with the ignore parameter; false sends auto=false without
	 * it.
	 */
	public void setAutoUpdate(boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
	}

	/**
	 * Each entry becomes one datatype[] form field; null or empty sends none.
	 */
	public void setDataTypes(String[] dataTypes) {
		this.dataTypes = dataTypes;
	}

	public boolean isAutoUpdate() {
		return isAutoUpdate;
	}

	/**
	 * Sent only in automatic mode.
	 */
	public void setIgnoreVersionCode(int ignoreVersionCode) {
		this.ignoreVersionCode = ignoreVersionCode;
	}

	public String[] getDataTypes() {
		return dataTypes;
	}

	public UpdateListener getListener() {
		return this.listener;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getIgnoreVersionCode() {
		return ignoreVersionCode;
	}

	@Override
	public String toString() {
		// Lists only the version name, version code and ignore code; the listener, mode and data
		// types are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("[mVersionName=").append(versionName).append(",mVersionCode=")
				.append(versionCode).append(",mAutoUpdateIgnoreVersionCode=")
				.append(ignoreVersionCode).append("]");
		return sb.toString();
	}
}
