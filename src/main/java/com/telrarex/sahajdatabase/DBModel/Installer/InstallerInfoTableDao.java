/*
 * Maps an InstallerInfoTable entity to and from one row of a 37-column SQLite table through
 * greenDAO's AbstractDao. createTable and dropTable issue the DDL. On insert or update, bindValues
 * fills statement parameters 1 to 37 from the entity's getters. On reads, readEntity and readKey
 * pull columns offset+0 to offset+36 from a cursor. The Properties ordinals, the DDL column order,
 * the bind positions (ordinal + 1) and the cursor offsets (ordinal) form one shared layout, and a
 * change to any of them must be made in all four places. The key is the long "_id" column, which
 * updateKeyAfterInsert writes back into the entity after an insert.
 */
package com.telrarex.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrarex.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INSTALLER_INFO_TABLE".
 */
public class InstallerInfoTableDao extends AbstractDao<InstallerInfoTable, Long> {

    /**
     * createTable and dropTable spell this table name literally instead of using this constant, so
     * renaming the table means changing those strings as well.
     */
    public static final String TABLENAME = "INSTALLER_INFO_TABLE";

    /**
     * Properties of entity InstallerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name. This is the only property flagged as primary key, and it maps to "_id". Its
         * ordinal 0 is read at cursor offset+0 and bound at statement parameter 1.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        /**
         * Each ordinal below equals the cursor column offset that readEntity uses, and the bind
         * position is always ordinal + 1 because SQLite parameters start at 1. For example,
         * PhoneNo has ordinal 4, is bound at position 5 and is read from offset+4.
         */
        public final static Property UserID = new Property(1, String.class, "UserID", false, "USER_ID");
        public final static Property Session = new Property(2, String.class, "Session", false, "SESSION");
        public final static Property InstallerName = new Property(3, String.class, "InstallerName", false, "INSTALLER_NAME");
        public final static Property PhoneNo = new Property(4, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property CountryCode = new Property(5, String.class, "CountryCode", false, "COUNTRY_CODE");
        public final static Property AuthenticationStatus = new Property(6, String.class, "AuthenticationStatus", false, "AUTHENTICATION_STATUS");
        public final static Property SupplierName = new Property(7, String.class, "SupplierName", false, "SUPPLIER_NAME");
        public final static Property SupplierShortName = new Property(8, String.class, "SupplierShortName", false, "SUPPLIER_SHORT_NAME");
        public final static Property SupplierLogoURL = new Property(9, String.class, "SupplierLogoURL", false, "SUPPLIER_LOGO_URL");
        public final static Property CurrencyMultiplier = new Property(10, String.class, "CurrencyMultiplier", false, "CURRENCY_MULTIPLIER");
        public final static Property HighCurrencySymbol = new Property(11, String.class, "HighCurrencySymbol", false, "HIGH_CURRENCY_SYMBOL");
        /**
         * A primitive int, so it has no null state: createTable declares it INTEGER NOT NULL,
         * bindValues always binds it with bindLong, and readEntity reads it with getInt without an
         * isNull check.
         */
        public final static Property IsDGSupport = new Property(12, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property MeterNo = new Property(13, String.class, "MeterNo", false, "METER_NO");
        public final static Property AccountBalance = new Property(14, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(15, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property ConnectedDeviceName = new Property(16, String.class, "ConnectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        public final static Property ConnectedDeviceMacID = new Property(17, String.class, "ConnectedDeviceMacID", false, "CONNECTED_DEVICE_MAC_ID");
        public final static Property MenuString = new Property(18, String.class, "MenuString", false, "MENU_STRING");
        /**
         * A primitive long stored as INTEGER NOT NULL. Like the key, it is always bound and never
         * left NULL.
         */
        public final static Property AppRequestId = new Property(19, long.class, "AppRequestId", false, "APP_REQUEST_ID");
        /**
         * The only binary field. It is stored as a nullable BLOB, bound with bindBlob only when
         * non-null, and read back with getBlob.
         */
        public final static Property ImageData = new Property(20, byte[].class, "ImageData", false, "IMAGE_DATA");
        public final static Property SupportedSupplyType = new Property(21, int.class, "SupportedSupplyType", false, "SUPPORTED_SUPPLY_TYPE");
        public final static Property ElectricityCaption = new Property(22, String.class, "ElectricityCaption", false, "ELECTRICITY_CAPTION");
        public final static Property GasCaption = new Property(23, String.class, "GasCaption", false, "GAS_CAPTION");
        public final static Property HeatCaption = new Property(24, String.class, "HeatCaption", false, "HEAT_CAPTION");
        /**
         * A Date is kept in an INTEGER column as the millisecond value from getTime(), with no
         * time zone stored. readEntity rebuilds it with new Date(long) only when the column is not
         * NULL.
         */
        public final static Property LastCheckStatusDate = new Property(25, java.util.Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property SupplierDateFormat = new Property(26, String.class, "SupplierDateFormat", false, "SUPPLIER_DATE_FORMAT");
        public final static Property SupplierDateTimeFormat = new Property(27, String.class, "SupplierDateTimeFormat", false, "SUPPLIER_DATE_TIME_FORMAT");
        public final static Property SupplierHelplineNo = new Property(28, String.class, "SupplierHelplineNo", false, "SUPPLIER_HELPLINE_NO");
        public final static Property SupplierSupportEmail = new Property(29, String.class, "SupplierSupportEmail", false, "SUPPLIER_SUPPORT_EMAIL");
        public final static Property SupplierSortCode = new Property(30, String.class, "SupplierSortCode", false, "SUPPLIER_SORT_CODE");
        /**
         * A boolean stored in an INTEGER NOT NULL column as 1 for true and 0 for false. On
         * reading, any nonzero value becomes true.
         */
        public final static Property IsAccountExpired = new Property(31, boolean.class, "IsAccountExpired", false, "IS_ACCOUNT_EXPIRED");
        public final static Property HighCurrencyDescription = new Property(32, String.class, "HighCurrencyDescription", false, "HIGH_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencyDescription = new Property(33, String.class, "LowCurrencyDescription", false, "LOW_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencySymbol = new Property(34, String.class, "LowCurrencySymbol", false, "LOW_CURRENCY_SYMBOL");
        public final static Property RefundPaymentModeCsv = new Property(35, String.class, "RefundPaymentModeCsv", false, "REFUND_PAYMENT_MODE_CSV");
        public final static Property ApiUrl = new Property(36, String.class, "ApiUrl", false, "API_URL");
    }


    /**
     * Builds the DAO from its configuration alone, without a DaoSession.
     */
    public InstallerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the configuration and the owning DaoSession to the base class.
     */
    public InstallerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement starts "CREATE TABLE IF NOT EXISTS", and SQLite
        // then leaves an existing table untouched. When it is false, running this against an
        // existing table makes SQLite report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals, as the trailing comments show. Only
        // the five primitive fields are NOT NULL: _id, IS_DGSUPPORT, APP_REQUEST_ID,
        // SUPPORTED_SUPPLY_TYPE and IS_ACCOUNT_EXPIRED. An "INTEGER PRIMARY KEY" column is
        // SQLite's row id. A new column needs a Property, a bind step in both bindValues overloads
        // and reads in both readEntity overloads. Because IF NOT EXISTS never alters a table that
        // already exists, a column added here does not reach tables already on disk.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"USER_ID\" TEXT," + // 1: UserID
                "\"SESSION\" TEXT," + // 2: Session
                "\"INSTALLER_NAME\" TEXT," + // 3: InstallerName
                "\"PHONE_NO\" TEXT," + // 4: PhoneNo
                "\"COUNTRY_CODE\" TEXT," + // 5: CountryCode
                "\"AUTHENTICATION_STATUS\" TEXT," + // 6: AuthenticationStatus
                "\"SUPPLIER_NAME\" TEXT," + // 7: SupplierName
                "\"SUPPLIER_SHORT_NAME\" TEXT," + // 8: SupplierShortName
                "\"SUPPLIER_LOGO_URL\" TEXT," + // 9: SupplierLogoURL
                "\"CURRENCY_MULTIPLIER\" TEXT," + // 10: CurrencyMultiplier
                "\"HIGH_CURRENCY_SYMBOL\" TEXT," + // 11: HighCurrencySymbol
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 12: IsDGSupport
                "\"METER_NO\" TEXT," + // 13: MeterNo
                "\"ACCOUNT_BALANCE\" TEXT," + // 14: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 15: AccountBalanceUpdatedOn
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 16: ConnectedDeviceName
                "\"CONNECTED_DEVICE_MAC_ID\" TEXT," + // 17: ConnectedDeviceMacID
                "\"MENU_STRING\" TEXT," + // 18: MenuString
                "\"APP_REQUEST_ID\" INTEGER NOT NULL ," + // 19: AppRequestId
                "\"IMAGE_DATA\" BLOB," + // 20: ImageData
                "\"SUPPORTED_SUPPLY_TYPE\" INTEGER NOT NULL ," + // 21: SupportedSupplyType
                "\"ELECTRICITY_CAPTION\" TEXT," + // 22: ElectricityCaption
                "\"GAS_CAPTION\" TEXT," + // 23: GasCaption
                "\"HEAT_CAPTION\" TEXT," + // 24: HeatCaption
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 25: LastCheckStatusDate
                "\"SUPPLIER_DATE_FORMAT\" TEXT," + // 26: SupplierDateFormat
                "\"SUPPLIER_DATE_TIME_FORMAT\" TEXT," + // 27: SupplierDateTimeFormat
                "\"SUPPLIER_HELPLINE_NO\" TEXT," + // 28: SupplierHelplineNo
                "\"SUPPLIER_SUPPORT_EMAIL\" TEXT," + // 29: SupplierSupportEmail
                "\"SUPPLIER_SORT_CODE\" TEXT," + // 30: SupplierSortCode
                "\"IS_ACCOUNT_EXPIRED\" INTEGER NOT NULL ," + // 31: IsAccountExpired
                "\"HIGH_CURRENCY_DESCRIPTION\" TEXT," + // 32: HighCurrencyDescription
                "\"LOW_CURRENCY_DESCRIPTION\" TEXT," + // 33: LowCurrencyDescription
                "\"LOW_CURRENCY_SYMBOL\" TEXT," + // 34: LowCurrencySymbol
                "\"REFUND_PAYMENT_MODE_CSV\" TEXT," + // 35: RefundPaymentModeCsv
                "\"API_URL\" TEXT);"); // 36: ApiUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes SQLite raise an error. With
        // it, the call does nothing in that case. Either way, every stored row is lost once the
        // table exists.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Copies every entity field into a prepared statement, in the same column order as
     * createTable. The base class supplies the statement for inserts and updates.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerInfoTable entity) {
        // The statement may have been used before. Null fields below are skipped rather than
        // bound, so clearing first resets every parameter to NULL. Without this step, a null field
        // would keep the previous entity's value. For example, an earlier USER_ID would be written
        // for an entity whose UserID is null.
        stmt.clearBindings();
        // The key is bound unconditionally and is never NULL. SQLite therefore stores exactly this
        // id instead of picking one, and two entities holding the same id collide on the primary
        // key.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        // Pattern for each nullable reference field: bind only when non-null, otherwise leave the
        // parameter at the NULL set by clearBindings. For example, a null UserID leaves parameter
        // 2 NULL, and readEntity later returns null for it.
        String UserID = entity.getUserID();
        if (UserID != null) {
            stmt.bindString(2, UserID);
        }
 
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(3, Session);
        }
 
        String InstallerName = entity.getInstallerName();
        if (InstallerName != null) {
            stmt.bindString(4, InstallerName);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(6, CountryCode);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(7, AuthenticationStatus);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(8, SupplierName);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(9, SupplierShortName);
        }
 
        String SupplierLogoURL = entity.getSupplierLogoURL();
        if (SupplierLogoURL != null) {
            stmt.bindString(10, SupplierLogoURL);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(11, CurrencyMultiplier);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(12, HighCurrencySymbol);
        }
        // Primitive fields skip the null check and are always bound, which keeps their NOT NULL
        // columns satisfied.
        stmt.bindLong(13, entity.getIsDGSupport());
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(14, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(15, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(16, AccountBalanceUpdatedOn);
        }
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(17, ConnectedDeviceName);
        }
 
        String ConnectedDeviceMacID = entity.getConnectedDeviceMacID();
        if (ConnectedDeviceMacID != null) {
            stmt.bindString(18, ConnectedDeviceMacID);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(19, MenuString);
        }
        stmt.bindLong(20, entity.getAppRequestId());
 
        // A non-null array is bound as a BLOB. A null array leaves IMAGE_DATA NULL, and reading it
        // back yields null rather than an empty array.
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(21, ImageData);
        }
        // Position 22 corresponds to ordinal 21. The int is widened to long for bindLong.
        stmt.bindLong(22, entity.getSupportedSupplyType());
 
        String ElectricityCaption = entity.getElectricityCaption();
        if (ElectricityCaption != null) {
            stmt.bindString(23, ElectricityCaption);
        }
 
        String GasCaption = entity.getGasCaption();
        if (GasCaption != null) {
            stmt.bindString(24, GasCaption);
        }
 
        String HeatCaption = entity.getHeatCaption();
        if (HeatCaption != null) {
            stmt.bindString(25, HeatCaption);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // Stores milliseconds since the epoch. For example, a Date whose getTime() is 1500 is
            // written as 1500 and read back as new Date(1500).
            stmt.bindLong(26, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(27, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(28, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(29, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(30, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(31, SupplierSortCode);
        }
        // Encodes the boolean as 1 or 0 to match the INTEGER NOT NULL column. readEntity reverses
        // this with a nonzero test.
        stmt.bindLong(32, entity.getIsAccountExpired() ? 1L: 0L);
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(33, HighCurrencyDescription);
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(34, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(35, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(36, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            // The last parameter, 37, is ordinal 36 + 1. An added column would continue at 38 here
            // and at offset+37 in the readers.
            stmt.bindString(37, ApiUrl);
        }
    }

    /**
     * Performs the same bindings on Android's native SQLiteStatement type. The two overloads must
     * stay identical in positions, null handling and conversions, or rows written through one path
     * would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerInfoTable entity) {
        // Cleared for the same reason as in the other overload: skipped nulls rely on the
        // parameters having been reset to NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String UserID = entity.getUserID();
        if (UserID != null) {
            stmt.bindString(2, UserID);
        }
 
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(3, Session);
        }
 
        String InstallerName = entity.getInstallerName();
        if (InstallerName != null) {
            stmt.bindString(4, InstallerName);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(6, CountryCode);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(7, AuthenticationStatus);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(8, SupplierName);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(9, SupplierShortName);
        }
 
        String SupplierLogoURL = entity.getSupplierLogoURL();
        if (SupplierLogoURL != null) {
            stmt.bindString(10, SupplierLogoURL);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(11, CurrencyMultiplier);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(12, HighCurrencySymbol);
        }
        stmt.bindLong(13, entity.getIsDGSupport());
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(14, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(15, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(16, AccountBalanceUpdatedOn);
        }
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(17, ConnectedDeviceName);
        }
 
        String ConnectedDeviceMacID = entity.getConnectedDeviceMacID();
        if (ConnectedDeviceMacID != null) {
            stmt.bindString(18, ConnectedDeviceMacID);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(19, MenuString);
        }
        stmt.bindLong(20, entity.getAppRequestId());
 
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(21, ImageData);
        }
        stmt.bindLong(22, entity.getSupportedSupplyType());
 
        String ElectricityCaption = entity.getElectricityCaption();
        if (ElectricityCaption != null) {
            stmt.bindString(23, ElectricityCaption);
        }
 
        String GasCaption = entity.getGasCaption();
        if (GasCaption != null) {
            stmt.bindString(24, GasCaption);
        }
 
        String HeatCaption = entity.getHeatCaption();
        if (HeatCaption != null) {
            stmt.bindString(25, HeatCaption);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // Uses the same millisecond conversion as the other overload, so both write the same
            // INTEGER for the same Date.
            stmt.bindLong(26, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(27, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(28, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(29, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(30, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(31, SupplierSortCode);
        }
        // Boolean as 1 or 0, matching position 32 in the other overload.
        stmt.bindLong(32, entity.getIsAccountExpired() ? 1L: 0L);
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(33, HighCurrencyDescription);
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(34, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(35, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(36, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            // Final parameter, matching the API_URL column, which is last in createTable.
            stmt.bindString(37, ApiUrl);
        }
    }

    /**
     * Returns the id boxed as a Long, or null only when the entity itself is null. The key is a
     * primitive, so a non-null entity always yields a value, even one that was never assigned.
     */
    @Override
    public Long getKey(InstallerInfoTable entity) {
        if(entity != null) {
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    /**
     * Every call throws. The key is a primitive long, so there is no null state to test for
     * whether an id has been assigned.
     */
    @Override
    public boolean hasKey(InstallerInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets the base class update existing rows for this entity by key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new entity from the cursor row whose first column sits at offset, so the row can
     * start after other columns in a wider result. For example, with offset 10, PhoneNo is read
     * from column 14. Constructor arguments follow the ordinal order and must keep matching the
     * entity's constructor. Nullable columns are checked with isNull first, and the primitive NOT
     * NULL columns are read directly.
     */
    @Override
    public InstallerInfoTable readEntity(Cursor cursor, int offset) {
        InstallerInfoTable entity = new InstallerInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UserID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Session
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // InstallerName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PhoneNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CountryCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // AuthenticationStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SupplierName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SupplierShortName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SupplierLogoURL
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // CurrencyMultiplier
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // HighCurrencySymbol
            cursor.getInt(offset + 12), // IsDGSupport
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // MeterNo
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // AccountBalance
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ConnectedDeviceName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // ConnectedDeviceMacID
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // MenuString
            cursor.getLong(offset + 19), // AppRequestId
            cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // ImageData
            cursor.getInt(offset + 21), // SupportedSupplyType
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // ElectricityCaption
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // GasCaption
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // HeatCaption
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // LastCheckStatusDate
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // SupplierDateFormat
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // SupplierDateTimeFormat
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // SupplierHelplineNo
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // SupplierSupportEmail
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // SupplierSortCode
            cursor.getShort(offset + 31) != 0, // IsAccountExpired
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // HighCurrencyDescription
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // LowCurrencyDescription
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // LowCurrencySymbol
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // RefundPaymentModeCsv
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36) // ApiUrl
        );
        // The caller receives a fully populated, newly created object. No existing instance is
        // touched here.
        return entity;
    }
     
    /**
     * Fills an existing entity in place instead of allocating one. Every field is overwritten,
     * including nullable ones set to null when their column is NULL, so no value from the entity's
     * earlier state survives.
     */
    @Override
    public void readEntity(Cursor cursor, InstallerInfoTable entity, int offset) {
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSession(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInstallerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountryCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthenticationStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSupplierName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSupplierShortName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSupplierLogoURL(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCurrencyMultiplier(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHighCurrencySymbol(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsDGSupport(cursor.getInt(offset + 12));
        entity.setMeterNo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAccountBalance(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setConnectedDeviceName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setConnectedDeviceMacID(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMenuString(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAppRequestId(cursor.getLong(offset + 19));
        entity.setImageData(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setSupportedSupplyType(cursor.getInt(offset + 21));
        entity.setElectricityCaption(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGasCaption(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setHeatCaption(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // The isNull check matters most here: getLong on a NULL column returns 0, which would
        // otherwise become a Date at the epoch instead of null.
        entity.setLastCheckStatusDate(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setSupplierDateFormat(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSupplierDateTimeFormat(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setSupplierHelplineNo(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSupplierSupportEmail(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSupplierSortCode(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        // Any nonzero stored value reads as true. A stored 1 gives true and 0 gives false, which
        // reverses the 1L/0L encoding in bindValues.
        entity.setIsAccountExpired(cursor.getShort(offset + 31) != 0);
        entity.setHighCurrencyDescription(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setLowCurrencyDescription(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setLowCurrencySymbol(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setRefundPaymentModeCsv(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setApiUrl(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
     }
    
    /**
     * After an insert, copies SQLite's row id into the entity. Because "_id" is an INTEGER PRIMARY
     * KEY, the row id and the stored _id are the same value. The method returns it so the base
     * class gets the new key.
     */
    @Override
    protected final Long updateKeyAfterInsert(InstallerInfoTable entity, long rowId) {
        entity.setAppRegistrationId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0. The column is NOT NULL, so getLong always sees a
        // stored value rather than the 0 it would return for NULL.
        return cursor.getLong(offset + 0);
    }    

}
