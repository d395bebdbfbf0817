/*
 * On any contacts change, marks the offline controller's local data as not ready and queues a
 * reload on TaskExecutor's single worker thread. A burst of changes therefore reloads one after
 * another, in order.
 */
package com.baidu.superphone.voiceengine;

import android.database.ContentObserver;
import android.os.Handler;

import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TaskExecutor;

/**
 * Watches the contacts: a change makes the offline engine's local data stale and reloads it in the
 * background, so the grammar and the name index follow the phone book.
 */
class ContactsObserver extends ContentObserver {
	final OfflineEngineController engine;

	ContactsObserver(OfflineEngineController engine, Handler handler) {
		super(handler);
		this.engine = engine;
	}

	@Override
	public void onChange(boolean selfChange) {
		Logger.info("OfflineEngineController", "contacts changed, reload local data");
		// Cleared before the task is queued, so the flag already reads false while the reload
		// waits in the queue.
		engine.localDataReady = false;
		TaskExecutor.execute(new LocalDataInitTask(engine));
	}
}
