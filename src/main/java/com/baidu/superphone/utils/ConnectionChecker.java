package com.baidu.superphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络连接与运营商判断
 */
public final class ConnectionChecker {
    /** MCC+MNC of each operator, in the order of R.array.operator_name_list (移动, 联通, 电信). */
    private static final String[][] OPERATORS = {
            { "46000", "46002", "46004", "46007", "46008" },
            { "46001", "46006", "46009" },
            { "46003", "46005", "46011" } };

    private static ConnectionChecker instance;

    private final Context context;

    private ConnectionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConnectionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionChecker(context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the SIM operator's index in R.array.operator_name_list, -1 if unknown
     */
    public static int getOperatorIndex(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator != null) {
            for (int i = 0; i < OPERATORS.length; i++) {
                for (String code : OPERATORS[i]) {
                    if (code.equals(operator)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
