/*
 * Maps RetainTokenInfoTable objects to rows of one SQLite table through greenDAO's AbstractDao,
 * with the Token string as the key. Properties lists each field's ordinal and column, createTable
 * declares the columns in that same order, bindValues writes field n to statement parameter n+1,
 * and readEntity reads field n from cursor position offset+n. These four places must stay in step:
 * adding, removing or reordering a column means changing all of them, or values end up in the
 * wrong fields. The two bindValues overloads are identical except for their statement type and
 * must be kept alike.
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
 * DAO for table "RETAIN_TOKEN_INFO_TABLE".
*/
public class RetainTokenInfoTableDao extends AbstractDao<RetainTokenInfoTable, String> {

    /**
     * The same name appears as a literal inside createTable and dropTable, so a rename has to
     * change all three.
     */
    public static final String TABLENAME = "RETAIN_TOKEN_INFO_TABLE";

    /**
     * Properties of entity RetainTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name; only Token, at ordinal 8, has the flag set to true.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property JobId = new Property(2, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(3, Long.class, "TransactionId", false, "TRANSACTION_ID");
        public final static Property MeterNo = new Property(4, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(5, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(6, int.class, "MeterVariantId", false, "METER_VARIANT_ID");
        public final static Property ConnectionMode = new Property(7, int.class, "ConnectionMode", false, "CONNECTION_MODE");
        /**
         * Ordinal 8 means the token is bound as parameter 9 and read from cursor position offset +
         * 8.
         */
        public final static Property Token = new Property(8, String.class, "Token", true, "TOKEN");
        public final static Property ServicePointNo = new Property(9, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property RetainAmount = new Property(10, Double.class, "RetainAmount", false, "RETAIN_AMOUNT");
        public final static Property IssueDate = new Property(11, java.util.Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property TransactionStatus = new Property(12, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenRejectCode = new Property(13, int.class, "TokenRejectCode", false, "TOKEN_REJECT_CODE");
        public final static Property LastUpdatedOn = new Property(14, java.util.Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property SentToMeterDate = new Property(15, java.util.Date.class, "SentToMeterDate", false, "SENT_TO_METER_DATE");
    }


    /**
     * Passes the configuration straight to AbstractDao, without a session.
     */
    public RetainTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to AbstractDao.
     */
    public RetainTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true makes the statement begin CREATE TABLE IF NOT EXISTS
        // "RETAIN_TOKEN_INFO_TABLE", which does nothing when the table exists, while false makes
        // SQLite report an error if it already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as INTEGER milliseconds, Doubles as REAL, and columns backed by
        // primitive long or int fields are NOT NULL, matching the values that bindValues always
        // binds.
        db.execSQL("CREATE TABLE " + constraint + "\"RETAIN_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"JOB_ID\" INTEGER," + // 2: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 3: TransactionId
                "\"METER_NO\" TEXT," + // 4: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 5: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 6: MeterVariantId
                "\"CONNECTION_MODE\" INTEGER NOT NULL ," + // 7: ConnectionMode
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 8: Token
                "\"SERVICE_POINT_NO\" TEXT," + // 9: ServicePointNo
                "\"RETAIN_AMOUNT\" REAL," + // 10: RetainAmount
                "\"ISSUE_DATE\" INTEGER," + // 11: IssueDate
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 12: TransactionStatus
                "\"TOKEN_REJECT_CODE\" INTEGER NOT NULL ," + // 13: TokenRejectCode
                "\"LAST_UPDATED_ON\" INTEGER," + // 14: LastUpdatedOn
                "\"SENT_TO_METER_DATE\" INTEGER);"); // 15: SentToMeterDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error;
        // with true it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RETAIN_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RetainTokenInfoTable entity) {
        // Statements are reused between entities, and null fields below are skipped rather than
        // bound, so without this clear a skipped parameter would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
        // Primitive fields are bound unconditionally because they cannot be null.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        Long LocalId = entity.getLocalId();
        // A null LocalId leaves parameter 2 unbound, which after clearBindings stores SQL NULL.
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }
 
        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(3, JobId);
        }
 
        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(4, TransactionId);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
        stmt.bindLong(6, entity.getSupplyType());
        stmt.bindLong(7, entity.getMeterVariantId());
        stmt.bindLong(8, entity.getConnectionMode());
 
        String Token = entity.getToken();
        // A null token leaves parameter 9 as NULL, and the TOKEN column is NOT NULL, so SQLite
        // rejects the insert.
        if (Token != null) {
            stmt.bindString(9, Token);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(10, ServicePointNo);
        }
 
        Double RetainAmount = entity.getRetainAmount();
        if (RetainAmount != null) {
            stmt.bindDouble(11, RetainAmount);
        }
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            // Binds milliseconds since the epoch; a Date of epoch plus 1000 ms binds 1000, and
            // readEntity turns it back into an equal Date.
            stmt.bindLong(12, IssueDate.getTime());
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(15, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(16, SentToMeterDate.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RetainTokenInfoTable entity) {
        // Same steps as the DatabaseStatement overload but on Android's SQLiteStatement; a change
        // to one must be copied to the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }
 
        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(3, JobId);
        }
 
        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(4, TransactionId);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
        stmt.bindLong(6, entity.getSupplyType());
        stmt.bindLong(7, entity.getMeterVariantId());
        stmt.bindLong(8, entity.getConnectionMode());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(9, Token);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(10, ServicePointNo);
        }
 
        Double RetainAmount = entity.getRetainAmount();
        if (RetainAmount != null) {
            stmt.bindDouble(11, RetainAmount);
        }
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(12, IssueDate.getTime());
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(15, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(16, SentToMeterDate.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this table's columns start after other columns in a joined cursor; with
        // offset 0 the key comes from position 8, and NULL gives null.
        return cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }    

    @Override
    public RetainTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Boxed and Date fields are checked with isNull first so NULL becomes null, while
        // primitive columns are read directly since their columns are NOT NULL.
        RetainTokenInfoTable entity = new RetainTokenInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // JobId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // TransactionId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // MeterNo
            cursor.getInt(offset + 5), // SupplyType
            cursor.getInt(offset + 6), // MeterVariantId
            cursor.getInt(offset + 7), // ConnectionMode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Token
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ServicePointNo
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // RetainAmount
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // IssueDate
            cursor.getInt(offset + 12), // TransactionStatus
            cursor.getInt(offset + 13), // TokenRejectCode
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // LastUpdatedOn
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)) // SentToMeterDate
        );
        // The new entity is returned without being attached to anything here.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RetainTokenInfoTable entity, int offset) {
        // Overwrites every field of the given instance, including Token, from the row at offset,
        // so any value set on it beforehand is replaced.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setJobId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTransactionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMeterNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSupplyType(cursor.getInt(offset + 5));
        entity.setMeterVariantId(cursor.getInt(offset + 6));
        entity.setConnectionMode(cursor.getInt(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setServicePointNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRetainAmount(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setIssueDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setTransactionStatus(cursor.getInt(offset + 12));
        entity.setTokenRejectCode(cursor.getInt(offset + 13));
        entity.setLastUpdatedOn(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setSentToMeterDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
     }
    
    @Override
    protected final String updateKeyAfterInsert(RetainTokenInfoTable entity, long rowId) {
        // The key is the text token rather than SQLite's numeric row id, so rowId is ignored and
        // the entity's own token is returned.
        return entity.getToken();
    }
    
    @Override
    public String getKey(RetainTokenInfoTable entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RetainTokenInfoTable entity) {
        // Expects a non-null entity, unlike getKey, since it calls getToken directly; it reports a
        // key only when the token is non-null.
        return entity.getToken() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // A constant true, so AbstractDao treats every entity of this type as one whose row can be
        // updated.
        return true;
    }
    
}
