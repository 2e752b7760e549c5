/*
 * Maps DailyCharge objects to rows of the DAILY_CHARGE SQLite table through greenDAO's
 * AbstractDao, which calls these overrides when it inserts, updates, loads and refreshes entities.
 * Each of the 43 fields has a fixed ordinal shared by the Properties constants, the column order
 * in createTable, the one-based bind indexes in both bindValues methods and the cursor offsets in
 * both readEntity methods, so any added, removed or reordered field must change all of these
 * together. The primary key is the text column UNIQUE_ID at ordinal 10, supplied by the entity
 * itself rather than generated by SQLite. Nullable strings and the date are written only when
 * present, and primitive numbers are always written.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DAILY_CHARGE".
*/
public class DailyChargeDao extends AbstractDao<DailyCharge, String> {

    /**
     * Table name used by the base class when it builds its statements; it must match the quoted
     * name in createTable and dropTable.
     */
    public static final String TABLENAME = "DAILY_CHARGE";

    /**
     * Properties of entity DailyCharge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the ordinal, the Java type, the field name, a primary-key flag and
         * the column name; the ordinal is the column's position in the row the base class reads,
         * so Importkwh at 0 is read from cursor offset + 0 and bound at statement index 1.
         */
        public final static Property Importkwh = new Property(0, double.class, "importkwh", false, "IMPORTKWH");
        public final static Property Importkvah = new Property(1, double.class, "importkvah", false, "IMPORTKVAH");
        public final static Property Exportkwh = new Property(2, double.class, "exportkwh", false, "EXPORTKWH");
        public final static Property Exportkvah = new Property(3, double.class, "exportkvah", false, "EXPORTKVAH");
        public final static Property KwReading = new Property(4, double.class, "kwReading", false, "KW_READING");
        public final static Property KvaReading = new Property(5, double.class, "kvaReading", false, "KVA_READING");
        public final static Property KwDateTime = new Property(6, String.class, "kwDateTime", false, "KW_DATE_TIME");
        public final static Property KvaDateTime = new Property(7, String.class, "kvaDateTime", false, "KVA_DATE_TIME");
        public final static Property IsNetMetering = new Property(8, String.class, "isNetMetering", false, "IS_NET_METERING");
        public final static Property TotalRowCount = new Property(9, double.class, "totalRowCount", false, "TOTAL_ROW_COUNT");
        /**
         * UniqueId is the only property flagged true as primary key, which is why readKey, getKey
         * and hasKey all work on ordinal 10.
         */
        public final static Property UniqueId = new Property(10, String.class, "uniqueId", true, "UNIQUE_ID");
        /**
         * The float-typed properties from here on are stored in REAL columns, written with
         * bindDouble and read back with getFloat, so a float value makes the round trip unchanged.
         */
        public final static Property BatchId = new Property(11, float.class, "batchId", false, "BATCH_ID");
        public final static Property TenantId = new Property(12, float.class, "tenantId", false, "TENANT_ID");
        public final static Property NodeId = new Property(13, float.class, "nodeId", false, "NODE_ID");
        public final static Property NodeTypeId = new Property(14, float.class, "nodeTypeId", false, "NODE_TYPE_ID");
        public final static Property ConnectionNo = new Property(15, String.class, "connectionNo", false, "CONNECTION_NO");
        public final static Property MeterNo = new Property(16, String.class, "meterNo", false, "METER_NO");
        public final static Property InstallationNo = new Property(17, String.class, "installationNo", false, "INSTALLATION_NO");
        /**
         * Declared as java.util.Date but stored as an INTEGER column of epoch milliseconds,
         * converted in bindValues and readEntity.
         */
        public final static Property MeterReadingDate = new Property(18, java.util.Date.class, "meterReadingDate", false, "METER_READING_DATE");
        public final static Property OpeningAccBalance = new Property(19, float.class, "openingAccBalance", false, "OPENING_ACC_BALANCE");
        public final static Property ClosingAccBalance = new Property(20, float.class, "closingAccBalance", false, "CLOSING_ACC_BALANCE");
        public final static Property TotalAmtDeducted = new Property(21, float.class, "totalAmtDeducted", false, "TOTAL_AMT_DEDUCTED");
        public final static Property ElectricityCharges = new Property(22, float.class, "electricityCharges", false, "ELECTRICITY_CHARGES");
        public final static Property MeterRent = new Property(23, float.class, "meterRent", false, "METER_RENT");
        public final static Property FixedCharges = new Property(24, float.class, "fixedCharges", false, "FIXED_CHARGES");
        public final static Property CreditDebit = new Property(25, float.class, "creditDebit", false, "CREDIT_DEBIT");
        public final static Property CurrentReading = new Property(26, float.class, "currentReading", false, "CURRENT_READING");
        public final static Property PreviousReading = new Property(27, float.class, "previousReading", false, "PREVIOUS_READING");
        public final static Property Arrears = new Property(28, float.class, "arrears", false, "ARREARS");
        public final static Property VendAmount = new Property(29, float.class, "vendAmount", false, "VEND_AMOUNT");
        public final static Property FreeVenAmount = new Property(30, float.class, "freeVenAmount", false, "FREE_VEN_AMOUNT");
        public final static Property Debt1Deducted = new Property(31, float.class, "debt1Deducted", false, "DEBT1_DEDUCTED");
        public final static Property Debt1Added = new Property(32, float.class, "debt1Added", false, "DEBT1_ADDED");
        public final static Property Debt2Deducted = new Property(33, float.class, "debt2Deducted", false, "DEBT2_DEDUCTED");
        public final static Property Debt2Added = new Property(34, float.class, "debt2Added", false, "DEBT2_ADDED");
        public final static Property Debt1Balance = new Property(35, float.class, "debt1Balance", false, "DEBT1_BALANCE");
        public final static Property Debt2Balance = new Property(36, float.class, "debt2Balance", false, "DEBT2_BALANCE");
        public final static Property CreatedOn = new Property(37, String.class, "createdOn", false, "CREATED_ON");
        public final static Property LastModifiedBy = new Property(38, float.class, "lastModifiedBy", false, "LAST_MODIFIED_BY");
        public final static Property LastModifiedOn = new Property(39, String.class, "lastModifiedOn", false, "LAST_MODIFIED_ON");
        public final static Property MobileNo = new Property(40, String.class, "mobileNo", false, "MOBILE_NO");
        public final static Property PrepayRebate = new Property(41, String.class, "prepayRebate", false, "PREPAY_REBATE");
        public final static Property NoteMsg = new Property(42, String.class, "noteMsg", false, "NOTE_MSG");
    }


    /**
     * Builds the DAO from table metadata alone, with no session passed to the base class.
     */
    public DailyChargeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form but also hands the DaoSession to the base class.
     */
    public DailyChargeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "DAILY_CHARGE"
        // (...), so calling it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order; every primitive field is REAL NOT NULL, every
        // String field is nullable TEXT except UNIQUE_ID, and the date is a nullable INTEGER,
        // matching how bindValues skips only object values.
        db.execSQL("CREATE TABLE " + constraint + "\"DAILY_CHARGE\" (" + //
                "\"IMPORTKWH\" REAL NOT NULL ," + // 0: importkwh
                "\"IMPORTKVAH\" REAL NOT NULL ," + // 1: importkvah
                "\"EXPORTKWH\" REAL NOT NULL ," + // 2: exportkwh
                "\"EXPORTKVAH\" REAL NOT NULL ," + // 3: exportkvah
                "\"KW_READING\" REAL NOT NULL ," + // 4: kwReading
                "\"KVA_READING\" REAL NOT NULL ," + // 5: kvaReading
                "\"KW_DATE_TIME\" TEXT," + // 6: kwDateTime
                "\"KVA_DATE_TIME\" TEXT," + // 7: kvaDateTime
                "\"IS_NET_METERING\" TEXT," + // 8: isNetMetering
                "\"TOTAL_ROW_COUNT\" REAL NOT NULL ," + // 9: totalRowCount
                "\"UNIQUE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 10: uniqueId
                "\"BATCH_ID\" REAL NOT NULL ," + // 11: batchId
                "\"TENANT_ID\" REAL NOT NULL ," + // 12: tenantId
                "\"NODE_ID\" REAL NOT NULL ," + // 13: nodeId
                "\"NODE_TYPE_ID\" REAL NOT NULL ," + // 14: nodeTypeId
                "\"CONNECTION_NO\" TEXT," + // 15: connectionNo
                "\"METER_NO\" TEXT," + // 16: meterNo
                "\"INSTALLATION_NO\" TEXT," + // 17: installationNo
                "\"METER_READING_DATE\" INTEGER," + // 18: meterReadingDate
                "\"OPENING_ACC_BALANCE\" REAL NOT NULL ," + // 19: openingAccBalance
                "\"CLOSING_ACC_BALANCE\" REAL NOT NULL ," + // 20: closingAccBalance
                "\"TOTAL_AMT_DEDUCTED\" REAL NOT NULL ," + // 21: totalAmtDeducted
                "\"ELECTRICITY_CHARGES\" REAL NOT NULL ," + // 22: electricityCharges
                "\"METER_RENT\" REAL NOT NULL ," + // 23: meterRent
                "\"FIXED_CHARGES\" REAL NOT NULL ," + // 24: fixedCharges
                "\"CREDIT_DEBIT\" REAL NOT NULL ," + // 25: creditDebit
                "\"CURRENT_READING\" REAL NOT NULL ," + // 26: currentReading
                "\"PREVIOUS_READING\" REAL NOT NULL ," + // 27: previousReading
                "\"ARREARS\" REAL NOT NULL ," + // 28: arrears
                "\"VEND_AMOUNT\" REAL NOT NULL ," + // 29: vendAmount
                "\"FREE_VEN_AMOUNT\" REAL NOT NULL ," + // 30: freeVenAmount
                "\"DEBT1_DEDUCTED\" REAL NOT NULL ," + // 31: debt1Deducted
                "\"DEBT1_ADDED\" REAL NOT NULL ," + // 32: debt1Added
                "\"DEBT2_DEDUCTED\" REAL NOT NULL ," + // 33: debt2Deducted
                "\"DEBT2_ADDED\" REAL NOT NULL ," + // 34: debt2Added
                "\"DEBT1_BALANCE\" REAL NOT NULL ," + // 35: debt1Balance
                "\"DEBT2_BALANCE\" REAL NOT NULL ," + // 36: debt2Balance
                "\"CREATED_ON\" TEXT," + // 37: createdOn
                "\"LAST_MODIFIED_BY\" REAL NOT NULL ," + // 38: lastModifiedBy
                "\"LAST_MODIFIED_ON\" TEXT," + // 39: lastModifiedOn
                "\"MOBILE_NO\" TEXT," + // 40: mobileNo
                "\"PREPAY_REBATE\" TEXT," + // 41: prepayRebate
                "\"NOTE_MSG\" TEXT);"); // 42: noteMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "DAILY_CHARGE", and SQLite reports an
        // error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAILY_CHARGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DailyCharge entity) {
        // Clearing first resets every parameter to NULL, so a null field that is skipped below
        // does not keep a value bound for the previous entity when the statement is reused.
        stmt.clearBindings();
 
        // Bind indexes are one-based, so each index is the property ordinal plus one; importkwh at
        // ordinal 0 goes to index 1.
        stmt.bindDouble(1, entity.getImportkwh());
        stmt.bindDouble(2, entity.getImportkvah());
        stmt.bindDouble(3, entity.getExportkwh());
        stmt.bindDouble(4, entity.getExportkvah());
        stmt.bindDouble(5, entity.getKwReading());
        stmt.bindDouble(6, entity.getKvaReading());
 
        // A null string is not bound, leaving NULL from clearBindings; this works only because the
        // matching column allows NULL.
        String kwDateTime = entity.getKwDateTime();
        if (kwDateTime != null) {
            stmt.bindString(7, kwDateTime);
        }
 
        String kvaDateTime = entity.getKvaDateTime();
        if (kvaDateTime != null) {
            stmt.bindString(8, kvaDateTime);
        }
 
        String isNetMetering = entity.getIsNetMetering();
        if (isNetMetering != null) {
            stmt.bindString(9, isNetMetering);
        }
        // totalRowCount is a primitive, so it is always bound and satisfies the column's NOT NULL
        // rule.
        stmt.bindDouble(10, entity.getTotalRowCount());
 
        // If uniqueId is null, index 11 stays NULL and SQLite rejects the row because UNIQUE_ID is
        // PRIMARY KEY NOT NULL, so callers must set the key before inserting.
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(11, uniqueId);
        }
        // batchId and the following float fields are widened to double for binding; for example
        // 12.5f is bound as 12.5 and read back by getFloat as 12.5f.
        stmt.bindDouble(12, entity.getBatchId());
        stmt.bindDouble(13, entity.getTenantId());
        stmt.bindDouble(14, entity.getNodeId());
        stmt.bindDouble(15, entity.getNodeTypeId());
 
        String connectionNo = entity.getConnectionNo();
        if (connectionNo != null) {
            stmt.bindString(16, connectionNo);
        }
 
        String meterNo = entity.getMeterNo();
        if (meterNo != null) {
            stmt.bindString(17, meterNo);
        }
 
        String installationNo = entity.getInstallationNo();
        if (installationNo != null) {
            stmt.bindString(18, installationNo);
        }
 
        // The date is stored as its millisecond count, so a Date whose getTime() is 86400000 is
        // written as the integer 86400000; a null date leaves the column NULL.
        java.util.Date meterReadingDate = entity.getMeterReadingDate();
        if (meterReadingDate != null) {
            stmt.bindLong(19, meterReadingDate.getTime());
        }
        // The account, charge, reading and debt amounts, indexes 20 to 37, are all primitive
        // floats and are always bound, with no null case.
        stmt.bindDouble(20, entity.getOpeningAccBalance());
        stmt.bindDouble(21, entity.getClosingAccBalance());
        stmt.bindDouble(22, entity.getTotalAmtDeducted());
        stmt.bindDouble(23, entity.getElectricityCharges());
        stmt.bindDouble(24, entity.getMeterRent());
        stmt.bindDouble(25, entity.getFixedCharges());
        stmt.bindDouble(26, entity.getCreditDebit());
        stmt.bindDouble(27, entity.getCurrentReading());
        stmt.bindDouble(28, entity.getPreviousReading());
        stmt.bindDouble(29, entity.getArrears());
        stmt.bindDouble(30, entity.getVendAmount());
        stmt.bindDouble(31, entity.getFreeVenAmount());
        stmt.bindDouble(32, entity.getDebt1Deducted());
        stmt.bindDouble(33, entity.getDebt1Added());
        stmt.bindDouble(34, entity.getDebt2Deducted());
        stmt.bindDouble(35, entity.getDebt2Added());
        stmt.bindDouble(36, entity.getDebt1Balance());
        stmt.bindDouble(37, entity.getDebt2Balance());
 
        // createdOn and the strings below follow the same rule: bound only when non-null,
        // otherwise left NULL.
        String createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindString(38, createdOn);
        }
        // lastModifiedBy is a float among string neighbours, so it is bound unconditionally at
        // index 39.
        stmt.bindDouble(39, entity.getLastModifiedBy());
 
        String lastModifiedOn = entity.getLastModifiedOn();
        if (lastModifiedOn != null) {
            stmt.bindString(40, lastModifiedOn);
        }
 
        String mobileNo = entity.getMobileNo();
        if (mobileNo != null) {
            stmt.bindString(41, mobileNo);
        }
 
        String prepayRebate = entity.getPrepayRebate();
        if (prepayRebate != null) {
            stmt.bindString(42, prepayRebate);
        }
 
        // noteMsg at ordinal 42 takes the last index, 43, which must equal the column count of the
        // table.
        String noteMsg = entity.getNoteMsg();
        if (noteMsg != null) {
            stmt.bindString(43, noteMsg);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DailyCharge entity) {
        // Same binding as the DatabaseStatement form, for a raw Android SQLiteStatement; both
        // methods must keep identical indexes and null rules, or rows would differ depending on
        // which statement type is used.
        stmt.clearBindings();
 
        // Index is ordinal plus one here too, so importkwh binds at 1 and noteMsg at 43.
        stmt.bindDouble(1, entity.getImportkwh());
        stmt.bindDouble(2, entity.getImportkvah());
        stmt.bindDouble(3, entity.getExportkwh());
        stmt.bindDouble(4, entity.getExportkvah());
        stmt.bindDouble(5, entity.getKwReading());
        stmt.bindDouble(6, entity.getKvaReading());
 
        String kwDateTime = entity.getKwDateTime();
        if (kwDateTime != null) {
            stmt.bindString(7, kwDateTime);
        }
 
        String kvaDateTime = entity.getKvaDateTime();
        if (kvaDateTime != null) {
            stmt.bindString(8, kvaDateTime);
        }
 
        String isNetMetering = entity.getIsNetMetering();
        if (isNetMetering != null) {
            stmt.bindString(9, isNetMetering);
        }
        stmt.bindDouble(10, entity.getTotalRowCount());
 
        // A null key leaves index 11 NULL, which the NOT NULL primary key then rejects.
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(11, uniqueId);
        }
        stmt.bindDouble(12, entity.getBatchId());
        stmt.bindDouble(13, entity.getTenantId());
        stmt.bindDouble(14, entity.getNodeId());
        stmt.bindDouble(15, entity.getNodeTypeId());
 
        String connectionNo = entity.getConnectionNo();
        if (connectionNo != null) {
            stmt.bindString(16, connectionNo);
        }
 
        String meterNo = entity.getMeterNo();
        if (meterNo != null) {
            stmt.bindString(17, meterNo);
        }
 
        String installationNo = entity.getInstallationNo();
        if (installationNo != null) {
            stmt.bindString(18, installationNo);
        }
 
        // Stored as epoch milliseconds, matching the INTEGER column and the getLong read in
        // readEntity.
        java.util.Date meterReadingDate = entity.getMeterReadingDate();
        if (meterReadingDate != null) {
            stmt.bindLong(19, meterReadingDate.getTime());
        }
        stmt.bindDouble(20, entity.getOpeningAccBalance());
        stmt.bindDouble(21, entity.getClosingAccBalance());
        stmt.bindDouble(22, entity.getTotalAmtDeducted());
        stmt.bindDouble(23, entity.getElectricityCharges());
        stmt.bindDouble(24, entity.getMeterRent());
        stmt.bindDouble(25, entity.getFixedCharges());
        stmt.bindDouble(26, entity.getCreditDebit());
        stmt.bindDouble(27, entity.getCurrentReading());
        stmt.bindDouble(28, entity.getPreviousReading());
        stmt.bindDouble(29, entity.getArrears());
        stmt.bindDouble(30, entity.getVendAmount());
        stmt.bindDouble(31, entity.getFreeVenAmount());
        stmt.bindDouble(32, entity.getDebt1Deducted());
        stmt.bindDouble(33, entity.getDebt1Added());
        stmt.bindDouble(34, entity.getDebt2Deducted());
        stmt.bindDouble(35, entity.getDebt2Added());
        stmt.bindDouble(36, entity.getDebt1Balance());
        stmt.bindDouble(37, entity.getDebt2Balance());
 
        String createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindString(38, createdOn);
        }
        stmt.bindDouble(39, entity.getLastModifiedBy());
 
        String lastModifiedOn = entity.getLastModifiedOn();
        if (lastModifiedOn != null) {
            stmt.bindString(40, lastModifiedOn);
        }
 
        String mobileNo = entity.getMobileNo();
        if (mobileNo != null) {
            stmt.bindString(41, mobileNo);
        }
 
        String prepayRebate = entity.getPrepayRebate();
        if (prepayRebate != null) {
            stmt.bindString(42, prepayRebate);
        }
 
        String noteMsg = entity.getNoteMsg();
        if (noteMsg != null) {
            stmt.bindString(43, noteMsg);
        }
    }

    /**
     * Reads only the key column, at offset + 10, so the base class can look up an entity by key
     * without building the whole object; a NULL cell yields a null key.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }    

    /** @inheritdoc */
    @Override
    public DailyCharge readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow ordinal order, and the values are read starting at
        // offset, which lets this row's columns begin partway through a wider cursor; with offset
        // 0 the key comes from column 10.
        DailyCharge entity = new DailyCharge( //
            cursor.getDouble(offset + 0), // importkwh
            cursor.getDouble(offset + 1), // importkvah
            cursor.getDouble(offset + 2), // exportkwh
            cursor.getDouble(offset + 3), // exportkvah
            cursor.getDouble(offset + 4), // kwReading
            cursor.getDouble(offset + 5), // kvaReading
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // kwDateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // kvaDateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isNetMetering
            cursor.getDouble(offset + 9), // totalRowCount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uniqueId
            cursor.getFloat(offset + 11), // batchId
            cursor.getFloat(offset + 12), // tenantId
            cursor.getFloat(offset + 13), // nodeId
            cursor.getFloat(offset + 14), // nodeTypeId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // connectionNo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // meterNo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // installationNo
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // meterReadingDate
            cursor.getFloat(offset + 19), // openingAccBalance
            cursor.getFloat(offset + 20), // closingAccBalance
            cursor.getFloat(offset + 21), // totalAmtDeducted
            cursor.getFloat(offset + 22), // electricityCharges
            cursor.getFloat(offset + 23), // meterRent
            cursor.getFloat(offset + 24), // fixedCharges
            cursor.getFloat(offset + 25), // creditDebit
            cursor.getFloat(offset + 26), // currentReading
            cursor.getFloat(offset + 27), // previousReading
            cursor.getFloat(offset + 28), // arrears
            cursor.getFloat(offset + 29), // vendAmount
            cursor.getFloat(offset + 30), // freeVenAmount
            cursor.getFloat(offset + 31), // debt1Deducted
            cursor.getFloat(offset + 32), // debt1Added
            cursor.getFloat(offset + 33), // debt2Deducted
            cursor.getFloat(offset + 34), // debt2Added
            cursor.getFloat(offset + 35), // debt1Balance
            cursor.getFloat(offset + 36), // debt2Balance
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // createdOn
            cursor.getFloat(offset + 38), // lastModifiedBy
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // lastModifiedOn
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // mobileNo
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // prepayRebate
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42) // noteMsg
        );
        // The new entity is returned without further changes; any lookup by key is handled by the
        // base class.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DailyCharge entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructor form, so the two readers must be changed together.
        entity.setImportkwh(cursor.getDouble(offset + 0));
        entity.setImportkvah(cursor.getDouble(offset + 1));
        entity.setExportkwh(cursor.getDouble(offset + 2));
        entity.setExportkvah(cursor.getDouble(offset + 3));
        entity.setKwReading(cursor.getDouble(offset + 4));
        entity.setKvaReading(cursor.getDouble(offset + 5));
        entity.setKwDateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setKvaDateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsNetMetering(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTotalRowCount(cursor.getDouble(offset + 9));
        // The key is also overwritten, so the instance takes whatever UNIQUE_ID the cursor row
        // holds.
        entity.setUniqueId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBatchId(cursor.getFloat(offset + 11));
        entity.setTenantId(cursor.getFloat(offset + 12));
        entity.setNodeId(cursor.getFloat(offset + 13));
        entity.setNodeTypeId(cursor.getFloat(offset + 14));
        entity.setConnectionNo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMeterNo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setInstallationNo(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // A NULL cell restores a null date; otherwise the stored millisecond count becomes a new
        // Date object.
        entity.setMeterReadingDate(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setOpeningAccBalance(cursor.getFloat(offset + 19));
        entity.setClosingAccBalance(cursor.getFloat(offset + 20));
        entity.setTotalAmtDeducted(cursor.getFloat(offset + 21));
        entity.setElectricityCharges(cursor.getFloat(offset + 22));
        entity.setMeterRent(cursor.getFloat(offset + 23));
        entity.setFixedCharges(cursor.getFloat(offset + 24));
        entity.setCreditDebit(cursor.getFloat(offset + 25));
        entity.setCurrentReading(cursor.getFloat(offset + 26));
        entity.setPreviousReading(cursor.getFloat(offset + 27));
        entity.setArrears(cursor.getFloat(offset + 28));
        entity.setVendAmount(cursor.getFloat(offset + 29));
        entity.setFreeVenAmount(cursor.getFloat(offset + 30));
        entity.setDebt1Deducted(cursor.getFloat(offset + 31));
        entity.setDebt1Added(cursor.getFloat(offset + 32));
        entity.setDebt2Deducted(cursor.getFloat(offset + 33));
        entity.setDebt2Added(cursor.getFloat(offset + 34));
        entity.setDebt1Balance(cursor.getFloat(offset + 35));
        entity.setDebt2Balance(cursor.getFloat(offset + 36));
        entity.setCreatedOn(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setLastModifiedBy(cursor.getFloat(offset + 38));
        entity.setLastModifiedOn(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setMobileNo(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setPrepayRebate(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        // Last column at offset + 42, which is the final index of the 43-column row.
        entity.setNoteMsg(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DailyCharge entity, long rowId) {
        // rowId is ignored because the key is the text UNIQUE_ID chosen by the caller, not
        // SQLite's integer row id, so the key after insert is what the entity already held.
        return entity.getUniqueId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DailyCharge entity) {
        // Accepts a null entity and returns a null key rather than failing.
        if(entity != null) {
            return entity.getUniqueId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DailyCharge entity) {
        // Unlike getKey, this dereferences the entity directly, so a null entity raises
        // NullPointerException; a non-null entity has a key exactly when uniqueId is non-null.
        return entity.getUniqueId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that DailyCharge instances can be changed through
        // their setters, which the in-place readEntity relies on.
        return true;
    }
    
}
