/*
 * Gives haptic feedback when the mic is pressed and returns false, so the touch is not consumed
 * and the view still goes on to fire its own click.
 */
package com.baidu.superphone.fragment.operation;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Click mode: the mic gives a key feedback when pressed; the click itself is left to the click
 * listener.
 */
class ClickModeTouchListener implements View.OnTouchListener {
    final VoiceEngineBarPanel panel;

    ClickModeTouchListener(VoiceEngineBarPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN vibrates; move and up events pass through without feedback.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        return false;
    }
}
