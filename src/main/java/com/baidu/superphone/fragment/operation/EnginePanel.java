package com.baidu.superphone.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.BaseActivity;
import com.baidu.superphone.env.EnvException;
import com.baidu.superphone.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for control panels: keeps a visibility flag applied to its view and defers fragment
 * transactions while the activity is paused.
 */
public abstract class EnginePanel extends Fragment
{
  ActivityCallback assistantController;
  EnginePanelGroup parentGroup;
  ArrayList pendingTransactions = new ArrayList();
  boolean visible = true;

  private void updateVisibility()
  {
    // Before the view exists only the flag is kept; onActivityCreated applies it.
    if (getView() != null)
    {
      if (this.visible)
      {
        if (getView().getVisibility() != 0)
          getView().setVisibility(0);
      }
      else if (getView().getVisibility() != 8)
        getView().setVisibility(8);
    }
  }

  void commitTransaction(FragmentTransaction paramFragmentTransaction)
  {
    // A commit after the activity's state is saved throws, so transactions made while paused are
    // queued.
    if (!((BaseActivity)getActivity()).isPaused())
    {
      Logger.debug("EnginePanelBase", "commit FragmentTransaction just now");
      paramFragmentTransaction.commit();
    }
    else
    {
      // Committed in onResume
      Logger.debug("EnginePanelBase", "commit FragmentTransaction later");
      this.pendingTransactions.add(paramFragmentTransaction);
    }
  }

  public void hidePanel()
  {
    this.visible = false;
    updateVisibility();
  }

  public abstract void setVoiceActive(boolean paramBoolean);

  void showPanel()
  {
    this.visible = true;
    updateVisibility();
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    updateVisibility();
  }

  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    // The host activity must implement ActivityCallback; any other host throws EnvException.
    if (!(paramActivity instanceof ActivityCallback))
      throw new EnvException(paramActivity.toString() + " must implement AssistantController");
    this.assistantController = ((ActivityCallback)paramActivity);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Queued transactions are committed in the order they were added, then the queue is emptied.
    Iterator localIterator = this.pendingTransactions.iterator();
    while (localIterator.hasNext())
      ((FragmentTransaction)localIterator.next()).commit();
    this.pendingTransactions.clear();
  }
}
