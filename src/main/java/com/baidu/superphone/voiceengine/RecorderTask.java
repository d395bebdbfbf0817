/*
 * Runs one recording on a caller-supplied thread. run reads the utterance up front and reports
 * ready, plus speech-begin if anything was heard. It then polls the recording flag every 20 ms
 * until the flag drops or the limit passes, and finally reports speech-end and decodes. The fields
 * are volatile so another thread's setRecording and getRecordedTime see this thread's writes.
 */
package com.baidu.superphone.voiceengine;

import android.content.Context;

import com.baidu.mobile.asr.asrNativeJni;
import com.baidu.voicerecognition.android.Microphone;

/**
 * One offline recording on its own thread: it listens until stopped, until the speaker falls
 * silent or until no speech has come for a while, then decodes the utterance against the grammar
 * net. What is heard is the utterance Microphone.listen returns.
 * RecognitionCallback does not map codes, so the listener gets the mapped ones: 0 ready, 1 speech
 * begins, 2 speech ends, then 3 with the result JSON or "ASR_EMPTY", or 6 when the decoder has no
 * net.
 */
class RecorderTask implements Runnable {
	private final EngineListener listener;
	/**
	 * Must be true before run starts; if it is false, the loop exits at once and the utterance is
	 * decoded immediately.
	 */
	private volatile boolean recording;
	private volatile long startTime;
	private volatile long endTime;

	/** Microphone needs no context; a recorder that opens an audio source would use it. */
	RecorderTask(Context context, EngineListener listener) {
		this.listener = listener;
	}

	void setRecording(boolean recording) {
		this.recording = recording;
	}

	long getRecordedTime() {
		// Gives 0 before run starts, the running length while recording, and the fixed length
		// afterwards; for example, a start at 1000 and an end at 4200 give 3200.
		return startTime == 0 ? 0 : (endTime != 0 ? endTime : System.currentTimeMillis()) - startTime;
	}

	@Override
	public void run() {
		startTime = System.currentTimeMillis();
		String heard = Microphone.listen();
		listener.a(0, (Object) null);
		// An empty utterance means no speech: event 1 is skipped and the silence limit applies.
		if (heard.length() > 0) {
			listener.a(1, (Object) null);
		}
		// until stopped, or until the speech is over or the silence has lasted too long
		long limit = heard.length() > 0 ? Microphone.SPEECH_MILLIS : Microphone.SILENCE_MILLIS;
		// The limit counts from startTime, so time spent inside listen uses up part of it.
		while (recording && System.currentTimeMillis() - startTime < limit) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, but the task still reports speech-end and
				// decodes.
				break;
			}
		}
		// Cleared so the flag reads false even when the limit, not stopRecording, ended the
		// recording.
		recording = false;
		// Freezes getRecordedTime at this length.
		endTime = System.currentTimeMillis();
		listener.a(2, (Object) null);
		// Decoding runs on this thread after event 2, so the listener sees speech-end before the
		// result arrives.
		String result = asrNativeJni.Decode(heard);
		if (result == null) {
			listener.a(6, (Object) null);
		} else {
			listener.a(3, result);
		}
	}
}
