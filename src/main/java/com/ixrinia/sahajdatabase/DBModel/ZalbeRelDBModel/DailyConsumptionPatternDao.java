/*
 * Maps DailyConsumptionPattern objects to the DAILY_CONSUMPTION_PATTERN table for greenDAO, using
 * the String dailyConsumptionKey as primary key. createTable and dropTable manage the table.
 * bindValues writes an entity's fields into a statement, and readKey and the two readEntity
 * methods turn a cursor row back into a key or an entity. Every path uses the same fixed column
 * order 0 to 7 from Properties, so the column list, the bind positions (order plus one) and the
 * cursor offsets must change together.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DailyConsumptionPatternDao extends AbstractDao<DailyConsumptionPattern, String> {

    public static final String TABLENAME = "DAILY_CONSUMPTION_PATTERN";

    /**
     * Properties of entity dailyConsumptionPattern.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, used as the cursor offset and,
         * plus one, as the bind index. The boolean marks the primary key and is true only for
         * DailyConsumptionKey. The last argument must match the column name in createTable.
         */
        public final static Property ConsumerNo = new Property(0, String.class, "consumerNo", false, "CONSUMER_NO");
        public final static Property ConsumptionDate = new Property(1, Date.class, "consumptionDate", false, "CONSUMPTION_DATE");
        public final static Property UnitAvgValue = new Property(2, double.class, "unitAvgValue", false, "UNIT_AVG_VALUE");
        public final static Property UnitValue = new Property(3, double.class, "unitValue", false, "UNIT_VALUE");
        public final static Property InrAvgValue = new Property(4, double.class, "inrAvgValue", false, "INR_AVG_VALUE");
        public final static Property InrValue = new Property(5, double.class, "inrValue", false, "INR_VALUE");
        public final static Property CurrentReading = new Property(6, double.class, "currentReading", false, "CURRENT_READING");
        public final static Property DailyConsumptionKey = new Property(7, String.class, "dailyConsumptionKey", true, "DAILY_CONSUMPTION_KEY");
    }


    public DailyConsumptionPatternDao(DaoConfig config) {
        super(config);
    }

    public DailyConsumptionPatternDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAILY_CONSUMPTION_PATTERN\" (" + //
                "\"CONSUMER_NO\" TEXT," + // 0: consumerNo
                "\"CONSUMPTION_DATE\" INTEGER," + // 1: consumptionDate
                "\"UNIT_AVG_VALUE\" REAL NOT NULL ," + // 2: unitAvgValue
                "\"UNIT_VALUE\" REAL NOT NULL ," + // 3: unitValue
                "\"INR_AVG_VALUE\" REAL NOT NULL ," + // 4: inrAvgValue
                "\"INR_VALUE\" REAL NOT NULL ," + // 5: inrValue
                "\"CURRENT_READING\" REAL NOT NULL ," + // 6: currentReading
                "\"DAILY_CONSUMPTION_KEY\" TEXT PRIMARY KEY NOT NULL );"); // 7: dailyConsumptionKey
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAILY_CONSUMPTION_PATTERN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DailyConsumptionPattern entity) {
        // Bindings are cleared first so the statement keeps no values from an earlier entity. A
        // null String or Date then leaves its position unbound, which SQLite treats as NULL.
        stmt.clearBindings();

        String consumerNo = entity.getConsumerNo();
        if (consumerNo != null) {
            stmt.bindString(1, consumerNo);
        }

        Date consumptionDate = entity.getConsumptionDate();
        if (consumptionDate != null) {
            // A Date is stored as epoch milliseconds from getTime(), and readEntity rebuilds it
            // with new Date(long).
            stmt.bindLong(2, consumptionDate.getTime());
        }
        // The five doubles are always bound because their columns are REAL NOT NULL; an unset
        // value goes in as 0.0.
        stmt.bindDouble(3, entity.getUnitAvgValue());
        stmt.bindDouble(4, entity.getUnitValue());
        stmt.bindDouble(5, entity.getInrAvgValue());
        stmt.bindDouble(6, entity.getInrValue());
        stmt.bindDouble(7, entity.getCurrentReading());
 
        String dailyConsumptionKey = entity.getDailyConsumptionKey();
        // A null key leaves position 8 NULL, which the NOT NULL primary key column rejects.
        if (dailyConsumptionKey != null) {
            stmt.bindString(8, dailyConsumptionKey);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DailyConsumptionPattern entity) {
        // Makes the same bindings as the DatabaseStatement overload, here for Android's
        // SQLiteStatement. Any change to the positions must be made in both overloads.
        stmt.clearBindings();
 
        String consumerNo = entity.getConsumerNo();
        if (consumerNo != null) {
            stmt.bindString(1, consumerNo);
        }
 
        Date consumptionDate = entity.getConsumptionDate();
        if (consumptionDate != null) {
            stmt.bindLong(2, consumptionDate.getTime());
        }
        stmt.bindDouble(3, entity.getUnitAvgValue());
        stmt.bindDouble(4, entity.getUnitValue());
        stmt.bindDouble(5, entity.getInrAvgValue());
        stmt.bindDouble(6, entity.getInrValue());
        stmt.bindDouble(7, entity.getCurrentReading());
 
        String dailyConsumptionKey = entity.getDailyConsumptionKey();
        if (dailyConsumptionKey != null) {
            stmt.bindString(8, dailyConsumptionKey);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is read from
        // offset plus 7. With offset 0 that is column 7, DAILY_CONSUMPTION_KEY.
        return cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }    
 
    @Override 
    public DailyConsumptionPattern readEntity(Cursor cursor, int offset) {
        // Cursor values are passed positionally into the eight-argument constructor, so their
        // order must match its parameter order. The nullable text and date columns become null
        // when the column is NULL.
        DailyConsumptionPattern entity = new DailyConsumptionPattern( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // consumerNo
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // consumptionDate
            cursor.getDouble(offset + 2), // unitAvgValue
            cursor.getDouble(offset + 3), // unitValue
            cursor.getDouble(offset + 4), // inrAvgValue
            cursor.getDouble(offset + 5), // inrValue
            cursor.getDouble(offset + 6), // currentReading
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // dailyConsumptionKey
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DailyConsumptionPattern entity, int offset) {
        // Refills an existing instance column by column through its setters instead of creating a
        // new one.
        entity.setConsumerNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setConsumptionDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUnitAvgValue(cursor.getDouble(offset + 2));
        entity.setUnitValue(cursor.getDouble(offset + 3));
        entity.setInrAvgValue(cursor.getDouble(offset + 4));
        entity.setInrValue(cursor.getDouble(offset + 5));
        entity.setCurrentReading(cursor.getDouble(offset + 6));
        entity.setDailyConsumptionKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DailyConsumptionPattern entity, long rowId) {
        // The key is supplied by the caller rather than generated, so the SQLite rowId is not used
        // and the entity's own key is returned.
        return entity.getDailyConsumptionKey();
    }
    
    @Override
    public String getKey(DailyConsumptionPattern entity) {
        if(entity != null) {
            return entity.getDailyConsumptionKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DailyConsumptionPattern entity) {
        return entity.getDailyConsumptionKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
