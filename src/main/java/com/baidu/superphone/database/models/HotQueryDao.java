/*
 * Maps HotQuery entities to the HOT_QUERY table, which has three columns: an _id key, the query
 * text and a count stored as TEXT. Writes go through bindValues and reads through the two
 * readEntity forms. Properties, the CREATE statement, the bind indexes and the cursor offsets must
 * keep one order: 0 id, 1 query, 2 count.
 */
package com.baidu.superphone.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table HOT_QUERY.
 */
public class HotQueryDao extends AbstractDao<HotQuery, Long> {

    public static final String TABLENAME = "HOT_QUERY";

    /**
     * Properties of entity HotQuery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key: the column that readKey reads and updateKeyAfterInsert fills
         * in.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Query = new Property(1, String.class, "query", false, "QUERY");
        /**
         * Count is a String kept in a TEXT column, so sorting by it compares text: "10" comes
         * before "9".
         */
        public final static Property Count = new Property(2, String.class, "count", false, "COUNT");
    };

    public HotQueryDao(DaoConfig config) {
        super(config);
    }

    public HotQueryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'HOT_QUERY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QUERY' TEXT," + // 1: query
                "'COUNT' TEXT);"); // 2: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOT_QUERY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HotQuery entity) {
        // The compiled statement is reused from entity to entity, so clearing it first makes any
        // field left unbound below go in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound to the key, so SQLite picks the next rowid on
            // insert.
            stmt.bindLong(1, id);
        }

        String query = entity.getQuery();
        if (query != null) {
            // Bind indexes start at 1, one above the cursor ordinal of the same column.
            stmt.bindString(2, query);
        }

        String count = entity.getCount();
        if (count != null) {
            stmt.bindString(3, count);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is read at offset
        // plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HotQuery readEntity(Cursor cursor, int offset) {
        HotQuery entity = new HotQuery( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // query
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // count
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HotQuery entity, int offset) {
        // Fills an existing entity in place with the same null handling as the constructing form;
        // every field is overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuery(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(HotQuery entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so later updates and deletes can
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HotQuery entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true, so rows of this table can be updated after they are first stored.
        return true;
    }

}
