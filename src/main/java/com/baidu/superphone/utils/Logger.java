package com.baidu.superphone.utils;

import android.util.Log;

import com.baidu.superphone.AppConfig;

/**
 * Log wrapper: debug and verbose lines only in debug builds.
 */
public final class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
