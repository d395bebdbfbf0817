package com.baidu.voicerecognition.android;

/**
 * Stand-in for the speech SDK's recognizer callback interface. The cloud recognizer
 * (CloudRecognizer here) calls it with the SDK's raw codes: a(what, args) for events
 * (0 ready, 2 speech begin, 4 speech end, 5 result JSON string, 65535 cancelled, 61440 error),
 * a(what, status) when a session fails, b(what, args) for any other message.
 */
public interface ad {
    void a(int what, int status);

    void a(int what, Object args);

    void b(int what, Object args);
}
