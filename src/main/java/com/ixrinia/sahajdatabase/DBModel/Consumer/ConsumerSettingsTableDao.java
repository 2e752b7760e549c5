/*
 * Maps ConsumerSettingsTable objects to a two-column SQLite table through greenDAO's AbstractDao:
 * _id holds the registration ID as the long primary key, and LOW_CREDIT_AMOUNT holds the amount as
 * text. Writing goes through bindValues with 1-based indexes, and reading goes through readKey and
 * readEntity with 0-based cursor offsets; all of these must follow the column order of createTable
 * and Properties.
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
 * DAO for table "CONSUMER_SETTINGS_TABLE".
*/
public class ConsumerSettingsTableDao extends AbstractDao<ConsumerSettingsTable, Long> {

    /**
     * The SQL strings below repeat this name literally, so renaming the table means changing them
     * too.
     */
    public static final String TABLENAME = "CONSUMER_SETTINGS_TABLE";

    /**
     * Properties of entity ConsumerSettingsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the cursor offsets; only the first is flagged as the primary key,
         * mapped to _id.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        public final static Property LowCreditAmount = new Property(1, String.class, "LowCreditAmount", false, "LOW_CREDIT_AMOUNT");
    }


    public ConsumerSettingsTableDao(DaoConfig config) {
        super(config);
    }
    
    public ConsumerSettingsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // createTable(db, true) adds IF NOT EXISTS, which makes the call a no-op on an existing
        // table; with false, an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY makes it the rowid, so each registration has at most one
        // settings row.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_SETTINGS_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"LOW_CREDIT_AMOUNT\" TEXT);"); // 1: LowCreditAmount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerSettingsTable entity) {
        // Clearing first means a null LowCreditAmount, which is never bound, is stored as SQL NULL
        // and not as a value from the previous entity.
        stmt.clearBindings();
        // Index 1 is _id and index 2 is LOW_CREDIT_AMOUNT, one more than the matching Property
        // ordinals.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String LowCreditAmount = entity.getLowCreditAmount();
        if (LowCreditAmount != null) {
            stmt.bindString(2, LowCreditAmount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerSettingsTable entity) {
        // The Android SQLiteStatement path; its indexes must stay the same as in the overload
        // above.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String LowCreditAmount = entity.getLowCreditAmount();
        if (LowCreditAmount != null) {
            stmt.bindString(2, LowCreditAmount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id sits at offset + 0; getLong yields a primitive, so the key read here is never null.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ConsumerSettingsTable readEntity(Cursor cursor, int offset) {
        // At offset 5, _id is read from 5 and LowCreditAmount from 6; a NULL amount becomes null.
        ConsumerSettingsTable entity = new ConsumerSettingsTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // LowCreditAmount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConsumerSettingsTable entity, int offset) {
        // Fills an existing entity in place, with the same offsets as the constructor form above.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setLowCreditAmount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ConsumerSettingsTable entity, long rowId) {
        // rowId equals the _id just written, since _id is the rowid; it is set back on the entity
        // and returned as the key.
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConsumerSettingsTable entity) {
        // Returns 0 for an entity whose key was never set; the result is null only for a null
        // entity.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConsumerSettingsTable entity) {
        // A primitive long key has no unset state, so any greenDAO path that needs hasKey fails
        // here.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows greenDAO's update and refresh operations on this entity.
        return true;
    }
    
}
