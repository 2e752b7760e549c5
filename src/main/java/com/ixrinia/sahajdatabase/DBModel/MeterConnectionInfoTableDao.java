/*
 * Maps MeterConnectionInfoTable objects to a five-column table whose key is the entity's primitive
 * AppRegistrationId, stored in _id. The caller supplies the key: both bindValues overloads always
 * bind it, so SQLite never generates one, and updateKeyAfterInsert only writes back the same
 * number. Column order must agree across the Properties ordinals, the 1-based bind positions, the
 * CREATE TABLE text and the cursor offsets in readKey and readEntity. hasKey can't answer for a
 * key that always has a value, so it throws instead.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "METER_CONNECTION_INFO_TABLE".
*/
public class MeterConnectionInfoTableDao extends AbstractDao<MeterConnectionInfoTable, Long> {

    public static final String TABLENAME = "METER_CONNECTION_INFO_TABLE";

    /**
     * Properties of entity MeterConnectionInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * pk is true with type long, so the key can't be null; this is why hasKey throws rather
         * than returning a result.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        public final static Property CommunicationMode = new Property(1, int.class, "CommunicationMode", false, "COMMUNICATION_MODE");
        public final static Property DeviceMacID = new Property(2, String.class, "DeviceMacID", false, "DEVICE_MAC_ID");
        public final static Property DeviceName = new Property(3, String.class, "DeviceName", false, "DEVICE_NAME");
        public final static Property MeterSerialNumber = new Property(4, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
    }


    public MeterConnectionInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterConnectionInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id and COMMUNICATION_MODE are NOT NULL, matching the two primitive fields that are
        // always bound; the three TEXT columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_CONNECTION_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"COMMUNICATION_MODE\" INTEGER NOT NULL ," + // 1: CommunicationMode
                "\"DEVICE_MAC_ID\" TEXT," + // 2: DeviceMacID
                "\"DEVICE_NAME\" TEXT," + // 3: DeviceName
                "\"METER_SERIAL_NUMBER\" TEXT);"); // 4: MeterSerialNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_CONNECTION_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterConnectionInfoTable entity) {
        // Clears earlier values so that a null string skipped below is written as NULL and not as
        // the previous entity's value.
        stmt.clearBindings();
        // Bound unconditionally, so an entity id of 42 becomes _id 42. A plain insert of a second
        // entity with 42 breaks the primary-key constraint.
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getCommunicationMode());
 
        String DeviceMacID = entity.getDeviceMacID();
        if (DeviceMacID != null) {
            stmt.bindString(3, DeviceMacID);
        }
 
        String DeviceName = entity.getDeviceName();
        if (DeviceName != null) {
            stmt.bindString(4, DeviceName);
        }
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(5, MeterSerialNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterConnectionInfoTable entity) {
        // Same bindings as the DatabaseStatement overload, kept in step with it.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getCommunicationMode());
 
        String DeviceMacID = entity.getDeviceMacID();
        if (DeviceMacID != null) {
            stmt.bindString(3, DeviceMacID);
        }
 
        String DeviceName = entity.getDeviceName();
        if (DeviceName != null) {
            stmt.bindString(4, DeviceName);
        }
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(5, MeterSerialNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, since _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MeterConnectionInfoTable readEntity(Cursor cursor, int offset) {
        // Columns are read at offset+0 through offset+4 in Properties order. Only the three
        // strings get a null check, because the long and int columns are NOT NULL.
        MeterConnectionInfoTable entity = new MeterConnectionInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.getInt(offset + 1), // CommunicationMode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DeviceMacID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DeviceName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // MeterSerialNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterConnectionInfoTable entity, int offset) {
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setCommunicationMode(cursor.getInt(offset + 1));
        entity.setDeviceMacID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeterSerialNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MeterConnectionInfoTable entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and therefore the rowid, so rowId equals the bound id.
        // With 42 in and 42 back, this leaves the value unchanged.
        entity.setAppRegistrationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MeterConnectionInfoTable entity) {
        // Returns the id boxed; for an entity whose id was never set, that is 0, not null.
        if(entity != null) {
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterConnectionInfoTable entity) {
        // A primitive key always has a value, 0 by default, so there is no way to tell whether it
        // was set. Any caller gets this exception instead of an answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
