/*
 * Maps StringPair objects to a two-column text table keyed by its first column, through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The bindValues overloads put first at
 * parameter 1 and second at 2, and readEntity reads them back from cursor offset and offset plus
 * one. The two overloads take different statement types and must bind the same indexes.
 */
package com.zalsatec.sdk.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalsatec.sdk.lskj.bean_dao.StringPair;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_TYPE_ENTRY": the cached device types of the IR cloud (tid → DeviceType JSON).
 */
public class DeviceTypeEntryDao extends AbstractDao<StringPair, String> {

    /**
     * The SQL strings spell out the table name instead of using this constant, so a rename must
     * change them too.
     */
    public static final String TABLENAME = "DEVICE_TYPE_ENTRY";

    /**
     * Properties of entity StringPair.
     */
    public static class Properties {
        public final static Property first = new Property(0, String.class, "first", true, "FIRST");
        public final static Property second = new Property(1, String.class, "second", false, "SECOND");
    }

    public DeviceTypeEntryDao(DaoConfig config) {
        super(config);
    }

    public DeviceTypeEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_TYPE_ENTRY\" (" +
                "\"FIRST\" TEXT PRIMARY KEY NOT NULL ," +
                "\"SECOND\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_TYPE_ENTRY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StringPair entity) {
        // After clearing, a null second is not bound and is stored as NULL. A null first cannot be
        // inserted, because FIRST is NOT NULL.
        stmt.clearBindings();
        if (entity.getFirst() != null) stmt.bindString(1, entity.getFirst());
        if (entity.getSecond() != null) stmt.bindString(2, entity.getSecond());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StringPair entity) {
        stmt.clearBindings();
        if (entity.getFirst() != null) stmt.bindString(1, entity.getFirst());
        if (entity.getSecond() != null) stmt.bindString(2, entity.getSecond());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public StringPair readEntity(Cursor cursor, int offset) {
        // Builds an empty StringPair and fills it through the three-argument readEntity, so column
        // reading lives in one place.
        StringPair entity = new StringPair();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StringPair entity, int offset) {
        entity.setFirst(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setSecond(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(StringPair entity, long rowId) {
        // Returns the caller-supplied key; the rowId SQLite assigns plays no part for this
        // text-keyed table.
        return entity.getFirst();
    }

    @Override
    public String getKey(StringPair entity) {
        return entity != null ? entity.getFirst() : null;
    }

    @Override
    public boolean hasKey(StringPair entity) {
        // Calls getFirst directly, so unlike getKey it needs a non-null entity.
        return entity.getFirst() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
