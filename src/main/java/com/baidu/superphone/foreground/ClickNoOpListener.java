/*
 * Click listener with an empty body, so a click on its view has no effect.
 */
package com.baidu.superphone.foreground;

import android.view.View;

class ClickNoOpListener implements View.OnClickListener {
	final PhoneResultFragment owner;

	ClickNoOpListener(PhoneResultFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
	}

}
