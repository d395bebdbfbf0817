/*
 * Carries out the ActivityCallback requests on the shared EngineManager: starting, stopping and
 * cancelling voice recognition, sending typed text through the same engine, and adding or removing
 * engine listeners. The engine, connection checker, audio manager and handler are only fetched in
 * onActivityCreated, so no callback may be used before it. Its own listener is registered with key
 * 7 while resumed, and onPause cancels any recognition and drops the pending task and the
 * listener.
 */
package com.baidu.superphone.fragment.operation;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.R;
import com.baidu.superphone.utils.ConnectionChecker;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.voiceengine.EngineListener;
import com.baidu.superphone.voiceengine.EngineManager;
import com.baidu.superphone.voiceengine.VoiceCommand;

public class AssistantControllerFragment extends Fragment
  implements ActivityCallback
{
  AudioManager audioManager;
  private EnginePanel controlPanel;
  private EngineManager engine;
  private EngineListener engineListener = new ControllerEngineListener(this);
  Handler handler;
  /**
   * onPause removes any post of this task from the handler, so it cannot run while the fragment is
   * paused.
   */
  Runnable pendingRunnable = new ControllerTask(this);
  private EngineListener pendingListener;
  private ConnectionChecker audioSettings;
  private boolean recognizing = false;

  @Override
  public int startRecognition(Bundle params)
  {
    if (Log.isLoggable("ControllerFragment", Log.DEBUG))
      Logger.debug("ControllerFragment", "startVoiceRecognition " + params);
    // Mode is chosen in order: 8 when a pending listener is set, else 1 when the connection
    // checker reports connected, else 4.
    this.engine.setEngineMode(this.pendingListener != null ? 8 : this.audioSettings.isConnected() ? 1 : 4);
    if (params == null)
      params = new Bundle();
    // The session id is always reset to empty, and csrc is set to 202 only when the caller
    // supplied none.
    params.putString("sid", "");
    if (!params.containsKey("csrc"))
      params.putString("csrc", "202");
    int result = this.engine.startVoiceRecognition(getActivity().getWindow(), null, params);
    // recognizing is set only when the start returns 0; cancelRecognition depends on it.
    if (result == 0)
      this.recognizing = true;
    return result;
  }

  @Override
  public void stopRecognition()
  {
    if (Log.isLoggable("ControllerFragment", Log.DEBUG))
      Logger.debug("ControllerFragment", "speakFinish");
    this.engine.stopVoiceRecognition();
  }

  @Override
  public void startListening(int mode, EngineListener listener)
  {
    if (Log.isLoggable("ControllerFragment", Log.DEBUG))
      Logger.debug("ControllerFragment", "attachEngineListener " + mode);
    this.engine.addListener(mode, listener);
  }

  @Override
  public void onVoiceResult(VoiceCommand command)
  {
    if (Log.isLoggable("ControllerFragment", Log.DEBUG))
      Logger.debug("ControllerFragment", "sendText" + command);
    // A null command or one with null text is dropped; otherwise its text and source are wrapped
    // in a Bundle and sent like a typed query.
    if ((command != null) && (command.text != null))
    {
      Bundle bundle = new Bundle();
      bundle.putString("csrc", command.source);
      bundle.putString("sid", "");
      bundle.putString("text", command.text);
      sendTextQuery(bundle);
    }
  }

  @Override
  public int sendTextQuery(Bundle params)
  {
    int result;
    if (params == null)
    {
      Logger.error("ControllerFragment", "params is null!!");
      // A null bundle returns 6 without touching the engine.
      result = 6;
    }
    else
    {
      // Any voice session in progress is cancelled and the engine switched to mode 2, then events
      // 0, 1 and 2 are fired with key 2 before the text bundle goes to startVoiceRecognition.
      this.engine.cancelVoiceRecognition();
      this.engine.setEngineMode(2);
      this.engine.fireEngineEvent(2, 0, null);
      this.engine.fireEngineEvent(2, 1, null);
      this.engine.fireEngineEvent(2, 2, null);
      result = this.engine.startVoiceRecognition(getActivity().getWindow(), null, params);
      // A zero result hands the query text to com.baidu.android.speech.h; any other result fires
      // event 5 with key 2 instead.
      if (result == 0)
        com.baidu.android.speech.h.a(getActivity()).e(params.getString("text"));
      else
        this.engine.fireEngineEvent(2, 5, null);
    }
    return result;
  }

  @Override
  public void cancelRecognition()
  {
    if (Log.isLoggable("ControllerFragment", Log.DEBUG))
      Logger.debug("ControllerFragment", "stopVoiceRecognition");
    Logger.debug("ControllerFragment", "stopVoiceRecognition mRecognizing " + this.recognizing);
    // The flag is only set in startRecognition and not cleared here, so once any start has
    // returned 0, each later call forwards the cancel.
    if (this.recognizing)
      this.engine.cancelVoiceRecognition();
  }

  @Override
  public void stopListening(int mode, EngineListener listener)
  {
    if (Log.isLoggable("ControllerFragment", Log.DEBUG))
      Logger.debug("ControllerFragment", "detachEngineListener " + mode);
    this.engine.removeListener(mode, listener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    this.engine = EngineManager.getInstance();
    this.audioSettings = ConnectionChecker.getInstance(getActivity().getApplicationContext());
    this.audioManager = ((AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE));
    this.handler = new Handler();
    this.controlPanel = ((EnginePanel)getFragmentManager().findFragmentById(R.id.control_panel));
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Cancelling first stops a session in progress before the handler task and the listener are
    // detached.
    cancelRecognition();
    this.handler.removeCallbacks(this.pendingRunnable);
    this.engine.removeListener(7, this.engineListener);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Pairs with removeListener(7, ...) in onPause, so the listener is attached only while the
    // fragment is resumed.
    this.engine.addListener(7, this.engineListener);
  }
}
