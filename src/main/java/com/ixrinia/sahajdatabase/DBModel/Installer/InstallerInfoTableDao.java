/*
 * Maps InstallerInfoTable objects to rows of the SQLite table INSTALLER_INFO_TABLE for greenDAO's
 * AbstractDao base class, which calls the hooks here during its insert, update, load and refresh
 * operations. Writes go through bindValues, which copies each entity field into a 1-based
 * statement parameter. Reads go through readEntity, which takes the same fields back from a cursor
 * at offset plus ordinal. Properties, createTable, both bindValues overloads and both readEntity
 * overloads all depend on one column order: ordinal n is cursor column offset+n and bind parameter
 * n+1. Dates are stored as epoch milliseconds, booleans as 1 or 0, and primitive fields as NOT
 * NULL integers.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import java.util.Date;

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
     * The same table name is also written out as quoted literals in createTable and dropTable, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "INSTALLER_INFO_TABLE";

    /**
     * Properties of entity InstallerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes, in order, its ordinal, its Java type, its property name, a
         * primary-key flag and its column name. This is the only property flagged as the key, and
         * it maps to the "_id" column, which SQLite treats as an alias of the rowid because it is
         * declared INTEGER PRIMARY KEY.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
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
         * Because the type is the primitive int.class, the column is declared INTEGER NOT NULL and
         * is bound without a null check. The reference-typed String properties, by contrast, map
         * to nullable TEXT columns.
         */
        public final static Property IsDGSupport = new Property(12, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property Captions = new Property(13, String.class, "Captions", false, "CAPTIONS");
        public final static Property MeterNo = new Property(14, String.class, "MeterNo", false, "METER_NO");
        public final static Property AccountBalance = new Property(15, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(16, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property ConnectedDeviceName = new Property(17, String.class, "ConnectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        public final static Property ConnectedDeviceMacID = new Property(18, String.class, "ConnectedDeviceMacID", false, "CONNECTED_DEVICE_MAC_ID");
        public final static Property MenuString = new Property(19, String.class, "MenuString", false, "MENU_STRING");
        /**
         * This is a primitive long, so it is always written. A freshly created entity therefore
         * stores whatever default value the field holds.
         */
        public final static Property AppRequestId = new Property(20, long.class, "AppRequestId", false, "APP_REQUEST_ID");
        /**
         * A byte array is stored unchanged in a BLOB column and read back with Cursor.getBlob.
         */
        public final static Property ImageData = new Property(21, byte[].class, "ImageData", false, "IMAGE_DATA");
        public final static Property SupportedSupplyType = new Property(22, int.class, "SupportedSupplyType", false, "SUPPORTED_SUPPLY_TYPE");
        public final static Property ElectricityCaption = new Property(23, String.class, "ElectricityCaption", false, "ELECTRICITY_CAPTION");
        public final static Property GasCaption = new Property(24, String.class, "GasCaption", false, "GAS_CAPTION");
        public final static Property HeatCaption = new Property(25, String.class, "HeatCaption", false, "HEAT_CAPTION");
        /**
         * A java.util.Date is kept in an INTEGER column as milliseconds since the epoch, and the
         * column stays nullable so that a missing date can round-trip as null.
         */
        public final static Property LastCheckStatusDate = new Property(26, java.util.Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property SupplierDateFormat = new Property(27, String.class, "SupplierDateFormat", false, "SUPPLIER_DATE_FORMAT");
        public final static Property SupplierDateTimeFormat = new Property(28, String.class, "SupplierDateTimeFormat", false, "SUPPLIER_DATE_TIME_FORMAT");
        public final static Property SupplierHelplineNo = new Property(29, String.class, "SupplierHelplineNo", false, "SUPPLIER_HELPLINE_NO");
        public final static Property SupplierSupportEmail = new Property(30, String.class, "SupplierSupportEmail", false, "SUPPLIER_SUPPORT_EMAIL");
        public final static Property SupplierSortCode = new Property(31, String.class, "SupplierSortCode", false, "SUPPLIER_SORT_CODE");
        /**
         * A boolean is kept in an INTEGER NOT NULL column as 1 for true or 0 for false.
         */
        public final static Property IsAccountExpired = new Property(32, boolean.class, "IsAccountExpired", false, "IS_ACCOUNT_EXPIRED");
        public final static Property HighCurrencyDescription = new Property(33, String.class, "HighCurrencyDescription", false, "HIGH_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencyDescription = new Property(34, String.class, "LowCurrencyDescription", false, "LOW_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencySymbol = new Property(35, String.class, "LowCurrencySymbol", false, "LOW_CURRENCY_SYMBOL");
        public final static Property RefundPaymentModeCsv = new Property(36, String.class, "RefundPaymentModeCsv", false, "REFUND_PAYMENT_MODE_CSV");
        public final static Property ApiUrl = new Property(37, String.class, "ApiUrl", false, "API_URL");
        public final static Property IsAllowedSwitchAntenna = new Property(38, boolean.class, "IsAllowedSwitchAntenna", false, "IS_ALLOWED_SWITCH_ANTENNA");
        public final static Property IsAllowedForceNoWanInstallation = new Property(39, boolean.class, "IsAllowedForceNoWanInstallation", false, "IS_ALLOWED_FORCE_NO_WAN_INSTALLATION");
        /**
         * The highest ordinal is 40, so the table has 41 columns, and the bind parameters in
         * bindValues run from 1 to 41.
         */
        public final static Property NoWanReInstallationWaitPeriod = new Property(40, int.class, "NoWanReInstallationWaitPeriod", false, "NO_WAN_RE_INSTALLATION_WAIT_PERIOD");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no session passed to the base class.
     */
    public InstallerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO from a DaoConfig and passes the owning DaoSession through to the base class.
     */
    public InstallerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true produces "CREATE TABLE IF NOT EXISTS ...", so a repeated call on a database
        // that already has the table does nothing. Passing false makes SQLite raise an error if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must match the Property ordinals, which are numbered in the trailing
        // comments, because the readers and binders address columns by position, not by name.
        // Reference types become nullable TEXT, INTEGER or BLOB columns, while the primitive int,
        // long and boolean fields are INTEGER NOT NULL.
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
                "\"CAPTIONS\" TEXT," + // 13: Captions
                "\"METER_NO\" TEXT," + // 14: MeterNo
                "\"ACCOUNT_BALANCE\" TEXT," + // 15: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 16: AccountBalanceUpdatedOn
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 17: ConnectedDeviceName
                "\"CONNECTED_DEVICE_MAC_ID\" TEXT," + // 18: ConnectedDeviceMacID
                "\"MENU_STRING\" TEXT," + // 19: MenuString
                "\"APP_REQUEST_ID\" INTEGER NOT NULL ," + // 20: AppRequestId
                "\"IMAGE_DATA\" BLOB," + // 21: ImageData
                "\"SUPPORTED_SUPPLY_TYPE\" INTEGER NOT NULL ," + // 22: SupportedSupplyType
                "\"ELECTRICITY_CAPTION\" TEXT," + // 23: ElectricityCaption
                "\"GAS_CAPTION\" TEXT," + // 24: GasCaption
                "\"HEAT_CAPTION\" TEXT," + // 25: HeatCaption
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 26: LastCheckStatusDate
                "\"SUPPLIER_DATE_FORMAT\" TEXT," + // 27: SupplierDateFormat
                "\"SUPPLIER_DATE_TIME_FORMAT\" TEXT," + // 28: SupplierDateTimeFormat
                "\"SUPPLIER_HELPLINE_NO\" TEXT," + // 29: SupplierHelplineNo
                "\"SUPPLIER_SUPPORT_EMAIL\" TEXT," + // 30: SupplierSupportEmail
                "\"SUPPLIER_SORT_CODE\" TEXT," + // 31: SupplierSortCode
                "\"IS_ACCOUNT_EXPIRED\" INTEGER NOT NULL ," + // 32: IsAccountExpired
                "\"HIGH_CURRENCY_DESCRIPTION\" TEXT," + // 33: HighCurrencyDescription
                "\"LOW_CURRENCY_DESCRIPTION\" TEXT," + // 34: LowCurrencyDescription
                "\"LOW_CURRENCY_SYMBOL\" TEXT," + // 35: LowCurrencySymbol
                "\"REFUND_PAYMENT_MODE_CSV\" TEXT," + // 36: RefundPaymentModeCsv
                "\"API_URL\" TEXT," + // 37: ApiUrl
                "\"IS_ALLOWED_SWITCH_ANTENNA\" INTEGER NOT NULL ," + // 38: IsAllowedSwitchAntenna
                "\"IS_ALLOWED_FORCE_NO_WAN_INSTALLATION\" INTEGER NOT NULL ," + // 39: IsAllowedForceNoWanInstallation
                "\"NO_WAN_RE_INSTALLATION_WAIT_PERIOD\" INTEGER NOT NULL );"); // 40: NoWanReInstallationWaitPeriod
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing false makes SQLite raise an error when the table is missing. Either way, a
        // successful drop removes every stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Copies the entity into a prepared insert or update statement through greenDAO's
     * DatabaseStatement abstraction. The SQLiteStatement overload below repeats the same bindings,
     * so any change to a column has to be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerInfoTable entity) {
        // Statements are compiled once and reused between entities. Clearing first means that a
        // column skipped because its field is null is sent as SQL NULL, instead of keeping the
        // value bound for the previous entity.
        stmt.clearBindings();
        // The key is always bound from the entity, so the row is stored under exactly this id. A
        // plain insert whose id already exists breaks the primary-key constraint, while
        // insert-or-replace overwrites the existing row.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        // From here on, the parameter index is always the ordinal plus one: UserID has ordinal 1
        // and binds to parameter 2. A null field is simply not bound, which leaves that parameter
        // NULL.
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
        // The primitive int is widened to long for bindLong and is never null, which matches the
        // NOT NULL column.
        stmt.bindLong(13, entity.getIsDGSupport());
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(14, Captions);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(15, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(16, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(17, AccountBalanceUpdatedOn);
        }
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(18, ConnectedDeviceName);
        }
 
        String ConnectedDeviceMacID = entity.getConnectedDeviceMacID();
        if (ConnectedDeviceMacID != null) {
            stmt.bindString(19, ConnectedDeviceMacID);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(20, MenuString);
        }
        // AppRequestId has ordinal 20, so it binds to parameter 21. As a primitive, it is written
        // unconditionally.
        stmt.bindLong(21, entity.getAppRequestId());
 
        // The image bytes are bound as a BLOB only when present. A null array leaves the column
        // NULL.
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(22, ImageData);
        }
        stmt.bindLong(23, entity.getSupportedSupplyType());
 
        String ElectricityCaption = entity.getElectricityCaption();
        if (ElectricityCaption != null) {
            stmt.bindString(24, ElectricityCaption);
        }
 
        String GasCaption = entity.getGasCaption();
        if (GasCaption != null) {
            stmt.bindString(25, GasCaption);
        }
 
        String HeatCaption = entity.getHeatCaption();
        if (HeatCaption != null) {
            stmt.bindString(26, HeatCaption);
        }
 
        // The Date is turned into its millisecond value. For example, a Date 1500 ms after the
        // epoch is stored as 1500.
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(27, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(28, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(29, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(30, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(31, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(32, SupplierSortCode);
        }
        // The boolean is encoded as 1L for true and 0L for false, which is the form readEntity
        // decodes with getShort() != 0.
        stmt.bindLong(33, entity.getIsAccountExpired() ? 1L: 0L);
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(34, HighCurrencyDescription);
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(35, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(36, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(37, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(38, ApiUrl);
        }
        // Both switch flags use the same 1/0 encoding. They are always bound because their columns
        // are NOT NULL.
        stmt.bindLong(39, entity.getIsAllowedSwitchAntenna() ? 1L: 0L);
        stmt.bindLong(40, entity.getIsAllowedForceNoWanInstallation() ? 1L: 0L);
        // Parameter 41 is the last placeholder and belongs to ordinal 40. Adding a column means
        // extending this sequence, the DDL, Properties and both readers in step.
        stmt.bindLong(41, entity.getNoWanReInstallationWaitPeriod());
    }

    /**
     * Does the same work for Android's native SQLiteStatement, with exactly the same parameter
     * indices and conversions as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerInfoTable entity) {
        // This clearing step has the same purpose as in the other overload: it stops a reused
        // statement from carrying the last entity's values into the columns this one leaves null.
        stmt.clearBindings();
        // Parameter 1 always carries the primary key from the entity.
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
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(14, Captions);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(15, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(16, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(17, AccountBalanceUpdatedOn);
        }
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(18, ConnectedDeviceName);
        }
 
        String ConnectedDeviceMacID = entity.getConnectedDeviceMacID();
        if (ConnectedDeviceMacID != null) {
            stmt.bindString(19, ConnectedDeviceMacID);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(20, MenuString);
        }
        stmt.bindLong(21, entity.getAppRequestId());
 
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(22, ImageData);
        }
        stmt.bindLong(23, entity.getSupportedSupplyType());
 
        String ElectricityCaption = entity.getElectricityCaption();
        if (ElectricityCaption != null) {
            stmt.bindString(24, ElectricityCaption);
        }
 
        String GasCaption = entity.getGasCaption();
        if (GasCaption != null) {
            stmt.bindString(25, GasCaption);
        }
 
        String HeatCaption = entity.getHeatCaption();
        if (HeatCaption != null) {
            stmt.bindString(26, HeatCaption);
        }
 
        // This uses the same epoch-millisecond encoding as the other overload, so that both write
        // paths store identical values.
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(27, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(28, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(29, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(30, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(31, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(32, SupplierSortCode);
        }
        // This uses the same 1/0 boolean encoding as the DatabaseStatement overload.
        stmt.bindLong(33, entity.getIsAccountExpired() ? 1L: 0L);
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(34, HighCurrencyDescription);
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(35, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(36, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(37, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(38, ApiUrl);
        }
        stmt.bindLong(39, entity.getIsAllowedSwitchAntenna() ? 1L: 0L);
        stmt.bindLong(40, entity.getIsAllowedForceNoWanInstallation() ? 1L: 0L);
        stmt.bindLong(41, entity.getNoWanReInstallationWaitPeriod());
    }

    /**
     * Returns the entity's primitive id boxed as a Long. A null entity yields null instead of an
     * exception.
     */
    @Override
    public Long getKey(InstallerInfoTable entity) {
        // Only the null entity has to be checked, because the id field is primitive and always has
        // a value.
        if(entity != null) {
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    /**
     * This throws UnsupportedOperationException for every argument. Code in this class gets the
     * key through getKey instead, since the primitive id field cannot express the absence of a
     * key.
     */
    @Override
    public boolean hasKey(InstallerInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true reports to the AbstractDao base class that entities of this type may be
     * updated.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Reads only the key column, at position offset, as a long. With an offset of 0 that is the
     * "_id" column of a plain SELECT over this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // This read has no null check, because "_id" is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }
    
    /**
     * Creates a new entity from the row at the cursor's current position, starting at column
     * offset. A non-zero offset allows this table's columns to sit after other columns in the same
     * row, so with offset 5 the UserID value comes from column 6.
     */
    @Override
    public InstallerInfoTable readEntity(Cursor cursor, int offset) {
        // The constructor arguments are passed in ordinal order. Each nullable column is checked
        // with isNull first, so SQL NULL becomes Java null. NOT NULL primitive columns are read
        // directly. Booleans are read as getShort(...) != 0, so a stored 1 becomes true, 0 becomes
        // false, and any other non-zero value also becomes true. Dates are rebuilt with new
        // Date(millis).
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
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Captions
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // MeterNo
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // AccountBalance
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // ConnectedDeviceName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ConnectedDeviceMacID
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // MenuString
            cursor.getLong(offset + 20), // AppRequestId
            cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21), // ImageData
            cursor.getInt(offset + 22), // SupportedSupplyType
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // ElectricityCaption
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // GasCaption
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // HeatCaption
            cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)), // LastCheckStatusDate
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // SupplierDateFormat
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // SupplierDateTimeFormat
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // SupplierHelplineNo
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // SupplierSupportEmail
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // SupplierSortCode
            cursor.getShort(offset + 32) != 0, // IsAccountExpired
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // HighCurrencyDescription
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // LowCurrencyDescription
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // LowCurrencySymbol
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // RefundPaymentModeCsv
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // ApiUrl
            cursor.getShort(offset + 38) != 0, // IsAllowedSwitchAntenna
            cursor.getShort(offset + 39) != 0, // IsAllowedForceNoWanInstallation
            cursor.getInt(offset + 40) // NoWanReInstallationWaitPeriod
        );
        // The entity is returned without being attached to any session or cache; the base class
        // handles that.
        return entity;
    }
     
    /**
     * Overwrites an existing entity in place from the row at offset instead of allocating a new
     * one. Every field is assigned, including the key, so values from the object's earlier state
     * do not survive.
     */
    @Override
    public void readEntity(Cursor cursor, InstallerInfoTable entity, int offset) {
        // The key is also replaced, so after this call the object reflects whichever row the
        // cursor points at.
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
        entity.setCaptions(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMeterNo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAccountBalance(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setConnectedDeviceName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setConnectedDeviceMacID(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMenuString(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppRequestId(cursor.getLong(offset + 20));
        entity.setImageData(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));
        entity.setSupportedSupplyType(cursor.getInt(offset + 22));
        entity.setElectricityCaption(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setGasCaption(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHeatCaption(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // A NULL date column turns into a null Date. Otherwise the stored milliseconds are wrapped
        // in a new Date object.
        entity.setLastCheckStatusDate(cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)));
        entity.setSupplierDateFormat(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setSupplierDateTimeFormat(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSupplierHelplineNo(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSupplierSupportEmail(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSupplierSortCode(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // Any non-zero stored value reads as true, which is the same rule the constructor-based
        // readEntity applies.
        entity.setIsAccountExpired(cursor.getShort(offset + 32) != 0);
        entity.setHighCurrencyDescription(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setLowCurrencyDescription(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setLowCurrencySymbol(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setRefundPaymentModeCsv(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setApiUrl(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setIsAllowedSwitchAntenna(cursor.getShort(offset + 38) != 0);
        entity.setIsAllowedForceNoWanInstallation(cursor.getShort(offset + 39) != 0);
        // The last column, at offset+40, is a NOT NULL integer and is read without a null check.
        entity.setNoWanReInstallationWaitPeriod(cursor.getInt(offset + 40));
     }
    
    /**
     * Called by the base class after an insert, with the row id that SQLite reports. Because "_id"
     * is declared INTEGER PRIMARY KEY, it is the same value as the rowid, so writing the row id
     * back keeps the entity in step with its stored row.
     */
    @Override
    protected final Long updateKeyAfterInsert(InstallerInfoTable entity, long rowId) {
        // For example, if the insert reports row id 7, the entity's AppRegistrationId becomes 7.
        entity.setAppRegistrationId(rowId);
        // The same row id is returned boxed, and the base class uses it as the entity's key.
        return rowId;
    }
    
}
