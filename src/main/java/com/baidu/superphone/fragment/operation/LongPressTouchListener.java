/*
 * Handles the mic's touches for the voice bar in long-press mode. A down event asks the panel to
 * start, and the first up or cancel ends recognition. How long the press lasted decides between
 * stop and cancel. The panel's longPressHandled flag makes sure a release acts only once, and the
 * panel's tipsShownCount limits how often the tip appears.
 */
package com.baidu.superphone.fragment.operation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;

/**
 * Long-press mode: holding the mic records, releasing it ends the speech. A press too short to
 * hold any speech is cancelled, and the first few times a tip tells how to use the mic.
 */
class LongPressTouchListener implements View.OnTouchListener {
    /** 按住不足0.5秒算太短 */
    private static final long MIN_PRESS_TIME = 500L;
    /** 提示最多显示3次 */
    private static final int MAX_TIPS_TIMES = 3;

    final VoiceEngineBarPanel panel;

    LongPressTouchListener(VoiceEngineBarPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                panel.onLongPressStart();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is only ever set true here, so a second up or cancel in the same
                // gesture does nothing.
                if (!panel.longPressHandled) {
                    panel.longPressHandled = true;
                    // The elapsed time is measured from the down event to this one. For example, a
                    // down at 1000 ms and an up at 1400 ms gives 400 < 500, so recognition is
                    // cancelled; an up at 1600 ms gives 600 and ends it normally.
                    if (event.getEventTime() - event.getDownTime() < MIN_PRESS_TIME) {
                        panel.assistantController.cancelRecognition();
                        showTooShortTips(v.getContext());
                    } else {
                        panel.assistantController.stopRecognition();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed, which keeps the rest of the gesture, up and cancel included,
        // coming to this listener.
        return true;
    }

    private void showTooShortTips(Context context) {
        // The count lives on the panel and is written to voice_bar_tips_times each time, so once
        // it reaches 3 no further tip is shown.
        if (panel.tipsShownCount < MAX_TIPS_TIMES) {
            panel.tipsShownCount++;
            AppPreferences.getInstance(context).putInt("voice_bar_tips_times", panel.tipsShownCount);
            Toast.makeText(context, R.string.voice_bar_press_too_short, Toast.LENGTH_SHORT).show();
        }
    }
}
