/*
 * Defines a callback interface that receives the switch and its new state.
 */
package com.baidu.superphone.widget;

/**
 * Told of every state a Switcher is set to, by the user or by setChecked.
 */
public interface SwitchChangeListener {
    void onSwitchChanged(Switcher view, boolean on);
}
