/*
 * Static entry points for speech setup. initAll passes the app key and secret from ConfigManager
 * to a_2.b and a_2.c, then hands a SpeechStatsForwarder to h.a(appContext).a. initService
 * separately runs ConfigManager.init with the application context. The methods that do work return
 * at once on a null context.
 */
package com.baidu.superphone.utils;

import android.content.Context;

import com.baidu.android.speech.a_2;

/**
 * Helper methods to initialize modules related with the speech recognition.
 * 
 */
public class SpeechInitializer {
  public static void initAll(Context context) {
    if (null == context) {
      return;
    }
    initSpeechEngine(context);
    initPlaceholder(context);
  }

  public static void initPlaceholder(Context context) {
  }

  public static void initService(Context context) {
    if (null == context) {
      return;
    }
    ConfigManager.getInstance(context.getApplicationContext()).init(context.getApplicationContext());
  }

  public static void initSpeechEngine(Context context) {
    if (null == context) {
      return;
    }

    a_2.b(ConfigManager.getInstance(context).getAppKey());

    a_2.c(ConfigManager.getInstance(context).getAppSecret());

    // initialize the statistics forwarder
    Context appContext = context.getApplicationContext();
    // The forwarder keeps the application context rather than the caller's, so a caller's Activity
    // is not held by it.
    com.baidu.android.speech.h.a(appContext).a(new SpeechStatsForwarder(appContext));
  }
}
