package com.baidu.android.speech;

/**
 * Stand-in for the speech SDK's static settings facade: it keeps the user agent, the last
 * location, the app key and the app secret the app hands to the SDK.
 */
public class a_2 {
    public static volatile String userAgent;
    public static volatile g location;
    public static volatile String appKey;
    public static volatile String appSecret;

    public static void a(String ua) {
        userAgent = ua;
    }

    public static void a(g loc) {
        location = loc;
    }

    public static void b(String key) {
        appKey = key;
    }

    public static void c(String secret) {
        appSecret = secret;
    }
}
