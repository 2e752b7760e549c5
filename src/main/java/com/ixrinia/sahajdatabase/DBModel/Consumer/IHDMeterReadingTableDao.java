/*
 * Maps IHDMeterReadingTable objects to IHDMETER_READING_TABLE through greenDAO, one row per
 * AppRegistrationId held in _id, plus 24 nullable TEXT columns. createTable and dropTable manage
 * the schema. The base class calls bindValues to fill insert and update statements, readEntity and
 * readKey to build or refill objects from cursor rows, and updateKeyAfterInsert after an insert.
 * Unlike the gas tables, the key is a primitive long chosen by the caller, not assigned by SQLite,
 * so it is bound on every write and hasKey cannot answer. Properties ordinals, CREATE TABLE order,
 * 1-based bind indexes and cursor offsets describe the same 25 columns in the same order.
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
 * DAO for table "IHDMETER_READING_TABLE".
*/
public class IHDMeterReadingTableDao extends AbstractDao<IHDMeterReadingTable, Long> {

    /**
     * There is no underscore between IHD and METER in the table name. SQL written by hand must use
     * this spelling.
     */
    public static final String TABLENAME = "IHDMETER_READING_TABLE";

    /**
     * Properties of entity IHDMeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key. It is the primitive long.class, flagged as primary key and mapped
         * to _id, so it has no null state.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        public final static Property GeneralInfo = new Property(1, String.class, "GeneralInfo", false, "GENERAL_INFO");
        public final static Property GeneralInfoTimestamp = new Property(2, String.class, "GeneralInfoTimestamp", false, "GENERAL_INFO_TIMESTAMP");
        public final static Property AccountInfo = new Property(3, String.class, "AccountInfo", false, "ACCOUNT_INFO");
        public final static Property AccountInfoTimestamp = new Property(4, String.class, "AccountInfoTimestamp", false, "ACCOUNT_INFO_TIMESTAMP");
        public final static Property ElectricalInfo = new Property(5, String.class, "ElectricalInfo", false, "ELECTRICAL_INFO");
        public final static Property ElectricalInfoTimestamp = new Property(6, String.class, "ElectricalInfoTimestamp", false, "ELECTRICAL_INFO_TIMESTAMP");
        /**
         * Column names such as UTRNHISTORY and HANDIAGNOSTIC_INFO are spelled as in createTable.
         * Queries must match these spellings, not the field names.
         */
        public final static Property UTRNHistory = new Property(7, String.class, "UTRNHistory", false, "UTRNHISTORY");
        public final static Property UTRNHistoryTimestamp = new Property(8, String.class, "UTRNHistoryTimestamp", false, "UTRNHISTORY_TIMESTAMP");
        public final static Property MeterGeneratedUTRN = new Property(9, String.class, "MeterGeneratedUTRN", false, "METER_GENERATED_UTRN");
        /**
         * Unlike the other timestamp columns, METER_GENERATED_UTRNTIMESTAMP has no underscore
         * before TIMESTAMP. A hand-written query using METER_GENERATED_UTRN_TIMESTAMP would not
         * find the column.
         */
        public final static Property MeterGeneratedUTRNTimestamp = new Property(10, String.class, "MeterGeneratedUTRNTimestamp", false, "METER_GENERATED_UTRNTIMESTAMP");
        public final static Property SupplySwitchInfo = new Property(11, String.class, "SupplySwitchInfo", false, "SUPPLY_SWITCH_INFO");
        public final static Property SupplySwitchInfoTimestamp = new Property(12, String.class, "SupplySwitchInfoTimestamp", false, "SUPPLY_SWITCH_INFO_TIMESTAMP");
        public final static Property HANDiagnosticInfo = new Property(13, String.class, "HANDiagnosticInfo", false, "HANDIAGNOSTIC_INFO");
        public final static Property HANDiagnosticInfoTimestamp = new Property(14, String.class, "HANDiagnosticInfoTimestamp", false, "HANDIAGNOSTIC_INFO_TIMESTAMP");
        public final static Property ConsumptionInfo = new Property(15, String.class, "ConsumptionInfo", false, "CONSUMPTION_INFO");
        public final static Property ConsumptionInfoTimestamp = new Property(16, String.class, "ConsumptionInfoTimestamp", false, "CONSUMPTION_INFO_TIMESTAMP");
        public final static Property CostInfo = new Property(17, String.class, "CostInfo", false, "COST_INFO");
        public final static Property CostInfoTimestamp = new Property(18, String.class, "CostInfoTimestamp", false, "COST_INFO_TIMESTAMP");
        /**
         * Ordinals 19 to 24 have no paired timestamp column.
         */
        public final static Property AccountBalance = new Property(19, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property OutstandingDebt = new Property(20, String.class, "OutstandingDebt", false, "OUTSTANDING_DEBT");
        public final static Property CounterInformation = new Property(21, String.class, "CounterInformation", false, "COUNTER_INFORMATION");
        public final static Property AuxiliaryAccountingEnergyConsumptionData = new Property(22, String.class, "AuxiliaryAccountingEnergyConsumptionData", false, "AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA");
        public final static Property AuxiliaryCostOfConsumptionInformation = new Property(23, String.class, "AuxiliaryCostOfConsumptionInformation", false, "AUXILIARY_COST_OF_CONSUMPTION_INFORMATION");
        /**
         * The highest ordinal is 24, so there are 25 columns and bind indexes run from 1 to 25.
         */
        public final static Property ConsumerLoadLimitConfiguration = new Property(24, String.class, "ConsumerLoadLimitConfiguration", false, "CONSUMER_LOAD_LIMIT_CONFIGURATION");
    }


    public IHDMeterReadingTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant gives the base class the owning DaoSession. The DAO itself holds no fields.
     */
    public IHDMeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing on an existing table. With false, SQLite
        // reports an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column is INTEGER PRIMARY KEY NOT NULL without AUTOINCREMENT, which makes it the
        // SQLite rowid. The stored id is therefore the row id, and bindValues always supplies it.
        db.execSQL("CREATE TABLE " + constraint + "\"IHDMETER_READING_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"GENERAL_INFO\" TEXT," + // 1: GeneralInfo
                "\"GENERAL_INFO_TIMESTAMP\" TEXT," + // 2: GeneralInfoTimestamp
                "\"ACCOUNT_INFO\" TEXT," + // 3: AccountInfo
                "\"ACCOUNT_INFO_TIMESTAMP\" TEXT," + // 4: AccountInfoTimestamp
                "\"ELECTRICAL_INFO\" TEXT," + // 5: ElectricalInfo
                "\"ELECTRICAL_INFO_TIMESTAMP\" TEXT," + // 6: ElectricalInfoTimestamp
                "\"UTRNHISTORY\" TEXT," + // 7: UTRNHistory
                "\"UTRNHISTORY_TIMESTAMP\" TEXT," + // 8: UTRNHistoryTimestamp
                "\"METER_GENERATED_UTRN\" TEXT," + // 9: MeterGeneratedUTRN
                "\"METER_GENERATED_UTRNTIMESTAMP\" TEXT," + // 10: MeterGeneratedUTRNTimestamp
                "\"SUPPLY_SWITCH_INFO\" TEXT," + // 11: SupplySwitchInfo
                "\"SUPPLY_SWITCH_INFO_TIMESTAMP\" TEXT," + // 12: SupplySwitchInfoTimestamp
                "\"HANDIAGNOSTIC_INFO\" TEXT," + // 13: HANDiagnosticInfo
                "\"HANDIAGNOSTIC_INFO_TIMESTAMP\" TEXT," + // 14: HANDiagnosticInfoTimestamp
                "\"CONSUMPTION_INFO\" TEXT," + // 15: ConsumptionInfo
                "\"CONSUMPTION_INFO_TIMESTAMP\" TEXT," + // 16: ConsumptionInfoTimestamp
                "\"COST_INFO\" TEXT," + // 17: CostInfo
                "\"COST_INFO_TIMESTAMP\" TEXT," + // 18: CostInfoTimestamp
                "\"ACCOUNT_BALANCE\" TEXT," + // 19: AccountBalance
                "\"OUTSTANDING_DEBT\" TEXT," + // 20: OutstandingDebt
                "\"COUNTER_INFORMATION\" TEXT," + // 21: CounterInformation
                "\"AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA\" TEXT," + // 22: AuxiliaryAccountingEnergyConsumptionData
                "\"AUXILIARY_COST_OF_CONSUMPTION_INFORMATION\" TEXT," + // 23: AuxiliaryCostOfConsumptionInformation
                "\"CONSUMER_LOAD_LIMIT_CONFIGURATION\" TEXT);"); // 24: ConsumerLoadLimitConfiguration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, with ifExists true the statement is DROP TABLE IF EXISTS
        // "IHDMETER_READING_TABLE" and succeeds when the table is missing. With false, a missing
        // table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IHDMETER_READING_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IHDMeterReadingTable entity) {
        // Clearing matters because any of the 24 text slots may be skipped for a null field. A
        // skipped slot must read as NULL, not keep the value bound for a previous entity on the
        // same statement.
        stmt.clearBindings();
        // The key is bound first and without a null check. An entity with AppRegistrationId 7
        // writes row _id 7, and one never given an id writes _id 0.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String GeneralInfo = entity.getGeneralInfo();
        if (GeneralInfo != null) {
            // The bind index is the ordinal plus one, so GeneralInfo at ordinal 1 goes to index 2.
            stmt.bindString(2, GeneralInfo);
        }
 
        String GeneralInfoTimestamp = entity.getGeneralInfoTimestamp();
        if (GeneralInfoTimestamp != null) {
            // Timestamps are bound with bindString as stored text, unlike the INTEGER milliseconds
            // in the gas tables, and whatever format the caller used is kept unchanged.
            stmt.bindString(3, GeneralInfoTimestamp);
        }
 
        String AccountInfo = entity.getAccountInfo();
        if (AccountInfo != null) {
            stmt.bindString(4, AccountInfo);
        }
 
        String AccountInfoTimestamp = entity.getAccountInfoTimestamp();
        if (AccountInfoTimestamp != null) {
            stmt.bindString(5, AccountInfoTimestamp);
        }
 
        String ElectricalInfo = entity.getElectricalInfo();
        if (ElectricalInfo != null) {
            stmt.bindString(6, ElectricalInfo);
        }
 
        String ElectricalInfoTimestamp = entity.getElectricalInfoTimestamp();
        if (ElectricalInfoTimestamp != null) {
            stmt.bindString(7, ElectricalInfoTimestamp);
        }
 
        String UTRNHistory = entity.getUTRNHistory();
        if (UTRNHistory != null) {
            stmt.bindString(8, UTRNHistory);
        }
 
        String UTRNHistoryTimestamp = entity.getUTRNHistoryTimestamp();
        if (UTRNHistoryTimestamp != null) {
            stmt.bindString(9, UTRNHistoryTimestamp);
        }
 
        String MeterGeneratedUTRN = entity.getMeterGeneratedUTRN();
        if (MeterGeneratedUTRN != null) {
            // A null field skips its bind and becomes NULL, while an empty string is bound as
            // text. Empty and null therefore stay distinct in the database.
            stmt.bindString(10, MeterGeneratedUTRN);
        }
 
        String MeterGeneratedUTRNTimestamp = entity.getMeterGeneratedUTRNTimestamp();
        if (MeterGeneratedUTRNTimestamp != null) {
            stmt.bindString(11, MeterGeneratedUTRNTimestamp);
        }
 
        String SupplySwitchInfo = entity.getSupplySwitchInfo();
        if (SupplySwitchInfo != null) {
            stmt.bindString(12, SupplySwitchInfo);
        }
 
        String SupplySwitchInfoTimestamp = entity.getSupplySwitchInfoTimestamp();
        if (SupplySwitchInfoTimestamp != null) {
            stmt.bindString(13, SupplySwitchInfoTimestamp);
        }
 
        String HANDiagnosticInfo = entity.getHANDiagnosticInfo();
        if (HANDiagnosticInfo != null) {
            stmt.bindString(14, HANDiagnosticInfo);
        }
 
        String HANDiagnosticInfoTimestamp = entity.getHANDiagnosticInfoTimestamp();
        if (HANDiagnosticInfoTimestamp != null) {
            stmt.bindString(15, HANDiagnosticInfoTimestamp);
        }
 
        String ConsumptionInfo = entity.getConsumptionInfo();
        if (ConsumptionInfo != null) {
            stmt.bindString(16, ConsumptionInfo);
        }
 
        String ConsumptionInfoTimestamp = entity.getConsumptionInfoTimestamp();
        if (ConsumptionInfoTimestamp != null) {
            stmt.bindString(17, ConsumptionInfoTimestamp);
        }
 
        String CostInfo = entity.getCostInfo();
        if (CostInfo != null) {
            stmt.bindString(18, CostInfo);
        }
 
        String CostInfoTimestamp = entity.getCostInfoTimestamp();
        if (CostInfoTimestamp != null) {
            // CostInfoTimestamp has ordinal 18, so it goes to index 19.
            stmt.bindString(19, CostInfoTimestamp);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            // Indexes 20 to 25 are the fields that have no timestamp partner.
            stmt.bindString(20, AccountBalance);
        }
 
        String OutstandingDebt = entity.getOutstandingDebt();
        if (OutstandingDebt != null) {
            stmt.bindString(21, OutstandingDebt);
        }
 
        String CounterInformation = entity.getCounterInformation();
        if (CounterInformation != null) {
            stmt.bindString(22, CounterInformation);
        }
 
        String AuxiliaryAccountingEnergyConsumptionData = entity.getAuxiliaryAccountingEnergyConsumptionData();
        if (AuxiliaryAccountingEnergyConsumptionData != null) {
            stmt.bindString(23, AuxiliaryAccountingEnergyConsumptionData);
        }
 
        String AuxiliaryCostOfConsumptionInformation = entity.getAuxiliaryCostOfConsumptionInformation();
        if (AuxiliaryCostOfConsumptionInformation != null) {
            stmt.bindString(24, AuxiliaryCostOfConsumptionInformation);
        }
 
        String ConsumerLoadLimitConfiguration = entity.getConsumerLoadLimitConfiguration();
        if (ConsumerLoadLimitConfiguration != null) {
            // Index 25 equals the column count. Adding a column needs a 26th bind here, in the
            // SQLiteStatement overload, in both readEntity methods, in createTable and in
            // Properties.
            stmt.bindString(25, ConsumerLoadLimitConfiguration);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IHDMeterReadingTable entity) {
        // Same binding as the DatabaseStatement overload, on a plain Android SQLiteStatement. An
        // index changed in only one of them would send a field to different columns depending on
        // which statement type is used.
        stmt.clearBindings();
        // The key is bound unconditionally here as well, so both overloads write the same _id.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String GeneralInfo = entity.getGeneralInfo();
        if (GeneralInfo != null) {
            stmt.bindString(2, GeneralInfo);
        }
 
        String GeneralInfoTimestamp = entity.getGeneralInfoTimestamp();
        if (GeneralInfoTimestamp != null) {
            stmt.bindString(3, GeneralInfoTimestamp);
        }
 
        String AccountInfo = entity.getAccountInfo();
        if (AccountInfo != null) {
            stmt.bindString(4, AccountInfo);
        }
 
        String AccountInfoTimestamp = entity.getAccountInfoTimestamp();
        if (AccountInfoTimestamp != null) {
            stmt.bindString(5, AccountInfoTimestamp);
        }
 
        String ElectricalInfo = entity.getElectricalInfo();
        if (ElectricalInfo != null) {
            stmt.bindString(6, ElectricalInfo);
        }
 
        String ElectricalInfoTimestamp = entity.getElectricalInfoTimestamp();
        if (ElectricalInfoTimestamp != null) {
            // ElectricalInfoTimestamp has ordinal 6 and index 7, the same as in the other
            // overload.
            stmt.bindString(7, ElectricalInfoTimestamp);
        }
 
        String UTRNHistory = entity.getUTRNHistory();
        if (UTRNHistory != null) {
            stmt.bindString(8, UTRNHistory);
        }
 
        String UTRNHistoryTimestamp = entity.getUTRNHistoryTimestamp();
        if (UTRNHistoryTimestamp != null) {
            stmt.bindString(9, UTRNHistoryTimestamp);
        }
 
        String MeterGeneratedUTRN = entity.getMeterGeneratedUTRN();
        if (MeterGeneratedUTRN != null) {
            stmt.bindString(10, MeterGeneratedUTRN);
        }
 
        String MeterGeneratedUTRNTimestamp = entity.getMeterGeneratedUTRNTimestamp();
        if (MeterGeneratedUTRNTimestamp != null) {
            // Index 11 is the column spelled METER_GENERATED_UTRNTIMESTAMP.
            stmt.bindString(11, MeterGeneratedUTRNTimestamp);
        }
 
        String SupplySwitchInfo = entity.getSupplySwitchInfo();
        if (SupplySwitchInfo != null) {
            stmt.bindString(12, SupplySwitchInfo);
        }
 
        String SupplySwitchInfoTimestamp = entity.getSupplySwitchInfoTimestamp();
        if (SupplySwitchInfoTimestamp != null) {
            stmt.bindString(13, SupplySwitchInfoTimestamp);
        }
 
        String HANDiagnosticInfo = entity.getHANDiagnosticInfo();
        if (HANDiagnosticInfo != null) {
            stmt.bindString(14, HANDiagnosticInfo);
        }
 
        String HANDiagnosticInfoTimestamp = entity.getHANDiagnosticInfoTimestamp();
        if (HANDiagnosticInfoTimestamp != null) {
            // HANDiagnosticInfoTimestamp has ordinal 14 and index 15.
            stmt.bindString(15, HANDiagnosticInfoTimestamp);
        }
 
        String ConsumptionInfo = entity.getConsumptionInfo();
        if (ConsumptionInfo != null) {
            stmt.bindString(16, ConsumptionInfo);
        }
 
        String ConsumptionInfoTimestamp = entity.getConsumptionInfoTimestamp();
        if (ConsumptionInfoTimestamp != null) {
            stmt.bindString(17, ConsumptionInfoTimestamp);
        }
 
        String CostInfo = entity.getCostInfo();
        if (CostInfo != null) {
            stmt.bindString(18, CostInfo);
        }
 
        String CostInfoTimestamp = entity.getCostInfoTimestamp();
        if (CostInfoTimestamp != null) {
            stmt.bindString(19, CostInfoTimestamp);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            // AccountBalance has ordinal 19 and index 20, the first field without a timestamp
            // partner.
            stmt.bindString(20, AccountBalance);
        }
 
        String OutstandingDebt = entity.getOutstandingDebt();
        if (OutstandingDebt != null) {
            stmt.bindString(21, OutstandingDebt);
        }
 
        String CounterInformation = entity.getCounterInformation();
        if (CounterInformation != null) {
            stmt.bindString(22, CounterInformation);
        }
 
        String AuxiliaryAccountingEnergyConsumptionData = entity.getAuxiliaryAccountingEnergyConsumptionData();
        if (AuxiliaryAccountingEnergyConsumptionData != null) {
            stmt.bindString(23, AuxiliaryAccountingEnergyConsumptionData);
        }
 
        String AuxiliaryCostOfConsumptionInformation = entity.getAuxiliaryCostOfConsumptionInformation();
        if (AuxiliaryCostOfConsumptionInformation != null) {
            stmt.bindString(24, AuxiliaryCostOfConsumptionInformation);
        }
 
        String ConsumerLoadLimitConfiguration = entity.getConsumerLoadLimitConfiguration();
        if (ConsumerLoadLimitConfiguration != null) {
            // The last parameter, index 25, matching bind 25 in the DatabaseStatement overload.
            stmt.bindString(25, ConsumerLoadLimitConfiguration);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id without a null test, since the column is NOT NULL. With offset 4, the key is
        // column 4 of the cursor.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public IHDMeterReadingTable readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, each offset equal to its ordinal. For example, with
        // offset 0, column 17 becomes CostInfo. NULL columns give null, while empty strings come
        // back as empty strings.
        IHDMeterReadingTable entity = new IHDMeterReadingTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // GeneralInfo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // GeneralInfoTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // AccountInfo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // AccountInfoTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ElectricalInfo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ElectricalInfoTimestamp
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // UTRNHistory
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // UTRNHistoryTimestamp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // MeterGeneratedUTRN
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // MeterGeneratedUTRNTimestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // SupplySwitchInfo
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // SupplySwitchInfoTimestamp
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // HANDiagnosticInfo
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // HANDiagnosticInfoTimestamp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // ConsumptionInfo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ConsumptionInfoTimestamp
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // CostInfo
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // CostInfoTimestamp
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // AccountBalance
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // OutstandingDebt
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // CounterInformation
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // AuxiliaryAccountingEnergyConsumptionData
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // AuxiliaryCostOfConsumptionInformation
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // ConsumerLoadLimitConfiguration
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IHDMeterReadingTable entity, int offset) {
        // Refills an existing object in place, key included. NULL columns set fields to null, so
        // no value from the object's earlier state survives.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setGeneralInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGeneralInfoTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccountInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountInfoTimestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setElectricalInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setElectricalInfoTimestamp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUTRNHistory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUTRNHistoryTimestamp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMeterGeneratedUTRN(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMeterGeneratedUTRNTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSupplySwitchInfo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSupplySwitchInfoTimestamp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHANDiagnosticInfo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHANDiagnosticInfoTimestamp(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setConsumptionInfo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setConsumptionInfoTimestamp(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCostInfo(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCostInfoTimestamp(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAccountBalance(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOutstandingDebt(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCounterInformation(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAuxiliaryAccountingEnergyConsumptionData(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAuxiliaryCostOfConsumptionInformation(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // The last column is read at offset plus 24.
        entity.setConsumerLoadLimitConfiguration(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IHDMeterReadingTable entity, long rowId) {
        // Because _id is the rowid, the rowId SQLite returns equals the bound AppRegistrationId.
        // An insert with id 7 gets rowId 7, and the setter writes 7 back unchanged.
        entity.setAppRegistrationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IHDMeterReadingTable entity) {
        if(entity != null) {
            // Boxes the primitive id into a Long. The result is null only for a null entity, and
            // an object never given an id yields 0.
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IHDMeterReadingTable entity) {
        // Throws for every entity whatever its id, because a primitive long has no unset state to
        // test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entities can be changed in place through setters, which the three-argument
        // readEntity relies on.
        return true;
    }
    
}
