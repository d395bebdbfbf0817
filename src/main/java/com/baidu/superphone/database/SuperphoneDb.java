/*
 * The source registered in the manager's static block; its helper opens the registered name with
 * the default cursor factory.
 */
package com.baidu.superphone.database;

import android.content.Context;

import com.baidu.superphone.database.models.DaoMaster;

final class SuperphoneDb extends DatabaseSource {
	@Override
	public DaoMaster.OpenHelper createOpenHelper(Context context) {
		return new DbOpenHelper (this, context, name, null);
	}

}
