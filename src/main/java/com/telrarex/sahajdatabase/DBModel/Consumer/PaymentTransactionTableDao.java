/*
 * Maps PaymentTransactionTable entities to the SQLite table PAYMENT_TRANSACTION_TABLE for
 * greenDAO, whose AbstractDao base drives inserts, loads and updates through the overrides here.
 * The ordinals in Properties fix one column order. createTable, the 1-based bind indexes in both
 * bindValues methods and the cursor offsets in readEntity and readKey all follow that order, so
 * adding or moving a column means changing all of them together. The key MerchantTransId lives in
 * the first column, _id, and is written back onto the entity after an insert.
 */
package com.telrarex.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrarex.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PaymentTransactionTableDao extends AbstractDao<PaymentTransactionTable, Long> {

    public static final String TABLENAME = "PAYMENT_TRANSACTION_TABLE";

    /**
     * Properties of entity PaymentTransactionTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set and column name _id; each ordinal must equal its
         * column's position in createTable, because readEntity reads at offset plus ordinal.
         */
        public final static Property MerchantTransId = new Property(0, long.class, "MerchantTransId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property VendAmount = new Property(2, double.class, "VendAmount", false, "VEND_AMOUNT");
        public final static Property Token = new Property(3, String.class, "Token", false, "TOKEN");
        public final static Property PaymentGatewayId = new Property(4, int.class, "PaymentGatewayId", false, "PAYMENT_GATEWAY_ID");
        public final static Property PaymentGatewayTransId = new Property(5, String.class, "PaymentGatewayTransId", false, "PAYMENT_GATEWAY_TRANS_ID");
        public final static Property BankReferenceNumber = new Property(6, String.class, "BankReferenceNumber", false, "BANK_REFERENCE_NUMBER");
        public final static Property PaymentMode = new Property(7, int.class, "PaymentMode", false, "PAYMENT_MODE");
        public final static Property Status = new Property(8, int.class, "Status", false, "STATUS");
        public final static Property RequestDate = new Property(9, String.class, "RequestDate", false, "REQUEST_DATE");
        public final static Property LastUpdatedDate = new Property(10, String.class, "LastUpdatedDate", false, "LAST_UPDATED_DATE");
    }


    public PaymentTransactionTableDao(DaoConfig config) {
        super(config);
    }
    
    public PaymentTransactionTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a second call
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Numeric columns are NOT NULL while the TEXT columns accept NULL, matching bindValues,
        // which always binds the numbers but skips null strings. In SQLite an INTEGER PRIMARY KEY
        // column such as _id is an alias for the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_TRANSACTION_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: MerchantTransId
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

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAYMENT_TRANSACTION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaymentTransactionTable entity) {
        // Clearing first resets every parameter to NULL, so a string skipped below stays NULL
        // instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();

        // SQLite parameters are 1-based, so each index is the property ordinal plus one:
        // MerchantTransId at ordinal 0 binds to 1, and LastUpdatedDate at ordinal 10 binds to 11.
        stmt.bindLong(1, entity.getMerchantTransId());
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindDouble(3, entity.getVendAmount());
 
        String Token = entity.getToken();
        // A null Token is not bound, leaving parameter 4 NULL from clearBindings; the other four
        // String columns follow the same pattern.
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

        stmt.bindLong(1, entity.getMerchantTransId());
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
    protected final Long updateKeyAfterInsert(PaymentTransactionTable entity, long rowId) {
        // Stores the rowid SQLite assigned on insert as the entity's key; because _id is an
        // INTEGER PRIMARY KEY, the rowid and _id are the same value.
        entity.setMerchantTransId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PaymentTransactionTable entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getMerchantTransId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PaymentTransactionTable entity) {
        // The key property is declared long.class, so no entity can lack a key; any call, with any
        // argument, throws instead of answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks entities as updateable, so the three-argument readEntity may
        // overwrite existing instances in place.
        return true;
    }
    
    @Override
    public PaymentTransactionTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset plus 10; offset lets the row
        // start past other columns, so with offset 4 the Token is read from column 7. Only the
        // TEXT columns are tested for NULL, which turns SQL NULL into Java null.
        PaymentTransactionTable entity = new PaymentTransactionTable( //
            cursor.getLong(offset + 0), // MerchantTransId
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
     
    @Override
    public void readEntity(Cursor cursor, PaymentTransactionTable entity, int offset) {
        // Overwrites every field of the given instance, key included, from the same column
        // positions as the two-argument readEntity.
        entity.setMerchantTransId(cursor.getLong(offset + 0));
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
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column _id is first, so it sits at offset plus 0.
        return cursor.getLong(offset + 0);
    }    
}
