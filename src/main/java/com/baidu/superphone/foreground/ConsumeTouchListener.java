/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches and its own touch handling never runs.
 */
package com.baidu.superphone.foreground;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final SearchRecordFragment fragment;

    ConsumeTouchListener(SearchRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
