/*
 * Maps StringTriple objects to rows of a three-column text table through greenDAO's AbstractDao,
 * with the first column as primary key. The static createTable and dropTable run the schema SQL.
 * The bindValues methods write an entity into an insert or update statement, and the readEntity
 * methods rebuild it from a cursor. Column order is the same everywhere: first, second, third. A
 * change in one place must therefore be made in the Properties ordinals, the CREATE statement, the
 * bind indexes and the cursor offsets together.
 */
package com.zalsatec.sdk.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalsatec.sdk.lskj.bean_dao.StringTriple;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BRAND_ENTRY": the brand cache (key and two texts).
 */
public class BrandEntryDao extends AbstractDao<StringTriple, String> {

    public static final String TABLENAME = "BRAND_ENTRY";

    /**
     * Properties of entity StringTriple.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make first the primary key; the ordinals follow the column
         * order of createTable.
         */
        public final static Property first = new Property(0, String.class, "first", true, "FIRST");
        public final static Property second = new Property(1, String.class, "second", false, "SECOND");
        public final static Property third = new Property(2, String.class, "third", false, "THIRD");
    }

    public BrandEntryDao(DaoConfig config) {
        super(config);
    }

    public BrandEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With false, a plain CREATE TABLE is sent, and SQLite fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BRAND_ENTRY\" (" +
                "\"FIRST\" TEXT PRIMARY KEY NOT NULL ," +
                "\"SECOND\" TEXT," +
                "\"THIRD\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BRAND_ENTRY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StringTriple entity) {
        // Clearing first means a null field leaves its parameter unbound and is stored as SQL
        // NULL, instead of keeping a value bound for the previous entity on this reused statement.
        // Because FIRST is NOT NULL, first must be set before an insert.
        stmt.clearBindings();
        if (entity.getFirst() != null) stmt.bindString(1, entity.getFirst());
        if (entity.getSecond() != null) stmt.bindString(2, entity.getSecond());
        if (entity.getThird() != null) stmt.bindString(3, entity.getThird());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StringTriple entity) {
        stmt.clearBindings();
        if (entity.getFirst() != null) stmt.bindString(1, entity.getFirst());
        if (entity.getSecond() != null) stmt.bindString(2, entity.getSecond());
        if (entity.getThird() != null) stmt.bindString(3, entity.getThird());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, without building an entity.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public StringTriple readEntity(Cursor cursor, int offset) {
        StringTriple entity = new StringTriple();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StringTriple entity, int offset) {
        entity.setFirst(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setSecond(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThird(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(StringTriple entity, long rowId) {
        // The text key is chosen by the caller, so the SQLite rowId is ignored and the key stays
        // first.
        return entity.getFirst();
    }

    @Override
    public String getKey(StringTriple entity) {
        return entity != null ? entity.getFirst() : null;
    }

    @Override
    public boolean hasKey(StringTriple entity) {
        return entity.getFirst() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
