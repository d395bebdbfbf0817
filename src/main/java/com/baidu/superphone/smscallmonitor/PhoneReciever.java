/*
 * Starts CallMonitorService after the device finishes booting, but only if at least one of the
 * three call-popup settings is on. Any other action is only logged.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.utils.Logger;

/** 
 * 监听开机启动广播
 * 
 */
public class PhoneReciever extends BroadcastReceiver {
    private final String bootCompletedAction = "android.intent.action.BOOT_COMPLETED";
    private final String logTag = "PhoneReciever";

    /*
     * (non-Javadoc) 开机启动时启动来电弹窗功能服务
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action ends handling before anything is logged.
        if(intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        Logger.info(logTag, action);
        // 开机启动时，若开启了任一弹窗功能，则启动来电监听服务
        if (bootCompletedAction.equals(action)) {
            // The checks short-circuit, so reading stops at the first enabled popup setting.
            if(AppPreferences.getInstance(context).isCallingInPopup()
                    || AppPreferences.getInstance(context).isMissCallPopup()
                    || AppPreferences.getInstance(context).isAnswerCallPopup()) {
                context.startService(new Intent(context, CallMonitorService.class));
            }
        }
    }
}
