/*
 * Dialog button handler that cancels its dialog on any button press, so any cancel listener on
 * that dialog also runs.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ItemLongClickListener owner;

	CancelClickListener(ItemLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
