/*
 * Maps MonthlyConsumptionPattern objects to the MONTHLY_CONSUMPTION_PATTERN table through
 * greenDAO's AbstractDao, keyed by the String monthlyConsumptionKey. The key is the last of ten
 * columns, so it sits at ordinal 9, statement index 10 and cursor position offset+9. bindValues
 * writes an entity into a statement, readKey and the two readEntity forms read a cursor row back,
 * and createTable and dropTable manage the schema, all sharing that one column order.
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
 * DAO for table "MONTHLY_CONSUMPTION_PATTERN".
 */
public class MonthlyConsumptionPatternDao extends AbstractDao<MonthlyConsumptionPattern, String> {

    /**
     * Must stay equal to the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "MONTHLY_CONSUMPTION_PATTERN";

    /**
     * Properties of entity MonthlyConsumptionPattern.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ConsumerNo is an ordinary column, not a key; nothing in the schema stops several rows
         * from sharing one consumer number.
         */
        public final static Property ConsumerNo = new Property(0, String.class, "consumerNo", false, "CONSUMER_NO");
        /**
         * Stored as INTEGER milliseconds from Date.getTime.
         */
        public final static Property ConsumptionDate = new Property(1, java.util.Date.class, "consumptionDate", false, "CONSUMPTION_DATE");
        public final static Property UnitAvgValue = new Property(2, double.class, "unitAvgValue", false, "UNIT_AVG_VALUE");
        public final static Property UnitValue = new Property(3, double.class, "unitValue", false, "UNIT_VALUE");
        public final static Property InrAvgValue = new Property(4, double.class, "inrAvgValue", false, "INR_AVG_VALUE");
        public final static Property InrValue = new Property(5, double.class, "inrValue", false, "INR_VALUE");
        public final static Property CurrentReading = new Property(6, double.class, "currentReading", false, "CURRENT_READING");
        public final static Property PowerFactor = new Property(7, double.class, "powerFactor", false, "POWER_FACTOR");
        public final static Property MaxDemand = new Property(8, double.class, "maxDemand", false, "MAX_DEMAND");
        /**
         * The only property flagged as primary key; its ordinal 9 must match the last column in
         * createTable.
         */
        public final static Property MonthlyConsumptionKey = new Property(9, String.class, "monthlyConsumptionKey", true, "MONTHLY_CONSUMPTION_KEY");
    }


    public MonthlyConsumptionPatternDao(DaoConfig config) {
        super(config);
    }
    
    public MonthlyConsumptionPatternDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated create do nothing rather than fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MONTHLY_CONSUMPTION_PATTERN\" (" + //
                "\"CONSUMER_NO\" TEXT," + // 0: consumerNo
                "\"CONSUMPTION_DATE\" INTEGER," + // 1: consumptionDate
                "\"UNIT_AVG_VALUE\" REAL NOT NULL ," + // 2: unitAvgValue
                "\"UNIT_VALUE\" REAL NOT NULL ," + // 3: unitValue
                "\"INR_AVG_VALUE\" REAL NOT NULL ," + // 4: inrAvgValue
                "\"INR_VALUE\" REAL NOT NULL ," + // 5: inrValue
                "\"CURRENT_READING\" REAL NOT NULL ," + // 6: currentReading
                "\"POWER_FACTOR\" REAL NOT NULL ," + // 7: powerFactor
                "\"MAX_DEMAND\" REAL NOT NULL ," + // 8: maxDemand
                "\"MONTHLY_CONSUMPTION_KEY\" TEXT PRIMARY KEY NOT NULL );"); // 9: monthlyConsumptionKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MONTHLY_CONSUMPTION_PATTERN\"";
        db.execSQL(sql);
    }

    /**
     * Copies the entity into a reused statement at 1-based indices, ordinal plus one; the
     * SQLiteStatement overload below must keep the identical mapping.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MonthlyConsumptionPattern entity) {
        // Clearing first makes a null field that is skipped below end up as NULL rather than the
        // previous row's value.
        stmt.clearBindings();
 
        String consumerNo = entity.getConsumerNo();
        if (consumerNo != null) {
            stmt.bindString(1, consumerNo);
        }
 
        java.util.Date consumptionDate = entity.getConsumptionDate();
        if (consumptionDate != null) {
            // Example: a date whose getTime is 5000 is bound as the integer 5000.
            stmt.bindLong(2, consumptionDate.getTime());
        }
        // The seven doubles are always bound because primitives cannot be null, matching their NOT
        // NULL columns.
        stmt.bindDouble(3, entity.getUnitAvgValue());
        stmt.bindDouble(4, entity.getUnitValue());
        stmt.bindDouble(5, entity.getInrAvgValue());
        stmt.bindDouble(6, entity.getInrValue());
        stmt.bindDouble(7, entity.getCurrentReading());
        stmt.bindDouble(8, entity.getPowerFactor());
        stmt.bindDouble(9, entity.getMaxDemand());
        String monthlyConsumptionKey = entity.getMonthlyConsumptionKey();
        // A null key stays unbound, so the NOT NULL primary key rejects the row and callers must
        // set the key first; a second row with an existing key violates the primary key.
        if (monthlyConsumptionKey != null) {
            stmt.bindString(10, monthlyConsumptionKey);
        }
    }

    /**
     * Same mapping as above, for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MonthlyConsumptionPattern entity) {
        stmt.clearBindings();
 
        String consumerNo = entity.getConsumerNo();
        if (consumerNo != null) {
            stmt.bindString(1, consumerNo);
        }
 
        java.util.Date consumptionDate = entity.getConsumptionDate();
        if (consumptionDate != null) {
            stmt.bindLong(2, consumptionDate.getTime());
        }
        stmt.bindDouble(3, entity.getUnitAvgValue());
        stmt.bindDouble(4, entity.getUnitValue());
        stmt.bindDouble(5, entity.getInrAvgValue());
        stmt.bindDouble(6, entity.getInrValue());
        stmt.bindDouble(7, entity.getCurrentReading());
        stmt.bindDouble(8, entity.getPowerFactor());
        stmt.bindDouble(9, entity.getMaxDemand());
        String monthlyConsumptionKey = entity.getMonthlyConsumptionKey();
        if (monthlyConsumptionKey != null) {
            stmt.bindString(10, monthlyConsumptionKey);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Example: with offset 0 the key is read from cursor position 9; with offset 3, when this
        // table's columns follow three others in the row, it is read from position 12.
        return cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
    }    

    /** @inheritdoc */
    @Override
    public MonthlyConsumptionPattern readEntity(Cursor cursor, int offset) {
        // Passes columns positionally, so the constructor's parameter order must equal ordinals 0
        // to 9; NULL text or date columns become null.
        MonthlyConsumptionPattern entity = new MonthlyConsumptionPattern( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // consumerNo
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // consumptionDate
            cursor.getDouble(offset + 2), // unitAvgValue
            cursor.getDouble(offset + 3), // unitValue
            cursor.getDouble(offset + 4), // inrAvgValue
            cursor.getDouble(offset + 5), // inrValue
            cursor.getDouble(offset + 6), // currentReading
            cursor.getDouble(offset + 7), // powerFactor
            cursor.getDouble(offset + 8), // maxDemand
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // monthlyConsumptionKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MonthlyConsumptionPattern entity, int offset) {
        // Overwrites every field of the given instance from the row in the same column order and
        // keeps the object itself.
        entity.setConsumerNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setConsumptionDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUnitAvgValue(cursor.getDouble(offset + 2));
        entity.setUnitValue(cursor.getDouble(offset + 3));
        entity.setInrAvgValue(cursor.getDouble(offset + 4));
        entity.setInrValue(cursor.getDouble(offset + 5));
        entity.setCurrentReading(cursor.getDouble(offset + 6));
        entity.setPowerFactor(cursor.getDouble(offset + 7));
        entity.setMaxDemand(cursor.getDouble(offset + 8));
        entity.setMonthlyConsumptionKey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MonthlyConsumptionPattern entity, long rowId) {
        // Returns the entity's own key and ignores the SQLite rowId, because the key is a text
        // column that the entity supplies.
        return entity.getMonthlyConsumptionKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MonthlyConsumptionPattern entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getMonthlyConsumptionKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MonthlyConsumptionPattern entity) {
        // Entity must be non-null; the result is true only once a key has been set on it.
        return entity.getMonthlyConsumptionKey() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows update calls for rows that already exist.
        return true;
    }
    
}
