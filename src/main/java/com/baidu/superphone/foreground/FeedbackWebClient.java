/*
 * Mirrors page-load state onto the feedback screen after the base client's own handling: a started
 * load shows progress and a finished load shows the refresh button.
 */
package com.baidu.superphone.foreground;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.baidu.superphone.widget.BaseWebView.BaseWebViewClient;

class FeedbackWebClient extends BaseWebViewClient {
	final FeedbackActivity owner;

	FeedbackWebClient(FeedbackActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		owner.showRefreshButton();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.showProgress();
	}
}
