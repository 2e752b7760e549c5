/*
 * Opens the app's greenDAO database file, sumoapp.db, through the migrating helper and returns a
 * session on it.
 */
package com.ixrinia.sahajdatabase;

import android.app.Application;
import android.content.Context;

import com.ixrinia.sahajdatabase.DBHelper.CommonDBOpenHelper;
import com.ixrinia.sahajdatabase.DBModel.DaoMaster;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DBInstance extends Application
{

    private static DaoSession daoSession = null;

    /**
     * Each call builds a new helper and opens a writable connection, which runs any pending
     * upgrade, then replaces the shared static session.
     */
    public DaoSession getDBInstance(Context context)
    {
        Database db;
        CommonDBOpenHelper commonUtilitiesDbHelper = new CommonDBOpenHelper(context, "sumoapp.db");
        db = commonUtilitiesDbHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        return daoSession;
    }
}
