/*
 * Runnable that passes the activity to SpeechInitializer.initService, then logs a debug marker
 * under the SuperPhoneActivity tag once that call returns.
 */
package com.baidu.superphone;

import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.SpeechInitializer;

/**
 * 执行GlobalInit.Activate逻辑
 */
class GlobalInitRunnable implements Runnable {

    private static final String TAG = "SuperPhoneActivity";

    final SuperPhoneActivity activity;

    GlobalInitRunnable(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SpeechInitializer.initService(activity);
        Logger.debug(TAG, "------------------GlobalInit.Activate-----------------------");
    }
}
