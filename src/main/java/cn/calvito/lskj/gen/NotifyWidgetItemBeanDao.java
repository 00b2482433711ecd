/*
 * Maps NotifyWidgetItemBean objects to rows of a table that has an autoincrement _id key and seven
 * other columns. It gives greenDAO the table SQL, the statement binding and the cursor reading.
 * Each column's ordinal in Properties is also its cursor offset in readEntity and, plus one, its
 * bind index, so a column change must touch createTable, both bindValues, both readEntity forms
 * and Properties together. On insert greenDAO binds through bindValues and then stores the new row
 * id with updateKeyAfterInsert. Loads go through readKey and readEntity.
 */
package cn.calvito.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import cn.calvito.lskj.base.NotifyWidgetItemBean;

/**
 * DAO for table "NOTIFY_WIDGET_ITEM_BEAN", in greenDAO's generated form.
 */
public class NotifyWidgetItemBeanDao extends AbstractDao<NotifyWidgetItemBean, Long> {

    public static final String TABLENAME = "NOTIFY_WIDGET_ITEM_BEAN";

    /**
     * Properties of entity NotifyWidgetItemBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with true marks the primary key, kept in column "_id"; it is a Long so that
         * null can mean the row is not yet inserted.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * buttonId and action are primitive ints, so their columns are NOT NULL and are read back
         * without a null check.
         */
        public final static Property buttonId = new Property(1, int.class, "buttonId", false, "BUTTON_ID");
        public final static Property gatewayId = new Property(2, String.class, "gatewayId", false, "GATEWAY_ID");
        public final static Property sn = new Property(3, String.class, "sn", false, "SN");
        public final static Property type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property targetTitle = new Property(6, String.class, "targetTitle", false, "TARGET_TITLE");
        public final static Property action = new Property(7, int.class, "action", false, "ACTION");
    }

    public NotifyWidgetItemBeanDao(DaoConfig config) {
        super(config);
    }

    public NotifyWidgetItemBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, while createAllTables(db, true) keeps an
        // existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFY_WIDGET_ITEM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"BUTTON_ID\" INTEGER NOT NULL," + // 1: buttonId
                "\"GATEWAY_ID\" TEXT," + // 2: gatewayId
                "\"SN\" TEXT," + // 3: sn
                "\"TYPE\" TEXT," + // 4: type
                "\"TITLE\" TEXT," + // 5: title
                "\"TARGET_TITLE\" TEXT," + // 6: targetTitle
                "\"ACTION\" INTEGER NOT NULL);"); // 7: action
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFY_WIDGET_ITEM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotifyWidgetItemBean entity) {
        // Statements are reused, so the old bindings are cleared first; otherwise a null field
        // skipped below would keep the previous entity's value instead of going in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is the property ordinal plus one: buttonId (ordinal 1) binds at 2, action
        // (ordinal 7) at 8.
        stmt.bindLong(2, entity.getButtonId());

        String gatewayId = entity.getGatewayId();
        if (gatewayId != null) {
            stmt.bindString(3, gatewayId);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(4, sn);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String targetTitle = entity.getTargetTitle();
        if (targetTitle != null) {
            stmt.bindString(7, targetTitle);
        }
        stmt.bindLong(8, entity.getAction());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotifyWidgetItemBean entity) {
        // Same binding as the DatabaseStatement form, written for Android's own statement type;
        // the two must stay the same.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getButtonId());

        String gatewayId = entity.getGatewayId();
        if (gatewayId != null) {
            stmt.bindString(3, gatewayId);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(4, sn);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String targetTitle = entity.getTargetTitle();
        if (targetTitle != null) {
            stmt.bindString(7, targetTitle);
        }
        stmt.bindLong(8, entity.getAction());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotifyWidgetItemBean readEntity(Cursor cursor, int offset) {
        // Each field i is read at offset + i, in the order of Properties and of the constructor's
        // arguments; nullable columns become null, not 0 or "".
        NotifyWidgetItemBean entity = new NotifyWidgetItemBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // buttonId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gatewayId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // targetTitle
            cursor.getInt(offset + 7) // action
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotifyWidgetItemBean entity, int offset) {
        // Fills an existing object in place from the same columns as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setButtonId(cursor.getInt(offset + 1));
        entity.setGatewayId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTargetTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAction(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(NotifyWidgetItemBean entity, long rowId) {
        // Puts SQLite's new row id on the entity so later updates and deletes can find the row; in
        // a new, empty table the first insert gets id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotifyWidgetItemBean entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotifyWidgetItemBean entity) {
        // Unlike getKey, this calls getId directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO run update and refresh on these entities.
        return true;
    }

}
