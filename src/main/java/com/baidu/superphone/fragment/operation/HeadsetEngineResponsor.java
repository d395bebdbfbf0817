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
  /**
   * Starts at 1 and is replaced by whatever onOperation passes.
   */
  private int mEnableFlags = 1;

  @Override
  public void onOperation(int paramInt)
  {
    this.mEnableFlags = paramInt;
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
  }

  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    // The host activity must implement ActivityCallback or EnvException is thrown.
    if (!(paramActivity instanceof ActivityCallback))
      throw new EnvException(paramActivity.toString() + " must implement AssistantController");
    this.assistantController = ((ActivityCallback)paramActivity);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // The listener is registered under key 13 only while resumed.
    this.assistantController.stopListening(13, this.listener);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.assistantController.startListening(13, this.listener);
  }
}
