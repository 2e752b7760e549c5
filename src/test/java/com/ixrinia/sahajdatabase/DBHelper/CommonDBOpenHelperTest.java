/*
 * Creates a version-14 database by hand with a plain SQLiteOpenHelper, then opens the same file
 * through CommonDBOpenHelper so that its upgrade runs. The test then checks that a row written
 * before the upgrade is still there and that the dropped columns can be written and read again.
 */
package com.ixrinia.sahajdatabase.DBHelper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.DaoMaster;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app update opens a database of the previous schema version: the rows stay and the new
 * columns are added.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDBOpenHelperTest {

    @Test
    public void upgradeFromVersion14KeepsRowsAndAddsTheNewColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // Opening the file at version 14 lets the later helper, at its own schema version, treat
        // the file as an upgrade.
        SQLiteOpenHelper version14 = new SQLiteOpenHelper(context, "upgrade.db", null, 14) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Today's tables without the three columns that version 15 adds.
                DaoMaster.createAllTables(new StandardDatabase(db), false);
                db.execSQL("ALTER TABLE APP_SETTINGS_TABLE DROP COLUMN SHOW_UPDATE_PROMPT");
                db.execSQL("ALTER TABLE DAILY_CHARGE DROP COLUMN PREPAY_REBATE");
                db.execSQL("ALTER TABLE DAILY_CHARGE DROP COLUMN NOTE_MSG");
                // One row written before the upgrade; the count check after reopening shows it
                // survived.
                db.execSQL("INSERT INTO TOKEN_REJECTION_REASON_TABLE (REJECTION_CODE, REJECTION_REASON) VALUES (101, 'Invalid')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase runs onCreate; closing releases the file before CommonDBOpenHelper
        // opens it.
        version14.getWritableDatabase();
        version14.close();

        DaoSession session = new DaoMaster(new CommonDBOpenHelper(context, "upgrade.db").getWritableDb()).newSession();

        assertEquals(1, session.getTokenRejectionReasonTableDao().count());
        AppSettingsTable settings = new AppSettingsTable();
        settings.setShowUpdatePrompt(true);
        session.getAppSettingsTableDao().insert(settings);
        // clear empties the session's cache of loaded entities, so loadAll reads the row back from
        // the database and proves the SHOW_UPDATE_PROMPT column holds the value.
        session.clear();
        assertEquals(true, session.getAppSettingsTableDao().loadAll().get(0).getShowUpdatePrompt());
        // Loading selects every DAILY_CHARGE column, including the two re-added ones, so this
        // query fails if the upgrade did not add them; the table itself is empty.
        assertEquals(0, session.getDailyChargeDao().loadAll().size());
    }
}
