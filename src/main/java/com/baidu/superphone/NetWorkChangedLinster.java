/*
 * Holds only the two-valued connection State enum; the outer class is otherwise empty.
 */
package com.baidu.superphone;

/**
 * 网络状态变化
 */
public class NetWorkChangedLinster {

    /**
     * 网络连接状态
     */
    public enum State {
        CONNECTED, DISCONNECTED
    }
}
