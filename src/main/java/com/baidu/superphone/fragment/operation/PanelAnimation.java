package com.baidu.superphone.fragment.operation;

/**
 * Type of VoiceEngineBarPanel.pendingAnimation.
 */
class PanelAnimation {
}
