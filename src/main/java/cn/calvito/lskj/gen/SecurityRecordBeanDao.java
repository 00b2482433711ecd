/*
 * Maps SecurityRecordBean objects to rows of one SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id in the _id column. createTable and dropTable manage the table itself. The two
 * bindValues overloads write an entity's eight fields into an insert or update statement, and
 * readKey and the two readEntity overloads read them back from a cursor by column position. Column
 * order must stay the same in Properties, the CREATE statement, the bind indices (each one higher)
 * and the cursor offsets. After an insert, the base class passes the new row id to
 * updateKeyAfterInsert, which writes it back into the entity.
 */
package cn.calvito.lskj.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import cn.calvito.lskj.base.SecurityRecordBean;

/**
 * DAO for table "SECURITY_RECORD_BEAN", in greenDAO's generated form.
 */
public class SecurityRecordBeanDao extends AbstractDao<SecurityRecordBean, Long> {

    /**
     * createTable and dropTable write this name out literally instead of using the constant, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "SECURITY_RECORD_BEAN";

    /**
     * Properties of entity SecurityRecordBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make id the primary key, stored in the column named _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property gatewayId = new Property(1, String.class, "gatewayId", false, "GATEWAY_ID");
        public final static Property sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property subType = new Property(4, String.class, "subType", false, "SUB_TYPE");
        public final static Property areaName = new Property(5, String.class, "areaName", false, "AREA_NAME");
        public final static Property messageType = new Property(6, String.class, "messageType", false, "MESSAGE_TYPE");
        /**
         * alarmDate is a primitive long, so it has no null state: the column is NOT NULL and is
         * bound and read without null checks.
         */
        public final static Property alarmDate = new Property(7, long.class, "alarmDate", false, "ALARM_DATE");
    }

    public SecurityRecordBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor that also takes the DaoSession that owns this DAO.
     */
    public SecurityRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing; with false, it
        // fails with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the next id whenever _id is left
        // NULL and never reuses the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"SECURITY_RECORD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"GATEWAY_ID\" TEXT," + // 1: gatewayId
                "\"SN\" TEXT," + // 2: sn
                "\"TYPE\" TEXT," + // 3: type
                "\"SUB_TYPE\" TEXT," + // 4: subType
                "\"AREA_NAME\" TEXT," + // 5: areaName
                "\"MESSAGE_TYPE\" TEXT," + // 6: messageType
                "\"ALARM_DATE\" INTEGER NOT NULL);"); // 7: alarmDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECURITY_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SecurityRecordBean entity) {
        // greenDAO reuses compiled statements and null fields are skipped rather than bound, so
        // without this clear a null field would keep the previous entity's value in its slot.
        stmt.clearBindings();

        // SQL parameters are 1-based, so the property with ordinal n is bound at n+1. A null id
        // leaves slot 1 NULL, and SQLite then picks the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gatewayId = entity.getGatewayId();
        if (gatewayId != null) {
            stmt.bindString(2, gatewayId);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(5, subType);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(6, areaName);
        }

        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(7, messageType);
        }
        // alarmDate is always bound, so an unset value goes into the table as 0.
        stmt.bindLong(8, entity.getAlarmDate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SecurityRecordBean entity) {
        // Same mapping as the DatabaseStatement overload, for the platform statement type; the two
        // must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gatewayId = entity.getGatewayId();
        if (gatewayId != null) {
            stmt.bindString(2, gatewayId);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(5, subType);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(6, areaName);
        }

        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(7, messageType);
        }
        stmt.bindLong(8, entity.getAlarmDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so offset+0 is its
        // id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SecurityRecordBean readEntity(Cursor cursor, int offset) {
        // The arguments follow the entity's all-fields constructor in column order. NULL text
        // columns become null fields.
        SecurityRecordBean entity = new SecurityRecordBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gatewayId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // areaName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // messageType
            cursor.getLong(offset + 7) // alarmDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SecurityRecordBean entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGatewayId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAreaName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessageType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlarmDate(cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(SecurityRecordBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid equals _id. For example, the first
        // insert into an empty table gives rowId 1, so the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SecurityRecordBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SecurityRecordBean entity) {
        // An entity whose id is null has no key yet, so greenDAO treats it as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type can be changed in place, as the
        // three-argument readEntity does.
        return true;
    }

}
