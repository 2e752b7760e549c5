/*
 * Maps TokenInfoTable entities to and from the TOKEN_INFO_TABLE SQLite table through greenDAO's
 * AbstractDao, keyed by a Long in the _id column. The Property ordinals, the column order in
 * createTable, the bind positions in both bindValues methods and the cursor offsets in the read
 * methods all describe the same 32 columns in one order, so adding or moving a column means
 * changing every one of them together. Writing turns booleans and Dates into integers and leaves
 * null fields unbound; reading reverses this, and updateKeyAfterInsert copies the new row id back
 * into the entity.
 */
package com.telrarex.sahajdatabase.DBModel;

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
     * The SQL strings in createTable and dropTable spell the table name out again, so renaming the
     * table means changing those strings as well.
     */
    public static final String TABLENAME = "TOKEN_INFO_TABLE";

    /**
     * Properties of entity TokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (the true argument). It maps to
         * SQLite's "_id" column, and its boxed Long type lets an entity that has not yet been
         * saved carry a null key.
         */
        public final static Property AppTokenId = new Property(0, Long.class, "AppTokenId", true, "_id");
        /**
         * A primitive long property, so its column is NOT NULL and readEntity reads it without an
         * isNull check.
         */
        public final static Property TransactionNumber = new Property(1, long.class, "TransactionNumber", false, "TRANSACTION_NUMBER");
        public final static Property MeterSerialNo = new Property(2, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
        public final static Property TokenString = new Property(3, String.class, "TokenString", false, "TOKEN_STRING");
        public final static Property Amount = new Property(4, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionStatus = new Property(5, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property PreTransactionStatus = new Property(6, int.class, "PreTransactionStatus", false, "PRE_TRANSACTION_STATUS");
        public final static Property Status = new Property(7, String.class, "Status", false, "STATUS");
        public final static Property TransactionDateTime = new Property(8, String.class, "TransactionDateTime", false, "TRANSACTION_DATE_TIME");
        public final static Property TokenCounter = new Property(9, int.class, "TokenCounter", false, "TOKEN_COUNTER");
        public final static Property TokenReceiveDateTime = new Property(10, String.class, "TokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        public final static Property TokenSource = new Property(11, int.class, "TokenSource", false, "TOKEN_SOURCE");
        public final static Property TransactionType = new Property(12, int.class, "TransactionType", false, "TRANSACTION_TYPE");
        public final static Property ReasonCode = new Property(13, String.class, "ReasonCode", false, "REASON_CODE");
        public final static Property BalanceDebt = new Property(14, int.class, "BalanceDebt", false, "BALANCE_DEBT");
        public final static Property BalanceCredit = new Property(15, double.class, "BalanceCredit", false, "BALANCE_CREDIT");
        public final static Property DebtDeduction = new Property(16, double.class, "DebtDeduction", false, "DEBT_DEDUCTION");
        public final static Property TariffCode = new Property(17, String.class, "TariffCode", false, "TARIFF_CODE");
        public final static Property CurrencyDescription = new Property(18, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property AppRegistrationId = new Property(19, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * Date properties are stored as INTEGER epoch milliseconds via Date.getTime(), so a Date
         * one second after the epoch is stored as 1000.
         */
        public final static Property TokenIssueDate = new Property(20, Date.class, "TokenIssueDate", false, "TOKEN_ISSUE_DATE");
        /**
         * boolean properties are stored as INTEGER 1 for true and 0 for false.
         */
        public final static Property MarkedToBeDeleted = new Property(21, boolean.class, "MarkedToBeDeleted", false, "MARKED_TO_BE_DELETED");
        public final static Property ServicePointNumber = new Property(22, String.class, "ServicePointNumber", false, "SERVICE_POINT_NUMBER");
        public final static Property ConnectionRefNo = new Property(23, long.class, "ConnectionRefNo", false, "CONNECTION_REF_NO");
        public final static Property SupplyType = new Property(24, int.class, "SupplyType", false, "SUPPLY_TYPE");
        /**
         * A boxed Long, unlike AppRegistrationId and ConnectionRefNo, so LOCAL_ID may hold NULL.
         */
        public final static Property LocalId = new Property(25, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property UpdatedAccountBalance = new Property(26, String.class, "UpdatedAccountBalance", false, "UPDATED_ACCOUNT_BALANCE");
        public final static Property IsTokenStatusSyncedToServer = new Property(27, boolean.class, "IsTokenStatusSyncedToServer", false, "IS_TOKEN_STATUS_SYNCED_TO_SERVER");
        public final static Property SyncedStatusToServerOn = new Property(28, Date.class, "SyncedStatusToServerOn", false, "SYNCED_STATUS_TO_SERVER_ON");
        public final static Property ApiRejectCode = new Property(29, int.class, "ApiRejectCode", false, "API_REJECT_CODE");
        /**
         * A boxed Integer, so TOKEN_TYPE is the only int-like column here that accepts NULL; the
         * primitive int properties all map to NOT NULL columns.
         */
        public final static Property TokenType = new Property(30, Integer.class, "TokenType", false, "TOKEN_TYPE");
        public final static Property AllowSingleSend = new Property(31, boolean.class, "AllowSingleSend", false, "ALLOW_SINGLE_SEND");
    }


    /**
     * Builds the DAO from its config alone; the second constructor also passes a DaoSession to
     * AbstractDao.
     */
    public TokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public TokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "TOKEN_INFO_TABLE"
        // (...), which does nothing on a database that already has the table. With false, a second
        // call fails in SQLite because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL appears on exactly the primitive-typed properties; boxed, String and Date
        // properties get nullable columns. AUTOINCREMENT makes SQLite never reuse the id of a
        // deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: AppTokenId
                "\"TRANSACTION_NUMBER\" INTEGER NOT NULL ," + // 1: TransactionNumber
                "\"METER_SERIAL_NO\" TEXT," + // 2: MeterSerialNo
                "\"TOKEN_STRING\" TEXT," + // 3: TokenString
                "\"AMOUNT\" TEXT," + // 4: Amount
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 5: TransactionStatus
                "\"PRE_TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 6: PreTransactionStatus
                "\"STATUS\" TEXT," + // 7: Status
                "\"TRANSACTION_DATE_TIME\" TEXT," + // 8: TransactionDateTime
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 9: TokenCounter
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 10: TokenReceiveDateTime
                "\"TOKEN_SOURCE\" INTEGER NOT NULL ," + // 11: TokenSource
                "\"TRANSACTION_TYPE\" INTEGER NOT NULL ," + // 12: TransactionType
                "\"REASON_CODE\" TEXT," + // 13: ReasonCode
                "\"BALANCE_DEBT\" INTEGER NOT NULL ," + // 14: BalanceDebt
                "\"BALANCE_CREDIT\" REAL NOT NULL ," + // 15: BalanceCredit
                "\"DEBT_DEDUCTION\" REAL NOT NULL ," + // 16: DebtDeduction
                "\"TARIFF_CODE\" TEXT," + // 17: TariffCode
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 18: CurrencyDescription
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 19: AppRegistrationId
                "\"TOKEN_ISSUE_DATE\" INTEGER," + // 20: TokenIssueDate
                "\"MARKED_TO_BE_DELETED\" INTEGER NOT NULL ," + // 21: MarkedToBeDeleted
                "\"SERVICE_POINT_NUMBER\" TEXT," + // 22: ServicePointNumber
                "\"CONNECTION_REF_NO\" INTEGER NOT NULL ," + // 23: ConnectionRefNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 24: SupplyType
                "\"LOCAL_ID\" INTEGER," + // 25: LocalId
                "\"UPDATED_ACCOUNT_BALANCE\" TEXT," + // 26: UpdatedAccountBalance
                "\"IS_TOKEN_STATUS_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 27: IsTokenStatusSyncedToServer
                "\"SYNCED_STATUS_TO_SERVER_ON\" INTEGER," + // 28: SyncedStatusToServerOn
                "\"API_REJECT_CODE\" INTEGER NOT NULL ," + // 29: ApiRejectCode
                "\"TOKEN_TYPE\" INTEGER," + // 30: TokenType
                "\"ALLOW_SINGLE_SEND\" INTEGER NOT NULL );"); // 31: AllowSingleSend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this becomes DROP TABLE IF EXISTS "TOKEN_INFO_TABLE", which does
        // nothing when the table is absent. Either way, every stored token row is lost when the
        // table exists.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement from one entity through greenDAO's DatabaseStatement
     * wrapper. Parameters are 1-based, one above the Property ordinal.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenInfoTable entity) {
        // Statements can be reused across entities. Clearing first makes every parameter skipped
        // below for a null field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long AppTokenId = entity.getAppTokenId();
        if (AppTokenId != null) {
            // With a null key, position 1 stays NULL, and SQLite assigns a fresh rowid when NULL
            // is inserted into an INTEGER PRIMARY KEY column.
            stmt.bindLong(1, AppTokenId);
        }
        // Primitive getters are bound with no null check, and int values widen to long for
        // bindLong, e.g. a TransactionStatus of 3 binds as 3L at position 6.
        stmt.bindLong(2, entity.getTransactionNumber());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            // Each String column follows the same pattern: bind when non-null, else leave it NULL
            // from clearBindings.
            stmt.bindString(3, MeterSerialNo);
        }
 
        String TokenString = entity.getTokenString();
        if (TokenString != null) {
            stmt.bindString(4, TokenString);
        }
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(5, Amount);
        }
        stmt.bindLong(6, entity.getTransactionStatus());
        stmt.bindLong(7, entity.getPreTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(8, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(9, TransactionDateTime);
        }
        stmt.bindLong(10, entity.getTokenCounter());
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(11, TokenReceiveDateTime);
        }
        stmt.bindLong(12, entity.getTokenSource());
        stmt.bindLong(13, entity.getTransactionType());
 
        String ReasonCode = entity.getReasonCode();
        if (ReasonCode != null) {
            stmt.bindString(14, ReasonCode);
        }
        stmt.bindLong(15, entity.getBalanceDebt());
        // BALANCE_CREDIT and DEBT_DEDUCTION are REAL columns and take doubles, whereas
        // BALANCE_DEBT just above is an INTEGER column.
        stmt.bindDouble(16, entity.getBalanceCredit());
        stmt.bindDouble(17, entity.getDebtDeduction());
 
        String TariffCode = entity.getTariffCode();
        if (TariffCode != null) {
            stmt.bindString(18, TariffCode);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(19, CurrencyDescription);
        }
        stmt.bindLong(20, entity.getAppRegistrationId());
 
        Date TokenIssueDate = entity.getTokenIssueDate();
        if (TokenIssueDate != null) {
            // Only the millisecond count is stored, so a Date of 1000 ms binds 1000 at position 21
            // and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(21, TokenIssueDate.getTime());
        }
        // true binds 1 and false binds 0. readEntity treats any non-zero stored value as true.
        stmt.bindLong(22, entity.getMarkedToBeDeleted() ? 1L: 0L);
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(23, ServicePointNumber);
        }
        stmt.bindLong(24, entity.getConnectionRefNo());
        stmt.bindLong(25, entity.getSupplyType());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(26, LocalId);
        }
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(27, UpdatedAccountBalance);
        }
        stmt.bindLong(28, entity.getIsTokenStatusSyncedToServer() ? 1L: 0L);
 
        Date SyncedStatusToServerOn = entity.getSyncedStatusToServerOn();
        if (SyncedStatusToServerOn != null) {
            // Same millisecond encoding as TokenIssueDate, at position 29 for ordinal 28.
            stmt.bindLong(29, SyncedStatusToServerOn.getTime());
        }
        stmt.bindLong(30, entity.getApiRejectCode());
 
        Integer TokenType = entity.getTokenType();
        if (TokenType != null) {
            // The Integer unboxes and widens to long; a null TokenType leaves position 31 NULL.
            stmt.bindLong(31, TokenType);
        }
        // Position 32 is the last parameter and matches ordinal 31, the final column in
        // createTable.
        stmt.bindLong(32, entity.getAllowSingleSend() ? 1L: 0L);
    }

    /**
     * Binds the same positions with the same null and boolean rules as the DatabaseStatement
     * version above, but for Android's own SQLiteStatement. Both must stay identical, or a row's
     * contents would depend on which statement type wrote it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenInfoTable entity) {
        // Without this, a null field would keep whatever an earlier entity bound at that position.
        stmt.clearBindings();
 
        Long AppTokenId = entity.getAppTokenId();
        if (AppTokenId != null) {
            // Position 1 is left unbound for a null key, so an insert lets SQLite choose the id.
            stmt.bindLong(1, AppTokenId);
        }
        stmt.bindLong(2, entity.getTransactionNumber());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(3, MeterSerialNo);
        }
 
        String TokenString = entity.getTokenString();
        if (TokenString != null) {
            stmt.bindString(4, TokenString);
        }
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(5, Amount);
        }
        stmt.bindLong(6, entity.getTransactionStatus());
        stmt.bindLong(7, entity.getPreTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(8, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(9, TransactionDateTime);
        }
        stmt.bindLong(10, entity.getTokenCounter());
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(11, TokenReceiveDateTime);
        }
        stmt.bindLong(12, entity.getTokenSource());
        stmt.bindLong(13, entity.getTransactionType());
 
        String ReasonCode = entity.getReasonCode();
        if (ReasonCode != null) {
            stmt.bindString(14, ReasonCode);
        }
        stmt.bindLong(15, entity.getBalanceDebt());
        stmt.bindDouble(16, entity.getBalanceCredit());
        stmt.bindDouble(17, entity.getDebtDeduction());
 
        String TariffCode = entity.getTariffCode();
        if (TariffCode != null) {
            stmt.bindString(18, TariffCode);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(19, CurrencyDescription);
        }
        stmt.bindLong(20, entity.getAppRegistrationId());
 
        Date TokenIssueDate = entity.getTokenIssueDate();
        if (TokenIssueDate != null) {
            // Epoch milliseconds again, mirroring the other bindValues method.
            stmt.bindLong(21, TokenIssueDate.getTime());
        }
        stmt.bindLong(22, entity.getMarkedToBeDeleted() ? 1L: 0L);
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(23, ServicePointNumber);
        }
        stmt.bindLong(24, entity.getConnectionRefNo());
        stmt.bindLong(25, entity.getSupplyType());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(26, LocalId);
        }
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(27, UpdatedAccountBalance);
        }
        stmt.bindLong(28, entity.getIsTokenStatusSyncedToServer() ? 1L: 0L);
 
        Date SyncedStatusToServerOn = entity.getSyncedStatusToServerOn();
        if (SyncedStatusToServerOn != null) {
            stmt.bindLong(29, SyncedStatusToServerOn.getTime());
        }
        stmt.bindLong(30, entity.getApiRejectCode());
 
        Integer TokenType = entity.getTokenType();
        if (TokenType != null) {
            stmt.bindLong(31, TokenType);
        }
        // true becomes 1L and false 0L, at position 32 as in the other overload.
        stmt.bindLong(32, entity.getAllowSingleSend() ? 1L: 0L);
    }

    /**
     * Reads just the key from a row whose columns begin at offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL column gives a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the row whose columns start at offset; with offset 0, TokenType is
     * column 30, and with offset 5 it is column 35. The arguments are positional and must follow
     * TokenInfoTable's constructor parameter order.
     */
    @Override
    public TokenInfoTable readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so null survives a save-and-load round
        // trip; NOT NULL columns are read directly. Boolean columns use getShort(...) != 0, so a
        // stored 1 reads back as true and 0 as false.
        TokenInfoTable entity = new TokenInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // AppTokenId
            cursor.getLong(offset + 1), // TransactionNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterSerialNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // TokenString
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Amount
            cursor.getInt(offset + 5), // TransactionStatus
            cursor.getInt(offset + 6), // PreTransactionStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // TransactionDateTime
            cursor.getInt(offset + 9), // TokenCounter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // TokenReceiveDateTime
            cursor.getInt(offset + 11), // TokenSource
            cursor.getInt(offset + 12), // TransactionType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ReasonCode
            cursor.getInt(offset + 14), // BalanceDebt
            cursor.getDouble(offset + 15), // BalanceCredit
            cursor.getDouble(offset + 16), // DebtDeduction
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // TariffCode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // CurrencyDescription
            cursor.getLong(offset + 19), // AppRegistrationId
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // TokenIssueDate
            cursor.getShort(offset + 21) != 0, // MarkedToBeDeleted
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // ServicePointNumber
            cursor.getLong(offset + 23), // ConnectionRefNo
            cursor.getInt(offset + 24), // SupplyType
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // LocalId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // UpdatedAccountBalance
            cursor.getShort(offset + 27) != 0, // IsTokenStatusSyncedToServer
            cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)), // SyncedStatusToServerOn
            cursor.getInt(offset + 29), // ApiRejectCode
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // TokenType
            cursor.getShort(offset + 31) != 0 // AllowSingleSend
        );
        // Hands back a fully populated entity; greenDAO may pair it with its key from readKey.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity, the key included, using the same column layout
     * as the constructor-based readEntity above. Any change to one of these two methods must be
     * made in the other.
     */
    @Override
    public void readEntity(Cursor cursor, TokenInfoTable entity, int offset) {
        // The key is restored first, and a NULL column resets it to null.
        entity.setAppTokenId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTransactionNumber(cursor.getLong(offset + 1));
        entity.setMeterSerialNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenString(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransactionStatus(cursor.getInt(offset + 5));
        entity.setPreTransactionStatus(cursor.getInt(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTransactionDateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTokenCounter(cursor.getInt(offset + 9));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTokenSource(cursor.getInt(offset + 11));
        entity.setTransactionType(cursor.getInt(offset + 12));
        entity.setReasonCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBalanceDebt(cursor.getInt(offset + 14));
        entity.setBalanceCredit(cursor.getDouble(offset + 15));
        entity.setDebtDeduction(cursor.getDouble(offset + 16));
        entity.setTariffCode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCurrencyDescription(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAppRegistrationId(cursor.getLong(offset + 19));
        // A NULL column clears the date; otherwise a stored 1000 becomes a Date 1000 ms after the
        // epoch.
        entity.setTokenIssueDate(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        // Any non-zero stored value sets the flag true.
        entity.setMarkedToBeDeleted(cursor.getShort(offset + 21) != 0);
        entity.setServicePointNumber(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setConnectionRefNo(cursor.getLong(offset + 23));
        entity.setSupplyType(cursor.getInt(offset + 24));
        entity.setLocalId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setUpdatedAccountBalance(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIsTokenStatusSyncedToServer(cursor.getShort(offset + 27) != 0);
        entity.setSyncedStatusToServerOn(cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)));
        entity.setApiRejectCode(cursor.getInt(offset + 29));
        entity.setTokenType(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        // offset + 31 is the last column, matching bind position 32.
        entity.setAllowSingleSend(cursor.getShort(offset + 31) != 0);
     }
    
    /**
     * Runs after an insert with the row id SQLite assigned.
     */
    @Override
    protected final Long updateKeyAfterInsert(TokenInfoTable entity, long rowId) {
        // The new row id is written back into the entity, so later update or delete calls can find
        // the row by key. For example, the first insert into a new table gets rowId 1, and
        // AppTokenId becomes 1.
        entity.setAppTokenId(rowId);
        return rowId;
    }
    
    /**
     * Gives null both for a null entity and for an unsaved entity whose AppTokenId is still null.
     */
    @Override
    public Long getKey(TokenInfoTable entity) {
        if(entity != null) {
            return entity.getAppTokenId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity directly, so callers must pass a non-null entity. An
     * entity whose AppTokenId is null reports false.
     */
    @Override
    public boolean hasKey(TokenInfoTable entity) {
        return entity.getAppTokenId() != null;
    }

    /**
     * Returns true, in line with the TokenInfoTable setters that updateKeyAfterInsert and the
     * in-place readEntity call.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
