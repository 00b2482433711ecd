/*
 * Maps RemoteDetailsEntry objects to a two-column text table keyed by rid, through greenDAO's
 * AbstractDao. The rid is set by the caller and never generated, so an insert needs it first. The
 * json column is written and read as a plain string, with no parsing here. Statements bind rid at
 * parameter 1 and json at 2, and cursors read them from offset and offset plus one, matching the
 * Properties ordinals and the CREATE statement.
 */
package com.zalsatec.sdk.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalsatec.sdk.lskj.bean_dao.RemoteDetailsEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REMOTE_DETAILS_ENTRY": the code sets of remotes (RemoteControl JSON), keyed by rid.
 */
public class RemoteDetailsEntryDao extends AbstractDao<RemoteDetailsEntry, String> {

    public static final String TABLENAME = "REMOTE_DETAILS_ENTRY";

    /**
     * Properties of entity RemoteDetailsEntry.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make rid the primary key.
         */
        public final static Property rid = new Property(0, String.class, "rid", true, "RID");
        public final static Property json = new Property(1, String.class, "json", false, "JSON");
    }

    public RemoteDetailsEntryDao(DaoConfig config) {
        super(config);
    }

    public RemoteDetailsEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects a row without a rid.
        db.execSQL("CREATE TABLE " + constraint + "\"REMOTE_DETAILS_ENTRY\" (" +
                "\"RID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"JSON\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMOTE_DETAILS_ENTRY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RemoteDetailsEntry entity) {
        // Clearing keeps the previous entity's json out of this statement when this entity's json
        // is null.
        stmt.clearBindings();
        if (entity.getRid() != null) stmt.bindString(1, entity.getRid());
        if (entity.getJson() != null) stmt.bindString(2, entity.getJson());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RemoteDetailsEntry entity) {
        stmt.clearBindings();
        if (entity.getRid() != null) stmt.bindString(1, entity.getRid());
        if (entity.getJson() != null) stmt.bindString(2, entity.getJson());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public RemoteDetailsEntry readEntity(Cursor cursor, int offset) {
        // Delegates to the three-argument readEntity, so both read paths share one set of column
        // offsets.
        RemoteDetailsEntry entity = new RemoteDetailsEntry();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RemoteDetailsEntry entity, int offset) {
        entity.setRid(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(RemoteDetailsEntry entity, long rowId) {
        // rid is the key; the row id SQLite returns is not used.
        return entity.getRid();
    }

    @Override
    public String getKey(RemoteDetailsEntry entity) {
        return entity != null ? entity.getRid() : null;
    }

    @Override
    public boolean hasKey(RemoteDetailsEntry entity) {
        return entity.getRid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
