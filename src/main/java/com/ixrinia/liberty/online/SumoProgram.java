package com.ixrinia.liberty.online;

import android.app.Application;
import android.content.Context;

import com.ixrinia.BuildConfig;
import com.ixrinia.liberty.online.logger.DebugTree;
import com.ixrinia.liberty.online.logger.ReleaseTree;
import com.ixrinia.sahajdatabase.DBInstance;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import timber.log.Timber;

/**
 * The application: plants the Timber tree and opens the database once, so every screen, service
 * and DBHelper shares one DaoSession through getInstance().getDaoSession().
 */
public class SumoProgram extends Application {

    /**
     * Set when the app, not the user, switched Bluetooth on.
     */
    public static boolean AppSwitchedOnBluetooth = false;

    /**
     * The application context, set in onCreate.
     */
    public static Context getAppContext1;

    private static SumoProgram instance;

    private DaoSession daoSession;

    public static SumoProgram getInstance() {
        return instance;
    }

    public static Context getContext() {
        return getAppContext1;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        getAppContext1 = getApplicationContext();

        // One tree per process: the forest is static, and a second tree would write every line
        // to the log file twice.
        if (Timber.treeCount() == 0) {
            if (BuildConfig.DEBUG) {
                Timber.plant(new DebugTree());
            } else {
                Timber.plant(new ReleaseTree());
            }
        }

        daoSession = new DBInstance().getDBInstance(this);
    }
}
