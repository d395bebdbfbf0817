package com.baidu.superphone.utils;

/**
 * Interface used for JavaScript to JAVA Interface. 为了防止混淆而设计的标记接口
 */
public interface NoProGuard {
}
