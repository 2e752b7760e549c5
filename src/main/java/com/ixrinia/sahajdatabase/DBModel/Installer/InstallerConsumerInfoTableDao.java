/*
 * Maps InstallerConsumerInfoTable objects to rows of one SQLite table through greenDAO's
 * AbstractDao, keyed by the auto-incremented _id column that backs LocalId. createTable builds the
 * table and a unique index over APP_REGISTRATION_ID, SUPPLY_TYPE and METER_NO. The two bindValues
 * methods copy an entity into a prepared statement for writes, and the readEntity methods copy a
 * cursor row back into an entity. All of these depend on one shared column order, fixed by the
 * ordinals in Properties, so adding or moving a column means changing every method together. After
 * an insert, the new row id is written back into the entity's LocalId.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long because LocalId is boxed: a null LocalId means the entity has no row yet,
 * as hasKey and bindValues both rely on.
 */
public class InstallerConsumerInfoTableDao extends AbstractDao<InstallerConsumerInfoTable, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, because that SQL spells the
     * name out instead of using this constant.
     */
    public static final String TABLENAME = "INSTALLER_CONSUMER_INFO_TABLE";

    /**
     * Properties of entity InstallerConsumerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It is the cursor index read in readEntity and,
         * plus one, the statement position bound in bindValues, so AppRegistrationId at 0 binds at
         * position 1. The last argument is the SQL column name used in queries.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property ServicePointNumber = new Property(1, String.class, "ServicePointNumber", false, "SERVICE_POINT_NUMBER");
        public final static Property SupplyType = new Property(2, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property ConnectedDeviceName = new Property(3, String.class, "ConnectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        public final static Property ConnectedDeviceAddress = new Property(4, String.class, "ConnectedDeviceAddress", false, "CONNECTED_DEVICE_ADDRESS");
        public final static Property BleKey = new Property(5, String.class, "BleKey", false, "BLE_KEY");
        public final static Property IsDGSupport = new Property(6, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property MeterProtocol = new Property(7, int.class, "MeterProtocol", false, "METER_PROTOCOL");
        public final static Property AccountBalance = new Property(8, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(9, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property MeterNo = new Property(10, String.class, "MeterNo", false, "METER_NO");
        /**
         * LocalId is the only primary-key property and sits at ordinal 11, not 0, so its column is
         * read at offset + 11 and bound at position 12.
         */
        public final static Property LocalId = new Property(11, Long.class, "LocalId", true, "_id");
        public final static Property PreviousAccountBalance = new Property(12, String.class, "PreviousAccountBalance", false, "PREVIOUS_ACCOUNT_BALANCE");
        public final static Property BluetoothProtocol = new Property(13, int.class, "BluetoothProtocol", false, "BLUETOOTH_PROTOCOL");
        /**
         * Stored as an INTEGER holding 1 or 0, since SQLite has no boolean type.
         */
        public final static Property IsMeterInfoCalled = new Property(14, boolean.class, "IsMeterInfoCalled", false, "IS_METER_INFO_CALLED");
        /**
         * Integer.class rather than int.class marks a nullable column. WanStatus works the same
         * way, and these two are the only INTEGER columns besides _id that lack NOT NULL.
         */
        public final static Property MeterStatus = new Property(15, Integer.class, "MeterStatus", false, "METER_STATUS");
        public final static Property DetailsFetchedOn = new Property(16, String.class, "DetailsFetchedOn", false, "DETAILS_FETCHED_ON");
        public final static Property MeterCurrency = new Property(17, String.class, "MeterCurrency", false, "METER_CURRENCY");
        public final static Property WanStatus = new Property(18, Integer.class, "WanStatus", false, "WAN_STATUS");
    }


    public InstallerConsumerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public InstallerConsumerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix applies to both the table and the unique index, so calling with true on an
        // existing database leaves both unchanged instead of failing. The index makes each
        // combination of APP_REGISTRATION_ID, SUPPLY_TYPE and METER_NO unique. For example, a
        // second insert with registration id 5, supply type 1 and the same meter number fails with
        // a constraint error. Rows whose METER_NO is NULL never collide, because SQLite treats
        // NULLs as distinct in a unique index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Properties ordinal order. Primitive fields map to INTEGER NOT
        // NULL, while String, Long and Integer fields map to nullable TEXT or INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_CONSUMER_INFO_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"SERVICE_POINT_NUMBER\" TEXT," + // 1: ServicePointNumber
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 2: SupplyType
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 3: ConnectedDeviceName
                "\"CONNECTED_DEVICE_ADDRESS\" TEXT," + // 4: ConnectedDeviceAddress
                "\"BLE_KEY\" TEXT," + // 5: BleKey
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 6: IsDGSupport
                "\"METER_PROTOCOL\" INTEGER NOT NULL ," + // 7: MeterProtocol
                "\"ACCOUNT_BALANCE\" TEXT," + // 8: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 9: AccountBalanceUpdatedOn
                "\"METER_NO\" TEXT," + // 10: MeterNo
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 11: LocalId
                "\"PREVIOUS_ACCOUNT_BALANCE\" TEXT," + // 12: PreviousAccountBalance
                "\"BLUETOOTH_PROTOCOL\" INTEGER NOT NULL ," + // 13: BluetoothProtocol
                "\"IS_METER_INFO_CALLED\" INTEGER NOT NULL ," + // 14: IsMeterInfoCalled
                "\"METER_STATUS\" INTEGER," + // 15: MeterStatus
                "\"DETAILS_FETCHED_ON\" TEXT," + // 16: DetailsFetchedOn
                "\"METER_CURRENCY\" TEXT," + // 17: MeterCurrency
                "\"WAN_STATUS\" INTEGER);"); // 18: WanStatus
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_INSTALLER_CONSUMER_INFO_TABLE_APP_REGISTRATION_ID_SUPPLY_TYPE_METER_NO ON \"INSTALLER_CONSUMER_INFO_TABLE\"" +
                " (\"APP_REGISTRATION_ID\" ASC,\"SUPPLY_TYPE\" ASC,\"METER_NO\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's unique index along with the table. Without IF EXISTS, the
        // statement fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_CONSUMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerConsumerInfoTable entity) {
        // The statement is reused across entities, so old values are cleared first. Otherwise a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        // Statement positions are 1-based, one more than the Properties ordinal.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String ServicePointNumber = entity.getServicePointNumber();
        // A null String is skipped, which leaves its cleared slot bound as NULL.
        if (ServicePointNumber != null) {
            stmt.bindString(2, ServicePointNumber);
        }
        stmt.bindLong(3, entity.getSupplyType());
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(4, ConnectedDeviceName);
        }
 
        String ConnectedDeviceAddress = entity.getConnectedDeviceAddress();
        if (ConnectedDeviceAddress != null) {
            stmt.bindString(5, ConnectedDeviceAddress);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(6, BleKey);
        }
        stmt.bindLong(7, entity.getIsDGSupport());
        stmt.bindLong(8, entity.getMeterProtocol());
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(9, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(10, AccountBalanceUpdatedOn);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(11, MeterNo);
        }
 
        Long LocalId = entity.getLocalId();
        // When LocalId is null, _id stays NULL and SQLite's AUTOINCREMENT assigns a new row id,
        // which updateKeyAfterInsert then copies back. A non-null value is written as the row's
        // _id.
        if (LocalId != null) {
            stmt.bindLong(12, LocalId);
        }
 
        String PreviousAccountBalance = entity.getPreviousAccountBalance();
        if (PreviousAccountBalance != null) {
            stmt.bindString(13, PreviousAccountBalance);
        }
        stmt.bindLong(14, entity.getBluetoothProtocol());
        // Booleans are written as 1 or 0, matching the getShort(...) != 0 check in readEntity.
        stmt.bindLong(15, entity.getIsMeterInfoCalled() ? 1L: 0L);
 
        Integer MeterStatus = entity.getMeterStatus();
        if (MeterStatus != null) {
            // MeterStatus and WanStatus are boxed, so a null stays NULL in the row instead of
            // turning into 0.
            stmt.bindLong(16, MeterStatus);
        }
 
        String DetailsFetchedOn = entity.getDetailsFetchedOn();
        if (DetailsFetchedOn != null) {
            stmt.bindString(17, DetailsFetchedOn);
        }
 
        String MeterCurrency = entity.getMeterCurrency();
        if (MeterCurrency != null) {
            stmt.bindString(18, MeterCurrency);
        }
 
        Integer WanStatus = entity.getWanStatus();
        if (WanStatus != null) {
            stmt.bindLong(19, WanStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerConsumerInfoTable entity) {
        // Performs the same binding as the DatabaseStatement overload, for the platform
        // SQLiteStatement. Both overloads must change together whenever a column changes.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(2, ServicePointNumber);
        }
        stmt.bindLong(3, entity.getSupplyType());
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(4, ConnectedDeviceName);
        }
 
        String ConnectedDeviceAddress = entity.getConnectedDeviceAddress();
        if (ConnectedDeviceAddress != null) {
            stmt.bindString(5, ConnectedDeviceAddress);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(6, BleKey);
        }
        stmt.bindLong(7, entity.getIsDGSupport());
        stmt.bindLong(8, entity.getMeterProtocol());
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(9, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(10, AccountBalanceUpdatedOn);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(11, MeterNo);
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(12, LocalId);
        }
 
        String PreviousAccountBalance = entity.getPreviousAccountBalance();
        if (PreviousAccountBalance != null) {
            stmt.bindString(13, PreviousAccountBalance);
        }
        stmt.bindLong(14, entity.getBluetoothProtocol());
        stmt.bindLong(15, entity.getIsMeterInfoCalled() ? 1L: 0L);
 
        Integer MeterStatus = entity.getMeterStatus();
        if (MeterStatus != null) {
            stmt.bindLong(16, MeterStatus);
        }
 
        String DetailsFetchedOn = entity.getDetailsFetchedOn();
        if (DetailsFetchedOn != null) {
            stmt.bindString(17, DetailsFetchedOn);
        }
 
        String MeterCurrency = entity.getMeterCurrency();
        if (MeterCurrency != null) {
            stmt.bindString(18, MeterCurrency);
        }
 
        Integer WanStatus = entity.getWanStatus();
        if (WanStatus != null) {
            stmt.bindLong(19, WanStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. The offset is where this entity's columns start in the
        // cursor, so with an offset of 3 the key comes from column 14. Returns null when _id is
        // NULL.
        return cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11);
    }    

    /** @inheritdoc */
    @Override
    public InstallerConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinals. Nullable columns are checked with isNull
        // first, so a NULL becomes a null field rather than whatever the cursor returns for NULL.
        // NOT NULL columns are read directly.
        InstallerConsumerInfoTable entity = new InstallerConsumerInfoTable(
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ServicePointNumber
            cursor.getInt(offset + 2), // SupplyType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ConnectedDeviceName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ConnectedDeviceAddress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // BleKey
            cursor.getInt(offset + 6), // IsDGSupport
            cursor.getInt(offset + 7), // MeterProtocol
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // AccountBalance
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // MeterNo
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // LocalId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // PreviousAccountBalance
            cursor.getInt(offset + 13), // BluetoothProtocol
            cursor.getShort(offset + 14) != 0, // IsMeterInfoCalled
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // MeterStatus
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // DetailsFetchedOn
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // MeterCurrency
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // WanStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InstallerConsumerInfoTable entity, int offset) {
        // Fills an existing instance instead of creating one, overwriting every field, LocalId
        // included, from the row at offset. It uses the same column order as the other readEntity.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setServicePointNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSupplyType(cursor.getInt(offset + 2));
        entity.setConnectedDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConnectedDeviceAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBleKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsDGSupport(cursor.getInt(offset + 6));
        entity.setMeterProtocol(cursor.getInt(offset + 7));
        entity.setAccountBalance(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMeterNo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocalId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPreviousAccountBalance(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBluetoothProtocol(cursor.getInt(offset + 13));
        // Any non-zero value reads as true, so a stored 2 also gives true.
        entity.setIsMeterInfoCalled(cursor.getShort(offset + 14) != 0);
        entity.setMeterStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setDetailsFetchedOn(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMeterCurrency(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWanStatus(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(InstallerConsumerInfoTable entity, long rowId) {
        // Receives the row id SQLite returned for the insert. Because _id is the INTEGER PRIMARY
        // KEY, that row id is the _id value, and storing it lets later updates and deletes find
        // the row.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InstallerConsumerInfoTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerConsumerInfoTable entity) {
        // Unlike getKey, this expects a non-null entity and throws NullPointerException otherwise.
        // It returns true once LocalId is set, either after an insert or when the entity was read
        // from a row.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class treat this entity as updatable through its LocalId
        // key.
        return true;
    }



}
