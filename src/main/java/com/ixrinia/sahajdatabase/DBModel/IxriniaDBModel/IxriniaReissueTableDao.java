/*
 * Maps IxriniaReissueTable objects to rows of an SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id in column _id. The DDL methods, both bindValues overloads and both readEntity
 * forms share one layout: ordinal n is cursor column offset + n and statement parameter n + 1. Any
 * column change therefore has to be repeated in all of them. Once an insert succeeds, the
 * generated row id is copied into the entity.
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
 * DAO for table "IXRINIA_REISSUE_TABLE".
*/
public class IxriniaReissueTableDao extends AbstractDao<IxriniaReissueTable, Long> {

    /**
     * Repeated as literals in createTable and dropTable, so all three must change together.
     */
    public static final String TABLENAME = "IXRINIA_REISSUE_TABLE";

    /**
     * Properties of entity IxriniaReissueTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, flagged as primary key, stored in column _id.
         */
        public final static Property ReissueTableId = new Property(0, Long.class, "ReissueTableId", true, "_id");
        /**
         * Each ordinal is the readEntity offset and one less than the bind index. For example,
         * ReissuedToken has ordinal 1, is read at offset + 1 and is bound at parameter 2.
         */
        public final static Property ReissuedToken = new Property(1, String.class, "reissuedToken", false, "REISSUED_TOKEN");
        public final static Property TransactionId = new Property(2, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property DateTime = new Property(3, String.class, "dateTime", false, "DATE_TIME");
        public final static Property MeterSerialNumber = new Property(4, String.class, "meterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property Amount = new Property(5, String.class, "amount", false, "AMOUNT");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property CurrencyDescription = new Property(7, String.class, "currencyDescription", false, "CURRENCY_DESCRIPTION");
        /**
         * Declared int.class, so it is the one NOT NULL data column; it is bound at parameter 9
         * with no null check and read at offset + 8 with getInt.
         */
        public final static Property TokenCounterReissue = new Property(8, int.class, "tokenCounterReissue", false, "TOKEN_COUNTER_REISSUE");
    }


    public IxriniaReissueTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaReissueTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Setting ifNotExists to true makes the CREATE a no-op when the table already exists,
        // instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order from 0 to 8. A NULL written to the INTEGER PRIMARY KEY
        // _id makes SQLite assign the next key.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_REISSUE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: ReissueTableId
                "\"REISSUED_TOKEN\" TEXT," + // 1: reissuedToken
                "\"TRANSACTION_ID\" TEXT," + // 2: transactionId
                "\"DATE_TIME\" TEXT," + // 3: dateTime
                "\"METER_SERIAL_NUMBER\" TEXT," + // 4: meterSerialNumber
                "\"AMOUNT\" TEXT," + // 5: amount
                "\"STATUS\" TEXT," + // 6: status
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 7: currencyDescription
                "\"TOKEN_COUNTER_REISSUE\" INTEGER NOT NULL );"); // 8: tokenCounterReissue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_REISSUE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaReissueTable entity) {
        // Clearing first matters because null fields are skipped below. Their parameters must read
        // as NULL, not as a value left over from an earlier entity.
        stmt.clearBindings();
 
        Long ReissueTableId = entity.getReissueTableId();
        // An unsaved entity has a null id, so parameter 1 stays NULL and SQLite generates the key.
        if (ReissueTableId != null) {
            stmt.bindLong(1, ReissueTableId);
        }
 
        String reissuedToken = entity.getReissuedToken();
        if (reissuedToken != null) {
            stmt.bindString(2, reissuedToken);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(3, transactionId);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(4, dateTime);
        }
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(5, meterSerialNumber);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(8, currencyDescription);
        }
        // The counter is an int and cannot be null, so it is always bound, as 0 if it was never
        // set.
        stmt.bindLong(9, entity.getTokenCounterReissue());
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement, with the same indices
     * and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaReissueTable entity) {
        stmt.clearBindings();
 
        Long ReissueTableId = entity.getReissueTableId();
        if (ReissueTableId != null) {
            stmt.bindLong(1, ReissueTableId);
        }
 
        String reissuedToken = entity.getReissuedToken();
        if (reissuedToken != null) {
            stmt.bindString(2, reissuedToken);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(3, transactionId);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(4, dateTime);
        }
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(5, meterSerialNumber);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(8, currencyDescription);
        }
        stmt.bindLong(9, entity.getTokenCounterReissue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; SQL NULL there is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaReissueTable readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal in constructor order. If the row starts at
        // cursor column 2, amount (ordinal 5) is read from column 7 and tokenCounterReissue from
        // column 10. The counter uses getInt without isNull because its column is NOT NULL.
        IxriniaReissueTable entity = new IxriniaReissueTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ReissueTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reissuedToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // transactionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // meterSerialNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // amount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // currencyDescription
            cursor.getInt(offset + 8) // tokenCounterReissue
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaReissueTable entity, int offset) {
        // Refills an existing instance through its setters, using the same offsets as the
        // constructor-based reader.
        entity.setReissueTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReissuedToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTransactionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeterSerialNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCurrencyDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTokenCounterReissue(cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaReissueTable entity, long rowId) {
        // Called with the id SQLite produced for the new row. Writing it into the entity makes
        // hasKey true from then on.
        entity.setReissueTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaReissueTable entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getReissueTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaReissueTable entity) {
        // Requires a non-null entity; a null argument throws NullPointerException. Any non-null id
        // counts as a key.
        return entity.getReissueTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks entity objects as changeable by AbstractDao, for instance to receive their key
        // after an insert.
        return true;
    }
    
}
