/*
 * Maps IxriniaTokenDateTimeTable objects to a two-column SQLite table through greenDAO's
 * AbstractDao. Column order is fixed in places that must agree: the Properties ordinals (0-based),
 * the bind positions in both bindValues overloads (1-based, ordinal plus one), the CREATE TABLE
 * text and the cursor offsets in readKey and readEntity. On insert a null id is left unbound so
 * SQLite assigns one, and updateKeyAfterInsert copies that id back into the entity. After that,
 * hasKey is true and the same object can be updated by its id.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IXRINIA_TOKEN_DATE_TIME_TABLE".
*/
public class IxriniaTokenDateTimeTableDao extends AbstractDao<IxriniaTokenDateTimeTable, Long> {

    public static final String TABLENAME = "IXRINIA_TOKEN_DATE_TIME_TABLE";

    /**
     * Properties of entity IxriniaTokenDateTimeTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property TokenDateTimeTableId = new Property(0, Long.class, "TokenDateTimeTableId", true, "_id");
        public final static Property RechargeTokenDateTime = new Property(1, String.class, "rechargeTokenDateTime", false, "RECHARGE_TOKEN_DATE_TIME");
    }


    public IxriniaTokenDateTimeTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaTokenDateTimeTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the highest
        // row is deleted. RECHARGE_TOKEN_DATE_TIME has no NOT NULL, so a null string is stored as
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_TOKEN_DATE_TIME_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: TokenDateTimeTableId
                "\"RECHARGE_TOKEN_DATE_TIME\" TEXT);"); // 1: rechargeTokenDateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_TOKEN_DATE_TIME_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaTokenDateTimeTable entity) {
        // Clears values left on a reused statement by an earlier entity, because without this a
        // null field skipped below would keep that earlier value.
        stmt.clearBindings();
 
        Long TokenDateTimeTableId = entity.getTokenDateTimeTableId();
        // Left unbound when null, so the parameter stays NULL and SQLite generates the id. For
        // example, if the largest id handed out so far is 4, the new row gets 5.
        if (TokenDateTimeTableId != null) {
            stmt.bindLong(1, TokenDateTimeTableId);
        }
 
        String rechargeTokenDateTime = entity.getRechargeTokenDateTime();
        if (rechargeTokenDateTime != null) {
            stmt.bindString(2, rechargeTokenDateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaTokenDateTimeTable entity) {
        // Same bindings as the DatabaseStatement overload; greenDAO may call either, so the two
        // must be changed together.
        stmt.clearBindings();
 
        Long TokenDateTimeTableId = entity.getTokenDateTimeTableId();
        if (TokenDateTimeTableId != null) {
            stmt.bindLong(1, TokenDateTimeTableId);
        }
 
        String rechargeTokenDateTime = entity.getRechargeTokenDateTime();
        if (rechargeTokenDateTime != null) {
            stmt.bindString(2, rechargeTokenDateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, for example 0 for a plain
        // query on this table. The null check keeps a NULL id as null rather than turning it into
        // a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaTokenDateTimeTable readEntity(Cursor cursor, int offset) {
        IxriniaTokenDateTimeTable entity = new IxriniaTokenDateTimeTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // TokenDateTimeTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // rechargeTokenDateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaTokenDateTimeTable entity, int offset) {
        entity.setTokenDateTimeTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRechargeTokenDateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaTokenDateTimeTable entity, long rowId) {
        // rowId is the _id that SQLite assigned, since an INTEGER PRIMARY KEY column is the rowid.
        // Writing it back lets the same object be updated or deleted later.
        entity.setTokenDateTimeTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaTokenDateTimeTable entity) {
        if(entity != null) {
            return entity.getTokenDateTimeTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaTokenDateTimeTable entity) {
        // True once an id is set, for example after insert has written one back.
        return entity.getTokenDateTimeTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
