/*
 * Reads the running package's versionName from the package manager and turns the not-found case
 * into an empty string.
 */
package com.baidu.superphone.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the installed app.
 */
public class VersionUtils {

    /**
     * The package's versionName, or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VersionUtils", e.toString());
            // The error is logged and swallowed, so callers never see the exception.
            return "";
        }
    }
}
