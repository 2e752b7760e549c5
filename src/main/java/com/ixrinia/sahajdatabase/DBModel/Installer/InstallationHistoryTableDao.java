/*
 * Maps InstallationHistoryTable objects to rows of one SQLite table through greenDAO's
 * AbstractDao, which calls the hooks below to write and read rows. The column order is fixed in
 * three places that must agree: the ordinals in Properties, the column list in createTable, and
 * the positions used by bindValues and readEntity. Statement parameters are one-based, so the
 * column at ordinal n is bound at position n+1. Cursor columns are zero-based and shifted by an
 * offset. JobId is the primary key, stored in the _id column, and is written back onto the entity
 * after an insert.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class InstallationHistoryTableDao extends AbstractDao<InstallationHistoryTable, Long> {

    /**
     * Table name used for queries against this table; it matches the quoted name in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "INSTALLATION_HISTORY_TABLE";

    /**
     * Properties of entity InstallationHistoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, and the fourth marks the primary
         * key; only JobId sets it to true.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * JobId is the key and lives in _id at ordinal 1, which is why readKey reads offset + 1.
         */
        public final static Property JobId = new Property(1, long.class, "JobId", true, "_id");
        public final static Property ServicePointNo = new Property(2, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(3, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(4, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property JobStatus = new Property(5, String.class, "JobStatus", false, "JOB_STATUS");
        public final static Property StatusDescription = new Property(6, String.class, "StatusDescription", false, "STATUS_DESCRIPTION");
        public final static Property LastUpdateDate = new Property(7, String.class, "LastUpdateDate", false, "LAST_UPDATE_DATE");
        public final static Property IsForceNowanSuccess = new Property(8, boolean.class, "IsForceNowanSuccess", false, "IS_FORCE_NOWAN_SUCCESS");
        public final static Property ProcessDate = new Property(9, String.class, "ProcessDate", false, "PROCESS_DATE");
        public final static Property WanStatus = new Property(10, int.class, "WanStatus", false, "WAN_STATUS");
    }


    public InstallationHistoryTableDao(DaoConfig config) {
        super(config);
    }

    public InstallationHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the IF NOT EXISTS clause makes the statement do nothing when the
        // table is already present, instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by primitive fields (long, int, boolean) are NOT NULL, and the String
        // columns accept NULL; the boolean is kept as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLATION_HISTORY_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: JobId
                "\"SERVICE_POINT_NO\" TEXT," + // 2: ServicePointNo
                "\"METER_NO\" TEXT," + // 3: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"JOB_STATUS\" TEXT," + // 5: JobStatus
                "\"STATUS_DESCRIPTION\" TEXT," + // 6: StatusDescription
                "\"LAST_UPDATE_DATE\" TEXT," + // 7: LastUpdateDate
                "\"IS_FORCE_NOWAN_SUCCESS\" INTEGER NOT NULL ," + // 8: IsForceNowanSuccess
                "\"PROCESS_DATE\" TEXT," + // 9: ProcessDate
                "\"WAN_STATUS\" INTEGER NOT NULL );"); // 10: WanStatus
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLATION_HISTORY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallationHistoryTable entity) {
        // Clearing first matters because null strings are skipped below; without it, a reused
        // statement would keep the previous entity's value in that slot rather than NULL.
        stmt.clearBindings();
        // Positions are one-based, so AppRegistrationId at ordinal 0 goes to position 1 and JobId
        // at ordinal 1 goes to position 2.
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getJobId());

        // A null string is left unbound, and after clearBindings it is stored as SQL NULL, which
        // the nullable TEXT column allows.
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        stmt.bindLong(5, entity.getSupplyType());

        String JobStatus = entity.getJobStatus();
        if (JobStatus != null) {
            stmt.bindString(6, JobStatus);
        }

        String StatusDescription = entity.getStatusDescription();
        if (StatusDescription != null) {
            stmt.bindString(7, StatusDescription);
        }

        String LastUpdateDate = entity.getLastUpdateDate();
        if (LastUpdateDate != null) {
            stmt.bindString(8, LastUpdateDate);
        }
        // The boolean is stored as 1 or 0; readEntity turns it back with getShort(...) != 0, so
        // any nonzero value reads as true.
        stmt.bindLong(9, entity.getIsForceNowanSuccess() ? 1L : 0L);

        String ProcessDate = entity.getProcessDate();
        if (ProcessDate != null) {
            stmt.bindString(10, ProcessDate);
        }
        stmt.bindLong(11, entity.getWanStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallationHistoryTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getJobId());

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        stmt.bindLong(5, entity.getSupplyType());

        String JobStatus = entity.getJobStatus();
        if (JobStatus != null) {
            stmt.bindString(6, JobStatus);
        }

        String StatusDescription = entity.getStatusDescription();
        if (StatusDescription != null) {
            stmt.bindString(7, StatusDescription);
        }

        String LastUpdateDate = entity.getLastUpdateDate();
        if (LastUpdateDate != null) {
            stmt.bindString(8, LastUpdateDate);
        }
        stmt.bindLong(9, entity.getIsForceNowanSuccess() ? 1L : 0L);

        String ProcessDate = entity.getProcessDate();
        if (ProcessDate != null) {
            stmt.bindString(10, ProcessDate);
        }
        stmt.bindLong(11, entity.getWanStatus());
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations for this entity type.
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, and the key is one column
        // after that start.
        return cursor.getLong(offset + 1);
    }

    /**
     * @inheritdoc
     */
    @Override
    public InstallationHistoryTable readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so that SQL NULL becomes a Java null;
        // primitive columns are read directly because the schema declares them NOT NULL. For
        // example, with offset 3 the MeterNo column is read from cursor column 6.
        InstallationHistoryTable entity = new InstallationHistoryTable(
                cursor.getLong(offset + 0), // AppRegistrationId
                cursor.getLong(offset + 1), // JobId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ServicePointNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterNo
                cursor.getInt(offset + 4), // SupplyType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // JobStatus
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // StatusDescription
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // LastUpdateDate
                cursor.getShort(offset + 8) != 0, // IsForceNowanSuccess
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ProcessDate
                cursor.getInt(offset + 10) // WanStatus
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, InstallationHistoryTable entity, int offset) {
        // Fills an existing object from the current row instead of allocating a new one; the
        // column positions must match the constructor version above.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setJobId(cursor.getLong(offset + 1));
        entity.setServicePointNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setJobStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatusDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastUpdateDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsForceNowanSuccess(cursor.getShort(offset + 8) != 0);
        entity.setProcessDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWanStatus(cursor.getInt(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(InstallationHistoryTable entity, long rowId) {
        // The SQLite rowid becomes the entity's JobId, because _id is declared INTEGER PRIMARY
        // KEY; an insert that returns rowId 42 leaves getJobId() equal to 42.
        entity.setJobId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(InstallationHistoryTable entity) {
        // A null entity yields null; otherwise the primitive JobId is boxed, so the result is
        // never null for a real entity, and an unset id comes back as 0.
        if (entity != null) {
            return entity.getJobId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(InstallationHistoryTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

}
