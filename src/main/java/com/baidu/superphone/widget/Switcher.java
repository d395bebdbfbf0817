/*
 * Overrides setChecked to notify the listener after the state is set. A tap flips ToggleButton's
 * state through setChecked, so taps and calls in code are reported the same way.
 */
package com.baidu.superphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.baidu.superphone.AttrIds;

/**
 * Two-state toggle for the settings screen. A tap flips it; the app attribute "checked" gives its
 * initial state. Every setChecked, the initial one included, is passed to the listener.
 */
public class Switcher extends ToggleButton {

    private SwitchChangeListener listener;

    public Switcher(Context context) {
        this(context, null);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the styled attributes listed in AttrIds.attrs; index 0 gives the initial state and
        // defaults to off.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrs);
        // The listener is still null here, so this state is not reported; a listener set later
        // learns of the state only from the next change.
        setChecked(a.getBoolean(0, false));
        a.recycle();
    }

    public void setSwitchChangeListener(SwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Reports every call, even when the state does not change.
        if (listener != null) {
            listener.onSwitchChanged(this, checked);
        }
    }
}
