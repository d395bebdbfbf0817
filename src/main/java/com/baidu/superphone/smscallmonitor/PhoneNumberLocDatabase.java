/*
 * Stores number-to-city data in SQLite and answers lookups both ways. update fills the tables from
 * the asset in one transaction and sets a preference flag when done. getLocation normalizes a
 * number, picks a table from its leading digits and joins back to the city table by loc_id.
 * getAreaCode goes the other way, from a city name to its code. All static calls share one lazily
 * created helper through getDatabase, and the lookups log errors and return null.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 电话号码归属地数据库
 * <p>
 * Built from the asset phone_number_loc.txt, one "prefix,city" per line. A mobile prefix (7 digits,
 * leading 1) is stored in the table of its first three digits (table_130 … table_159,
 * table_180 … table_189) under its last four digits, or in the extra table for any other head. An
 * area code (leading 0) is stored in table_pub_loc. Each city name is kept once in the main table.
 */
public class PhoneNumberLocDatabase {
    private static final String logTag = "PhoneNumberLocDB";
    private static final String dataFile = "phone_number_loc.txt";

    /** 城市表 */
    static String locTableName = "table_loc";

    String dbName = "phone_number_loc.db";
    int dbVersion = 2;
    int oldVersion;
    int newVersion;
    /**
     * name is UNIQUE, which lets update's INSERT OR IGNORE keep a single row per city and read its
     * _id back.
     */
    String createTableSql = "CREATE TABLE " + locTableName + " (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)";
    /**
     * One row per 7-digit prefix; a prefix that appears again replaces the earlier loc_id.
     */
    String createExtraTableSql = "CREATE TABLE table_extra (prefix TEXT PRIMARY KEY, loc_id INTEGER)";
    /**
     * Area codes are kept as TEXT so the leading 0 survives, unlike the integer segments of the
     * mobile tables.
     */
    String createPubLocTableSql = "CREATE TABLE table_pub_loc (code TEXT PRIMARY KEY, loc_id INTEGER)";

    private static PhoneNumberLocDbHelper dbHelper;

    /**
     * 号段表的建表语句
     *
     * @param prefix 号码前三位，130-159、180-189
     */
    String getPrefixTableSql(int prefix) {
        // For example, 138 gives CREATE TABLE table_138 (segment INTEGER PRIMARY KEY, loc_id
        // INTEGER); an integer key means a segment 0123 is stored as 123.
        return "CREATE TABLE table_" + prefix + " (segment INTEGER PRIMARY KEY, loc_id INTEGER)";
    }

    /**
     * One helper for every caller, so the build and the lookups share one connection.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // The helper gets the application context, so this static field never keeps an activity
        // alive.
        if (dbHelper == null) {
            dbHelper = new PhoneNumberLocDbHelper(new PhoneNumberLocDatabase(), context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Digits only, without the country code 86.
     */
    private static String normalize(String number) {
        // Keeps only the digits: "+86 138-1234-5678" becomes 8613812345678, which has 13 digits
        // and so becomes 13812345678 below.
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        // 0086 is always stripped, but a bare 86 only when 13 digits remain, so other numbers that
        // start with 86 are left as they are.
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * 查询号码归属地
     *
     * @return the city, or null if the number is unknown or the database is not built yet
     */
    public static String getLocation(Context context, String number) {
        String digits = normalize(number);
        try {
            SQLiteDatabase db = getDatabase(context);
            // Mobile lookups need at least 7 digits, the longest prefix used below.
            if (digits.startsWith("1") && digits.length() >= 7) {
                // parseInt cannot throw here, because normalize left only digits and at least 7 of
                // them.
                int head = Integer.parseInt(digits.substring(0, 3));
                if ((head >= 130 && head <= 159) || (head >= 180 && head <= 189)) {
                    // The segment is the 4th to 7th digits, e.g. 1234 of 13812345678, passed as
                    // text; SQLite applies the column's integer affinity, so 0123 matches the 123
                    // that update stored.
                    return queryName(db, "SELECT name FROM " + locTableName + " WHERE _id = (SELECT loc_id FROM table_"
                            + head + " WHERE segment = ?)", digits.substring(3, 7));
                }
                // A mobile head outside both ranges, e.g. 170, is looked up by its whole 7-digit
                // prefix in table_extra.
                return queryName(db, "SELECT name FROM " + locTableName
                        + " WHERE _id = (SELECT loc_id FROM table_extra WHERE prefix = ?)", digits.substring(0, 7));
            }
            if (digits.startsWith("0") && digits.length() >= 3) {
                // 三位区号（010、02x）优先，其余为四位区号
                String name = queryName(db, "SELECT name FROM " + locTableName
                        + " WHERE _id = (SELECT loc_id FROM table_pub_loc WHERE code = ?)", digits.substring(0, 3));
                // For example, 01012345678 is found by 010; 07551234567 misses 075 and is then
                // found by 0755.
                if (name == null && digits.length() >= 4) {
                    name = queryName(db, "SELECT name FROM " + locTableName
                            + " WHERE _id = (SELECT loc_id FROM table_pub_loc WHERE code = ?)", digits.substring(0, 4));
                }
                return name;
            }
        } catch (Exception e) {
            Logger.error(logTag, "getLocation failed: " + e);
        }
        // Numbers that start with another digit, are too short, or hit an SQL error all end here
        // with null.
        return null;
    }

    /**
     * 城市的区号
     *
     * @return the area code, or null if the city has none in the database
     */
    static String getAreaCode(Context context, String city) {
        try {
            // If a city has more than one code, queryName returns whichever row SQLite yields
            // first.
            return queryName(getDatabase(context), "SELECT code FROM table_pub_loc WHERE loc_id = (SELECT _id FROM "
                    + locTableName + " WHERE name = ?)", city);
        } catch (Exception e) {
            Logger.error(logTag, "getAreaCode failed: " + e);
        }
        return null;
    }

    private static String queryName(SQLiteDatabase db, String sql, String arg) {
        // The argument is bound rather than concatenated, so a name containing a quote still
        // matches.
        Cursor c = db.rawQuery(sql, new String[] { arg });
        try {
            // Gives column 0 of the first row, or null when there are no rows; the cursor is
            // closed on every path.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * 从应用自带的数据建库，完成后置标志位
     */
    public static void update(Context context) {
        BufferedReader reader = null;
        // The database is opened outside the try, so a failure to open it propagates out of update
        // instead of being logged.
        SQLiteDatabase db = getDatabase(context);
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(dataFile), "UTF-8"));
            // One transaction covers the whole file, so either every row is written or none is.
            db.beginTransaction();
            String line;
            int count = 0;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and split on commas; any third field is ignored, and lines
                // missing either field are skipped.
                String[] parts = line.trim().split(",");
                if (parts.length < 2 || parts[0].length() == 0 || parts[1].length() == 0) {
                    continue;
                }
                String prefix = parts[0].trim();
                // The city is inserted, or kept if already present, and its _id read back, so
                // every line for the same city shares one id.
                db.execSQL("INSERT OR IGNORE INTO " + locTableName + " (name) VALUES (?)", new Object[] { parts[1].trim() });
                String locId = queryName(db, "SELECT _id FROM " + locTableName + " WHERE name = ?", parts[1].trim());
                // A leading 0 marks an area code; any other prefix is handled as a mobile prefix.
                if (prefix.startsWith("0")) {
                    db.execSQL("INSERT OR REPLACE INTO table_pub_loc (code, loc_id) VALUES (?, ?)", new Object[] { prefix, locId });
                } else {
                    // A prefix that is not digits, or an in-range one shorter than 7 characters,
                    // throws a runtime exception that the IOException catch does not take. finally
                    // then rolls back, and the finished flag stays unset.
                    int head = Integer.parseInt(prefix.substring(0, 3));
                    if ((head >= 130 && head <= 159) || (head >= 180 && head <= 189)) {
                        db.execSQL("INSERT OR REPLACE INTO table_" + head + " (segment, loc_id) VALUES (?, ?)",
                                new Object[] { Integer.parseInt(prefix.substring(3, 7)), locId });
                    } else {
                        db.execSQL("INSERT OR REPLACE INTO table_extra (prefix, loc_id) VALUES (?, ?)", new Object[] { prefix, locId });
                    }
                }
                // Counts only the lines that were stored, not the skipped ones.
                count++;
            }
            // Marking success before endTransaction is what commits the rows; without it
            // endTransaction rolls them back.
            db.setTransactionSuccessful();
            db.endTransaction();
            Logger.info(logTag, "phone number location db built, " + count + " entries");
            // The flag is set only after the commit, so it is never set for a partial build.
            AppPreferences.getInstance(context).setPhoneNumberLocDbFinished(true);
        } catch (IOException e) {
            Logger.error(logTag, "read " + dataFile + " failed: " + e);
        } finally {
            // This is true only when an exception left the transaction open, and ending it without
            // success rolls it back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
