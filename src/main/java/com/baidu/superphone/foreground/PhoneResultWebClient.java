/*
 * Stops navigation inside the result web view: every requested URL is only logged, and returning
 * true stops the view from loading it.
 */
package com.baidu.superphone.foreground;

import android.webkit.WebView;

import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.widget.BaseWebView.BaseWebViewClient;

class PhoneResultWebClient extends BaseWebViewClient {
	final PhoneResultFragment owner;

	PhoneResultWebClient(PhoneResultFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.info("PhoneResultFragment", "url:" + url);
		return true;

	}
}
