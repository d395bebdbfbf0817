/*
 * Intercepts JavaScript prompts from the result page: the exact message cmd=select_city opens the
 * city picker, and any other message gets the default prompt handling.
 */
package com.baidu.superphone.foreground;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.superphone.utils.Logger;

class CitySelectChromeClient extends WebChromeClient {
	final PhoneResultFragment owner;

	CitySelectChromeClient(PhoneResultFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		Logger.info("PhoneResultFragment", "message:" + message);
		if ("cmd=select_city".equals(message)) {
			// The prompt result is kept on the fragment so it can still be answered after the
			// picker returns under request code 888; returning true suppresses the default prompt
			// dialog.
			owner.pendingResult = result;
			Intent intent = new Intent(owner.getActivity(), SelectCityActivity.class);
			owner.startActivityForResult(intent, 888);
			return true;
		} else {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}
}
