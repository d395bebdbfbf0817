/*
 * Drives SuperphoneHotWidget's bubble cycle. The widget attaches this listener to its fade-out
 * animation, and when a fade ends it calls showNextBubbles so new bubbles appear after the old
 * ones vanish.
 */
package com.baidu.superphone.foreground;

import android.view.animation.Animation;

class HotWidgetAnimationListener implements Animation.AnimationListener {
    final SuperphoneHotWidget widget;

    HotWidgetAnimationListener(SuperphoneHotWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        widget.showNextBubbles();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
