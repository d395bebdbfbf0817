/*
 * Adds nothing to BaseWebView; its two constructors let it be created in code or inflated from
 * layout XML, and both go through BaseWebView's setup.
 */
package com.baidu.superphone.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view placed in layouts (feedback page).
 */
public class BaiduWebView extends BaseWebView {

    public BaiduWebView(Context context) {
        super(context);
    }

    public BaiduWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
