package com.baidu.superphone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.superphone.statistic.ContactListProcessor;
import com.baidu.superphone.statistic.StatisticReporter;

/**
 * 应用后台服务：产品类型、签名摘要，以及启动时的统计上传和联系人同步
 */
public final class AppServices {
    private static AppServices instance;

    private final Context context;

    private AppServices(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppServices getInstance(Context context) {
        if (instance == null) {
            instance = new AppServices(context);
        }
        return instance;
    }

    /** @return the product type id the update server knows this app by */
    public String getTypeId() {
        return ConfigManager.getInstance(context).getPreset("typeid");
    }

    /** @return MD5 of the app's signing certificate, "" if there is none */
    public String getSignKey() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            return ConfigManager.md5(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Starts the background services: the statistics upload and the contact list sync.
     */
    public static void start(Context context) {
        StatisticReporter.getInstance(context).start();
        ContactListProcessor.getInstance(context).start();
    }
}
