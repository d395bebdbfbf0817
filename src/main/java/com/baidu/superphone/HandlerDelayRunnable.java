/*
 * When run, asks the activity for three things in fixed order: the update check, then the
 * city-change dialog, then the guide popups.
 */
package com.baidu.superphone;

/**
 * 界面显示后执行：检查更新，提示切换城市，显示使用说明
 */
class HandlerDelayRunnable implements Runnable {

    final SuperPhoneActivity activity;

    HandlerDelayRunnable(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateSuperPhone(activity);
        activity.showChangeCityDialog();
        // The guide popups are placed from view positions, so they wait for the first layout.
        activity.showGuidePopup();
    }
}
