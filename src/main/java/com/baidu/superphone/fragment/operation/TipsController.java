package com.baidu.superphone.fragment.operation;

/**
 * Type of VoiceEngineBarPanel.tipsController.
 */
class TipsController {
}
