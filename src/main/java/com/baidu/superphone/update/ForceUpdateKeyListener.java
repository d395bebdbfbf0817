/*
 * Decides how the back key behaves on the forced-update dialog. The first press (repeat count 0)
 * dismisses the dialog when the update is optional, which leads to the exit in
 * ForceUpdateDismissListener. When the update is forced, the press is consumed, so a forced dialog
 * cannot be closed with back.
 */
package com.baidu.superphone.update;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class ForceUpdateKeyListener implements DialogInterface.OnKeyListener{
	final ShowForceUpdateDialogActivity activity;
	ForceUpdateKeyListener(ShowForceUpdateDialogActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(ShowForceUpdateDialogActivity.debug){
				Log.d("ShowForceUpdateDialogActivity","ForceUpdate on backKey pressed mIsDownloading:" + activity.downloading);
			}
			if(!activity.updateInfo.isForceUpgrade()){
				if (activity.downloading) {
				}
				if (activity.dialog != null){
					activity.dialog.dismiss();
				}
				return false;
			}else{
				return true;
			}
		}
		return false;
	}

}
