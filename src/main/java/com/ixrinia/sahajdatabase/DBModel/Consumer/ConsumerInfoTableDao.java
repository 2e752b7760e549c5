/*
 * Maps ConsumerInfoTable entities to and from rows of one SQLite table through greenDAO's
 * AbstractDao, keyed by a long id held in the "_id" column. The Properties ordinals, the column
 * list in createTable, the 1-based bind indices in both bindValues overloads and the cursor
 * offsets in both readEntity methods all follow one 47-column order. A column added or moved in
 * one of these places must be added or moved in all of them. Writes run from entity through
 * bindValues into a statement, and reads run from a cursor through readEntity into an entity.
 * After an insert, updateKeyAfterInsert copies the row id back into the entity. Every
 * reference-typed field maps to a nullable column and every primitive field maps to a NOT NULL
 * column.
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
 * DAO for table "CONSUMER_INFO_TABLE".
*/
public class ConsumerInfoTableDao extends AbstractDao<ConsumerInfoTable, Long> {

    /**
     * Table name used by greenDAO; createTable and dropTable spell the same quoted name out in
     * their SQL rather than reading this constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "CONSUMER_INFO_TABLE";

    /**
     * Properties of entity ConsumerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal is the zero-based cursor column and the bind index is the ordinal plus one.
         * This is the only entry flagged as primary key, and its column is "_id" rather than a
         * name built from the property.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        /**
         * First of the nullable text properties; a null String here is stored as SQL NULL and read
         * back as null.
         */
        public final static Property Session = new Property(1, String.class, "Session", false, "SESSION");
        public final static Property ConsumerName = new Property(2, String.class, "ConsumerName", false, "CONSUMER_NAME");
        public final static Property ServicePointNo = new Property(3, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(4, String.class, "MeterNo", false, "METER_NO");
        public final static Property AccountBalance = new Property(5, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(6, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property SupplyType = new Property(7, String.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property ConnectionDescription = new Property(8, String.class, "ConnectionDescription", false, "CONNECTION_DESCRIPTION");
        public final static Property SupplierShortName = new Property(9, String.class, "SupplierShortName", false, "SUPPLIER_SHORT_NAME");
        public final static Property SupplierName = new Property(10, String.class, "SupplierName", false, "SUPPLIER_NAME");
        public final static Property PaymentGatewayDetails = new Property(11, String.class, "PaymentGatewayDetails", false, "PAYMENT_GATEWAY_DETAILS");
        /**
         * The only double property; it is stored as REAL NOT NULL, bound with bindDouble at index
         * 13 and read back from cursor column offset+12.
         */
        public final static Property LowCreditThreshold = new Property(12, double.class, "LowCreditThreshold", false, "LOW_CREDIT_THRESHOLD");
        public final static Property HighCurrencyDescription = new Property(13, String.class, "HighCurrencyDescription", false, "HIGH_CURRENCY_DESCRIPTION");
        public final static Property HighCurrencySymbol = new Property(14, String.class, "HighCurrencySymbol", false, "HIGH_CURRENCY_SYMBOL");
        public final static Property CurrencyMultiplier = new Property(15, String.class, "CurrencyMultiplier", false, "CURRENCY_MULTIPLIER");
        public final static Property PhoneNo = new Property(16, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property CountryCode = new Property(17, String.class, "CountryCode", false, "COUNTRY_CODE");
        public final static Property EmailID = new Property(18, String.class, "EmailID", false, "EMAIL_ID");
        public final static Property AuthenticationStatus = new Property(19, String.class, "AuthenticationStatus", false, "AUTHENTICATION_STATUS");
        public final static Property MenuString = new Property(20, String.class, "MenuString", false, "MENU_STRING");
        public final static Property BleKey = new Property(21, String.class, "BleKey", false, "BLE_KEY");
        /**
         * A long rather than an int, so it is bound and read with the long accessors like the id
         * and AppRequestId.
         */
        public final static Property AppUserType = new Property(22, long.class, "AppUserType", false, "APP_USER_TYPE");
        /**
         * The column name is IS_DGSUPPORT as written here; hand-written queries must use that
         * exact spelling, which is why QueryBuilder callers should go through this Property
         * instead.
         */
        public final static Property IsDGSupport = new Property(23, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property MeterProtocol = new Property(24, int.class, "MeterProtocol", false, "METER_PROTOCOL");
        /**
         * A Java boolean kept in an INTEGER NOT NULL column as 1 or 0.
         */
        public final static Property RunAlertService = new Property(25, boolean.class, "RunAlertService", false, "RUN_ALERT_SERVICE");
        public final static Property AppRequestId = new Property(26, long.class, "AppRequestId", false, "APP_REQUEST_ID");
        /**
         * The only byte array property; it lives in a nullable BLOB column.
         */
        public final static Property ImageData = new Property(27, byte[].class, "ImageData", false, "IMAGE_DATA");
        public final static Property BluetoothProtocol = new Property(28, int.class, "BluetoothProtocol", false, "BLUETOOTH_PROTOCOL");
        public final static Property ConnectionName = new Property(29, String.class, "ConnectionName", false, "CONNECTION_NAME");
        /**
         * Dates are kept in INTEGER columns holding the milliseconds from Date.getTime(); a null
         * Date leaves the column NULL.
         */
        public final static Property LastCheckStatusDate = new Property(30, java.util.Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property SupplierDateFormat = new Property(31, String.class, "SupplierDateFormat", false, "SUPPLIER_DATE_FORMAT");
        public final static Property SupplierDateTimeFormat = new Property(32, String.class, "SupplierDateTimeFormat", false, "SUPPLIER_DATE_TIME_FORMAT");
        public final static Property SupplierHelplineNo = new Property(33, String.class, "SupplierHelplineNo", false, "SUPPLIER_HELPLINE_NO");
        public final static Property SupplierSupportEmail = new Property(34, String.class, "SupplierSupportEmail", false, "SUPPLIER_SUPPORT_EMAIL");
        public final static Property SupplierSortCode = new Property(35, String.class, "SupplierSortCode", false, "SUPPLIER_SORT_CODE");
        public final static Property IsConsumerEnabled = new Property(36, boolean.class, "IsConsumerEnabled", false, "IS_CONSUMER_ENABLED");
        public final static Property ConnectionStatus = new Property(37, int.class, "ConnectionStatus", false, "CONNECTION_STATUS");
        /**
         * A boxed Integer, unlike the other int properties, so its column is nullable and a null
         * survives a write and read round trip; ConnectionStatus just above is a primitive int
         * with a NOT NULL column.
         */
        public final static Property ConnectionMode = new Property(38, Integer.class, "ConnectionMode", false, "CONNECTION_MODE");
        public final static Property TempConnectionEndDate = new Property(39, java.util.Date.class, "TempConnectionEndDate", false, "TEMP_CONNECTION_END_DATE");
        public final static Property LowCurrencyDescription = new Property(40, String.class, "LowCurrencyDescription", false, "LOW_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencySymbol = new Property(41, String.class, "LowCurrencySymbol", false, "LOW_CURRENCY_SYMBOL");
        public final static Property RefundPaymentModeCsv = new Property(42, String.class, "RefundPaymentModeCsv", false, "REFUND_PAYMENT_MODE_CSV");
        public final static Property ApiUrl = new Property(43, String.class, "ApiUrl", false, "API_URL");
        public final static Property Captions = new Property(44, String.class, "Captions", false, "CAPTIONS");
        public final static Property MobileWebHostSecrets = new Property(45, String.class, "MobileWebHostSecrets", false, "MOBILE_WEB_HOST_SECRETS");
        /**
         * Last ordinal is 46, so the table has 47 columns and 47 is the highest bind index used in
         * bindValues.
         */
        public final static Property InstallationDate = new Property(46, java.util.Date.class, "InstallationDate", false, "INSTALLATION_DATE");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession.
     */
    public ConsumerInfoTableDao(DaoConfig config) {
        super(config);
    }
  
    /**
     * Builds the DAO with both its config and the DaoSession it belongs to, handing both to
     * AbstractDao.
     */
    public ConsumerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "CONSUMER_INFO_TABLE" (...), which does nothing when the table is already there; with
        // false, creating an existing table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must stay in Properties ordinal order because readEntity reads them by position.
        // Declaring "_id" as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so the rowid
        // handed to updateKeyAfterInsert is this column's value.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"SESSION\" TEXT," + // 1: Session
                "\"CONSUMER_NAME\" TEXT," + // 2: ConsumerName
                "\"SERVICE_POINT_NO\" TEXT," + // 3: ServicePointNo
                "\"METER_NO\" TEXT," + // 4: MeterNo
                "\"ACCOUNT_BALANCE\" TEXT," + // 5: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 6: AccountBalanceUpdatedOn
                "\"SUPPLY_TYPE\" TEXT," + // 7: SupplyType
                "\"CONNECTION_DESCRIPTION\" TEXT," + // 8: ConnectionDescription
                "\"SUPPLIER_SHORT_NAME\" TEXT," + // 9: SupplierShortName
                "\"SUPPLIER_NAME\" TEXT," + // 10: SupplierName
                "\"PAYMENT_GATEWAY_DETAILS\" TEXT," + // 11: PaymentGatewayDetails
                "\"LOW_CREDIT_THRESHOLD\" REAL NOT NULL ," + // 12: LowCreditThreshold
                "\"HIGH_CURRENCY_DESCRIPTION\" TEXT," + // 13: HighCurrencyDescription
                "\"HIGH_CURRENCY_SYMBOL\" TEXT," + // 14: HighCurrencySymbol
                "\"CURRENCY_MULTIPLIER\" TEXT," + // 15: CurrencyMultiplier
                "\"PHONE_NO\" TEXT," + // 16: PhoneNo
                "\"COUNTRY_CODE\" TEXT," + // 17: CountryCode
                "\"EMAIL_ID\" TEXT," + // 18: EmailID
                "\"AUTHENTICATION_STATUS\" TEXT," + // 19: AuthenticationStatus
                "\"MENU_STRING\" TEXT," + // 20: MenuString
                "\"BLE_KEY\" TEXT," + // 21: BleKey
                "\"APP_USER_TYPE\" INTEGER NOT NULL ," + // 22: AppUserType
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 23: IsDGSupport
                "\"METER_PROTOCOL\" INTEGER NOT NULL ," + // 24: MeterProtocol
                "\"RUN_ALERT_SERVICE\" INTEGER NOT NULL ," + // 25: RunAlertService
                "\"APP_REQUEST_ID\" INTEGER NOT NULL ," + // 26: AppRequestId
                "\"IMAGE_DATA\" BLOB," + // 27: ImageData
                "\"BLUETOOTH_PROTOCOL\" INTEGER NOT NULL ," + // 28: BluetoothProtocol
                "\"CONNECTION_NAME\" TEXT," + // 29: ConnectionName
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 30: LastCheckStatusDate
                "\"SUPPLIER_DATE_FORMAT\" TEXT," + // 31: SupplierDateFormat
                "\"SUPPLIER_DATE_TIME_FORMAT\" TEXT," + // 32: SupplierDateTimeFormat
                "\"SUPPLIER_HELPLINE_NO\" TEXT," + // 33: SupplierHelplineNo
                "\"SUPPLIER_SUPPORT_EMAIL\" TEXT," + // 34: SupplierSupportEmail
                "\"SUPPLIER_SORT_CODE\" TEXT," + // 35: SupplierSortCode
                "\"IS_CONSUMER_ENABLED\" INTEGER NOT NULL ," + // 36: IsConsumerEnabled
                "\"CONNECTION_STATUS\" INTEGER NOT NULL ," + // 37: ConnectionStatus
                "\"CONNECTION_MODE\" INTEGER," + // 38: ConnectionMode
                "\"TEMP_CONNECTION_END_DATE\" INTEGER," + // 39: TempConnectionEndDate
                "\"LOW_CURRENCY_DESCRIPTION\" TEXT," + // 40: LowCurrencyDescription
                "\"LOW_CURRENCY_SYMBOL\" TEXT," + // 41: LowCurrencySymbol
                "\"REFUND_PAYMENT_MODE_CSV\" TEXT," + // 42: RefundPaymentModeCsv
                "\"API_URL\" TEXT," + // 43: ApiUrl
                "\"CAPTIONS\" TEXT," + // 44: Captions
                "\"MOBILE_WEB_HOST_SECRETS\" TEXT," + // 45: MobileWebHostSecrets
                "\"INSTALLATION_DATE\" INTEGER);"); // 46: InstallationDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is a no-op; with false SQLite
        // reports an error for the missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_INFO_TABLE\"";
        // Removes the table's stored rows together with its definition.
        db.execSQL(sql);
    }

    /**
     * Copies one entity's values into an insert or update statement through greenDAO's Database
     * abstraction; the SQLiteStatement overload below must bind the same values at the same
     * indices. Each value goes to index ordinal + 1 because SQLite bind parameters are 1-based.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerInfoTable entity) {
        // Clearing first resets every parameter to NULL, so a field that is null in this entity is
        // written as NULL and not as a value left from the previous entity bound to the same
        // reused statement.
        stmt.clearBindings();
        // The id is a primitive long bound on every call, so an insert writes the entity's own id
        // as the rowid instead of letting SQLite pick one; two entities with the same id conflict
        // on the primary key.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        // Nullable text columns all follow this pattern: bind only when the getter returns
        // non-null, otherwise leave the parameter NULL from clearBindings.
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(2, Session);
        }
 
        String ConsumerName = entity.getConsumerName();
        if (ConsumerName != null) {
            stmt.bindString(3, ConsumerName);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(6, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(7, AccountBalanceUpdatedOn);
        }
 
        String SupplyType = entity.getSupplyType();
        if (SupplyType != null) {
            stmt.bindString(8, SupplyType);
        }
 
        String ConnectionDescription = entity.getConnectionDescription();
        if (ConnectionDescription != null) {
            stmt.bindString(9, ConnectionDescription);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(10, SupplierShortName);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(11, SupplierName);
        }
 
        String PaymentGatewayDetails = entity.getPaymentGatewayDetails();
        if (PaymentGatewayDetails != null) {
            stmt.bindString(12, PaymentGatewayDetails);
        }
        // Bound with no null check because the column is REAL NOT NULL; index 13 is ordinal 12
        // plus one.
        stmt.bindDouble(13, entity.getLowCreditThreshold());
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(14, HighCurrencyDescription);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(15, HighCurrencySymbol);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(16, CurrencyMultiplier);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(17, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(18, CountryCode);
        }
 
        String EmailID = entity.getEmailID();
        if (EmailID != null) {
            stmt.bindString(19, EmailID);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(20, AuthenticationStatus);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(21, MenuString);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(22, BleKey);
        }
        // Primitive numeric fields from index 23 through 27 are always bound; the int values widen
        // to long for bindLong.
        stmt.bindLong(23, entity.getAppUserType());
        stmt.bindLong(24, entity.getIsDGSupport());
        stmt.bindLong(25, entity.getMeterProtocol());
        // True becomes 1L and false 0L, the form readEntity turns back into a boolean with
        // getShort != 0.
        stmt.bindLong(26, entity.getRunAlertService() ? 1L: 0L);
        stmt.bindLong(27, entity.getAppRequestId());
 
        // A null byte array leaves IMAGE_DATA NULL; a non-null one is bound as a blob at index 28.
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(28, ImageData);
        }
        stmt.bindLong(29, entity.getBluetoothProtocol());
 
        String ConnectionName = entity.getConnectionName();
        if (ConnectionName != null) {
            stmt.bindString(30, ConnectionName);
        }
 
        // A Date is stored as its getTime() milliseconds; for example a Date whose getTime() is
        // 86400000 is written as 86400000 and readEntity rebuilds the same instant with new
        // Date(86400000).
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(31, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(32, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(33, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(34, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(35, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(36, SupplierSortCode);
        }
        // IsConsumerEnabled uses the same 1L/0L encoding as RunAlertService.
        stmt.bindLong(37, entity.getIsConsumerEnabled() ? 1L: 0L);
        stmt.bindLong(38, entity.getConnectionStatus());
 
        // The null check also guards the unboxing: bindLong needs a primitive, and unboxing a null
        // Integer would throw a NullPointerException.
        Integer ConnectionMode = entity.getConnectionMode();
        if (ConnectionMode != null) {
            stmt.bindLong(39, ConnectionMode);
        }
 
        java.util.Date TempConnectionEndDate = entity.getTempConnectionEndDate();
        if (TempConnectionEndDate != null) {
            stmt.bindLong(40, TempConnectionEndDate.getTime());
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(41, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(42, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(43, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(44, ApiUrl);
        }
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(45, Captions);
        }
 
        String MobileWebHostSecrets = entity.getMobileWebHostSecrets();
        if (MobileWebHostSecrets != null) {
            stmt.bindString(46, MobileWebHostSecrets);
        }
 
        // Index 47 pairs with ordinal 46, the last column declared in createTable.
        java.util.Date InstallationDate = entity.getInstallationDate();
        if (InstallationDate != null) {
            stmt.bindLong(47, InstallationDate.getTime());
        }
    }

    /**
     * Same binding as the overload above but on Android's own SQLiteStatement; greenDAO uses this
     * one when it runs on Android's standard SQLite classes and the other one otherwise, so a
     * change to either must be copied to both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerInfoTable entity) {
        // Without this reset a reused compiled statement keeps earlier bindings, so a null MeterNo
        // would be saved with the previous entity's meter number.
        stmt.clearBindings();
        // Index 1 is the "_id" column, so the rowid written is exactly
        // entity.getAppRegistrationID().
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(2, Session);
        }
 
        String ConsumerName = entity.getConsumerName();
        if (ConsumerName != null) {
            stmt.bindString(3, ConsumerName);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(6, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(7, AccountBalanceUpdatedOn);
        }
 
        String SupplyType = entity.getSupplyType();
        if (SupplyType != null) {
            stmt.bindString(8, SupplyType);
        }
 
        String ConnectionDescription = entity.getConnectionDescription();
        if (ConnectionDescription != null) {
            stmt.bindString(9, ConnectionDescription);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(10, SupplierShortName);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(11, SupplierName);
        }
 
        String PaymentGatewayDetails = entity.getPaymentGatewayDetails();
        if (PaymentGatewayDetails != null) {
            stmt.bindString(12, PaymentGatewayDetails);
        }
        // Indices here are numbered by hand; an index off by one would put a value into the wrong
        // column with no compile error, so each must stay equal to its Properties ordinal plus
        // one.
        stmt.bindDouble(13, entity.getLowCreditThreshold());
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(14, HighCurrencyDescription);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(15, HighCurrencySymbol);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(16, CurrencyMultiplier);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(17, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(18, CountryCode);
        }
 
        String EmailID = entity.getEmailID();
        if (EmailID != null) {
            stmt.bindString(19, EmailID);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(20, AuthenticationStatus);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(21, MenuString);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(22, BleKey);
        }
        stmt.bindLong(23, entity.getAppUserType());
        stmt.bindLong(24, entity.getIsDGSupport());
        stmt.bindLong(25, entity.getMeterProtocol());
        // Index 26 holds RunAlertService as 1L or 0L, matching the other overload.
        stmt.bindLong(26, entity.getRunAlertService() ? 1L: 0L);
        stmt.bindLong(27, entity.getAppRequestId());
 
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(28, ImageData);
        }
        stmt.bindLong(29, entity.getBluetoothProtocol());
 
        String ConnectionName = entity.getConnectionName();
        if (ConnectionName != null) {
            stmt.bindString(30, ConnectionName);
        }
 
        // LastCheckStatusDate, TempConnectionEndDate and InstallationDate share the milliseconds
        // encoding; only the instant is kept, with no time zone.
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(31, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(32, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(33, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(34, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(35, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(36, SupplierSortCode);
        }
        stmt.bindLong(37, entity.getIsConsumerEnabled() ? 1L: 0L);
        // ConnectionStatus is always bound, while ConnectionMode right after it may be left NULL.
        stmt.bindLong(38, entity.getConnectionStatus());
 
        Integer ConnectionMode = entity.getConnectionMode();
        if (ConnectionMode != null) {
            stmt.bindLong(39, ConnectionMode);
        }
 
        java.util.Date TempConnectionEndDate = entity.getTempConnectionEndDate();
        if (TempConnectionEndDate != null) {
            stmt.bindLong(40, TempConnectionEndDate.getTime());
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(41, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(42, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(43, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(44, ApiUrl);
        }
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(45, Captions);
        }
 
        String MobileWebHostSecrets = entity.getMobileWebHostSecrets();
        if (MobileWebHostSecrets != null) {
            stmt.bindString(46, MobileWebHostSecrets);
        }
 
        java.util.Date InstallationDate = entity.getInstallationDate();
        if (InstallationDate != null) {
            // The final bind matches index 47 in the other overload.
            stmt.bindLong(47, InstallationDate.getTime());
        }
    }

    /**
     * Called by greenDAO after an insert with the rowid SQLite returned; storing it into the
     * entity keeps the object and its row keyed alike. Because the id column is always bound, this
     * rowId equals the id the entity already held.
     */
    @Override
    protected final Long updateKeyAfterInsert(ConsumerInfoTable entity, long rowId) {
        entity.setAppRegistrationID(rowId);
        // The same value is handed back boxed as the entity's key.
        return rowId;
    }
    
    /**
     * Gives the entity's id boxed as a Long, or null for a null entity, so a null argument does
     * not cause a NullPointerException here.
     */
    @Override
    public Long getKey(ConsumerInfoTable entity) {
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConsumerInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new entity from the current cursor row, reading the field with ordinal i from
     * cursor index offset + i, so the entity's columns may start partway through a wider row.
     * Nullable columns are tested with isNull first so a NULL comes back as Java null, not as
     * whatever a typed getter returns for NULL.
     */
    @Override
    public ConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Values are passed in ordinal order 0 through 46, matching createTable; with offset 5,
        // for example, LowCreditThreshold is read from cursor column 17.
        ConsumerInfoTable entity = new ConsumerInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Session
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ConsumerName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ServicePointNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // MeterNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // AccountBalance
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SupplyType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ConnectionDescription
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SupplierShortName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // SupplierName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // PaymentGatewayDetails
            cursor.getDouble(offset + 12), // LowCreditThreshold
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // HighCurrencyDescription
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // HighCurrencySymbol
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // CurrencyMultiplier
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // PhoneNo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // CountryCode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // EmailID
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // AuthenticationStatus
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // MenuString
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // BleKey
            cursor.getLong(offset + 22), // AppUserType
            cursor.getInt(offset + 23), // IsDGSupport
            cursor.getInt(offset + 24), // MeterProtocol
            cursor.getShort(offset + 25) != 0, // RunAlertService
            cursor.getLong(offset + 26), // AppRequestId
            cursor.isNull(offset + 27) ? null : cursor.getBlob(offset + 27), // ImageData
            cursor.getInt(offset + 28), // BluetoothProtocol
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // ConnectionName
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // LastCheckStatusDate
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // SupplierDateFormat
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // SupplierDateTimeFormat
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // SupplierHelplineNo
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // SupplierSupportEmail
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // SupplierSortCode
            cursor.getShort(offset + 36) != 0, // IsConsumerEnabled
            cursor.getInt(offset + 37), // ConnectionStatus
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // ConnectionMode
            cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)), // TempConnectionEndDate
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // LowCurrencyDescription
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // LowCurrencySymbol
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // RefundPaymentModeCsv
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // ApiUrl
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // Captions
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // MobileWebHostSecrets
            cursor.isNull(offset + 46) ? null : new java.util.Date(cursor.getLong(offset + 46)) // InstallationDate
        );
        return entity;
    }
     
    /**
     * Overwrites an existing entity in place from a cursor row, using the same offset rule as the
     * constructor form; every field is set, so a NULL column replaces the old value of a reference
     * field with null.
     */
    @Override
    public void readEntity(Cursor cursor, ConsumerInfoTable entity, int offset) {
        // Read with no null check because "_id" is declared NOT NULL.
        entity.setAppRegistrationID(cursor.getLong(offset + 0)); // AppRegistrationID
        entity.setSession(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // Session
        entity.setConsumerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // ConsumerName
        entity.setServicePointNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // ServicePointNo
        entity.setMeterNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // MeterNo
        entity.setAccountBalance(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // AccountBalance
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)); // AccountBalanceUpdatedOn
        entity.setSupplyType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)); // SupplyType
        entity.setConnectionDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)); // ConnectionDescription
        entity.setSupplierShortName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)); // SupplierShortName
        entity.setSupplierName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10)); // SupplierName
        entity.setPaymentGatewayDetails(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)); // PaymentGatewayDetails
        // NOT NULL columns such as LowCreditThreshold are read straight with their typed getter,
        // with no isNull test.
        entity.setLowCreditThreshold(cursor.getDouble(offset + 12)); // LowCreditThreshold
        entity.setHighCurrencyDescription(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13)); // HighCurrencyDescription
        entity.setHighCurrencySymbol(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14)); // HighCurrencySymbol
        entity.setCurrencyMultiplier(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15)); // CurrencyMultiplier
        entity.setPhoneNo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16)); // PhoneNo
        entity.setCountryCode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17)); // CountryCode
        entity.setEmailID(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18)); // EmailID
        entity.setAuthenticationStatus(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19)); // AuthenticationStatus
        entity.setMenuString(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20)); // MenuString
        entity.setBleKey(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21)); // BleKey
        entity.setAppUserType(cursor.getLong(offset + 22)); // AppUserType
        entity.setIsDGSupport(cursor.getInt(offset + 23)); // IsDGSupport
        entity.setMeterProtocol(cursor.getInt(offset + 24)); // MeterProtocol
        // Any non-zero stored value reads as true; both bindValues overloads only ever write 1 or
        // 0.
        entity.setRunAlertService(cursor.getShort(offset + 25) != 0); // RunAlertService
        entity.setAppRequestId(cursor.getLong(offset + 26)); // AppRequestId
        // A NULL IMAGE_DATA gives a null array rather than an empty one.
        entity.setImageData(cursor.isNull(offset + 27) ? null : cursor.getBlob(offset + 27)); // ImageData
        entity.setBluetoothProtocol(cursor.getInt(offset + 28)); // BluetoothProtocol
        entity.setConnectionName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29)); // ConnectionName
        // The milliseconds are wrapped in a new Date; a NULL column gives null, not a Date at time
        // 0.
        entity.setLastCheckStatusDate(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30))); // LastCheckStatusDate
        entity.setSupplierDateFormat(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31)); // SupplierDateFormat
        entity.setSupplierDateTimeFormat(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32)); // SupplierDateTimeFormat
        entity.setSupplierHelplineNo(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33)); // SupplierHelplineNo
        entity.setSupplierSupportEmail(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34)); // SupplierSupportEmail
        entity.setSupplierSortCode(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35)); // SupplierSortCode
        entity.setIsConsumerEnabled(cursor.getShort(offset + 36) != 0); // IsConsumerEnabled
        entity.setConnectionStatus(cursor.getInt(offset + 37)); // ConnectionStatus
        // The conditional mixes null with an int, so the int is boxed to Integer and a NULL column
        // stays null instead of becoming 0.
        entity.setConnectionMode(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38)); // ConnectionMode
        entity.setTempConnectionEndDate(cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39))); // TempConnectionEndDate
        entity.setLowCurrencyDescription(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40)); // LowCurrencyDescription
        entity.setLowCurrencySymbol(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41)); // LowCurrencySymbol
        entity.setRefundPaymentModeCsv(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42)); // RefundPaymentModeCsv
        entity.setApiUrl(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43)); // ApiUrl
        entity.setCaptions(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44)); // Captions
        entity.setMobileWebHostSecrets(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45)); // MobileWebHostSecrets
        // Column offset+46 is the last one, InstallationDate.
        entity.setInstallationDate(cursor.isNull(offset + 46) ? null : new java.util.Date(cursor.getLong(offset + 46))); // InstallationDate
     }
    
    /**
     * Reads only the key of a row without building an entity, from the same column readEntity uses
     * for the id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is "_id", ordinal 0 in Properties; the value is boxed into the Long
        // return type.
        return cursor.getLong(offset + 0);
    }    
}
