/*
 * Turns a tap on a suggestion row into a voice command: the text of the row's left content view
 * goes to the container's listener, tagged "121".
 */
package com.baidu.superphone.foreground;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.voiceengine.VoiceCommand;

class EmptySuggestionClickListener implements View.OnClickListener {
	final EmptySuggestionContainer owner;

	EmptySuggestionClickListener(EmptySuggestionContainer owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			TextView contentView = (TextView) v.findViewById(R.id.superphone_left_content);
			// Empty text or no registered listener makes the tap do nothing.
			if (contentView != null && !TextUtils.isEmpty(contentView.getText()) && owner.listener != null) {
				owner.listener.onVoiceResult(new VoiceCommand(contentView.getText().toString(), "121"));
			}
		}

	}

}
