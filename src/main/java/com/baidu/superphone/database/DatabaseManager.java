/*
 * Keeps one process-wide manager that maps registered database names to sources and caches one
 * DaoMaster per name. getSession opens or reuses that master and returns a new session on each
 * call, or null for an unregistered name.
 */
package com.baidu.superphone.database;

import android.content.Context;

import com.baidu.superphone.database.models.DaoMaster;
import com.baidu.superphone.database.models.DaoSession;

import java.util.HashMap;

public class DatabaseManager {
	private static DatabaseManager instance = null;

	// registered sources
	static HashMap<String, DatabaseSource> sources = new HashMap<String, DatabaseSource>();

	HashMap<String, DaoMaster> masters = new HashMap<String, DaoMaster>();
	Context appContext;

	static {
		register ("superphone-db", new SuperphoneDb());
	}

	/**
	 * Stores the application context, not the caller's, because the single instance outlives any
	 * one activity.
	 */
	private DatabaseManager(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private static void register(String name, DatabaseSource source) {
		source.name = name;
		sources.put(name, source);
	}

	public DaoSession getSession (String name) {
		DatabaseSource source = sources.get(name);
		if (source != null) {
			return source.getDaoMaster (this).newSession();
		} else {
			return null;
		}
	}
}
