/*
 * Stores RefundTokenInfoTable entities as rows of a 17-column SQLite table through greenDAO's
 * AbstractDao, keyed by the text TOKEN column. Four things follow the same column positions and
 * must change together if a column is added or moved: the Properties ordinals, the CREATE TABLE
 * order, the 1-based parameter indexes in bindValues and the cursor offsets in readEntity. On
 * writes, bindValues copies entity fields into a prepared statement. On reads, readEntity either
 * builds a new entity or fills an existing one. Dates are kept as epoch milliseconds and the
 * boolean as 0 or 1.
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
 * Keyed by String, so the TOKEN value itself, not the SQLite row id, identifies a row.
 */
public class RefundTokenInfoTableDao extends AbstractDao<RefundTokenInfoTable, String> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "REFUND_TOKEN_INFO_TABLE";

    /**
     * Properties of entity RefundTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal (column position), Java type, property name, primary-key
         * flag and SQL column name. Primitive types here become NOT NULL columns, and wrapper
         * types become nullable ones.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property ServicePointNo = new Property(2, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(3, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(4, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(5, int.class, "MeterVariantId", false, "METER_VARIANT_ID");
        /**
         * The only property whose primary-key flag is true.
         */
        public final static Property Token = new Property(6, String.class, "Token", true, "TOKEN");
        public final static Property PaymentMode = new Property(7, int.class, "PaymentMode", false, "PAYMENT_MODE");
        public final static Property Remarks = new Property(8, String.class, "Remarks", false, "REMARKS");
        public final static Property JobId = new Property(9, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(10, Long.class, "TransactionId", false, "TRANSACTION_ID");
        /**
         * Date properties are held in INTEGER columns as milliseconds since the epoch.
         */
        public final static Property RefundIssueDate = new Property(11, Date.class, "RefundIssueDate", false, "REFUND_ISSUE_DATE");
        public final static Property TransactionDate = new Property(12, Date.class, "TransactionDate", false, "TRANSACTION_DATE");
        public final static Property RefundAmount = new Property(13, Double.class, "RefundAmount", false, "REFUND_AMOUNT");
        public final static Property CreditAccountBalance = new Property(14, Double.class, "CreditAccountBalance", false, "CREDIT_ACCOUNT_BALANCE");
        /**
         * A Java boolean held in an INTEGER NOT NULL column as 1 or 0.
         */
        public final static Property IsRefundProcessed = new Property(15, boolean.class, "IsRefundProcessed", false, "IS_REFUND_PROCESSED");
        public final static Property LastUpdatedOn = new Property(16, Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
    }


    /**
     * Builds the DAO without a session.
     */
    public RefundTokenInfoTableDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO with the owning DaoSession, which the base class keeps.
     */
    public RefundTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds quietly when the table already exists; with
        // false, creating it a second time fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns for primitive fields are NOT NULL because those fields can never hold null;
        // TOKEN is also NOT NULL as the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"REFUND_TOKEN_INFO_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"SERVICE_POINT_NO\" TEXT," + // 2: ServicePointNo
                "\"METER_NO\" TEXT," + // 3: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 5: MeterVariantId
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 6: Token
                "\"PAYMENT_MODE\" INTEGER NOT NULL ," + // 7: PaymentMode
                "\"REMARKS\" TEXT," + // 8: Remarks
                "\"JOB_ID\" INTEGER," + // 9: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 10: TransactionId
                "\"REFUND_ISSUE_DATE\" INTEGER," + // 11: RefundIssueDate
                "\"TRANSACTION_DATE\" INTEGER," + // 12: TransactionDate
                "\"REFUND_AMOUNT\" REAL," + // 13: RefundAmount
                "\"CREDIT_ACCOUNT_BALANCE\" REAL," + // 14: CreditAccountBalance
                "\"IS_REFUND_PROCESSED\" INTEGER NOT NULL ," + // 15: IsRefundProcessed
                "\"LAST_UPDATED_ON\" INTEGER);"); // 16: LastUpdatedOn
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REFUND_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RefundTokenInfoTable entity) {
        // Clearing first sets every parameter to NULL. A null field skipped below is then written
        // as NULL instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
        // Parameter indexes are the Property ordinal plus one, e.g. LocalId has ordinal 1 and is
        // bound at index 2.
        stmt.bindLong(1, entity.getAppRegistrationId());

        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        // Primitive fields are bound unconditionally because they cannot be null.
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getMeterVariantId());

        // A null Token leaves parameter 7 NULL, which the NOT NULL primary key of TOKEN rejects.
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(7, Token);
        }
        stmt.bindLong(8, entity.getPaymentMode());

        String Remarks = entity.getRemarks();
        if (Remarks != null) {
            stmt.bindString(9, Remarks);
        }

        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(10, JobId);
        }

        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(11, TransactionId);
        }

        Date RefundIssueDate = entity.getRefundIssueDate();
        if (RefundIssueDate != null) {
            // Stored as milliseconds. For example, a Date one second after the epoch is bound as
            // 1000.
            stmt.bindLong(12, RefundIssueDate.getTime());
        }

        Date TransactionDate = entity.getTransactionDate();
        if (TransactionDate != null) {
            stmt.bindLong(13, TransactionDate.getTime());
        }

        Double RefundAmount = entity.getRefundAmount();
        if (RefundAmount != null) {
            stmt.bindDouble(14, RefundAmount);
        }

        Double CreditAccountBalance = entity.getCreditAccountBalance();
        if (CreditAccountBalance != null) {
            stmt.bindDouble(15, CreditAccountBalance);
        }
        // true is stored as 1 and false as 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(16, entity.getIsRefundProcessed() ? 1L : 0L);

        Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RefundTokenInfoTable entity) {
        // Same binding as the DatabaseStatement variant above, for a raw Android SQLiteStatement.
        // The two must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());

        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getMeterVariantId());

        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(7, Token);
        }
        stmt.bindLong(8, entity.getPaymentMode());

        String Remarks = entity.getRemarks();
        if (Remarks != null) {
            stmt.bindString(9, Remarks);
        }

        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(10, JobId);
        }

        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(11, TransactionId);
        }

        Date RefundIssueDate = entity.getRefundIssueDate();
        if (RefundIssueDate != null) {
            stmt.bindLong(12, RefundIssueDate.getTime());
        }

        Date TransactionDate = entity.getTransactionDate();
        if (TransactionDate != null) {
            stmt.bindLong(13, TransactionDate.getTime());
        }

        Double RefundAmount = entity.getRefundAmount();
        if (RefundAmount != null) {
            stmt.bindDouble(14, RefundAmount);
        }

        Double CreditAccountBalance = entity.getCreditAccountBalance();
        if (CreditAccountBalance != null) {
            stmt.bindDouble(15, CreditAccountBalance);
        }
        stmt.bindLong(16, entity.getIsRefundProcessed() ? 1L : 0L);

        Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, at position 6 past offset. offset is where this entity's
        // first column sits in the cursor, which is 0 unless other columns come first.
        return cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RefundTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's parameter order. Nullable columns are
        // checked with isNull first, because getLong or getDouble on NULL would give 0 instead of
        // null.
        RefundTokenInfoTable entity = new RefundTokenInfoTable( //
                cursor.getLong(offset + 0), // AppRegistrationId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ServicePointNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterNo
                cursor.getInt(offset + 4), // SupplyType
                cursor.getInt(offset + 5), // MeterVariantId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Token
                cursor.getInt(offset + 7), // PaymentMode
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Remarks
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // JobId
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // TransactionId
                cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // RefundIssueDate
                cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // TransactionDate
                cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // RefundAmount
                cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // CreditAccountBalance
                cursor.getShort(offset + 15) != 0, // IsRefundProcessed
                cursor.isNull(offset + 16) ? null : new Date(cursor.getLong(offset + 16)) // LastUpdatedOn
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, RefundTokenInfoTable entity, int offset) {
        // Overwrites every field of an existing instance from the row. It uses the same column
        // positions and null rules as the constructor path above.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setServicePointNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setMeterVariantId(cursor.getInt(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPaymentMode(cursor.getInt(offset + 7));
        entity.setRemarks(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJobId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTransactionId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setRefundIssueDate(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setTransactionDate(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setRefundAmount(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setCreditAccountBalance(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        // Any non-zero stored value reads back as true.
        entity.setIsRefundProcessed(cursor.getShort(offset + 15) != 0);
        entity.setLastUpdatedOn(cursor.isNull(offset + 16) ? null : new Date(cursor.getLong(offset + 16)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(RefundTokenInfoTable entity, long rowId) {
        // The key is the entity's own Token, so the row id SQLite returns after the insert is
        // ignored.
        return entity.getToken();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(RefundTokenInfoTable entity) {
        // Returns null for a null entity instead of dereferencing it.
        if (entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RefundTokenInfoTable entity) {
        // An entity counts as having a key exactly when its Token is non-null.
        return entity.getToken() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities have setters, so existing instances can be written
        // into, as the second readEntity does.
        return true;
    }

}
