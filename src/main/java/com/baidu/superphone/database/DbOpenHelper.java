/*
 * Subclasses the generated OpenHelper and keeps the source that created it, passing the database
 * name and cursor factory straight to the superclass.
 */
package com.baidu.superphone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.superphone.database.models.DaoMaster;

class DbOpenHelper extends DaoMaster.OpenHelper {
	final SuperphoneDb source;

    DbOpenHelper(SuperphoneDb source, Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.source = source;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables are left untouched on upgrade.
    }
}
