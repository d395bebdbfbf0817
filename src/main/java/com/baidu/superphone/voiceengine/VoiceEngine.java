/*
 * Defines the contract both recognizers share: start with a Bundle of parameters, then end with
 * either stopRecording or cancelRecording. Events arrive through the EngineListener given to
 * setListener.
 */
package com.baidu.superphone.voiceengine;

import android.os.Bundle;

/**
 * A recognizer EngineManager drives: the cloud one (modes 1, 2, 8, 16) or the offline one (mode 4).
 */
public interface VoiceEngine {
	/**
	 * Returns 0 when the recognition started, else an error code (1 no network, 3 busy,
	 * 101 local data not ready).
	 */
	int startRecognition(Bundle params);

	/**
	 * Returns how long the current or last recording has run.
	 */
	long getRecordedTime();

	void setListener(EngineListener listener);

	/** The speaker is done: what was recorded is recognized. */
	void stopRecording();

	/** Drops the recognition. */
	void cancelRecording();
}
