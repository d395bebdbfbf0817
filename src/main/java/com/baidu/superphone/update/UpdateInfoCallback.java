/*
 * Receives every non-null UpdateInfo from a check, before the listener hears of it.
 */
package com.baidu.superphone.update;

public interface UpdateInfoCallback {
	public void onUpdateInfo(UpdateInfo info);
}
