/*
 * Maps LoadProfile objects to rows of the LOAD_PROFILE SQLite table and back, on top of greenDAO's
 * AbstractDao keyed by a String. createTable and dropTable manage the schema. bindValues copies
 * entity fields into an insert or update statement, and readKey and readEntity rebuild keys and
 * objects from a cursor row. All of them depend on one fixed column order, the ordinals in
 * Properties: column k is bound at statement index k+1 and read at cursor position offset+k. The
 * entity supplies its own key; the database does not generate it.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOAD_PROFILE".
 */
public class LoadProfileDao extends AbstractDao<LoadProfile, String> {

    /**
     * Table name in SQL; it must stay equal to the quoted name that createTable and dropTable
     * spell out again instead of using this constant.
     */
    public static final String TABLENAME = "LOAD_PROFILE";

    /**
     * Properties of entity LoadProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true); each ordinal here must equal the
         * column's position in createTable, its bind index minus one and its cursor offset in
         * readEntity.
         */
        public final static Property LoadProfileKey = new Property(0, String.class, "loadProfileKey", true, "LOAD_PROFILE_KEY");
        public final static Property ConsumerNo = new Property(1, String.class, "consumerNo", false, "CONSUMER_NO");
        public final static Property BillingUnit = new Property(2, String.class, "billingUnit", false, "BILLING_UNIT");
        /**
         * Dates are kept in an INTEGER column holding the millisecond value from Date.getTime, not
         * as text.
         */
        public final static Property SurveyDate = new Property(3, java.util.Date.class, "surveyDate", false, "SURVEY_DATE");
        public final static Property SanctionedLoad = new Property(4, String.class, "sanctionedLoad", false, "SANCTIONED_LOAD");
        /**
         * The eight meter values are primitive doubles, so the entity can never hold null for
         * them, and their columns are declared REAL NOT NULL.
         */
        public final static Property ImportKwh = new Property(5, double.class, "importKwh", false, "IMPORT_KWH");
        public final static Property ImportKw = new Property(6, double.class, "importKw", false, "IMPORT_KW");
        public final static Property ImportKvah = new Property(7, double.class, "importKvah", false, "IMPORT_KVAH");
        public final static Property ImportKva = new Property(8, double.class, "importKva", false, "IMPORT_KVA");
        public final static Property ExportKwh = new Property(9, double.class, "exportKwh", false, "EXPORT_KWH");
        public final static Property ExportKvah = new Property(10, double.class, "exportKvah", false, "EXPORT_KVAH");
        public final static Property ExportKw = new Property(11, double.class, "exportKw", false, "EXPORT_KW");
        public final static Property ExportKva = new Property(12, double.class, "exportKva", false, "EXPORT_KVA");
    }


    public LoadProfileDao(DaoConfig config) {
        super(config);
    }
    
    public LoadProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOAD_PROFILE\" (" + //
                "\"LOAD_PROFILE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: loadProfileKey
                "\"CONSUMER_NO\" TEXT," + // 1: consumerNo
                "\"BILLING_UNIT\" TEXT," + // 2: billingUnit
                "\"SURVEY_DATE\" INTEGER," + // 3: surveyDate
                "\"SANCTIONED_LOAD\" TEXT," + // 4: sanctionedLoad
                "\"IMPORT_KWH\" REAL NOT NULL ," + // 5: importKwh
                "\"IMPORT_KW\" REAL NOT NULL ," + // 6: importKw
                "\"IMPORT_KVAH\" REAL NOT NULL ," + // 7: importKvah
                "\"IMPORT_KVA\" REAL NOT NULL ," + // 8: importKva
                "\"EXPORT_KWH\" REAL NOT NULL ," + // 9: exportKwh
                "\"EXPORT_KVAH\" REAL NOT NULL ," + // 10: exportKvah
                "\"EXPORT_KW\" REAL NOT NULL ," + // 11: exportKw
                "\"EXPORT_KVA\" REAL NOT NULL );"); // 12: exportKva
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOAD_PROFILE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement from the entity at 1-based indices, so ordinal 0 lands at index 1
     * and exportKva, ordinal 12, at index 13. The SQLiteStatement overload below repeats this
     * mapping, and the two must be changed together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LoadProfile entity) {
        // Statements are reused between rows, so the previous entity's bindings are cleared first;
        // this is what leaves a skipped null field as SQL NULL rather than the prior row's value.
        stmt.clearBindings();
 
        String loadProfileKey = entity.getLoadProfileKey();
        // A null key is left unbound, i.e. NULL, which the NOT NULL primary key column rejects, so
        // the key must be set before insert; a second row with an existing key violates the
        // primary key.
        if (loadProfileKey != null) {
            stmt.bindString(1, loadProfileKey);
        }
 
        String consumerNo = entity.getConsumerNo();
        if (consumerNo != null) {
            stmt.bindString(2, consumerNo);
        }
 
        String billingUnit = entity.getBillingUnit();
        if (billingUnit != null) {
            stmt.bindString(3, billingUnit);
        }
 
        java.util.Date surveyDate = entity.getSurveyDate();
        if (surveyDate != null) {
            // Example: a Date whose getTime is 1700 is stored as the integer 1700, and readEntity
            // turns it back into new Date(1700).
            stmt.bindLong(4, surveyDate.getTime());
        }
 
        String sanctionedLoad = entity.getSanctionedLoad();
        if (sanctionedLoad != null) {
            stmt.bindString(5, sanctionedLoad);
        }
        // Primitive doubles need no null check and are always bound, matching the NOT NULL REAL
        // columns.
        stmt.bindDouble(6, entity.getImportKwh());
        stmt.bindDouble(7, entity.getImportKw());
        stmt.bindDouble(8, entity.getImportKvah());
        stmt.bindDouble(9, entity.getImportKva());
        stmt.bindDouble(10, entity.getExportKwh());
        stmt.bindDouble(11, entity.getExportKvah());
        stmt.bindDouble(12, entity.getExportKw());
        stmt.bindDouble(13, entity.getExportKva());
    }

    /**
     * Same column-to-index mapping as the DatabaseStatement overload, for a raw Android
     * SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LoadProfile entity) {
        stmt.clearBindings();
 
        String loadProfileKey = entity.getLoadProfileKey();
        if (loadProfileKey != null) {
            stmt.bindString(1, loadProfileKey);
        }
 
        String consumerNo = entity.getConsumerNo();
        if (consumerNo != null) {
            stmt.bindString(2, consumerNo);
        }
 
        String billingUnit = entity.getBillingUnit();
        if (billingUnit != null) {
            stmt.bindString(3, billingUnit);
        }
 
        java.util.Date surveyDate = entity.getSurveyDate();
        if (surveyDate != null) {
            stmt.bindLong(4, surveyDate.getTime());
        }
 
        String sanctionedLoad = entity.getSanctionedLoad();
        if (sanctionedLoad != null) {
            stmt.bindString(5, sanctionedLoad);
        }
        stmt.bindDouble(6, entity.getImportKwh());
        stmt.bindDouble(7, entity.getImportKw());
        stmt.bindDouble(8, entity.getImportKvah());
        stmt.bindDouble(9, entity.getImportKva());
        stmt.bindDouble(10, entity.getExportKwh());
        stmt.bindDouble(11, entity.getExportKvah());
        stmt.bindDouble(12, entity.getExportKw());
        stmt.bindDouble(13, entity.getExportKva());
    }

    /**
     * The key is column 0 of this entity's block, so it is read at offset itself. offset is where
     * this table's columns begin in the cursor row, and it is non-zero when they follow another
     * table's columns.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LoadProfile readEntity(Cursor cursor, int offset) {
        // Passes every column positionally to the LoadProfile constructor, so the constructor's
        // parameter order must match ordinals 0 to 12. NULL text or date columns become null, and
        // the date is rebuilt from its stored milliseconds.
        LoadProfile entity = new LoadProfile( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // loadProfileKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // consumerNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // billingUnit
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // surveyDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sanctionedLoad
            cursor.getDouble(offset + 5), // importKwh
            cursor.getDouble(offset + 6), // importKw
            cursor.getDouble(offset + 7), // importKvah
            cursor.getDouble(offset + 8), // importKva
            cursor.getDouble(offset + 9), // exportKwh
            cursor.getDouble(offset + 10), // exportKvah
            cursor.getDouble(offset + 11), // exportKw
            cursor.getDouble(offset + 12) // exportKva
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoadProfile entity, int offset) {
        // Refreshes an existing instance in place with the same mapping, so the object keeps its
        // identity while all thirteen fields are overwritten.
        entity.setLoadProfileKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setConsumerNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBillingUnit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSurveyDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSanctionedLoad(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImportKwh(cursor.getDouble(offset + 5));
        entity.setImportKw(cursor.getDouble(offset + 6));
        entity.setImportKvah(cursor.getDouble(offset + 7));
        entity.setImportKva(cursor.getDouble(offset + 8));
        entity.setExportKwh(cursor.getDouble(offset + 9));
        entity.setExportKvah(cursor.getDouble(offset + 10));
        entity.setExportKw(cursor.getDouble(offset + 11));
        entity.setExportKva(cursor.getDouble(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LoadProfile entity, long rowId) {
        return entity.getLoadProfileKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LoadProfile entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getLoadProfileKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LoadProfile entity) {
        // Entity must be non-null here; a null key means the entity cannot address a row, since
        // the database never assigns it.
        return entity.getLoadProfileKey() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // true lets existing rows be changed through update calls.
        return true;
    }
    
}
