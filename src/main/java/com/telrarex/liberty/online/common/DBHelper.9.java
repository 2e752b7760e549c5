/*
 * Static helpers that read and write the app's local greenDAO tables: consumer, installer, token,
 * meter reading, payment, currency and app settings records. Every operation fetches its DAO from
 * the shared DaoSession held by SumoProgram. Two static fields cache the current app user and app
 * info. UpdateAppInfo replaces the cached app info, and ResetAppUser clears or rebuilds both
 * caches; ToggleAlertService and UpdateConnectionName call it after each consumer write.
 * AppInfoTable and AppSettingsTable are written as single-row tables by deleting every row before
 * inserting one. Many methods catch exceptions and report failure through a boolean result or a
 * Timber log.
 */
package com.telrarex.liberty.online.common;

import static com.telrarex.liberty.online.common.Shared.isNullOrEmpty;
import static com.telrarex.liberty.online.utils.Utils.getCurrentDate;

import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.ConsumerSlave;
import com.telrarex.liberty.online.webAPI.dto.CurrencyModeInfo;
import com.telrarex.liberty.online.webAPI.dto.MobileAppData;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.AppInfoTable;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTable;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

public class DBHelper {

    /**
     * Upserts the secondary consumer keyed by the request id in slave.AppRequestId and returns
     * true once it is written. It returns false on any exception, including a null slave or
     * Status, or more than one stored row for that request id, which makes unique() throw.
     */
    public static boolean InsertUpdateSecondaryConsumerRequest(long customerAppRegId, ConsumerSlave slave, String phoneNo) {
        boolean isAdded;
        try {
            SecondaryConsumerInfoTableDao secondaryConsumerInfoTableDao = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao();

            SecondaryConsumerInfoTable dbRecord = secondaryConsumerInfoTableDao.queryBuilder().where(
                    SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(slave.AppRequestId))
                    .build().unique();

            // phoneNo is stored as the name only when the row is new, so a name already on an
            // existing row is kept.
            if (dbRecord == null) {
                dbRecord = new SecondaryConsumerInfoTable();
                dbRecord.setName(phoneNo);
            }

            dbRecord.setPrimaryAppRegistrationID(customerAppRegId);
            dbRecord.setPhoneNo(slave.SlavePhoneNo);
            dbRecord.setAppRequestRegId(slave.AppRequestId);
            dbRecord.setSecondaryAppRegistrationID(slave.SlaveAppRegId);
            dbRecord.setSecondaryUserStatus(slave.Status.getValue());
            dbRecord.setLastUpdatedOn(Utils.getCurrentDate());

            // A row found by the query keeps its key, so insertOrReplace overwrites it instead of
            // adding a second row.
            secondaryConsumerInfoTableDao.insertOrReplace(dbRecord);
            isAdded = true;

        } catch (Exception ex) {
            isAdded = false;
        }
        return isAdded;
    }

    /**
     * Cached session state shared by ResetAppUser and UpdateAppInfo; null means not loaded or
     * cleared.
     */
    private static AppUserDTO mAppUserDTO = null;
    private static AppInfoTable mAppInfoDTO = null;

    /**
     * Builds a fresh record from the server currency info and skips it entirely when the info is
     * null. Each component is copied only when non-null, so an absent component leaves the
     * record's default value. Failures are logged and not rethrown.
     */
    private static void InsertUpdateSupplierCurrencyInfo(CurrencyModeInfo currencyModeInfo, long customerAppRegId) {
        if (currencyModeInfo != null) {
            try {
                SupplierCurrencyModeInfoTable dbRecord = new SupplierCurrencyModeInfoTable();
                if (currencyModeInfo.getVend() != null) {
                    dbRecord.setVend(currencyModeInfo.getVend().getValue());
                }
                if (currencyModeInfo.getConsumptionRebate() != null) {
                    dbRecord.setConsumptionRebate(currencyModeInfo.getConsumptionRebate().getValue());
                }
                if (currencyModeInfo.getDefault() != null) {
                    dbRecord.setDefault(currencyModeInfo.getDefault().getValue());
                }
                if (currencyModeInfo.getEnergyChargeSubsidy() != null) {
                    dbRecord.setEnergyChargeSubsidy(currencyModeInfo.getEnergyChargeSubsidy().getValue());
                }
                if (currencyModeInfo.getFuelAdjustmentCharge() != null) {
                    dbRecord.setFuelAdjustmentCharge(currencyModeInfo.getFuelAdjustmentCharge().getValue());
                }
                if (currencyModeInfo.getMonetaryRecoveryRate() != null) {
                    dbRecord.setMonetaryRecoveryRate(currencyModeInfo.getMonetaryRecoveryRate().getValue());
                }
                if (currencyModeInfo.getRatePrice() != null) {
                    dbRecord.setRatePrice(currencyModeInfo.getRatePrice().getValue());
                }
                if (currencyModeInfo.getTaxes() != null) {
                    dbRecord.setTaxes(currencyModeInfo.getTaxes().getValue());
                }
                dbRecord.setAppRegistrationID(customerAppRegId);
                SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().insertOrReplace(dbRecord);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Stores a supply control token, or merges it into the first stored row with the same token,
     * or with the same transaction id when that id is positive. Returns true after the insert or
     * update and false if anything throws.
     */
    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable supplyControlTokenInfoTable) {
        boolean isAdded = false;

        try {
            SupplyControlTokenInfoTableDao supplyControlTokenInfoTableDao = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao();

            QueryBuilder<SupplyControlTokenInfoTable> queryBuilder;
            // A transaction id of zero or less is treated as absent, so only the token is matched.
            if (supplyControlTokenInfoTable.getTransactionId() > 0)
                queryBuilder = supplyControlTokenInfoTableDao.queryBuilder().whereOr(SupplyControlTokenInfoTableDao.Properties.Token.eq(supplyControlTokenInfoTable.getToken()),
                        SupplyControlTokenInfoTableDao.Properties.TransactionId.eq(supplyControlTokenInfoTable.getTransactionId()));
            else
                queryBuilder = supplyControlTokenInfoTableDao.queryBuilder().where(SupplyControlTokenInfoTableDao.Properties.Token.eq(supplyControlTokenInfoTable.getToken()));

            List<SupplyControlTokenInfoTable> tokenInfoTableList = queryBuilder.list();

            if (tokenInfoTableList == null || tokenInfoTableList.size() == 0) {
                supplyControlTokenInfoTableDao.insert(supplyControlTokenInfoTable);
            } else {
                // If several rows match, only the first one returned is updated.
                SupplyControlTokenInfoTable dbRecord = tokenInfoTableList.get(0);

                // Accepted is final and an incoming Pending never overwrites. Example: stored
                // Pending with incoming Accepted updates to Accepted; stored Accepted with any
                // incoming status stays Accepted.
                if (dbRecord.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && supplyControlTokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    dbRecord.setTransactionStatus(supplyControlTokenInfoTable.getTransactionStatus());
                }
                // A null send date or a non-positive registration id in the input leaves the
                // stored value unchanged.
                if (supplyControlTokenInfoTable.getSentToMeterDate() != null) {
                    dbRecord.setSentToMeterDate(supplyControlTokenInfoTable.getSentToMeterDate());
                }

                if (supplyControlTokenInfoTable.getAppRegistrationId() > 0) {
                    dbRecord.setAppRegistrationId(supplyControlTokenInfoTable.getAppRegistrationId());
                }
                supplyControlTokenInfoTableDao.update(dbRecord);
            }

            isAdded = true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }
        return isAdded;
    }

    /**
     * Updates the balance of the installer consumer matching all three keys, and does nothing if
     * none matches. Exceptions, including unique() finding several rows, are not caught and reach
     * the caller.
     */
    public static void InstallerSaveAccountBalance(long appRegistrationId, long localId, String meterNo, String accountBalance, String meterCurrency) {
        InstallerConsumerInfoTable dbRecord = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();

        if (dbRecord != null) {
            dbRecord.setAccountBalance(accountBalance);
            dbRecord.setAccountBalanceUpdatedOn(getCurrentDate());
            // An empty or null currency keeps the previously stored meter currency.
            if (!isNullOrEmpty(meterCurrency)){
                Timber.v("Updated installer consumer meter currency : %s", meterCurrency);
                dbRecord.setMeterCurrency(meterCurrency);
            }

            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(dbRecord);
        }
    }

    public static boolean IsABCAlreadyReadForCurrentMonth(String meterNo, String abcToken) {
        return IsABCAlreadyReadForMonth(meterNo, new Date(), abcToken);
    }

    /**
     * The month key uses the same "MMM-yyyy" pattern SaveMeterReadInformation writes into Month,
     * so a reading saved in the current month is found by this check.
     */
    private static boolean IsABCAlreadyReadForMonth(String meterNo, Date date, String abcToken) {

        return GetMeterReadingByMeterNo(meterNo, Utils.formatDateTime(date, "MMM-yyyy"), abcToken) != null;
    }

    /**
     * Reads only the first settings row. No rows or no stored check date gives false. The date is
     * written by UpdateAppVersionStatus only when both version strings are non-empty.
     */
    public static boolean IsCheckAppStatusCalledToday() {

        AppSettingsTableDao dao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
        List<AppSettingsTable> tables = dao.queryBuilder().list();

        if (tables != null && tables.size() > 0) {
            AppSettingsTable dbRecord = tables.get(0);
            Date date = dbRecord.getLastCheckStatusDate();
            if (date != null) {
                return DateUtil.isToday(date);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when no consumer uses the name. The query uses SQL LIKE, so % and _ in the
     * name act as wildcards. An exception leaves the result false, which rejects the name.
     */
    public static boolean IsConnectionNameAllowed(String connectionName) {
        boolean result = false;

        try {
            ConsumerInfoTableDao consumerInfoTableDao = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();

            List<ConsumerInfoTable> dbRecords = consumerInfoTableDao.queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.ConnectionName.like(connectionName))
                    .list();

            if (dbRecords != null && dbRecords.size() > 0) {
                result = false;
            } else {
                result = true;
            }

        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Looks only at the active registration and at the single incomplete-transaction return code.
     */
    public static boolean IsIncompleteTransactionAvailable() {
        long appRegistrationId = DBHelper.GetActiveAppRegistrationID();
        List<PaymentTransactionTable> list = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        PaymentTransactionTableDao.Properties.Status.in(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue()))
                .build()
                .list();

        return list != null && list.size() > 0;
    }

    /**
     * Checks every registration, whereas the next method restricts the same status check to one
     * registration id.
     */
    public static boolean IsPendingOnlineTransactionForAllSessions() {
        List<PaymentTransactionTable> list = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
                .build()
                .list();

        return list != null && list.size() > 0;
    }

    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        List<PaymentTransactionTable> list = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
                .build()
                .list();

        return list != null && list.size() > 0;
    }

    /**
     * The count must exceed one: with exactly one rejection reason stored this returns false, with
     * two it returns true.
     */
    private static boolean IsRejectionTableFilled() {
        boolean result = false;
        long count = SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().count();

        if (count > 1) {
            result = true;
        }

        return result;
    }

    /**
     * exists starts true, so a DaoException, such as unique() meeting duplicate rows, is reported
     * as existing. Other exception types are not caught.
     */
    public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNumber, String meterNumber) {
        boolean exists = true;
        try {
            ConsumerInfoTableDao consumerInfoTableDao = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
            ConsumerInfoTable dbRecord = consumerInfoTableDao.queryBuilder().where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(servicePointNumber),
                    ConsumerInfoTableDao.Properties.MeterNo.eq(meterNumber)).build().unique();
            exists = dbRecord != null;
        } catch (DaoException ex) {

        }
        return exists;
    }

    public static boolean IsUserIdExists(String userId) {
        // As above, a DaoException leaves the answer true; only a clean lookup with no row returns
        // false.
        boolean exists = true;
        try {
            InstallerInfoTable dbRecord = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                    .where(InstallerInfoTableDao.Properties.UserID.eq(userId))
                    .build().unique();

            exists = dbRecord != null;
        } catch (DaoException ex) {

        }
        return exists;
    }

    /**
     * Deletes in SQL without loading rows. Entity objects already cached by the session are not
     * detached, so they stay in memory after the delete. Failures are only logged.
     */
    public static void RemoveMeterRemovalJob(long appRegistrationId, long jobId) {

        try {
            InstallerMeterRemovalTableDao installerMeterRemovalTableDao = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao();
            installerMeterRemovalTableDao.queryBuilder().where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    InstallerMeterRemovalTableDao.Properties.JobId.eq(jobId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * True clears both caches. False reloads the user for the cached registration id by cached
     * user type, but only when both caches are set; otherwise nothing changes.
     */
    public static void ResetAppUser(boolean hasAllReToInit) {
        Timber.v("ResetAppUser");
        if (hasAllReToInit) {
            mAppUserDTO = null;
            mAppInfoDTO = null;
        } else if (mAppUserDTO != null && mAppInfoDTO != null) {
            switch (mAppUserDTO.appUserType) {
                case RegisteredConsumer:
                case SecondaryConsumer:
                case OfflineConsumer:
                    mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());
                    // A consumer session that cannot be loaded leaves the user cache null and
                    // skips the type assignment.
                    if (mAppUserDTO == null) return;
                    break;
                case Installer:
                    mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                    // An installer session that cannot be loaded throws NullPointerException
                    // instead of leaving the cache null.
                    Objects.requireNonNull(mAppUserDTO);
                    break;
                default:
                    return;
            }

            // The user type always comes from the cached AppInfoTable row, not from the reloaded
            // object.
            mAppUserDTO.appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
        }
    }

    /**
     * Updates DG support on the installer consumer matching registration and meter; no match is a
     * no-op, and exceptions propagate.
     */
    public static void SaveDGSupport(long appRegistrationId, String meterNo, int dgSupport) {

        InstallerConsumerInfoTable dbRecord = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();

        if (dbRecord != null) {
            dbRecord.setIsDGSupport(dgSupport);

            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(dbRecord);
        }
    }

    /**
     * Writes a new reading row for the active registration; a null or empty serial number writes
     * nothing. A failed lookup is logged and treated as no existing reading.
     */
    public static void SaveMeterReadInformation(String meterSerialNumber, String abcToken, String refundToken, String settlementToken, Enums.MeterReadingType reading) {
        if (!isNullOrEmpty(meterSerialNumber)) {

            MeterReadingTable dbMeterReading = null;

            try {
                dbMeterReading = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                        .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(GetActiveAppRegistrationID()),
                                MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSerialNumber),
                                MeterReadingTableDao.Properties.ABCToken.eq(abcToken)).build().unique();
            } catch (Exception ex) {
                Timber.e(ex);
            }

            // A new entity is always built, and nothing is copied from an existing row found for
            // the same token.
            MeterReadingTable meterReadingTable = new MeterReadingTable();

            // The ABC token and NotSync flags are set only for a token not yet stored. Example:
            // the first save of a token sets them; a repeat save writes a row without the ABC
            // token.
            if (!isNullOrEmpty(abcToken) && dbMeterReading == null) {
                meterReadingTable.setABCToken(abcToken);
                meterReadingTable.setReason(Enums.SyncStatus.NotSync.toString());
                meterReadingTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
            }
            if (!isNullOrEmpty(settlementToken)) {
                meterReadingTable.setSettlementToken(settlementToken);
            }

            if (!isNullOrEmpty(refundToken)) {
                meterReadingTable.setRefundToken(refundToken);
            }
            meterReadingTable.setAppRegistrationId(GetActiveAppRegistrationID());
            meterReadingTable.setMeterSerialNumber(meterSerialNumber);
            // Same "MMM-yyyy" month key that IsABCAlreadyReadForMonth searches.
            meterReadingTable.setMonth(Utils.formatDateTime(new Date(), "MMM-yyyy"));
            meterReadingTable.setReadingDate(getCurrentDate());
            meterReadingTable.setReadingType(reading.toString());

            SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReadingTable);
        }
    }

    /**
     * Changes the alert flag and refreshes the cached user so it sees the change; an unknown
     * registration id changes nothing.
     */
    public static void ToggleAlertService(boolean runService, long appRegistrationId) {
        ConsumerInfoTable dbRecord = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .build().unique();
        if (dbRecord != null) {
            dbRecord.setRunAlertService(runService);
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(dbRecord);
            ResetAppUser(false);
        }
    }

    /**
     * Two separate try blocks: a failure on the token table still lets the recharge table be
     * updated, and each failure is only logged.
     */
    public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transactionId, String updatedBalance) {
        try {
            TokenInfoTable dbRecord = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionId)).build().unique();

            if (dbRecord != null) {
                dbRecord.setUpdatedAccountBalance(updatedBalance);
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(dbRecord);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        try {
            RechargeInfoTable dbRecord = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.TransactionID.eq(transactionId)).build().unique();

            if (dbRecord != null) {
                dbRecord.setUpdatedAccountBalance(updatedBalance);
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().update(dbRecord);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Unknown is ignored. Otherwise every row is deleted first, so the table keeps one row. Only
     * the app info cache is replaced; the cached user is left as is.
     */
    public static void UpdateAppInfo(Enums.AppUserType appUserTypeId, long appRegistrationId) {
        AbstractDao<AppInfoTable, Long> dao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        if (appUserTypeId != Enums.AppUserType.Unknown) {
            dao.deleteAll();
            AppInfoTable dbRecord = new AppInfoTable();
            dbRecord.setAppRegistrationId(appRegistrationId);
            dbRecord.setUserTypeId(appUserTypeId.getValue());
            dao.insert(dbRecord);
            mAppInfoDTO = dbRecord;
        }
    }

    /**
     * Nothing is written unless a settings row already holds this token. When one does, every
     * other settings row is removed and that row is reinserted with the new sync flag.
     */
    public static void UpdateAppPushNotificationTokenSyncStatus(String notificationToken, boolean isTokenSyncWithServer) {
        try {

            AbstractDao<AppSettingsTable, Long> appSettingsDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();

            AppSettingsTable dbRecord = appSettingsDao.queryBuilder()
                    .where(AppSettingsTableDao.Properties.NotificationToken.eq(notificationToken))
                    .unique();

            if (dbRecord != null) {
                // The record keeps its key after deleteAll, so insertOrReplace puts it back under
                // the same id.
                appSettingsDao.deleteAll();
                dbRecord.setIsNotificationTokenSyncedToServer(isTokenSyncWithServer);
                appSettingsDao.insertOrReplace(dbRecord);
                Timber.v("[DB] : Push notification token sync status success.");
            }
        } catch (Exception ex) {
            Timber.v("[DB] : Push notification token sync status failure.");
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the session user type; offline consumers and other types are not updated.
     */
    public static void UpdateAppUserDetails(MobileAppData mobileAppData, long appRegistrationId) {
        switch (BaseSessionActivity.getAppUserType()) {
            case RegisteredConsumer:
            case SecondaryConsumer:
                UpdateConsumer(mobileAppData, appRegistrationId);
                break;

            case Installer:
                UpdateInstaller(mobileAppData, appRegistrationId);
                break;

            case OfflineConsumer:
                break;

            default:
                break;
        }
    }

    /**
     * Reduces the settings table to its first row, or a new one if empty, and rewrites it.
     * Example: an empty minAppVersion still saves appStatus, but the versions and check date stay
     * as they were.
     */
    public static void UpdateAppVersionStatus(String minAppVersion, String maxAppVersion, int appStatus) {
        try {
            AbstractDao<AppSettingsTable, Long> appSettingsDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
            AppSettingsTable dbRecord;
            List<AppSettingsTable> dbAppSettingsList = appSettingsDao.queryBuilder().list();

            if (dbAppSettingsList != null && dbAppSettingsList.size() > 0) {
                dbRecord = dbAppSettingsList.get(0);
                appSettingsDao.deleteAll();
            } else {
                dbRecord = new AppSettingsTable();
            }

            if (!isNullOrEmpty(maxAppVersion) && !isNullOrEmpty(minAppVersion)) {
                dbRecord.setMaxAppVersion(maxAppVersion);
                dbRecord.setMinAppVersion(minAppVersion);
                // This date is what IsCheckAppStatusCalledToday compares against today.
                dbRecord.setLastCheckStatusDate(new Date());
            }
            dbRecord.setAppStatus(appStatus);
            appSettingsDao.insertOrReplace(dbRecord);
            Timber.v("[DB] : App version status insert success.");
        } catch (Exception ex) {
            Timber.v("[DB] : App version status insert failure.");
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty name returns false without touching the database. True means the row was
     * found, updated and the cached user refreshed. Exceptions are swallowed and give false.
     */
    public static boolean UpdateConnectionName(long appRegistrationId, String connectionName) {
        boolean result = false;

        if (connectionName != null && !connectionName.isEmpty()) {
            try {
                ConsumerInfoTableDao consumerInfoTableDao = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
                ConsumerInfoTable dbRecord = consumerInfoTableDao.queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).unique();

                if (dbRecord != null) {
                    dbRecord.setConnectionName(connectionName);
                    consumerInfoTableDao.update(dbRecord);
                    ResetAppUser(false);
                    result = true;
                }
            } catch (Exception ex) {

            }
        }
        return result;
    }
}
