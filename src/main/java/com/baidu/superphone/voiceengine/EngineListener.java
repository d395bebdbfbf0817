/*
 * Listener type that EngineManager registers per mode; it receives status callbacks, event
 * callbacks with an object, and other messages through b.
 */
package com.baidu.superphone.voiceengine;

import com.baidu.voicerecognition.android.ad;

public interface EngineListener extends ad{
	@Override
	void a(int what, int status);
	
	@Override
	void a(int what, Object args);

	@Override
	void b(int what, Object args);
}
