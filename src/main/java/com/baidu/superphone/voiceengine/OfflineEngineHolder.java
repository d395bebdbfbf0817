/*
 * The JVM initialises the static field once, thread-safely, on first access to this class, which
 * makes the controller a lazy singleton.
 */
package com.baidu.superphone.voiceengine;

/**
 * Holder idiom backing OfflineEngineController.getInstance: one controller, created on first
 * access, after getInstance has set the context the constructor uses.
 */
class OfflineEngineHolder {
	static OfflineEngineController engine = new OfflineEngineController();

	private OfflineEngineHolder(){}
}
