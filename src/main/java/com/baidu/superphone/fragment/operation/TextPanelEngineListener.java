/*
 * Reacts to voice-engine events for the text panel. Only event 0 on the object callback does
 * anything: it calls hideKeyboard(false), which takes the keyboard off the screen while the voice
 * session runs.
 */
package com.baidu.superphone.fragment.operation;

import com.baidu.superphone.voiceengine.EngineListener;

/**
 * The keyboard goes away when a recognition session starts.
 */
class TextPanelEngineListener implements EngineListener {
    final TextEnginePanel panel;

    TextPanelEngineListener(TextEnginePanel panel) {
        this.panel = panel;
    }

    @Override
    public void a(int what, Object args) {
        if (what == 0) {
            panel.hideKeyboard(false);
        }
    }

    @Override
    public void a(int what, int status) {
        // A finished session leaves the text panel as it is.
    }

    @Override
    public void b(int what, Object args) {
        // Other engine messages do not concern the text panel.
    }
}
