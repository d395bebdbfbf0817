package com.baidu.superphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 应用配置管理：应用标识、渠道、版本、请求签名与激活
 * <p>
 * The identity values come from the asset preset/preset_file.xml (PresetXmlLoader) when first
 * asked for, so they work before init(). init() queues runInit on TaskExecutor; runInit sends the
 * activation request to activeUrl until the server has taken one.
 */
public final class ConfigManager {
    private static final String TAG = "ConfigManager";

    public static String activeUrl = "http://active.example/voice?action=active";

    private static ConfigManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private Element preset;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void init(Context context) {
        TaskExecutor.execute(new InitTask(this, context));
    }

    /**
     * 激活：tells the server once about this install (device id, channel, version).
     */
    void runInit(Context context) {
        if (prefs.getBoolean("activated", false) || !ConnectManager.isNetworkConnected(context)) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            String url = signUrl(activeUrl + "&cuid=" + Uri.encode(getDeviceId()) + "&from="
                    + Uri.encode(getChannelId()) + "&version=" + Uri.encode(getSoftwareVersion())
                    + "&time=" + getTime());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                prefs.edit().putBoolean("activated", true).commit();
            }
        } catch (Exception e) {
            Logger.error(TAG, "activate failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** @return the current time in seconds, as the servers take it */
    public String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Appends "&sign=" with the MD5 of the URL and the app secret.
     */
    public String signUrl(String url) {
        if (url == null) {
            return null;
        }
        return url + "&sign=" + md5((url + getAppSecret()).getBytes());
    }

    /**
     * Adds the common parameters (device id, channel, version) to a page address.
     */
    public String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "cuid=" + Uri.encode(getDeviceId())
                + "&from=" + Uri.encode(getChannelId()) + "&version=" + Uri.encode(getSoftwareVersion());
    }

    public String getAppKey() {
        return getPreset("app_key");
    }

    public String getAppSecret() {
        return getPreset("app_secret");
    }

    public String buildUserAgent(String webUserAgent) {
        return (webUserAgent == null ? "" : webUserAgent + " ") + getHostCode() + "/"
                + getSoftwareVersion() + " (" + getChannelId() + ")";
    }

    /**
     * The system's Android id, or a random id made once and kept.
     */
    public synchronized String getDeviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /** @return e.g. "1.0.0.1" */
    public String getBuildVersion() {
        return getPreset("build_version");
    }

    public String getChannelId() {
        return getPreset("channel");
    }

    public String getPartnerChannelId() {
        return getPreset("partner_channel");
    }

    public String getHostCode() {
        return getPreset("host_code");
    }

    /** @return the installed version name */
    public String getSoftwareVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** @return the text of the preset element, "" if it is missing */
    synchronized String getPreset(String name) {
        if (preset == null) {
            preset = PresetXmlLoader.getInstance(context).getRootElement();
        }
        NodeList nodes = preset.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
