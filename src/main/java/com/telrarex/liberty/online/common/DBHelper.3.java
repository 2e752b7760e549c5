/*
 * Reads the app's greenDAO tables through the session held by SumoProgram and turns them into the
 * in-memory user model the rest of the app works with. GetAppUser builds an AppUserDTO once and
 * caches it in a static field. It builds it from the first AppInfoTable row, or, when that table
 * is empty, by trying the consumer rows and then the installer rows and handing the chosen type
 * and id to UpdateAppInfo. GetActiveAppRegistrationID reads that cached state, and the token list
 * queries call it, so they act on whichever registration GetAppUser settled on. The remaining
 * methods are single-table lookups by registration id, meter number, transaction number or token
 * string, plus a one-time seeding of token rejection reasons from string resources.
 */
package com.telrarex.liberty.online.common;

import android.content.Context;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.AppInfoTable;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenRejectionReasonTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

public class DBHelper {
    /**
     * Cached user built by GetAppUser. While it is non-null, GetAppUser returns it without reading
     * the database, so later row changes are not reflected in it. In this class it is only set
     * back to null by GetAppUser's fallback paths, when no default session is found.
     */
    private static AppUserDTO mAppUserDTO;
    /**
     * First AppInfoTable row, assigned only when GetAppUser finds that table non-empty.
     * GetActiveAppRegistrationID prefers it over the cached user's default session.
     */
    private static AppInfoTable mAppInfoDTO;
    /**
     * Returns 0 when no id can be found: no AppInfoTable row, no user, no default session, or a
     * user type not listed in the switch. For example, a registered consumer whose default session
     * has id 7, with mAppInfoDTO still null, yields 7.
     */
    public static long GetActiveAppRegistrationID() {
        long appRegistrationId = 0;
        if (mAppInfoDTO != null) {
            appRegistrationId = mAppInfoDTO.getAppRegistrationId();
        } else {
            // GetAppUser may assign mAppInfoDTO as a side effect, but this call still takes the id
            // from the default session; only later calls use the cached row.
            AppUserDTO appUserDTO = DBHelper.GetAppUser();
            if (appUserDTO != null) {
                switch (appUserDTO.appUserType) {
                    case OfflineConsumer:
                    case SecondaryConsumer:
                    case RegisteredConsumer:
                        ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
                        // A user without a default consumer session falls back to 0 rather than
                        // failing.
                        appRegistrationId = consumerAppDTO == null ? 0 : consumerAppDTO.appRegistrationId;
                        break;
                    case Installer:
                        InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
                        appRegistrationId = installerAppDTO == null ? 0 : installerAppDTO.appRegistrationId;
                        break;
                }
            }
        }
        return appRegistrationId;
    }

    /**
     * A null meter number returns null without querying. greenDAO's unique() returns null when no
     * row matches and throws when more than one row has this meter number.
     */
    public static MeterEventsTable GetActiveMeterEvents(String meterNo) {
        if (meterNo != null) {
            QueryBuilder<MeterEventsTable> meterEventsQueryBuilder = SumoProgram.getInstance()
                    .getDaoSession().getMeterEventsTableDao()
                    .queryBuilder();
            return meterEventsQueryBuilder.where(MeterEventsTableDao.Properties.MeterNo.eq(meterNo))
                    .build().unique();
        } else {
            return null;
        }
    }

    /**
     * Any failure, including a missing session, is swallowed and reported as null rather than an
     * empty list, so callers must test for null before iterating.
     */
    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation() {
        try {
            QueryBuilder<MeterConnectionInfoTable> meterInfoQueryBuilder = SumoProgram.getInstance()
                    .getDaoSession().getMeterConnectionInfoTableDao()
                    .queryBuilder();
            return meterInfoQueryBuilder.build().list();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only the first row is read, and no ordering is applied, so with several settings rows the
     * result depends on storage order. A found row can still return a null token.
     */
    public static String GetAppPushNotificationToken() {
        QueryBuilder<AppSettingsTable> appSettingsTableQueryBuilder = SumoProgram.getInstance()
                .getDaoSession().getAppSettingsTableDao()
                .queryBuilder();
        List<AppSettingsTable> rows = appSettingsTableQueryBuilder.build().list();
        if (rows != null && rows.size() > 0) {
            AppSettingsTable row = rows.get(0);
            Timber.v("App push notification token found");
            return row.getNotificationToken();
        } else {
            Timber.v("No push notification token found");
            return null;
        }
    }

    /**
     * Looks up the stored request id for one registration. OfflineConsumer is not a case here, so
     * it yields 0, as does a registration with no matching row. More than one matching row makes
     * unique() throw, and that is not caught here.
     */
    public static long GetAppRequestId(long appRegistrationId, Enums.AppUserType appUserType) {
        long appRequestId = 0;
        switch (appUserType) {
            case SecondaryConsumer:
            case RegisteredConsumer:
                QueryBuilder<ConsumerInfoTable> appInfoQueryBuilder = SumoProgram.getInstance()
                        .getDaoSession().getConsumerInfoTableDao()
                        .queryBuilder();
                ConsumerInfoTable dbconsumerInfoTable = appInfoQueryBuilder
                        .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                        .build().unique();
                if (dbconsumerInfoTable != null) {
                    appRequestId = dbconsumerInfoTable.getAppRequestId();
                }
                break;
            case Installer:
                QueryBuilder<InstallerInfoTable> installerInfoQueryBuilder = SumoProgram.getInstance()
                        .getDaoSession().getInstallerInfoTableDao()
                        .queryBuilder();
                InstallerInfoTable dBInstallerInfoTable = installerInfoQueryBuilder
                        .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .build().unique();
                if (dBInstallerInfoTable != null) {
                    appRequestId = dBInstallerInfoTable.getAppRequestId();
                }
                break;
        }
        return appRequestId;
    }

    /**
     * Returns the first settings row, or null when the table is empty; like
     * GetAppPushNotificationToken it applies no ordering.
     */
    public static AppSettingsTable GetAppSettings() {
        QueryBuilder<AppSettingsTable> appSettingsTableQueryBuilder = SumoProgram.getInstance()
                .getDaoSession().getAppSettingsTableDao()
                .queryBuilder();
        List<AppSettingsTable> rows = appSettingsTableQueryBuilder.list();
        if (rows != null && rows.size() > 0) {
            AppSettingsTable row = rows.get(0);
            return row;
        } else {
            return null;
        }
    }

    /**
     * Resolves the current user once per cache lifetime. Path one: the first AppInfoTable row
     * names the registration and user type. For example, registration 12 of a consumer type loads
     * every consumer row and marks id 12 as default. Path two: with no AppInfoTable row, consumer
     * rows are tried before installer rows, so the consumer wins if both tables have data. The
     * result is then written back through UpdateAppInfo.
     */
    public static AppUserDTO GetAppUser() {
        if (mAppUserDTO == null) {
            List<AppInfoTable> rows = SumoProgram.getInstance()
                    .getDaoSession().getAppInfoTableDao()
                    .loadAll();
            if (rows != null && rows.size() > 0) {
                // app session is not null
                mAppInfoDTO = rows.get(0);
                // The stored type id picks the branch. A type not listed here leaves mAppUserDTO
                // null, so the next call queries again.
                switch (Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId())) {
                    case OfflineConsumer:
                    case SecondaryConsumer:
                    case RegisteredConsumer:
                        // For consumers the type comes from AppInfoTable and overrides the per-row
                        // type that GetConsumerSession read. Installers always get the fixed
                        // Installer type.
                        mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());
                        if (mAppUserDTO != null) {
                            mAppUserDTO.appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                        }
                        break;
                    case Installer:
                        mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                        if (mAppUserDTO != null) {
                            mAppUserDTO.appUserType = Enums.AppUserType.Installer;
                        }
                        break;
                }
            } else {
                // app session is null
                ConsumerAppDTO consumerAppDTO;
                InstallerAppDTO installerAppDTO;
                // check if user is a consumer, the default one would be returned
                // using 0 to find the default active session
                mAppUserDTO = GetConsumerSession(0);
                if (mAppUserDTO != null) {
                    consumerAppDTO = mAppUserDTO.getDefaultConsumerSession();
                    // Clearing the cache when there is no default session makes the next call
                    // retry from the database instead of returning a user with no session.
                    if (consumerAppDTO == null) {
                        mAppUserDTO = null;
                    } else {
                        mAppUserDTO.appUserType = consumerAppDTO.appUserType;
                        // Only UpdateAppInfo is given the chosen registration; mAppInfoDTO stays
                        // null on this path, so GetActiveAppRegistrationID reads the id from the
                        // cached user's default session instead.
                        UpdateAppInfo(mAppUserDTO.appUserType, consumerAppDTO.appRegistrationId);
                    }
                } else {
                    // check if user is an installer, the default one would be returned
                    // using 0 to find the default active session
                    mAppUserDTO = GetInstallerSession(0);
                    if (mAppUserDTO != null) {
                        mAppUserDTO.appUserType = Enums.AppUserType.Installer;
                        installerAppDTO = mAppUserDTO.getDefaultInstallerSession();
                        // As with consumers, a user without a default installer session is
                        // discarded so that nothing partial is cached.
                        if (installerAppDTO == null) {
                            mAppUserDTO = null;
                        } else {
                            UpdateAppInfo(Enums.AppUserType.Installer, installerAppDTO.appRegistrationId);
                        }
                    }
                }
            }
        }
        return mAppUserDTO;
    }

    /**
     * Newest reissued token for the active registration: rows are filtered to the Reissue source,
     * sorted by transaction number descending, ties broken by issue date descending, and limited
     * to one, so the list holds zero or one entry. With no active registration the filter uses id
     * 0.
     */
    public static List<TokenInfoTable> GetConsumerLatestSyncedToken() {
        Long appRegistrationId = GetActiveAppRegistrationID();
        QueryBuilder<TokenInfoTable> queryBuilderTokenInfo = SumoProgram.getInstance().
                getDaoSession().getTokenInfoTableDao()
                .queryBuilder();
        return queryBuilderTokenInfo
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
    }

    /**
     * Same selection as GetConsumerLatestSyncedToken, but narrowed to one meter serial number as
     * well.
     */
    public static List<TokenInfoTable> GetConsumerLatestSyncedTokenByMeterNumber(String meterNo) {
        Long appRegistrationId = GetActiveAppRegistrationID();
        QueryBuilder<TokenInfoTable> queryBuilderTokenInfo = SumoProgram.getInstance().
                getDaoSession().getTokenInfoTableDao()
                .queryBuilder();
        return queryBuilderTokenInfo
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNo),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
    }

    /**
     * Calls unique() on the builder directly. Any exception, such as more than one settings row
     * for the registration, is printed and gives null, the same result as no row.
     */
    public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegistrationID) {
        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = null;
        try {
            QueryBuilder<ConsumerQuickRechargeSettings> quickRechargeQueryBuilder = SumoProgram.getInstance()
                    .getDaoSession().getConsumerQuickRechargeSettingsDao()
                    .queryBuilder();
            consumerQuickRechargeSettings = quickRechargeQueryBuilder.where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(appRegistrationID)).unique();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return consumerQuickRechargeSettings;
    }

    /**
     * Loads every ConsumerInfoTable row whatever the argument; the argument only decides which
     * entry is flagged default. Returns null when the table is empty. Each stored text column is
     * passed through Encryption.decrypt before it goes into the DTO, while flags, dates, image
     * bytes and enum ids are copied as stored.
     */
    private static AppUserDTO GetConsumerSession(long appRegistrationId) {
        AppUserDTO appUserDTO = null;
        QueryBuilder<ConsumerInfoTable> appInfoQueryBuilder = SumoProgram.getInstance()
                .getDaoSession().getConsumerInfoTableDao()
                .queryBuilder();
        List<ConsumerInfoTable> rows = appInfoQueryBuilder.build().list();
        if (rows != null && rows.size() > 0) {
            Encryption enc = new Encryption();
            appUserDTO = new AppUserDTO();
            appUserDTO.consumerAppDTOList = new ArrayList<ConsumerAppDTO>();
            appUserDTO.baseUrlHashTable = new Hashtable<Long, String>();
            // The user-level phone number and country code come only from the first row in query
            // order; each session then keeps its own decrypted phone number below.
            appUserDTO.phoneNo = enc.decrypt(rows.get(0).getPhoneNo());
            appUserDTO.countryCode = enc.decrypt(rows.get(0).getCountryCode());
            for (ConsumerInfoTable row : rows) {
                ConsumerAppDTO consumerAppDTO = new ConsumerAppDTO();
                consumerAppDTO.appRegistrationId = row.getAppRegistrationID();
                consumerAppDTO.appRequestId = row.getAppRequestId();
                consumerAppDTO.apiUrl = enc.decrypt(row.getApiUrl());
                consumerAppDTO.consumerName = Utils.capitalizeFirstLetterOfEachWord(enc.decrypt(row.getConsumerName()));
                consumerAppDTO.supplierName = Utils.capitalizeFirstLetterOfEachWord(enc.decrypt(row.getSupplierName()));
                consumerAppDTO.emailId = enc.decrypt(row.getEmailID());
                consumerAppDTO.servicePointDescription = enc.decrypt(row.getConnectionDescription());
                consumerAppDTO.servicePointNumber = enc.decrypt(row.getServicePointNo());
                consumerAppDTO.meterNo = enc.decrypt(row.getMeterNo());
                consumerAppDTO.highCurrencySymbol = enc.decrypt(row.getHighCurrencySymbol());
                consumerAppDTO.highCurrencyDescription = enc.decrypt(row.getHighCurrencyDescription());
                consumerAppDTO.lowCurrencySymbol = enc.decrypt(row.getLowCurrencySymbol());
                consumerAppDTO.lowCurrencyDescription = enc.decrypt(row.getLowCurrencyDescription());
                consumerAppDTO.currencyMultiplier = enc.decrypt(row.getCurrencyMultiplier());
                consumerAppDTO.supplyType = enc.decrypt(row.getSupplyType());
                consumerAppDTO.lastAccountBalance = enc.decrypt(row.getAccountBalance());
                consumerAppDTO.lastAccountBalanceUpdatedOn = enc.decrypt(row.getAccountBalanceUpdatedOn());
                consumerAppDTO.paymentGatewayDetails = enc.decrypt(row.getPaymentGatewayDetails());
                consumerAppDTO.phoneNo = enc.decrypt(row.getPhoneNo());
                // The display copy is derived from the already decrypted number, so it must follow
                // the phoneNo assignment.
                consumerAppDTO.displayPhoneNo = Utils.maskPhoneNumber(consumerAppDTO.phoneNo);
                consumerAppDTO.supplierDateFormat = enc.decrypt(row.getSupplierDateFormat());
                consumerAppDTO.supplierDateTimeFormat = enc.decrypt(row.getSupplierDateTimeFormat());
                consumerAppDTO.supplierHelpLineNo = enc.decrypt(row.getSupplierHelplineNo());
                consumerAppDTO.supplierSupportEmail = enc.decrypt(row.getSupplierSupportEmail());
                consumerAppDTO.supplierShortCode = enc.decrypt(row.getSupplierSortCode());
                consumerAppDTO.crypticSessionPassword = enc.decrypt(row.getSession());
                consumerAppDTO.encryptedBleKey = enc.decrypt(row.getBleKey());
                consumerAppDTO.menuCsv = enc.decrypt(row.getMenuString());
                // Stored integer ids are mapped back to enum values through each enum's own
                // valueOf(int).
                consumerAppDTO.meterProtocol = ApiEnums.MeterProtocol.valueOf(row.getMeterProtocol());
                consumerAppDTO.runAlertService = row.getRunAlertService();
                consumerAppDTO.isDGSupport = row.getIsDGSupport();
                consumerAppDTO.appUserType = Enums.AppUserType.valueOf(row.getAppUserType());
                consumerAppDTO.logoBytes = row.getImageData();
                consumerAppDTO.bluetoothProtocol = ApiEnums.BluetoothProtocol.valueOf(row.getBluetoothProtocol());
                consumerAppDTO.lastStatusCheckDate = row.getLastCheckStatusDate();
                consumerAppDTO.isConsumerEnabled = row.getIsConsumerEnabled();
                consumerAppDTO.connectionStatus = ApiEnums.ConnectionStatus.valueOf(row.getConnectionStatus());
                consumerAppDTO.SupportedRefundPaymentModeCsv = row.getRefundPaymentModeCsv();
                // Connection mode is nullable in the table; when it is null, connectionMode is
                // left at its default instead of being mapped.
                if (row.getConnectionMode() != null) {
                    consumerAppDTO.connectionMode = ApiEnums.ConnectionMode.valueOf(row.getConnectionMode().intValue());
                }
                consumerAppDTO.tempConnectionEndDateTime = row.getTempConnectionEndDate();
                //if bluetooth protocol is dlms, read meter data immediately
                if (consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS) {
                    // Meter data is loaded only for DLMS sessions; for other protocols meterData
                    // is not set here.
                    consumerAppDTO.meterData = Shared.getMeterReadingFromAppDb(row.getAppRegistrationID());
                }
                // At most the rows whose id equals the argument are flagged. With 0, or an id not
                // in the table, no row is flagged here.
                if (consumerAppDTO.appRegistrationId == appRegistrationId) {
                    consumerAppDTO.isDefault = true;
                }
                consumerAppDTO.connectionName = row.getConnectionName();
                // Currency mode info is optional per registration; without a row
                // supplierCurrencyInfoDTO stays unset.
                SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = GetSupplierCurrencyInfo(row.getAppRegistrationID());
                if (supplierCurrencyModeInfoTable != null) {
                    consumerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                }
                // Vend limits come from the first numeric-parameter row for this registration,
                // scaled by the decrypted currency multiplier parsed as a double; for example,
                // "100" is passed as 100.0. A parse failure or other exception is only logged, and
                // the session is still added without vend limits.
                try{
                    QueryBuilder<NumericParamInfoTable> vendingLimitQueryBuilder = SumoProgram.getInstance()
                            .getDaoSession().getNumericParamInfoTableDao()
                            .queryBuilder();
                    List<NumericParamInfoTable> numericParamInfoTables = vendingLimitQueryBuilder.where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(row.getAppRegistrationID()))
                            .build().list();
                    if (numericParamInfoTables!=null && numericParamInfoTables.size()>0){
                        consumerAppDTO.appVendAmountInfoDTO= Shared.getVendLimits(numericParamInfoTables.get(0),Double.valueOf(enc.decrypt(row.getCurrencyMultiplier())));
                    }
                }catch (Exception ex){
                    Timber.e(ex);
                }
                // The list keeps every row in query order, including duplicates. The map below is
                // keyed by registration id, so a repeated id keeps only the last URL.
                appUserDTO.consumerAppDTOList.add(consumerAppDTO);

                // add base url to the table
                appUserDTO.baseUrlHashTable.put(consumerAppDTO.appRegistrationId, consumerAppDTO.apiUrl);
            }

        }
        return appUserDTO;
    }

    /**
     * Returns null both when no settings row exists and when the query throws; the exception is
     * logged with the method name.
     */
    public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationId) {
        try {
            QueryBuilder<ConsumerSettingsTable> queryBuilderConsumerSettings = SumoProgram.getInstance().
                    getDaoSession().getConsumerSettingsTableDao()
                    .queryBuilder()
                    .where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(appRegistrationId));
            return queryBuilderConsumerSettings.unique();
        } catch (Exception ex) {
            Timber.e(ex, "GetConsumerSettings");
            return null;
        }
    }

    /**
     * All tokens of the active registration not marked for deletion, newest transaction first,
     * with the same two-level ordering as the latest-token queries but without a source filter or
     * limit.
     */
    public static List<TokenInfoTable> GetConsumerTokenList() {
        Long appRegistrationId = GetActiveAppRegistrationID();
        QueryBuilder<TokenInfoTable> queryBuilderTokenInfo = SumoProgram.getInstance().
                getDaoSession().getTokenInfoTableDao()
                .queryBuilder();
        return queryBuilderTokenInfo
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    /**
     * Same as GetConsumerTokenList but limited to one meter serial number.
     */
    public static List<TokenInfoTable> GetConsumerTokenListByMeterNumber(String meterNo) {
        Long appRegistrationId = GetActiveAppRegistrationID();
        QueryBuilder<TokenInfoTable> queryBuilderTokenInfo = SumoProgram.getInstance().
                getDaoSession().getTokenInfoTableDao()
                .queryBuilder();
        return queryBuilderTokenInfo
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNo),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    /**
     * Returns the raw, still encrypted table row, or null when none matches; unique() throws if
     * the id appears more than once.
     */
    public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
        QueryBuilder<ConsumerInfoTable> queryBuilderConsumerInfo = SumoProgram.getInstance()
                .getDaoSession()
                .getConsumerInfoTableDao()
                .queryBuilder();
        ConsumerInfoTable consumerInfoTable = queryBuilderConsumerInfo
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .build().unique();
        return consumerInfoTable;
    }

    /**
     * Installer counterpart of GetDBConsumerModel, returning the raw row or null.
     */
    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        QueryBuilder<InstallerInfoTable> queryBuilderInstallerInfo = SumoProgram.getInstance()
                .getDaoSession()
                .getInstallerInfoTableDao()
                .queryBuilder();
        InstallerInfoTable installerInfoTable = queryBuilderInstallerInfo
                .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .build().unique();
        return installerInfoTable;
    }

    /**
     * Matches on transaction number alone, across all registrations, so the same number stored
     * under two registrations makes unique() throw.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(long tranNo) {
        QueryBuilder<TokenInfoTable> queryBuilderTokenInfo = SumoProgram.getInstance()
                .getDaoSession()
                .getTokenInfoTableDao()
                .queryBuilder();
        TokenInfoTable tokenInfoTable = queryBuilderTokenInfo
                .where(TokenInfoTableDao.Properties.TransactionNumber.eq(tranNo))
                .build().unique();
        return tokenInfoTable;
    }

    /**
     * A positive transaction number takes precedence and the token string is ignored; for example,
     * transNo 5 searches only by number. With transNo zero or negative, a null or empty token
     * string returns null without a query.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumberOrToken(long transNo, String tokenString) {
        QueryBuilder<TokenInfoTable> queryBuilderTokenInfo;
        if (transNo > 0) {
            queryBuilderTokenInfo = SumoProgram.getInstance()
                    .getDaoSession()
                    .getTokenInfoTableDao()
                    .queryBuilder()
                    .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transNo));
        } else {
            if (Shared.isNullOrEmpty(tokenString)) return null;
            queryBuilderTokenInfo = SumoProgram.getInstance()
                    .getDaoSession()
                    .getTokenInfoTableDao()
                    .queryBuilder()
                    .where(TokenInfoTableDao.Properties.TokenString.eq(tokenString));
        }

        TokenInfoTable tokenInfoTable = queryBuilderTokenInfo
                .build().unique();

        return tokenInfoTable;
    }

    public static void FillTokenRejectionReasonTable(Context context) {
        // Seeding happens only when IsRejectionTableFilled reports the table empty, so repeated
        // calls do not insert duplicate codes.
        if (!IsRejectionTableFilled()) {
            try {
                // check if table is already filled or not, fill it only when it is not filled
                List<String> rejectionMessages = new ArrayList<>();
                rejectionMessages.add(context.getString(R.string.reason101));
                rejectionMessages.add(context.getString(R.string.reason102));
                rejectionMessages.add(context.getString(R.string.reason103));
                rejectionMessages.add(context.getString(R.string.reason104));
                rejectionMessages.add(context.getString(R.string.reason105));
                rejectionMessages.add(context.getString(R.string.reason106));
                rejectionMessages.add(context.getString(R.string.reason107));
                rejectionMessages.add(context.getString(R.string.reason108));
                rejectionMessages.add(context.getString(R.string.reason109));
                rejectionMessages.add(context.getString(R.string.reason110));
                rejectionMessages.add(context.getString(R.string.reason111));
                rejectionMessages.add(context.getString(R.string.reason112));
                rejectionMessages.add(context.getString(R.string.reason113));
                rejectionMessages.add(context.getString(R.string.reason114));
                rejectionMessages.add(context.getString(R.string.reason121));

                // Codes 101 to 114 are paired by position with the first fourteen messages: code
                // 101 takes index 0 (reason101) and code 114 takes index 13 (reason114). Adding a
                // code means changing both the list and the loop bounds together.
                int msgCount = 0;
                for (int i = 101; i <= 114; i++) {
                    TokenRejectionReasonTable model = new TokenRejectionReasonTable();
                    model.setRejectionCode(i);
                    model.setRejectionReason(rejectionMessages.get(msgCount));
                    model.setTimestamp(Utils.getCurrentDate());
                    // Each insert is a separate call with no surrounding transaction, so an
                    // exception partway through keeps the rows already inserted, and the remaining
                    // ones are skipped.
                    SumoProgram.getInstance()
                            .getDaoSession()
                            .getTokenRejectionReasonTableDao()
                            .insert(model);
                    msgCount += 1;
                }
                // model for rejection code 121, using the last message
                TokenRejectionReasonTable model = new TokenRejectionReasonTable();
                model.setRejectionCode(121);
                // The last list entry is index 14, which holds reason121, so this pairing holds
                // only while reason121 is added last.
                model.setRejectionReason(rejectionMessages.get(rejectionMessages.size() - 1));
                model.setTimestamp(Utils.getCurrentDate());
                SumoProgram.getInstance()
                        .getDaoSession()
                        .getTokenRejectionReasonTableDao()
                        .insert(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
