/*
 * Maps IxriniaSettingsTable objects to rows of an SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id in column _id. All five String settings are stored as TEXT. The boolean
 * autoSyncFlag is stored as an INTEGER, written as 1 or 0 and read back as true for any nonzero
 * value. Properties, the CREATE statement, both binders and both readers share one layout, with
 * ordinal n at cursor column offset + n and parameter n + 1, so they must change together.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IXRINIA_SETTINGS_TABLE".
*/
public class IxriniaSettingsTableDao extends AbstractDao<IxriniaSettingsTable, Long> {

    /**
     * Also written as literals in createTable and dropTable.
     */
    public static final String TABLENAME = "IXRINIA_SETTINGS_TABLE";

    /**
     * Properties of entity IxriniaSettingsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, the primary key, held in column _id.
         */
        public final static Property SettingsTableId = new Property(0, Long.class, "SettingsTableId", true, "_id");
        public final static Property Theme = new Property(1, String.class, "theme", false, "THEME");
        public final static Property LowCreditLimit = new Property(2, String.class, "lowCreditLimit", false, "LOW_CREDIT_LIMIT");
        public final static Property TokenServiceTimer = new Property(3, String.class, "tokenServiceTimer", false, "TOKEN_SERVICE_TIMER");
        public final static Property AbcServiceTimer = new Property(4, String.class, "abcServiceTimer", false, "ABC_SERVICE_TIMER");
        public final static Property AutoBluetoothState = new Property(5, String.class, "autoBluetoothState", false, "AUTO_BLUETOOTH_STATE");
        /**
         * A boolean property kept in an INTEGER NOT NULL column; the binders convert it to 1 or 0
         * and the readers convert back.
         */
        public final static Property AutoSyncFlag = new Property(6, boolean.class, "autoSyncFlag", false, "AUTO_SYNC_FLAG");
    }


    public IxriniaSettingsTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaSettingsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns the CREATE into a no-op on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow ordinal order from 0 to 6, with AUTO_SYNC_FLAG last.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_SETTINGS_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: SettingsTableId
                "\"THEME\" TEXT," + // 1: theme
                "\"LOW_CREDIT_LIMIT\" TEXT," + // 2: lowCreditLimit
                "\"TOKEN_SERVICE_TIMER\" TEXT," + // 3: tokenServiceTimer
                "\"ABC_SERVICE_TIMER\" TEXT," + // 4: abcServiceTimer
                "\"AUTO_BLUETOOTH_STATE\" TEXT," + // 5: autoBluetoothState
                "\"AUTO_SYNC_FLAG\" INTEGER NOT NULL );"); // 6: autoSyncFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaSettingsTable entity) {
        // Clears values left from an earlier entity, so each null field skipped below is written
        // as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL and SQLite assigns the key.
        Long SettingsTableId = entity.getSettingsTableId();
        if (SettingsTableId != null) {
            stmt.bindLong(1, SettingsTableId);
        }
 
        String theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(2, theme);
        }
 
        String lowCreditLimit = entity.getLowCreditLimit();
        if (lowCreditLimit != null) {
            stmt.bindString(3, lowCreditLimit);
        }
 
        String tokenServiceTimer = entity.getTokenServiceTimer();
        if (tokenServiceTimer != null) {
            stmt.bindString(4, tokenServiceTimer);
        }
 
        String abcServiceTimer = entity.getAbcServiceTimer();
        if (abcServiceTimer != null) {
            stmt.bindString(5, abcServiceTimer);
        }
 
        String autoBluetoothState = entity.getAutoBluetoothState();
        if (autoBluetoothState != null) {
            stmt.bindString(6, autoBluetoothState);
        }
        // The flag is always bound: true becomes 1 and false becomes 0 at parameter 7.
        stmt.bindLong(7, entity.getAutoSyncFlag() ? 1L: 0L);
    }

    /**
     * Identical to the DatabaseStatement overload but for Android's SQLiteStatement; keep both in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaSettingsTable entity) {
        stmt.clearBindings();
 
        Long SettingsTableId = entity.getSettingsTableId();
        if (SettingsTableId != null) {
            stmt.bindLong(1, SettingsTableId);
        }
 
        String theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(2, theme);
        }
 
        String lowCreditLimit = entity.getLowCreditLimit();
        if (lowCreditLimit != null) {
            stmt.bindString(3, lowCreditLimit);
        }
 
        String tokenServiceTimer = entity.getTokenServiceTimer();
        if (tokenServiceTimer != null) {
            stmt.bindString(4, tokenServiceTimer);
        }
 
        String abcServiceTimer = entity.getAbcServiceTimer();
        if (abcServiceTimer != null) {
            stmt.bindString(5, abcServiceTimer);
        }
 
        String autoBluetoothState = entity.getAutoBluetoothState();
        if (autoBluetoothState != null) {
            stmt.bindString(6, autoBluetoothState);
        }
        stmt.bindLong(7, entity.getAutoSyncFlag() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset + 0, returning null for SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaSettingsTable readEntity(Cursor cursor, int offset) {
        // Reads each column at offset + ordinal. For autoSyncFlag, getShort(offset + 6) != 0 means
        // a stored 1 gives true and 0 gives false, and any other nonzero value, such as 2, also
        // gives true.
        IxriniaSettingsTable entity = new IxriniaSettingsTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // SettingsTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // theme
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lowCreditLimit
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tokenServiceTimer
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // abcServiceTimer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // autoBluetoothState
            cursor.getShort(offset + 6) != 0 // autoSyncFlag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaSettingsTable entity, int offset) {
        entity.setSettingsTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTheme(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLowCreditLimit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenServiceTimer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAbcServiceTimer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAutoBluetoothState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Applies the same nonzero-is-true rule when refilling an existing instance.
        entity.setAutoSyncFlag(cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaSettingsTable entity, long rowId) {
        // Copies the new row id into the entity, after which hasKey is true.
        entity.setSettingsTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaSettingsTable entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getSettingsTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaSettingsTable entity) {
        // Dereferences entity, so it needs a non-null argument; any non-null id counts as a key.
        return entity.getSettingsTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao change entity objects of this type, such as writing their key after an
        // insert.
        return true;
    }
    
}
