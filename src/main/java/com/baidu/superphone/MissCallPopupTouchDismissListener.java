/*
 * Dismisses the activity's voiceGuidePopup, read at touch time, when a touch lands outside it and
 * it is showing. Returning false leaves the event unconsumed, so normal touch handling continues.
 */
package com.baidu.superphone;

import android.view.MotionEvent;
import android.view.View;

/**
 * 处理空白处点击弱提醒消失
 */
class MissCallPopupTouchDismissListener implements View.OnTouchListener {

    final SuperPhoneActivity activity;

    MissCallPopupTouchDismissListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (activity.voiceGuidePopup != null && activity.voiceGuidePopup.isShowing())
                activity.voiceGuidePopup.dismiss();
        }
        return false;
    }

}
