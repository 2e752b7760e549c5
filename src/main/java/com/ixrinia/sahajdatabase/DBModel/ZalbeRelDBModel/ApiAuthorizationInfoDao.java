/*
 * Persists ApiAuthorizationInfo entries in the API_AUTHORIZATION_INFO table through greenDAO,
 * keyed by the authorization key string. The schema methods create and drop the table, bindValues
 * writes key then value into parameters 1 and 2, and readKey and the readEntity forms read them
 * back from cursor offsets 0 and 1. Because the key is text, SQLite's row id plays no part, and
 * updateKeyAfterInsert and getKey both return the entity's own key.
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
 * DAO for table {@link ApiAuthorizationInfo}.
 */
/**
 * Database table to store the authorization info to access the api
 */
public class ApiAuthorizationInfoDao extends AbstractDao<ApiAuthorizationInfo, String> {

    public static final String TABLENAME = "API_AUTHORIZATION_INFO";

    /**
     * Properties of entity ApiAuthorizationInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property AuthorizationKey = new Property(0, String.class, "authorizationKey", true, "AUTHORIZATION_KEY");
        public final static Property AuthorizationValue = new Property(1, String.class, "authorizationValue", false, "AUTHORIZATION_VALUE");
    }


    public ApiAuthorizationInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ApiAuthorizationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTHORIZATION_KEY is TEXT PRIMARY KEY NOT NULL, so a plain INSERT of a key already
        // present fails and an entity with a null key cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"API_AUTHORIZATION_INFO\" (" + //
                "\"AUTHORIZATION_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: authorizationKey
                "\"AUTHORIZATION_VALUE\" TEXT);"); // 1: authorizationValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"API_AUTHORIZATION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApiAuthorizationInfo entity) {
        // Clearing resets both parameters to NULL, so a null key or value is written as NULL; a
        // null key then fails the NOT NULL constraint.
        stmt.clearBindings();
 
        String authorizationKey = entity.getAuthorizationKey();
        if (authorizationKey != null) {
            stmt.bindString(1, authorizationKey);
        }
 
        String authorizationValue = entity.getAuthorizationValue();
        if (authorizationValue != null) {
            stmt.bindString(2, authorizationValue);
        }
    }

    /**
     * Same bindings for Android's SQLiteStatement; keep the parameter order in step with the
     * overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ApiAuthorizationInfo entity) {
        stmt.clearBindings();
 
        String authorizationKey = entity.getAuthorizationKey();
        if (authorizationKey != null) {
            stmt.bindString(1, authorizationKey);
        }
 
        String authorizationValue = entity.getAuthorizationValue();
        if (authorizationValue != null) {
            stmt.bindString(2, authorizationValue);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL; with offset 0 the key is cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApiAuthorizationInfo readEntity(Cursor cursor, int offset) {
        ApiAuthorizationInfo entity = new ApiAuthorizationInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // authorizationKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // authorizationValue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApiAuthorizationInfo entity, int offset) {
        entity.setAuthorizationKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAuthorizationValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ApiAuthorizationInfo entity, long rowId) {
        // rowId is ignored because a text primary key is separate from SQLite's row id; the key
        // the entity already carries identifies the inserted row.
        return entity.getAuthorizationKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ApiAuthorizationInfo entity) {
        if(entity != null) {
            return entity.getAuthorizationKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ApiAuthorizationInfo entity) {
        // True exactly when the key field is non-null; a null entity argument throws
        // NullPointerException here, whereas getKey returns null for it.
        return entity.getAuthorizationKey() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
