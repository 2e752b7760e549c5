/*
 * Maps NotificationTable entities to rows of NOTIFICATION_TABLE, storing the nullable Long
 * NotificationId in the autoincrementing "_id" primary key. Four things must line up: the column
 * order, the property ordinals, the bind positions (ordinal plus one) and the cursor offsets. A
 * new column therefore has to go in the same place in all of them. Dates are stored as millisecond
 * longs from getTime and rebuilt with new Date(long), and booleans are stored as 1 or 0. After an
 * insert, updateKeyAfterInsert copies the SQLite row id into the entity, and getKey and hasKey
 * report that id.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION_TABLE".
 */
public class NotificationTableDao extends AbstractDao<NotificationTable, Long> {

    public static final String TABLENAME = "NOTIFICATION_TABLE";

    /**
     * Properties of entity NotificationTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", false, "APP_REGISTRATION_ID");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        public final static Property Message = new Property(2, String.class, "Message", false, "MESSAGE");
        public final static Property Timestamp = new Property(3, java.util.Date.class, "Timestamp", false, "TIMESTAMP");
        public final static Property MarkAsRead = new Property(4, boolean.class, "MarkAsRead", false, "MARK_AS_READ");
        public final static Property MeterNumber = new Property(5, String.class, "MeterNumber", false, "METER_NUMBER");
        /**
         * This is the only property flagged as primary key. It maps to "_id", and ordinal 6 makes
         * it the last cursor offset.
         */
        public final static Property NotificationId = new Property(6, Long.class, "NotificationId", true, "_id");
    }


    public NotificationTableDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because "_id" is INTEGER PRIMARY KEY, SQLite assigns a fresh id when NULL is inserted.
        // AUTOINCREMENT keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationID
                "\"TITLE\" TEXT," + // 1: Title
                "\"MESSAGE\" TEXT," + // 2: Message
                "\"TIMESTAMP\" INTEGER," + // 3: Timestamp
                "\"MARK_AS_READ\" INTEGER NOT NULL ," + // 4: MarkAsRead
                "\"METER_NUMBER\" TEXT," + // 5: MeterNumber
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 6: NotificationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationTable entity) {
        // Clearing is needed because each nullable field below is skipped when null. Without it, a
        // reused statement would carry the previous entity's values into those parameters.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(3, Message);
        }
 
        java.util.Date Timestamp = entity.getTimestamp();
        // A Date whose getTime() is 1500 is stored as 1500 and read back as new Date(1500). A null
        // Date stays NULL.
        if (Timestamp != null) {
            stmt.bindLong(4, Timestamp.getTime());
        }
        // True is written as 1 and false as 0. On read, getShort(...) != 0 treats any nonzero
        // value as true.
        stmt.bindLong(5, entity.getMarkAsRead() ? 1L: 0L);
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(6, MeterNumber);
        }
 
        Long NotificationId = entity.getNotificationId();
        // A null id leaves parameter 7 NULL, so an insert lets SQLite pick the row id instead of
        // forcing one.
        if (NotificationId != null) {
            stmt.bindLong(7, NotificationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(3, Message);
        }
 
        java.util.Date Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(4, Timestamp.getTime());
        }
        stmt.bindLong(5, entity.getMarkAsRead() ? 1L: 0L);
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(6, MeterNumber);
        }
 
        Long NotificationId = entity.getNotificationId();
        if (NotificationId != null) {
            stmt.bindLong(7, NotificationId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 6, the last of the seven columns, and NULL maps to a null Long.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    @Override
    public NotificationTable readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull before reading, so NULL becomes null instead
        // of a default value. The boolean column is NOT NULL and is read directly.
        NotificationTable entity = new NotificationTable(
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Message
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // Timestamp
            cursor.getShort(offset + 4) != 0, // MarkAsRead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // MeterNumber
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // NotificationId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NotificationTable entity, int offset) {
        // This fills an existing object in place with the same conversions as the constructing
        // overload.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMarkAsRead(cursor.getShort(offset + 4) != 0);
        entity.setMeterNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNotificationId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NotificationTable entity, long rowId) {
        // For example, if the insert yields row id 42, the entity's NotificationId becomes 42 and
        // hasKey returns true from then on.
        entity.setNotificationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NotificationTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getNotificationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationTable entity) {
        // This is true once an id exists, whether the caller set it or updateKeyAfterInsert did
        // after an insert.
        return entity.getNotificationId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
