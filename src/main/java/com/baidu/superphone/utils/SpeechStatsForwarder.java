/*
 * Forwards each (eventId, extraJson) pair received through a(...) unchanged to
 * StatisticProcessor.recordEventWithExtra, using the Context given to the constructor.
 */
package com.baidu.superphone.utils;

import android.content.Context;

import com.baidu.superphone.statistic.StatisticProcessor;

import org.json.JSONObject;

/**
 * Forward the statistics events to the application.
 * 
 */
final class SpeechStatsForwarder implements com.baidu.android.speech.b.a {
  final Context context;

  SpeechStatsForwarder(Context context) {
    this.context = context;
  }

  @Override
  public void a(String eventId, JSONObject extraJson) {
    StatisticProcessor.recordEventWithExtra(this.context, eventId, extraJson);
  }
}
