/*
 * Maps rows of SUPPLIER_CURRENCY_MODE_INFO_TABLE to SupplierCurrencyModeInfoTable objects through
 * greenDAO's AbstractDao, keyed by a long held in the _id column. Properties index n, the column
 * order in createTable, bind slot n + 1 in both bindValues overloads and offset + n in both
 * readEntity methods all describe the same nine columns, so a column added or moved must be
 * changed in all of them together. Every column is a NOT NULL integer, so no value is null-checked
 * on write or read. After an insert the row id is written back into the entity as its key.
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
 * DAO for table "SUPPLIER_CURRENCY_MODE_INFO_TABLE".
*/
public class SupplierCurrencyModeInfoTableDao extends AbstractDao<SupplierCurrencyModeInfoTable, Long> {

    public static final String TABLENAME = "SUPPLIER_CURRENCY_MODE_INFO_TABLE";

    /**
     * Properties of entity SupplierCurrencyModeInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 is flagged true as the primary key and maps to the _id column; readKey, getKey
         * and updateKeyAfterInsert all work on this value.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        public final static Property Vend = new Property(1, int.class, "Vend", false, "VEND");
        public final static Property ConsumptionRebate = new Property(2, int.class, "ConsumptionRebate", false, "CONSUMPTION_REBATE");
        /**
         * The column name DEFAULT is an SQL keyword; it only works in createTable because every
         * column name there is wrapped in double quotes.
         */
        public final static Property Default = new Property(3, int.class, "Default", false, "DEFAULT");
        public final static Property EnergyChargeSubsidy = new Property(4, int.class, "EnergyChargeSubsidy", false, "ENERGY_CHARGE_SUBSIDY");
        public final static Property FuelAdjustmentCharge = new Property(5, int.class, "FuelAdjustmentCharge", false, "FUEL_ADJUSTMENT_CHARGE");
        public final static Property MonetaryRecoveryRate = new Property(6, int.class, "MonetaryRecoveryRate", false, "MONETARY_RECOVERY_RATE");
        public final static Property RatePrice = new Property(7, int.class, "RatePrice", false, "RATE_PRICE");
        public final static Property Taxes = new Property(8, int.class, "Taxes", false, "TAXES");
    }


    public SupplierCurrencyModeInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public SupplierCurrencyModeInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUPPLIER_CURRENCY_MODE_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"VEND\" INTEGER NOT NULL ," + // 1: Vend
                "\"CONSUMPTION_REBATE\" INTEGER NOT NULL ," + // 2: ConsumptionRebate
                "\"DEFAULT\" INTEGER NOT NULL ," + // 3: Default
                "\"ENERGY_CHARGE_SUBSIDY\" INTEGER NOT NULL ," + // 4: EnergyChargeSubsidy
                "\"FUEL_ADJUSTMENT_CHARGE\" INTEGER NOT NULL ," + // 5: FuelAdjustmentCharge
                "\"MONETARY_RECOVERY_RATE\" INTEGER NOT NULL ," + // 6: MonetaryRecoveryRate
                "\"RATE_PRICE\" INTEGER NOT NULL ," + // 7: RatePrice
                "\"TAXES\" INTEGER NOT NULL );"); // 8: Taxes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true it
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUPPLIER_CURRENCY_MODE_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SupplierCurrencyModeInfoTable entity) {
        // Old bindings are cleared before binding. Slots are 1-based, so Properties index n binds
        // to slot n + 1; for example Taxes, index 8, goes to slot 9.
        stmt.clearBindings();
        // The key is bound like any other value, so an insert stores the entity's own
        // AppRegistrationID as _id.
        stmt.bindLong(1, entity.getAppRegistrationID());
        stmt.bindLong(2, entity.getVend());
        stmt.bindLong(3, entity.getConsumptionRebate());
        stmt.bindLong(4, entity.getDefault());
        stmt.bindLong(5, entity.getEnergyChargeSubsidy());
        stmt.bindLong(6, entity.getFuelAdjustmentCharge());
        stmt.bindLong(7, entity.getMonetaryRecoveryRate());
        stmt.bindLong(8, entity.getRatePrice());
        stmt.bindLong(9, entity.getTaxes());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SupplierCurrencyModeInfoTable entity) {
        // Binds the same values to the same slots as the DatabaseStatement overload above; the two
        // must stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
        stmt.bindLong(2, entity.getVend());
        stmt.bindLong(3, entity.getConsumptionRebate());
        stmt.bindLong(4, entity.getDefault());
        stmt.bindLong(5, entity.getEnergyChargeSubsidy());
        stmt.bindLong(6, entity.getFuelAdjustmentCharge());
        stmt.bindLong(7, entity.getMonetaryRecoveryRate());
        stmt.bindLong(8, entity.getRatePrice());
        stmt.bindLong(9, entity.getTaxes());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset lets greenDAO read the entity
        // from a cursor whose columns for it start further along.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public SupplierCurrencyModeInfoTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity from nine consecutive columns in Properties order, reading the key
        // with getLong and the other eight with getInt.
        SupplierCurrencyModeInfoTable entity = new SupplierCurrencyModeInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.getInt(offset + 1), // Vend
            cursor.getInt(offset + 2), // ConsumptionRebate
            cursor.getInt(offset + 3), // Default
            cursor.getInt(offset + 4), // EnergyChargeSubsidy
            cursor.getInt(offset + 5), // FuelAdjustmentCharge
            cursor.getInt(offset + 6), // MonetaryRecoveryRate
            cursor.getInt(offset + 7), // RatePrice
            cursor.getInt(offset + 8) // Taxes
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SupplierCurrencyModeInfoTable entity, int offset) {
        // Refills an existing entity in place, using the same column order as the constructor call
        // above.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setVend(cursor.getInt(offset + 1));
        entity.setConsumptionRebate(cursor.getInt(offset + 2));
        entity.setDefault(cursor.getInt(offset + 3));
        entity.setEnergyChargeSubsidy(cursor.getInt(offset + 4));
        entity.setFuelAdjustmentCharge(cursor.getInt(offset + 5));
        entity.setMonetaryRecoveryRate(cursor.getInt(offset + 6));
        entity.setRatePrice(cursor.getInt(offset + 7));
        entity.setTaxes(cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SupplierCurrencyModeInfoTable entity, long rowId) {
        // Copies the row id SQLite returned into the entity so later updates and deletes address
        // the same row; for an INTEGER PRIMARY KEY column the row id is the _id value.
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SupplierCurrencyModeInfoTable entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SupplierCurrencyModeInfoTable entity) {
        // Throws on every call; the key is a primitive long, so there is no null key to test for,
        // as the message says.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for these entities.
        return true;
    }
    
}
