/*
 * Maps SecondaryConsumerInfoTable entities to the SQLite table SECONDARY_CONSUMER_INFO_TABLE for
 * greenDAO's AbstractDao, following the same write, read and key-update path as the payment DAO.
 * The key AppRequestRegId is the last column, _id at ordinal 6, so its bind index is 7 and readKey
 * reads offset plus 6. The Properties ordinals, the createTable column order, the bind indexes and
 * the cursor offsets must stay aligned.
 */
package com.telrarex.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrarex.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SecondaryConsumerInfoTableDao extends AbstractDao<SecondaryConsumerInfoTable, Long> {

    public static final String TABLENAME = "SECONDARY_CONSUMER_INFO_TABLE";

    /**
     * Properties of entity SecondaryConsumerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the data columns and carry no primary-key flag; only AppRequestRegId
         * at ordinal 6 has it.
         */
        public final static Property PrimaryAppRegistrationID = new Property(0, long.class, "PrimaryAppRegistrationID", false, "PRIMARY_APP_REGISTRATION_ID");
        public final static Property SecondaryAppRegistrationID = new Property(1, long.class, "SecondaryAppRegistrationID", false, "SECONDARY_APP_REGISTRATION_ID");
        public final static Property SecondaryUserStatus = new Property(2, int.class, "SecondaryUserStatus", false, "SECONDARY_USER_STATUS");
        public final static Property LastUpdatedOn = new Property(3, String.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property PhoneNo = new Property(4, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property Name = new Property(5, String.class, "Name", false, "NAME");
        /**
         * Primary key property stored in column _id; its ordinal 6 makes it the seventh and last
         * column.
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
        // An empty constraint yields plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is declared last as INTEGER PRIMARY KEY, which in SQLite aliases the
        // rowid; the three TEXT columns accept NULL.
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
        // Resets all seven parameters to NULL, so any null string skipped below is written as
        // NULL.
        stmt.clearBindings();

        // Each index is the ordinal plus one: PrimaryAppRegistrationID at ordinal 0 binds to 1.
        stmt.bindLong(1, entity.getPrimaryAppRegistrationID());
        stmt.bindLong(2, entity.getSecondaryAppRegistrationID());
        stmt.bindLong(3, entity.getSecondaryUserStatus());
 
        String LastUpdatedOn = entity.getLastUpdatedOn();
        // Null strings are left unbound and so stored as NULL; LastUpdatedOn, PhoneNo and Name all
        // follow this rule.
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
        // The key is bound last, at index 7, matching its position at the end of the column list.
        stmt.bindLong(7, entity.getAppRequestRegId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SecondaryConsumerInfoTable entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; keep the two in
        // step.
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
    protected final Long updateKeyAfterInsert(SecondaryConsumerInfoTable entity, long rowId) {
        // Copies the rowid from the insert into AppRequestRegId, which equals _id because of the
        // INTEGER PRIMARY KEY alias.
        entity.setAppRequestRegId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SecondaryConsumerInfoTable entity) {
        if(entity != null) {
            return entity.getAppRequestRegId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SecondaryConsumerInfoTable entity) {
        // With a long.class key every entity has one, so this check is never answered and throws
        // on each call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SecondaryConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so with offset 0 the key comes from column 6;
        // the TEXT columns map SQL NULL to Java null.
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
     
    @Override
    public void readEntity(Cursor cursor, SecondaryConsumerInfoTable entity, int offset) {
        entity.setPrimaryAppRegistrationID(cursor.getLong(offset + 0));
        entity.setSecondaryAppRegistrationID(cursor.getLong(offset + 1));
        entity.setSecondaryUserStatus(cursor.getInt(offset + 2));
        entity.setLastUpdatedOn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The key is set from offset plus 6, the last of the seven columns read.
        entity.setAppRequestRegId(cursor.getLong(offset + 6));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the payment DAO, the key here is at offset plus 6, because _id is the last
        // column.
        return cursor.getLong(offset + 6);
    }    
}
