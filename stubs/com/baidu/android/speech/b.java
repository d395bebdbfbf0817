package com.baidu.android.speech;

import org.json.JSONObject;

/**
 * Stand-in for the speech SDK's statistics holder; only its nested listener type is used: the
 * app registers one through h.a(b.a) to receive the SDK's own statistics events.
 */
public class b {
    public interface a {
        void a(String eventId, JSONObject extra);
    }
}
