/*
 * Stores each UpdateInfo reported by UpdateCheckTask in the owning UpdateManager's updateInfo
 * field, replacing the previous one.
 */
package com.baidu.superphone.update;

class ManagerUpdateCallback implements UpdateInfoCallback {
	final UpdateManager manager;
	ManagerUpdateCallback(UpdateManager manager){
		this.manager = manager;
	}
	@Override
	public void onUpdateInfo(UpdateInfo info) {
		manager.updateInfo = info;
	}

}
