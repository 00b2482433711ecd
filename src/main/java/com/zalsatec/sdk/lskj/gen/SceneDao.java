/*
 * Maps Scene objects to a two-column text table through greenDAO's AbstractDao. Its ID column
 * holds a text key chosen by the caller, not a generated number. Inserts bind id and content at
 * parameters 1 and 2, and reads take them from cursor offset and offset plus one. Despite its
 * name, the id property is a String, and it must be set before an insert.
 */
package com.zalsatec.sdk.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalsatec.sdk.lskj.bean_dao.Scene;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCENE": the remote actions of each scene (YKinfo list JSON), keyed by the scene key.
 */
public class SceneDao extends AbstractDao<Scene, String> {

    public static final String TABLENAME = "SCENE";

    /**
     * Properties of entity Scene.
     */
    public static class Properties {
        /**
         * A String id at ordinal 0 is the primary key, stored in column ID.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property content = new Property(1, String.class, "content", false, "CONTENT");
    }

    public SceneDao(DaoConfig config) {
        super(config);
    }

    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint sends a plain CREATE TABLE, which fails if SCENE already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"CONTENT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Scene entity) {
        // After clearing, a null content is left unbound and stored as NULL. A null id fails the
        // NOT NULL key.
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindString(1, entity.getId());
        if (entity.getContent() != null) stmt.bindString(2, entity.getContent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Scene entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindString(1, entity.getId());
        if (entity.getContent() != null) stmt.bindString(2, entity.getContent());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, giving null if the row's ID is NULL.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public Scene readEntity(Cursor cursor, int offset) {
        Scene entity = new Scene();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Scene entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(Scene entity, long rowId) {
        // Returns the caller's id; SQLite's rowId is ignored because the key is text.
        return entity.getId();
    }

    @Override
    public String getKey(Scene entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Scene entity) {
        // Needs a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
