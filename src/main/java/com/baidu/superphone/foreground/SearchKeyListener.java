/*
 * Submits the result page's search box on Enter. The typed text goes to the hosting activity as a
 * voice command tagged "120" if that activity implements ActivityCallback. The edit container and
 * keyboard are then hidden.
 */
package com.baidu.superphone.foreground;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.utils.ActivityLauncher;
import com.baidu.superphone.voiceengine.VoiceCommand;

class SearchKeyListener implements View.OnKeyListener {
	final PhoneResultFragment owner;

	SearchKeyListener(PhoneResultFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only the key-down counts, so one press submits once.
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			FragmentActivity activity = owner.getActivity();
			if (activity instanceof ActivityCallback) {
				((ActivityCallback) activity).onVoiceResult(new VoiceCommand(owner.editText.getText().toString(),
						"120"));
			}
			owner.editContainer.setVisibility(View.INVISIBLE);
			ActivityLauncher.hideKeyboard(owner.getActivity(), view);
			return true;
		}
		return false;
	}

}
