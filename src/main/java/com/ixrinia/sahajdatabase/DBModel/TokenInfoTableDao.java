/*
 * Maps TokenInfoTable objects to rows of a 33-column SQLite table through greenDAO and back.
 * Properties gives each field a column index and name. createTable defines the columns in the same
 * order. Both bindValues methods write an entity's fields into an insert or update statement at
 * bind index = property index + 1. The readEntity methods read them back from a cursor at offset +
 * property index. After an insert, the generated row id is written into AppTokenId. The index
 * order must match across Properties, createTable, bindValues and readEntity, so adding, removing
 * or reordering a column means changing all of them together.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TOKEN_INFO_TABLE".
*/
public class TokenInfoTableDao extends AbstractDao<TokenInfoTable, Long> {

    /**
     * Table name, shared with the literal quoted inside createTable and dropTable; renaming the
     * table means changing those strings as well.
     */
    public static final String TABLENAME = "TOKEN_INFO_TABLE";

    /**
     * Properties of entity TokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary-key property, the only one whose fourth argument is true. It maps to the "_id"
         * column and is a nullable Long so a new entity can be inserted without an id and receive
         * one from AUTOINCREMENT.
         */
        public final static Property AppTokenId = new Property(0, Long.class, "AppTokenId", true, "_id");
        public final static Property MerchantTransId = new Property(1, String.class, "MerchantTransId", false, "MERCHANT_TRANS_ID");
        public final static Property TransactionNumber = new Property(2, long.class, "TransactionNumber", false, "TRANSACTION_NUMBER");
        public final static Property MeterSerialNo = new Property(3, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
        public final static Property TokenString = new Property(4, String.class, "TokenString", false, "TOKEN_STRING");
        public final static Property Amount = new Property(5, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionStatus = new Property(6, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property PreTransactionStatus = new Property(7, int.class, "PreTransactionStatus", false, "PRE_TRANSACTION_STATUS");
        public final static Property Status = new Property(8, String.class, "Status", false, "STATUS");
        public final static Property TransactionDateTime = new Property(9, String.class, "TransactionDateTime", false, "TRANSACTION_DATE_TIME");
        public final static Property TokenCounter = new Property(10, int.class, "TokenCounter", false, "TOKEN_COUNTER");
        public final static Property TokenReceiveDateTime = new Property(11, String.class, "TokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        public final static Property TokenSource = new Property(12, int.class, "TokenSource", false, "TOKEN_SOURCE");
        public final static Property TransactionType = new Property(13, int.class, "TransactionType", false, "TRANSACTION_TYPE");
        public final static Property ReasonCode = new Property(14, String.class, "ReasonCode", false, "REASON_CODE");
        public final static Property BalanceDebt = new Property(15, int.class, "BalanceDebt", false, "BALANCE_DEBT");
        public final static Property BalanceCredit = new Property(16, double.class, "BalanceCredit", false, "BALANCE_CREDIT");
        public final static Property DebtDeduction = new Property(17, double.class, "DebtDeduction", false, "DEBT_DEDUCTION");
        public final static Property TariffCode = new Property(18, String.class, "TariffCode", false, "TARIFF_CODE");
        public final static Property CurrencyDescription = new Property(19, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property AppRegistrationId = new Property(20, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * Date properties are stored as INTEGER columns holding Date.getTime() milliseconds, not
         * as text.
         */
        public final static Property TokenIssueDate = new Property(21, Date.class, "TokenIssueDate", false, "TOKEN_ISSUE_DATE");
        /**
         * Boolean properties are stored as INTEGER NOT NULL holding 1 for true and 0 for false.
         */
        public final static Property MarkedToBeDeleted = new Property(22, boolean.class, "MarkedToBeDeleted", false, "MARKED_TO_BE_DELETED");
        public final static Property ServicePointNumber = new Property(23, String.class, "ServicePointNumber", false, "SERVICE_POINT_NUMBER");
        public final static Property ConnectionRefNo = new Property(24, long.class, "ConnectionRefNo", false, "CONNECTION_REF_NO");
        public final static Property SupplyType = new Property(25, int.class, "SupplyType", false, "SUPPLY_TYPE");
        /**
         * A nullable Long, unlike the primitive long columns, so its column allows NULL and reads
         * back as null.
         */
        public final static Property LocalId = new Property(26, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property UpdatedAccountBalance = new Property(27, String.class, "UpdatedAccountBalance", false, "UPDATED_ACCOUNT_BALANCE");
        public final static Property IsTokenStatusSyncedToServer = new Property(28, boolean.class, "IsTokenStatusSyncedToServer", false, "IS_TOKEN_STATUS_SYNCED_TO_SERVER");
        public final static Property SyncedStatusToServerOn = new Property(29, Date.class, "SyncedStatusToServerOn", false, "SYNCED_STATUS_TO_SERVER_ON");
        public final static Property ApiRejectCode = new Property(30, int.class, "ApiRejectCode", false, "API_REJECT_CODE");
        /**
         * Integer rather than int, so this column allows NULL, and bindValues skips it and
         * readEntity returns null when empty.
         */
        public final static Property TokenType = new Property(31, Integer.class, "TokenType", false, "TOKEN_TYPE");
        public final static Property AllowSingleSend = new Property(32, boolean.class, "AllowSingleSend", false, "ALLOW_SINGLE_SEND");
    }


    /**
     * Builds the DAO from greenDAO's table configuration only, with no owning session.
     */
    public TokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to the base class along with the configuration.
     */
    public TokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS
        // "TOKEN_INFO_TABLE" (", so calling it on a database that already has the table does
        // nothing. With false, the same call fails because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by Java primitives (long, int, double, boolean) are declared NOT NULL,
        // because bindValues always binds them. Columns backed by String, Long, Integer or Date
        // may hold NULL. "_id" is INTEGER PRIMARY KEY, so in SQLite it is the row id itself.
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: AppTokenId
                "\"MERCHANT_TRANS_ID\" TEXT," + // 1: MerchantTransId
                "\"TRANSACTION_NUMBER\" INTEGER NOT NULL ," + // 2: TransactionNumber
                "\"METER_SERIAL_NO\" TEXT," + // 3: MeterSerialNo
                "\"TOKEN_STRING\" TEXT," + // 4: TokenString
                "\"AMOUNT\" TEXT," + // 5: Amount
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 6: TransactionStatus
                "\"PRE_TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 7: PreTransactionStatus
                "\"STATUS\" TEXT," + // 8: Status
                "\"TRANSACTION_DATE_TIME\" TEXT," + // 9: TransactionDateTime
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 10: TokenCounter
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 11: TokenReceiveDateTime
                "\"TOKEN_SOURCE\" INTEGER NOT NULL ," + // 12: TokenSource
                "\"TRANSACTION_TYPE\" INTEGER NOT NULL ," + // 13: TransactionType
                "\"REASON_CODE\" TEXT," + // 14: ReasonCode
                "\"BALANCE_DEBT\" INTEGER NOT NULL ," + // 15: BalanceDebt
                "\"BALANCE_CREDIT\" REAL NOT NULL ," + // 16: BalanceCredit
                "\"DEBT_DEDUCTION\" REAL NOT NULL ," + // 17: DebtDeduction
                "\"TARIFF_CODE\" TEXT," + // 18: TariffCode
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 19: CurrencyDescription
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 20: AppRegistrationId
                "\"TOKEN_ISSUE_DATE\" INTEGER," + // 21: TokenIssueDate
                "\"MARKED_TO_BE_DELETED\" INTEGER NOT NULL ," + // 22: MarkedToBeDeleted
                "\"SERVICE_POINT_NUMBER\" TEXT," + // 23: ServicePointNumber
                "\"CONNECTION_REF_NO\" INTEGER NOT NULL ," + // 24: ConnectionRefNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 25: SupplyType
                "\"LOCAL_ID\" INTEGER," + // 26: LocalId
                "\"UPDATED_ACCOUNT_BALANCE\" TEXT," + // 27: UpdatedAccountBalance
                "\"IS_TOKEN_STATUS_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 28: IsTokenStatusSyncedToServer
                "\"SYNCED_STATUS_TO_SERVER_ON\" INTEGER," + // 29: SyncedStatusToServerOn
                "\"API_REJECT_CODE\" INTEGER NOT NULL ," + // 30: ApiRejectCode
                "\"TOKEN_TYPE\" INTEGER," + // 31: TokenType
                "\"ALLOW_SINGLE_SEND\" INTEGER NOT NULL );"); // 32: AllowSingleSend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is not an error; with false, SQLite
        // reports an error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO DatabaseStatement whose placeholders follow the createTable column order.
     * Parameters are 1-based, so property index 0 (AppTokenId) binds to 1 and index 32
     * (AllowSingleSend) to 33.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenInfoTable entity) {
        // Bindings from a previous entity would otherwise stay on a reused statement. After
        // clearing, any parameter the code skips below is NULL.
        stmt.clearBindings();
 
        // A null id is left unbound and so inserted as NULL, which lets AUTOINCREMENT pick the
        // next id. A non-null id is written as given.
        Long AppTokenId = entity.getAppTokenId();
        if (AppTokenId != null) {
            stmt.bindLong(1, AppTokenId);
        }
 
        String MerchantTransId = entity.getMerchantTransId();
        if (MerchantTransId != null) {
            stmt.bindString(2, MerchantTransId);
        }
        // Primitive fields have no null check and are always bound; this one goes to parameter 3
        // because its property index is 2.
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(4, MeterSerialNo);
        }
 
        String TokenString = entity.getTokenString();
        if (TokenString != null) {
            stmt.bindString(5, TokenString);
        }
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(6, Amount);
        }
        stmt.bindLong(7, entity.getTransactionStatus());
        stmt.bindLong(8, entity.getPreTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(9, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(10, TransactionDateTime);
        }
        stmt.bindLong(11, entity.getTokenCounter());
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(12, TokenReceiveDateTime);
        }
        stmt.bindLong(13, entity.getTokenSource());
        stmt.bindLong(14, entity.getTransactionType());
 
        String ReasonCode = entity.getReasonCode();
        if (ReasonCode != null) {
            stmt.bindString(15, ReasonCode);
        }
        stmt.bindLong(16, entity.getBalanceDebt());
        // The two double fields use bindDouble to match their REAL columns; every other numeric
        // field is bound as a long.
        stmt.bindDouble(17, entity.getBalanceCredit());
        stmt.bindDouble(18, entity.getDebtDeduction());
 
        String TariffCode = entity.getTariffCode();
        if (TariffCode != null) {
            stmt.bindString(19, TariffCode);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(20, CurrencyDescription);
        }
        stmt.bindLong(21, entity.getAppRegistrationId());
 
        // A Date becomes its epoch milliseconds. For example, getTime() of 1000 binds 1000 to
        // parameter 22 (property index 21), and readEntity turns it back into new Date(1000).
        Date TokenIssueDate = entity.getTokenIssueDate();
        if (TokenIssueDate != null) {
            stmt.bindLong(22, TokenIssueDate.getTime());
        }
        // true binds 1L and false binds 0L, matching the INTEGER column and the getShort(...) != 0
        // test used when reading.
        stmt.bindLong(23, entity.getMarkedToBeDeleted() ? 1L: 0L);
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(24, ServicePointNumber);
        }
        stmt.bindLong(25, entity.getConnectionRefNo());
        stmt.bindLong(26, entity.getSupplyType());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(27, LocalId);
        }
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(28, UpdatedAccountBalance);
        }
        // Stored as 1 or 0 like the other booleans, at parameter 29 for property index 28.
        stmt.bindLong(29, entity.getIsTokenStatusSyncedToServer() ? 1L: 0L);
 
        Date SyncedStatusToServerOn = entity.getSyncedStatusToServerOn();
        if (SyncedStatusToServerOn != null) {
            stmt.bindLong(30, SyncedStatusToServerOn.getTime());
        }
        stmt.bindLong(31, entity.getApiRejectCode());
 
        // The Integer is unboxed to a long for binding. A null TokenType stays NULL in the column
        // instead of being written as 0.
        Integer TokenType = entity.getTokenType();
        if (TokenType != null) {
            stmt.bindLong(32, TokenType);
        }
        // Last parameter, 33, matching the final column in createTable; the statement is complete
        // only when all 33 positions follow this order.
        stmt.bindLong(33, entity.getAllowSingleSend() ? 1L: 0L);
    }

    /**
     * Same field-by-field binding as the DatabaseStatement overload, applied to Android's
     * SQLiteStatement. The two bodies must stay identical in order and null handling, or rows
     * written through one path would differ from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenInfoTable entity) {
        // Clears earlier values so skipped nullable fields bind as NULL, as in the other overload.
        stmt.clearBindings();
 
        // An unbound null id here also leaves the primary key to AUTOINCREMENT.
        Long AppTokenId = entity.getAppTokenId();
        if (AppTokenId != null) {
            stmt.bindLong(1, AppTokenId);
        }
 
        String MerchantTransId = entity.getMerchantTransId();
        if (MerchantTransId != null) {
            stmt.bindString(2, MerchantTransId);
        }
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(4, MeterSerialNo);
        }
 
        String TokenString = entity.getTokenString();
        if (TokenString != null) {
            stmt.bindString(5, TokenString);
        }
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(6, Amount);
        }
        stmt.bindLong(7, entity.getTransactionStatus());
        stmt.bindLong(8, entity.getPreTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(9, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(10, TransactionDateTime);
        }
        stmt.bindLong(11, entity.getTokenCounter());
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(12, TokenReceiveDateTime);
        }
        stmt.bindLong(13, entity.getTokenSource());
        stmt.bindLong(14, entity.getTransactionType());
 
        String ReasonCode = entity.getReasonCode();
        if (ReasonCode != null) {
            stmt.bindString(15, ReasonCode);
        }
        stmt.bindLong(16, entity.getBalanceDebt());
        stmt.bindDouble(17, entity.getBalanceCredit());
        stmt.bindDouble(18, entity.getDebtDeduction());
 
        String TariffCode = entity.getTariffCode();
        if (TariffCode != null) {
            stmt.bindString(19, TariffCode);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(20, CurrencyDescription);
        }
        stmt.bindLong(21, entity.getAppRegistrationId());
 
        // Epoch-millisecond conversion, the same as the other overload, so both paths store dates
        // the same way.
        Date TokenIssueDate = entity.getTokenIssueDate();
        if (TokenIssueDate != null) {
            stmt.bindLong(22, TokenIssueDate.getTime());
        }
        stmt.bindLong(23, entity.getMarkedToBeDeleted() ? 1L: 0L);
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(24, ServicePointNumber);
        }
        stmt.bindLong(25, entity.getConnectionRefNo());
        stmt.bindLong(26, entity.getSupplyType());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(27, LocalId);
        }
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(28, UpdatedAccountBalance);
        }
        stmt.bindLong(29, entity.getIsTokenStatusSyncedToServer() ? 1L: 0L);
 
        Date SyncedStatusToServerOn = entity.getSyncedStatusToServerOn();
        if (SyncedStatusToServerOn != null) {
            stmt.bindLong(30, SyncedStatusToServerOn.getTime());
        }
        stmt.bindLong(31, entity.getApiRejectCode());
 
        // Null skips the bind so the column stays NULL; otherwise the Integer is written as a
        // long.
        Integer TokenType = entity.getTokenType();
        if (TokenType != null) {
            stmt.bindLong(32, TokenType);
        }
        stmt.bindLong(33, entity.getAllowSingleSend() ? 1L: 0L);
    }

    /**
     * Reads only the primary key, found in the first of this entity's columns at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the "_id" column is NULL instead of the 0 that a bare getLong would
        // give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one cursor row, reading 33 consecutive columns starting at offset
     * in createTable order.
     */
    @Override
    public TokenInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments are passed in property-index order, so the constructor's parameter order must
        // match the column order. Nullable columns are checked with isNull first and become null.
        // NOT NULL primitive columns are read directly. Dates are rebuilt from milliseconds, and
        // booleans are true for any non-zero value.
        TokenInfoTable entity = new TokenInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // AppTokenId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MerchantTransId
            cursor.getLong(offset + 2), // TransactionNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterSerialNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // TokenString
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Amount
            cursor.getInt(offset + 6), // TransactionStatus
            cursor.getInt(offset + 7), // PreTransactionStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // TransactionDateTime
            cursor.getInt(offset + 10), // TokenCounter
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // TokenReceiveDateTime
            cursor.getInt(offset + 12), // TokenSource
            cursor.getInt(offset + 13), // TransactionType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ReasonCode
            cursor.getInt(offset + 15), // BalanceDebt
            cursor.getDouble(offset + 16), // BalanceCredit
            cursor.getDouble(offset + 17), // DebtDeduction
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // TariffCode
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // CurrencyDescription
            cursor.getLong(offset + 20), // AppRegistrationId
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // TokenIssueDate
            cursor.getShort(offset + 22) != 0, // MarkedToBeDeleted
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // ServicePointNumber
            cursor.getLong(offset + 24), // ConnectionRefNo
            cursor.getInt(offset + 25), // SupplyType
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // LocalId
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // UpdatedAccountBalance
            cursor.getShort(offset + 28) != 0, // IsTokenStatusSyncedToServer
            cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)), // SyncedStatusToServerOn
            cursor.getInt(offset + 30), // ApiRejectCode
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // TokenType
            cursor.getShort(offset + 32) != 0 // AllowSingleSend
        );
        // Returns a fresh instance on every call; nothing is cached here.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor row at offset, using the same
     * column mapping and null handling as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, TokenInfoTable entity, int offset) {
        // Sets the id to null when the column is NULL, so an entity read this way reports hasKey
        // false.
        entity.setAppTokenId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMerchantTransId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTransactionNumber(cursor.getLong(offset + 2));
        entity.setMeterSerialNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTokenString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionStatus(cursor.getInt(offset + 6));
        entity.setPreTransactionStatus(cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTransactionDateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTokenCounter(cursor.getInt(offset + 10));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTokenSource(cursor.getInt(offset + 12));
        entity.setTransactionType(cursor.getInt(offset + 13));
        entity.setReasonCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBalanceDebt(cursor.getInt(offset + 15));
        entity.setBalanceCredit(cursor.getDouble(offset + 16));
        entity.setDebtDeduction(cursor.getDouble(offset + 17));
        entity.setTariffCode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCurrencyDescription(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppRegistrationId(cursor.getLong(offset + 20));
        // Dates are recreated from stored milliseconds; a NULL column sets the field to null
        // rather than to the epoch.
        entity.setTokenIssueDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setMarkedToBeDeleted(cursor.getShort(offset + 22) != 0);
        entity.setServicePointNumber(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setConnectionRefNo(cursor.getLong(offset + 24));
        entity.setSupplyType(cursor.getInt(offset + 25));
        entity.setLocalId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setUpdatedAccountBalance(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setIsTokenStatusSyncedToServer(cursor.getShort(offset + 28) != 0);
        entity.setSyncedStatusToServerOn(cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)));
        entity.setApiRejectCode(cursor.getInt(offset + 30));
        // Keeps NULL as a null Integer instead of collapsing it to 0, preserving the difference
        // between no token type and type 0.
        entity.setTokenType(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        // Last column at offset + 32; after this call all 33 fields reflect the row.
        entity.setAllowSingleSend(cursor.getShort(offset + 32) != 0);
     }
    
    /**
     * Called after an insert with the SQLite row id. Because "_id" is INTEGER PRIMARY KEY, that
     * row id is the new primary key. It is stored on the entity, so a later update or delete of
     * the same object targets this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(TokenInfoTable entity, long rowId) {
        // An entity inserted with a null id, which then receives row id 7, has getAppTokenId()
        // return 7 afterwards.
        entity.setAppTokenId(rowId);
        return rowId;
    }
    
    /**
     * Returns the primary key used for updates, deletes and lookups by key.
     */
    @Override
    public Long getKey(TokenInfoTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getAppTokenId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already carries a primary key. A new object with a null
     * AppTokenId gives false.
     */
    @Override
    public boolean hasKey(TokenInfoTable entity) {
        // Unlike getKey, this dereferences the entity directly and expects it to be non-null.
        return entity.getAppTokenId() != null;
    }

    /**
     * Returning true marks these entities as updatable in place through this DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
