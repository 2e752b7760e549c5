/*
 * Stores ReissueTokenInfoTable entities as rows of a 12-column SQLite table through greenDAO's
 * AbstractDao, keyed by TransactionID held in the "_id" column. As in RefundTokenInfoTableDao,
 * four things must stay aligned: the Properties ordinals, the CREATE TABLE order, the bind indexes
 * (ordinal plus one) and the cursor offsets. "_id" is declared INTEGER PRIMARY KEY, which makes it
 * SQLite's row id, so updateKeyAfterInsert copies the row id of an insert back into the entity.
 * Date-time and amount values are plain TEXT, stored and read back unchanged.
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
 * Keyed by Long; the key is the row id held in "_id".
 */
public class ReissueTokenInfoTableDao extends AbstractDao<ReissueTokenInfoTable, Long> {

    public static final String TABLENAME = "REISSUE_TOKEN_INFO_TABLE";

    /**
     * Properties of entity ReissueTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Same Property layout as in RefundTokenInfoTableDao: ordinal, Java type, name,
         * primary-key flag and column name.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", false, "APP_REGISTRATION_ID");
        public final static Property ReissuedToken = new Property(1, String.class, "ReissuedToken", false, "REISSUED_TOKEN");
        /**
         * Kept as TEXT, not as a millisecond INTEGER, so no Date conversion happens on either
         * side.
         */
        public final static Property DateTime = new Property(2, String.class, "DateTime", false, "DATE_TIME");
        public final static Property Status = new Property(3, String.class, "Status", false, "STATUS");
        public final static Property Amount = new Property(4, String.class, "Amount", false, "AMOUNT");
        /**
         * The primary key. It maps to "_id" at ordinal 5, not to a column named after the
         * property.
         */
        public final static Property TransactionID = new Property(5, long.class, "TransactionID", true, "_id");
        public final static Property TokenCounterReIssue = new Property(6, int.class, "TokenCounterReIssue", false, "TOKEN_COUNTER_RE_ISSUE");
        public final static Property CurrencyDescription = new Property(7, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property ConnectionRefNo = new Property(8, long.class, "ConnectionRefNo", false, "CONNECTION_REF_NO");
        public final static Property ServicePointNo = new Property(9, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property SupplyType = new Property(10, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterSerialNo = new Property(11, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
    }


    public ReissueTokenInfoTableDao(DaoConfig config) {
        super(config);
    }

    public ReissueTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY makes TransactionID the table's row id. Columns for primitive
        // fields are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"REISSUE_TOKEN_INFO_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationID
                "\"REISSUED_TOKEN\" TEXT," + // 1: ReissuedToken
                "\"DATE_TIME\" TEXT," + // 2: DateTime
                "\"STATUS\" TEXT," + // 3: Status
                "\"AMOUNT\" TEXT," + // 4: Amount
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 5: TransactionID
                "\"TOKEN_COUNTER_RE_ISSUE\" INTEGER NOT NULL ," + // 6: TokenCounterReIssue
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 7: CurrencyDescription
                "\"CONNECTION_REF_NO\" INTEGER NOT NULL ," + // 8: ConnectionRefNo
                "\"SERVICE_POINT_NO\" TEXT," + // 9: ServicePointNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 10: SupplyType
                "\"METER_SERIAL_NO\" TEXT);"); // 11: MeterSerialNo
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REISSUE_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReissueTokenInfoTable entity) {
        // Clearing first makes every skipped null string field NULL instead of a value left over
        // from an earlier bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());

        String ReissuedToken = entity.getReissuedToken();
        if (ReissuedToken != null) {
            stmt.bindString(2, ReissuedToken);
        }

        String DateTime = entity.getDateTime();
        if (DateTime != null) {
            stmt.bindString(3, DateTime);
        }

        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }

        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(5, Amount);
        }
        // TransactionID is a primitive, so it is always bound. The row takes the entity's own
        // value as its id instead of one chosen by SQLite.
        stmt.bindLong(6, entity.getTransactionID());
        stmt.bindLong(7, entity.getTokenCounterReIssue());

        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(8, CurrencyDescription);
        }
        stmt.bindLong(9, entity.getConnectionRefNo());

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(10, ServicePointNo);
        }
        stmt.bindLong(11, entity.getSupplyType());

        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(12, MeterSerialNo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReissueTokenInfoTable entity) {
        // Same binding as the DatabaseStatement variant above, for a raw Android SQLiteStatement.
        // The two must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());

        String ReissuedToken = entity.getReissuedToken();
        if (ReissuedToken != null) {
            stmt.bindString(2, ReissuedToken);
        }

        String DateTime = entity.getDateTime();
        if (DateTime != null) {
            stmt.bindString(3, DateTime);
        }

        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }

        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(5, Amount);
        }
        stmt.bindLong(6, entity.getTransactionID());
        stmt.bindLong(7, entity.getTokenCounterReIssue());

        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(8, CurrencyDescription);
        }
        stmt.bindLong(9, entity.getConnectionRefNo());

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(10, ServicePointNo);
        }
        stmt.bindLong(11, entity.getSupplyType());

        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(12, MeterSerialNo);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(ReissueTokenInfoTable entity, long rowId) {
        // Because "_id" is the row id, the id SQLite reports for the insert is the key. It is
        // written into the entity and also returned.
        entity.setTransactionID(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without an isNull check, at position 5 past
        // offset.
        return cursor.getLong(offset + 5);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ReissueTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's parameter order. Only the nullable TEXT
        // columns are checked with isNull; primitive columns are read directly.
        ReissueTokenInfoTable entity = new ReissueTokenInfoTable( //
                cursor.getLong(offset + 0), // AppRegistrationID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ReissuedToken
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DateTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Amount
                cursor.getLong(offset + 5), // TransactionID
                cursor.getInt(offset + 6), // TokenCounterReIssue
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // CurrencyDescription
                cursor.getLong(offset + 8), // ConnectionRefNo
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ServicePointNo
                cursor.getInt(offset + 10), // SupplyType
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // MeterSerialNo
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ReissueTokenInfoTable entity, int offset) {
        // Overwrites every field of an existing instance from the row, with the same positions and
        // null rules as the constructor path.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setReissuedToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransactionID(cursor.getLong(offset + 5));
        entity.setTokenCounterReIssue(cursor.getInt(offset + 6));
        entity.setCurrencyDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConnectionRefNo(cursor.getLong(offset + 8));
        entity.setServicePointNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSupplyType(cursor.getInt(offset + 10));
        entity.setMeterSerialNo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ReissueTokenInfoTable entity) {
        if (entity != null) {
            // Returns null only for a null entity. Otherwise it returns the primitive
            // TransactionID boxed as a Long.
            return entity.getTransactionID();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ReissueTokenInfoTable entity) {
        // Every call throws UnsupportedOperationException. The message ties this to the key being
        // non-null, as a primitive long always is.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities have setters. updateKeyAfterInsert relies on this to
        // store the row id through setTransactionID.
        return true;
    }

}
