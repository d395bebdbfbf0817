/*
 * Lays out the browser screen and loads the intent's url extra into its web view. Back steps
 * through the view's history, while the on-screen back button closes the activity at once.
 */
package com.baidu.superphone.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.superphone.R;

/**
 * Shows the page given in the "url" extra. Back steps through the page history, then closes.
 */
public class SimpleBrowserActivity extends Activity implements View.OnClickListener {

    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_browser);
        findViewById(R.id.browser_back_btn).setOnClickListener(this);
        webView = (BaseWebView) findViewById(R.id.browser_webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so any click finishes without
        // stepping through history.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
