/*
 * Maps InstallerMeterReadingTable entities to and from the INSTALLER_METER_READING_TABLE SQLite
 * table for greenDAO. createTable and dropTable manage the schema. The bindValues pair writes an
 * entity's fields into statement parameters, and the readEntity pair and readKey turn a cursor row
 * back into fields. Every method relies on one fixed column order set by the Property ordinals: a
 * property at ordinal n is read from cursor column offset + n and bound to parameter n + 1. The
 * key LocalId is nullable, so SQLite can assign it on insert, and updateKeyAfterInsert copies it
 * back into the entity.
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
 * DAO for table "INSTALLER_METER_READING_TABLE".
 */
public class InstallerMeterReadingTableDao extends AbstractDao<InstallerMeterReadingTable, Long> {

    /**
     * Read by greenDAO's DaoConfig when it builds statements, so it must match the quoted table
     * name used in createTable and dropTable.
     */
    public static final String TABLENAME = "INSTALLER_METER_READING_TABLE";

    /**
     * Properties of entity InstallerMeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: LocalId is the only key and maps to _id, and
         * its Long type lets it be null before the first insert.
         */
        public final static Property LocalId = new Property(0, Long.class, "LocalId", true, "_id");
        /**
         * Primitive long, so the column is NOT NULL and bindValues binds it every time.
         */
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterSerialNumber = new Property(2, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property ABCToken = new Property(3, String.class, "ABCToken", false, "ABCTOKEN");
        public final static Property Month = new Property(4, String.class, "Month", false, "MONTH");
        public final static Property SyncStatus = new Property(5, String.class, "SyncStatus", false, "SYNC_STATUS");
        public final static Property Reason = new Property(6, String.class, "Reason", false, "REASON");
        public final static Property ReadingType = new Property(7, String.class, "ReadingType", false, "READING_TYPE");
        public final static Property ReadingDate = new Property(8, String.class, "ReadingDate", false, "READING_DATE");
        public final static Property SettlementToken = new Property(9, String.class, "SettlementToken", false, "SETTLEMENT_TOKEN");
        public final static Property RefundToken = new Property(10, String.class, "RefundToken", false, "REFUND_TOKEN");
    }

    public InstallerMeterReadingTableDao(DaoConfig config) {
        super(config);
    }

    public InstallerMeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of raising an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id has no NOT NULL, so an insert that leaves it unbound lets SQLite assign the next
        // rowid; the column order here must follow the Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_METER_READING_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: LocalId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"METER_SERIAL_NUMBER\" TEXT," + // 2: MeterSerialNumber
                "\"ABCTOKEN\" TEXT," + // 3: ABCToken
                "\"MONTH\" TEXT," + // 4: Month
                "\"SYNC_STATUS\" TEXT," + // 5: SyncStatus
                "\"REASON\" TEXT," + // 6: Reason
                "\"READING_TYPE\" TEXT," + // 7: ReadingType
                "\"READING_DATE\" TEXT," + // 8: ReadingDate
                "\"SETTLEMENT_TOKEN\" TEXT," + // 9: SettlementToken
                "\"REFUND_TOKEN\" TEXT);"); // 10: RefundToken
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_METER_READING_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerMeterReadingTable entity) {
        // Statements are reused across entities and their bindings persist until cleared, so
        // without this a null field would keep the previous entity's value instead of being
        // written as NULL.
        stmt.clearBindings();

        Long LocalId = entity.getLocalId();
        // A null LocalId leaves parameter 1 unbound, so it is NULL and SQLite generates the key on
        // insert.
        if (LocalId != null) {
            stmt.bindLong(1, LocalId);
        }
        // The parameter index is ordinal + 1 because SQLite parameters count from 1:
        // AppRegistrationId, at ordinal 1, goes to parameter 2.
        stmt.bindLong(2, entity.getAppRegistrationId());

        String MeterSerialNumber = entity.getMeterSerialNumber();
        // Each nullable text field is bound only when set; a skipped one stays NULL from
        // clearBindings.
        if (MeterSerialNumber != null) {
            stmt.bindString(3, MeterSerialNumber);
        }

        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(4, ABCToken);
        }

        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(5, Month);
        }

        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(6, SyncStatus);
        }

        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(7, Reason);
        }

        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(8, ReadingType);
        }

        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(9, ReadingDate);
        }

        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(10, SettlementToken);
        }

        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(11, RefundToken);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerMeterReadingTable entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // any column change must be made in both overloads.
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

        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(4, ABCToken);
        }

        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(5, Month);
        }

        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(6, SyncStatus);
        }

        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(7, Reason);
        }

        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(8, ReadingType);
        }

        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(9, ReadingDate);
        }

        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(10, SettlementToken);
        }

        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(11, RefundToken);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than a number when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public InstallerMeterReadingTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments go in column order. offset is where this table's columns start in
        // the cursor and is nonzero when they follow other columns; for example, with offset 5,
        // ReadingDate at ordinal 8 comes from column 13.
        InstallerMeterReadingTable entity = new InstallerMeterReadingTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // LocalId
                cursor.getLong(offset + 1), // AppRegistrationId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterSerialNumber
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ABCToken
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Month
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SyncStatus
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Reason
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ReadingType
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ReadingDate
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SettlementToken
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // RefundToken
        );
        return entity;
    }

    /**
     * Overwrites the fields of an existing entity from the row, using the same positions and null
     * handling as the constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, InstallerMeterReadingTable entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setMeterSerialNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setABCToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMonth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSyncStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReason(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadingType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReadingDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSettlementToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRefundToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(InstallerMeterReadingTable entity, long rowId) {
        // Receives the rowid SQLite returned for the insert and stores it as the key; for example,
        // an entity inserted with LocalId null that gets rowid 7 now has LocalId 7.
        entity.setLocalId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InstallerMeterReadingTable entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerMeterReadingTable entity) {
        // True once a LocalId is set, whether by the caller or by updateKeyAfterInsert.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks the entity as mutable, so after an insert greenDAO can write the
        // generated key back through updateKeyAfterInsert.
        return true;
    }
}
