/*
 * Sets up a greenDAO database at schema version 2. The abstract OpenHelper creates every table
 * when the database file is first made. A DaoMaster wrapped around an open database registers the
 * DAO configs once and hands out DaoSession objects built from them. createAllTables and
 * dropAllTables run the per-DAO table statements in one fixed order, passing ifNotExists or
 * ifExists straight through to each DAO.
 */
package com.zalsatec.sdk.lskj.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Generated greenDAO master for schema version 2. It registers five DAO classes, and DaoSession
 * looks each one up in the config map.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory) {
            // The version 2 given here is the same one the DaoMaster constructor passes to super.
            // SQLiteOpenHelper compares it with the version stored in the file to choose between
            // creating and upgrading.
            super(context, str, cursorFactory, 2);
        }

        @Override
        public void onCreate(Database database) {
            Log.i("greenDAO", "Creating tables for schema version 2");
            // false is passed because onCreate runs only for a new, empty database, so plain
            // CREATE TABLE statements are enough.
            DaoMaster.createAllTables(database, false);
        }
    }

    public static void createAllTables(Database database, boolean ifNotExists) {
        BrandEntryDao.createTable(database, ifNotExists);
        DeviceTypeEntryDao.createTable(database, ifNotExists);
        MyRemoteControlEntryDao.createTable(database, ifNotExists);
        RemoteDetailsEntryDao.createTable(database, ifNotExists);
        SceneDao.createTable(database, ifNotExists);
    }

    public static void dropAllTables(Database database, boolean ifExists) {
        BrandEntryDao.dropTable(database, ifExists);
        DeviceTypeEntryDao.dropTable(database, ifExists);
        MyRemoteControlEntryDao.dropTable(database, ifExists);
        RemoteDetailsEntryDao.dropTable(database, ifExists);
        SceneDao.dropTable(database, ifExists);
    }

    public DaoMaster(SQLiteDatabase sQLiteDatabase) {
        this(new StandardDatabase(sQLiteDatabase));
    }

    public DaoMaster(Database database) {
        // Each DAO class must be registered here. DaoSession calls map.get for all five, and a
        // missing class gives null and a NullPointerException there.
        super(database, 2);
        registerDaoClass(BrandEntryDao.class);
        registerDaoClass(DeviceTypeEntryDao.class);
        registerDaoClass(MyRemoteControlEntryDao.class);
        registerDaoClass(RemoteDetailsEntryDao.class);
        registerDaoClass(SceneDao.class);
    }

    public DaoSession newDaoSession() {
        // The default session uses the Session identity scope, so loading the same key twice
        // through one session's DAOs returns the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newDaoSession(IdentityScopeType identityScopeType) {
        return new DaoSession(db, identityScopeType, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession() {
        // These generic overrides delegate to the typed methods, so callers of AbstractDaoMaster
        // get a fully built DaoSession as well.
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType identityScopeType) {
        return newDaoSession(identityScopeType);
    }

}
