/*
 * Maps IxriniaCustomerInfoTable objects to a SQLite table through greenDAO's AbstractDao, keyed by
 * a Long row id. createTable and dropTable manage the schema, and the two bindValues overloads
 * copy an object into an insert or update statement. readKey and both readEntity methods turn a
 * cursor row back into an object. All of these share one column order: Properties ordinal n is
 * cursor offset n and statement parameter n + 1, so adding or moving a column means changing every
 * one of these places together. After an insert, updateKeyAfterInsert stores the generated row id
 * on the object so later updates and deletes can find its row.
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
 * DAO for table "IXRINIA_CUSTOMER_INFO_TABLE".
*/
public class IxriniaCustomerInfoTableDao extends AbstractDao<IxriniaCustomerInfoTable, Long> {

    /**
     * The table name must match the literal quoted in createTable and dropTable, which repeat the
     * name rather than reading this constant.
     */
    public static final String TABLENAME = "IXRINIA_CUSTOMER_INFO_TABLE";

    /**
     * Properties of entity IxriniaCustomerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which the cursor offsets in readEntity follow.
         * The true flag marks the primary key, stored in the "_id" column rather than a name
         * derived from the field.
         */
        public final static Property CustomerInfoTableId = new Property(0, Long.class, "CustomerInfoTableId", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property UserMobileNumber = new Property(2, String.class, "userMobileNumber", false, "USER_MOBILE_NUMBER");
        public final static Property UserEmailId = new Property(3, String.class, "userEmailId", false, "USER_EMAIL_ID");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property AppId = new Property(5, String.class, "appId", false, "APP_ID");
        public final static Property AppVersion = new Property(6, String.class, "appVersion", false, "APP_VERSION");
        public final static Property ServerURL = new Property(7, String.class, "serverURL", false, "SERVER_URL");
        public final static Property UtilityName = new Property(8, String.class, "utilityName", false, "UTILITY_NAME");
        public final static Property UtilityRefNumber = new Property(9, String.class, "utilityRefNumber", false, "UTILITY_REF_NUMBER");
        public final static Property SiteId = new Property(10, String.class, "siteId", false, "SITE_ID");
        public final static Property ConnectionNumber = new Property(11, String.class, "connectionNumber", false, "CONNECTION_NUMBER");
        public final static Property ConnectionDesc = new Property(12, String.class, "connectionDesc", false, "CONNECTION_DESC");
        public final static Property MeterNumber = new Property(13, String.class, "meterNumber", false, "METER_NUMBER");
        public final static Property PaymentcardId = new Property(14, String.class, "paymentcardId", false, "PAYMENTCARD_ID");
        public final static Property PgDetails = new Property(15, String.class, "pgDetails", false, "PG_DETAILS");
        public final static Property CurrencyMultiplier = new Property(16, String.class, "currencyMultiplier", false, "CURRENCY_MULTIPLIER");
        public final static Property CurrencyDescription = new Property(17, String.class, "currencyDescription", false, "CURRENCY_DESCRIPTION");
        /**
         * Mapped as String to a TEXT column, so a query ordering or comparing balances compares
         * text. For example, "9" sorts after "10".
         */
        public final static Property AccountBalance = new Property(18, String.class, "accountBalance", false, "ACCOUNT_BALANCE");
        public final static Property FeatureFlag = new Property(19, String.class, "featureFlag", false, "FEATURE_FLAG");
        public final static Property BluetoothFlag = new Property(20, String.class, "bluetoothFlag", false, "BLUETOOTH_FLAG");
        public final static Property DynamicMenuString = new Property(21, String.class, "dynamicMenuString", false, "DYNAMIC_MENU_STRING");
        public final static Property ConnectedDeviceName = new Property(22, String.class, "connectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        /**
         * The column is spelled IS_DGSUPPORT, with no underscore between DG and SUPPORT.
         * Hand-written SQL must use this exact name.
         */
        public final static Property IsDGSupport = new Property(23, int.class, "isDGSupport", false, "IS_DGSUPPORT");
        public final static Property MinAppId = new Property(24, int.class, "minAppId", false, "MIN_APP_ID");
        public final static Property MaxAppId = new Property(25, int.class, "maxAppId", false, "MAX_APP_ID");
        /**
         * Declared boolean here but stored in an INTEGER column as 1 or 0.
         */
        public final static Property DoNotShowMsg = new Property(26, boolean.class, "doNotShowMsg", false, "DO_NOT_SHOW_MSG");
    }


    /**
     * Builds the DAO from its configuration without an owning session.
     */
    public IxriniaCustomerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as above, but also hands the owning DaoSession to the base class.
     */
    public IxriniaCustomerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes "CREATE TABLE IF NOT EXISTS ...". Running
        // it on a database that already has the table then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on "_id" stops SQLite from reusing a row id after deletes. The four
        // primitive fields are NOT NULL because their Java types cannot hold null, while every
        // text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_CUSTOMER_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: CustomerInfoTableId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"USER_MOBILE_NUMBER\" TEXT," + // 2: userMobileNumber
                "\"USER_EMAIL_ID\" TEXT," + // 3: userEmailId
                "\"PASSWORD\" TEXT," + // 4: password
                "\"APP_ID\" TEXT," + // 5: appId
                "\"APP_VERSION\" TEXT," + // 6: appVersion
                "\"SERVER_URL\" TEXT," + // 7: serverURL
                "\"UTILITY_NAME\" TEXT," + // 8: utilityName
                "\"UTILITY_REF_NUMBER\" TEXT," + // 9: utilityRefNumber
                "\"SITE_ID\" TEXT," + // 10: siteId
                "\"CONNECTION_NUMBER\" TEXT," + // 11: connectionNumber
                "\"CONNECTION_DESC\" TEXT," + // 12: connectionDesc
                "\"METER_NUMBER\" TEXT," + // 13: meterNumber
                "\"PAYMENTCARD_ID\" TEXT," + // 14: paymentcardId
                "\"PG_DETAILS\" TEXT," + // 15: pgDetails
                "\"CURRENCY_MULTIPLIER\" TEXT," + // 16: currencyMultiplier
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 17: currencyDescription
                "\"ACCOUNT_BALANCE\" TEXT," + // 18: accountBalance
                "\"FEATURE_FLAG\" TEXT," + // 19: featureFlag
                "\"BLUETOOTH_FLAG\" TEXT," + // 20: bluetoothFlag
                "\"DYNAMIC_MENU_STRING\" TEXT," + // 21: dynamicMenuString
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 22: connectedDeviceName
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 23: isDGSupport
                "\"MIN_APP_ID\" INTEGER NOT NULL ," + // 24: minAppId
                "\"MAX_APP_ID\" INTEGER NOT NULL ," + // 25: maxAppId
                "\"DO_NOT_SHOW_MSG\" INTEGER NOT NULL );"); // 26: doNotShowMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw. With
        // true, it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_CUSTOMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO statement for insert or update. Parameter indexes are 1-based, so column
     * ordinal n binds at n + 1. For example, userName at ordinal 1 binds at index 2.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaCustomerInfoTable entity) {
        // The statement is reused across calls, so it must be cleared first. Otherwise every index
        // that the null checks below skip would keep the previous object's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null key is left unbound, so the insert writes NULL into "_id" and SQLite picks the
        // next row id.
        Long CustomerInfoTableId = entity.getCustomerInfoTableId();
        if (CustomerInfoTableId != null) {
            stmt.bindLong(1, CustomerInfoTableId);
        }
 
        // Every text field follows this pattern: bound when present, otherwise left NULL by the
        // earlier clear.
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userMobileNumber = entity.getUserMobileNumber();
        if (userMobileNumber != null) {
            stmt.bindString(3, userMobileNumber);
        }
 
        String userEmailId = entity.getUserEmailId();
        if (userEmailId != null) {
            stmt.bindString(4, userEmailId);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(6, appId);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(7, appVersion);
        }
 
        String serverURL = entity.getServerURL();
        if (serverURL != null) {
            stmt.bindString(8, serverURL);
        }
 
        String utilityName = entity.getUtilityName();
        if (utilityName != null) {
            stmt.bindString(9, utilityName);
        }
 
        String utilityRefNumber = entity.getUtilityRefNumber();
        if (utilityRefNumber != null) {
            stmt.bindString(10, utilityRefNumber);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(11, siteId);
        }
 
        String connectionNumber = entity.getConnectionNumber();
        if (connectionNumber != null) {
            stmt.bindString(12, connectionNumber);
        }
 
        String connectionDesc = entity.getConnectionDesc();
        if (connectionDesc != null) {
            stmt.bindString(13, connectionDesc);
        }
 
        String meterNumber = entity.getMeterNumber();
        if (meterNumber != null) {
            stmt.bindString(14, meterNumber);
        }
 
        String paymentcardId = entity.getPaymentcardId();
        if (paymentcardId != null) {
            stmt.bindString(15, paymentcardId);
        }
 
        String pgDetails = entity.getPgDetails();
        if (pgDetails != null) {
            stmt.bindString(16, pgDetails);
        }
 
        String currencyMultiplier = entity.getCurrencyMultiplier();
        if (currencyMultiplier != null) {
            stmt.bindString(17, currencyMultiplier);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(18, currencyDescription);
        }
 
        String accountBalance = entity.getAccountBalance();
        if (accountBalance != null) {
            stmt.bindString(19, accountBalance);
        }
 
        String featureFlag = entity.getFeatureFlag();
        if (featureFlag != null) {
            stmt.bindString(20, featureFlag);
        }
 
        String bluetoothFlag = entity.getBluetoothFlag();
        if (bluetoothFlag != null) {
            stmt.bindString(21, bluetoothFlag);
        }
 
        String dynamicMenuString = entity.getDynamicMenuString();
        if (dynamicMenuString != null) {
            stmt.bindString(22, dynamicMenuString);
        }
 
        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(23, connectedDeviceName);
        }
        // Primitive fields are bound every time, so they always overwrite the stored value, 0
        // included.
        stmt.bindLong(24, entity.getIsDGSupport());
        stmt.bindLong(25, entity.getMinAppId());
        stmt.bindLong(26, entity.getMaxAppId());
        // The boolean becomes 1 or 0 to fit the NOT NULL INTEGER column. readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(27, entity.getDoNotShowMsg() ? 1L: 0L);
    }

    /**
     * Binds the same values into an Android SQLiteStatement. The two overloads must stay
     * identical, or rows written through one path would differ from rows written through the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaCustomerInfoTable entity) {
        // Cleared for the same reason as in the other overload: skipped indexes must start as
        // NULL.
        stmt.clearBindings();
 
        Long CustomerInfoTableId = entity.getCustomerInfoTableId();
        if (CustomerInfoTableId != null) {
            stmt.bindLong(1, CustomerInfoTableId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userMobileNumber = entity.getUserMobileNumber();
        if (userMobileNumber != null) {
            stmt.bindString(3, userMobileNumber);
        }
 
        String userEmailId = entity.getUserEmailId();
        if (userEmailId != null) {
            stmt.bindString(4, userEmailId);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(6, appId);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(7, appVersion);
        }
 
        String serverURL = entity.getServerURL();
        if (serverURL != null) {
            stmt.bindString(8, serverURL);
        }
 
        String utilityName = entity.getUtilityName();
        if (utilityName != null) {
            stmt.bindString(9, utilityName);
        }
 
        String utilityRefNumber = entity.getUtilityRefNumber();
        if (utilityRefNumber != null) {
            stmt.bindString(10, utilityRefNumber);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(11, siteId);
        }
 
        String connectionNumber = entity.getConnectionNumber();
        if (connectionNumber != null) {
            stmt.bindString(12, connectionNumber);
        }
 
        String connectionDesc = entity.getConnectionDesc();
        if (connectionDesc != null) {
            stmt.bindString(13, connectionDesc);
        }
 
        String meterNumber = entity.getMeterNumber();
        if (meterNumber != null) {
            stmt.bindString(14, meterNumber);
        }
 
        String paymentcardId = entity.getPaymentcardId();
        if (paymentcardId != null) {
            stmt.bindString(15, paymentcardId);
        }
 
        String pgDetails = entity.getPgDetails();
        if (pgDetails != null) {
            stmt.bindString(16, pgDetails);
        }
 
        String currencyMultiplier = entity.getCurrencyMultiplier();
        if (currencyMultiplier != null) {
            stmt.bindString(17, currencyMultiplier);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(18, currencyDescription);
        }
 
        String accountBalance = entity.getAccountBalance();
        if (accountBalance != null) {
            stmt.bindString(19, accountBalance);
        }
 
        String featureFlag = entity.getFeatureFlag();
        if (featureFlag != null) {
            stmt.bindString(20, featureFlag);
        }
 
        String bluetoothFlag = entity.getBluetoothFlag();
        if (bluetoothFlag != null) {
            stmt.bindString(21, bluetoothFlag);
        }
 
        String dynamicMenuString = entity.getDynamicMenuString();
        if (dynamicMenuString != null) {
            stmt.bindString(22, dynamicMenuString);
        }
 
        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(23, connectedDeviceName);
        }
        // As in the other overload, the four primitives are always bound, even when 0 or false.
        stmt.bindLong(24, entity.getIsDGSupport());
        stmt.bindLong(25, entity.getMinAppId());
        stmt.bindLong(26, entity.getMaxAppId());
        stmt.bindLong(27, entity.getDoNotShowMsg() ? 1L: 0L);
    }

    /**
     * The key is the first column of this entity's block, at offset + 0. A NULL there gives a null
     * key rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is the cursor column where this entity's 27 columns begin, so the same code works
     * when they follow other columns in a joined query. Key and text columns check isNull so a
     * NULL stays null, while the NOT NULL int columns are read directly with getInt.
     */
    @Override
    public IxriniaCustomerInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must follow the constructor signature.
        // A mismatch among the String parameters would compile and silently put values in the
        // wrong fields.
        IxriniaCustomerInfoTable entity = new IxriniaCustomerInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // CustomerInfoTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userMobileNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userEmailId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // appId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // appVersion
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // serverURL
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // utilityName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // utilityRefNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // siteId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // connectionNumber
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // connectionDesc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // meterNumber
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // paymentcardId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pgDetails
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // currencyMultiplier
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // currencyDescription
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // accountBalance
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // featureFlag
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // bluetoothFlag
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // dynamicMenuString
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // connectedDeviceName
            cursor.getInt(offset + 23), // isDGSupport
            cursor.getInt(offset + 24), // minAppId
            cursor.getInt(offset + 25), // maxAppId
            cursor.getShort(offset + 26) != 0 // doNotShowMsg
        );
        return entity;
    }
     
    /**
     * Refills an existing object from the cursor, using the same offsets as the constructor-based
     * overload. Every field is overwritten, the key included, so the object ends up mirroring that
     * row.
     */
    @Override
    public void readEntity(Cursor cursor, IxriniaCustomerInfoTable entity, int offset) {
        // A NULL "_id" clears the object's key, after which hasKey reports false.
        entity.setCustomerInfoTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserMobileNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserEmailId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setServerURL(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUtilityName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUtilityRefNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSiteId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setConnectionNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setConnectionDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMeterNumber(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPaymentcardId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPgDetails(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCurrencyMultiplier(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCurrencyDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAccountBalance(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFeatureFlag(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBluetoothFlag(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDynamicMenuString(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setConnectedDeviceName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // These columns are NOT NULL, so they need no isNull check.
        entity.setIsDGSupport(cursor.getInt(offset + 23));
        entity.setMinAppId(cursor.getInt(offset + 24));
        entity.setMaxAppId(cursor.getInt(offset + 25));
        // Any non-zero stored value, such as 1, reads back as true.
        entity.setDoNotShowMsg(cursor.getShort(offset + 26) != 0);
     }
    
    /**
     * Called after an insert with SQLite's row id. Writing it onto the object is what lets a later
     * update or delete of the same object reach its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(IxriniaCustomerInfoTable entity, long rowId) {
        entity.setCustomerInfoTableId(rowId);
        // The same row id is returned as the key value.
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one not yet inserted, whose key is still null.
     */
    @Override
    public Long getKey(IxriniaCustomerInfoTable entity) {
        if(entity != null) {
            return entity.getCustomerInfoTableId();
        } else {
            return null;
        }
    }

    /**
     * True once the object has been inserted or loaded from a row; false for a new object whose
     * key was never set.
     */
    @Override
    public boolean hasKey(IxriniaCustomerInfoTable entity) {
        return entity.getCustomerInfoTableId() != null;
    }

    /**
     * Always true, telling the base class that objects of this type have setters and can be
     * refilled in place by the readEntity overload above.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
