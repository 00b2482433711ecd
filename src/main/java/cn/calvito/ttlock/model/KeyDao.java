/*
 * Maps Key objects to rows of the KEY table for greenDAO's AbstractDao, which calls these
 * overrides when it inserts, updates, loads and deletes. Writes go through bindValues, which fills
 * a prepared statement's 1-based parameters from the getters. Reads go through readEntity, which
 * reads 0-based cursor columns counted from offset. Both numberings describe the same 25 columns,
 * in the order of Properties and of createTable, so a new column has to be added at one position
 * in all of them and in Key's constructor. The row id is the key: it is null before insert and is
 * set from SQLite's row id afterwards.
 */
package cn.calvito.ttlock.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEY", in the form greenDAO generates for the Key entity.
 */
public class KeyDao extends AbstractDao<Key, Long> {

    /**
     * The name appears in double quotes in every statement here, since KEY is also an SQL keyword.
     */
    public static final String TABLENAME = "KEY";

    /**
     * Properties of entity Key.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are the ordinal, the Java type, the field name, the primary-key flag
         * and the column name. The ordinal is the cursor index that readEntity adds to offset, so
         * Id at 0 is read from offset + 0. Only Id is the primary key, and its column is named
         * _id, the name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccessToken = new Property(1, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property LockVersion = new Property(2, String.class, "lockVersion", false, "LOCK_VERSION");
        public final static Property LockName = new Property(3, String.class, "lockName", false, "LOCK_NAME");
        public final static Property LockAlias = new Property(4, String.class, "lockAlias", false, "LOCK_ALIAS");
        public final static Property LockMac = new Property(5, String.class, "lockMac", false, "LOCK_MAC");
        /**
         * int, long and boolean properties map to the NOT NULL columns in createTable, while the
         * String properties and Id may hold NULL.
         */
        public final static Property LockId = new Property(6, int.class, "lockId", false, "LOCK_ID");
        public final static Property KeyId = new Property(7, int.class, "keyId", false, "KEY_ID");
        public final static Property Admin = new Property(8, boolean.class, "admin", false, "ADMIN");
        public final static Property AdminPs = new Property(9, String.class, "adminPs", false, "ADMIN_PS");
        public final static Property UnlockKey = new Property(10, String.class, "unlockKey", false, "UNLOCK_KEY");
        public final static Property AdminKeyboardPwd = new Property(11, String.class, "adminKeyboardPwd", false, "ADMIN_KEYBOARD_PWD");
        public final static Property DeletePwd = new Property(12, String.class, "deletePwd", false, "DELETE_PWD");
        public final static Property PwdInfo = new Property(13, String.class, "pwdInfo", false, "PWD_INFO");
        public final static Property Timestamp = new Property(14, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property AesKeystr = new Property(15, String.class, "aesKeystr", false, "AES_KEYSTR");
        public final static Property LockFlagPos = new Property(16, int.class, "lockFlagPos", false, "LOCK_FLAG_POS");
        public final static Property Battery = new Property(17, int.class, "battery", false, "BATTERY");
        public final static Property StartDate = new Property(18, long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(19, long.class, "endDate", false, "END_DATE");
        public final static Property SpecialValue = new Property(20, int.class, "specialValue", false, "SPECIAL_VALUE");
        public final static Property TimezoneRawOffset = new Property(21, long.class, "timezoneRawOffset", false, "TIMEZONE_RAW_OFFSET");
        public final static Property ModelNumber = new Property(22, String.class, "modelNumber", false, "MODEL_NUMBER");
        public final static Property HardwareRevision = new Property(23, String.class, "hardwareRevision", false, "HARDWARE_REVISION");
        public final static Property FirmwareRevision = new Property(24, String.class, "firmwareRevision", false, "FIRMWARE_REVISION");
    }


    /**
     * Builds the DAO from its config alone, with no session behind it.
     */
    public KeyDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form ties the DAO to a DaoSession, which DaoMaster.newSession builds from the config
     * registered for KeyDao.
     */
    public KeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: true gives CREATE TABLE IF NOT EXISTS "KEY" (...), while false gives CREATE
        // TABLE "KEY" (...), which fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. The primitive fields
        // get NOT NULL because bindValues always binds them.
        db.execSQL("CREATE TABLE " + constraint + "\"KEY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCESS_TOKEN\" TEXT ," + // 1: accessToken
                "\"LOCK_VERSION\" TEXT ," + // 2: lockVersion
                "\"LOCK_NAME\" TEXT ," + // 3: lockName
                "\"LOCK_ALIAS\" TEXT ," + // 4: lockAlias
                "\"LOCK_MAC\" TEXT ," + // 5: lockMac
                "\"LOCK_ID\" INTEGER NOT NULL ," + // 6: lockId
                "\"KEY_ID\" INTEGER NOT NULL ," + // 7: keyId
                "\"ADMIN\" INTEGER NOT NULL ," + // 8: admin
                "\"ADMIN_PS\" TEXT ," + // 9: adminPs
                "\"UNLOCK_KEY\" TEXT ," + // 10: unlockKey
                "\"ADMIN_KEYBOARD_PWD\" TEXT ," + // 11: adminKeyboardPwd
                "\"DELETE_PWD\" TEXT ," + // 12: deletePwd
                "\"PWD_INFO\" TEXT ," + // 13: pwdInfo
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 14: timestamp
                "\"AES_KEYSTR\" TEXT ," + // 15: aesKeystr
                "\"LOCK_FLAG_POS\" INTEGER NOT NULL ," + // 16: lockFlagPos
                "\"BATTERY\" INTEGER NOT NULL ," + // 17: battery
                "\"START_DATE\" INTEGER NOT NULL ," + // 18: startDate
                "\"END_DATE\" INTEGER NOT NULL ," + // 19: endDate
                "\"SPECIAL_VALUE\" INTEGER NOT NULL ," + // 20: specialValue
                "\"TIMEZONE_RAW_OFFSET\" INTEGER NOT NULL ," + // 21: timezoneRawOffset
                "\"MODEL_NUMBER\" TEXT ," + // 22: modelNumber
                "\"HARDWARE_REVISION\" TEXT ," + // 23: hardwareRevision
                "\"FIRMWARE_REVISION\" TEXT);"); // 24: firmwareRevision
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error; DaoMaster.DevOpenHelper
        // passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Key entity) {
        // Clearing first matters because greenDAO reuses prepared statements. A null field is
        // skipped below rather than bound, so without clearing it would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String accessToken = entity.getAccessToken();
        // Each String field is bound only when it is non-null; the skipped parameter stays NULL
        // because of clearBindings.
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }

        String lockVersion = entity.getLockVersion();
        if (lockVersion != null) {
            stmt.bindString(3, lockVersion);
        }

        String lockName = entity.getLockName();
        if (lockName != null) {
            stmt.bindString(4, lockName);
        }

        String lockAlias = entity.getLockAlias();
        if (lockAlias != null) {
            stmt.bindString(5, lockAlias);
        }

        String lockMac = entity.getLockMac();
        if (lockMac != null) {
            stmt.bindString(6, lockMac);
        }
        // The parameter index is the Property ordinal plus one: lockId has ordinal 6, so it binds
        // to parameter 7.
        stmt.bindLong(7, entity.getLockId());
        stmt.bindLong(8, entity.getKeyId());
        // The boolean becomes 1 or 0, and readEntity reverses this by testing for a nonzero value.
        stmt.bindLong(9, entity.isAdmin() ? 1L: 0L);

        String adminPs = entity.getAdminPs();
        if (adminPs != null) {
            stmt.bindString(10, adminPs);
        }

        String unlockKey = entity.getUnlockKey();
        if (unlockKey != null) {
            stmt.bindString(11, unlockKey);
        }

        String adminKeyboardPwd = entity.getAdminKeyboardPwd();
        if (adminKeyboardPwd != null) {
            stmt.bindString(12, adminKeyboardPwd);
        }

        String deletePwd = entity.getDeletePwd();
        if (deletePwd != null) {
            stmt.bindString(13, deletePwd);
        }

        String pwdInfo = entity.getPwdInfo();
        if (pwdInfo != null) {
            stmt.bindString(14, pwdInfo);
        }
        // Primitive values are always bound, so an unset timestamp is stored as 0, which satisfies
        // the NOT NULL column.
        stmt.bindLong(15, entity.getTimestamp());

        String aesKeystr = entity.getAesKeystr();
        if (aesKeystr != null) {
            stmt.bindString(16, aesKeystr);
        }
        stmt.bindLong(17, entity.getLockFlagPos());
        stmt.bindLong(18, entity.getBattery());
        stmt.bindLong(19, entity.getStartDate());
        stmt.bindLong(20, entity.getEndDate());
        stmt.bindLong(21, entity.getSpecialValue());
        stmt.bindLong(22, entity.getTimezoneRawOffset());

        String modelNumber = entity.getModelNumber();
        if (modelNumber != null) {
            stmt.bindString(23, modelNumber);
        }

        String hardwareRevision = entity.getHardwareRevision();
        if (hardwareRevision != null) {
            stmt.bindString(24, hardwareRevision);
        }

        String firmwareRevision = entity.getFirmwareRevision();
        if (firmwareRevision != null) {
            // 25 is the last parameter, matching firmwareRevision at ordinal 24.
            stmt.bindString(25, firmwareRevision);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Key entity) {
        // Makes the same bindings as the DatabaseStatement overload above, for greenDAO paths that
        // use Android's SQLiteStatement directly. Any change to one overload has to be made to
        // both, or rows written by the two paths will differ.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }

        String lockVersion = entity.getLockVersion();
        if (lockVersion != null) {
            stmt.bindString(3, lockVersion);
        }

        String lockName = entity.getLockName();
        if (lockName != null) {
            stmt.bindString(4, lockName);
        }

        String lockAlias = entity.getLockAlias();
        if (lockAlias != null) {
            stmt.bindString(5, lockAlias);
        }

        String lockMac = entity.getLockMac();
        if (lockMac != null) {
            stmt.bindString(6, lockMac);
        }
        stmt.bindLong(7, entity.getLockId());
        stmt.bindLong(8, entity.getKeyId());
        stmt.bindLong(9, entity.isAdmin() ? 1L: 0L);

        String adminPs = entity.getAdminPs();
        if (adminPs != null) {
            stmt.bindString(10, adminPs);
        }

        String unlockKey = entity.getUnlockKey();
        if (unlockKey != null) {
            stmt.bindString(11, unlockKey);
        }

        String adminKeyboardPwd = entity.getAdminKeyboardPwd();
        if (adminKeyboardPwd != null) {
            stmt.bindString(12, adminKeyboardPwd);
        }

        String deletePwd = entity.getDeletePwd();
        if (deletePwd != null) {
            stmt.bindString(13, deletePwd);
        }

        String pwdInfo = entity.getPwdInfo();
        if (pwdInfo != null) {
            stmt.bindString(14, pwdInfo);
        }
        stmt.bindLong(15, entity.getTimestamp());

        String aesKeystr = entity.getAesKeystr();
        if (aesKeystr != null) {
            stmt.bindString(16, aesKeystr);
        }
        stmt.bindLong(17, entity.getLockFlagPos());
        stmt.bindLong(18, entity.getBattery());
        stmt.bindLong(19, entity.getStartDate());
        stmt.bindLong(20, entity.getEndDate());
        stmt.bindLong(21, entity.getSpecialValue());
        stmt.bindLong(22, entity.getTimezoneRawOffset());

        String modelNumber = entity.getModelNumber();
        if (modelNumber != null) {
            stmt.bindString(23, modelNumber);
        }

        String hardwareRevision = entity.getHardwareRevision();
        if (hardwareRevision != null) {
            stmt.bindString(24, hardwareRevision);
        }

        String firmwareRevision = entity.getFirmwareRevision();
        if (firmwareRevision != null) {
            stmt.bindString(25, firmwareRevision);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column: NULL gives null, and anything else gives the row id that
        // identity-scope lookups use.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Key readEntity(Cursor cursor, int offset) {
        // The arguments follow Key's constructor order. offset shifts every index, so the same
        // code reads a Key whose columns start later in a row; for example, with offset 3 lockId
        // comes from column 9.
        Key entity = new Key( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accessToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lockVersion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lockName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lockAlias
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lockMac
            cursor.getInt(offset + 6), // lockId
            cursor.getInt(offset + 7), // keyId
            cursor.getShort(offset + 8) != 0, // admin
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // adminPs
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // unlockKey
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // adminKeyboardPwd
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // deletePwd
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pwdInfo
            cursor.getLong(offset + 14), // timestamp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // aesKeystr
            cursor.getInt(offset + 16), // lockFlagPos
            cursor.getInt(offset + 17), // battery
            cursor.getLong(offset + 18), // startDate
            cursor.getLong(offset + 19), // endDate
            cursor.getInt(offset + 20), // specialValue
            cursor.getLong(offset + 21), // timezoneRawOffset
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // modelNumber
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // hardwareRevision
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // firmwareRevision
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Key entity, int offset) {
        // Overwrites every field of an object already in memory instead of creating a new one, so
        // any reference to that object sees the reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccessToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLockVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLockName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLockAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLockMac(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLockId(cursor.getInt(offset + 6));
        entity.setKeyId(cursor.getInt(offset + 7));
        // Reads the 0/1 ADMIN column with getShort; any nonzero value becomes true.
        entity.setAdmin(cursor.getShort(offset + 8) != 0);
        entity.setAdminPs(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnlockKey(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAdminKeyboardPwd(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDeletePwd(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPwdInfo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Primitive columns are read with no NULL check because createTable declares them NOT
        // NULL.
        entity.setTimestamp(cursor.getLong(offset + 14));
        entity.setAesKeystr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLockFlagPos(cursor.getInt(offset + 16));
        entity.setBattery(cursor.getInt(offset + 17));
        entity.setStartDate(cursor.getLong(offset + 18));
        entity.setEndDate(cursor.getLong(offset + 19));
        entity.setSpecialValue(cursor.getInt(offset + 20));
        entity.setTimezoneRawOffset(cursor.getLong(offset + 21));
        entity.setModelNumber(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setHardwareRevision(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFirmwareRevision(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
    }

    @Override
    protected final Long updateKeyAfterInsert(Key entity, long rowId) {
        // Called after insert with SQLite's row id, so the caller's Key carries its id at once,
        // and a later update or delete finds the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Key entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Key entity) {
        // An entity with no id counts as not yet stored; greenDAO's save uses this to choose
        // between insert and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO's update methods run for Key, which match rows by the _id primary
        // key.
        return true;
    }

}
