/*
 * Touch listener that dismisses the PopupWindow given at construction when an ACTION_OUTSIDE touch
 * arrives and the popup is showing; a null popup is tolerated. It returns false, so the touch is
 * not consumed.
 */
package com.baidu.superphone;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 注册点击空格处关闭PopupWindow
 */
class PopupTouchDismissListener implements View.OnTouchListener {

    final SuperPhoneActivity activity;
    final PopupWindow popup;

    PopupTouchDismissListener(SuperPhoneActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (popup != null && popup.isShowing())
                popup.dismiss();
        }
        return false;
    }

}
