/*
 * Handles the result of an update check for AboutActivity on the handler's thread. Unless the
 * activity is finishing, it first restores the check button's label and enables it again, since
 * CheckUpdateClickListener disables it while checking. It then branches on msg.what: -1 shows a
 * network error toast, 1 opens the update dialog with the UpdateInfo carried in msg.obj, and 2
 * shows a no-newer-version toast.
 */
package com.baidu.superphone.foreground;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.superphone.R;
import com.baidu.superphone.update.UpdateInfo;

class AboutUpdateHandler extends Handler {
    final AboutActivity activity;

    AboutUpdateHandler(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!activity.isFinishing()) {
            activity.checkUpdateButton.setText(R.string.check_new_version);
            activity.checkUpdateButton.setEnabled(true);
        }
        // Any other what value only re-enables the button.
        switch (msg.what) {
            case -1:
                Toast.makeText(activity, R.string.network_data_error_toast, Toast.LENGTH_LONG)
                        .show();
                break;
            case 1:
                if (!activity.isFinishing()) {
                    UpdateInfo info = (UpdateInfo) msg.obj;
                    activity.showUpdateDialog(info);
                }
                break;
            case 2:
                Toast.makeText(activity, R.string.not_find_high_version, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
