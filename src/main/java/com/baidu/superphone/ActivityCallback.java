/*
 * Declares the recognition operations shared by these callers: start, stop or cancel voice
 * recognition, send a typed query, add or remove engine listeners for an event id, and receive the
 * final command through onVoiceResult.
 */
package com.baidu.superphone;

import android.os.Bundle;

import com.baidu.superphone.voiceengine.EngineListener;
import com.baidu.superphone.voiceengine.VoiceCommand;

/**
 * The recognition contract between the panels, the main activity and the controller fragment.
 */
public interface ActivityCallback {
    int startRecognition(Bundle bundle);

    /** Speech is finished: stop recording and recognise what was heard. */
    void stopRecognition();

    /** Drop the current recognition. */
    void cancelRecognition();

    void startListening(int eventId, EngineListener listener);

    void stopListening(int eventId, EngineListener listener);

    int sendTextQuery(Bundle bundle);

    void onVoiceResult(VoiceCommand command);
}
