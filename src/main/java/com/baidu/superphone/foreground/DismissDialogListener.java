/*
 * Settings-dialog button handler that dismisses rather than cancels the dialog, so no cancel
 * callback fires for any button.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final SuperPhoneSettingActivity owner;

	DismissDialogListener(SuperPhoneSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
