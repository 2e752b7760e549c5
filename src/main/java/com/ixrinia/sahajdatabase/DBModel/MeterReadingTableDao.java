/*
 * Maps MeterReadingTable entities to rows of the METER_READING_TABLE SQLite table through
 * greenDAO's AbstractDao. createTable builds the ten-column table plus a unique index, bindValues
 * copies an entity's fields into statement parameters, and the two readEntity methods copy a
 * cursor row back into an entity. One column order is shared by Properties, createTable, the bind
 * indices and the cursor offsets, so all four must change together. No column is declared as a
 * primary key, so the key type is Void and every key hook returns null or false.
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
 * The Void type argument matches a table with no primary key column; the only uniqueness rule is
 * the index that createTable adds.
 */
public class MeterReadingTableDao extends AbstractDao<MeterReadingTable, Void> {

    /**
     * createTable and dropTable repeat this name as a quoted literal instead of using the
     * constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "METER_READING_TABLE";

    /**
     * Properties of entity MeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. createTable declares columns in this order,
         * bindValues uses position plus one as the 1-based parameter index, and readEntity reads
         * column offset plus position. For example, ReadingDate at position 7 is bound to
         * parameter 8 and read from offset + 7.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterSerialNumber = new Property(1, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property ABCToken = new Property(2, String.class, "ABCToken", false, "ABCTOKEN");
        public final static Property Month = new Property(3, String.class, "Month", false, "MONTH");
        public final static Property SyncStatus = new Property(4, String.class, "SyncStatus", false, "SYNC_STATUS");
        public final static Property Reason = new Property(5, String.class, "Reason", false, "REASON");
        public final static Property ReadingType = new Property(6, String.class, "ReadingType", false, "READING_TYPE");
        public final static Property ReadingDate = new Property(7, String.class, "ReadingDate", false, "READING_DATE");
        public final static Property SettlementToken = new Property(8, String.class, "SettlementToken", false, "SETTLEMENT_TOKEN");
        public final static Property RefundToken = new Property(9, String.class, "RefundToken", false, "REFUND_TOKEN");
    };


    public MeterReadingTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists true
        // a repeated call leaves an existing table and index alone, while with false a second call
        // fails at CREATE TABLE. The unique index over APP_REGISTRATION_ID and ABCTOKEN rejects a
        // second row with the same pair. SQLite treats NULLs as distinct in unique indexes, so
        // rows whose ABCToken is null never collide. Only APP_REGISTRATION_ID is NOT NULL,
        // matching the one primitive field.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"METER_READING_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"METER_SERIAL_NUMBER\" TEXT," + // 1: MeterSerialNumber
                "\"ABCTOKEN\" TEXT," + // 2: ABCToken
                "\"MONTH\" TEXT," + // 3: Month
                "\"SYNC_STATUS\" TEXT," + // 4: SyncStatus
                "\"REASON\" TEXT," + // 5: Reason
                "\"READING_TYPE\" TEXT," + // 6: ReadingType
                "\"READING_DATE\" TEXT," + // 7: ReadingDate
                "\"SETTLEMENT_TOKEN\" TEXT," + // 8: SettlementToken
                "\"REFUND_TOKEN\" TEXT);");
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_METER_READING_TABLE_APP_REGISTRATION_ID_ABCTOKEN" +
                " ON \"METER_READING_TABLE\"" +
                " (\"APP_REGISTRATION_ID\" ASC,\"ABCTOKEN\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this throws when the table is absent. SQLite drops the table's
        // unique index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_READING_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets every parameter to NULL first. A null field is then skipped and stored
     * as NULL, instead of keeping the value bound for the previous entity when the statement is
     * reused. AppRegistrationId is a primitive long, so it is always bound, which the NOT NULL
     * column requires.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterReadingTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(2, MeterSerialNumber);
        }
 
        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(3, ABCToken);
        }
 
        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(4, Month);
        }
 
        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(5, SyncStatus);
        }
 
        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(6, Reason);
        }
 
        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(7, ReadingType);
        }
 
        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(8, ReadingDate);
        }
 
        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(9, SettlementToken);
        }
 
        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(10, RefundToken);
        }
    }

    /**
     * Performs the same bindings as the DatabaseStatement overload, but on Android's
     * SQLiteStatement. A change to one overload must be copied to the other, or the two paths will
     * write different values to the same columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterReadingTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(2, MeterSerialNumber);
        }
 
        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(3, ABCToken);
        }
 
        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(4, Month);
        }
 
        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(5, SyncStatus);
        }
 
        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(6, Reason);
        }
 
        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(7, ReadingType);
        }
 
        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(8, ReadingDate);
        }
 
        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(9, SettlementToken);
        }
 
        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(10, RefundToken);
        }
    }

    /**
     * Always returns null because there is no key column to read. Together with getKey and
     * updateKeyAfterInsert, this means no identity key is ever produced for these entities.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MeterReadingTable readEntity(Cursor cursor, int offset) {
        // Reading from offset lets this work when the table's columns are not first in the cursor:
        // with offset 4, AppRegistrationId comes from column 4 and RefundToken from column 13.
        // Column 0 is read without a null check because the schema makes it NOT NULL. Each text
        // column turns SQL NULL back into Java null, undoing the skip-on-null in bindValues.
        MeterReadingTable entity = new MeterReadingTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MeterSerialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ABCToken
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Month
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // SyncStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Reason
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ReadingType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ReadingDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SettlementToken
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // RefundToken
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeterReadingTable entity, int offset) {
        // Overwrites every field of the given entity in place, including setting fields to null
        // where the column is NULL, so nothing from the entity's earlier state is kept.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setMeterSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setABCToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMonth(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSyncStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReason(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReadingType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadingDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSettlementToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRefundToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MeterReadingTable entity, long rowId) {
        
        // The rowId is discarded because the entity has no key field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MeterReadingTable entity) {
        // Returns null even for a non-null entity, so callers never get a key with which to
        // identify a row of this table.
        return null;
    }

    /** This entity has no key, so this is always false. */
    @Override
    public boolean hasKey(MeterReadingTable entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
