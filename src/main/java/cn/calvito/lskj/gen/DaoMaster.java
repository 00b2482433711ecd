/*
 * Creates and drops the two tables, registers their DAO classes against one schema version, and
 * hands out sessions built from the registered config map. An OpenHelper subclass builds the
 * tables when a new database file is made, and DropAllOpenHelper also answers upgrades. To use it,
 * build a DaoMaster on an open database, then call createSession or newSession to get the DAOs.
 * Sessions use the Session identity scope unless a type is passed.
 */
package cn.calvito.lskj.gen;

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
 * greenDAO master for the app's "security-db": the status-bar button table and the security alarm
 * records. DaoSession looks both DAO classes up in the config map.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the open helper and the superclass get this number; a database stored under a lower
     * version makes the helper run onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Builds the tables for a new database and leaves upgrades to subclasses such as
     * DropAllOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives a plain CREATE TABLE, which suits a file that has just been made.
            createAllTables(db, false);
        }
    }

    /** On an upgrade all tables are dropped and made anew, so stored rows are lost. */
    public static class DropAllOpenHelper extends OpenHelper {
        public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table missing from the old database does not stop the drop,
            // and every table is gone before onCreate rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * With ifNotExists true, tables that already exist are kept with their rows.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        NotifyWidgetItemBeanDao.createTable(db, ifNotExists);
        SecurityRecordBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        NotifyWidgetItemBeanDao.dropTable(db, ifExists);
        SecurityRecordBeanDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the Android database in greenDAO's Database adapter and then does the same setup as
     * the constructor below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Registering each DAO class adds its table and column info to daoConfigMap, which every
        // session built here copies from.
        super(db, SCHEMA_VERSION);
        registerDaoClass(NotifyWidgetItemBeanDao.class);
        registerDaoClass(SecurityRecordBeanDao.class);
    }

    public DaoSession createSession() {
        // With the Session scope, loading the same key twice within one session returns the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession() {
        // Lets code that only knows AbstractDaoMaster get the same DaoSession.
        return createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

}
