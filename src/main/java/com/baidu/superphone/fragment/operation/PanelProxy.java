package com.baidu.superphone.fragment.operation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.superphone.R;
import com.baidu.superphone.env.EnvException;

/**
 * Hosts the current panel in R.id.controls and forwards setVoiceActive to it.
 */
public class PanelProxy extends EnginePanel
{
  /**
   * After a restart the fragment manager brings back the panels of the last run. They are dropped
   * at once, before they come up, so only the panel given next to replacePanel is shown.
   */
  public void initPanels()
  {
    FragmentManager localFragmentManager = getFragmentManager();
    FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
    boolean restored = false;
    int[] arrayOfInt = { R.id.controls, R.id.voice_bar_container, R.id.text_panel_container };
    for (int id : arrayOfInt)
    {
      Fragment localFragment = localFragmentManager.findFragmentById(id);
      if (localFragment != null)
      {
        localFragmentTransaction.remove(localFragment);
        restored = true;
      }
    }
    if (restored)
    {
      localFragmentTransaction.commit();
      localFragmentManager.executePendingTransactions();
    }
  }

  public void replacePanel(EnginePanel paramEnginePanel)
  {
    if (!(paramEnginePanel instanceof EnginePanel))
      throw new EnvException(paramEnginePanel.toString() + " must be a EnginePanel");
    FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
    localFragmentTransaction.replace(R.id.controls, paramEnginePanel);
    // Goes through commitTransaction so a replace made while paused is committed on resume.
    commitTransaction(localFragmentTransaction);
  }

  @Override
  public void setVoiceActive(boolean paramBoolean)
  {
    EnginePanel localEnginePanel = (EnginePanel)getFragmentManager().findFragmentById(R.id.controls);
    // Does nothing if no panel is in R.id.controls yet.
    if (localEnginePanel != null)
      localEnginePanel.setVoiceActive(paramBoolean);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.operation_fragment, paramViewGroup, false);
  }
}
