/*
 * Every constructor ends in init, which turns on JavaScript, applies the app's user agent when one
 * exists, and installs a client that routes URLs by scheme. The user agent is read only when a
 * view is constructed. A view created before MainApplication.userAgent is filled keeps the
 * WebView's default agent.
 */
package com.baidu.superphone.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.superphone.MainApplication;
import com.baidu.superphone.utils.ActivityLauncher;

/**
 * WebView with the app's common setup: JavaScript on, and the app's user agent once it has been
 * built (MainApplication.userAgent; empty until the first voice session builds it from this view).
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Skipped while the agent is empty, which keeps the WebView's default agent.
        if (!TextUtils.isEmpty(MainApplication.userAgent)) {
            settings.setUserAgentString(MainApplication.userAgent);
        }
        setWebViewClient(new BaseWebViewClient());
    }

    /**
     * Web pages open in the same view; any other scheme (tel:, sms:, market: ...) goes to the app
     * that handles it.
     */
    public static class BaseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // isNetworkUrl is true for http: and https: URLs; returning false lets the view load
            // them itself.
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            }
            ActivityLauncher.startActivity(view.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true tells the WebView the URL is handled, so it does not try to load it.
            return true;
        }
    }
}
