/*
 * Maps MultiTokenInfoTable entities to the MULTI_TOKEN_INFO_TABLE SQLite table through greenDAO's
 * AbstractDao, keyed by the long TransactionNumber. createTable and dropTable manage the schema,
 * bindValues writes an entity into statement parameters, and readKey and both readEntity forms
 * read a cursor row back. All of them share one column order: METER_NUMBER, TOKEN, _id, AMOUNT,
 * TRANSACTION_STATUS, STATUS, TRANSACTION_DATE_TIME, APP_REGISTRATION_ID. A column added or moved
 * must change the DDL, Properties, both bindValues and both readers together. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity.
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
 * DAO for table {@link MultiTokenInfoTable}.
 */
/**
 * Database table for multi token
 */
public class MultiTokenInfoTableDao extends AbstractDao<MultiTokenInfoTable, Long> {

    public static final String TABLENAME = "MULTI_TOKEN_INFO_TABLE";

    /**
     * Properties of entity MultiTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name; the ordinal must equal the cursor offset used by the readers, e.g. MeterNumber is
         * 0 and read at offset + 0.
         */
        public final static Property MeterNumber = new Property(0, String.class, "MeterNumber", false, "METER_NUMBER");
        public final static Property Token = new Property(1, String.class, "Token", false, "TOKEN");
        /**
         * The only property flagged as primary key; it maps to _id rather than a name of its own
         * and sits third, so its cursor offset is 2.
         */
        public final static Property TransactionNumber = new Property(2, long.class, "TransactionNumber", true, "_id");
        public final static Property Amount = new Property(3, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionStatus = new Property(4, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property Status = new Property(5, String.class, "Status", false, "STATUS");
        public final static Property TransactionDateTime = new Property(6, String.class, "TransactionDateTime", false, "TRANSACTION_DATE_TIME");
        public final static Property AppRegistrationId = new Property(7, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
    }


    public MultiTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public MultiTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, creating an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the key an alias of SQLite's rowid, which is why
        // updateKeyAfterInsert can use the row id as the key; the two primitive fields are NOT
        // NULL, text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MULTI_TOKEN_INFO_TABLE\" (" + //
                "\"METER_NUMBER\" TEXT," + // 0: MeterNumber
                "\"TOKEN\" TEXT," + // 1: Token
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 2: TransactionNumber
                "\"AMOUNT\" TEXT," + // 3: Amount
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 4: TransactionStatus
                "\"STATUS\" TEXT," + // 5: Status
                "\"TRANSACTION_DATE_TIME\" TEXT," + // 6: TransactionDateTime
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL );"); // 7: AppRegistrationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MULTI_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MultiTokenInfoTable entity) {
        // Clearing sets every parameter to NULL, so a null string field, whose bind is skipped
        // below, is stored as NULL rather than a value left from an earlier use of the same
        // statement.
        stmt.clearBindings();
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(1, MeterNumber);
        }
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(2, Token);
        }
        // Parameter numbers are 1-based while Property ordinals are 0-based, so TransactionNumber
        // with ordinal 2 binds to parameter 3.
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(4, Amount);
        }
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(6, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(7, TransactionDateTime);
        }
        stmt.bindLong(8, entity.getAppRegistrationId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MultiTokenInfoTable entity) {
        // Same bindings for Android's SQLiteStatement; keep the parameter order in step with the
        // overload above.
        stmt.clearBindings();
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(1, MeterNumber);
        }
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(2, Token);
        }
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(4, Amount);
        }
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(6, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(7, TransactionDateTime);
        }
        stmt.bindLong(8, entity.getAppRegistrationId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is read from cursor column 2; no null check is needed because _id
        // is NOT NULL.
        return cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public MultiTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Text columns go through isNull so SQL NULL becomes a Java null; the long and int columns
        // are read directly, relying on their NOT NULL declarations.
        MultiTokenInfoTable entity = new MultiTokenInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // MeterNumber
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Token
            cursor.getLong(offset + 2), // TransactionNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Amount
            cursor.getInt(offset + 4), // TransactionStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // TransactionDateTime
            cursor.getLong(offset + 7) // AppRegistrationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MultiTokenInfoTable entity, int offset) {
        // Fills an existing entity in place with the same offsets as the constructing reader,
        // overwriting every field including the key.
        entity.setMeterNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTransactionNumber(cursor.getLong(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTransactionStatus(cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionDateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppRegistrationId(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MultiTokenInfoTable entity, long rowId) {
        // The row id SQLite returns after the insert is the _id value, so storing it keeps the
        // entity's key equal to its stored row.
        entity.setTransactionNumber(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MultiTokenInfoTable entity) {
        if(entity != null) {
            return entity.getTransactionNumber();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MultiTokenInfoTable entity) {
        // Throws on every call; a primitive long key has no absent state to report, so callers
        // must not use this check for this entity type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
