/*
 * Finishes the mark-call activity passed in at construction when a broadcast with the close-window
 * action arrives. A null intent or any other action is ignored and leaves the activity open.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 标记电话Activity关闭广播接收器
 * 
 */
class MarkCallCloseReceiver extends BroadcastReceiver {

    MarkCallCloseReceiver(MarkCallActivity markCallActivity) {
        activity = markCallActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null
                && "com.baidu.superphone.ACTION_CLOSE_MARK_CALL_WINDOW".equals(intent.getAction())) {
            activity.finish();
        }
    }

    final MarkCallActivity activity;
}
