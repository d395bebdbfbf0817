/*
 * Turns any dismissal of the forced-update dialog into an application exit. It sends the exit
 * action broadcast, limited to this package by setPackage, and then finishes the activity.
 */
package com.baidu.superphone.update;

import android.content.DialogInterface;
import android.content.Intent;

class ForceUpdateDismissListener implements DialogInterface.OnDismissListener{

	final ShowForceUpdateDialogActivity activity;
	ForceUpdateDismissListener(ShowForceUpdateDialogActivity activity){
		this.activity = activity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		Intent intent = new Intent("com.baidu.superphone.intent.action.APP_EXIT");
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
		activity.finish();
	}

}
