/*
 * Maps AppInfoTable objects to the APP_INFO_TABLE SQLite table through greenDAO's AbstractDao,
 * with the user type id as the Long key kept in the _id column. createTable and dropTable build
 * and remove the schema. bindValues writes an entity's three fields to statement parameters 1 to
 * 3, and the readEntity methods read them back from a cursor starting at a column offset, so both
 * must keep the same column order as Properties. After an insert, updateKeyAfterInsert copies the
 * new row id into the entity.
 */
package com.ixrinia.sahajdatabase.DBModel;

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
         * The true flag marks this as the primary key, so UserTypeId is stored in _id rather than
         * in a column of its own name.
         */
        public final static Property UserTypeId = new Property(0, long.class, "UserTypeId", true, "_id");
        /**
         * The column is UNIQUE, so inserting a second row with an existing registration id fails
         * even under a different user type id.
         */
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property IsDatabaseDataEncrypted = new Property(2, boolean.class, "isDatabaseDataEncrypted", false, "IS_DATABASE_DATA_ENCRYPTED");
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
        db.execSQL("CREATE TABLE " + constraint + "\"APP_INFO_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: UserTypeId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL UNIQUE ," + // 1: AppRegistrationId
                "\"IS_DATABASE_DATA_ENCRYPTED\" INTEGER NOT NULL );"); // 2: isDatabaseDataEncrypted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserTypeId());
        stmt.bindLong(2, entity.getAppRegistrationId());
        // The boolean is stored as an INTEGER: 1 for true, 0 for false.
        stmt.bindLong(3, entity.getIsDatabaseDataEncrypted() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserTypeId());
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindLong(3, entity.getIsDatabaseDataEncrypted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at offset + 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppInfoTable readEntity(Cursor cursor, int offset) {
        // Any nonzero stored flag reads back as true, matching the 1 or 0 that bindValues writes.
        AppInfoTable entity = new AppInfoTable(
            cursor.getLong(offset + 0), // UserTypeId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.getShort(offset + 2) != 0 // isDatabaseDataEncrypted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppInfoTable entity, int offset) {
        entity.setUserTypeId(cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setIsDatabaseDataEncrypted(cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppInfoTable entity) {
        // A null entity gives a null key; otherwise UserTypeId is returned boxed as a Long.
        if(entity != null) {
            return entity.getUserTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppInfoTable entity) {
        // Throws for every entity, so this DAO never answers whether an AppInfoTable already has a
        // key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(AppInfoTable entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the row id; inserting
        // with UserTypeId 5 returns rowId 5, and the entity keeps 5.
        entity.setUserTypeId(rowId);
        return rowId;
    }

}
