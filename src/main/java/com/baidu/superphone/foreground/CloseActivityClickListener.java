/*
 * Click listener that finishes the SelectCityActivity it holds, closing the city picker without
 * setting a result here.
 */
package com.baidu.superphone.foreground;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {
    final SelectCityActivity activity;

    CloseActivityClickListener(SelectCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
