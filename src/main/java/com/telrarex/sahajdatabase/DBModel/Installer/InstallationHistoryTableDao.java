/*
 * Maps InstallationHistoryTable objects to rows of the INSTALLATION_HISTORY_TABLE SQLite table
 * through greenDAO's AbstractDao, keyed by JobId stored in the _id column. Properties lists eight
 * columns, and each ordinal is at once the column position in createTable, the bind index minus
 * one and the cursor offset used when reading, so all of these must stay in step. Writes go
 * through bindValues, and reads go through readEntity and readKey; the table persists only these
 * eight values.
 */
package com.telrarex.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrarex.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class InstallationHistoryTableDao extends AbstractDao<InstallationHistoryTable, Long> {

    public static final String TABLENAME = "INSTALLATION_HISTORY_TABLE";

    /**
     * Properties of entity InstallationHistoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 pairs with bind index 1 and cursor offset plus 0, and each later property
         * shifts by one; for example, ordinal 4, SupplyType, is bound at 5 and read at offset plus
         * 4.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * The true flag marks JobId as the primary key, mapped to the _id column rather than to a
         * JOB_ID column.
         */
        public final static Property JobId = new Property(1, long.class, "JobId", true, "_id");
        public final static Property ServicePointNo = new Property(2, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(3, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(4, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property JobStatus = new Property(5, String.class, "JobStatus", false, "JOB_STATUS");
        public final static Property StatusDescription = new Property(6, String.class, "StatusDescription", false, "STATUS_DESCRIPTION");
        public final static Property LastUpdateDate = new Property(7, String.class, "LastUpdateDate", false, "LAST_UPDATE_DATE");
    }


    public InstallationHistoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public InstallationHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by primitives are NOT NULL while String columns accept NULL; _id declared
        // INTEGER PRIMARY KEY is SQLite's alias for the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLATION_HISTORY_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: JobId
                "\"SERVICE_POINT_NO\" TEXT," + // 2: ServicePointNo
                "\"METER_NO\" TEXT," + // 3: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"JOB_STATUS\" TEXT," + // 5: JobStatus
                "\"STATUS_DESCRIPTION\" TEXT," + // 6: StatusDescription
                "\"LAST_UPDATE_DATE\" TEXT);"); // 7: LastUpdateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLATION_HISTORY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallationHistoryTable entity) {
        // greenDAO reuses statements across rows, so without clearing, a null string whose bind is
        // skipped would keep the previous entity's value; after clearBindings, skipped parameters
        // are NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        // JobId is always bound, so an insert writes the entity's own JobId as the row id; a JobId
        // of 0 is stored as row 0 rather than auto-assigned.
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
    }

    /**
     * Same binding order as the Database variant above, for the Android SQLiteStatement path; a
     * change to one must be mirrored in the other.
     */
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
    }

    @Override
    protected final Long updateKeyAfterInsert(InstallationHistoryTable entity, long rowId) {
        // Copies the SQLite rowid back into JobId; because _id aliases the rowid, inserting an
        // entity with JobId 42 returns rowId 42 and leaves JobId at 42.
        entity.setJobId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InstallationHistoryTable entity) {
        if(entity != null) {
            return entity.getJobId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallationHistoryTable entity) {
        // JobId is a primitive long with no unset state, so this throws
        // UnsupportedOperationException rather than answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing instance in place through the
        // three-argument readEntity.
        return true;
    }
    
    @Override    
    public InstallationHistoryTable readEntity(Cursor cursor, int offset) {
        // Reads columns relative to offset so the row can sit inside a wider cursor; NULL text
        // columns become null, while the NOT NULL integer columns are read directly.
        InstallationHistoryTable entity = new InstallationHistoryTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.getLong(offset + 1), // JobId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ServicePointNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterNo
            cursor.getInt(offset + 4), // SupplyType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // JobStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // StatusDescription
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // LastUpdateDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstallationHistoryTable entity, int offset) {
        // Overwrites every persisted field of the given instance, in the same column order as the
        // constructor call above.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setJobId(cursor.getLong(offset + 1));
        entity.setServicePointNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setJobStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatusDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastUpdateDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column, so it is read at offset plus 1; with offset 3 it reads
        // cursor column 4.
        return cursor.getLong(offset + 1);
    }    

}
