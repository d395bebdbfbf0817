/*
 * Relays engine events to the host by posting message what=4 to the static
 * EngineManager.eventHandler. arg1 tells which callback fired: 0 for a(int, Object), 1 for a(int,
 * int), 2 for b. arg2 carries the event code. The callbacks also read EngineManager.appContext, so
 * both statics must be set before any callback arrives. Statistic event 020102 is recorded, and
 * the session finished, only for event codes 3 and 6 in a(int, Object) and for every call to
 * a(int, int).
 */
package com.baidu.superphone.voiceengine;

import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The speech event callback used to communicate with the host.
 * 
 */
class RecognitionCallback implements EngineListener {
  final EngineManager engine;

  RecognitionCallback(EngineManager engine) {
    this.engine = engine;
  }

  @Override
  public void a(int event, Object arg) {
    // Any event code other than 3 or 6 skips statistics and session handling and is only posted.
    switch (event) {
    // Event 3 records field 16 as "0" and event 6 records "6"; both finish the session before the
    // message is posted.
    case 3:
      JSONObject extrajson = new JSONObject();
      try {
        extrajson.put("05", "0");
        extrajson.put("16", "0");
      } catch (JSONException e) {
        Logger.error(EngineManager.tag, e.toString());
      }
      StatisticProcessor.recordEventWithExtra(EngineManager.appContext, "020102", extrajson);
      SessionManager.getInstance(EngineManager.appContext).finish();
      break;
    case 6:
      JSONObject json = new JSONObject();
      try {
        json.put("05", "0");
        json.put("16", String.valueOf(6));
      } catch (JSONException e) {
        Logger.error(EngineManager.tag, e.toString());
      }
      StatisticProcessor.recordEventWithExtra(EngineManager.appContext, "020102", json);
      SessionManager.getInstance(EngineManager.appContext).finish();
      break;
    }
    EngineManager.eventHandler.obtainMessage(4, 0, event, arg).sendToTarget();
  }

  @Override
  public void a(int event, int resultType) {
    JSONObject json = new JSONObject();
    try {
      json.put("05", "0");
      json.put("16", String.valueOf(resultType));
    } catch (JSONException e) {
      Logger.error(EngineManager.tag, e.toString());
    }
    StatisticProcessor.recordEventWithExtra(EngineManager.appContext, "020102", json);
    // arg1 1 marks completion; here the message is sent before the session finishes, unlike
    // a(int, Object).
    EngineManager.eventHandler.obtainMessage(4, 1, event, resultType).sendToTarget();
    SessionManager.getInstance(EngineManager.appContext).finish();
  }

  @Override
  public void b(int event, Object args) {
    // Carries the argument object unchanged, with no statistics or session handling.
    EngineManager.eventHandler.obtainMessage(4, 2, event, args).sendToTarget();
  }
}
