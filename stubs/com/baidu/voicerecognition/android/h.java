package com.baidu.voicerecognition.android;

import org.json.JSONObject;

/**
 * Stand-in for the voice-recognition SDK's number-lookup callback: a() when the lookup failed or
 * the number is unknown, a(JSONObject) with the lookup result.
 */
public interface h {
    void a();

    void a(JSONObject result);
}
