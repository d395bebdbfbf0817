/*
 * Keeps one process-wide instance that requests transient audio focus when a session starts and
 * gives it up when the session finishes. The active flag makes both calls idempotent, so a
 * repeated startSession or finish makes no second request. Focus changes are only logged.
 */
package com.baidu.superphone.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The offline recognition session: while it runs the app holds transient audio focus, so that
 * music and other players pause during the recording; finish gives the focus back.
 */
public class SessionManager implements AudioManager.OnAudioFocusChangeListener {
  private static SessionManager instance;

  private final AudioManager audioManager;

  private boolean active;

  private SessionManager(Context context) {
    // Uses the application context, so the singleton never holds the context of whichever caller
    // created it.
    audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Synchronized so two first callers cannot create two instances; later calls ignore their
   * context argument.
   */
  public static synchronized SessionManager getInstance(Context context) {
    if (instance == null) {
      instance = new SessionManager(context);
    }
    return instance;
  }

  public synchronized void startSession() {
    if (!active) {
      audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
      active = true;
    }
  }

  public synchronized void finish() {
    if (active) {
      audioManager.abandonAudioFocus(this);
      active = false;
    }
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    // Losing focus to another player does not end the session; only finish clears active.
    Logger.debug("SessionManager", "audio focus " + focusChange);
  }
}
