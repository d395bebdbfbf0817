/*
 * Holds the single EngineManager that getInstance returns, created when this class first loads.
 */
package com.baidu.superphone.voiceengine;

class EngineHolder {
	static EngineManager engine = new EngineManager();
	
	private EngineHolder(){}
}
