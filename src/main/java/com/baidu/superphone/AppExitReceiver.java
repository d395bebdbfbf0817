/*
 * Closes the main activity whenever the broadcast it is registered for arrives; the intent's
 * contents are never looked at.
 */
package com.baidu.superphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到退出广播（强制升级时选择退出）后关闭主界面
 */
class AppExitReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver finishes, fixed when the receiver is built.
     */
    final SuperPhoneActivity activity;

    AppExitReceiver(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
