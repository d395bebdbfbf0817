/*
 * Panel that holds one active child panel: switching hides the old one at once, records the new
 * one and posts a SwitchPanelTask 150 ms later, and voice-active changes go to the current panel.
 */
package com.baidu.superphone.fragment.operation;

import android.os.Handler;

import com.baidu.superphone.utils.Logger;

public class EnginePanelGroup extends EnginePanel
{
  EnginePanel currentPanel;
  Handler handler = new Handler();

  public void switchPanel(EnginePanel panel)
  {
    Logger.debug("EnginePanelGroup", "switchPanel, " + panel.toString());
    if (this.currentPanel != null)
      this.currentPanel.hidePanel();
    this.currentPanel = panel;
    this.handler.postDelayed(new SwitchPanelTask(this), 150L);
  }

  @Override
  public void setVoiceActive(boolean active)
  {
    this.currentPanel.setVoiceActive(active);
  }
}
