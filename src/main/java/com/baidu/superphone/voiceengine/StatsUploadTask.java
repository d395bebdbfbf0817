/*
 * Gets the reporter through EngineManager.appContext, so that static field must be set before the
 * task runs.
 */
package com.baidu.superphone.voiceengine;

import com.baidu.superphone.statistic.StatisticReporter;

/**
 * Queued after a recognition result is recorded: writes the cached statistics to the store and
 * uploads them once the reporter's threshold or interval is reached.
 */
class StatsUploadTask implements Runnable {
	final StatsListener listener;

	StatsUploadTask(StatsListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		StatisticReporter.getInstance(EngineManager.appContext).reportIfNeeded();
	}
}
