/*
 * Maps rows of the PAYMENT_GATEWAY table to PaymentGateway objects through greenDAO's AbstractDao,
 * keyed by a long id in the _id column. Properties index n, the column order in createTable, bind
 * slot n + 1 in both bindValues overloads and offset + n in both readEntity methods all describe
 * the same ten columns, so they must change together. The three TEXT columns NAME, DESCRIPTION and
 * CREATED_ON accept NULL and are null-checked on write and on read, while the seven INTEGER
 * columns are NOT NULL and are bound and read directly. After an insert the row id is copied back
 * into the entity's id.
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
 * DAO for table "PAYMENT_GATEWAY".
*/
public class PaymentGatewayDao extends AbstractDao<PaymentGateway, Long> {

    public static final String TABLENAME = "PAYMENT_GATEWAY";

    /**
     * Properties of entity PaymentGateway.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 is flagged true as the key and maps to _id; readKey, getKey and
         * updateKeyAfterInsert all work on it.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property GroupId = new Property(3, long.class, "groupId", false, "GROUP_ID");
        /**
         * LangaugeId, langaugeId and LANGAUGE_ID are the names the entity and the table use, so
         * queries and table changes must use this exact spelling.
         */
        public final static Property LangaugeId = new Property(4, long.class, "langaugeId", false, "LANGAUGE_ID");
        public final static Property OrganizationId = new Property(5, long.class, "organizationId", false, "ORGANIZATION_ID");
        /**
         * CreatedOn is stored as TEXT, not as a date type, so it is written, read and compared as
         * a string.
         */
        public final static Property CreatedOn = new Property(6, String.class, "createdOn", false, "CREATED_ON");
        public final static Property CreatedBy = new Property(7, long.class, "createdBy", false, "CREATED_BY");
        public final static Property RefGroupId = new Property(8, long.class, "refGroupId", false, "REF_GROUP_ID");
        public final static Property ControlId = new Property(9, long.class, "controlId", false, "CONTROL_ID");
    }


    public PaymentGatewayDao(DaoConfig config) {
        super(config);
    }
    
    public PaymentGatewayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so an existing
        // table is left untouched instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_GATEWAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 3: groupId
                "\"LANGAUGE_ID\" INTEGER NOT NULL ," + // 4: langaugeId
                "\"ORGANIZATION_ID\" INTEGER NOT NULL ," + // 5: organizationId
                "\"CREATED_ON\" TEXT," + // 6: createdOn
                "\"CREATED_BY\" INTEGER NOT NULL ," + // 7: createdBy
                "\"REF_GROUP_ID\" INTEGER NOT NULL ," + // 8: refGroupId
                "\"CONTROL_ID\" INTEGER NOT NULL );"); // 9: controlId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAYMENT_GATEWAY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaymentGateway entity) {
        // Clearing first matters here: a null name, description or createdOn is simply not bound,
        // and that slot is NULL only because earlier values were cleared. For example, with name
        // null slot 2 stays NULL while slot 4 still receives groupId.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        // Not binding leaves NAME as NULL, which its TEXT column allows.
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        stmt.bindLong(4, entity.getGroupId());
        stmt.bindLong(5, entity.getLangaugeId());
        stmt.bindLong(6, entity.getOrganizationId());
 
        String createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindString(7, createdOn);
        }
        stmt.bindLong(8, entity.getCreatedBy());
        stmt.bindLong(9, entity.getRefGroupId());
        stmt.bindLong(10, entity.getControlId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaymentGateway entity) {
        // Binds the same values to the same slots as the DatabaseStatement overload above,
        // including the three null checks; keep the two in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        stmt.bindLong(4, entity.getGroupId());
        stmt.bindLong(5, entity.getLangaugeId());
        stmt.bindLong(6, entity.getOrganizationId());
 
        String createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindString(7, createdOn);
        }
        stmt.bindLong(8, entity.getCreatedBy());
        stmt.bindLong(9, entity.getRefGroupId());
        stmt.bindLong(10, entity.getControlId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset lets greenDAO read from a
        // cursor where this entity's columns start later.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public PaymentGateway readEntity(Cursor cursor, int offset) {
        // Each TEXT column is tested with isNull before getString so a stored NULL comes back as
        // Java null; the NOT NULL integer columns are read straight with getLong.
        PaymentGateway entity = new PaymentGateway( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.getLong(offset + 3), // groupId
            cursor.getLong(offset + 4), // langaugeId
            cursor.getLong(offset + 5), // organizationId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createdOn
            cursor.getLong(offset + 7), // createdBy
            cursor.getLong(offset + 8), // refGroupId
            cursor.getLong(offset + 9) // controlId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PaymentGateway entity, int offset) {
        // Refills an existing entity in place, applying the same null checks and column order as
        // the constructor call above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.getLong(offset + 3));
        entity.setLangaugeId(cursor.getLong(offset + 4));
        entity.setOrganizationId(cursor.getLong(offset + 5));
        entity.setCreatedOn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedBy(cursor.getLong(offset + 7));
        entity.setRefGroupId(cursor.getLong(offset + 8));
        entity.setControlId(cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PaymentGateway entity, long rowId) {
        // Writes the row id SQLite returned into the entity so later updates and deletes find the
        // row; for an INTEGER PRIMARY KEY column the row id is the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PaymentGateway entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PaymentGateway entity) {
        // Throws on every call; with a primitive long id there is no null key to check, as the
        // message says.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for these entities.
        return true;
    }
    
}
