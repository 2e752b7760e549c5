/*
 * Maps GasMeterReadingTable objects to GAS_METER_READING_TABLE through greenDAO, nine columns with
 * an autoincrement _id key. createTable and dropTable set up the schema. The base class uses
 * bindValues to write an entity into a prepared statement and readEntity or readKey to build or
 * refill entities from cursor rows. It uses updateKeyAfterInsert to hand the new id back.
 * Properties ordinals, the CREATE TABLE columns, the 1-based bind indexes and the cursor offsets
 * describe one order, so change them together.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAS_METER_READING_TABLE".
*/
public class GasMeterReadingTableDao extends AbstractDao<GasMeterReadingTable, Long> {

    public static final String TABLENAME = "GAS_METER_READING_TABLE";

    /**
     * Properties of entity GasMeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * LocalId is Long so it can be null, which bindValues and readKey both handle.
         */
        public final static Property LocalId = new Property(0, Long.class, "LocalId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * The column is METER_SERIAL_NO here but METER_SERIAL_NUMBER in the history table, so a
         * query on one table cannot reuse the other's Property.
         */
        public final static Property MeterSerialNo = new Property(2, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
        public final static Property DeviceInformation = new Property(3, String.class, "DeviceInformation", false, "DEVICE_INFORMATION");
        public final static Property DeviceInformationTimestamp = new Property(4, java.util.Date.class, "DeviceInformationTimestamp", false, "DEVICE_INFORMATION_TIMESTAMP");
        public final static Property CurrentSnapshot = new Property(5, String.class, "CurrentSnapshot", false, "CURRENT_SNAPSHOT");
        public final static Property CurrentSnapshotTimestamp = new Property(6, java.util.Date.class, "CurrentSnapshotTimestamp", false, "CURRENT_SNAPSHOT_TIMESTAMP");
        /**
         * Apart from the key, only this column and APP_REGISTRATION_ID are NOT NULL. The other six
         * columns accept NULL.
         */
        public final static Property IsCurrentSnapshotSynced = new Property(7, boolean.class, "IsCurrentSnapshotSynced", false, "IS_CURRENT_SNAPSHOT_SYNCED");
        public final static Property CurrentSnapshotSyncTimestamp = new Property(8, java.util.Date.class, "CurrentSnapshotSyncTimestamp", false, "CURRENT_SNAPSHOT_SYNC_TIMESTAMP");
    }


    public GasMeterReadingTableDao(DaoConfig config) {
        super(config);
    }
    
    public GasMeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call on an existing table succeeds and leaves it
        // unchanged.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAS_METER_READING_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: LocalId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"METER_SERIAL_NO\" TEXT," + // 2: MeterSerialNo
                "\"DEVICE_INFORMATION\" TEXT," + // 3: DeviceInformation
                "\"DEVICE_INFORMATION_TIMESTAMP\" INTEGER," + // 4: DeviceInformationTimestamp
                "\"CURRENT_SNAPSHOT\" TEXT," + // 5: CurrentSnapshot
                "\"CURRENT_SNAPSHOT_TIMESTAMP\" INTEGER," + // 6: CurrentSnapshotTimestamp
                "\"IS_CURRENT_SNAPSHOT_SYNCED\" INTEGER NOT NULL ," + // 7: IsCurrentSnapshotSynced
                "\"CURRENT_SNAPSHOT_SYNC_TIMESTAMP\" INTEGER);"); // 8: CurrentSnapshotSyncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAS_METER_READING_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GasMeterReadingTable entity) {
        // Clearing is needed because nullable fields below are skipped, and a skipped slot must
        // read as NULL rather than keep a value from the entity bound before.
        stmt.clearBindings();
 
        Long LocalId = entity.getLocalId();
        // Left unbound when null, so AUTOINCREMENT assigns a new id.
        if (LocalId != null) {
            stmt.bindLong(1, LocalId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(3, MeterSerialNo);
        }
 
        String DeviceInformation = entity.getDeviceInformation();
        if (DeviceInformation != null) {
            stmt.bindString(4, DeviceInformation);
        }
 
        java.util.Date DeviceInformationTimestamp = entity.getDeviceInformationTimestamp();
        if (DeviceInformationTimestamp != null) {
            // Each nullable Date is bound as getTime milliseconds at its ordinal plus one.
            // DeviceInformationTimestamp has ordinal 4, so it goes to index 5.
            stmt.bindLong(5, DeviceInformationTimestamp.getTime());
        }
 
        String CurrentSnapshot = entity.getCurrentSnapshot();
        if (CurrentSnapshot != null) {
            stmt.bindString(6, CurrentSnapshot);
        }
 
        java.util.Date CurrentSnapshotTimestamp = entity.getCurrentSnapshotTimestamp();
        if (CurrentSnapshotTimestamp != null) {
            stmt.bindLong(7, CurrentSnapshotTimestamp.getTime());
        }
        // Bound without a null check, as 1 or 0, because the column is NOT NULL.
        stmt.bindLong(8, entity.getIsCurrentSnapshotSynced() ? 1L: 0L);
 
        java.util.Date CurrentSnapshotSyncTimestamp = entity.getCurrentSnapshotSyncTimestamp();
        if (CurrentSnapshotSyncTimestamp != null) {
            // Index 9 is the last column. Adding a column means a tenth index here, in the other
            // overload, in both readEntity methods, in createTable and in Properties.
            stmt.bindLong(9, CurrentSnapshotSyncTimestamp.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GasMeterReadingTable entity) {
        // Mirrors the DatabaseStatement overload for a plain Android SQLiteStatement, and must
        // keep the same indexes and null checks.
        stmt.clearBindings();
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(1, LocalId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(3, MeterSerialNo);
        }
 
        String DeviceInformation = entity.getDeviceInformation();
        if (DeviceInformation != null) {
            stmt.bindString(4, DeviceInformation);
        }
 
        java.util.Date DeviceInformationTimestamp = entity.getDeviceInformationTimestamp();
        if (DeviceInformationTimestamp != null) {
            stmt.bindLong(5, DeviceInformationTimestamp.getTime());
        }
 
        String CurrentSnapshot = entity.getCurrentSnapshot();
        if (CurrentSnapshot != null) {
            stmt.bindString(6, CurrentSnapshot);
        }
 
        java.util.Date CurrentSnapshotTimestamp = entity.getCurrentSnapshotTimestamp();
        if (CurrentSnapshotTimestamp != null) {
            stmt.bindLong(7, CurrentSnapshotTimestamp.getTime());
        }
        stmt.bindLong(8, entity.getIsCurrentSnapshotSynced() ? 1L: 0L);
 
        java.util.Date CurrentSnapshotSyncTimestamp = entity.getCurrentSnapshotSyncTimestamp();
        if (CurrentSnapshotSyncTimestamp != null) {
            stmt.bindLong(9, CurrentSnapshotSyncTimestamp.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL. The offset shifts every column, so with offset 2 the key
        // is column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GasMeterReadingTable readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. A NULL timestamp becomes a null Date rather than the
        // epoch, and any nonzero sync flag reads as true.
        GasMeterReadingTable entity = new GasMeterReadingTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // LocalId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterSerialNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DeviceInformation
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // DeviceInformationTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CurrentSnapshot
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // CurrentSnapshotTimestamp
            cursor.getShort(offset + 7) != 0, // IsCurrentSnapshotSynced
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // CurrentSnapshotSyncTimestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GasMeterReadingTable entity, int offset) {
        // Refills in place, overwriting every field, including with null for NULL columns, so
        // nothing from the old state survives.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setMeterSerialNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceInformation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceInformationTimestamp(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setCurrentSnapshot(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCurrentSnapshotTimestamp(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setIsCurrentSnapshotSynced(cursor.getShort(offset + 7) != 0);
        entity.setCurrentSnapshotSyncTimestamp(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GasMeterReadingTable entity, long rowId) {
        // Stores the rowid SQLite assigned. An insert with a null LocalId that receives rowId 42
        // leaves LocalId 42, and 42 is returned as the key.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GasMeterReadingTable entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GasMeterReadingTable entity) {
        // Needs a non-null entity, unlike getKey. False means no id is set yet.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entities can be changed in place through setters, as the three-argument
        // readEntity does.
        return true;
    }
    
}
