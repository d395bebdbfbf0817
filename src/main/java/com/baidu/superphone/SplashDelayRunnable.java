/*
 * Starts three 500 ms slide-up animations together: the splash view by its own height, the
 * semicircle and the spring view by their margins.
 */
package com.baidu.superphone;

/**
 * 启动页图标上移收起，半圆和弹簧随之上移到平时的位置
 */
class SplashDelayRunnable implements Runnable {

    final SuperPhoneActivity activity;

    SplashDelayRunnable(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The splash icon slides up by its own height behind the title bar; the static logo stays.
        activity.splashView.animate().translationY(-activity.splashHeight).setDuration(500);
        // translationY sets an absolute target, so running this a second time leaves the views
        // where the first run put them.
        activity.semiCircleView.animate().translationY(-activity.splashSemiMargin).setDuration(500);
        activity.tanhuangView.animate().translationY(-activity.tanhuangMargin).setDuration(500);
    }
}
