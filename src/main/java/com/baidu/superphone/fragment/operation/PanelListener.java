package com.baidu.superphone.fragment.operation;

/**
 * Type of VoiceEngineBarPanel.panelListener.
 */
interface PanelListener {
}
