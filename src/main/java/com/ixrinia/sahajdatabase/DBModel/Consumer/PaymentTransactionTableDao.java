/*
 * Maps PaymentTransactionTable objects to and from PAYMENT_TRANSACTION_TABLE rows for greenDAO's
 * AbstractDao, keyed by a String merchant transaction id rather than a numeric row id. The eleven
 * Properties ordinals fix the column order used by createTable, the parameter indexes in both
 * bindValues overloads (ordinal + 1) and the cursor offsets in both readEntity forms. Because the
 * text key is not a rowid alias, the key never comes from SQLite: updateKeyAfterInsert ignores the
 * row id, so the caller must set MerchantTransId before inserting. Amounts are stored as REAL and
 * dates as TEXT, passed through unchanged.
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

public class PaymentTransactionTableDao extends AbstractDao<PaymentTransactionTable, String> {

    public static final String TABLENAME = "PAYMENT_TRANSACTION_TABLE";

    /**
     * Properties of entity PaymentTransactionTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a nullable String kept in its own column; hasKey reports whether it is set.
         */
        public final static Property MerchantTransId = new Property(0, String.class, "MerchantTransId", true, "MERCHANT_TRANS_ID");

        /**
         * Primitive long, int and double properties map to NOT NULL columns and String ones to
         * nullable columns. AppRegistrationId is an ordinary column here with no unique
         * constraint, so many transactions can share one value.
         */
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");

        public final static Property VendAmount = new Property(2, double.class, "VendAmount", false, "VEND_AMOUNT");

        public final static Property Token = new Property(3, String.class, "Token", false, "TOKEN");

        public final static Property PaymentGatewayId = new Property(4, int.class, "PaymentGatewayId", false, "PAYMENT_GATEWAY_ID");

        public final static Property PaymentGatewayTransId = new Property(5, String.class, "PaymentGatewayTransId", false, "PAYMENT_GATEWAY_TRANS_ID");

        public final static Property BankReferenceNumber = new Property(6, String.class, "BankReferenceNumber", false, "BANK_REFERENCE_NUMBER");

        public final static Property PaymentMode = new Property(7, int.class, "PaymentMode", false, "PAYMENT_MODE");

        public final static Property Status = new Property(8, int.class, "Status", false, "STATUS");

        /**
         * Dates are kept as whatever strings the entity holds, with no parsing or format check
         * here, so sorting on this column compares text.
         */
        public final static Property RequestDate = new Property(9, String.class, "RequestDate", false, "REQUEST_DATE");

        public final static Property LastUpdatedDate = new Property(10, String.class, "LastUpdatedDate", false, "LAST_UPDATED_DATE");

    }

    public PaymentTransactionTableDao(DaoConfig config) {
        super(config);
    }

    public PaymentTransactionTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A TEXT primary key is not the rowid, so SQLite never assigns it on insert and it must
        // arrive already bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_TRANSACTION_TABLE\" (" + //
                "\"MERCHANT_TRANS_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: MerchantTransId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"VEND_AMOUNT\" REAL NOT NULL ," + // 2: VendAmount
                "\"TOKEN\" TEXT," + // 3: Token
                "\"PAYMENT_GATEWAY_ID\" INTEGER NOT NULL ," + // 4: PaymentGatewayId
                "\"PAYMENT_GATEWAY_TRANS_ID\" TEXT," + // 5: PaymentGatewayTransId
                "\"BANK_REFERENCE_NUMBER\" TEXT," + // 6: BankReferenceNumber
                "\"PAYMENT_MODE\" INTEGER NOT NULL ," + // 7: PaymentMode
                "\"STATUS\" INTEGER NOT NULL ," + // 8: Status
                "\"REQUEST_DATE\" TEXT," + // 9: RequestDate
                "\"LAST_UPDATED_DATE\" TEXT);"); // 10: LastUpdatedDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; every stored transaction is
        // discarded either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAYMENT_TRANSACTION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaymentTransactionTable entity) {
        // Clearing resets every parameter to NULL, so a null field is written as NULL rather than
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which the NOT NULL constraint on MERCHANT_TRANS_ID
        // rejects, so the statement fails instead of storing a row without a key.
        String MerchantTransId = entity.getMerchantTransId();
        if (MerchantTransId != null) {
            stmt.bindString(1, MerchantTransId);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindDouble(3, entity.getVendAmount());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getPaymentGatewayId());
 
        String PaymentGatewayTransId = entity.getPaymentGatewayTransId();
        if (PaymentGatewayTransId != null) {
            stmt.bindString(6, PaymentGatewayTransId);
        }
 
        String BankReferenceNumber = entity.getBankReferenceNumber();
        if (BankReferenceNumber != null) {
            stmt.bindString(7, BankReferenceNumber);
        }
        stmt.bindLong(8, entity.getPaymentMode());
        stmt.bindLong(9, entity.getStatus());
 
        String RequestDate = entity.getRequestDate();
        if (RequestDate != null) {
            stmt.bindString(10, RequestDate);
        }
 
        String LastUpdatedDate = entity.getLastUpdatedDate();
        if (LastUpdatedDate != null) {
            stmt.bindString(11, LastUpdatedDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaymentTransactionTable entity) {
        stmt.clearBindings();
 
        String MerchantTransId = entity.getMerchantTransId();
        if (MerchantTransId != null) {
            stmt.bindString(1, MerchantTransId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindDouble(3, entity.getVendAmount());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getPaymentGatewayId());
 
        String PaymentGatewayTransId = entity.getPaymentGatewayTransId();
        if (PaymentGatewayTransId != null) {
            stmt.bindString(6, PaymentGatewayTransId);
        }
 
        String BankReferenceNumber = entity.getBankReferenceNumber();
        if (BankReferenceNumber != null) {
            stmt.bindString(7, BankReferenceNumber);
        }
        stmt.bindLong(8, entity.getPaymentMode());
        stmt.bindLong(9, entity.getStatus());
 
        String RequestDate = entity.getRequestDate();
        if (RequestDate != null) {
            stmt.bindString(10, RequestDate);
        }
 
        String LastUpdatedDate = entity.getLastUpdatedDate();
        if (LastUpdatedDate != null) {
            stmt.bindString(11, LastUpdatedDate);
        }
    }

    @Override
    protected final String updateKeyAfterInsert(PaymentTransactionTable entity, long rowId) {
        return entity.getMerchantTransId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PaymentTransactionTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getMerchantTransId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PaymentTransactionTable entity) {
        // True only when a merchant transaction id is set; unlike getKey, a null entity here
        // throws NullPointerException.
        return entity.getMerchantTransId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public PaymentTransactionTable readEntity(Cursor cursor, int offset) {
        // Builds an entity from the row, reading column offset + ordinal for each property and
        // mapping NULL text columns to null.
        PaymentTransactionTable entity = new PaymentTransactionTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // MerchantTransId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.getDouble(offset + 2), // VendAmount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Token
            cursor.getInt(offset + 4), // PaymentGatewayId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PaymentGatewayTransId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // BankReferenceNumber
            cursor.getInt(offset + 7), // PaymentMode
            cursor.getInt(offset + 8), // Status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // RequestDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // LastUpdatedDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PaymentTransactionTable entity, int offset) {
        // Refills an existing entity using the same offsets and null checks as the constructor
        // form; the two must change together.
        entity.setMerchantTransId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setVendAmount(cursor.getDouble(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaymentGatewayId(cursor.getInt(offset + 4));
        entity.setPaymentGatewayTransId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBankReferenceNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPaymentMode(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setRequestDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastUpdatedDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
     /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key the same way readEntity does, giving null when the first column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
    
}
