/*
 * Maps SearchRecord entities to SEARCH_RECORD: an _id key, an optional query text and a required
 * time. bindValues writes them at indexes 1 to 3 and the readEntity forms read them at offsets 0
 * to 2, so Properties, the CREATE statement and both of these must keep one column order.
 */
package com.baidu.superphone.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SEARCH_RECORD. The key column is _id, so a cursor over getAllColumns() can back
 * a CursorAdapter.
 */
public class SearchRecordDao extends AbstractDao<SearchRecord, Long> {

    public static final String TABLENAME = "SEARCH_RECORD";

    /**
     * Properties of entity SearchRecord.<br/>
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
         * time is a primitive long with no null case, which matches its NOT NULL column and the
         * unconditional bind and read below.
         */
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
    };

    public SearchRecordDao(DaoConfig config) {
        super(config);
    }

    public SearchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QUERY' TEXT," + // 1: query
                "'TIME' INTEGER NOT NULL );"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_RECORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SearchRecord entity) {
        // The compiled statement is reused from entity to entity, so clearing it first makes a
        // null query go in as SQL NULL instead of the previous record's text.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound to the key, so SQLite picks the next rowid on
            // insert.
            stmt.bindLong(1, id);
        }

        String query = entity.getQuery();
        if (query != null) {
            stmt.bindString(2, query);
        }
        // Bound on every write, since a long cannot be null; this fills the NOT NULL column.
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is read at offset
        // plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Public, as the history list reads its rows from its own cursor. */
    @Override
    public SearchRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row; the query turns SQL NULL into null and the time is
        // read directly.
        SearchRecord entity = new SearchRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // query
                cursor.getLong(offset + 2) // time
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SearchRecord entity, int offset) {
        // Overwrites every field of the given entity, so none of its earlier state survives the
        // read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuery(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SearchRecord entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchRecord entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true, so stored history rows can be changed and written back.
        return true;
    }

}
