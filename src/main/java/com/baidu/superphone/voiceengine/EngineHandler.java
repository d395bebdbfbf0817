/*
 * Delivers engine callbacks on the main thread. Each message's what picks the listener set
 * registered for that mode, and arg1 picks which callback runs. Before dispatch, event and status
 * messages set or clear the keep-screen-on flag.
 */
package com.baidu.superphone.voiceengine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.superphone.utils.Logger;

import java.util.HashSet;
import java.util.Iterator;

final class EngineHandler extends Handler {
	/** Bound to the main looper, so listeners run on the UI thread whichever thread loads EngineManager. */
	EngineHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// arg1: 0 = engine event, 1 = engine status, otherwise engine message
		if (msg.arg1 == 0) {
			// Event codes here are values already mapped through EngineManager.eventCodeMap: 0
			// keeps the screen on, and 3, 5 and 6 release it.
			switch (msg.arg2) {
			case 0:
				EngineManager.keepScreenOn();
				break;
				
			case 3:
			case 5:
			case 6:
				EngineManager.releaseScreenOn();
				break;
			}
		} else if (msg.arg1 == 1) {
			EngineManager.releaseScreenOn();
		}
		
		// what holds engineMode as it was when the message was posted, so a message sent in mode 4
		// reaches listeners added with bit 4.
		HashSet<EngineListener> listeners = EngineManager.listenersByMode.get(msg.what); 
		
		if (listeners == null) {
			Logger.error(EngineManager.tag, "no appropriate listener found");
			return;
		}
		
		Iterator<EngineListener> listenerIter = listeners.iterator();
		EngineListener listener;
		
		while (listenerIter.hasNext()) {
			listener = listenerIter.next();
			
			if (msg.arg1 == 0) {
				listener.a(msg.arg2, msg.obj);
			} else if (msg.arg1 == 1) {
				// Status messages must carry an Integer in obj.
				listener.a(msg.arg2, ((Integer) msg.obj).intValue());
			} else {
				listener.b(msg.arg2, msg.obj);
			}
		}
	}
}
