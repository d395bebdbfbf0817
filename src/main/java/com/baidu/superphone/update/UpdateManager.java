/*
 * Process-wide entry point for update checks, created once from the application context so no
 * activity is held. startUpdate copies an UpdateConfig into a new UpdateCheckTask, attaches the
 * manager's callback so the latest UpdateInfo lands in updateInfo, and hands the task to
 * TaskExecutor. Each call starts a separate check.
 */
package com.baidu.superphone.update;

import android.content.Context;

import com.baidu.superphone.utils.TaskExecutor;

public final class UpdateManager {

	private static UpdateManager instance = null;
	private Context context = null;
	/**
	 * updateInfo 更新版本的描述信息
	 */
	UpdateInfo updateInfo = null;
	private boolean started = false;
	private UpdateInfoCallback callback = new ManagerUpdateCallback(this);

	private UpdateManager(Context context) {
		this.context = context;
	}

	public static UpdateManager getInstance(Context context) {
		if (null == instance) {
			// Later calls ignore their context argument and return the first instance.
			instance = new UpdateManager(context.getApplicationContext());
		}
		return instance;
	}
	public void startUpdate(UpdateConfig config) {
		this.started = true;
		UpdateCheckTask task = new UpdateCheckTask(config.isAutoUpdate(), context);
		task.setVersionCode(config.getVersionCode());
		task.setDataTypes(config.getDataTypes());
		task.setVersionName(config.getVersionName());
		task.setIgnoreVersionCode(config.getIgnoreVersionCode());
		task.setListener(config.getListener());
		task.setCallback(this.callback);
		if (config.isAutoUpdate()) {
		}
		TaskExecutor.execute(task);
	}
}
