/*
 * Maps SecondaryConsumerInfoTable entities to rows of one SQLite table for the greenDAO base
 * class, which calls these methods to create the table, write rows and read them back. Column
 * position is the contract they share: the CREATE TABLE order, the Properties ordinals, the
 * 1-based bind indexes and the cursor offsets must all list the same seven columns in the same
 * order, so a change to one needs the same change in all. The key is a primitive long held in the
 * last column, "_id", so every entity and every row carries a key value and none is null.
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
 * DAO for table "SECONDARY_CONSUMER_INFO_TABLE".
*/
public class SecondaryConsumerInfoTableDao extends AbstractDao<SecondaryConsumerInfoTable, Long> {

    public static final String TABLENAME = "SECONDARY_CONSUMER_INFO_TABLE";

    /**
     * Properties of entity SecondaryConsumerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property PrimaryAppRegistrationID = new Property(0, long.class, "PrimaryAppRegistrationID", false, "PRIMARY_APP_REGISTRATION_ID");
        public final static Property SecondaryAppRegistrationID = new Property(1, long.class, "SecondaryAppRegistrationID", false, "SECONDARY_APP_REGISTRATION_ID");
        public final static Property SecondaryUserStatus = new Property(2, int.class, "SecondaryUserStatus", false, "SECONDARY_USER_STATUS");
        public final static Property LastUpdatedOn = new Property(3, String.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property PhoneNo = new Property(4, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property Name = new Property(5, String.class, "Name", false, "NAME");
        /**
         * The key is at ordinal 6, the last column, and is stored as "_id", so bindValues puts it
         * in parameter 7 and readKey reads it at offset + 6.
         */
        public final static Property AppRequestRegId = new Property(6, long.class, "AppRequestRegId", true, "_id");
    }


    public SecondaryConsumerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public SecondaryConsumerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes a no-op on an existing table; with false,
        // creating a table that already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SECONDARY_CONSUMER_INFO_TABLE\" (" + //
                "\"PRIMARY_APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: PrimaryAppRegistrationID
                "\"SECONDARY_APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: SecondaryAppRegistrationID
                "\"SECONDARY_USER_STATUS\" INTEGER NOT NULL ," + // 2: SecondaryUserStatus
                "\"LAST_UPDATED_ON\" TEXT," + // 3: LastUpdatedOn
                "\"PHONE_NO\" TEXT," + // 4: PhoneNo
                "\"NAME\" TEXT," + // 5: Name
                "\"_id\" INTEGER PRIMARY KEY NOT NULL );"); // 6: AppRequestRegId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECONDARY_CONSUMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SecondaryConsumerInfoTable entity) {
        // Clearing first matters because the statement may be reused: a null string field is
        // skipped below, and without this the parameter would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPrimaryAppRegistrationID());
        stmt.bindLong(2, entity.getSecondaryAppRegistrationID());
        stmt.bindLong(3, entity.getSecondaryUserStatus());
 
        // A null string is not bound at all, and an unbound parameter is written as SQL NULL,
        // which these TEXT columns allow.
        String LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindString(4, LastUpdatedOn);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(6, Name);
        }
        // The key is always bound, so an insert stores the entity's own key in "_id" rather than
        // letting SQLite pick one.
        stmt.bindLong(7, entity.getAppRequestRegId());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement; the two must
     * stay identical or writes would differ by path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SecondaryConsumerInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPrimaryAppRegistrationID());
        stmt.bindLong(2, entity.getSecondaryAppRegistrationID());
        stmt.bindLong(3, entity.getSecondaryUserStatus());
 
        String LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindString(4, LastUpdatedOn);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(6, Name);
        }
        stmt.bindLong(7, entity.getAppRequestRegId());
    }

    @Override
    public Long getKey(SecondaryConsumerInfoTable entity) {
        if(entity != null) {
            return entity.getAppRequestRegId();
        } else {
            return null;
        }
    }

    /**
     * Every call throws, whatever the entity; the key is a primitive long that is never null, so
     * read it with getKey instead.
     */
    @Override
    public boolean hasKey(SecondaryConsumerInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SecondaryConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset so the entity can sit inside a wider cursor; with
        // offset 4 the key comes from column 10. Only the three TEXT columns are checked for NULL,
        // since the numeric columns are declared NOT NULL.
        SecondaryConsumerInfoTable entity = new SecondaryConsumerInfoTable( //
            cursor.getLong(offset + 0), // PrimaryAppRegistrationID
            cursor.getLong(offset + 1), // SecondaryAppRegistrationID
            cursor.getInt(offset + 2), // SecondaryUserStatus
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // LastUpdatedOn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PhoneNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Name
            cursor.getLong(offset + 6) // AppRequestRegId
        );
        return entity;
    }
     
    /**
     * Refills an existing object from the same column positions as the constructor-based
     * readEntity, keeping that object's identity.
     */
    @Override
    public void readEntity(Cursor cursor, SecondaryConsumerInfoTable entity, int offset) {
        entity.setPrimaryAppRegistrationID(cursor.getLong(offset + 0));
        entity.setSecondaryAppRegistrationID(cursor.getLong(offset + 1));
        entity.setSecondaryUserStatus(cursor.getInt(offset + 2));
        entity.setLastUpdatedOn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppRequestRegId(cursor.getLong(offset + 6));
     }
    
    /**
     * "_id" is an INTEGER PRIMARY KEY and so is the SQLite rowid, which means rowId here equals
     * the key that was just bound.
     */
    @Override
    protected final Long updateKeyAfterInsert(SecondaryConsumerInfoTable entity, long rowId) {
        entity.setAppRequestRegId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 6);
    }
    
}
