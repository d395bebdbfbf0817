/*
 * Dispatches clicks on the text panel's buttons by view id. It works through the panel's input
 * field, its assistant controller and its parent group.
 */
package com.baidu.superphone.fragment.operation;

import android.os.Bundle;
import android.view.View;

import com.baidu.superphone.R;

/**
 * Clicks on the text panel: send the typed query, or go back to the voice bar.
 */
class TextPanelClickListener implements View.OnClickListener {
    final TextEnginePanel panel;

    TextPanelClickListener(TextEnginePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                Bundle bundle = new Bundle();
                // The typed text is sent as is under the key "text"; the send button is only
                // enabled while the field is non-empty, which InputTextWatcher enforces.
                bundle.putString("text", panel.inputField.getText().toString());
                panel.assistantController.sendTextQuery(bundle);
                // Clearing the field after sending also fires InputTextWatcher, which disables
                // send again.
                panel.inputField.setText("");
                panel.hideKeyboard(true);
                break;
            case R.id.btn_to_voice:
                panel.hideKeyboard(true);
                panel.parentGroup.switchPanel(panel.voicePanel);
                break;
            default:
                break;
        }
    }
}
