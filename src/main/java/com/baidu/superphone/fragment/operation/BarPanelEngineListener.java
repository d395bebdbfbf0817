/*
 * Every call that changes the bar goes to onPanelStateChange with one of the states 1, 2, 4 or 8.
 * The first a overload maps by event code, the second always resets to idle, and b changes
 * nothing.
 */
package com.baidu.superphone.fragment.operation;

import com.baidu.superphone.voiceengine.EngineListener;

/**
 * Turns engine events into the bar's states: ready 0 → listening 2, speech start 1 → speaking 4,
 * speech end 2 → recognizing 8; result 3, end 5, error 6 and a finish status → idle 1.
 */
class BarPanelEngineListener implements EngineListener {
    final VoiceEngineBarPanel panel;

    BarPanelEngineListener(VoiceEngineBarPanel panel) {
        this.panel = panel;
    }

    @Override
    public void a(int what, Object args) {
        // Event 4 and any code above 6 reach the default branch and leave the bar's state as it
        // is.
        switch (what) {
            case 0:
                panel.onPanelStateChange(2);
                break;
            case 1:
                panel.onPanelStateChange(4);
                break;
            case 2:
                panel.onPanelStateChange(8);
                break;
            case 3:
            case 5:
            case 6:
                panel.onPanelStateChange(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int what, int status) {
        // Both arguments are ignored: any call of this overload puts the bar back to idle 1.
        panel.onPanelStateChange(1);
    }

    @Override
    public void b(int what, Object args) {
        // Other engine messages do not change the bar.
    }
}
