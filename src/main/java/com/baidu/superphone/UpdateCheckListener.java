/*
 * Receives update-check callbacks: start and failure are only logged, a found update is posted to
 * the activity's handler as an UpdateCheckRunnable, and handleUpdate stores a forced upgrade in
 * AppPreferences before asking the activity for the update dialog.
 */
package com.baidu.superphone;

import com.baidu.superphone.update.UpdateInfo;
import com.baidu.superphone.update.UpdateListener;
import com.baidu.superphone.utils.Logger;

/**
 * 主界面的升级检查结果：发现新版本时在主线程弹出升级提示
 */
class UpdateCheckListener implements UpdateListener {

    private static final String TAG = "SuperPhoneActivity";

    final SuperPhoneActivity activity;

    UpdateCheckListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckStart() {
        Logger.debug(TAG, "no update found");
    }

    /**
     * Called on the update task's thread, so the dialog is handed to the activity's handler.
     */
    @Override
    public void onUpdateFound(UpdateInfo updateInfo) {
        // Skipped when the activity is already finishing, so no dialog gets queued for a screen on
        // its way out.
        if (!activity.isFinishing()) {
            activity.handler.post(new UpdateCheckRunnable(this, updateInfo));
        }
    }

    @Override
    public void onCheckFailed() {
        Logger.debug(TAG, "update check failed");
    }

    /**
     * A forced upgrade is stored so that onResumeFragments can show it again on every resume.
     */
    void handleUpdate(UpdateInfo info) {
        if (info.isForceUpgrade()) {
            // The version, text and link all come from the same UpdateInfo, so the three stored
            // values describe one release.
            AppPreferences ap = AppPreferences.getInstance(activity.getApplicationContext());
            ap.setForceUpgradeVersion(info.getVersionCode());
            ap.setForceUpgradeDisc(info.getDescription());
            ap.setForceUpgradeLink(info.getUpdateUrl());
        }
        // Runs for forced and optional updates alike; only the storing above depends on
        // isForceUpgrade.
        activity.showUpdateDialog(info);
    }
}
