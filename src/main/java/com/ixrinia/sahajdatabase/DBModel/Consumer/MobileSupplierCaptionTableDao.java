/*
 * Maps MobileSupplierCaptionTable objects to a two-column SQLite table via greenDAO's AbstractDao,
 * storing AppRegistrationId in the _id integer primary key. Statements bind parameters 1 and 2,
 * and cursors are read at offset and offset+1, both following the Properties order. Because _id is
 * an INTEGER PRIMARY KEY, the row id SQLite reports after an insert is the key itself, and
 * updateKeyAfterInsert copies it back onto the entity.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOBILE_SUPPLIER_CAPTION_TABLE".
*/
public class MobileSupplierCaptionTableDao extends AbstractDao<MobileSupplierCaptionTable, Long> {

    public static final String TABLENAME = "MOBILE_SUPPLIER_CAPTION_TABLE";

    /**
     * Properties of entity MobileSupplierCaptionTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the column _id. Queries and raw SQL must use
         * _id, not the property name.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        public final static Property Captions = new Property(1, String.class, "Captions", false, "CAPTIONS");
    }


    public MobileSupplierCaptionTableDao(DaoConfig config) {
        super(config);
    }
    
    public MobileSupplierCaptionTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so the id stored here
        // equals the row id returned by an insert.
        db.execSQL("CREATE TABLE " + constraint + "\"MOBILE_SUPPLIER_CAPTION_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"CAPTIONS\" TEXT);"); // 1: Captions
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOBILE_SUPPLIER_CAPTION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MobileSupplierCaptionTable entity) {
        stmt.clearBindings();
        // The id is always bound, even when it is 0, since a primitive long cannot mark it as
        // unset. An entity built empty is therefore inserted with id 0.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(2, Captions);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MobileSupplierCaptionTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(2, Captions);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is made here; the column is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MobileSupplierCaptionTable readEntity(Cursor cursor, int offset) {
        // Arguments follow constructor order. Only the nullable CAPTIONS column is checked with
        // isNull.
        MobileSupplierCaptionTable entity = new MobileSupplierCaptionTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // Captions
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MobileSupplierCaptionTable entity, int offset) {
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setCaptions(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MobileSupplierCaptionTable entity, long rowId) {
        // rowId equals the stored _id. For example, inserting an entity with id 42 reports rowId
        // 42, and the entity keeps 42.
        entity.setAppRegistrationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MobileSupplierCaptionTable entity) {
        if(entity != null) {
            // The primitive id is autoboxed to Long; a null entity yields null.
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MobileSupplierCaptionTable entity) {
        // This throws on every call, so any caller reaching it gets UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares the entity mutable, as needed by the setter-based readEntity.
        return true;
    }
    
}
