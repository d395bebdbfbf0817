package com.baidu.android.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the vendor's network helper (the vendor library is not available): answers from
 * the platform ConnectivityManager.
 */
public class ConnectManager {
    private final Context context;

    public ConnectManager(Context context) {
        this.context = context;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi" on Wi-Fi; on a mobile network the access point name (e.g. "cmnet"), else the network
     * type name; "" with no network.
     */
    public String getNetType() {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String name = info.getExtraInfo();
        if (name == null || name.length() == 0) {
            name = info.getTypeName();
        }
        return name == null ? "" : name.toLowerCase();
    }
}
