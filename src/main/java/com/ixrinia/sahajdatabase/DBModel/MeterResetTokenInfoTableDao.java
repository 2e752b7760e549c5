/*
 * Maps MeterResetTokenInfoTable entities to rows of METER_RESET_TOKEN_INFO_TABLE through
 * greenDAO's AbstractDao, keyed by the Token string. On the way into SQLite, bindValues turns
 * Dates into epoch milliseconds and booleans into 1 or 0; on the way out, readEntity rebuilds
 * them. Properties, the column list in createTable, the 1-based bind indices and the cursor
 * offsets all follow one order. readKey depends on Token sitting at position 8 in that order. The
 * key hooks return the token already stored on the entity rather than anything SQLite generates.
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
 * The key type is String because the TEXT column TOKEN, not an integer row id, is the table's
 * primary key.
 */
public class MeterResetTokenInfoTableDao extends AbstractDao<MeterResetTokenInfoTable, String> {

    public static final String TABLENAME = "METER_RESET_TOKEN_INFO_TABLE";

    /**
     * Properties of entity MeterResetTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * As in every greenDAO Properties list, the first argument is the column position. It
         * gives the bind parameter (position plus one) and the cursor column (offset plus
         * position). For example, Token at 8 binds to parameter 9 and is read from offset + 8, the
         * same column readKey uses.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * LocalId, JobId and TransactionId are boxed Long and may be null, stored as SQL NULL.
         * AppRegistrationId is a primitive long and its column is NOT NULL.
         */
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property JobId = new Property(2, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(3, Long.class, "TransactionId", false, "TRANSACTION_ID");
        public final static Property MeterNo = new Property(4, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(5, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(6, int.class, "MeterVariantId", false, "METER_VARIANT_ID");
        public final static Property ConnectionMode = new Property(7, int.class, "ConnectionMode", false, "CONNECTION_MODE");
        /**
         * Token is the only property flagged as primary key by the true argument, so greenDAO
         * identifies entities of this table by this string.
         */
        public final static Property Token = new Property(8, String.class, "Token", true, "TOKEN");
        public final static Property OperationType = new Property(9, int.class, "OperationType", false, "OPERATION_TYPE");
        /**
         * Date properties are stored in INTEGER columns as epoch milliseconds and may be NULL.
         */
        public final static Property IssueDate = new Property(10, java.util.Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property Remark = new Property(11, String.class, "Remark", false, "REMARK");
        public final static Property TransactionStatus = new Property(12, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenRejectCode = new Property(13, int.class, "TokenRejectCode", false, "TOKEN_REJECT_CODE");
        /**
         * The boolean is stored in an INTEGER column as 1 for true and 0 for false.
         */
        public final static Property IsSyncedToServer = new Property(14, boolean.class, "IsSyncedToServer", false, "IS_SYNCED_TO_SERVER");
        public final static Property SyncedOn = new Property(15, java.util.Date.class, "SyncedOn", false, "SYNCED_ON");
        public final static Property LastUpdatedOn = new Property(16, java.util.Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property SentToMeterDate = new Property(17, java.util.Date.class, "SentToMeterDate", false, "SENT_TO_METER_DATE");
    }


    public MeterResetTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterResetTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // No index is created here; uniqueness comes only from TOKEN being TEXT PRIMARY KEY NOT
        // NULL. That constraint rejects a second row with an existing token and any row with a
        // null token. Columns backed by Java primitives (int, long, boolean) are NOT NULL, while
        // those backed by Long, String or Date accept NULL. With ifNotExists false, a second call
        // fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"METER_RESET_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"JOB_ID\" INTEGER," + // 2: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 3: TransactionId
                "\"METER_NO\" TEXT," + // 4: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 5: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 6: MeterVariantId
                "\"CONNECTION_MODE\" INTEGER NOT NULL ," + // 7: ConnectionMode
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 8: Token
                "\"OPERATION_TYPE\" INTEGER NOT NULL ," + // 9: OperationType
                "\"ISSUE_DATE\" INTEGER," + // 10: IssueDate
                "\"REMARK\" TEXT," + // 11: Remark
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 12: TransactionStatus
                "\"TOKEN_REJECT_CODE\" INTEGER NOT NULL ," + // 13: TokenRejectCode
                "\"IS_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 14: IsSyncedToServer
                "\"SYNCED_ON\" INTEGER," + // 15: SyncedOn
                "\"LAST_UPDATED_ON\" INTEGER," + // 16: LastUpdatedOn
                "\"SENT_TO_METER_DATE\" INTEGER);"); // 17: SentToMeterDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this throws when the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_RESET_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings first, so every nullable field that is null stays NULL instead of inheriting
     * the previous entity's value on a reused statement. Boxed and reference fields are bound only
     * when non-null. The primitive int, long and boolean fields are bound every time, which their
     * NOT NULL columns require.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterResetTokenInfoTable entity) {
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
        // These int getters always return a number, so these NOT NULL columns never receive NULL
        // from this method.
        stmt.bindLong(6, entity.getSupplyType());
        stmt.bindLong(7, entity.getMeterVariantId());
        stmt.bindLong(8, entity.getConnectionMode());
 
        // If the token is null, parameter 9 stays NULL and the NOT NULL PRIMARY KEY column makes
        // the insert fail. The token must therefore be set before the entity is written.
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(9, Token);
        }
        stmt.bindLong(10, entity.getOperationType());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            // Dates are written as milliseconds since the epoch. For example, a Date built from
            // 1000 is bound as 1000, and readEntity turns it back into new Date(1000).
            stmt.bindLong(11, IssueDate.getTime());
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(12, Remark);
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
        // true is written as 1 and false as 0; readEntity treats any nonzero value as true.
        stmt.bindLong(15, entity.getIsSyncedToServer() ? 1L: 0L);
 
        java.util.Date SyncedOn = entity.getSyncedOn();
        if (SyncedOn != null) {
            stmt.bindLong(16, SyncedOn.getTime());
        }
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(18, SentToMeterDate.getTime());
        }
    }

    /**
     * Performs the same bindings as the DatabaseStatement overload, but on Android's
     * SQLiteStatement. Both overloads must stay identical, or the two write paths will store
     * different values.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterResetTokenInfoTable entity) {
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
        stmt.bindLong(10, entity.getOperationType());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(11, IssueDate.getTime());
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(12, Remark);
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
        stmt.bindLong(15, entity.getIsSyncedToServer() ? 1L: 0L);
 
        java.util.Date SyncedOn = entity.getSyncedOn();
        if (SyncedOn != null) {
            stmt.bindLong(16, SyncedOn.getTime());
        }
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(18, SentToMeterDate.getTime());
        }
    }

    /**
     * Reads the key straight from the Token column without building an entity. Offset 0 reads
     * column 8, and offset 3 reads column 11. If Token moves in the column order, this index must
     * move with it.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public MeterResetTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the entity's columns need not start at column 0
        // of the cursor. Primitive columns are read without a null check because the schema
        // declares them NOT NULL. Date columns are rebuilt from their millisecond values, and
        // IsSyncedToServer reads true for any nonzero short.
        MeterResetTokenInfoTable entity = new MeterResetTokenInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // JobId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // TransactionId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // MeterNo
            cursor.getInt(offset + 5), // SupplyType
            cursor.getInt(offset + 6), // MeterVariantId
            cursor.getInt(offset + 7), // ConnectionMode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Token
            cursor.getInt(offset + 9), // OperationType
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // IssueDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Remark
            cursor.getInt(offset + 12), // TransactionStatus
            cursor.getInt(offset + 13), // TokenRejectCode
            cursor.getShort(offset + 14) != 0, // IsSyncedToServer
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // SyncedOn
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // LastUpdatedOn
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)) // SentToMeterDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeterResetTokenInfoTable entity, int offset) {
        // Overwrites every field of an existing entity from the current row, setting nullable
        // fields to null where the column is NULL, so no earlier value survives.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setJobId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTransactionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMeterNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSupplyType(cursor.getInt(offset + 5));
        entity.setMeterVariantId(cursor.getInt(offset + 6));
        entity.setConnectionMode(cursor.getInt(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOperationType(cursor.getInt(offset + 9));
        entity.setIssueDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTransactionStatus(cursor.getInt(offset + 12));
        entity.setTokenRejectCode(cursor.getInt(offset + 13));
        entity.setIsSyncedToServer(cursor.getShort(offset + 14) != 0);
        entity.setSyncedOn(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setLastUpdatedOn(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setSentToMeterDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MeterResetTokenInfoTable entity, long rowId) {
        // The rowId is not used because the key is the token already on the entity, which is
        // returned unchanged after the insert.
        return entity.getToken();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MeterResetTokenInfoTable entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @return true if the entity's token key is set. */
    @Override
    public boolean hasKey(MeterResetTokenInfoTable entity) {
        // Unlike getKey, this calls getToken with no null check, so callers must pass a non-null
        // entity.
        return entity.getToken() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
