/*
 * Maps TokenRejectionReasonTable objects to and from rows of a three-column SQLite table through
 * greenDAO's AbstractDao. Static helpers create and drop the table, bindValues writes an object
 * into a prepared statement, and readEntity rebuilds one from a cursor row. The column order in
 * Properties, in CREATE TABLE, in the bind indices and in the cursor offsets must stay aligned.
 * There is no primary key or index, so the same rejection code can be stored any number of times.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TOKEN_REJECTION_REASON_TABLE".
*/
public class TokenRejectionReasonTableDao extends AbstractDao<TokenRejectionReasonTable, Void> {

    /**
     * The SQL below repeats this name as a literal, so a rename must change those strings as well.
     */
    public static final String TABLENAME = "TOKEN_REJECTION_REASON_TABLE";

    /**
     * Properties of entity TokenRejectionReasonTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor offset 0 and bind index 1; the other two properties follow the
         * same shift by one.
         */
        public final static Property RejectionCode = new Property(0, int.class, "RejectionCode", false, "REJECTION_CODE");
        public final static Property RejectionReason = new Property(1, String.class, "RejectionReason", false, "REJECTION_REASON");
        public final static Property Timestamp = new Property(2, String.class, "Timestamp", false, "TIMESTAMP");
    }


    public TokenRejectionReasonTableDao(DaoConfig config) {
        super(config);
    }
    
    public TokenRejectionReasonTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only REJECTION_CODE is NOT NULL; the two TEXT columns may hold NULL, which readEntity
        // turns back into null Strings. TIMESTAMP is plain text, so its format is whatever the
        // caller stored.
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_REJECTION_REASON_TABLE\" (" +
                "\"REJECTION_CODE\" INTEGER NOT NULL ," + // 0: RejectionCode
                "\"REJECTION_REASON\" TEXT," + // 1: RejectionReason
                "\"TIMESTAMP\" TEXT);"); // 2: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_REJECTION_REASON_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenRejectionReasonTable entity) {
        // Clearing is needed because null strings are skipped below; without it, a reused
        // statement would keep the previous row's reason or timestamp.
        stmt.clearBindings();
        // The int code is widened to long for binding.
        stmt.bindLong(1, entity.getRejectionCode());
 
        String RejectionReason = entity.getRejectionReason();
        if (RejectionReason != null) {
            stmt.bindString(2, RejectionReason);
        }
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(3, Timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenRejectionReasonTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRejectionCode());
 
        String RejectionReason = entity.getRejectionReason();
        if (RejectionReason != null) {
            stmt.bindString(2, RejectionReason);
        }
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(3, Timestamp);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TokenRejectionReasonTable readEntity(Cursor cursor, int offset) {
        // Reads relative to offset; the code column is NOT NULL, so it is read directly, while
        // both text columns are checked with isNull first.
        TokenRejectionReasonTable entity = new TokenRejectionReasonTable(
            cursor.getInt(offset + 0), // RejectionCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RejectionReason
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // Timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TokenRejectionReasonTable entity, int offset) {
        // Overwrites all three fields of an existing instance in place.
        entity.setRejectionCode(cursor.getInt(offset + 0));
        entity.setRejectionReason(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TokenRejectionReasonTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TokenRejectionReasonTable entity) {
        // Null because the key type is Void and the table has no key column.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TokenRejectionReasonTable entity) {
        // No instance is ever reported as having a key, matching getKey above.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
