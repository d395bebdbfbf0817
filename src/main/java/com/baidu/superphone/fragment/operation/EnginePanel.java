/*
 * Base fragment for input panels: keeps a wanted-visibility flag and applies it to the root view
 * whenever one exists, and holds fragment transactions back while the host activity is paused,
 * committing them in onResume. The host activity must implement ActivityCallback, checked in
 * onAttach and kept for subclasses.
 */
package com.baidu.superphone.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.BaseActivity;
import com.baidu.superphone.env.EnvException;
import com.baidu.superphone.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class EnginePanel extends Fragment
{
  ActivityCallback assistantController;
  EnginePanelGroup parentGroup;
  ArrayList<FragmentTransaction> pendingTransactions = new ArrayList<FragmentTransaction>();
  boolean visible = true;

  private void updateVisibility()
  {
    // Before the view exists only the flag changes; onActivityCreated applies it later.
    if (getView() != null)
    {
      if (this.visible)
      {
        if (getView().getVisibility() != View.VISIBLE)
          getView().setVisibility(View.VISIBLE);
      }
      else if (getView().getVisibility() != View.GONE)
        getView().setVisibility(View.GONE);
    }
  }

  void commitTransaction(FragmentTransaction transaction)
  {
    // A commit after the activity has saved its state throws IllegalStateException, so while
    // paused the transaction waits in the list instead.
    if (!((BaseActivity)getActivity()).isPaused())
    {
      Logger.debug("EnginePanelBase", "commit FragmentTransaction just now");
      transaction.commit();
    }
    else
    {
      // Committed in onResume
      Logger.debug("EnginePanelBase", "commit FragmentTransaction later");
      this.pendingTransactions.add(transaction);
    }
  }

  public void hidePanel()
  {
    this.visible = false;
    updateVisibility();
  }

  public abstract void setVoiceActive(boolean active);

  void showPanel()
  {
    this.visible = true;
    updateVisibility();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    updateVisibility();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    if (!(activity instanceof ActivityCallback))
      throw new EnvException(activity.toString() + " must implement AssistantController");
    this.assistantController = ((ActivityCallback)activity);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Iterator<FragmentTransaction> iterator = this.pendingTransactions.iterator();
    // Commits run in the order the transactions were queued, then the list is emptied so none is
    // committed twice.
    while (iterator.hasNext())
      iterator.next().commit();
    this.pendingTransactions.clear();
  }
}
