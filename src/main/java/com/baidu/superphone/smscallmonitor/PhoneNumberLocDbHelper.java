/*
 * Creates and upgrades the phone-number location database. Its name, version, table SQL and
 * version bookkeeping all live on the owning PhoneNumberLocDatabase.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.superphone.utils.Logger;

/**
 * 电话号码归属地数据库帮助类
 * 
 */
class PhoneNumberLocDbHelper extends SQLiteOpenHelper {

    /**
     * 创建/升级数据库
     * 
     * @param locDatabase   电话号码数据库
     * @param context       上下文
     */
    public PhoneNumberLocDbHelper(PhoneNumberLocDatabase locDatabase, Context context) {
        super(context, locDatabase.dbName, null, locDatabase.dbVersion);
        owner = locDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(owner.createTableSql);
        db.execSQL(owner.createExtraTableSql);
        // After the main and extra tables, creates one prefix table for each number from 130 to
        // 159 and from 180 to 189, 40 in all, and then the public location table.
        int i = 130;
        do {
            if (i > 159) {
                break;
            }
            db.execSQL(owner.getPrefixTableSql(i));
            i++;
        } while (true);
        i = 180;
        do {
            if (i > 189) {
                break;
            }
            db.execSQL(owner.getPrefixTableSql(i));
            i++;
        } while (true);
        db.execSQL(owner.createPubLocTableSql);
    }

    /**
     * Left empty so that a downgrade keeps the existing data; the base SQLiteOpenHelper throws on
     * a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时不做处理
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("PhoneNumberLocDB", (new StringBuilder()).append("_____onUpgrade___old__").append(oldVersion).append("___new__").append(newVersion).toString());
        // Old and new versions are copied onto the owner before any table change.
        owner.oldVersion = oldVersion;
        owner.newVersion = newVersion;

        // Only an upgrade to exactly version 2 from below it clears the location table's rows and
        // rebuilds table_pub_loc. Any SQL failure is printed, and the upgrade still completes.
        if (oldVersion < 2 && newVersion == 2) {
            try {
                db.delete(PhoneNumberLocDatabase.locTableName, null, null);
                db.execSQL("drop table table_pub_loc");
                db.execSQL(owner.createPubLocTableSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    final PhoneNumberLocDatabase owner;
}
