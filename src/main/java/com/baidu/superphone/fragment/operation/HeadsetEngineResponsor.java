/*
 * Registers a HeadsetEngineListener with the host's ActivityCallback under key 13 while resumed
 * and removes it on pause. The host activity must implement ActivityCallback, checked in onAttach.
 * onOperation only stores the flags it is given, which start at 1.
 */
package com.baidu.superphone.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.env.EnvException;
import com.baidu.superphone.voiceengine.EngineListener;

public class HeadsetEngineResponsor extends Fragment
  implements OperationCallback
{
  ActivityCallback assistantController;
  private EngineListener listener = new HeadsetEngineListener(this);
  private int mEnableFlags = 1;

  @Override
  public void onOperation(int enableFlags)
  {
    // Stored as given with no checks; it replaces the previous flags outright.
    this.mEnableFlags = enableFlags;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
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
  public void onPause()
  {
    super.onPause();
    // Uses the same key 13 as onResume, so the same listener instance is removed.
    this.assistantController.stopListening(13, this.listener);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.assistantController.startListening(13, this.listener);
  }
}
