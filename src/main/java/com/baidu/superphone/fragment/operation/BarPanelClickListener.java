/*
 * Routes clicks on the voice bar by view id to the panel or its assistantController: to-text
 * switches the parent to the text panel, the mic starts or stops recognition depending on
 * panelState, cancel cancels, and the right area passes the click on to its first child. Any other
 * id is ignored.
 */
package com.baidu.superphone.fragment.operation;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.superphone.R;

/**
 * Clicks on the voice bar: mic (click mode), to-text, cancel and the right control area.
 */
class BarPanelClickListener implements View.OnClickListener {
    final VoiceEngineBarPanel panel;

    BarPanelClickListener(VoiceEngineBarPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_text:
                panel.parentGroup.switchPanel(panel.textPanel);
                break;
            case R.id.btn_mike:
                // Idle: start listening. While listening or speaking: the speech is finished.
                if (panel.panelState == 1) {
                    panel.assistantController.startRecognition(null);
                } else {
                    panel.assistantController.stopRecognition();
                }
                break;
            case R.id.btn_cancel:
                panel.assistantController.cancelRecognition();
                break;
            case R.id.right_control_ctn:
                // The whole right area acts as the control it holds.
                ViewGroup container = (ViewGroup) v;
                // An empty container ignores the click, and only the first child is clicked even
                // when there are several.
                if (container.getChildCount() > 0) {
                    container.getChildAt(0).performClick();
                }
                break;
            default:
                break;
        }
    }
}
