package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the analytics SDK (the SDK and its servers are not available): accepts the
 * settings and sends nothing.
 */
public class StatService {
    private StatService() {
    }

    /**
     * The strategy, interval and Wi-Fi-only flag are ignored in this stub, unlike the real SDK,
     * which uses them to decide when its logs are sent.
     */
    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
            boolean onlyWifi) {
    }
}
