/*
 * Runs on every global layout of the root view and does two jobs: it compares the height with the
 * tallest seen to tell when the keyboard is up, and it rebuilds and flips the hot bubbles whenever
 * the root height changes.
 */
package com.baidu.superphone;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 布局变化后按热门区域的新高度重新排列气泡
 */
class VoiceViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SuperPhoneActivity activity;
    final View contentView;
    private int lastHeight;
    private int maxHeight;
    private boolean keyboardUp;

    VoiceViewLayoutListener(SuperPhoneActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        // The bubbles are sized from the widget, so they are rebuilt only once it has a height
        // and again whenever the screen height changes (e.g. the keyboard opens or closes).
        int height = contentView.getHeight();
        // The root is shorter than its full height while the keyboard is up: the text panel then
        // shows the query suggestions, and hides them when the keyboard goes.
        maxHeight = Math.max(maxHeight, height);
        // Acts only when the keyboard state flips, so setVoiceActive is called once per open or
        // close, not on every layout. Example: max 1920, height 1100 gives true; back at 1920
        // gives false.
        if (keyboardUp != height < maxHeight) {
            keyboardUp = height < maxHeight;
            activity.panelProxy.setVoiceActive(keyboardUp);
        }
        // lastHeight starts at 0 and moves only when the bubbles are rebuilt, so a layout that
        // comes before hotWidget has a height is retried on the next one.
        if (height != lastHeight && activity.hotWidget.getHeight() > 0) {
            lastHeight = height;
            activity.hotWidget.createBubbles();
            activity.hotWidget.flipBubbles();
        }
    }
}
