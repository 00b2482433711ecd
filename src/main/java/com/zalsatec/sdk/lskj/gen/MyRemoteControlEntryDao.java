/*
 * Stores MyRemoteControlEntry objects through greenDAO's AbstractDao in a seven-column table whose
 * integer _id is assigned by SQLite. Inserts bind the entity's fields in column order. When the id
 * is null, SQLite picks the next row id and updateKeyAfterInsert writes it back into the entity.
 * Reads start at a given cursor offset and go either into a new entity through its seven-argument
 * constructor or into an existing one through setters. When the DAO is built with a session, it
 * hands that session to every entity it attaches.
 */
package com.zalsatec.sdk.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MY_REMOTE_CONTROL_ENTRY": the stored remotes, keyed by an auto-increment id.
 */
public class MyRemoteControlEntryDao extends AbstractDao<MyRemoteControlEntry, Long> {

    public static final String TABLENAME = "MY_REMOTE_CONTROL_ENTRY";

    /**
     * Properties of entity MyRemoteControlEntry.
     */
    public static class Properties {
        /**
         * _id is the column name of the primary key at ordinal 0; apart from it, type is the only
         * non-text field.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property mac = new Property(2, String.class, "mac", false, "MAC");
        public final static Property rid = new Property(3, String.class, "rid", false, "RID");
        public final static Property type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property studyKey = new Property(5, String.class, "studyKey", false, "STUDY_KEY");
        public final static Property airState = new Property(6, String.class, "airState", false, "AIR_STATE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes null on.
     */
    private DaoSession daoSession;

    public MyRemoteControlEntryDao(DaoConfig config) {
        super(config);
    }

    public MyRemoteControlEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids that are not reused, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_REMOTE_CONTROL_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"MAC\" TEXT," +
                "\"RID\" TEXT," +
                "\"TYPE\" INTEGER," +
                "\"STUDY_KEY\" TEXT," +
                "\"AIR_STATE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_REMOTE_CONTROL_ENTRY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyRemoteControlEntry entity) {
        // Clearing first keeps a value bound for the previous entity out of parameters this entity
        // leaves null.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert gets NULL for _id and SQLite assigns
        // a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getName());
        bindString(stmt, 3, entity.getMac());
        bindString(stmt, 4, entity.getRid());
        Integer type = entity.getType();
        // The Integer type is widened to a long for binding and read back with getInt, so it
        // round-trips within int range.
        if (type != null) {
            stmt.bindLong(5, type);
        }
        bindString(stmt, 6, entity.getStudyKey());
        bindString(stmt, 7, entity.getAirState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyRemoteControlEntry entity) {
        // Makes the same bindings as the overload above, with the null checks written out instead
        // of going through the bindString helper.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        if (entity.getName() != null) stmt.bindString(2, entity.getName());
        if (entity.getMac() != null) stmt.bindString(3, entity.getMac());
        if (entity.getRid() != null) stmt.bindString(4, entity.getRid());
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
        if (entity.getStudyKey() != null) stmt.bindString(6, entity.getStudyKey());
        if (entity.getAirState() != null) stmt.bindString(7, entity.getAirState());
    }

    /**
     * Skips null values, leaving the cleared parameter unbound so the column is stored as NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void attachEntity(MyRemoteControlEntry entity) {
        // The base class does its identity-scope bookkeeping first; then the session is set on the
        // entity itself.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MyRemoteControlEntry readEntity(Cursor cursor, int offset) {
        // Arguments are taken in column order, from offset to offset plus six. Each NULL column
        // becomes a null field rather than the 0 or empty value the cursor getters would give.
        return new MyRemoteControlEntry(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    public void readEntity(Cursor cursor, MyRemoteControlEntry entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStudyKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAirState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MyRemoteControlEntry entity, long rowId) {
        // Example: an entity inserted with a null id that SQLite stores as row 5 gets id 5 here,
        // and 5 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyRemoteControlEntry entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MyRemoteControlEntry entity) {
        // A null id means the entity has no key yet. Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
