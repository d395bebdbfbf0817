package com.baidu.superphone.database;

import android.content.Context;

import com.baidu.superphone.database.models.DaoMaster;

import java.util.HashMap;

/**
 * The relationship between this two objects: <br>
 * DatabaseSource 1----- 0..n DaoSession <br>
 *
 */
abstract class DatabaseSource {
	String name;

	public abstract DaoMaster.OpenHelper createOpenHelper(Context context);

	/**
	 * There shall be only one DaoMaster object for a given name.
	 */
	final DaoMaster getDaoMaster (DatabaseManager manager) {
		HashMap<String, DaoMaster> masters = manager.masters;
		// Locking the shared map makes check and insert one step, so two threads never open two
		// masters for one name.
		synchronized (masters) {
			DaoMaster master = masters.get(name);
			if (master == null) {
				master = new DaoMaster (createOpenHelper(manager.appContext).getWritableDatabase());
				masters.put(name, master);
			}
			return master;
		}
	}

}
