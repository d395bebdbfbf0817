/*
 * Starts a manual update check from the About screen. On click it disables the check button and
 * shows a checking label. It then builds an UpdateConfig with auto update off, the activity's
 * version code and name, and an UpdateCheckCallback, and hands it to the UpdateManager instance.
 */
package com.baidu.superphone.foreground;

import android.view.View;

import com.baidu.superphone.R;
import com.baidu.superphone.update.UpdateConfig;
import com.baidu.superphone.update.UpdateManager;

class CheckUpdateClickListener implements View.OnClickListener {
    final AboutActivity activity;

    CheckUpdateClickListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkUpdateButton.setText(R.string.about_checking);
        activity.checkUpdateButton.setEnabled(false);

        UpdateConfig config = new UpdateConfig();
        config.setAutoUpdate(false);
        config.setVersionCode(activity.versionCode);
        config.setVersionName(activity.versionName);
        config.setListener(new UpdateCheckCallback(this));
        UpdateManager.getInstance(activity).startUpdate(config);
    }
}
