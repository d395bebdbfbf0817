/*
 * Closes the PopupWindow given at construction whenever the view this listener is attached to is
 * clicked.
 */
package com.baidu.superphone;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 点击关闭PopupWindow
 */
class DismissOnClickListener implements View.OnClickListener {

    final SuperPhoneActivity activity;
    final PopupWindow popup;

    DismissOnClickListener(SuperPhoneActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
