/*
 * Maps TokenMonthInfoTable objects to rows of an SQLite table for the greenDAO base class, which
 * calls these methods to create the table, bind entity fields on insert and update, and rebuild
 * entities from query cursors. The nine columns keep one order everywhere: Properties ordinals,
 * CREATE TABLE, 1-based bind indexes and cursor offsets, so a change must be made in all of them
 * together. The Id is a nullable Long in an AUTOINCREMENT column, so a new entity can be inserted
 * without a key and receive one from SQLite. Booleans are stored as the integers 1 and 0.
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
 * DAO for table "TOKEN_MONTH_INFO_TABLE".
*/
public class TokenMonthInfoTableDao extends AbstractDao<TokenMonthInfoTable, Long> {

    public static final String TABLENAME = "TOKEN_MONTH_INFO_TABLE";

    /**
     * Properties of entity TokenMonthInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property IsServerRequested = new Property(1, boolean.class, "isServerRequested", false, "IS_SERVER_REQUESTED");
        public final static Property HasData = new Property(2, boolean.class, "hasData", false, "HAS_DATA");
        public final static Property MeterNumber = new Property(3, String.class, "meterNumber", false, "METER_NUMBER");
        public final static Property Key = new Property(4, String.class, "key", false, "KEY");
        public final static Property Month = new Property(5, String.class, "month", false, "MONTH");
        public final static Property Year = new Property(6, int.class, "year", false, "YEAR");
        public final static Property AppRegistrationId = new Property(7, long.class, "appRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property IsCompleteData = new Property(8, boolean.class, "isCompleteData", false, "IS_COMPLETE_DATA");
    }


    public TokenMonthInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public TokenMonthInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any already used in this table, so
        // the id of a deleted row is not given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_MONTH_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"IS_SERVER_REQUESTED\" INTEGER NOT NULL ," + // 1: isServerRequested
                "\"HAS_DATA\" INTEGER NOT NULL ," + // 2: hasData
                "\"METER_NUMBER\" TEXT," + // 3: meterNumber
                "\"KEY\" TEXT," + // 4: key
                "\"MONTH\" TEXT," + // 5: month
                "\"YEAR\" INTEGER NOT NULL ," + // 6: year
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 7: appRegistrationId
                "\"IS_COMPLETE_DATA\" INTEGER NOT NULL );"); // 8: isCompleteData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_MONTH_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenMonthInfoTable entity) {
        // Clearing first keeps a reused statement from carrying a previous entity's values into
        // parameters that are skipped below for null fields.
        stmt.clearBindings();
 
        // A null Id leaves parameter 1 unbound, which writes NULL into "_id" and makes SQLite
        // assign the next row id; a set Id is written as given.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        // Booleans become 1 or 0; for example a true isServerRequested binds 1 to parameter 2.
        stmt.bindLong(2, entity.getIsServerRequested() ? 1L: 0L);
        stmt.bindLong(3, entity.getHasData() ? 1L: 0L);
 
        String meterNumber = entity.getMeterNumber();
        if (meterNumber != null) {
            stmt.bindString(4, meterNumber);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(5, key);
        }
 
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(6, month);
        }
        // year is an int widened to long for binding; ordinal 6 maps to parameter 7.
        stmt.bindLong(7, entity.getYear());
        stmt.bindLong(8, entity.getAppRegistrationId());
        stmt.bindLong(9, entity.getIsCompleteData() ? 1L: 0L);
    }

    /**
     * Same bindings for Android's SQLiteStatement; both overloads must stay identical or writes
     * would differ by path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenMonthInfoTable entity) {
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        stmt.bindLong(2, entity.getIsServerRequested() ? 1L: 0L);
        stmt.bindLong(3, entity.getHasData() ? 1L: 0L);
 
        String meterNumber = entity.getMeterNumber();
        if (meterNumber != null) {
            stmt.bindString(4, meterNumber);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(5, key);
        }
 
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(6, month);
        }
        stmt.bindLong(7, entity.getYear());
        stmt.bindLong(8, entity.getAppRegistrationId());
        stmt.bindLong(9, entity.getIsCompleteData() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset + 0, and NULL
        // maps to a null Long instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TokenMonthInfoTable readEntity(Cursor cursor, int offset) {
        TokenMonthInfoTable entity = new TokenMonthInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.getShort(offset + 1) != 0, // isServerRequested
            cursor.getShort(offset + 2) != 0, // hasData
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // meterNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // key
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // month
            cursor.getInt(offset + 6), // year
            cursor.getLong(offset + 7), // appRegistrationId
            cursor.getShort(offset + 8) != 0 // isCompleteData
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TokenMonthInfoTable entity, int offset) {
        // Sets every field of an existing object from the same positions as the constructor
        // version, so a NULL key column yields a null Id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsServerRequested(cursor.getShort(offset + 1) != 0);
        entity.setHasData(cursor.getShort(offset + 2) != 0);
        entity.setMeterNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMonth(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setYear(cursor.getInt(offset + 6));
        entity.setAppRegistrationId(cursor.getLong(offset + 7));
        entity.setIsCompleteData(cursor.getShort(offset + 8) != 0);
     }
    
    /**
     * Called after an insert with SQLite's new row id, which for this INTEGER PRIMARY KEY column
     * is the "_id" value; an entity inserted with a null Id that gets row 5 then returns 5 from
     * getId.
     */
    @Override
    protected final Long updateKeyAfterInsert(TokenMonthInfoTable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TokenMonthInfoTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only once Id has been set, whether by a caller, by readEntity or by
     * updateKeyAfterInsert; a freshly built entity with a null Id reports false.
     */
    @Override
    public boolean hasKey(TokenMonthInfoTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
