/*
 * Maps NumericParamInfoTable objects to and from rows of the NUMERIC_PARAM_INFO_TABLE SQLite table
 * for greenDAO's AbstractDao, which calls these methods when it inserts, updates or loads rows.
 * Properties gives each of the fifteen columns an ordinal. The CREATE TABLE column list, the
 * 1-based parameter indexes in both bindValues methods (ordinal + 1) and the cursor offsets in
 * both readEntity methods (offset + ordinal) all follow that same order, so all four must change
 * together. Nullable wrapper fields become SQL NULL by staying unbound after clearBindings, and
 * are read back as null through isNull. The long key lives in the _id column, which SQLite treats
 * as the rowid.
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

public class NumericParamInfoTableDao extends AbstractDao<NumericParamInfoTable, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable repeat as a literal.
     */
    public static final String TABLENAME = "NUMERIC_PARAM_INFO_TABLE";

    /**
     * Properties of entity NumericParamInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks the primary key, which is stored in the _id column rather
         * than a column named after the property; as a primitive long it can never be null.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");

        /**
         * Primitive types such as boolean and double get NOT NULL columns, while wrapper types
         * such as Integer and Double, and String, get nullable ones; the ordinal must match this
         * property's argument position in readEntity's constructor call.
         */
        public final static Property IsMandatory = new Property(1, boolean.class, "IsMandatory", false, "IS_MANDATORY");

        public final static Property ParameterName = new Property(2, String.class, "ParameterName", false, "PARAMETER_NAME");

        public final static Property MeterCurrencyMode = new Property(3, Integer.class, "MeterCurrencyMode", false, "METER_CURRENCY_MODE");

        public final static Property MinValue = new Property(4, double.class, "MinValue", false, "MIN_VALUE");

        public final static Property MaxValue = new Property(5, double.class, "MaxValue", false, "MAX_VALUE");

        public final static Property Resolution = new Property(6, Double.class, "Resolution", false, "RESOLUTION");

        public final static Property IsRangeApplicable = new Property(7, boolean.class, "IsRangeApplicable", false, "IS_RANGE_APPLICABLE");

        public final static Property InOutCurrencyMode = new Property(8, Integer.class, "InOutCurrencyMode", false, "IN_OUT_CURRENCY_MODE");

        public final static Property DefaultValue = new Property(9, Double.class, "DefaultValue", false, "DEFAULT_VALUE");

        public final static Property Unit = new Property(10, String.class, "Unit", false, "UNIT");

        public final static Property MaxDecimalPlaces = new Property(11, Integer.class, "MaxDecimalPlaces", false, "MAX_DECIMAL_PLACES");

        public final static Property ResolutionType = new Property(12, Integer.class, "ResolutionType", false, "RESOLUTION_TYPE");

        public final static Property RangeCsv = new Property(13, String.class, "RangeCsv", false, "RANGE_CSV");

        public final static Property ResolutionCsv = new Property(14, String.class, "ResolutionCsv", false, "RESOLUTION_CSV");

    }

    /**
     * Both constructors only pass their arguments on to AbstractDao, which holds the configuration
     * every query uses.
     */
    public NumericParamInfoTableDao(DaoConfig config) {
        super(config);
    }

    public NumericParamInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, which is why
        // updateKeyAfterInsert can copy the insert row id into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"NUMERIC_PARAM_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"IS_MANDATORY\" INTEGER NOT NULL ," + // 1: IsMandatory
                "\"PARAMETER_NAME\" TEXT," + // 2: ParameterName
                "\"METER_CURRENCY_MODE\" INTEGER," + // 3: MeterCurrencyMode
                "\"MIN_VALUE\" REAL NOT NULL ," + // 4: MinValue
                "\"MAX_VALUE\" REAL NOT NULL ," + // 5: MaxValue
                "\"RESOLUTION\" REAL," + // 6: Resolution
                "\"IS_RANGE_APPLICABLE\" INTEGER NOT NULL ," + // 7: IsRangeApplicable
                "\"IN_OUT_CURRENCY_MODE\" INTEGER," + // 8: InOutCurrencyMode
                "\"DEFAULT_VALUE\" REAL," + // 9: DefaultValue
                "\"UNIT\" TEXT," + // 10: Unit
                "\"MAX_DECIMAL_PLACES\" INTEGER," + // 11: MaxDecimalPlaces
                "\"RESOLUTION_TYPE\" INTEGER," + // 12: ResolutionType
                "\"RANGE_CSV\" TEXT," + // 13: RangeCsv
                "\"RESOLUTION_CSV\" TEXT);"); // 14: ResolutionCsv
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true an absent table is not an error; either way every stored row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NUMERIC_PARAM_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NumericParamInfoTable entity) {
        // Statements are reused, so clearing first resets every parameter to NULL; without it a
        // null field would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        // The key is always bound, so an insert writes the entity's own AppRegistrationID, and two
        // entities with equal IDs address the same row.
        stmt.bindLong(1, entity.getAppRegistrationID());
        // Booleans are stored as INTEGER 1 or 0; readEntity turns any nonzero value back into
        // true.
        stmt.bindLong(2, entity.getIsMandatory() ? 1L: 0L);
 
        // Nullable fields are bound only when non-null; a null ParameterName leaves parameter 3 as
        // the NULL set by clearBindings.
        String ParameterName = entity.getParameterName();
        if (ParameterName != null) {
            stmt.bindString(3, ParameterName);
        }
 
        Integer MeterCurrencyMode = entity.getMeterCurrencyMode();
        if (MeterCurrencyMode != null) {
            stmt.bindLong(4, MeterCurrencyMode);
        }
        // MinValue and MaxValue are primitive doubles, so they are bound unconditionally, matching
        // their NOT NULL columns.
        stmt.bindDouble(5, entity.getMinValue());
        stmt.bindDouble(6, entity.getMaxValue());
 
        Double Resolution = entity.getResolution();
        if (Resolution != null) {
            stmt.bindDouble(7, Resolution);
        }
        stmt.bindLong(8, entity.getIsRangeApplicable() ? 1L: 0L);
 
        Integer InOutCurrencyMode = entity.getInOutCurrencyMode();
        if (InOutCurrencyMode != null) {
            stmt.bindLong(9, InOutCurrencyMode);
        }
 
        Double DefaultValue = entity.getDefaultValue();
        if (DefaultValue != null) {
            stmt.bindDouble(10, DefaultValue);
        }
 
        String Unit = entity.getUnit();
        if (Unit != null) {
            stmt.bindString(11, Unit);
        }
 
        Integer MaxDecimalPlaces = entity.getMaxDecimalPlaces();
        if (MaxDecimalPlaces != null) {
            stmt.bindLong(12, MaxDecimalPlaces);
        }
 
        Integer ResolutionType = entity.getResolutionType();
        if (ResolutionType != null) {
            stmt.bindLong(13, ResolutionType);
        }
 
        String RangeCsv = entity.getRangeCsv();
        if (RangeCsv != null) {
            stmt.bindString(14, RangeCsv);
        }
 
        String ResolutionCsv = entity.getResolutionCsv();
        if (ResolutionCsv != null) {
            stmt.bindString(15, ResolutionCsv);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NumericParamInfoTable entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getAppRegistrationID());
        stmt.bindLong(2, entity.getIsMandatory() ? 1L: 0L);
 
        String ParameterName = entity.getParameterName();
        if (ParameterName != null) {
            stmt.bindString(3, ParameterName);
        }
 
        Integer MeterCurrencyMode = entity.getMeterCurrencyMode();
        if (MeterCurrencyMode != null) {
            stmt.bindLong(4, MeterCurrencyMode);
        }
        stmt.bindDouble(5, entity.getMinValue());
        stmt.bindDouble(6, entity.getMaxValue());
 
        Double Resolution = entity.getResolution();
        if (Resolution != null) {
            stmt.bindDouble(7, Resolution);
        }
        stmt.bindLong(8, entity.getIsRangeApplicable() ? 1L: 0L);
 
        Integer InOutCurrencyMode = entity.getInOutCurrencyMode();
        if (InOutCurrencyMode != null) {
            stmt.bindLong(9, InOutCurrencyMode);
        }
 
        Double DefaultValue = entity.getDefaultValue();
        if (DefaultValue != null) {
            stmt.bindDouble(10, DefaultValue);
        }
 
        String Unit = entity.getUnit();
        if (Unit != null) {
            stmt.bindString(11, Unit);
        }
 
        Integer MaxDecimalPlaces = entity.getMaxDecimalPlaces();
        if (MaxDecimalPlaces != null) {
            stmt.bindLong(12, MaxDecimalPlaces);
        }
 
        Integer ResolutionType = entity.getResolutionType();
        if (ResolutionType != null) {
            stmt.bindLong(13, ResolutionType);
        }
 
        String RangeCsv = entity.getRangeCsv();
        if (RangeCsv != null) {
            stmt.bindString(14, RangeCsv);
        }
 
        String ResolutionCsv = entity.getResolutionCsv();
        if (ResolutionCsv != null) {
            stmt.bindString(15, ResolutionCsv);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NumericParamInfoTable readEntity(Cursor cursor, int offset) {
        NumericParamInfoTable entity = new NumericParamInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.getShort(offset + 1) != 0, // IsMandatory
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ParameterName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // MeterCurrencyMode
            cursor.getDouble(offset + 4), // MinValue
            cursor.getDouble(offset + 5), // MaxValue
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // Resolution
            cursor.getShort(offset + 7) != 0, // IsRangeApplicable
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // InOutCurrencyMode
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // DefaultValue
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Unit
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // MaxDecimalPlaces
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // ResolutionType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // RangeCsv
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // ResolutionCsv
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NumericParamInfoTable entity, int offset) {
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setIsMandatory(cursor.getShort(offset + 1) != 0);
        entity.setParameterName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterCurrencyMode(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMinValue(cursor.getDouble(offset + 4));
        entity.setMaxValue(cursor.getDouble(offset + 5));
        entity.setResolution(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setIsRangeApplicable(cursor.getShort(offset + 7) != 0);
        entity.setInOutCurrencyMode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDefaultValue(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setUnit(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMaxDecimalPlaces(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setResolutionType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRangeCsv(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setResolutionCsv(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NumericParamInfoTable entity, long rowId) {
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NumericParamInfoTable entity) {
        // Returns null only for a null entity; otherwise it returns the boxed primitive key.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NumericParamInfoTable entity) {
        // The key is a primitive long that always holds a value, so there is no missing-key state
        // to report, and every caller gets an UnsupportedOperationException instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
