/*
 * Holds the controller and calls its initLocalData when run; it does nothing else.
 */
package com.baidu.superphone.voiceengine;

/**
 * Loads the offline engine's local data (grammar, name index, name matcher) on TaskExecutor's
 * worker thread.
 */
class LocalDataInitTask implements Runnable {
	final OfflineEngineController engine;

	LocalDataInitTask(OfflineEngineController engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		engine.initLocalData();
	}
}
