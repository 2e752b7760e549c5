/*
 * Maps ConsumerQuickRechargeSettings objects to rows of one SQLite table through greenDAO's
 * AbstractDao, with the registration ID as the long primary key in column _id. One column order is
 * repeated in several places: the Properties ordinals, the CREATE TABLE list, the 1-based indexes
 * in both bindValues overloads, and the 0-based cursor offsets in readKey and both readEntity
 * overloads. greenDAO calls bindValues when writing and readEntity when reading, so a column that
 * is added or moved must be changed in all of these together.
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
 * DAO for table "CONSUMER_QUICK_RECHARGE_SETTINGS".
*/
public class ConsumerQuickRechargeSettingsDao extends AbstractDao<ConsumerQuickRechargeSettings, Long> {

    /**
     * The SQL strings below spell the table name out again, so renaming the table means changing
     * them as well.
     */
    public static final String TABLENAME = "CONSUMER_QUICK_RECHARGE_SETTINGS";

    /**
     * Properties of entity ConsumerQuickRechargeSettings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; ordinals match cursor offsets, and only AppRegistrationID is flagged as the key,
         * mapped to _id.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        public final static Property Amount1 = new Property(1, String.class, "Amount1", false, "AMOUNT1");
        public final static Property Amount2 = new Property(2, String.class, "Amount2", false, "AMOUNT2");
        public final static Property Amount3 = new Property(3, String.class, "Amount3", false, "AMOUNT3");
        public final static Property Amount4 = new Property(4, String.class, "Amount4", false, "AMOUNT4");
        public final static Property Amount5 = new Property(5, String.class, "Amount5", false, "AMOUNT5");
        public final static Property Amount6 = new Property(6, String.class, "Amount6", false, "AMOUNT6");
    }


    /**
     * Config-only form; the other constructor also passes the DaoSession to AbstractDao.
     */
    public ConsumerQuickRechargeSettingsDao(DaoConfig config) {
        super(config);
    }
    
    public ConsumerQuickRechargeSettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // createTable(db, true) yields CREATE TABLE IF NOT EXISTS
        // "CONSUMER_QUICK_RECHARGE_SETTINGS" (...), which does nothing when the table exists; with
        // false, an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and one registration can
        // hold at most one row.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_QUICK_RECHARGE_SETTINGS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"AMOUNT1\" TEXT," + // 1: Amount1
                "\"AMOUNT2\" TEXT," + // 2: Amount2
                "\"AMOUNT3\" TEXT," + // 3: Amount3
                "\"AMOUNT4\" TEXT," + // 4: Amount4
                "\"AMOUNT5\" TEXT," + // 5: Amount5
                "\"AMOUNT6\" TEXT);"); // 6: Amount6
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table fails; with true, it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_QUICK_RECHARGE_SETTINGS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerQuickRechargeSettings entity) {
        // Clearing first leaves every index unbound, so an amount skipped below because it is null
        // is written as SQL NULL, not as a value left from the previous entity on this statement.
        stmt.clearBindings();
        // Statement indexes are 1-based: index 1 is _id and AmountN goes to index N+1, so Amount3
        // goes to index 4.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        // The null check avoids bindString, which rejects null; the cleared slot then stays NULL.
        String Amount1 = entity.getAmount1();
        if (Amount1 != null) {
            stmt.bindString(2, Amount1);
        }
 
        String Amount2 = entity.getAmount2();
        if (Amount2 != null) {
            stmt.bindString(3, Amount2);
        }
 
        String Amount3 = entity.getAmount3();
        if (Amount3 != null) {
            stmt.bindString(4, Amount3);
        }
 
        String Amount4 = entity.getAmount4();
        if (Amount4 != null) {
            stmt.bindString(5, Amount4);
        }
 
        String Amount5 = entity.getAmount5();
        if (Amount5 != null) {
            stmt.bindString(6, Amount5);
        }
 
        String Amount6 = entity.getAmount6();
        if (Amount6 != null) {
            stmt.bindString(7, Amount6);
        }
    }

    /**
     * The same bindings for the Android SQLiteStatement path; its indexes must match the overload
     * above, or one path writes values into the wrong columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerQuickRechargeSettings entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Amount1 = entity.getAmount1();
        if (Amount1 != null) {
            stmt.bindString(2, Amount1);
        }
 
        String Amount2 = entity.getAmount2();
        if (Amount2 != null) {
            stmt.bindString(3, Amount2);
        }
 
        String Amount3 = entity.getAmount3();
        if (Amount3 != null) {
            stmt.bindString(4, Amount3);
        }
 
        String Amount4 = entity.getAmount4();
        if (Amount4 != null) {
            stmt.bindString(5, Amount4);
        }
 
        String Amount5 = entity.getAmount5();
        if (Amount5 != null) {
            stmt.bindString(6, Amount5);
        }
 
        String Amount6 = entity.getAmount6();
        if (Amount6 != null) {
            stmt.bindString(7, Amount6);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column of the entity's block in the cursor, so offset + 0 reads it;
        // getLong yields a primitive, so the key is never null here.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ConsumerQuickRechargeSettings readEntity(Cursor cursor, int offset) {
        // offset shifts every read, so an entity whose columns start at 3 reads _id from 3 and
        // Amount6 from 9; each isNull check turns a NULL column into a null field.
        ConsumerQuickRechargeSettings entity = new ConsumerQuickRechargeSettings( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Amount1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Amount2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Amount3
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Amount4
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Amount5
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // Amount6
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConsumerQuickRechargeSettings entity, int offset) {
        // Fills an existing object in place instead of building a new one; it must read the same
        // offsets as the constructor form above.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setAmount1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAmount3(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount4(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAmount6(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ConsumerQuickRechargeSettings entity, long rowId) {
        // Since _id is the rowid, rowId equals the _id just written; it is set back on the entity
        // and returned as the key.
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConsumerQuickRechargeSettings entity) {
        // Returns the boxed key for any entity, including 0 for one whose ID was never set; the
        // result is null only for a null entity.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConsumerQuickRechargeSettings entity) {
        // A primitive long key has no unset state to test, so any greenDAO path that calls hasKey
        // fails here with this exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows greenDAO's update and refresh operations on this entity.
        return true;
    }
    
}
