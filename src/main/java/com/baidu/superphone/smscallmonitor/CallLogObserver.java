/*
 * Reacts to each content change by starting a new thread that runs MissedCallQueryTask, so the
 * call log query never runs on the observer's handler thread.
 */
package com.baidu.superphone.smscallmonitor;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class CallLogObserver extends ContentObserver {
	final CallMonitorService service;

	public CallLogObserver(CallMonitorService service) {
		super(new Handler());
		this.service =service;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.i("CallMonitorService", "CallLogObserver , onChange");
		new Thread(new MissedCallQueryTask(this)).start();
		super.onChange(selfChange);
	}
}
