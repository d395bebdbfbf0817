/*
 * Keeps the text panel's send button in step with the input field, checking the text only after
 * each edit has been applied.
 */
package com.baidu.superphone.fragment.operation;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Send is enabled only while there is text to send.
 */
class InputTextWatcher implements TextWatcher {
    final TextEnginePanel panel;

    InputTextWatcher(TextEnginePanel panel) {
        this.panel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true only for null or length 0, so a field holding just spaces
        // still enables send.
        panel.sendButton.setEnabled(!TextUtils.isEmpty(s));
    }
}
