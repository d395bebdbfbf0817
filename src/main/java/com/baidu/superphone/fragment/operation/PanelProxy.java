/*
 * Container panel that hosts one EnginePanel in the controls slot of the operation_fragment
 * layout. initPanels clears restored fragments from three containers, replacePanel swaps the
 * hosted panel through the base class's pause-aware commit, and setVoiceActive goes to whatever
 * panel is in that slot.
 */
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

public class PanelProxy extends EnginePanel
{
  /**
   * After a restart the fragment manager brings back the panels of the last run. They are dropped
   * at once, before they come up, so only the panel given next to replacePanel is shown.
   */
  public void initPanels()
  {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    boolean restored = false;
    int[] containerIds = { R.id.controls, R.id.voice_bar_container, R.id.text_panel_container };
    for (int id : containerIds)
    {
      Fragment fragment = fragmentManager.findFragmentById(id);
      if (fragment != null)
      {
        transaction.remove(fragment);
        restored = true;
      }
    }
    // Nothing is committed when no fragment was found; executePendingTransactions runs the
    // removals at once, so later adds see empty containers.
    if (restored)
    {
      transaction.commit();
      fragmentManager.executePendingTransactions();
    }
  }

  public void replacePanel(EnginePanel panel)
  {
    if (!(panel instanceof EnginePanel))
      throw new EnvException(panel.toString() + " must be a EnginePanel");
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.controls, panel);
    // Goes through commitTransaction, so a replace made while the activity is paused is held until
    // onResume.
    commitTransaction(transaction);
  }

  @Override
  public void setVoiceActive(boolean active)
  {
    EnginePanel panel = (EnginePanel)getFragmentManager().findFragmentById(R.id.controls);
    // Nothing is forwarded while the slot is empty.
    if (panel != null)
      panel.setVoiceActive(active);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.operation_fragment, container, false);
  }
}
