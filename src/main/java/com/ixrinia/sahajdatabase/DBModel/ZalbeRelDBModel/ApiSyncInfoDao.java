/*
 * Persists ApiSyncInfo records in the API_SYNC_INFO table through greenDAO, one row per API path
 * name, which serves as the text primary key. Columns run API_PATH_NAME, LAST_SYNC_DATE,
 * CALL_COUNT; bindValues fills parameters 1 to 3 in that order, and readKey and the readEntity
 * forms read cursor offsets 0 to 2. That order must stay the same in the DDL, Properties and all
 * the mapping methods. The key always comes from the entity, not from SQLite's row id.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table {@link ApiSyncInfo}.
 */
/**
 * Database table to store details of different rest api and their count, latest date stamp
 */
public class ApiSyncInfoDao extends AbstractDao<ApiSyncInfo, String> {

    public static final String TABLENAME = "API_SYNC_INFO";

    /**
     * Properties of entity ApiSyncInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ApiPathName = new Property(0, String.class, "apiPathName", true, "API_PATH_NAME");
        public final static Property LastSyncDate = new Property(1, String.class, "lastSyncDate", false, "LAST_SYNC_DATE");
        public final static Property CallCount = new Property(2, long.class, "callCount", false, "CALL_COUNT");
    }


    public ApiSyncInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ApiSyncInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // API_PATH_NAME rejects NULL and duplicates, so each path name appears at most once;
        // CALL_COUNT is NOT NULL because it maps to a primitive long.
        db.execSQL("CREATE TABLE " + constraint + "\"API_SYNC_INFO\" (" + //
                "\"API_PATH_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: apiPathName
                "\"LAST_SYNC_DATE\" TEXT," + // 1: lastSyncDate
                "\"CALL_COUNT\" INTEGER NOT NULL );"); // 2: callCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"API_SYNC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApiSyncInfo entity) {
        // Clearing sets all three parameters to NULL first, so a null lastSyncDate is stored as
        // NULL; a null apiPathName stays NULL and fails the key constraint.
        stmt.clearBindings();
 
        String apiPathName = entity.getApiPathName();
        if (apiPathName != null) {
            stmt.bindString(1, apiPathName);
        }
 
        String lastSyncDate = entity.getLastSyncDate();
        if (lastSyncDate != null) {
            stmt.bindString(2, lastSyncDate);
        }
        // Always bound, since a primitive long has no null; an ApiSyncInfo built with the
        // no-argument constructor stores 0.
        stmt.bindLong(3, entity.getCallCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ApiSyncInfo entity) {
        stmt.clearBindings();
 
        String apiPathName = entity.getApiPathName();
        if (apiPathName != null) {
            stmt.bindString(1, apiPathName);
        }
 
        String lastSyncDate = entity.getLastSyncDate();
        if (lastSyncDate != null) {
            stmt.bindString(2, lastSyncDate);
        }
        stmt.bindLong(3, entity.getCallCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApiSyncInfo readEntity(Cursor cursor, int offset) {
        // callCount is read without an isNull check; its NOT NULL column guarantees a value.
        ApiSyncInfo entity = new ApiSyncInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // apiPathName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lastSyncDate
            cursor.getLong(offset + 2) // callCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApiSyncInfo entity, int offset) {
        entity.setApiPathName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLastSyncDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCallCount(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ApiSyncInfo entity, long rowId) {
        // rowId is ignored: with a text primary key the row id is not the key, so the path name
        // carried by the entity is returned.
        return entity.getApiPathName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ApiSyncInfo entity) {
        if(entity != null) {
            return entity.getApiPathName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ApiSyncInfo entity) {
        // True when the path name is set; a null entity argument throws NullPointerException here,
        // whereas getKey returns null for it.
        return entity.getApiPathName() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
