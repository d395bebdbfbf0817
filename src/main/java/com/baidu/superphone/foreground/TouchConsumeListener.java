/*
 * Touch listener that reports every touch as handled, so the view's own touch handling never
 * receives it.
 */
package com.baidu.superphone.foreground;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumeListener implements View.OnTouchListener {
	final PhoneResultFragment owner;

	TouchConsumeListener(PhoneResultFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
