/*
 * Handles a fade-out of the voice bar's text button and right control. The panel's shared
 * animating flag is true from the start of the fade to its end. At the end both views become
 * INVISIBLE, so they still keep their layout space.
 */
package com.baidu.superphone.fragment.operation;

import android.view.View;
import android.view.animation.Animation;

/**
 * The fade has no fillAfter, so the faded views are hidden when it ends.
 */
class FadeOutListener implements Animation.AnimationListener {
    final VoiceEngineBarPanel panel;

    FadeOutListener(VoiceEngineBarPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.textButton.setVisibility(View.INVISIBLE);
        panel.rightControlContainer.setVisibility(View.INVISIBLE);
        // The flag is cleared only after both views are hidden, so a check of animating never sees
        // the views half-updated.
        panel.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
