package com.baidu.mobstat;

/**
 * Stand-in for the analytics SDK's send strategies (the SDK is not available).
 */
public enum SendStrategyEnum {
    APP_START,
    SET_TIME_INTERVAL
}
