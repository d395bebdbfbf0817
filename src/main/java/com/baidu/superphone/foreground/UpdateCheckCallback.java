/*
 * Relays update-check progress to the activity's handler as messages: 2 when a check starts, 1
 * with the UpdateInfo when an update is found, and -1 on failure. Nothing is posted once the
 * activity is finishing.
 */
package com.baidu.superphone.foreground;

import com.baidu.superphone.update.UpdateInfo;
import com.baidu.superphone.update.UpdateListener;

class UpdateCheckCallback implements UpdateListener {
	final CheckUpdateClickListener owner;

	UpdateCheckCallback(CheckUpdateClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckStart() {
		if (!owner.activity.isFinishing()) {
			owner.activity.handler.obtainMessage(2).sendToTarget();
		}
	}

	@Override
	public void onUpdateFound(UpdateInfo info) {
		if (!owner.activity.isFinishing()) {
			owner.activity.handler.obtainMessage(1, info).sendToTarget();
		}
	}

	@Override
	public void onCheckFailed() {
		if (!owner.activity.isFinishing()) {
			owner.activity.handler.obtainMessage(-1).sendToTarget();
		}
	}
}
