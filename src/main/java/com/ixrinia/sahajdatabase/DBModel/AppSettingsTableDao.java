/*
 * Maps AppSettingsTable objects to the APP_SETTINGS_TABLE SQLite table through greenDAO's
 * AbstractDao without any primary key, which is why the key type is Void. bindValues writes the
 * seven fields to statement parameters 1 to 7, skipping null strings and dates. The readEntity
 * methods read the fields back from a cursor starting at a column offset and turn NULL columns
 * into null fields. getKey, readKey and updateKeyAfterInsert all yield null and hasKey is false,
 * so the DAO supplies no key for any entity.
 */
package com.ixrinia.sahajdatabase.DBModel;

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
         * The first argument is the column position used by bindValues and readEntity; every
         * property passes false, so none of them is a primary key.
         */
        public final static Property NotificationToken = new Property(0, String.class, "NotificationToken", false, "NOTIFICATION_TOKEN");
        public final static Property IsNotificationTokenSyncedToServer = new Property(1, boolean.class, "IsNotificationTokenSyncedToServer", false, "IS_NOTIFICATION_TOKEN_SYNCED_TO_SERVER");
        public final static Property MaxAppVersion = new Property(2, String.class, "MaxAppVersion", false, "MAX_APP_VERSION");
        public final static Property MinAppVersion = new Property(3, String.class, "MinAppVersion", false, "MIN_APP_VERSION");
        public final static Property LastCheckStatusDate = new Property(4, Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property AppStatus = new Property(5, int.class, "AppStatus", false, "APP_STATUS");
        public final static Property ShowUpdatePrompt = new Property(6, boolean.class, "ShowUpdatePrompt", false, "SHOW_UPDATE_PROMPT");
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
        // Only the string and date columns allow NULL; the boolean and int columns are NOT NULL
        // because their Java fields are primitives and always hold a value.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_SETTINGS_TABLE\" (" +
                "\"NOTIFICATION_TOKEN\" TEXT," + // 0: NotificationToken
                "\"IS_NOTIFICATION_TOKEN_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 1: IsNotificationTokenSyncedToServer
                "\"MAX_APP_VERSION\" TEXT," + // 2: MaxAppVersion
                "\"MIN_APP_VERSION\" TEXT," + // 3: MinAppVersion
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 4: LastCheckStatusDate
                "\"APP_STATUS\" INTEGER NOT NULL ," + // 5: AppStatus
                "\"SHOW_UPDATE_PROMPT\" INTEGER NOT NULL );"); // 6: ShowUpdatePrompt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppSettingsTable entity) {
        // Clearing first matters because null fields below are never bound; without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        String NotificationToken = entity.getNotificationToken();
        if (NotificationToken != null) {
            stmt.bindString(1, NotificationToken);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(2, entity.getIsNotificationTokenSyncedToServer() ? 1L: 0L);
 
        String MaxAppVersion = entity.getMaxAppVersion();
        if (MaxAppVersion != null) {
            stmt.bindString(3, MaxAppVersion);
        }
 
        String MinAppVersion = entity.getMinAppVersion();
        if (MinAppVersion != null) {
            stmt.bindString(4, MinAppVersion);
        }
 
        Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // A Date is stored as epoch milliseconds, so new Date(1000) becomes 1000, and
            // readEntity turns 1000 back into an equal Date.
            stmt.bindLong(5, LastCheckStatusDate.getTime());
        }
        stmt.bindLong(6, entity.getAppStatus());
        stmt.bindLong(7, entity.getShowUpdatePrompt() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppSettingsTable entity) {
        // Same bindings as the DatabaseStatement version; the two must change together.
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
 
        Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(5, LastCheckStatusDate.getTime());
        }
        stmt.bindLong(6, entity.getAppStatus());
        stmt.bindLong(7, entity.getShowUpdatePrompt() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, no key is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AppSettingsTable readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before it is read, so a NULL column yields a
        // null field; both booleans read true for any nonzero value.
        AppSettingsTable entity = new AppSettingsTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // NotificationToken
            cursor.getShort(offset + 1) != 0, // IsNotificationTokenSyncedToServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MaxAppVersion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MinAppVersion
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // LastCheckStatusDate
            cursor.getInt(offset + 5), // AppStatus
            cursor.getShort(offset + 6) != 0 // ShowUpdatePrompt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppSettingsTable entity, int offset) {
        // Overwrites every field of the given entity in place, using the same offsets and null
        // handling as the constructor-based readEntity.
        entity.setNotificationToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsNotificationTokenSyncedToServer(cursor.getShort(offset + 1) != 0);
        entity.setMaxAppVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMinAppVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastCheckStatusDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setAppStatus(cursor.getInt(offset + 5));
        entity.setShowUpdatePrompt(cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AppSettingsTable entity) {
        // Every entity reports a null key, since the table has no key column.
        return null;
    }

    @Override
    public boolean hasKey(AppSettingsTable entity) {
        // Always false, which agrees with getKey returning null for every entity.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * The rowId that SQLite assigns on insert is ignored, and nothing on the entity changes.
     */
    @Override
    protected final Void updateKeyAfterInsert(AppSettingsTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

}
