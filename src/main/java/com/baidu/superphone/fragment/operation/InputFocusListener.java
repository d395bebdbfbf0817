/*
 * Ties the text panel's soft keyboard to the input field's focus: gaining focus shows the
 * keyboard, and losing it calls hideKeyboard(false).
 */
package com.baidu.superphone.fragment.operation;

import android.view.View;

/**
 * The keyboard follows the input field's focus.
 */
class InputFocusListener implements View.OnFocusChangeListener {
    final TextEnginePanel panel;

    InputFocusListener(TextEnginePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            panel.showKeyboard();
        } else {
            panel.hideKeyboard(false);
        }
    }
}
