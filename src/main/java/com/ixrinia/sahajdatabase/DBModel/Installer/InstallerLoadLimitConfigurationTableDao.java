/*
 * Stores InstallerLoadLimitConfigurationTable objects in a four-column SQLite table through
 * greenDAO's AbstractDao, keyed by LocalId in the auto-incremented _id column. createTable defines
 * the columns, and bindValues writes an entity's fields into a reusable statement. readKey and the
 * readEntity methods read those fields back from a cursor, all by the ordinals in Properties.
 * Unlike the consumer-info table there is no unique index, so several rows may share an
 * AppRegistrationId and MeterNo.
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

public class InstallerLoadLimitConfigurationTableDao extends AbstractDao<InstallerLoadLimitConfigurationTable, Long> {

    public static final String TABLENAME = "INSTALLER_LOAD_LIMIT_CONFIGURATION_TABLE";

    /**
     * Properties of entity InstallerLoadLimitConfigurationTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is both the cursor index read in readEntity and, plus one, the position
         * bound in bindValues.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterNo = new Property(1, String.class, "MeterNo", false, "METER_NO");
        /**
         * LocalId at ordinal 2 is the primary key, so it is read at offset + 2 and bound at
         * position 3.
         */
        public final static Property LocalId = new Property(2, Long.class, "LocalId", true, "_id");
        public final static Property GeneralInfo = new Property(3, String.class, "GeneralInfo", false, "GENERAL_INFO");
    }


    public InstallerLoadLimitConfigurationTableDao(DaoConfig config) {
        super(config);
    }
    
    public InstallerLoadLimitConfigurationTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists. Without it,
        // creating a second time fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only APP_REGISTRATION_ID is NOT NULL; METER_NO and GENERAL_INFO accept NULL, and _id is
        // assigned by SQLite when left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_LOAD_LIMIT_CONFIGURATION_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"METER_NO\" TEXT," + // 1: MeterNo
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 2: LocalId
                "\"GENERAL_INFO\" TEXT);"); // 3: GeneralInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_LOAD_LIMIT_CONFIGURATION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerLoadLimitConfigurationTable entity) {
        // Cleared first because the statement is reused, so a null field becomes NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(2, MeterNo);
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            // A null LocalId leaves _id NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(3, LocalId);
        }
 
        String GeneralInfo = entity.getGeneralInfo();
        if (GeneralInfo != null) {
            stmt.bindString(4, GeneralInfo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerLoadLimitConfigurationTable entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type, so the two must
        // stay identical.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(2, MeterNo);
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(3, LocalId);
        }
 
        String GeneralInfo = entity.getGeneralInfo();
        if (GeneralInfo != null) {
            stmt.bindString(4, GeneralInfo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL; with an offset of 0 the key comes from column 2.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public InstallerLoadLimitConfigurationTable readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull, so a NULL column comes back as a null field.
        InstallerLoadLimitConfigurationTable entity = new InstallerLoadLimitConfigurationTable(
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MeterNo
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // LocalId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // GeneralInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InstallerLoadLimitConfigurationTable entity, int offset) {
        // Overwrites every field of the given instance, LocalId included, from the row at offset.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setMeterNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setGeneralInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(InstallerLoadLimitConfigurationTable entity, long rowId) {
        // Stores the new row's id, which equals its _id, as LocalId so later updates and deletes
        // can find the row.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InstallerLoadLimitConfigurationTable entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerLoadLimitConfigurationTable entity) {
        // Expects a non-null entity, since a null one throws NullPointerException. Returns true
        // once LocalId has been set.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class treat this entity as updatable through its key.
        return true;
    }



}
