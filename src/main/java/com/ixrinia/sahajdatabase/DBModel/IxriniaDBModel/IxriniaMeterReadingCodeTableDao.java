/*
 * Maps IxriniaMeterReadingCodeTable objects to and from the IXRINIA_METER_READING_CODE_TABLE
 * SQLite table through greenDAO's AbstractDao, keyed by a Long row id. The static createTable and
 * dropTable methods issue the table DDL, and the Properties constants give each column's index,
 * Java type and SQL name for queries. The bindValues, readEntity and readKey overrides must all
 * use the same column order: _id, ABC_TOKEN, MONTH, STATUS, REASON, CODE_TYPE, METER_SERIAL_NO.
 * Binding uses 1-based statement parameters, while reading uses 0-based cursor columns shifted by
 * an offset. After an insert, updateKeyAfterInsert writes the generated row id back into the
 * entity.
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
 * DAO for table "IXRINIA_METER_READING_CODE_TABLE".
*/
public class IxriniaMeterReadingCodeTableDao extends AbstractDao<IxriniaMeterReadingCodeTable, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable, or queries built from
     * this constant would address a different table.
     */
    public static final String TABLENAME = "IXRINIA_METER_READING_CODE_TABLE";

    /**
     * Properties of entity IxriniaMeterReadingCodeTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark _id as the key; each ordinal equals the column
         * position, relative to the offset, that readEntity reads.
         */
        public final static Property MeterReadingCodeTableId = new Property(0, Long.class, "MeterReadingCodeTableId", true, "_id");
        public final static Property AbcToken = new Property(1, String.class, "abcToken", false, "ABC_TOKEN");
        public final static Property Month = new Property(2, String.class, "month", false, "MONTH");
        /**
         * Status and CodeType are primitive int, so their columns are declared NOT NULL and
         * bindValues always binds them instead of skipping a null.
         */
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property Reason = new Property(4, String.class, "reason", false, "REASON");
        public final static Property CodeType = new Property(5, int.class, "codeType", false, "CODE_TYPE");
        public final static Property MeterSerialNo = new Property(6, String.class, "meterSerialNo", false, "METER_SERIAL_NO");
    }


    public IxriniaMeterReadingCodeTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant ties this DAO to a DaoSession, while the single-argument form builds it
     * from the config alone.
     */
    public IxriniaMeterReadingCodeTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite pick the _id whenever an insert leaves
        // that parameter NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_METER_READING_CODE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: MeterReadingCodeTableId
                "\"ABC_TOKEN\" TEXT," + // 1: abcToken
                "\"MONTH\" TEXT," + // 2: month
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"REASON\" TEXT," + // 4: reason
                "\"CODE_TYPE\" INTEGER NOT NULL ," + // 5: codeType
                "\"METER_SERIAL_NO\" TEXT);"); // 6: meterSerialNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_METER_READING_CODE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaMeterReadingCodeTable entity) {
        // Resets every parameter to NULL first, so a null field skipped below is stored as NULL
        // rather than keeping a value from an earlier binding of the same statement.
        stmt.clearBindings();
 
        Long MeterReadingCodeTableId = entity.getMeterReadingCodeTableId();
        // A null id leaves parameter 1 NULL, which makes SQLite generate a new key on insert.
        if (MeterReadingCodeTableId != null) {
            stmt.bindLong(1, MeterReadingCodeTableId);
        }
 
        String abcToken = entity.getAbcToken();
        if (abcToken != null) {
            stmt.bindString(2, abcToken);
        }
 
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }
        // Parameter 4 is column index 3 plus one; status is an int and is bound on every call.
        stmt.bindLong(4, entity.getStatus());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
        stmt.bindLong(6, entity.getCodeType());
 
        String meterSerialNo = entity.getMeterSerialNo();
        if (meterSerialNo != null) {
            stmt.bindString(7, meterSerialNo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaMeterReadingCodeTable entity) {
        // Performs the same binding as the DatabaseStatement overload, but on a raw Android
        // SQLiteStatement, so both overloads must change together when a column is added or moved.
        stmt.clearBindings();
 
        Long MeterReadingCodeTableId = entity.getMeterReadingCodeTableId();
        if (MeterReadingCodeTableId != null) {
            stmt.bindLong(1, MeterReadingCodeTableId);
        }
 
        String abcToken = entity.getAbcToken();
        if (abcToken != null) {
            stmt.bindString(2, abcToken);
        }
 
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }
        stmt.bindLong(4, entity.getStatus());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
        stmt.bindLong(6, entity.getCodeType());
 
        String meterSerialNo = entity.getMeterSerialNo();
        if (meterSerialNo != null) {
            stmt.bindString(7, meterSerialNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row: with offset 0 the id
        // comes from column 0, and with offset 3 it comes from column 3. A NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IxriniaMeterReadingCodeTable readEntity(Cursor cursor, int offset) {
        // Text columns pass through isNull checks so that NULL becomes null, while status and
        // codeType are read directly with getInt because the schema makes them NOT NULL.
        IxriniaMeterReadingCodeTable entity = new IxriniaMeterReadingCodeTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // MeterReadingCodeTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // abcToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // month
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reason
            cursor.getInt(offset + 5), // codeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // meterSerialNo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IxriniaMeterReadingCodeTable entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructing
        // overload.
        entity.setMeterReadingCodeTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAbcToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMonth(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setReason(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCodeType(cursor.getInt(offset + 5));
        entity.setMeterSerialNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IxriniaMeterReadingCodeTable entity, long rowId) {
        // rowId is the id SQLite returned for the insert; storing it gives the entity a key, so
        // later update or delete calls can find its row.
        entity.setMeterReadingCodeTableId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IxriniaMeterReadingCodeTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getMeterReadingCodeTableId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(IxriniaMeterReadingCodeTable entity) {
        // Requires a non-null entity; the result is false only while the id field is still null.
        return entity.getMeterReadingCodeTableId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update operations on these entities through the DAO.
        return true;
    }
    
}
