/*
 * Reacts to the update dialog for one UpdateInfo. Tapping update opens the info's update URL with
 * an ACTION_VIEW intent through ActivityLauncher; ticking the ignore box records this version code
 * under the ignore key.
 */
package com.baidu.superphone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.superphone.update.UpdateInfo;
import com.baidu.superphone.utils.ActivityLauncher;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.widget.UpdateDialogListener;

class UpdateActionListener implements UpdateDialogListener {

    private static final String TAG = "SuperPhoneActivity";

    final SuperPhoneActivity activity;
    final UpdateInfo info;

    UpdateActionListener(SuperPhoneActivity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onUpdateClicked() {
        final Uri uri = Uri.parse(info.getUpdateUrl());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityLauncher.startActivity(activity, intent);
        Logger.debug(TAG, "update");
    }

    @Override
    public void onIgnoreChecked(boolean checked) {
        if (checked) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity.getApplicationContext());
            final SharedPreferences.Editor editor = prefs.edit();
            // Written to the default SharedPreferences, the same store AppPreferences wraps, with
            // a synchronous commit. Unticking writes nothing, so an earlier stored value stays.
            editor.putInt("ignore", info.getVersionCode());
            editor.commit();
        }
    }
}
