/*
 * Maps IxriniaPairConnectInfoTable objects to and from the IXRINIA_PAIR_CONNECT_INFO_TABLE SQLite
 * table through greenDAO's AbstractDao, keyed by a Long row id. The static createTable and
 * dropTable methods run the DDL, and the Properties constants supply column metadata for queries.
 * All four columns share one order across binding and reading: _id, BLUETOOTH_DEVICE_ADDRESS,
 * CONNECTED_METER_SERIAL_NUMBER, CONNECTED_DEVICE_NAME. Statement parameters are 1-based, while
 * cursor columns are 0-based plus an offset. After an insert, updateKeyAfterInsert copies the new
 * row id into the entity.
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
 * DAO for table "IXRINIA_PAIR_CONNECT_INFO_TABLE".
*/
public class IxriniaPairConnectInfoTableDao extends AbstractDao<IxriniaPairConnectInfoTable, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "IXRINIA_PAIR_CONNECT_INFO_TABLE";

    /**
     * Properties of entity IxriniaPairConnectInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only _id is flagged as the primary key; the ordinals 0 to 3 are the cursor positions,
         * relative to the offset, that readEntity reads.
         */
        public final static Property PairConnectInfoTableId = new Property(0, Long.class, "PairConnectInfoTableId", true, "_id");
        public final static Property BluetoothDeviceAddress = new Property(1, String.class, "bluetoothDeviceAddress", false, "BLUETOOTH_DEVICE_ADDRESS");
        public final static Property ConnectedMeterSerialNumber = new Property(2, String.class, "connectedMeterSerialNumber", false, "CONNECTED_METER_SERIAL_NUMBER");
        public final static Property ConnectedDeviceName = new Property(3, String.class, "connectedDeviceName", false, "CONNECTED_DEVICE_NAME");
    }


    public IxriniaPairConnectInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaPairConnectInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An ifNotExists value of true adds IF NOT EXISTS, so repeated creation does not raise an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from the autoincrementing _id, every column is nullable TEXT, so any field may be
        // stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_PAIR_CONNECT_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: PairConnectInfoTableId
                "\"BLUETOOTH_DEVICE_ADDRESS\" TEXT," + // 1: bluetoothDeviceAddress
                "\"CONNECTED_METER_SERIAL_NUMBER\" TEXT," + // 2: connectedMeterSerialNumber
                "\"CONNECTED_DEVICE_NAME\" TEXT);"); // 3: connectedDeviceName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_PAIR_CONNECT_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaPairConnectInfoTable entity) {
        // Clears all parameters to NULL, so a null field skipped below never keeps a value from an
        // earlier binding.
        stmt.clearBindings();
 
        Long PairConnectInfoTableId = entity.getPairConnectInfoTableId();
        // A null id stays unbound, which lets SQLite assign the key on insert.
        if (PairConnectInfoTableId != null) {
            stmt.bindLong(1, PairConnectInfoTableId);
        }
 
        String bluetoothDeviceAddress = entity.getBluetoothDeviceAddress();
        if (bluetoothDeviceAddress != null) {
            stmt.bindString(2, bluetoothDeviceAddress);
        }
 
        String connectedMeterSerialNumber = entity.getConnectedMeterSerialNumber();
        if (connectedMeterSerialNumber != null) {
            stmt.bindString(3, connectedMeterSerialNumber);
        }
 
        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(4, connectedDeviceName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaPairConnectInfoTable entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement, and the two
        // must be kept identical.
        stmt.clearBindings();
 
        Long PairConnectInfoTableId = entity.getPairConnectInfoTableId();
        if (PairConnectInfoTableId != null) {
            stmt.bindLong(1, PairConnectInfoTableId);
        }
 
        String bluetoothDeviceAddress = entity.getBluetoothDeviceAddress();
        if (bluetoothDeviceAddress != null) {
            stmt.bindString(2, bluetoothDeviceAddress);
        }
 
        String connectedMeterSerialNumber = entity.getConnectedMeterSerialNumber();
        if (connectedMeterSerialNumber != null) {
            stmt.bindString(3, connectedMeterSerialNumber);
        }
 
        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(4, connectedDeviceName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset plus 0: with offset 0 the key is column 0, and with
        // offset 4 it is column 4. A NULL value gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IxriniaPairConnectInfoTable readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that a NULL in the table becomes a null field
        // rather than a converted value.
        IxriniaPairConnectInfoTable entity = new IxriniaPairConnectInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // PairConnectInfoTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bluetoothDeviceAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // connectedMeterSerialNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // connectedDeviceName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IxriniaPairConnectInfoTable entity, int offset) {
        // Overwrites every field of the given entity from the row, using the same mapping as the
        // constructing overload.
        entity.setPairConnectInfoTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBluetoothDeviceAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConnectedMeterSerialNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConnectedDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IxriniaPairConnectInfoTable entity, long rowId) {
        // Writes the id SQLite generated back into the entity, so hasKey becomes true and later
        // updates target this row.
        entity.setPairConnectInfoTableId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IxriniaPairConnectInfoTable entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getPairConnectInfoTableId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(IxriniaPairConnectInfoTable entity) {
        // The entity must be non-null; a null id gives false.
        return entity.getPairConnectInfoTableId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update operations on these entities through the DAO.
        return true;
    }
    
}
