package com.zalsatec.sdk.lskj.database;

import android.content.Context;

import com.zalsatec.sdk.lskj.gen.DaoMaster;
import com.zalsatec.sdk.lskj.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * The one session on the IR module's database. The first call needs a context; later calls may
 * pass null.
 */
public class DaoSessionManager {

    private static final String DB_NAME = "yk_remote.db";
    private static DaoSessionManager instance;

    private final DaoSession daoSession;

    private DaoSessionManager(Context context) {
        Database db = new OpenHelper(context.getApplicationContext(), DB_NAME).getWritableDb();
        daoSession = new DaoMaster(db).newDaoSession();
    }

    public static synchronized DaoSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new DaoSessionManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** Schema changes start over with empty tables. */
    static class OpenHelper extends DaoMaster.OpenHelper {

        OpenHelper(Context context, String name) {
            super(context, name, null);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
