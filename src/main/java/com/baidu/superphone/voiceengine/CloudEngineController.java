/*
 * Adapts the SDK's CloudRecognizer to VoiceEngine, with every method forwarding one-to-one. Start
 * codes, recorded time and callback events are therefore the SDK's own. The EngineListener is
 * handed straight to the recognizer as its callback, with no translation here.
 */
package com.baidu.superphone.voiceengine;

import android.content.Context;
import android.os.Bundle;

import com.baidu.voicerecognition.android.CloudRecognizer;

/**
 * Online recognizer over the speech SDK's cloud recognizer. Its callbacks carry the SDK's raw event
 * codes, which StatsListener maps through EngineManager.eventCodeMap.
 */
class CloudEngineController implements VoiceEngine {
	private final CloudRecognizer recognizer;

	/**
	 * Private, so instances come only from the create factories.
	 */
	private CloudEngineController(Context context, boolean endOnSilence) {
		recognizer = new CloudRecognizer(context, endOnSilence);
	}

	/**
	 * @param endOnSilence true when the speech ends by itself as the speaker falls silent (modes 1
	 *            and 2); false when only stopRecording ends it (mode 8, the headset)
	 */
	static VoiceEngine create(Context context, boolean endOnSilence) {
		return new CloudEngineController(context, endOnSilence);
	}

	static VoiceEngine create(Context context) {
		// The one-argument form ends the speech when the speaker falls silent.
		return create(context, true);
	}

	@Override
	public int startRecognition(Bundle params) {
		// Returns the recognizer's own start code unchanged.
		return recognizer.start(params);
	}

	@Override
	public long getRecordedTime() {
		return recognizer.getRecordedTime();
	}

	@Override
	public void setListener(EngineListener listener) {
		recognizer.setCallback(listener);
	}

	@Override
	public void stopRecording() {
		recognizer.stop();
	}

	@Override
	public void cancelRecording() {
		recognizer.cancel();
	}
}
