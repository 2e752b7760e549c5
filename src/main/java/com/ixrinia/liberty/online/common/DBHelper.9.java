package com.ixrinia.liberty.online.common;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.CurrencyModeInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import timber.log.Timber;

public class DBHelper {
    /**
     * Cached session state shared by all callers. It is cleared or reloaded by ResetAppUser and
     * replaced by UpdateAppInfo.
     */
    private static AppUserDTO mAppUserDTO;
    private static AppInfoTable mAppInfoDTO;

    /**
     * Null info writes nothing. Null fields are left unset on the new row. The row replaces any
     * existing one with the same key, and failures are only logged.
     */
    private static void InsertUpdateSupplierCurrencyInfo(CurrencyModeInfo info, long appRegistrationId) {
        if (info == null)
            return;

        try {
            SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = new SupplierCurrencyModeInfoTable();
            if (info.getVend() != null)
                supplierCurrencyModeInfoTable.setVend(info.getVend().getValue());

            if (info.getConsumptionRebate() != null)
                supplierCurrencyModeInfoTable.setConsumptionRebate(info.getConsumptionRebate().getValue());

            if (info.getDefault() != null)
                supplierCurrencyModeInfoTable.setDefault(info.getDefault().getValue());

            if (info.getEnergyChargeSubsidy() != null)
                supplierCurrencyModeInfoTable.setEnergyChargeSubsidy(info.getEnergyChargeSubsidy().getValue());

            if (info.getFuelAdjustmentCharge() != null)
                supplierCurrencyModeInfoTable.setFuelAdjustmentCharge(info.getFuelAdjustmentCharge().getValue());

            if (info.getMonetaryRecoveryRate() != null)
                supplierCurrencyModeInfoTable.setMonetaryRecoveryRate(info.getMonetaryRecoveryRate().getValue());

            if (info.getRatePrice() != null)
                supplierCurrencyModeInfoTable.setRatePrice(info.getRatePrice().getValue());

            if (info.getTaxes() != null)
                supplierCurrencyModeInfoTable.setTaxes(info.getTaxes().getValue());

            supplierCurrencyModeInfoTable.setAppRegistrationID(appRegistrationId);

            SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().insertOrReplace(supplierCurrencyModeInfoTable);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable supplyControlTokenInfo) {
        try {
            List<SupplyControlTokenInfoTable> scToken;
            // A positive transaction id matches rows by token or by transaction id. Otherwise only
            // the token is compared. When several rows match, only the first one returned is
            // updated.
            if (supplyControlTokenInfo.getTransactionId() > 0) {
                scToken = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                        .whereOr(SupplyControlTokenInfoTableDao.Properties.Token.eq(supplyControlTokenInfo.getToken()),
                                SupplyControlTokenInfoTableDao.Properties.TransactionId.eq(supplyControlTokenInfo.getTransactionId())).list();
            } else {
                scToken = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                        .where(SupplyControlTokenInfoTableDao.Properties.Token.eq(supplyControlTokenInfo.getToken())).list();
            }
            if (scToken != null && scToken.size() != 0) {

                SupplyControlTokenInfoTable supplyControlToken = scToken.get(0);
                //Accepted is final status, once accepted the transaction status is not changed any more.
                if ((supplyControlToken.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue()) && (supplyControlTokenInfo.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue())) {
                    // Besides the Accepted rule above, an incoming Pending never overwrites the
                    // stored status. For example, a stored Rejected stays Rejected when a Pending
                    // update arrives.
                    supplyControlToken.setTransactionStatus(supplyControlTokenInfo.getTransactionStatus());
                }
                // A null sent-to-meter date or a non-positive registration id in the input keeps
                // the stored value.
                if (supplyControlTokenInfo.getSentToMeterDate() != null)
                    supplyControlToken.setSentToMeterDate(supplyControlTokenInfo.getSentToMeterDate());

                if (supplyControlTokenInfo.getAppRegistrationId() > 0)
                    supplyControlToken.setAppRegistrationId(supplyControlTokenInfo.getAppRegistrationId());

                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().update(supplyControlToken);
            } else {
                // Inserted as given when neither the token nor the transaction id matches any row.
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().insert(supplyControlTokenInfo);
            }
            return true;
        } catch (Exception ex) {
            // Any failure is logged at verbose level and reported as false. True means the row was
            // inserted or updated.
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }

    public static void InstallerSaveAccountBalance(long appRegistrationId, long localId, String meterNo, String accountBalance, String meterCurrency) {
        // unique() throws DaoException when more than one row matches. It is not caught here, so
        // it reaches the caller.
        InstallerConsumerInfoTable installerConsumerInfoTable = (InstallerConsumerInfoTable) SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();
        if (installerConsumerInfoTable != null) {
            installerConsumerInfoTable.setAccountBalance(accountBalance);
            installerConsumerInfoTable.setAccountBalanceUpdatedOn(Utils.getCurrentDate());
            // The balance and its timestamp are always overwritten. The currency only changes when
            // a non-empty value is given.
            if (!Shared.isNullOrEmpty(meterCurrency))
            {
                Timber.v("Updated installer consumer meter currency : %s",meterCurrency);
                installerConsumerInfoTable.setMeterCurrency(meterCurrency);
            }
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
        }
    }

    public static boolean IsABCAlreadyReadForCurrentMonth(String meterSerialNumber, String abcToken) {
        Date currentDate = new Date();
        return IsABCAlreadyReadForMonth(meterSerialNumber, currentDate, abcToken);
    }

    private static boolean IsABCAlreadyReadForMonth(String meterSerialNumber, Date readingDate, String abcToken) {
        // The month key uses "MMM-yyyy", the same format SaveMeterReadInformation stores. A
        // reading in March is keyed "Mar-" followed by the four-digit year. Both places must keep
        // the same pattern and locale or the lookup never matches.
        MeterReadingTable lastMonthMeterReading = GetMeterReadingByMeterNo(meterSerialNumber, Utils.formatDateTime(readingDate, "MMM-yyyy"), abcToken);
        return lastMonthMeterReading != null;
    }

    public static boolean IsCheckAppStatusCalledToday() {
        List<AppSettingsTable> appSettings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();
        if (appSettings != null && appSettings.size() > 0) {
            Date appStatusLastCheckedOn = appSettings.get(0).getLastCheckStatusDate();
            // No stored check date counts as not checked today. Only the first settings row is
            // consulted.
            return appStatusLastCheckedOn != null && DateUtil.isToday(appStatusLastCheckedOn);
        }
        return false;
    }

    public static boolean IsConnectionNameAllowed(String connectionName) {
        try {
            // LIKE with the raw name as pattern: SQLite compares ASCII letters case-insensitively,
            // and any % or _ in the name acts as a wildcard. A failed query reports the name as
            // not allowed.
            List<ConsumerInfoTable> consInfoDTO = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ConnectionName.like(connectionName)).list();
            if (consInfoDTO == null || consInfoDTO.size() <= 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean IsIncompleteTransactionAvailable() {
        long activeAppRegistrationID = GetActiveAppRegistrationID();
        // Only transactions of the active registration whose status is the incomplete-transaction
        // code count.
        List<PaymentTransactionTable> incompleteTransaction = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where
                (PaymentTransactionTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationID),
                        PaymentTransactionTableDao.Properties.Status.in(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue()))
                .build().list();
        return incompleteTransaction != null && incompleteTransaction.size() > 0;
    }

    public static boolean IsPendingOnlineTransactionForAllSessions() {
        // Spans every registration. The per-session variant below adds a registration filter.
        List<PaymentTransactionTable> pendingTransactions = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();
        return pendingTransactions != null && pendingTransactions.size() > 0;
    }

    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        List<PaymentTransactionTable> pendingTransactions = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where
                (PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();
        return pendingTransactions != null && pendingTransactions.size() > 0;
    }

    private static boolean IsRejectionTableFilled() {
        // Needs at least two rows. A table with exactly one row reports false.
        return SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().count() > 1;
    }

    public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNo, String meterNo) {
        try {
            ConsumerInfoTable info = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(servicePointNo),
                            ConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).build().unique();
            return info != null;
        } catch (DaoException ex) {
            // More than one matching row was found
            return true;
        }
    }

    public static boolean IsServicePointNumberORMeterNumberExists(boolean checkForServicePoint, String numberHere) {
        try {

            ConsumerInfoTable consInfo = null;

            //checkForServicePoint true then check if servicePoint exist
            //checkForServicePoint false then check for meterNo exist
            if (checkForServicePoint) {

                // Service point numbers are compared in encrypted form. The comparison only
                // matches if encrypting the same number always gives the same text.
                Encryption enc = new Encryption();

                String servicePointNoEncrypted = enc.encrypt(numberHere);

                consInfo = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(servicePointNoEncrypted)).build().unique();
            } else if (numberHere != null) {
                consInfo = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.MeterNo.eq(numberHere)).build().unique();
            }

            return consInfo != null ? true : false;
        } catch (DaoException ex) {
            return false;
        }
    }

    public static boolean IsUserIdExists(String installerContact) {
        InstallerInfoTable installerInfoTable = null;

        try {
            installerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                    .where(InstallerInfoTableDao.Properties.UserID.eq(installerContact)).build().unique();
            return installerInfoTable != null ? true : false;
        } catch (DaoException ex) {
            // More than one matching row was found
            return true;
        }
    }

    public static void RemoveMeterRemovalJob(long appRegistrationId, long jobId) {
        try {
            //Removes the deleted/completed meter removal job from MeterRemovalTables
            SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    InstallerMeterRemovalTableDao.Properties.JobId.eq(jobId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public static void ResetAppUser(boolean resetAll) {
        Timber.v("ResetAppUser");
        // resetAll drops both cached objects. Otherwise the user is reloaded only when both are
        // cached. User types not listed below leave the cache as it is.
        if (resetAll) {
            mAppUserDTO = null;
            mAppInfoDTO = null;
        } else if (mAppUserDTO != null && mAppInfoDTO != null) {
            switch (mAppUserDTO.appUserType) {
                case Installer:
                    mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId()); //Reload mAppUserDTO from database.
                    // The user type is taken from the cached app info, not from the reloaded
                    // session.
                    mAppUserDTO.appUserType = (Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId()));
                    break;
                case OfflineConsumer:
                case RegisteredConsumer:
                case SecondaryConsumer:
                    mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId()); //Reload mAppUserDTO from database.
                    if (mAppUserDTO != null) {
                        mAppUserDTO.appUserType = (Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId()));
                    }
                    break;
            }
        }
    }

    public static void SaveDGSupport(long appRegistrationId, String meterNo, int isDGSupported) {
        // Matches on registration and meter only. Several matching rows make unique() throw to the
        // caller.
        InstallerConsumerInfoTable installerConsumerInfoTable = (InstallerConsumerInfoTable) SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();
        if (installerConsumerInfoTable != null) {
            installerConsumerInfoTable.setIsDGSupport(isDGSupported);
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
        }
    }

    // Saves a meter reading (ABC, refund or settlement token) for the given meter serial number
    public static void SaveMeterReadInformation(String meterSerialNumber, String abcToken, String refundToken, String settlementToken, Enums.MeterReadingType meterReadingType) {
        // An empty serial number saves nothing.
        if (Shared.isNullOrEmpty(meterSerialNumber))
            return;

        MeterReadingTable existingMeterReading = null;

        try {
            existingMeterReading = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().
                    where(MeterReadingTableDao.Properties.AppRegistrationId.eq(GetActiveAppRegistrationID()),
                            MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSerialNumber),
                            MeterReadingTableDao.Properties.ABCToken.eq(abcToken)).build().unique();
        } catch (Exception ex) {
            Timber.e(ex);
        }

        MeterReadingTable meterReadingTable = new MeterReadingTable();

        // The ABC token is only recorded when this registration has no reading yet for this meter
        // and token. A new ABC reading starts as NotSync, with the reason set to the same text.
        if (!Shared.isNullOrEmpty(abcToken) && existingMeterReading == null) {
            meterReadingTable.setABCToken(abcToken);
            Enums.SyncStatus syncStatus = Enums.SyncStatus.NotSync;
            meterReadingTable.setReason(syncStatus.toString());
            meterReadingTable.setSyncStatus(syncStatus.toString());
        }

        if (!Shared.isNullOrEmpty(settlementToken)) {
            meterReadingTable.setSettlementToken(settlementToken);
        }

        if (!Shared.isNullOrEmpty(refundToken)) {
            meterReadingTable.setRefundToken(refundToken);
        }

        // Both the duplicate lookup and the new row use the active registration, not a passed-in
        // id.
        meterReadingTable.setAppRegistrationId(GetActiveAppRegistrationID());
        meterReadingTable.setMeterSerialNumber(meterSerialNumber);
        Date readingDate = new Date();
        String month = Utils.formatDateTime(readingDate, "MMM-yyyy");
        meterReadingTable.setMonth(month);
        meterReadingTable.setReadingDate(Utils.getCurrentDate());
        meterReadingTable.setReadingType(meterReadingType.toString());

        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReadingTable);
    }

    public static void ToggleAlertService(boolean runAlertService, long appRegistrationId) {
        ConsumerInfoTable consumerInfo = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();

        if (consumerInfo != null) {
            consumerInfo.setRunAlertService(runAlertService);
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(consumerInfo);
            //Resetting the appUser with updated Run alert service status
            ResetAppUser(false);
        }
    }

    /**
     * Updates the account balance in the TokenInfo and RechargeInfo rows of the given transaction.
     */
    public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transactionNumber, String updatedAccountBalance) {
        // Each table is looked up by the transaction number. Several matching rows make unique()
        // throw, which is logged and skips that table.
        try {
            TokenInfoTable previousTokenToUpdate = (TokenInfoTable) SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber)).build().unique();

            if (previousTokenToUpdate != null) {
                previousTokenToUpdate.setUpdatedAccountBalance(updatedAccountBalance);
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(previousTokenToUpdate);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        // A separate try block, so a failure on the token row still lets the recharge row be
        // updated.
        try {
            RechargeInfoTable previousRechargeToUpdate = (RechargeInfoTable) SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                    .where(RechargeInfoTableDao.Properties.TransactionID.eq(transactionNumber)).build().unique();

            if (previousRechargeToUpdate != null) {
                previousRechargeToUpdate.setUpdatedAccountBalance(updatedAccountBalance);
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().update(previousRechargeToUpdate);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public static void UpdateAppInfo(Enums.AppUserType appUserType, long appRegistrationId) {
        AbstractDao<AppInfoTable, Long> appInfoTableDao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();

        // Unknown leaves both the table and the cached app info untouched.
        if (appUserType != Enums.AppUserType.Unknown) {
            // Clearing first keeps a single AppInfo row. The cache is replaced only after the
            // insert succeeds.
            appInfoTableDao.deleteAll();

            AppInfoTable appInfoDTO = new AppInfoTable();
            appInfoDTO.setAppRegistrationId(appRegistrationId);
            appInfoDTO.setUserTypeId(appUserType.getValue());
            appInfoDTO.setIsDatabaseDataEncrypted(true);
            appInfoTableDao.insert(appInfoDTO);

            mAppInfoDTO = appInfoDTO;
        }
    }

    /**
     * updates the push notification token sync status
     */
    public static void UpdateAppPushNotificationTokenSyncStatus(String token, boolean isSyncToServer) {
        try {
            AbstractDao<AppSettingsTable, Long> appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
            AppSettingsTable appSettings = appSettingsTableDao.queryBuilder().where(
                    AppSettingsTableDao.Properties.NotificationToken.eq(token)).unique();
            if (appSettings != null) {
                // Deleting everything and re-inserting the matched row keeps AppSettings at one
                // row. If no row holds this token, nothing changes.
                appSettingsTableDao.deleteAll();
                appSettings.setIsNotificationTokenSyncedToServer(isSyncToServer);
                appSettingsTableDao.insertOrReplace(appSettings);
                Timber.v("[DB] : Push notification token sync status success.");
            }
        } catch (Exception ex) {
            Timber.v("[DB] : Push notification token sync status failure.");
            ex.printStackTrace();
        }
    }

    public static void UpdateAppUserDetails(MobileAppData appData, long appRegistrationId) {
        // User types other than those listed, such as OfflineConsumer, update nothing.
        switch (BaseSessionActivity.getAppUserType()) {
            case RegisteredConsumer:
            case SecondaryConsumer:
                //Update consumer details in DB.
                UpdateConsumer(appData, appRegistrationId);
                break;
            case Installer:
                //Update installer details in DB.
                UpdateInstaller(appData, appRegistrationId);
                break;
        }
    }

    /**
     * Updates app version and status
     */
    public static void UpdateAppVersionStatus(String minVersion, String maxVersion, int appStatus, boolean showUpdatePrompt) {
        try {
            AbstractDao<AppSettingsTable, Long> appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
            List<AppSettingsTable> appSettingsList = appSettingsTableDao.queryBuilder().list();
            AppSettingsTable appSettings;

            if (appSettingsList != null && appSettingsList.size() > 0) {
                //Fetch the one existing record (also, there should be only one record in AppSettings table).
                appSettings = appSettingsList.get(0);
                // Clearing before re-inserting keeps AppSettings at one row. Any extra rows are
                // dropped.
                appSettingsTableDao.deleteAll();
            } else {
                appSettings = new AppSettingsTable();
            }

            // Versions, prompt flag and check date are only written when both versions are
            // non-empty. The app status is always written.
            if (!Shared.isNullOrEmpty(maxVersion) && !Shared.isNullOrEmpty(minVersion)) {
                //update version status in DB
                appSettings.setMaxAppVersion(maxVersion);
                appSettings.setMinAppVersion(minVersion);
                // IsCheckAppStatusCalledToday reads this date, so a check without both versions
                // does not count as today's check.
                appSettings.setLastCheckStatusDate(new Date());
                appSettings.setShowUpdatePrompt(showUpdatePrompt);
            }

            appSettings.setAppStatus(appStatus);
            appSettingsTableDao.insertOrReplace(appSettings);

            Timber.v("[DB] : App version status insert success.");
        } catch (Exception ex) {
            Timber.v("[DB] : App version status insert failure.");
            ex.printStackTrace();
        }
    }

    //Updates the user connectionName in db
    public static boolean UpdateConnectionName(long appRegistrationID, String connectionName) {
        Encryption encryption = new Encryption();
        // A null or empty name returns false without touching the database. The stored name is
        // encrypted.
        if (connectionName != null && !connectionName.isEmpty()) {
            try {

                ConsumerInfoTable consumerRow = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                        .queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID)).unique();

                if (consumerRow != null) {
                    consumerRow.setConnectionName(encryption.encrypt(connectionName));
                    SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(consumerRow);
                    ResetAppUser(false);
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }
}
