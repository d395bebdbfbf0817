/*
 * Handles the update dialog's choices for AboutActivity, bound to one UpdateInfo. Choosing update
 * opens the info's update URL with an ACTION_VIEW intent through ActivityLauncher. Choosing not to
 * be reminded saves the info's version code under "ignore" in the default shared preferences.
 */
package com.baidu.superphone.foreground;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.superphone.update.UpdateInfo;
import com.baidu.superphone.utils.ActivityLauncher;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.widget.UpdateDialogListener;

class UpdateDialogCallback implements UpdateDialogListener {

    final AboutActivity activity;

    final UpdateInfo updateInfo;

    UpdateDialogCallback(AboutActivity activity, UpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onUpdateClicked() {
        Uri uri = Uri.parse(updateInfo.getUpdateUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityLauncher.startActivity(activity, intent);
        Logger.debug("AboutActivity", "update");
    }

    @Override
    public void onIgnoreChecked(boolean noRemind) {
        // Nothing is written when the box is unchecked, so a previously stored ignored version
        // remains.
        if (noRemind) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity
                    .getApplicationContext());
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("ignore", updateInfo.getVersionCode());
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }
}
