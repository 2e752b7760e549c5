/*
 * Maps InstallerMeterRemovalTable entities to and from the INSTALLER_METER_REMOVAL_TABLE SQLite
 * table for greenDAO. The schema methods create or drop the table. The bindValues pair writes
 * entity fields into statement parameters, and the readEntity pair and readKey rebuild fields from
 * a cursor row. All of them use one column order, in which ordinal n is cursor column offset + n
 * and parameter n + 1. The key JobId is a primitive long, so it is always bound and the caller
 * supplies its value. LocalId here is an ordinary NOT NULL column at ordinal 15, not the key.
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
 * DAO for table "INSTALLER_METER_REMOVAL_TABLE".
 */
public class InstallerMeterRemovalTableDao extends AbstractDao<InstallerMeterRemovalTable, Long> {

    /**
     * Read by greenDAO's DaoConfig; it must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "INSTALLER_METER_REMOVAL_TABLE";

    /**
     * Properties of entity InstallerMeterRemovalTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primitive long with the primary-key flag: JobId is the key and maps to _id, so it can
         * never be absent.
         */
        public final static Property JobId = new Property(0, long.class, "JobId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterNo = new Property(2, String.class, "MeterNo", false, "METER_NO");
        public final static Property ServicePointNo = new Property(3, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        /**
         * int-typed fields are stored as SQLite INTEGER; bindValues widens them with bindLong, and
         * readEntity reads them back with getInt.
         */
        public final static Property SupplyType = new Property(4, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property TCN = new Property(5, long.class, "TCN", false, "TCN");
        public final static Property DecommissionUTRN = new Property(6, String.class, "DecommissionUTRN", false, "DECOMMISSION_UTRN");
        public final static Property TransactionStatus = new Property(7, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenSendDateTime = new Property(8, String.class, "TokenSendDateTime", false, "TOKEN_SEND_DATE_TIME");
        public final static Property SettlementUTRN = new Property(9, String.class, "SettlementUTRN", false, "SETTLEMENT_UTRN");
        public final static Property ReadDateTime = new Property(10, String.class, "ReadDateTime", false, "READ_DATE_TIME");
        /**
         * JobStatus is a long, unlike the int status fields, so it is bound and read with getLong.
         */
        public final static Property JobStatus = new Property(11, long.class, "JobStatus", false, "JOB_STATUS");
        public final static Property MeterRemovalState = new Property(12, int.class, "MeterRemovalState", false, "METER_REMOVAL_STATE");
        public final static Property LastModifiedServerDate = new Property(13, String.class, "LastModifiedServerDate", false, "LAST_MODIFIED_SERVER_DATE");
        public final static Property SettlementTokenSyncStatus = new Property(14, int.class, "SettlementTokenSyncStatus", false, "SETTLEMENT_TOKEN_SYNC_STATUS");
        /**
         * A plain data column here: the key is JobId, and updateKeyAfterInsert never changes this
         * field.
         */
        public final static Property LocalId = new Property(15, long.class, "LocalId", false, "LOCAL_ID");
    }

    public InstallerMeterRemovalTableDao(DaoConfig config) {
        super(config);
    }

    public InstallerMeterRemovalTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // on an existing schema is harmless.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY NOT NULL and so aliases the SQLite rowid. Every primitive
        // field gets NOT NULL, and every String field may be NULL. The column order must follow
        // the Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_METER_REMOVAL_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: JobId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"METER_NO\" TEXT," + // 2: MeterNo
                "\"SERVICE_POINT_NO\" TEXT," + // 3: ServicePointNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"TCN\" INTEGER NOT NULL ," + // 5: TCN
                "\"DECOMMISSION_UTRN\" TEXT," + // 6: DecommissionUTRN
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 7: TransactionStatus
                "\"TOKEN_SEND_DATE_TIME\" TEXT," + // 8: TokenSendDateTime
                "\"SETTLEMENT_UTRN\" TEXT," + // 9: SettlementUTRN
                "\"READ_DATE_TIME\" TEXT," + // 10: ReadDateTime
                "\"JOB_STATUS\" INTEGER NOT NULL ," + // 11: JobStatus
                "\"METER_REMOVAL_STATE\" INTEGER NOT NULL ," + // 12: MeterRemovalState
                "\"LAST_MODIFIED_SERVER_DATE\" TEXT," + // 13: LastModifiedServerDate
                "\"SETTLEMENT_TOKEN_SYNC_STATUS\" INTEGER NOT NULL ," + // 14: SettlementTokenSyncStatus
                "\"LOCAL_ID\" INTEGER NOT NULL );"); // 15: LocalId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_METER_REMOVAL_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerMeterRemovalTable entity) {
        // Bindings persist on a reused statement, so clearing them first makes any unset text
        // field NULL instead of the previous entity's value.
        stmt.clearBindings();
        // JobId is always bound, so an insert stores the caller's value as the rowid instead of
        // letting SQLite pick one; a plain insert of an existing JobId hits the primary-key
        // constraint.
        stmt.bindLong(1, entity.getJobId());
        stmt.bindLong(2, entity.getAppRegistrationId());

        String MeterNo = entity.getMeterNo();
        // Nullable text fields are bound only when set; skipped ones stay NULL from clearBindings.
        if (MeterNo != null) {
            stmt.bindString(3, MeterNo);
        }

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
        // The parameter index is ordinal + 1: SupplyType, at ordinal 4, goes to parameter 5, with
        // its int widened to long.
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getTCN());

        String DecommissionUTRN = entity.getDecommissionUTRN();
        if (DecommissionUTRN != null) {
            stmt.bindString(7, DecommissionUTRN);
        }
        stmt.bindLong(8, entity.getTransactionStatus());

        String TokenSendDateTime = entity.getTokenSendDateTime();
        if (TokenSendDateTime != null) {
            stmt.bindString(9, TokenSendDateTime);
        }

        String SettlementUTRN = entity.getSettlementUTRN();
        if (SettlementUTRN != null) {
            stmt.bindString(10, SettlementUTRN);
        }

        String ReadDateTime = entity.getReadDateTime();
        if (ReadDateTime != null) {
            stmt.bindString(11, ReadDateTime);
        }
        stmt.bindLong(12, entity.getJobStatus());
        stmt.bindLong(13, entity.getMeterRemovalState());

        String LastModifiedServerDate = entity.getLastModifiedServerDate();
        if (LastModifiedServerDate != null) {
            stmt.bindString(14, LastModifiedServerDate);
        }
        stmt.bindLong(15, entity.getSettlementTokenSyncStatus());
        // LocalId, at ordinal 15, is the last parameter, 16, matching the sixteen columns of
        // createTable.
        stmt.bindLong(16, entity.getLocalId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerMeterRemovalTable entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; keep
        // both overloads in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobId());
        stmt.bindLong(2, entity.getAppRegistrationId());

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(3, MeterNo);
        }

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getTCN());

        String DecommissionUTRN = entity.getDecommissionUTRN();
        if (DecommissionUTRN != null) {
            stmt.bindString(7, DecommissionUTRN);
        }
        stmt.bindLong(8, entity.getTransactionStatus());

        String TokenSendDateTime = entity.getTokenSendDateTime();
        if (TokenSendDateTime != null) {
            stmt.bindString(9, TokenSendDateTime);
        }

        String SettlementUTRN = entity.getSettlementUTRN();
        if (SettlementUTRN != null) {
            stmt.bindString(10, SettlementUTRN);
        }

        String ReadDateTime = entity.getReadDateTime();
        if (ReadDateTime != null) {
            stmt.bindString(11, ReadDateTime);
        }
        stmt.bindLong(12, entity.getJobStatus());
        stmt.bindLong(13, entity.getMeterRemovalState());

        String LastModifiedServerDate = entity.getLastModifiedServerDate();
        if (LastModifiedServerDate != null) {
            stmt.bindString(14, LastModifiedServerDate);
        }
        stmt.bindLong(15, entity.getSettlementTokenSyncStatus());
        stmt.bindLong(16, entity.getLocalId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed because _id is NOT NULL; the primitive result is boxed to
        // Long.
        return cursor.getLong(offset + 0);
    }

    @Override
    public InstallerMeterRemovalTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. With offset 0, TransactionStatus comes from
        // column 7, and LastModifiedServerDate comes from column 13 and becomes null when the
        // stored value is NULL.
        InstallerMeterRemovalTable entity = new InstallerMeterRemovalTable( //
                cursor.getLong(offset + 0), // JobId
                cursor.getLong(offset + 1), // AppRegistrationId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ServicePointNo
                cursor.getInt(offset + 4), // SupplyType
                cursor.getLong(offset + 5), // TCN
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // DecommissionUTRN
                cursor.getInt(offset + 7), // TransactionStatus
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // TokenSendDateTime
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SettlementUTRN
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ReadDateTime
                cursor.getLong(offset + 11), // JobStatus
                cursor.getInt(offset + 12), // MeterRemovalState
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // LastModifiedServerDate
                cursor.getInt(offset + 14), // SettlementTokenSyncStatus
                cursor.getLong(offset + 15) // LocalId
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, using the same column positions
     * as the constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, InstallerMeterRemovalTable entity, int offset) {
        entity.setJobId(cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setMeterNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServicePointNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setTCN(cursor.getLong(offset + 5));
        entity.setDecommissionUTRN(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTransactionStatus(cursor.getInt(offset + 7));
        entity.setTokenSendDateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSettlementUTRN(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReadDateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJobStatus(cursor.getLong(offset + 11));
        entity.setMeterRemovalState(cursor.getInt(offset + 12));
        entity.setLastModifiedServerDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSettlementTokenSyncStatus(cursor.getInt(offset + 14));
        entity.setLocalId(cursor.getLong(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(InstallerMeterRemovalTable entity, long rowId) {
        // Because _id aliases the rowid and JobId was bound, rowId equals the JobId just written;
        // for example, inserting JobId 42 gives rowId 42, so this stores back the same value.
        entity.setJobId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InstallerMeterRemovalTable entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getJobId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerMeterRemovalTable entity) {
        // A primitive key has no unset state to report, so any greenDAO path that asks hasKey,
        // such as save, throws here; callers must choose insert, update or insertOrReplace
        // themselves.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks the entity as mutable, letting greenDAO pass the inserted row id
        // back through updateKeyAfterInsert.
        return true;
    }
}
