/*
 * Handles the feedback screen's two buttons by identity: back closes the activity, and refresh
 * reloads the web view and, in debug mode, logs the current feedback URL.
 */
package com.baidu.superphone.foreground;

import android.util.Log;
import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
	final FeedbackActivity owner;

	FeedbackClickListener(FeedbackActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (v == owner.backButton) {
			owner.finish();
		} else if (v == owner.refreshButton) {
			owner.webView.reload();
			if (FeedbackActivity.debugEnabled) {
				String url = owner.getFeedbackUrl();
				if (url != null) {
					Log.d("FeedbackActivity", "Feedback url: " + "QALog-" + url);
				}
			}
		}
	}
}
