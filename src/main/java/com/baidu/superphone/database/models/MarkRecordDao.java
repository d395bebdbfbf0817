/*
 * Maps MarkRecord entities to MARK_RECORD: an _id key, four optional text columns (number, name,
 * label, note) and a required timestamp. bindValues writes them at indexes 1 to 6 and the
 * readEntity forms read them at offsets 0 to 5, so Properties, the CREATE statement and both of
 * these must keep the same column order. The _id column name matters for adapters that expect it.
 */
package com.baidu.superphone.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MARK_RECORD. The key column is _id, so a cursor over getAllColumns() can back
 * a CursorAdapter.
 */
public class MarkRecordDao extends AbstractDao<MarkRecord, Long> {

    public static final String TABLENAME = "MARK_RECORD";

    /**
     * Properties of entity MarkRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key: the column that readKey reads and updateKeyAfterInsert fills
         * in.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
        /**
         * timestamp is a primitive long with no null case, which is why its column is NOT NULL and
         * it is always bound and read without an isNull check.
         */
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
    };

    public MarkRecordDao(DaoConfig config) {
        super(config);
    }

    public MarkRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MARK_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NUMBER' TEXT," + // 1: number
                "'NAME' TEXT," + // 2: name
                "'LABEL' TEXT," + // 3: label
                "'NOTE' TEXT," + // 4: note
                "'TIMESTAMP' INTEGER NOT NULL );"); // 5: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MARK_RECORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MarkRecord entity) {
        // The compiled statement is reused from entity to entity, so clearing it first makes any
        // text field skipped below go in as SQL NULL instead of the previous record's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound to the key, so SQLite picks the next rowid on
            // insert.
            stmt.bindLong(1, id);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
        // Bound on every write, since a long cannot be null; this is what fills the NOT NULL
        // column.
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is read at offset
        // plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Public, as the mark-record list reads its rows from its own cursor. */
    @Override
    public MarkRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row: each text column turns SQL NULL into null, while the
        // timestamp at offset plus 5 is read directly.
        MarkRecord entity = new MarkRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // number
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // note
                cursor.getLong(offset + 5) // timestamp
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, MarkRecord entity, int offset) {
        // Overwrites every field of the given entity, so nothing from its earlier state survives
        // the read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Read without an isNull check, which holds because the column is NOT NULL.
        entity.setTimestamp(cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(MarkRecord entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MarkRecord entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true, so stored marks can be edited and written back.
        return true;
    }

}
