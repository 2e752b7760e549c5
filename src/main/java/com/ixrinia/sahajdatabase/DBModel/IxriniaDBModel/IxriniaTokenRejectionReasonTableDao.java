/*
 * Maps IxriniaTokenRejectionReasonTable objects to a table keyed by rejection code, but declares
 * no primary key to greenDAO: the key type is Void and the code property's pk flag is false. So
 * readKey, getKey and updateKeyAfterInsert always return null, and hasKey always returns false,
 * which leaves greenDAO no key to look rows up by. SQLite itself still allows only one row per
 * code, because the code column is declared INTEGER PRIMARY KEY.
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
 * DAO for table "IXRINIA_TOKEN_REJECTION_REASON_TABLE".
*/
public class IxriniaTokenRejectionReasonTableDao extends AbstractDao<IxriniaTokenRejectionReasonTable, Void> {

    public static final String TABLENAME = "IXRINIA_TOKEN_REJECTION_REASON_TABLE";

    /**
     * Properties of entity IxriniaTokenRejectionReasonTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The pk flag is false even though createTable makes this column the primary key, so
         * greenDAO treats it as an ordinary column.
         */
        public final static Property RejectionCode = new Property(0, int.class, "rejectionCode", false, "REJECTION_CODE");
        public final static Property RejectionReason = new Property(1, String.class, "rejectionReason", false, "REJECTION_REASON");
    }


    public IxriniaTokenRejectionReasonTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaTokenRejectionReasonTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_TOKEN_REJECTION_REASON_TABLE\" (" + //
                "\"REJECTION_CODE\" INTEGER PRIMARY KEY NOT NULL ," + // 0: rejectionCode
                "\"REJECTION_REASON\" TEXT);"); // 1: rejectionReason
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_TOKEN_REJECTION_REASON_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaTokenRejectionReasonTable entity) {
        stmt.clearBindings();
        // Always bound, since an int can't be null; a code that was never set is stored as 0.
        stmt.bindLong(1, entity.getRejectionCode());
 
        String rejectionReason = entity.getRejectionReason();
        if (rejectionReason != null) {
            stmt.bindString(2, rejectionReason);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaTokenRejectionReasonTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRejectionCode());
 
        String rejectionReason = entity.getRejectionReason();
        if (rejectionReason != null) {
            stmt.bindString(2, rejectionReason);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key is read here; the rejection code can still be reached through readEntity or
        // through Properties.RejectionCode in queries.
        return null;
    }    

    @Override
    public IxriniaTokenRejectionReasonTable readEntity(Cursor cursor, int offset) {
        IxriniaTokenRejectionReasonTable entity = new IxriniaTokenRejectionReasonTable( //
            cursor.getInt(offset + 0), // rejectionCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // rejectionReason
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaTokenRejectionReasonTable entity, int offset) {
        entity.setRejectionCode(cursor.getInt(offset + 0));
        entity.setRejectionReason(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /**
     * The rowId that SQLite returns equals the inserted rejection code, but it is dropped and the
     * entity is left unchanged.
     */
    @Override
    protected final Void updateKeyAfterInsert(IxriniaTokenRejectionReasonTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(IxriniaTokenRejectionReasonTable entity) {
        return null;
    }

    @Override
    public boolean hasKey(IxriniaTokenRejectionReasonTable entity) {
        // Always false, so greenDAO's save always takes the insert path, which fails for a code
        // that is already in the table.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
