/*
 * Callback receiving both the previous and the current network state on a change.
 */
package com.baidu.superphone;

public interface NetworkChangeListener {
    public void onNetworkChanged(NetWorkChangedLinster.State preState, NetWorkChangedLinster.State currentState);
}
