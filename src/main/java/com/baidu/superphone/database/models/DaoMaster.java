/*
 * Ties the three DAOs to one SQLite schema at version 1. The static methods create or drop all
 * three tables, OpenHelper creates them when the database file is first made, and an instance
 * registers the DAO classes so that newSession can build sessions over the same database and
 * config map.
 */
package com.baidu.superphone.database.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the "superphone-db" schema: creates the three tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO prefixes IF NOT EXISTS when ifNotExists is true; without it, creating a table
        // that is already there makes execSQL fail.
        SearchRecordDao.createTable(db, ifNotExists);
        MarkRecordDao.createTable(db, ifNotExists);
        HotQueryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SearchRecordDao.dropTable(db, ifExists);
        MarkRecordDao.dropTable(db, ifExists);
        HotQueryDao.dropTable(db, ifExists);
    }

    /**
     * Creates the tables on first open; what an upgrade does is left to the subclass.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SCHEMA_VERSION goes to SQLiteOpenHelper, so raising it makes the helper call
            // onUpgrade on existing databases.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is enough here, because onCreate runs only on a new database in which none of
            // the tables exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Only the classes registered here get an entry in daoConfigMap, which every session is
        // built from.
        registerDaoClass(SearchRecordDao.class);
        registerDaoClass(MarkRecordDao.class);
        registerDaoClass(HotQueryDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: loading the same key twice in one session returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
