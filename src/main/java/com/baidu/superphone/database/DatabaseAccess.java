package com.baidu.superphone.database;

import android.content.Context;

import com.baidu.superphone.database.models.DaoSession;

public class DatabaseAccess {
	/**
	 * The DatabaseAccess instance only maintains a reference to
	 * the singleton DatabaseManager instance,
	 * it does not own the DatabaseManager instance. That is to say, the DatabaseAccess
	 * instance can be released or garbage collected, but DatabaseManager instance remains and is not
	 * released.
	 */
	DatabaseManager manager;

	public DatabaseAccess(Context context) {
		manager = DatabaseManager.getInstance(context);
	}

	/**
	 * Each call returns a new session over the shared DaoMaster, or null for an unregistered name.
	 */
	public DaoSession getSession (String name) {
		return manager.getSession(name);
	}
}
