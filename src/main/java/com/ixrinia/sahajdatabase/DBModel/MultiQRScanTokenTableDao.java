/*
 * Maps MultiQRScanTokenTable entities to rows of a six-column SQLite table that has no primary
 * key, for use with greenDAO's AbstractDao. createTable and dropTable build and remove the schema.
 * The two bindValues overloads write an entity's fields into statement parameters 1 to 6, and the
 * readEntity overloads read them back from a cursor starting at a given offset. Four things must
 * stay in the same order: the Properties ordinals, the CREATE TABLE column order, the bind
 * positions (ordinal plus one) and the cursor offsets. The key methods return null or false
 * because the table declares no key column.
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
 * DAO for table "MULTI_QRSCAN_TOKEN_TABLE".
 */
public class MultiQRScanTokenTableDao extends AbstractDao<MultiQRScanTokenTable, Void> {

    public static final String TABLENAME = "MULTI_QRSCAN_TOKEN_TABLE";

    /**
     * Properties of entity MultiQRScanTokenTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal (0 to 5) is also the cursor offset used by readEntity. The fourth argument
         * is false for every property, so none of them is a primary key.
         */
        public final static Property TransactionNumber = new Property(0, long.class, "TransactionNumber", false, "TRANSACTION_NUMBER");
        public final static Property TotalCount = new Property(1, int.class, "TotalCount", false, "TOTAL_COUNT");
        public final static Property TokenIndex = new Property(2, int.class, "TokenIndex", false, "TOKEN_INDEX");
        public final static Property Token = new Property(3, String.class, "Token", false, "TOKEN");
        public final static Property AppRegId = new Property(4, long.class, "AppRegId", false, "APP_REG_ID");
        public final static Property LocalId = new Property(5, long.class, "LocalId", false, "LOCAL_ID");
    }


    public MultiQRScanTokenTableDao(DaoConfig config) {
        super(config);
    }
    
    public MultiQRScanTokenTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes a repeated call on an existing table a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MULTI_QRSCAN_TOKEN_TABLE\" (" +
                "\"TRANSACTION_NUMBER\" INTEGER NOT NULL ," + // 0: TransactionNumber
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 1: TotalCount
                "\"TOKEN_INDEX\" INTEGER NOT NULL ," + // 2: TokenIndex
                "\"TOKEN\" TEXT," + // 3: Token
                "\"APP_REG_ID\" INTEGER NOT NULL ," + // 4: AppRegId
                "\"LOCAL_ID\" INTEGER NOT NULL );"); // 5: LocalId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MULTI_QRSCAN_TOKEN_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MultiQRScanTokenTable entity) {
        // This resets every parameter to NULL first. A reused statement would otherwise keep the
        // previous entity's Token when the current Token is null.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTransactionNumber());
        stmt.bindLong(2, entity.getTotalCount());
        stmt.bindLong(3, entity.getTokenIndex());
 
        String Token = entity.getToken();
        // A null Token is left unbound, so parameter 4 stays NULL, which the nullable TEXT column
        // accepts.
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getAppRegId());
        stmt.bindLong(6, entity.getLocalId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MultiQRScanTokenTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTransactionNumber());
        stmt.bindLong(2, entity.getTotalCount());
        stmt.bindLong(3, entity.getTokenIndex());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getAppRegId());
        stmt.bindLong(6, entity.getLocalId());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so this returns null for every row.
        return null;
    }    

    @Override
    public MultiQRScanTokenTable readEntity(Cursor cursor, int offset) {
        // The offset lets the six columns start anywhere in the cursor. For example, offset 3
        // reads TransactionNumber from column 3 and LocalId from column 8.
        MultiQRScanTokenTable entity = new MultiQRScanTokenTable(
            cursor.getLong(offset + 0), // TransactionNumber
            cursor.getInt(offset + 1), // TotalCount
            cursor.getInt(offset + 2), // TokenIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Token
            cursor.getLong(offset + 4), // AppRegId
            cursor.getLong(offset + 5) // LocalId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MultiQRScanTokenTable entity, int offset) {
        // This fills an existing object in place, using the same offsets and null rule as the
        // constructing overload.
        entity.setTransactionNumber(cursor.getLong(offset + 0));
        entity.setTotalCount(cursor.getInt(offset + 1));
        entity.setTokenIndex(cursor.getInt(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppRegId(cursor.getLong(offset + 4));
        entity.setLocalId(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(MultiQRScanTokenTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(MultiQRScanTokenTable entity) {
        return null;
    }

    @Override
    public boolean hasKey(MultiQRScanTokenTable entity) {
        // This is false for every entity because no key property exists.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
