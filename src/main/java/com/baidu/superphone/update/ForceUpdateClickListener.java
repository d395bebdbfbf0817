/*
 * Handles both buttons of the forced-update dialog, reading the activity's updateInfo and dialog
 * fields directly. The positive button opens the update link and keeps the dialog up. The negative
 * button either exits the application or, when the update button is hidden, restores the dialog's
 * buttons.
 */
package com.baidu.superphone.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.baidu.superphone.utils.ActivityLauncher;

class ForceUpdateClickListener implements DialogInterface.OnClickListener {
	private static final String TAG = "ShowForceUpdateDialogActivity";
	final ShowForceUpdateDialogActivity activity;

	ForceUpdateClickListener(ShowForceUpdateDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (ShowForceUpdateDialogActivity.debug) {
				Log.d(TAG, "点击更新");
			}
			// The link comes from the parsed "updateurl_link" value and is opened with a generic
			// view intent, so whatever handles that URI receives it.
			Uri uri = Uri.parse(activity.updateInfo.getUpdateUrl());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			ActivityLauncher.startActivity(activity, it);
			// Clearing the dialog's showing flag before the dialog's own post-click dismissal runs
			// makes that dismissal do nothing. The dialog therefore stays on screen, and the
			// dismiss listener does not send the exit broadcast.
			activity.setDialogShowing(false);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (ShowForceUpdateDialogActivity.debug) {
				Log.d(TAG, "点击退出");
			}
			// A visible update button means the dialog is in its normal state, so the negative
			// button broadcasts the package-restricted exit action and finishes the activity.
			if (activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.GONE) {
				Intent intent = new Intent("com.baidu.superphone.intent.action.APP_EXIT");
				intent.setPackage(activity.getPackageName());
				activity.sendBroadcast(intent);
				activity.finish();
			} else if (activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.getVisibility() == View.GONE) {
				// When the update button is hidden, the negative button instead brings the dialog
				// back to its normal state through resetDialog.
				activity.resetDialog();
			}
		}
	}
}
