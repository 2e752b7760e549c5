/*
 * Maps RechargeInfoTable objects to rows of the RECHARGE_INFO_TABLE SQLite table through
 * greenDAO's AbstractDao, keyed by the text Token column. createTable and dropTable manage the
 * schema. On writes the base class calls bindValues to copy entity fields into a prepared
 * statement, and on reads it calls readEntity to build or refill entities from cursor rows. Every
 * path relies on one column order, ordinals 0 to 17 in Properties, which fixes the CREATE TABLE
 * column order, the bind positions (ordinal plus one) and the cursor offsets (offset plus
 * ordinal). Dates travel as epoch milliseconds in INTEGER columns, and absent nullable values
 * become SQL NULL.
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
 * DAO for table "RECHARGE_INFO_TABLE".
*/
public class RechargeInfoTableDao extends AbstractDao<RechargeInfoTable, String> {

    /**
     * The same name appears quoted inside createTable and dropTable, so renaming the table means
     * changing all three together.
     */
    public static final String TABLENAME = "RECHARGE_INFO_TABLE";

    /**
     * Properties of entity RechargeInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, property name, primary-key flag and column name;
         * only Token has the flag set, so it is the sole key. Changing an ordinal means changing
         * createTable, both bindValues methods and both readEntity methods in step; for example
         * Amount at ordinal 5 binds at position 6 and reads from offset + 5.
         */
        public final static Property Token = new Property(0, String.class, "Token", true, "TOKEN");
        public final static Property TokenReceiveDateTime = new Property(1, String.class, "TokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        /**
         * Date properties, here and IssueDate, are stored as INTEGER milliseconds rather than as
         * text.
         */
        public final static Property TokenSentDateTime = new Property(2, java.util.Date.class, "TokenSentDateTime", false, "TOKEN_SENT_DATE_TIME");
        public final static Property Status = new Property(3, String.class, "Status", false, "STATUS");
        /**
         * int and long properties map to NOT NULL columns, since a primitive has no null to store.
         */
        public final static Property TransactionStatus = new Property(4, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property Amount = new Property(5, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionID = new Property(6, Long.class, "TransactionID", false, "TRANSACTION_ID");
        public final static Property ModeOfSendingToken = new Property(7, String.class, "ModeOfSendingToken", false, "MODE_OF_SENDING_TOKEN");
        public final static Property IsClear = new Property(8, int.class, "isClear", false, "IS_CLEAR");
        public final static Property TokenCounter = new Property(9, int.class, "TokenCounter", false, "TOKEN_COUNTER");
        public final static Property MeterSerialNumber = new Property(10, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property CurrencyDescription = new Property(11, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property AppRegistrationID = new Property(12, long.class, "AppRegistrationID", false, "APP_REGISTRATION_ID");
        public final static Property IssueDate = new Property(13, java.util.Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property LocalId = new Property(14, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property BLETokenTransStatusCode = new Property(15, int.class, "BLETokenTransStatusCode", false, "BLETOKEN_TRANS_STATUS_CODE");
        public final static Property UpdatedAccountBalance = new Property(16, String.class, "UpdatedAccountBalance", false, "UPDATED_ACCOUNT_BALANCE");
        public final static Property ApiRejectCode = new Property(17, int.class, "ApiRejectCode", false, "API_REJECT_CODE");
    }


    /**
     * Builds the DAO without a session; the second constructor also hands the session to the base
     * class.
     */
    public RechargeInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public RechargeInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TOKEN is TEXT PRIMARY KEY NOT NULL, so every row needs a non-null token, and a plain
        // insert of a token already present violates the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"RECHARGE_INFO_TABLE\" (" +
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 0: Token
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 1: TokenReceiveDateTime
                "\"TOKEN_SENT_DATE_TIME\" INTEGER," + // 2: TokenSentDateTime
                "\"STATUS\" TEXT," + // 3: Status
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 4: TransactionStatus
                "\"AMOUNT\" TEXT," + // 5: Amount
                "\"TRANSACTION_ID\" INTEGER," + // 6: TransactionID
                "\"MODE_OF_SENDING_TOKEN\" TEXT," + // 7: ModeOfSendingToken
                "\"IS_CLEAR\" INTEGER NOT NULL ," + // 8: isClear
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 9: TokenCounter
                "\"METER_SERIAL_NUMBER\" TEXT," + // 10: MeterSerialNumber
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 11: CurrencyDescription
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 12: AppRegistrationID
                "\"ISSUE_DATE\" INTEGER," + // 13: IssueDate
                "\"LOCAL_ID\" INTEGER," + // 14: LocalId
                "\"BLETOKEN_TRANS_STATUS_CODE\" INTEGER NOT NULL ," + // 15: BLETokenTransStatusCode
                "\"UPDATED_ACCOUNT_BALANCE\" TEXT," + // 16: UpdatedAccountBalance
                "\"API_REJECT_CODE\" INTEGER NOT NULL );"); // 17: ApiRejectCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECHARGE_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RechargeInfoTable entity) {
        // Statements are reused between entities, so clearing first makes every skipped nullable
        // field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String Token = entity.getToken();
        if (Token != null) {
            // A null Token is left unbound, i.e. NULL, which the NOT NULL key column rejects on
            // insert.
            stmt.bindString(1, Token);
        }
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(2, TokenReceiveDateTime);
        }
 
        java.util.Date TokenSentDateTime = entity.getTokenSentDateTime();
        if (TokenSentDateTime != null) {
            // getTime gives milliseconds since the epoch, and readEntity turns the stored long
            // back into a Date with the same value, so a Date of 1500 ms is stored as 1500 and
            // read back as 1500.
            stmt.bindLong(3, TokenSentDateTime.getTime());
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }
        // Primitive getters are bound without a null check, matching the NOT NULL INTEGER columns.
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(6, Amount);
        }
 
        Long TransactionID = entity.getTransactionID();
        if (TransactionID != null) {
            // The Long is unboxed here; the null check above keeps a null from reaching it.
            stmt.bindLong(7, TransactionID);
        }
 
        String ModeOfSendingToken = entity.getModeOfSendingToken();
        if (ModeOfSendingToken != null) {
            stmt.bindString(8, ModeOfSendingToken);
        }
        // The int values of isClear and TokenCounter are widened to long for bindLong; SQLite
        // stores both as INTEGER.
        stmt.bindLong(9, entity.getIsClear());
        stmt.bindLong(10, entity.getTokenCounter());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(11, MeterSerialNumber);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(12, CurrencyDescription);
        }
        stmt.bindLong(13, entity.getAppRegistrationID());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(14, IssueDate.getTime());
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(15, LocalId);
        }
        stmt.bindLong(16, entity.getBLETokenTransStatusCode());
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(17, UpdatedAccountBalance);
        }
        // Position 18 is the last of the eighteen columns; adding a column means extending this
        // method and the SQLiteStatement overload below in the same way.
        stmt.bindLong(18, entity.getApiRejectCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RechargeInfoTable entity) {
        // Performs the same binding as the DatabaseStatement overload, but on a raw Android
        // statement; both must bind identical positions, or rows written through one path would
        // read back into the wrong fields.
        stmt.clearBindings();
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(1, Token);
        }
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(2, TokenReceiveDateTime);
        }
 
        java.util.Date TokenSentDateTime = entity.getTokenSentDateTime();
        if (TokenSentDateTime != null) {
            stmt.bindLong(3, TokenSentDateTime.getTime());
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(6, Amount);
        }
 
        Long TransactionID = entity.getTransactionID();
        if (TransactionID != null) {
            stmt.bindLong(7, TransactionID);
        }
 
        String ModeOfSendingToken = entity.getModeOfSendingToken();
        if (ModeOfSendingToken != null) {
            stmt.bindString(8, ModeOfSendingToken);
        }
        stmt.bindLong(9, entity.getIsClear());
        stmt.bindLong(10, entity.getTokenCounter());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(11, MeterSerialNumber);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(12, CurrencyDescription);
        }
        stmt.bindLong(13, entity.getAppRegistrationID());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(14, IssueDate.getTime());
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(15, LocalId);
        }
        stmt.bindLong(16, entity.getBLETokenTransStatusCode());
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(17, UpdatedAccountBalance);
        }
        stmt.bindLong(18, entity.getApiRejectCode());
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this table may be updated.
        return true;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row; the key is the first of
        // them, read as a string, or null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RechargeInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor's order, which must match ordinals 0 to 17.
        // Nullable columns test isNull first so that SQL NULL becomes Java null rather than a zero
        // or an empty value, while NOT NULL columns are read directly as primitives.
        RechargeInfoTable entity = new RechargeInfoTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Token
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // TokenReceiveDateTime
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // TokenSentDateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Status
            cursor.getInt(offset + 4), // TransactionStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Amount
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // TransactionID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ModeOfSendingToken
            cursor.getInt(offset + 8), // isClear
            cursor.getInt(offset + 9), // TokenCounter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // MeterSerialNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // CurrencyDescription
            cursor.getLong(offset + 12), // AppRegistrationID
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // IssueDate
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // LocalId
            cursor.getInt(offset + 15), // BLETokenTransStatusCode
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // UpdatedAccountBalance
            cursor.getInt(offset + 17) // ApiRejectCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RechargeInfoTable entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the
        // constructor-based readEntity above, so a change to one must be mirrored in the other.
        entity.setToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTokenSentDateTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTransactionStatus(cursor.getInt(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionID(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setModeOfSendingToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsClear(cursor.getInt(offset + 8));
        entity.setTokenCounter(cursor.getInt(offset + 9));
        entity.setMeterSerialNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCurrencyDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAppRegistrationID(cursor.getLong(offset + 12));
        entity.setIssueDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setLocalId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setBLETokenTransStatusCode(cursor.getInt(offset + 15));
        entity.setUpdatedAccountBalance(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setApiRejectCode(cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(RechargeInfoTable entity, long rowId) {
        // The key is the Token the entity already holds, so the SQLite rowId is ignored; the text
        // key, not the rowid, identifies the row.
        return entity.getToken();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RechargeInfoTable entity) {
        // Returns null for a null entity instead of reading its token.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RechargeInfoTable entity) {
        // An entity counts as keyed only when its Token is non-null.
        return entity.getToken() != null;
    }

}
