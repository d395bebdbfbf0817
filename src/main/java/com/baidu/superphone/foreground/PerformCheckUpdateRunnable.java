/*
 * Runnable that triggers the About screen's update check by simulating a click on its check
 * button.
 */
package com.baidu.superphone.foreground;

class PerformCheckUpdateRunnable implements Runnable {
    final AboutActivity activity;

    PerformCheckUpdateRunnable(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkUpdateButton.performClick();
    }
}
