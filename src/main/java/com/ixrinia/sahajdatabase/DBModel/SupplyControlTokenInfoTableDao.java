/*
 * Maps SupplyControlTokenInfoTable entities to rows of one SQLite table through greenDAO's
 * AbstractDao, with the token string as the primary key. Each Property ordinal fixes a column's
 * position. bindValues binds that column at index ordinal + 1, both readEntity overloads read it
 * at cursor offset + ordinal, and createTable declares the columns in the same order, so all four
 * must change together. Fields that can be null are bound only when non-null, after the
 * statement's bindings are cleared, so absent values are stored as SQL NULL. Dates are stored as
 * epoch milliseconds and the boolean as 0 or 1, and reads reverse both conversions.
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
 * DAO for table "SUPPLY_CONTROL_TOKEN_INFO_TABLE".
*/
public class SupplyControlTokenInfoTableDao extends AbstractDao<SupplyControlTokenInfoTable, String> {

    /**
     * createTable and dropTable write this name into their SQL as literals rather than using this
     * constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "SUPPLY_CONTROL_TOKEN_INFO_TABLE";

    /**
     * Properties of entity SupplyControlTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset, and the fourth marks
         * the primary key, which only Token sets. AppRegistrationId uses primitive long, so its
         * column is NOT NULL and it is always bound.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * The Long, String and Date properties allow null; the int, long and boolean ones do not,
         * matching the NOT NULL columns in createTable.
         */
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property JobId = new Property(2, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(3, Long.class, "TransactionId", false, "TRANSACTION_ID");
        public final static Property ServicePointNo = new Property(4, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(5, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(6, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(7, int.class, "MeterVariantId", false, "METER_VARIANT_ID");
        public final static Property ConnectionMode = new Property(8, int.class, "ConnectionMode", false, "CONNECTION_MODE");
        /**
         * Token is the only primary-key property, which is why the DAO's key type is String and
         * why getKey, readKey and updateKeyAfterInsert all return the token.
         */
        public final static Property Token = new Property(9, String.class, "Token", true, "TOKEN");
        public final static Property OperationType = new Property(10, int.class, "OperationType", false, "OPERATION_TYPE");
        public final static Property Mode = new Property(11, int.class, "Mode", false, "MODE");
        /**
         * Date properties map to INTEGER columns that hold milliseconds since the epoch, not
         * formatted text.
         */
        public final static Property IssueDate = new Property(12, java.util.Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property Remark = new Property(13, String.class, "Remark", false, "REMARK");
        public final static Property TransactionStatus = new Property(14, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenRejectCode = new Property(15, int.class, "TokenRejectCode", false, "TOKEN_REJECT_CODE");
        /**
         * A boolean property maps to an INTEGER column storing 1 for true and 0 for false.
         */
        public final static Property IsSyncedToServer = new Property(16, boolean.class, "IsSyncedToServer", false, "IS_SYNCED_TO_SERVER");
        public final static Property SyncedOn = new Property(17, java.util.Date.class, "SyncedOn", false, "SYNCED_ON");
        public final static Property LastUpdatedOn = new Property(18, java.util.Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property SentToMeterDate = new Property(19, java.util.Date.class, "SentToMeterDate", false, "SENT_TO_METER_DATE");
    }


    /**
     * Builds the DAO from a DaoConfig alone, without a session.
     */
    public SupplyControlTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the owning DaoSession up to AbstractDao.
     */
    public SupplyControlTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " matters, because the value is joined straight
        // onto the table name; with false the result is plain "CREATE TABLE".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals and the indices in bindValues and
        // readEntity. TOKEN is a TEXT primary key, so the table's rowid is separate from the key,
        // and an entity whose token is null cannot be inserted because of the NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"SUPPLY_CONTROL_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"JOB_ID\" INTEGER," + // 2: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 3: TransactionId
                "\"SERVICE_POINT_NO\" TEXT," + // 4: ServicePointNo
                "\"METER_NO\" TEXT," + // 5: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 6: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 7: MeterVariantId
                "\"CONNECTION_MODE\" INTEGER NOT NULL ," + // 8: ConnectionMode
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 9: Token
                "\"OPERATION_TYPE\" INTEGER NOT NULL ," + // 10: OperationType
                "\"MODE\" INTEGER NOT NULL ," + // 11: Mode
                "\"ISSUE_DATE\" INTEGER," + // 12: IssueDate
                "\"REMARK\" TEXT," + // 13: Remark
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 14: TransactionStatus
                "\"TOKEN_REJECT_CODE\" INTEGER NOT NULL ," + // 15: TokenRejectCode
                "\"IS_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 16: IsSyncedToServer
                "\"SYNCED_ON\" INTEGER," + // 17: SyncedOn
                "\"LAST_UPDATED_ON\" INTEGER," + // 18: LastUpdatedOn
                "\"SENT_TO_METER_DATE\" INTEGER);"); // 19: SentToMeterDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "SUPPLY_CONTROL_TOKEN_INFO_TABLE";
        // with false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUPPLY_CONTROL_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO DatabaseStatement for insert or update. The overload for a raw
     * SQLiteStatement below repeats the same mapping, so an edit to one must be made in the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SupplyControlTokenInfoTable entity) {
        // Statements are reused between entities, and null fields are skipped rather than bound.
        // Without this clear, a null field would keep the value bound for the previous entity
        // instead of becoming NULL.
        stmt.clearBindings();
        // Bind indices are 1-based, so each column is bound at its Property ordinal + 1.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            // If LocalId is null, index 2 stays unbound after clearBindings and SQLite stores
            // NULL.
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
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(5, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(6, MeterNo);
        }
        // int properties are always bound and widened to long; they have no null state.
        stmt.bindLong(7, entity.getSupplyType());
        stmt.bindLong(8, entity.getMeterVariantId());
        stmt.bindLong(9, entity.getConnectionMode());
 
        String Token = entity.getToken();
        if (Token != null) {
            // A null token leaves the primary key unbound, which the NOT NULL constraint rejects,
            // so the token must be set before insert.
            stmt.bindString(10, Token);
        }
        stmt.bindLong(11, entity.getOperationType());
        stmt.bindLong(12, entity.getMode());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            // getTime gives epoch milliseconds; for example, a Date 1500 ms after the epoch is
            // stored as 1500.
            stmt.bindLong(13, IssueDate.getTime());
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(14, Remark);
        }
        stmt.bindLong(15, entity.getTransactionStatus());
        stmt.bindLong(16, entity.getTokenRejectCode());
        // The boolean becomes 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(17, entity.getIsSyncedToServer() ? 1L: 0L);
 
        java.util.Date SyncedOn = entity.getSyncedOn();
        if (SyncedOn != null) {
            stmt.bindLong(18, SyncedOn.getTime());
        }
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(19, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(20, SentToMeterDate.getTime());
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, one index per column, for a
     * plain Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SupplyControlTokenInfoTable entity) {
        // Clearing first ensures that skipped null fields bind as NULL and not as the previous
        // row's values.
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
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(5, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(6, MeterNo);
        }
        stmt.bindLong(7, entity.getSupplyType());
        stmt.bindLong(8, entity.getMeterVariantId());
        stmt.bindLong(9, entity.getConnectionMode());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(10, Token);
        }
        stmt.bindLong(11, entity.getOperationType());
        stmt.bindLong(12, entity.getMode());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(13, IssueDate.getTime());
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(14, Remark);
        }
        stmt.bindLong(15, entity.getTransactionStatus());
        stmt.bindLong(16, entity.getTokenRejectCode());
        stmt.bindLong(17, entity.getIsSyncedToServer() ? 1L: 0L);
 
        java.util.Date SyncedOn = entity.getSyncedOn();
        if (SyncedOn != null) {
            stmt.bindLong(18, SyncedOn.getTime());
        }
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(19, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(20, SentToMeterDate.getTime());
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on existing rows for this entity.
        return true;
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key lives at ordinal 9, so with offset 0 it is read from column 9, and with offset
        // 20 (this table's columns placed after 20 others in a join) from column 29; SQL NULL
        // gives a null key.
        return cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
    }    
    
    /** @inheritdoc */
    @Override
    public SupplyControlTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row that starts at offset. The arguments must follow the
        // entity constructor's parameter order. NOT NULL columns are read without an isNull check,
        // and nullable ones map SQL NULL to Java null.
        SupplyControlTokenInfoTable entity = new SupplyControlTokenInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // JobId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // TransactionId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ServicePointNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // MeterNo
            cursor.getInt(offset + 6), // SupplyType
            cursor.getInt(offset + 7), // MeterVariantId
            cursor.getInt(offset + 8), // ConnectionMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Token
            cursor.getInt(offset + 10), // OperationType
            cursor.getInt(offset + 11), // Mode
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // IssueDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Remark
            cursor.getInt(offset + 14), // TransactionStatus
            cursor.getInt(offset + 15), // TokenRejectCode
            cursor.getShort(offset + 16) != 0, // IsSyncedToServer
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // SyncedOn
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // LastUpdatedOn
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)) // SentToMeterDate
        );
        // The entity is returned directly from the cursor values, with no caching at this level.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SupplyControlTokenInfoTable entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // constructing overload, so both must be kept in step.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setJobId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTransactionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setServicePointNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMeterNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSupplyType(cursor.getInt(offset + 6));
        entity.setMeterVariantId(cursor.getInt(offset + 7));
        entity.setConnectionMode(cursor.getInt(offset + 8));
        entity.setToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOperationType(cursor.getInt(offset + 10));
        entity.setMode(cursor.getInt(offset + 11));
        entity.setIssueDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setRemark(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTransactionStatus(cursor.getInt(offset + 14));
        entity.setTokenRejectCode(cursor.getInt(offset + 15));
        // getShort != 0 maps the stored 0 to false and any other value to true.
        entity.setIsSyncedToServer(cursor.getShort(offset + 16) != 0);
        entity.setSyncedOn(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setLastUpdatedOn(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setSentToMeterDate(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SupplyControlTokenInfoTable entity, long rowId) {
        // The rowId SQLite returns is ignored because the TEXT primary key is not the rowid; the
        // entity's own token is its key.
        return entity.getToken();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SupplyControlTokenInfoTable entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(SupplyControlTokenInfoTable entity) {
        // An entity counts as keyed only once its token is set.
        return entity.getToken() != null;
    }
    
}
