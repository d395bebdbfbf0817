/*
 * Opens the menu popup on every click of the title bar's menu button; the clicked view itself is
 * not used.
 */
package com.baidu.superphone;

import android.view.View;

/**
 * 标题栏菜单按钮：弹出菜单
 */
class MenuButtonClickListener implements View.OnClickListener {

    final SuperPhoneActivity activity;

    MenuButtonClickListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMenuPopup();
    }
}
