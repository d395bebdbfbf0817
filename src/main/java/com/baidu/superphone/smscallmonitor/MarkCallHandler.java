/*
 * Handles the delayed tag message posted for the mark-call screen. A message with what 1 carries
 * the chosen tag in obj. A non-empty tag is handed with the activity's number to
 * CallMonitorService, and an empty one only shows a failure toast. Both branches finish the
 * activity, so one such message always ends the screen.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.superphone.R;

/**
 * 标记电话Activity消息处理器
 * 
 */
class MarkCallHandler extends Handler {

    MarkCallHandler(MarkCallActivity markCallActivity) {
        activity = markCallActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            String tag = (String) msg.obj;
            
            if(!TextUtils.isEmpty(tag)) {
                Intent serviceIntent = new Intent(activity, CallMonitorService.class);
                serviceIntent.setAction("com.baidu.superphone.ACTION_START_SERVICE_TO_MARK_CALL");
                serviceIntent.putExtra("number", activity.number);
                serviceIntent.putExtra("tag", tag);
                activity.startService(serviceIntent);
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.mark_call_failed, Toast.LENGTH_LONG).show();
                activity.finish();
            }
            break;
        // Any other what value is ignored and leaves the activity open.
        default:
            break;
        }
    }

    final MarkCallActivity activity;
}
