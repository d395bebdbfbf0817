/*
 * Toggles the search history from one button: each click closes the open list, or opens it when
 * none was showing.
 */
package com.baidu.superphone;

import android.view.View;

/**
 * 历史按钮：打开或收起搜索历史
 */
class HistoryButtonClickListener implements View.OnClickListener {

    final SuperPhoneActivity activity;

    HistoryButtonClickListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // hideSearchRecord returns false when the list is not open, so it is opened instead.
        if (!activity.hideSearchRecord()) {
            activity.showSearchRecord();
        }
    }
}
