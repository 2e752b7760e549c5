/*
 * Maps AppSettingsTable objects to APP_SETTINGS_TABLE rows for greenDAO. The table has no primary
 * key, so the key type is Void: readKey, getKey and updateKeyAfterInsert return null, hasKey
 * returns false, and entities carry no key. The two bindValues overloads write the six fields to
 * parameters 1 to 6 in column order. The two readEntity overloads read them back in the same
 * order, starting at a cursor offset.
 */
package com.telrarex.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppSettingsTableDao extends AbstractDao<AppSettingsTable, Void> {

    public static final String TABLENAME = "APP_SETTINGS_TABLE";

    /**
     * Properties of entity AppSettingsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal matches the column's position in CREATE TABLE and in the cursor
         * reads below.
         */
        public final static Property NotificationToken = new Property(0, String.class, "NotificationToken", false, "NOTIFICATION_TOKEN");
        public final static Property IsNotificationTokenSyncedToServer = new Property(1, boolean.class, "IsNotificationTokenSyncedToServer", false, "IS_NOTIFICATION_TOKEN_SYNCED_TO_SERVER");
        public final static Property MaxAppVersion = new Property(2, String.class, "MaxAppVersion", false, "MAX_APP_VERSION");
        public final static Property MinAppVersion = new Property(3, String.class, "MinAppVersion", false, "MIN_APP_VERSION");
        public final static Property LastCheckStatusDate = new Property(4, java.util.Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property AppStatus = new Property(5, int.class, "AppStatus", false, "APP_STATUS");
    }


    public AppSettingsTableDao(DaoConfig config) {
        super(config);
    }

    public AppSettingsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans and dates have no SQLite type of their own, so both become INTEGER columns. The
        // text columns and the date column allow NULL; the boolean and status columns do not.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_SETTINGS_TABLE\" (" + //
                "\"NOTIFICATION_TOKEN\" TEXT," + // 0: NotificationToken
                "\"IS_NOTIFICATION_TOKEN_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 1: IsNotificationTokenSyncedToServer
                "\"MAX_APP_VERSION\" TEXT," + // 2: MaxAppVersion
                "\"MIN_APP_VERSION\" TEXT," + // 3: MinAppVersion
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 4: LastCheckStatusDate
                "\"APP_STATUS\" INTEGER NOT NULL );"); // 5: AppStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppSettingsTable entity) {
        // Clearing first matters because null fields are skipped below. A parameter left unbound
        // is NULL in SQLite, rather than the value a previous entity bound to this reused
        // statement.
        stmt.clearBindings();
 
        String NotificationToken = entity.getNotificationToken();
        if (NotificationToken != null) {
            stmt.bindString(1, NotificationToken);
        }
        // true binds 1 and false binds 0, which fits the NOT NULL INTEGER column.
        stmt.bindLong(2, entity.getIsNotificationTokenSyncedToServer() ? 1L: 0L);
 
        String MaxAppVersion = entity.getMaxAppVersion();
        if (MaxAppVersion != null) {
            stmt.bindString(3, MaxAppVersion);
        }
 
        String MinAppVersion = entity.getMinAppVersion();
        if (MinAppVersion != null) {
            stmt.bindString(4, MinAppVersion);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // The date is stored as epoch milliseconds; for example, a Date 1000 ms after the
            // epoch is stored as 1000.
            stmt.bindLong(5, LastCheckStatusDate.getTime());
        }
        stmt.bindLong(6, entity.getAppStatus());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppSettingsTable entity) {
        // Same binding as the SQLiteStatement overload above, through greenDAO's DatabaseStatement
        // wrapper, with the same parameter indexes and null skipping.
        stmt.clearBindings();
 
        String NotificationToken = entity.getNotificationToken();
        if (NotificationToken != null) {
            stmt.bindString(1, NotificationToken);
        }
        stmt.bindLong(2, entity.getIsNotificationTokenSyncedToServer() ? 1L: 0L);
 
        String MaxAppVersion = entity.getMaxAppVersion();
        if (MaxAppVersion != null) {
            stmt.bindString(3, MaxAppVersion);
        }
 
        String MinAppVersion = entity.getMinAppVersion();
        if (MinAppVersion != null) {
            stmt.bindString(4, MinAppVersion);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(5, LastCheckStatusDate.getTime());
        }
        stmt.bindLong(6, entity.getAppStatus());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no primary key column, so there is no key to read at offset.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AppSettingsTable readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a NULL stays null instead of becoming
        // an empty string or the epoch. The boolean reads as true for any nonzero value, and the
        // date column turns stored milliseconds back into a Date, so 1000 gives new Date(1000).
        AppSettingsTable entity = new AppSettingsTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // NotificationToken
            cursor.getShort(offset + 1) != 0, // IsNotificationTokenSyncedToServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MaxAppVersion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MinAppVersion
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // LastCheckStatusDate
            cursor.getInt(offset + 5) // AppStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppSettingsTable entity, int offset) {
        // Refills an existing entity in place, with the same column order and null handling as the
        // constructor path above.
        entity.setNotificationToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsNotificationTokenSyncedToServer(cursor.getShort(offset + 1) != 0);
        entity.setMaxAppVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMinAppVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastCheckStatusDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setAppStatus(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(AppSettingsTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AppSettingsTable entity) {
        // Always null, for every entity, since rows have no key column.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public boolean hasKey(AppSettingsTable entity) {
        // false for every entity, matching the absent key.
        return false;
    }

}
