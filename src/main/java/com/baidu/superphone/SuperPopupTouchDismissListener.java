/*
 * Touch listener that closes the activity's iconGuidePopup on an ACTION_OUTSIDE touch if that
 * popup exists and is showing. The field is read at touch time, and returning false leaves the
 * event unconsumed.
 */
package com.baidu.superphone;

import android.view.MotionEvent;
import android.view.View;

/**
 * 空白处点击关闭超拨PopupWindow
 */
class SuperPopupTouchDismissListener implements View.OnTouchListener {

    final SuperPhoneActivity activity;

    SuperPopupTouchDismissListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (activity.iconGuidePopup != null && activity.iconGuidePopup.isShowing())
                activity.iconGuidePopup.dismiss();
        }
        return false;
    }
}
