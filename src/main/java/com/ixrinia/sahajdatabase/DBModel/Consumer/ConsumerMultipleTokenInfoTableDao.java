/*
 * Maps ConsumerMultipleTokenInfoTable objects to and from rows of a five-column SQLite table
 * through greenDAO's AbstractDao. Static helpers create and drop the table with its unique index,
 * bindValues writes an object into a prepared statement, and readEntity rebuilds one from a cursor
 * row. The column order in Properties, in the CREATE TABLE statement, in the 1-based bind indices
 * and in the 0-based cursor offsets must all agree; changing one without the others shifts values
 * into the wrong columns. The table has no primary key, so every key method returns null or false.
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
 * DAO for table "CONSUMER_MULTIPLE_TOKEN_INFO_TABLE".
*/
public class ConsumerMultipleTokenInfoTableDao extends AbstractDao<ConsumerMultipleTokenInfoTable, Void> {

    /**
     * The SQL in createTable and dropTable spells the name as a literal instead of using this
     * constant, so a rename must change those strings too.
     */
    public static final String TABLENAME = "CONSUMER_MULTIPLE_TOKEN_INFO_TABLE";

    /**
     * Properties of entity ConsumerMultipleTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which equals the cursor offset used in
         * readEntity and is one less than the bind index in bindValues; the false marks none of
         * these as a primary key.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property TransactionNo = new Property(1, long.class, "TransactionNo", false, "TRANSACTION_NO");
        public final static Property SingleToken = new Property(2, String.class, "SingleToken", false, "SINGLE_TOKEN");
        public final static Property TransactionStatus = new Property(3, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property SequenceNumber = new Property(4, int.class, "SequenceNumber", false, "SEQUENCE_NUMBER");
    };


    public ConsumerMultipleTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public ConsumerMultipleTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the same prefix goes into both the table statement and the index
        // statement, so repeated calls do not fail on objects that already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on TRANSACTION_NO and SINGLE_TOKEN rejects a second row with the same
        // pair, whatever its AppRegistrationId; since SQLite treats NULLs as distinct in unique
        // indexes, rows whose SINGLE_TOKEN is NULL never clash on it.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_MULTIPLE_TOKEN_INFO_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"TRANSACTION_NO\" INTEGER NOT NULL ," + // 1: TransactionNo
                "\"SINGLE_TOKEN\" TEXT," + // 2: SingleToken
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 3: TransactionStatus
                "\"SEQUENCE_NUMBER\" INTEGER NOT NULL );"); // 4: SequenceNumber
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CONSUMER_MULTIPLE_TOKEN_INFO_TABLE_TRANSACTION_NO_SINGLE_TOKEN " +
                "ON \"CONSUMER_MULTIPLE_TOKEN_INFO_TABLE\"" +
                " (\"TRANSACTION_NO\" ASC,\"SINGLE_TOKEN\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_MULTIPLE_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerMultipleTokenInfoTable entity) {
        // Clearing first matters because the statement is reused: when SingleToken is null, index
        // 3 is skipped, and clearing leaves it NULL instead of the previous row's token.
        stmt.clearBindings();
        // Bind indices start at 1, one above the matching Property ordinal; int values such as the
        // status and sequence number are widened to long.
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getTransactionNo());
 
        String SingleToken = entity.getSingleToken();
        if (SingleToken != null) {
            stmt.bindString(3, SingleToken);
        }
        stmt.bindLong(4, entity.getTransactionStatus());
        stmt.bindLong(5, entity.getSequenceNumber());
    }

    /**
     * Same binding as above, for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerMultipleTokenInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getTransactionNo());
 
        String SingleToken = entity.getSingleToken();
        if (SingleToken != null) {
            stmt.bindString(3, SingleToken);
        }
        stmt.bindLong(4, entity.getTransactionStatus());
        stmt.bindLong(5, entity.getSequenceNumber());
    }

    /**
     * Returns null because the key type is Void and there is no key column to read.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ConsumerMultipleTokenInfoTable readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so every read is relative
        // to it; only SingleToken is checked for NULL, because the other columns are NOT NULL.
        ConsumerMultipleTokenInfoTable entity = new ConsumerMultipleTokenInfoTable(
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.getLong(offset + 1), // TransactionNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SingleToken
            cursor.getInt(offset + 3), // TransactionStatus
            cursor.getInt(offset + 4) // SequenceNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConsumerMultipleTokenInfoTable entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the constructor
        // path above.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setTransactionNo(cursor.getLong(offset + 1));
        entity.setSingleToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTransactionStatus(cursor.getInt(offset + 3));
        entity.setSequenceNumber(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(ConsumerMultipleTokenInfoTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ConsumerMultipleTokenInfoTable entity) {
        // Null for every instance, consistent with the Void key type.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ConsumerMultipleTokenInfoTable entity) {
        // Reports that no instance ever has a key, matching getKey returning null.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
