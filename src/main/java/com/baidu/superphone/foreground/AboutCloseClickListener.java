/*
 * Click listener that closes the AboutActivity it was built with by calling finish on it, with no
 * other effect.
 */
package com.baidu.superphone.foreground;

import android.view.View;

class AboutCloseClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutCloseClickListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
