/*
 * Opens the "sumoapp.db" database through CommonDBOpenHelper, so any pending schema upgrade runs,
 * and returns a greenDAO session on it.
 */
package com.telrarex.sahajdatabase;

import android.app.Application;
import android.content.Context;

import com.telrarex.sahajdatabase.DBHelper.CommonDBOpenHelper;
import com.telrarex.sahajdatabase.DBModel.DaoMaster;
import com.telrarex.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DBInstance extends Application {
    private static DaoSession daoSession;

    public DBInstance() {
    }

    /**
     * Each call builds a new helper and a new session, and overwrites the shared static field with
     * that session.
     */
    public DaoSession getDBInstance(Context context) {
        DaoMaster.OpenHelper helper = new CommonDBOpenHelper(context, "sumoapp.db");
        Database db = helper.getWritableDb();
        daoSession = (new DaoMaster(db)).newSession();
        return daoSession;
    }
}
