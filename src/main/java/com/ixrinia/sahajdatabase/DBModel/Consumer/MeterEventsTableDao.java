/*
 * Maps MeterEventsTable objects to SQLite rows through greenDAO's AbstractDao, keyed by the meter
 * number string. createTable and dropTable issue the DDL. bindValues copies fields into statement
 * parameters 1 to 5, and readKey and readEntity read cursor columns from a given offset. All of
 * these follow the column order fixed in Properties. The key is supplied by the entity rather than
 * generated, so an insert leaves it as the caller set it.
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
 * DAO for table "METER_EVENTS_TABLE".
*/
public class MeterEventsTableDao extends AbstractDao<MeterEventsTable, String> {

    /**
     * createTable and dropTable repeat this name as a literal instead of using the constant, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "METER_EVENTS_TABLE";

    /**
     * Properties of entity MeterEventsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must agree with the createTable column order, the bind indexes (ordinal
         * plus one) and the cursor offsets. Reordering any one without the others mis-maps
         * columns. The true flag marks the primary key.
         */
        public final static Property MeterNo = new Property(0, String.class, "MeterNo", true, "METER_NO");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property SequenceNumber = new Property(2, int.class, "SequenceNumber", false, "SEQUENCE_NUMBER");
        public final static Property Timestamp = new Property(3, String.class, "Timestamp", false, "TIMESTAMP");
        public final static Property EventIdCsv = new Property(4, String.class, "EventIdCsv", false, "EVENT_ID_CSV");
    }


    public MeterEventsTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterEventsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling this on an
        // existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"METER_EVENTS_TABLE\" (" + //
                "\"METER_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: MeterNo
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"SEQUENCE_NUMBER\" INTEGER NOT NULL ," + // 2: SequenceNumber
                "\"TIMESTAMP\" TEXT," + // 3: Timestamp
                "\"EVENT_ID_CSV\" TEXT);"); // 4: EventIdCsv
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_EVENTS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterEventsTable entity) {
        // Clearing first matters when a statement is reused. A skipped null field is left as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String MeterNo = entity.getMeterNo();
        // Null strings are not bound, so the parameter stays NULL. For METER_NO the NOT NULL
        // constraint then rejects the row.
        if (MeterNo != null) {
            stmt.bindString(1, MeterNo);
        }
        // SequenceNumber is widened from int to long for binding.
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindLong(3, entity.getSequenceNumber());
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(4, Timestamp);
        }
 
        String EventIdCsv = entity.getEventIdCsv();
        if (EventIdCsv != null) {
            stmt.bindString(5, EventIdCsv);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterEventsTable entity) {
        stmt.clearBindings();
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(1, MeterNo);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindLong(3, entity.getSequenceNumber());
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(4, Timestamp);
        }
 
        String EventIdCsv = entity.getEventIdCsv();
        if (EventIdCsv != null) {
            stmt.bindString(5, EventIdCsv);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor; for example,
        // offset 3 reads the key from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public MeterEventsTable readEntity(Cursor cursor, int offset) {
        // Arguments follow constructor order. Nullable text columns are checked with isNull so SQL
        // NULL becomes Java null.
        MeterEventsTable entity = new MeterEventsTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // MeterNo
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.getInt(offset + 2), // SequenceNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Timestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // EventIdCsv
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterEventsTable entity, int offset) {
        // Refills an existing entity in place from the same columns as the constructor form.
        entity.setMeterNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setSequenceNumber(cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEventIdCsv(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(MeterEventsTable entity, long rowId) {
        // rowId is ignored. The key is the meter number the caller already set, so it is returned
        // unchanged.
        return entity.getMeterNo();
    }
    
    @Override
    public String getKey(MeterEventsTable entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getMeterNo();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterEventsTable entity) {
        return entity.getMeterNo() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares the entity mutable, which the setter-based readEntity relies on.
        return true;
    }
    
}
