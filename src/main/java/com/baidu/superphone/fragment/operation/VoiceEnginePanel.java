/*
 * Abstract voice panel that subclasses complete by reacting to each state value passed to
 * onPanelStateChange.
 */
package com.baidu.superphone.fragment.operation;

/**
 * Base of the voice panels: shows the recognition state (1 idle, 2 listening, 4 speaking,
 * 8 recognizing).
 */
public abstract class VoiceEnginePanel extends EnginePanel {
    /** The panel the "to text" button switches to; set by the group that holds both. */
    EnginePanel textPanel;

    public abstract void onPanelStateChange(int state);
}
