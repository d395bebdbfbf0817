package com.baidu.superphone.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 启动Activity、收起键盘、屏幕密度
 */
public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    /**
     * The screen density in dpi; unit * dp / 160 gives pixels.
     */
    public static int getScaleUnit() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * Starts the intent; with no app to handle it (e.g. no browser for an update link) nothing
     * happens.
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no activity for " + intent);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
