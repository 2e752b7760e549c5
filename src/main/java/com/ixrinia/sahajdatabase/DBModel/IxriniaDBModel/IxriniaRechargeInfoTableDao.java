/*
 * Maps IxriniaRechargeInfoTable objects to rows of an SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id in column _id. createTable and dropTable issue the DDL, the two bindValues
 * overloads copy entity fields into statement parameters, and readKey and readEntity rebuild
 * values from a Cursor. A single column order ties these together: Properties ordinal n is cursor
 * column offset + n and statement parameter n + 1. Any column change must therefore be made in
 * Properties, the CREATE statement, both binders and both readers. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity.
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
 * DAO for table "IXRINIA_RECHARGE_INFO_TABLE".
*/
public class IxriniaRechargeInfoTableDao extends AbstractDao<IxriniaRechargeInfoTable, Long> {

    /**
     * The same name is also written as literals inside createTable and dropTable, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "IXRINIA_RECHARGE_INFO_TABLE";

    /**
     * Properties of entity IxriniaRechargeInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; its column _id is what readKey
         * reads at offset + 0.
         */
        public final static Property RechargeInfoTableId = new Property(0, Long.class, "RechargeInfoTableId", true, "_id");
        /**
         * From here on, each ordinal is both the offset added in readEntity and one less than the
         * bind index. For example, Token has ordinal 1, is read at offset + 1 and is bound at
         * parameter 2.
         */
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property TokenReceiveDateTime = new Property(2, String.class, "tokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        public final static Property TokenSentDateTime = new Property(3, String.class, "tokenSentDateTime", false, "TOKEN_SENT_DATE_TIME");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Amount = new Property(5, String.class, "amount", false, "AMOUNT");
        public final static Property TransactionId = new Property(6, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property ModeOfSendingToken = new Property(7, String.class, "modeOfSendingToken", false, "MODE_OF_SENDING_TOKEN");
        /**
         * Declared int.class rather than a boxed type, so the column is NOT NULL, the binders
         * always write it and the readers skip the isNull check; IsClear works the same way.
         */
        public final static Property TokenCounter = new Property(8, int.class, "tokenCounter", false, "TOKEN_COUNTER");
        public final static Property IsClear = new Property(9, int.class, "isClear", false, "IS_CLEAR");
        public final static Property MeterSerialNumber = new Property(10, String.class, "meterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property CurrencyDescription = new Property(11, String.class, "currencyDescription", false, "CURRENCY_DESCRIPTION");
    }


    public IxriniaRechargeInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaRechargeInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the DDL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order from 0 to 11. Because _id is an INTEGER PRIMARY KEY,
        // SQLite picks the key whenever parameter 1 is left NULL on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_RECHARGE_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: RechargeInfoTableId
                "\"TOKEN\" TEXT," + // 1: token
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 2: tokenReceiveDateTime
                "\"TOKEN_SENT_DATE_TIME\" TEXT," + // 3: tokenSentDateTime
                "\"STATUS\" TEXT," + // 4: status
                "\"AMOUNT\" TEXT," + // 5: amount
                "\"TRANSACTION_ID\" TEXT," + // 6: transactionId
                "\"MODE_OF_SENDING_TOKEN\" TEXT," + // 7: modeOfSendingToken
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 8: tokenCounter
                "\"IS_CLEAR\" INTEGER NOT NULL ," + // 9: isClear
                "\"METER_SERIAL_NUMBER\" TEXT," + // 10: meterSerialNumber
                "\"CURRENCY_DESCRIPTION\" TEXT);"); // 11: currencyDescription
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail with an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_RECHARGE_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaRechargeInfoTable entity) {
        // The statement may be reused across entities, so earlier values are cleared first. Any
        // parameter skipped below because its field is null then stays NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long RechargeInfoTableId = entity.getRechargeInfoTableId();
        // A null id is left unbound, so the insert stores NULL in _id and SQLite assigns the next
        // key.
        if (RechargeInfoTableId != null) {
            stmt.bindLong(1, RechargeInfoTableId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String tokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (tokenReceiveDateTime != null) {
            stmt.bindString(3, tokenReceiveDateTime);
        }
 
        String tokenSentDateTime = entity.getTokenSentDateTime();
        if (tokenSentDateTime != null) {
            stmt.bindString(4, tokenSentDateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(7, transactionId);
        }
 
        String modeOfSendingToken = entity.getModeOfSendingToken();
        if (modeOfSendingToken != null) {
            stmt.bindString(8, modeOfSendingToken);
        }
        // The two int values cannot be null, so they are bound unconditionally at parameters 9 and
        // 10 and their NOT NULL columns always receive a value.
        stmt.bindLong(9, entity.getTokenCounter());
        stmt.bindLong(10, entity.getIsClear());
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(11, meterSerialNumber);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(12, currencyDescription);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, for Android's SQLiteStatement;
     * both overloads must keep identical indices and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaRechargeInfoTable entity) {
        stmt.clearBindings();
 
        Long RechargeInfoTableId = entity.getRechargeInfoTableId();
        if (RechargeInfoTableId != null) {
            stmt.bindLong(1, RechargeInfoTableId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String tokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (tokenReceiveDateTime != null) {
            stmt.bindString(3, tokenReceiveDateTime);
        }
 
        String tokenSentDateTime = entity.getTokenSentDateTime();
        if (tokenSentDateTime != null) {
            stmt.bindString(4, tokenSentDateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(7, transactionId);
        }
 
        String modeOfSendingToken = entity.getModeOfSendingToken();
        if (modeOfSendingToken != null) {
            stmt.bindString(8, modeOfSendingToken);
        }
        stmt.bindLong(9, entity.getTokenCounter());
        stmt.bindLong(10, entity.getIsClear());
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(11, meterSerialNumber);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(12, currencyDescription);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. The key comes from
        // column offset + 0 and is returned as null, not 0, when that column holds SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaRechargeInfoTable readEntity(Cursor cursor, int offset) {
        // Reads each column at offset + its ordinal and passes the values in constructor order.
        // For a row whose first column sits at offset 3, amount (ordinal 5) comes from cursor
        // column 8. The two int columns use getInt with no isNull check, relying on their NOT NULL
        // declaration.
        IxriniaRechargeInfoTable entity = new IxriniaRechargeInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // RechargeInfoTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tokenReceiveDateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tokenSentDateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // amount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // transactionId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // modeOfSendingToken
            cursor.getInt(offset + 8), // tokenCounter
            cursor.getInt(offset + 9), // isClear
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // meterSerialNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // currencyDescription
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaRechargeInfoTable entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor-based
        // reader, so the two readers must change together.
        entity.setRechargeInfoTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenSentDateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setModeOfSendingToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTokenCounter(cursor.getInt(offset + 8));
        entity.setIsClear(cursor.getInt(offset + 9));
        entity.setMeterSerialNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCurrencyDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaRechargeInfoTable entity, long rowId) {
        // Receives the row id SQLite returned for the insert. Storing it on the entity makes
        // hasKey true, so later key-based operations address this row.
        entity.setRechargeInfoTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaRechargeInfoTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRechargeInfoTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaRechargeInfoTable entity) {
        // Unlike getKey, this dereferences entity, so a null argument throws NullPointerException.
        // Any non-null id counts as a key, even one not yet in the table.
        return entity.getRechargeInfoTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that objects of this entity type may be changed, for example by having
        // their key written back after an insert.
        return true;
    }
    
}
