/*
 * Holds the app-wide build flags as compile-time constants, so changing one takes a rebuild rather
 * than a runtime setting.
 */
package com.baidu.superphone;

/**
 * Build flags of the app.
 */
public final class AppConfig {
    /** Debug build: logging on, and QaConfigLoader may point the servers at another host. */
    public static final boolean DEBUG = true;

    /** The analytics SDK sends its log at each app start rather than on a timer. */
    public static final boolean logOnAppStart = true;

    private AppConfig() {
    }
}
