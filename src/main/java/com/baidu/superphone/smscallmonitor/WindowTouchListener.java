package com.baidu.superphone.smscallmonitor;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * 来电信息窗口的拖动：窗口跟随手指移动，松手时保存位置（"x_y"）。
 */
class WindowTouchListener implements View.OnTouchListener {
    final PhoneInfoWindow window;

    WindowTouchListener(PhoneInfoWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates include the status bar, the window's y does not.
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        window.rawTouchX = event.getRawX();
        window.rawTouchY = event.getRawY() - frame.top;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Where inside the view the finger went down
                window.touchOffsetX = event.getX();
                window.touchOffsetY = event.getY();
                window.touchStartX = window.rawTouchX;
                window.touchStartY = window.rawTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                window.updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A tap without a move leaves the right-anchored default place, which is not an x_y
                // position from the left edge.
                if (!PhoneInfoWindow.isDefaultPosition) {
                    window.settings.setIncomingCallLastLocation(window.layoutParams.x + "_" + window.layoutParams.y);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
