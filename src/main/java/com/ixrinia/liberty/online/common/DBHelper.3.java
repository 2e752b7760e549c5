package com.ixrinia.liberty.online.common;

import android.content.Context;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

/**
 * Static read helpers over the app's database session, plus a one-time fill of the token rejection
 * reasons. The active user and app info are cached in static fields, so every caller shares one
 * copy.
 */
public class DBHelper {

    /**
     * Filled on the first successful GetAppUser call and returned from then on. A null result is
     * not stored, so the next call queries the database again.
     */
    private static AppUserDTO mAppUserDTO;
    /**
     * Set by GetAppUser from the first AppInfoTable row. Once set, GetActiveAppRegistrationID
     * reads from it instead of from the user sessions.
     */
    private static AppInfoTable mAppInfoDTO;

    /**
     * Inserts one row per rejection code: 101 to 114, then 121. Does nothing when
     * IsRejectionTableFilled reports true.
     */
    public static void FillTokenRejectionReasonTable(Context context){
        //fill token rejection reason table if not done previously.
        if (!IsRejectionTableFilled()){
            // Each row is inserted on its own. Rows written before an exception stay in the table,
            // and the catch only prints the stack trace.
            try {
                // Codes come from list position, so this order must stay as it is. Index 0 is code
                // 101 and index 13 is code 114. Code 121 must remain the last entry.
                List<String> rejectionReason = new ArrayList<String>();

                rejectionReason.add(context.getString(R.string.reason101));
                rejectionReason.add(context.getString(R.string.reason102));
                rejectionReason.add(context.getString(R.string.reason103));
                rejectionReason.add(context.getString(R.string.reason104));
                rejectionReason.add(context.getString(R.string.reason105));
                rejectionReason.add(context.getString(R.string.reason106));
                rejectionReason.add(context.getString(R.string.reason107));
                rejectionReason.add(context.getString(R.string.reason108));
                rejectionReason.add(context.getString(R.string.reason109));
                rejectionReason.add(context.getString(R.string.reason110));
                rejectionReason.add(context.getString(R.string.reason111));
                rejectionReason.add(context.getString(R.string.reason112));
                rejectionReason.add(context.getString(R.string.reason113));
                rejectionReason.add(context.getString(R.string.reason114));
                rejectionReason.add(context.getString(R.string.reason121));

                int index=0;
                // Assigns i = 101..114 to index = 0..13. Index 14, the last string, is left for
                // code 121 below.
                for(int i=101;i<=114;i++){
                    TokenRejectionReasonTable rejectionInfo = new TokenRejectionReasonTable();
                    rejectionInfo.setRejectionCode(i);
                    rejectionInfo.setRejectionReason(rejectionReason.get(index));
                    rejectionInfo.setTimestamp(Utils.getCurrentDate());
                    SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().insert(rejectionInfo);
                    index += 1;
                }

                TokenRejectionReasonTable rejectionInfo = new TokenRejectionReasonTable();
                rejectionInfo.setRejectionCode(121);
                // Reads the last entry (index 14), so code 121 must stay at the end of the list.
                rejectionInfo.setRejectionReason(rejectionReason.get(rejectionReason.size()-1));
                rejectionInfo.setTimestamp(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().insert(rejectionInfo);

            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when there is no cached app info, no user, or no default session. It also returns
     * 0 for user types the switch does not list, such as LTCTMeterLogin.
     */
    public static long GetActiveAppRegistrationID() {

        long value = 0;

        // If GetAppUser has already cached the app info, its registration ID wins over any
        // session's ID.
        if (mAppInfoDTO != null) {
            value = mAppInfoDTO.getAppRegistrationId();
        } else {
            // This call may fill mAppInfoDTO as a side effect. This call still takes its value
            // from the default session.
            AppUserDTO appUserDTO = GetAppUser();
            if (appUserDTO != null) {
                switch (appUserDTO.appUserType) {
                    case Installer:
                        InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
                        if (installerAppDTO != null) {
                            value = installerAppDTO.appRegistrationId;
                        }
                        break;
                    case RegisteredConsumer:
                    case SecondaryConsumer:
                    case OfflineConsumer:
                        ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
                        if (consumerAppDTO != null) {
                            value = consumerAppDTO.appRegistrationId;
                        }
                        break;
                }
            }
        }

        return value;
    }

    /**
     * Returns null for a null meter number or when no row matches. greenDAO's unique() throws if
     * more than one row matches.
     */
    public static MeterEventsTable GetActiveMeterEvents(String meterNo){
        if(meterNo!=null) {
            MeterEventsTable meterEvents=(MeterEventsTable) SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder()
                    .where(MeterEventsTableDao.Properties.MeterNo.eq(meterNo)).build().unique();

            return meterEvents;
        } else {
            return null;
        }

        }

    /**
     * Returns null when the query throws, not an empty list, so callers must check for null.
     */
    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation(){
        try {
            List<MeterConnectionInfoTable> meterConnectionInfoTableList = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().build().list();
            return meterConnectionInfoTableList;
        } catch (Exception ex){
            return null;
        }
    }

    /**
     * Only the first settings row is read. Returns null when the table is empty.
     */
    public static String GetAppPushNotificationToken() {
        String token = null;

        List<AppSettingsTable> settings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();

        if (settings != null && settings.size() > 0) {
            token = settings.get(0).getNotificationToken();

            Timber.v("App push notification token found");
        }
        else {
            Timber.v("No push notification token found");
        }

        return token;
    }

    /**
     * Looks up the request ID in the installer or consumer table, depending on the user type.
     * Returns 0 when no row matches. It also returns 0 for OfflineConsumer and LTCTMeterLogin,
     * because the switch skips those types.
     */
    public static long GetAppRequestId(long appRegistrationId, Enums.AppUserType appUserType) {
        long value = 0;

        switch (appUserType) {
            case Installer:
                InstallerInfoTable installerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                        .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).build().unique();

                if (installerInfoTable != null) {
                    value = installerInfoTable.getAppRequestId();
                }
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
                ConsumerInfoTable consumerInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();

                if (consumerInfoTable != null) {
                    value = consumerInfoTable.getAppRequestId();
                }
                break;
        }

        return value;
    }

    /**
     * Only the first settings row is returned. Returns null when the table is empty.
     */
    public static AppSettingsTable GetAppSettings() {
        AppSettingsTable returnValue = null;

        List<AppSettingsTable> settings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();

        if (settings != null && settings.size() > 0) {
            returnValue = settings.get(0);
        }

        return returnValue;
    }

    /**
     * Builds the user once and caches it in mAppUserDTO. Changes to the database after that are
     * not seen until the cache is reset.
     */
    public static AppUserDTO GetAppUser() {
        if (mAppUserDTO == null) {
            List<AppInfoTable> appInfoList = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().loadAll();
            // The user type is taken from the first AppInfoTable row. LTCTMeterLogin is loaded as
            // a consumer session.
            if (appInfoList != null && appInfoList.size() > 0) {
                mAppInfoDTO = appInfoList.get(0);

                // valueOf maps the stored type ID to the enum. Any type the switch does not list
                // leaves mAppUserDTO null.
                switch(Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId())) {
                    case Installer:
                        mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                        if (mAppUserDTO != null) {
                            mAppUserDTO.appUserType = Enums.AppUserType.Installer;
                        }
                        break;
                    case RegisteredConsumer:
                    case SecondaryConsumer:
                    case OfflineConsumer:
                    case LTCTMeterLogin:
                        mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());

                        if (mAppUserDTO != null) {
                            mAppUserDTO.appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                        }
                        break;
                }
            }
            else {
                // With no AppInfoTable row, consumer rows are checked before installer rows. ID 0
                // is passed as the active ID, so a consumer session is marked default only when
                // its row has registration ID 0.
                mAppUserDTO = GetConsumerSession((long) 0);

                if (mAppUserDTO != null) {
                    ConsumerAppDTO consumerAppDTO = mAppUserDTO.getDefaultConsumerSession();

                    if (consumerAppDTO != null) {
                        mAppUserDTO.appUserType = consumerAppDTO.appUserType;

                        // Passes the user type and registration ID to UpdateAppInfo.
                        UpdateAppInfo(mAppUserDTO.appUserType, consumerAppDTO.appRegistrationId);
                    }
                    else {
                        // A consumer list with no default session counts as no user. The method
                        // then returns null and does not try the installer table.
                        mAppUserDTO = null;
                    }
                }
                else {
                    mAppUserDTO = GetInstallerSession((long) 0);

                    if (mAppUserDTO != null) {
                        mAppUserDTO.appUserType = Enums.AppUserType.Installer;

                        InstallerAppDTO installerAppDTO = mAppUserDTO.getDefaultInstallerSession();

                        if (installerAppDTO != null) {
                            UpdateAppInfo(mAppUserDTO.appUserType, installerAppDTO.appRegistrationId);
                        }
                        else {
                            mAppUserDTO = null;
                        }
                    }
                }
            }
        }

        return mAppUserDTO;
    }

    /**
     * Rows are ordered by Captions, and each one overwrites the result, so the last row's captions
     * are returned. With no rows, an empty MobileSupplierCaptions is returned.
     */
    public static ConsumerAppDTO GetCaptions(long appRegistrationID){
        MobileSupplierCaptions mobileAppCaptions = new MobileSupplierCaptions();
        String decryptCaptions=null;
        ConsumerAppDTO consumerApp = new ConsumerAppDTO();
        Gson gson = new Gson();
        List<ConsumerInfoTable> dbAppConsumerModelList = GetConsumerList(appRegistrationID);
        for (ConsumerInfoTable infoTable : dbAppConsumerModelList) {
            decryptCaptions = new Encryption().decrypt(infoTable.getCaptions());
            mobileAppCaptions = gson.fromJson(decryptCaptions, MobileSupplierCaptions.class);
            if (infoTable.getCaptions() != null && infoTable.getCaptions().equals("Captions")) {
                decryptCaptions = new Encryption().decrypt(infoTable.getCaptions());
                mobileAppCaptions = gson.fromJson(decryptCaptions, MobileSupplierCaptions.class);
            }
        }
        consumerApp.setCaptions(mobileAppCaptions);
        return consumerApp;
    }

    /**
     * An empty string returns every consumer row, unordered. A null argument throws on isEmpty.
     */
    public static List<ConsumerInfoTable> GetConsumerApp(String servicePointNo) {
        if (servicePointNo.isEmpty()) {
            return SumoProgram
                    .getInstance()
                    .getDaoSession()
                    .getConsumerInfoTableDao()
                    .queryBuilder()
                    .list();

        } else {
            // GetConsumerSession decrypts the ServicePointNo column. The argument must therefore
            // match the stored value, not the decrypted number.
            return SumoProgram.getInstance()
                    .getDaoSession()
                    .getConsumerInfoTableDao()
                    .queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(servicePointNo))
                    .orderAsc(ConsumerInfoTableDao.Properties.MobileWebHostSecrets)
                    .list();
        }
    }

    /**
     * Returns at most one Reissue token for the active registration. The highest transaction
     * number comes first, and the issue date breaks ties. The list is empty when none exist.
     */
    public static List<TokenInfoTable> GetConsumerLatestSyncedToken() {
        List<TokenInfoTable> returnList = null;
        long appRegistrationId = DBHelper.GetActiveAppRegistrationID();

        returnList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber, TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();

        return returnList;
    }

    /**
     * Works like GetConsumerLatestSyncedToken, restricted to one meter serial number.
     */
    public static List<TokenInfoTable> GetConsumerLatestSyncedTokenByMeterNumber(String meterNumber) {
        List<TokenInfoTable> returnList = null;
        long appRegistrationId = DBHelper.GetActiveAppRegistrationID();

        returnList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNumber),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber, TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();

        return returnList;
    }

    public static List<ConsumerInfoTable> GetConsumerList(long appRegistrationId) {
        return SumoProgram
                .getInstance()
                .getDaoSession()
                .getConsumerInfoTableDao()
                .queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .orderAsc(ConsumerInfoTableDao.Properties.Captions)
                .list();
    }

    /**
     * Returns null when no row exists. It also returns null when the query throws, for example
     * when more than one row matches.
     */
    public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegistrationId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder()
                    .where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .unique();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null when the consumer table is empty. Otherwise builds one ConsumerAppDTO per row.
     * A row is marked default when its registration ID equals activeAppRegistrationID.
     */
    public static AppUserDTO GetConsumerSession(long activeAppRegistrationID) {
        AppUserDTO appUserDTO;
        ConsumerAppDTO consumerAppDTO;
        MobileSupplierCaptions mobileAppCaptions;
        appUserDTO = null;

        List<ConsumerInfoTable> dbConsumerModelList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().build().list();

        if (dbConsumerModelList != null && dbConsumerModelList.size() > 0) {
            Encryption encryptData = new Encryption();
            appUserDTO = new AppUserDTO();
            appUserDTO.consumerAppDTOList = new ArrayList<>();
            appUserDTO.baseUrlHashTable = new Hashtable<>();
            consumerAppDTO = new ConsumerAppDTO();
            mobileAppCaptions = new MobileSupplierCaptions();

            // The user-level phone number and country code come from the first row only.
            appUserDTO.phoneNo = encryptData.decrypt(dbConsumerModelList.get(0).getPhoneNo());
            appUserDTO.countryCode = encryptData.decrypt(dbConsumerModelList.get(0).getCountryCode());


            for (ConsumerInfoTable infoTable : dbConsumerModelList) {
                consumerAppDTO = new ConsumerAppDTO();
                consumerAppDTO.appRegistrationId = infoTable.getAppRegistrationID();
                consumerAppDTO.appRequestId = infoTable.getAppRequestId();
                consumerAppDTO.apiUrl = encryptData.decrypt(infoTable.getApiUrl());
                consumerAppDTO.consumerName = Utils.capitalizeFirstLetterOfEachWord(encryptData.decrypt(infoTable.getConsumerName()));
                consumerAppDTO.supplierName = Utils.capitalizeFirstLetterOfEachWord(encryptData.decrypt(infoTable.getSupplierName()));
                consumerAppDTO.emailId = encryptData.decrypt(infoTable.getEmailID());
                consumerAppDTO.servicePointDescription = encryptData.decrypt(infoTable.getConnectionDescription());
                consumerAppDTO.servicePointNumber = encryptData.decrypt(infoTable.getServicePointNo());
                consumerAppDTO.meterNo = infoTable.getMeterNo();
                consumerAppDTO.highCurrencySymbol = encryptData.decrypt(infoTable.getHighCurrencySymbol());
                consumerAppDTO.highCurrencyDescription = encryptData.decrypt(infoTable.getHighCurrencyDescription());
                consumerAppDTO.lowCurrencySymbol = encryptData.decrypt(infoTable.getLowCurrencySymbol());
                consumerAppDTO.lowCurrencyDescription = encryptData.decrypt(infoTable.getLowCurrencyDescription());
                consumerAppDTO.currencyMultiplier = encryptData.decrypt(infoTable.getCurrencyMultiplier());
                consumerAppDTO.supplyType = encryptData.decrypt(infoTable.getSupplyType());
                consumerAppDTO.lastAccountBalance = encryptData.decrypt(infoTable.getAccountBalance());
                consumerAppDTO.lastAccountBalanceUpdatedOn = encryptData.decrypt(infoTable.getAccountBalanceUpdatedOn());
                consumerAppDTO.paymentGatewayDetails = encryptData.decrypt(infoTable.getPaymentGatewayDetails());
                consumerAppDTO.phoneNo = encryptData.decrypt(infoTable.getPhoneNo());
                consumerAppDTO.displayPhoneNo = Utils.maskPhoneNumber(consumerAppDTO.phoneNo);
                consumerAppDTO.supplierDateFormat = encryptData.decrypt(infoTable.getSupplierDateFormat());
                consumerAppDTO.supplierDateTimeFormat = encryptData.decrypt(infoTable.getSupplierDateTimeFormat());
                consumerAppDTO.supplierHelpLineNo = encryptData.decrypt(infoTable.getSupplierHelplineNo());
                consumerAppDTO.supplierSupportEmail = encryptData.decrypt(infoTable.getSupplierSupportEmail());
                consumerAppDTO.supplierShortCode = encryptData.decrypt(infoTable.getSupplierSortCode());
                consumerAppDTO.crypticSessionPassword = encryptData.decrypt(infoTable.getSession());
                consumerAppDTO.encryptedBleKey = encryptData.decrypt(infoTable.getBleKey());
                consumerAppDTO.menuCsv = encryptData.decrypt(infoTable.getMenuString());
                consumerAppDTO.installationDate = infoTable.getInstallationDate();
                // Stored integers are mapped to enums here. The exceptions are connectionMode,
                // which is mapped only when non-null, and meterData, which is loaded only for
                // DLMS.
                consumerAppDTO.meterProtocol = ApiEnums.MeterProtocol.valueOf(infoTable.getMeterProtocol());
                consumerAppDTO.runAlertService = infoTable.getRunAlertService();
                consumerAppDTO.isDGSupport = infoTable.getIsDGSupport();
                consumerAppDTO.appUserType = Enums.AppUserType.valueOf(infoTable.getAppUserType());
                consumerAppDTO.logoBytes = infoTable.getImageData();
                consumerAppDTO.bluetoothProtocol = ApiEnums.BluetoothProtocol.valueOf(infoTable.getBluetoothProtocol());
                consumerAppDTO.lastStatusCheckDate = infoTable.getLastCheckStatusDate();
                consumerAppDTO.isConsumerEnabled = infoTable.getIsConsumerEnabled();
                consumerAppDTO.connectionStatus= ApiEnums.ConnectionStatus.valueOf(infoTable.getConnectionStatus());
                consumerAppDTO.SupportedRefundPaymentModeCsv = infoTable.getRefundPaymentModeCsv();
                if (infoTable.getConnectionMode() != null ) {
                    consumerAppDTO.connectionMode =  ApiEnums.ConnectionMode.valueOf(infoTable.getConnectionMode().intValue());
                }
                consumerAppDTO.tempConnectionEndDateTime = infoTable.getTempConnectionEndDate();

                if (consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS) {
                    consumerAppDTO.meterData = Shared.getMeterReadingFromAppDb(infoTable.getAppRegistrationID());
                }

                if (consumerAppDTO.appRegistrationId == activeAppRegistrationID) {
                    consumerAppDTO.isDefault = true;
                }

                consumerAppDTO.connectionName = encryptData.decrypt(infoTable.getConnectionName());
                SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = GetSupplierCurrencyInfo(infoTable.getAppRegistrationID());

                if (supplierCurrencyModeInfoTable != null) {
                    consumerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                }

                try {
                    List<NumericParamInfoTable> numericParamsList = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder()
                            .where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(activeAppRegistrationID)).build().list();

                    if (numericParamsList != null && numericParamsList.size() > 0) {
                        NumericParamInfoTable infoTable2 = numericParamsList.get(0);
                        // The stored currency multiplier is decrypted and parsed as a double to
                        // scale the vend limits. If the parse or the query fails, the error is
                        // logged and appVendAmountInfoDTO stays unset for this row.
                        consumerAppDTO.appVendAmountInfoDTO = Shared.getVendLimits(infoTable2,
                                Double.valueOf(encryptData.decrypt(infoTable.getCurrencyMultiplier())));
                    }
                }
                catch(Exception ex) {
                    Timber.e(ex);
                }

                appUserDTO.consumerAppDTOList.add(consumerAppDTO);

                // Keyed by registration ID. A duplicate ID replaces the earlier URL.
                appUserDTO.baseUrlHashTable.put(consumerAppDTO.appRegistrationId, consumerAppDTO.apiUrl);
            }
        }

        return appUserDTO;
    }

    /**
     * Returns null when no row exists or the query throws. The error is logged.
     */
    public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationId) {
        ConsumerSettingsTable settings = null;

        try {
            settings = SumoProgram
                    .getInstance()
                    .getDaoSession()
                    .getConsumerSettingsTableDao()
                    .queryBuilder()
                    .where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .unique();
        } catch (Exception ex) {
            Timber.e(ex, "GetConsumerSettings");
        }

        return settings;
    }

    /**
     * Returns the active registration's tokens that are not marked for deletion. The highest
     * transaction number comes first, and the issue date breaks ties.
     */
    public static List<TokenInfoTable> GetConsumerTokenList() {
        List<TokenInfoTable> returnList = null;
        long appRegistrationId = DBHelper.GetActiveAppRegistrationID();

        returnList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber, TokenInfoTableDao.Properties.TokenIssueDate)
                .list();

        return returnList;
    }

    /**
     * Works like GetConsumerTokenList, restricted to one meter serial number.
     */
    public static List<TokenInfoTable> GetConsumerTokenListByMeterNumber(String meterNumber) {
        List<TokenInfoTable> returnList = null;
        long appRegistrationId = DBHelper.GetActiveAppRegistrationID();

        returnList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNumber),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber, TokenInfoTableDao.Properties.TokenIssueDate)
                .list();

        return returnList;
    }

    /**
     * Returns null when no row matches. greenDAO's unique() throws on duplicates.
     */
    public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
        ConsumerInfoTable consumerInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();

        return consumerInfoTable;
    }

    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        InstallerInfoTable installerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).build().unique();

        return installerInfoTable;
    }

    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(long transactionNumber) {
        TokenInfoTable tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber)).build().unique();

        return tokenInfoTable;
    }

    /**
     * A transaction number above 0 takes precedence, and the token is then ignored. Returns null
     * when the number is 0 or less and the token is null or empty.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumberOrToken(long transactionNumber, String token) {
        TokenInfoTable tokenInfoTable = null;

        if (transactionNumber > 0) {
            tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber)).build().unique();
        }
        else if (!Shared.isNullOrEmpty(token)) {
            tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(TokenInfoTableDao.Properties.TokenString.eq(token)).build().unique();
        }

        return tokenInfoTable;
    }

}
