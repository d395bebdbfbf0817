/*
 * A Runnable that calls PhoneNumberLocDatabase.update with the service as the context.
 */
package com.baidu.superphone.smscallmonitor;

 class DelayedUpdateTask implements Runnable
{
	final CallMonitorService service;
	DelayedUpdateTask(CallMonitorService service) {
		this.service = service;
	}
	@Override
	public void run() {
		PhoneNumberLocDatabase.update(service);
	}
}
