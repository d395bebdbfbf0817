/*
 * Shows a feedback web page in an embedded web view, with back and refresh buttons and a progress
 * bar. The page address is resolved through the configuration manager and loaded again on every
 * resume. The web client and click listener are built from this activity. showProgress and
 * showRefreshButton swap the refresh button and progress bar so that only one of them is visible.
 * On destroy the web view is detached from the layout and destroyed.
 */
package com.baidu.superphone.foreground;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.superphone.AppConfig;
import com.baidu.superphone.BaseActivity;
import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.widget.BaiduWebView;

public class FeedbackActivity extends BaseActivity {
    /**
     * Public, static and not final; getFeedbackUrl passes it through resolveUrl on each call
     * instead of loading it as it stands.
     */
    public static String feedbackUrl = "http://m.portal.example/voice?action=feedback";

    BaiduWebView webView = null;
    Button backButton = null;
    Button refreshButton = null;
    private ProgressBar progressBar = null;
    private View.OnClickListener clickListener = new FeedbackClickListener(this);

    /**
     * ANDing with true leaves the value of AppConfig.DEBUG unchanged.
     */
    final static boolean debugEnabled = AppConfig.DEBUG & true;

    final String getFeedbackUrl() {
        return ConfigManager.getInstance(this).resolveUrl(feedbackUrl);
    }
    
    final void showRefreshButton () {
    	refreshButton.setVisibility(View.VISIBLE);
    	progressBar.setVisibility(View.GONE);
    }

    final void showProgress () {
    	refreshButton.setVisibility (View.GONE);
    	progressBar.setVisibility (View.VISIBLE);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);

        webView = (BaiduWebView) findViewById(R.id.feedback_show_more);
        webView.setWebViewClient(new FeedbackWebClient(this));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        backButton = (Button) findViewById(R.id.btn_feedback_show_more_back);
        backButton.setOnClickListener(clickListener);
        
        refreshButton = (Button) findViewById(R.id.btn_feedback_show_more_refresh);
        refreshButton.setOnClickListener(clickListener);
        
        progressBar = (ProgressBar) findViewById(R.id.btn_feedback_show_more_progress);
        
		StatisticProcessor.recordCachedEvent (getApplicationContext(), "010901");
   }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view is removed from its parent and emptied before destroy, and the field is
        // cleared, so a repeated call does nothing.
        if (webView != null) {
            RelativeLayout background = (RelativeLayout) findViewById(R.id.feedback_bg);
            background.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        // Loads before super.onResume, so the page is fetched again each time the activity returns
        // to the foreground.
        webView.loadUrl(getFeedbackUrl());
        // Only when AppConfig.DEBUG is set is the resolved URL logged, with a QALog- prefix.
        if (debugEnabled) {
            String url = getFeedbackUrl();
            if (url != null)
                Log.d("FeedbackActivity", "Feedback url: QALog-" + url);
        }
        super.onResume();
    }
}
