/*
 * Maps GasMeterHistoryTable objects to rows of the GAS_METER_HISTORY_TABLE SQLite table through
 * greenDAO. The static createTable and dropTable calls manage the schema. The base AbstractDao
 * calls bindValues to fill insert and update statements, and readEntity and readKey to turn cursor
 * rows back into objects. It calls updateKeyAfterInsert to copy the new row id into the entity.
 * Properties ordinals, the CREATE TABLE column list, the 1-based bind indexes and the cursor
 * offsets all describe one column order, so a change to any of them must be made in all four.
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
 * DAO for table "GAS_METER_HISTORY_TABLE".
*/
public class GasMeterHistoryTableDao extends AbstractDao<GasMeterHistoryTable, Long> {

    public static final String TABLENAME = "GAS_METER_HISTORY_TABLE";

    /**
     * Properties of entity GasMeterHistoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and Long.class lets LocalId be null until SQLite assigns an id.
         * Each ordinal equals the cursor offset read in readEntity and is one less than its bind
         * index.
         */
        public final static Property LocalId = new Property(0, Long.class, "LocalId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterSerialNumber = new Property(2, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property HistoryIndex = new Property(3, int.class, "HistoryIndex", false, "HISTORY_INDEX");
        /**
         * Dates go to an INTEGER column as getTime milliseconds, not as text.
         */
        public final static Property SnapshotTime = new Property(4, java.util.Date.class, "SnapshotTime", false, "SNAPSHOT_TIME");
        public final static Property Data = new Property(5, String.class, "Data", false, "DATA");
        public final static Property SyncStatus = new Property(6, boolean.class, "SyncStatus", false, "SYNC_STATUS");
    }


    public GasMeterHistoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public GasMeterHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so a repeat call
        // on an existing table changes nothing. With false, SQLite reports an error if the table
        // is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAS_METER_HISTORY_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: LocalId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"METER_SERIAL_NUMBER\" TEXT," + // 2: MeterSerialNumber
                "\"HISTORY_INDEX\" INTEGER NOT NULL ," + // 3: HistoryIndex
                "\"SNAPSHOT_TIME\" INTEGER," + // 4: SnapshotTime
                "\"DATA\" TEXT," + // 5: Data
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 6: SyncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAS_METER_HISTORY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GasMeterHistoryTable entity) {
        // Old parameters must be cleared first because a null field below is skipped, and an
        // unbound parameter is NULL to SQLite. On a reused statement without this call, the
        // skipped slot would keep the previous entity's value.
        stmt.clearBindings();
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            // A null LocalId stays unbound, so AUTOINCREMENT picks a new id that SQLite never
            // reuses from a deleted row.
            stmt.bindLong(1, LocalId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(3, MeterSerialNumber);
        }
        stmt.bindLong(4, entity.getHistoryIndex());
 
        java.util.Date SnapshotTime = entity.getSnapshotTime();
        if (SnapshotTime != null) {
            // For example, a Date whose getTime is 1000 is stored as 1000 and comes back from
            // readEntity as new Date(1000).
            stmt.bindLong(5, SnapshotTime.getTime());
        }
 
        String Data = entity.getData();
        if (Data != null) {
            stmt.bindString(6, Data);
        }
        // The primitive flag is always bound, as 1 or 0, which satisfies the NOT NULL SYNC_STATUS
        // column.
        stmt.bindLong(7, entity.getSyncStatus() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GasMeterHistoryTable entity) {
        // Same binding as the DatabaseStatement overload, but on a plain Android SQLiteStatement.
        // The two must stay identical, indexes included, or rows would differ depending on the
        // statement type in use.
        stmt.clearBindings();
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(1, LocalId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(3, MeterSerialNumber);
        }
        stmt.bindLong(4, entity.getHistoryIndex());
 
        java.util.Date SnapshotTime = entity.getSnapshotTime();
        if (SnapshotTime != null) {
            stmt.bindLong(5, SnapshotTime.getTime());
        }
 
        String Data = entity.getData();
        if (Data != null) {
            stmt.bindString(6, Data);
        }
        stmt.bindLong(7, entity.getSyncStatus() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor. A query that puts three
        // other columns first passes 3, and the key is then read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GasMeterHistoryTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Any nonzero SYNC_STATUS, such as 2, reads
        // back as true, and a NULL SNAPSHOT_TIME becomes a null Date rather than the epoch.
        GasMeterHistoryTable entity = new GasMeterHistoryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // LocalId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterSerialNumber
            cursor.getInt(offset + 3), // HistoryIndex
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // SnapshotTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Data
            cursor.getShort(offset + 6) != 0 // SyncStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GasMeterHistoryTable entity, int offset) {
        // Refills an existing instance field by field with the same null handling as the
        // constructor path, so NULL columns clear values the object held before.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setMeterSerialNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHistoryIndex(cursor.getInt(offset + 3));
        entity.setSnapshotTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSyncStatus(cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GasMeterHistoryTable entity, long rowId) {
        // Copies the SQLite row id into LocalId. Because _id is INTEGER PRIMARY KEY, it is the
        // rowid itself, so an insert that receives rowId 42 leaves LocalId 42.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GasMeterHistoryTable entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GasMeterHistoryTable entity) {
        // Unlike getKey, this needs a non-null entity. A null LocalId means no id is set yet.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities can be changed in place through their setters, which
        // the three-argument readEntity relies on.
        return true;
    }
    
}
