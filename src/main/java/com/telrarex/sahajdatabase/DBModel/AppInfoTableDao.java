/*
 * Maps AppInfoTable objects to APP_INFO_TABLE rows for greenDAO. It creates and drops the table,
 * binds an entity's two fields to statement parameters, builds or refills entities from cursor
 * rows, and exposes the user type id as the row key. Column order is the same everywhere: user
 * type id first, app registration id second.
 */
package com.telrarex.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppInfoTableDao extends AbstractDao<AppInfoTable, Long> {

    public static final String TABLENAME = "APP_INFO_TABLE";

    /**
     * Properties of entity AppInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * UserTypeId is stored in the _id column and flagged as the primary key, so it supplies
         * this DAO's Long key.
         */
        public final static Property UserTypeId = new Property(0, long.class, "UserTypeId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
    }


    public AppInfoTableDao(DaoConfig config) {
        super(config);
    }

    public AppInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid. UNIQUE on APP_REGISTRATION_ID makes an
        // insert fail with a constraint error when another row already has the same registration
        // id.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: UserTypeId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL UNIQUE );"); // 1: AppRegistrationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfoTable entity) {
        stmt.clearBindings();
        // Parameter indexes start at 1, so Property ordinal 0 binds to index 1 and ordinal 1 binds
        // to index 2.
        stmt.bindLong(1, entity.getUserTypeId());
        stmt.bindLong(2, entity.getAppRegistrationId());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserTypeId());
        stmt.bindLong(2, entity.getAppRegistrationId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, so the key is read
        // from that column.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppInfoTable readEntity(Cursor cursor, int offset) {
        AppInfoTable entity = new AppInfoTable( //
            cursor.getLong(offset + 0), // UserTypeId
            cursor.getLong(offset + 1) // AppRegistrationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppInfoTable entity, int offset) {
        entity.setUserTypeId(cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppInfoTable entity, long rowId) {
        // Since _id is the rowid, the rowId that SQLite returns is the stored key, and it is
        // written back into the entity.
        entity.setUserTypeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppInfoTable entity) {
        if(entity != null) {
            return entity.getUserTypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public boolean hasKey(AppInfoTable entity) {
        // hasKey always throws, whatever entity is passed; getKey is the method that returns the
        // user type id.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

}
