/*
 * Keeps all of the app's local data in one static layer over the greenDAO session from
 * SumoProgram.getInstance(), with reads, inserts, merges and cascading deletes for the consumer,
 * installer, token, recharge, payment, meter reading, notification and settings tables. The
 * signed-in user lives in two static caches: mAppInfoDTO holds the app info row and mAppUserDTO
 * holds the session DTO built from every consumer or installer row. GetAppUser fills both lazily,
 * GetActiveAppRegistrationID reads them, and writers call ResetAppUser or UpdateAppInfo so later
 * reads see the changed rows. Login runs InsertAndUpdateAppUserSession, which removes guest data,
 * inserts the verified user and then rewrites the single app info row. Many queries are scoped by
 * the registration id that GetActiveAppRegistrationID returns, which is 0 when nobody is loaded,
 * and 0 is also the id of the guest rows.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.greendao.query.DeleteQuery;

import timber.log.Timber;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.dto.CurrencyModeInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.NumericRangeInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.ixrinia.sahajdatabase.DBModel.NotificationTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTableDao;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Static helpers that delete rows from the local database for consumers, tokens, payments,
 * notifications and related tables.
 *
 * Static read helpers over the app's database session, plus a one-time fill of the token rejection
 * reasons. The active user and app info are cached in static fields, so every caller shares one
 * copy.
 *
 * Database query helpers that read and filter stored tokens, meter records, notifications,
 * consumers and payments for an app registration.
 *
 * Static helpers over the greenDAO session held by SumoProgram. Most consumer text fields are
 * encrypted with Encryption before storage. Some methods catch errors and return null or do
 * nothing, while others let exceptions propagate, so callers must know which is which.
 *
 * Static helpers that insert and update local database records.
 *
 * Static write helpers over the greenDAO session held by SumoProgram. Most catch and log their own
 * exceptions. UpdateConsumerInfoTable, UpdateInstallerInfoTable, UpdatePaymentTransactionHistory
 * and UpdateLastConnectedMeterInformation let exceptions reach the caller.
 */
@SuppressWarnings({"SameParameterValue"})
public class DBHelper {
    private static final long OfflineUserAppRegistrationId = 0;
    // Cached app info row of the signed-in user. GetAppUser and UpdateAppInfo set it and
    // ResetAppUser(true) clears it. While it is set, GetActiveAppRegistrationID answers from it
    // with no query, so a stale value here changes the rows that every active-registration query
    // targets.
    private static AppInfoTable mAppInfoDTO;
    // Cached session DTO with one entry per stored consumer or installer row. GetAppUser builds it
    // on first use and then returns the same object to every caller until ResetAppUser reloads or
    // clears it. Only the lazy path in GetAppUser and ResetAppUser assign it, so a write that
    // changes user rows must call ResetAppUser to be seen here.
    private static AppUserDTO mAppUserDTO;
    // Status values that count as a payment still in flight. ClearPaymentHistory keeps rows in
    // these states, and GetPendingOnlinePaymentTransactionListForAllSessions and both
    // IsPendingOnlineTransaction methods match them, so one edit here changes all four. The Status
    // column holds both MobileAppVendJobState values, which InsertPaymentRequest writes, and
    // ReturnCodes values, which the update methods write, so both enums' integers are compared in
    // this one list.
    public static final ArrayList<Integer> pendingVendResultCodes = new ArrayList<>(Arrays.asList(
            ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_Retry_In_Progress.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_Required.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_In_Progress.getValue(),
            ApiEnums.ReturnCodes.Payment_Refund_In_Progress.getValue(),
            ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue(),
            ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress.getValue(),
            ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Request_In_Process.getValue()
    ));

    //region INSERT or UPDATE - installer data -------------------------------------------

    public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
        // Upserts an installer consumer keyed on AppRegistrationId, SupplyType and MeterNo and
        // returns its local id. The result is -1 when the argument is null or when any query or
        // write throws; the caller cannot tell those two cases apart. Unlike
        // InsertInstallerConsumerInfo, a match takes every incoming column, not only the device
        // fields.
        Long localId = -1L;
        if (installerConsumerInfoTable != null) {
            try {
                // unique() returns null for no match and throws DaoException when two rows share
                // the triple. That exception lands in the catch below, so the method then returns
                // -1 and writes nothing.
                InstallerConsumerInfoTable existingRecord = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerConsumerInfoTable.getAppRegistrationId()),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(installerConsumerInfoTable.getSupplyType()),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(installerConsumerInfoTable.getMeterNo()))
                        .unique();
                if (existingRecord == null) {
                    // insert returns the new row id, which is the local id the caller receives.
                    return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insert(installerConsumerInfoTable);
                }
                // greenDAO update writes by primary key, so the incoming object takes the stored
                // local id and overwrites that row in place instead of failing for a missing key.
                installerConsumerInfoTable.setLocalId(existingRecord.getLocalId());
                // keep the previously connected device when the new record has none
                if (!Shared.isNullOrEmpty(existingRecord.getConnectedDeviceAddress())
                        && Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceAddress())) {
                    installerConsumerInfoTable.setConnectedDeviceAddress(existingRecord.getConnectedDeviceAddress());
                }
                // Same rule as the device address above: a blank name in the new data never erases
                // a stored one, while a non-blank one always replaces it.
                if (!Shared.isNullOrEmpty(existingRecord.getConnectedDeviceName())
                        && Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceName())) {
                    installerConsumerInfoTable.setConnectedDeviceName(existingRecord.getConnectedDeviceName());
                }
                // Every other column comes from the incoming object, so a field it leaves null is
                // written as null over the stored value.
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
                return existingRecord.getLocalId();
            } catch (Exception e) {
                // The error is only logged; control falls through to return -1.
                Timber.e(e, "UpdateInstallerConsumerInfo");
            }
        }
        return localId;
    }

    // Finds the token row of one merchant transaction within one registration. It returns null
    // when there is none and throws DaoException if more than one row matches, because this method
    // has no catch.
    public static TokenInfoTable CheckPaymentTransactionStatus(long appRegistrationId, String merchantTransId) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MerchantTransId.eq(merchantTransId))
                .unique();
    }

    // region DELETE-------------------------------------------------------------------------------
    @SuppressWarnings({"CatchMayIgnoreException", "rawtypes"})
    public static boolean ClearDB() {
        // Empties each listed table for every registration and returns false if any step throws.
        // AppInfo, ConsumerInfo and InstallerInfo are not in the list, nor are the supply control,
        // retain, refund, multi-part QR, currency mode, load limit, token month and rejection
        // reason tables, so those rows and the cached user session survive this call.
        boolean result = true;
        try {
            // The delete queries are all built first and run afterwards. Building a query touches
            // no rows, so the order of the execute calls below decides which tables are already
            // empty if one of them throws.
            DeleteQuery<MeterConnectionInfoTable> MeterConnectionInfoTableQuery = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<TokenInfoTable> TokenInfoTableQuery = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<RechargeInfoTable> RechargeInfoTableQuery = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<ReissueTokenInfoTable> ReissueTokenInfoTableQuery = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<PaymentTransactionTable> PaymentTransactionTableQuery = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().buildDelete();
            DeleteQuery<MeterReadingTable> MeterReadingTableQuery = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().buildDelete();

            DeleteQuery<MeterEventsTable> MeterEventsTableQuery = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().buildDelete();
            DeleteQuery<NotificationTable> NotificationTableQuery = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().buildDelete();
            DeleteQuery<SecondaryConsumerInfoTable> SecondaryConsumerInfoTableQuery = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerConsumerInfoTable> InstallerConsumerInfoTableQuery = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<AppSettingsTable> AppSettingsTableQuery = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().buildDelete();

            DeleteQuery<IHDMeterReadingTable> IhdMeterReadingTableQuery = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerQuickRechargeSettings> ConsumerQuickRechargeSettingsQuery = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().buildDelete();
            DeleteQuery<InstallationHistoryTable> installationHistoryTableQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerMeterReadingTable> installerMeterReadingTableQuery = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerMeterRemovalTable> installerMeterRemovalTableQuery = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().buildDelete();
            DeleteQuery<MultiTokenInfoTable> multiTokenInfoTableQuery = SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder().buildDelete();

            DeleteQuery<ConsumerSettingsTable> consumerSettingsTableQuery = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerMultipleTokenInfoTable> consumerMultipleTokenInfoTableQuery = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<NumericParamInfoTable> numericParamInfoTableQuery = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder().buildDelete();

            DeleteQuery<GasMeterHistoryTable> gasMeterHistoryTableQuery = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder().buildDelete();
            DeleteQuery<GasMeterReadingTable> gasMeterReadingTableQuery = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder().buildDelete();

            // executeDeleteWithoutDetachingEntities removes rows in SQL only. Entity objects
            // already loaded into the session's identity scope stay cached, and greenDAO can still
            // return such a stale object when it is loaded by primary key, though not through a
            // query. There is no transaction, so a failure partway leaves the earlier tables
            // emptied and the later ones intact.
            MeterConnectionInfoTableQuery.executeDeleteWithoutDetachingEntities();
            TokenInfoTableQuery.executeDeleteWithoutDetachingEntities();
            RechargeInfoTableQuery.executeDeleteWithoutDetachingEntities();
            ReissueTokenInfoTableQuery.executeDeleteWithoutDetachingEntities();
            PaymentTransactionTableQuery.executeDeleteWithoutDetachingEntities();

            MeterReadingTableQuery.executeDeleteWithoutDetachingEntities();
            MeterEventsTableQuery.executeDeleteWithoutDetachingEntities();
            NotificationTableQuery.executeDeleteWithoutDetachingEntities();
            SecondaryConsumerInfoTableQuery.executeDeleteWithoutDetachingEntities();

            InstallerConsumerInfoTableQuery.executeDeleteWithoutDetachingEntities();
            AppSettingsTableQuery.executeDeleteWithoutDetachingEntities();
            IhdMeterReadingTableQuery.executeDeleteWithoutDetachingEntities();
            ConsumerQuickRechargeSettingsQuery.executeDeleteWithoutDetachingEntities();
            installationHistoryTableQuery.executeDeleteWithoutDetachingEntities();
            installerMeterReadingTableQuery.executeDeleteWithoutDetachingEntities();
            installerMeterRemovalTableQuery.executeDeleteWithoutDetachingEntities();
            multiTokenInfoTableQuery.executeDeleteWithoutDetachingEntities();

            consumerSettingsTableQuery.executeDeleteWithoutDetachingEntities();
            consumerMultipleTokenInfoTableQuery.executeDeleteWithoutDetachingEntities();
            numericParamInfoTableQuery.executeDeleteWithoutDetachingEntities();

            gasMeterHistoryTableQuery.executeDeleteWithoutDetachingEntities();
            gasMeterReadingTableQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            // The stack trace goes to standard error, not to Timber, and the caller only sees
            // false.
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    // Removes every event row stored for this meter number, whatever registration owns it.
    // Failures are logged and swallowed, so the caller gets no signal either way.
    public static void ClearEvents(String meterNo) {
        try {
            @SuppressWarnings("rawtypes")
            DeleteQuery<MeterEventsTable> MeterEventsTableQuery = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder()
                    .where(MeterEventsTableDao.Properties.MeterNo.eq(meterNo))
                    .buildDelete();
            MeterEventsTableQuery.executeDeleteWithoutDetachingEntities();

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Deletes the active registration's payment rows except those still pending, so a payment that
    // is in flight can still be looked up and finished after the history is cleared. It returns
    // true once the delete has run, even when no row matched.
    public static boolean ClearPaymentHistory() {
        boolean isClear = false;

        try {
            // This is 0 when no user is loaded, which then targets the rows stored under
            // registration 0.
            long appRegistrationId = GetActiveAppRegistrationID();
            // notIn is a SQL comparison, so a row whose Status is NULL is never matched and is
            // kept as well.
            @SuppressWarnings("rawtypes")
            DeleteQuery<PaymentTransactionTable> PaymentTransactionTableQuery = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                    .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId), PaymentTransactionTableDao.Properties.Status.notIn(pendingVendResultCodes))
                    .buildDelete();
            PaymentTransactionTableQuery.executeDeleteWithoutDetachingEntities();
            isClear = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isClear;
    }

    public static boolean ClearReissueHistory() {
        // Deletes every reissue row of the active registration with no status filter, unlike the
        // payment and recharge clear methods. It returns false only when an exception is thrown.
        boolean isClear = false;

        try {
            long appRegistrationId = GetActiveAppRegistrationID();
            @SuppressWarnings("rawtypes")
            DeleteQuery<ReissueTokenInfoTable> query = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder()
                    .where(ReissueTokenInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .buildDelete();
            query.executeDeleteWithoutDetachingEntities();
            isClear = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isClear;
    }

    public static boolean ClearRechargeHistory() {
        // Deletes recharge rows of the active registration only when all three hold: the Status
        // text is not one of the three listed outcome messages, the token is not the "--NA--"
        // placeholder, and IsClear is not 1. Each test is a SQL comparison, so a row with NULL in
        // any of those columns is never deleted. The status strings must match the stored text
        // exactly, trailing period included.
        boolean isClear = false;

        try {
            long appRegistrationId = GetActiveAppRegistrationID();
            @SuppressWarnings("rawtypes")
            DeleteQuery<RechargeInfoTable> query = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                    .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId),
                            RechargeInfoTableDao.Properties.Status.notIn(
                                    "Token(s) accepted."
                                    , "Token(s) rejected due to duplicate token."
                                    , "Token(s) rejected due to authenticator failure."
                            ),
                            RechargeInfoTableDao.Properties.Token.notEq("--NA--"),
                            RechargeInfoTableDao.Properties.IsClear.notEq(1))
                    .buildDelete();

            query.executeDeleteWithoutDetachingEntities();
            isClear = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isClear;
    }

    @SuppressWarnings("RedundantSuppression")
    public static void CopyDatabase(Activity activity) {
        // Copies the app database file into a Backup folder under the app's external Documents
        // directory on a new thread. The call returns at once; progress, completion and permission
        // problems reach the user only through the Shared dialog helpers.
        try {
            // This is invoked directly at the end of the worker thread rather than posted, so the
            // dismiss and alert calls run on that worker thread. Any switch to the UI thread has
            // to happen inside those Shared helpers.
            final Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, activity.getString(R.string.completed));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Thread copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Shared.showProgressMessage(activity, activity.getString(R.string.progress_processing));
                        // The one-second sleep comes before the database path is read and before
                        // any file work.
                        Thread.sleep(1000);

                        // The path of the live database file is resolved through the Activity by
                        // its file name. It is copied as it stands on disk at that moment, while
                        // the DAO session stays open.
                        String path = activity.getDatabasePath("sumoapp.db").getPath();

                        // check for storage permission
                        String[] permissionsArray;
                        permissionsArray = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        // Without the permission the method shows an alert and returns early, so
                        // progressRunnable never runs and no completion message appears.
                        if (!Utils.hasPermissions(activity, permissionsArray)) {
                            Shared.showAlertDialog(activity, activity.getString(R.string.permissionDenied));
                            Shared.dismissProgressMessage(activity);
                            return;
                        } else {
                            // mkdirs returns false both on failure and when the folder already
                            // exists, so the logged value cannot tell those cases apart; the
                            // backup.exists() check below is what decides whether the copy runs.
                            File root = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SumoApp");
                            boolean isCreated = root.mkdirs();
                            Timber.v("Is directory created : %s", isCreated);

                            File backup = new File(root, "Backup");
                            if (!backup.exists()) {
                                isCreated = backup.mkdir();
                                Timber.v("Is directory created : %s", isCreated);
                            }

                            // If the Backup folder still does not exist, or the source file is
                            // missing, nothing is copied but control still reaches
                            // progressRunnable, so the completion alert is shown anyway.
                            if (backup.exists()) {
                                File source = new File(path);
                                if (source.exists()) {
                                    try {
                                        FileInputStream fis = new FileInputStream(source);

                                        try (FileChannel src = fis.getChannel()) {
                                            // FileOutputStream opens the target for writing from
                                            // its start, so an older backup with the same name is
                                            // replaced.
                                            String destinationFilePath = backup.getPath() + "/" + "sumoapp.db";
                                            FileOutputStream fos = new FileOutputStream(destinationFilePath);
                                            try (FileChannel dst = fos.getChannel()) {
                                                // Copies from position 0 of the source, for the
                                                // source's current size, into the target channel.
                                                // Both channels close when their try-with-resources
                                                // blocks end.
                                                dst.transferFrom(src, 0, src.size());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Rethrown so the outer catch dismisses the progress
                                        // message and skips the completion alert.
                                        throw e;
                                    }
                                }
                            }
                        }

                        progressRunnable.run();
                    } catch (Exception e) {
                        // Any failure in the thread, including the rethrown copy error, only
                        // removes the progress message and logs; the user gets no error alert.
                        Shared.dismissProgressMessage(activity);
                        e.printStackTrace();
                        Timber.e(e);
                    }
                }
            });
            copyThread.start();
        } catch (Exception e) {
            // Only creating or starting the thread can throw here; errors inside the thread are
            // handled by its own catch.
            e.printStackTrace();
            Timber.e(e);
        }
    }

    // Empties the whole notification table for every registration. There is no catch, so greenDAO
    // errors reach the caller.
    public static void DeleteAllNotifications() {
        @SuppressWarnings("rawtypes")
        DeleteQuery<NotificationTable> NotificationTableQuery = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder()
                .buildDelete();
        NotificationTableQuery.executeDeleteWithoutDetachingEntities();
    }

    // Removes the secondary consumer rows linked to one primary registration. Rows in other tables
    // that belong to those secondary users are not touched, and errors propagate to the caller.
    public static void DeleteAllSecondaryConsumers(long primaryAppRegistrationId) {
        @SuppressWarnings("rawtypes")
        DeleteQuery<SecondaryConsumerInfoTable> secondaryConsumerInfoTableQuery = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().
                where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(primaryAppRegistrationId))
                .buildDelete();
        secondaryConsumerInfoTableQuery.executeDeleteWithoutDetachingEntities();

    }

    // Deletes one consumer row and then every dependent row of its registration through
    // DeleteUserByAppRegistrationId. When no consumer row exists nothing is deleted at all, not
    // even dependents, which differs from DeleteInstallerByAppRegistrationId.
    public static void DeleteConsumerByAppRegistrationId(long appRegistrationId, Context context) {
        // unique() throws DaoException if two consumer rows share the registration; there is no
        // catch, so nothing is deleted and the exception reaches the caller.
        ConsumerInfoTable consumerInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .unique();
        if (consumerInfoTable != null) {
            String meterNo = "";
            boolean removeFromBeaconService = false;
            // The meter number is read before the delete because the row is gone afterwards. A
            // null context turns off the beacon step, which is how DeleteOfflineUserIfAny calls
            // this method.
            if (consumerInfoTable.getRunAlertService() && context != null) {
                removeFromBeaconService = true;
                meterNo = consumerInfoTable.getMeterNo();
            }
            @SuppressWarnings("rawtypes")
            DeleteQuery<ConsumerInfoTable> consumerInfoTableQuery = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().
                    where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .buildDelete();
            consumerInfoTableQuery.executeDeleteWithoutDetachingEntities();
            // This also deletes the app info row of the registration, so if it was the active user
            // the next GetAppUser finds another row or none. The cached mAppInfoDTO and
            // mAppUserDTO are not cleared here, so callers reset them if needed.
            DeleteUserByAppRegistrationId(appRegistrationId);

            if (removeFromBeaconService) {
                // Runs only after all database deletes succeeded; an exception above skips it.
                Shared.removeMeterFromBeaconService(context, meterNo);
            }
        }
    }

    // Deletes install history rows with this job id across every registration. It returns true
    // once the delete has run, even with no match, and false only when it throws.
    public static boolean DeleteInstallationJobRecord(long jobId) {
        try {
            @SuppressWarnings("rawtypes")
            DeleteQuery<InstallationHistoryTable> installationHistoryTableQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.JobId.eq(jobId))
                    .buildDelete();
            installationHistoryTableQuery.executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            Timber.e(e, "DeleteInstallationJobRecord");
        }

        return false;
    }

    // Deletes every install history row of one registration. It returns true once the delete has
    // run and false only when it throws.
    public static boolean DeleteInstallationJobRecords(long appRegistrationId) {
        try {
            @SuppressWarnings("rawtypes")
            DeleteQuery<InstallationHistoryTable> installationHistoryTableQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .buildDelete();
            installationHistoryTableQuery.executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            Timber.e(e, "DeleteInstallationJobRecords");
        }

        return false;
    }

    // There is no existence check: when no installer row matches, the first delete does nothing
    // but DeleteUserByAppRegistrationId still clears every dependent table of that registration.
    // Errors propagate.
    public static void DeleteInstallerByAppRegistrationId(long appRegistrationId) {
        @SuppressWarnings("rawtypes")
        DeleteQuery<InstallerInfoTable> installerInfoTableTableQuery = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().
                where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();
        installerInfoTableTableQuery.executeDeleteWithoutDetachingEntities();
        DeleteUserByAppRegistrationId(appRegistrationId);
    }

    // Removes one installer consumer, identified by registration and local id, along with its
    // meter readings, tokens and their sub-tokens, recharge logs, multi-part QR parts, and supply
    // control, retain and refund tokens. It returns false if any delete throws, and deletes that
    // already ran are not undone.
    public static boolean DeleteInstallerConsumerInfo(long appReistrationId, long localID) {
        try {
            // The delete queries are built here and run together at the end, after the sub-token
            // cleanup that needs the token rows to still exist.
            DeleteQuery<InstallerMeterReadingTable> fmrti = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(
                    InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                    InstallerMeterReadingTableDao.Properties.LocalId.eq(localID))
                    .buildDelete();
            try {
                // Sub-token rows are keyed by transaction number, so they are found through the
                // token rows before those rows are deleted below. Doing this after the token
                // delete would find nothing to clean up.
                List<TokenInfoTable> tokenInfoTables = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId), TokenInfoTableDao.Properties.LocalId.eq(localID)).list();
                if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
                    for (TokenInfoTable ti : tokenInfoTables) {
                        DeleteSubTokenInfoRecord(ti.getAppRegistrationId(), ti.getTransactionNumber());
                    }
                }
            } catch (Exception ex) {
                // A failure here is only printed and the remaining deletes still run, which leaves
                // those sub-token rows in place.
                ex.printStackTrace();
            }

            DeleteQuery<TokenInfoTable> tt =
                    SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(
                            TokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                            TokenInfoTableDao.Properties.LocalId.eq(localID))
                            .buildDelete();

            DeleteQuery<RechargeInfoTable> rt =
                    SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(
                            RechargeInfoTableDao.Properties.AppRegistrationID.eq(appReistrationId),
                            RechargeInfoTableDao.Properties.LocalId.eq(localID))
                            .buildDelete();

            DeleteQuery<MultiQRScanTokenTable> multiQRScanTokenTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao()
                    .queryBuilder()
                    .where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(appReistrationId),
                            MultiQRScanTokenTableDao.Properties.LocalId.eq(localID))
                    .buildDelete();

            DeleteQuery<InstallerConsumerInfoTable> dqicit =
                    SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().where(
                            InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                            InstallerConsumerInfoTableDao.Properties.LocalId.eq(localID))
                            .buildDelete();

            DeleteQuery<SupplyControlTokenInfoTable> dqsct =
                    SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().where(
                            SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                            SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localID))
                            .buildDelete();

            DeleteQuery<RetainTokenInfoTable> dqrtt =
                    SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().where(
                            RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                            RetainTokenInfoTableDao.Properties.LocalId.eq(localID))
                            .buildDelete();

            DeleteQuery<RefundTokenInfoTable> dqrft =
                    SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(
                            RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                            RefundTokenInfoTableDao.Properties.LocalId.eq(localID))
                            .buildDelete();

            // The deletes run in this fixed order with no transaction; if one throws, the tables
            // before it are already cleared and the method returns false.
            fmrti.executeDeleteWithoutDetachingEntities();
            tt.executeDeleteWithoutDetachingEntities();
            rt.executeDeleteWithoutDetachingEntities();
            multiQRScanTokenTableDeleteQuery.executeDeleteWithoutDetachingEntities();
            dqicit.executeDeleteWithoutDetachingEntities();
            dqsct.executeDeleteWithoutDetachingEntities();
            dqrtt.executeDeleteWithoutDetachingEntities();
            dqrft.executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "DeleteInstallerConsumerInfo");
            return false;
        }
    }

    // Removes every stored part of one multi-part QR token for the registration, whatever the part
    // index. It returns false only when an exception is thrown.
    public static boolean DeleteMultiQRToken(long appRegistrationId, long transactionNo) {
        try {
            DeleteQuery<MultiQRScanTokenTable> multiQRScanTokenTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao()
                    .queryBuilder()
                    .where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(appRegistrationId),
                            MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(transactionNo))
                    .buildDelete();
            multiQRScanTokenTableDeleteQuery.executeDeleteWithoutDetachingEntities();

            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    public static void DeleteNotificationsForActiveAppRegId() {
        // This is 0 when no user is loaded; both conditions below then match registration 0 only.
        long activeAppRegistrationId = GetActiveAppRegistrationID();
        QueryBuilder<NotificationTable> notificationQueryBuilder = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder();
        Property appRegistrationIdProperty = NotificationTableDao.Properties.AppRegistrationID;
        // whereOr joins the two equalities with OR. For example, with an active id of 42, rows
        // stored under 42 and rows stored under 0 are both removed, while rows of other users
        // stay. There is no catch.
        DeleteQuery<NotificationTable> notificationTableDeleteQuery = notificationQueryBuilder
                .whereOr(appRegistrationIdProperty.eq(activeAppRegistrationId),
                        appRegistrationIdProperty.eq(0))
                .buildDelete();
        notificationTableDeleteQuery.executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteOfflineUserIfAny() {
        // Runs before the offline rows are gone, so the guest row is still found and its data in
        // the other tables is removed. An exception here skips the delete below.
        DeleteConsumerByAppRegistrationId(0L, null);

        // This then removes every remaining consumer row typed as an offline consumer, whatever
        // its registration id; the call above only reaches dependent data stored under
        // registration 0.
        DeleteQuery<ConsumerInfoTable> ciDelete =
                SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.AppUserType.eq(Enums.AppUserType.OfflineConsumer.getValue()))
                        .buildDelete();
        ciDelete.executeDeleteWithoutDetachingEntities();
    }

    // Matches on the merchant transaction id alone, across all registrations, so every row
    // carrying that id is removed. Returns false only when an exception is thrown.
    public static boolean DeletePaymentHistoryByMerchantTransId(String merchantTransId) {
        try {
            DeleteQuery<PaymentTransactionTable> dqptt =
                    SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantTransId))
                            .buildDelete();
            dqptt.executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    // Removes secondary consumer rows by their request id across all primary registrations. There
    // is no catch, so errors reach the caller.
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long appRequestRegistrationId) {
        DeleteQuery<SecondaryConsumerInfoTable> scidit =
                SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(appRequestRegistrationId))
                        .buildDelete();
        scidit.executeDeleteWithoutDetachingEntities();
    }

    // Removes all sub-token rows of one transaction within one registration. Errors are logged and
    // never thrown, so callers cannot detect a failed cleanup.
    public static void DeleteSubTokenInfoRecord(long appReistrationId, long transNo) {
        try {
            DeleteQuery<ConsumerMultipleTokenInfoTable> multiTokenTransaction =
                    SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder().where(ConsumerMultipleTokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                            ConsumerMultipleTokenInfoTableDao.Properties.TransactionNo.eq(transNo))
                            .buildDelete();
            multiTokenTransaction.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Timber.e(ex, "DeleteSubTokenInfoRecord");
        }
    }

    // Cascades one registration's data across every per-user table, starting with its app info
    // row. There is no catch and no transaction: the first delete that throws stops the run and
    // reaches the caller, with the earlier tables already cleared.
    private static void DeleteUserByAppRegistrationId(long appRegistrationId) {
        DeleteQuery<AppInfoTable> ai = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().queryBuilder().where(AppInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<MeterConnectionInfoTable> dmfci = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<TokenInfoTable> ti = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<RechargeInfoTable> rt = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).buildDelete();
        DeleteQuery<ReissueTokenInfoTable> rtt = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().where(ReissueTokenInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).buildDelete();

        DeleteQuery<PaymentTransactionTable> ptt = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<MeterReadingTable> mrt = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<MeterEventsTable> met = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().where(MeterEventsTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();

        // Notifications stored under registration 0 are deleted together with the user's own,
        // whichever user is removed.
        DeleteQuery<NotificationTable> nt = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(appRegistrationId),
                NotificationTableDao.Properties.AppRegistrationID.eq(0)).buildDelete();

        DeleteQuery<SecondaryConsumerInfoTable> scidit =
                SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(appRegistrationId))
                        .buildDelete();

        DeleteQuery<InstallerConsumerInfoTable> icit =
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .buildDelete();

        DeleteQuery<IHDMeterReadingTable> imitd =
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .buildDelete();

        // AppSettings has no registration filter, so removing any single user also removes the
        // whole settings table, including the stored push token, its sync flag and the version
        // status.
        DeleteQuery<AppSettingsTable> dqast = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder()
                .buildDelete();

        DeleteQuery<ConsumerQuickRechargeSettings> consumerQuickRechargeSettingsDeleteQuery = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().
                where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(appRegistrationId)).buildDelete();

        DeleteQuery<InstallationHistoryTable> installationHistoryTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao()
                .queryBuilder()
                .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<InstallerMeterReadingTable> installerMeterReadingDeleteQuery = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao()
                .queryBuilder()
                .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<InstallerMeterRemovalTable> installerMeterRemovalTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao()
                .queryBuilder()
                .where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();


        DeleteQuery<MultiTokenInfoTable> multiTokenInfoTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao()
                .queryBuilder()
                .where(MultiTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<ConsumerSettingsTable> consumerSettingsUpdate = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao()
                .queryBuilder()
                .where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<ConsumerMultipleTokenInfoTable> multiTokenTransaction = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao()
                .queryBuilder()
                .where(ConsumerMultipleTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<NumericParamInfoTable> numericParamInfoTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao()
                .queryBuilder()
                .where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<GasMeterHistoryTable> gasMeterHistoryTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao()
                .queryBuilder()
                .where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<GasMeterReadingTable> gasMeterReadingTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                .queryBuilder()
                .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<MultiQRScanTokenTable> multiQRScanTokenTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao()
                .queryBuilder()
                .where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<SupplierCurrencyModeInfoTable> currencyModeInfoTableDeleteQuery = SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().queryBuilder()
                .where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<RetainTokenInfoTable> rptt = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder()
                .where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<RefundTokenInfoTable> rft = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<SupplyControlTokenInfoTable> sct = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<InstallerLoadLimitConfigurationTable> installerLoadLimitConfigurationTableDeleteQuery = SumoProgram.getInstance().getDaoSession().
                getInstallerLoadLimitConfigurationTableDao().queryBuilder()
                .where(InstallerLoadLimitConfigurationTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();

        DeleteQuery<TokenMonthInfoTable> created_on = SumoProgram.getInstance().getDaoSession().getTokenMonthInfoTableDao().queryBuilder()
                .where(TokenMonthInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();
        // The execute order matches the build order above. The app info row goes first, so if a
        // later delete throws, the registration has already lost its app info row.
        ai.executeDeleteWithoutDetachingEntities();
        dmfci.executeDeleteWithoutDetachingEntities();
        ti.executeDeleteWithoutDetachingEntities();
        rt.executeDeleteWithoutDetachingEntities();
        rtt.executeDeleteWithoutDetachingEntities();
        ptt.executeDeleteWithoutDetachingEntities();
        mrt.executeDeleteWithoutDetachingEntities();
        met.executeDeleteWithoutDetachingEntities();
        nt.executeDeleteWithoutDetachingEntities();
        scidit.executeDeleteWithoutDetachingEntities();
        icit.executeDeleteWithoutDetachingEntities();
        dqast.executeDeleteWithoutDetachingEntities();
        imitd.executeDeleteWithoutDetachingEntities();
        consumerQuickRechargeSettingsDeleteQuery.executeDeleteWithoutDetachingEntities();
        installationHistoryTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        installerMeterReadingDeleteQuery.executeDeleteWithoutDetachingEntities();
        installerMeterRemovalTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        multiTokenInfoTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        consumerSettingsUpdate.executeDeleteWithoutDetachingEntities();
        multiTokenTransaction.executeDeleteWithoutDetachingEntities();
        numericParamInfoTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        gasMeterHistoryTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        gasMeterReadingTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        multiQRScanTokenTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        currencyModeInfoTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        rptt.executeDeleteWithoutDetachingEntities();
        rft.executeDeleteWithoutDetachingEntities();
        sct.executeDeleteWithoutDetachingEntities();
        installerLoadLimitConfigurationTableDeleteQuery.executeDeleteWithoutDetachingEntities();
        created_on.executeDeleteWithoutDetachingEntities();

    }

    // Seeds the token rejection reason table once, mapping codes 101 to 114 in order to the first
    // fourteen strings and code 121 to the fifteenth. Each row is stamped with the current date.
    // Errors are printed and the rows inserted before the failure remain.
    public static void FillTokenRejectionReasonTable(Context context){
        //fill token rejection reason table if not done previously.
        if (!IsRejectionTableFilled()){
            try {
                // The list order must match the loop below: index 0 belongs to code 101, index 13
                // to code 114, and the last entry to code 121.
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
                // i runs from 101 to 114, which is fourteen passes, while index runs from 0 to 13
                // in step; for example, i = 105 reads index 4.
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
                // size() - 1 is index 14, the reason121 string, the only entry the loop above
                // never reads.
                rejectionInfo.setRejectionReason(rejectionReason.get(rejectionReason.size()-1));
                rejectionInfo.setTimestamp(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().insert(rejectionInfo);

            } catch (Exception ex){
                // IsRejectionTableFilled counts rows, so a run that fails after two or more
                // inserts is treated as done and is not retried by a later call.
                ex.printStackTrace();
            }
        }
    }

    // Returns the registration id of the signed-in user, or 0 when none is found. The cached app
    // info row wins; otherwise GetAppUser loads the session, which sets mAppInfoDTO on most paths,
    // and the default installer or consumer entry supplies the id.
    public static long GetActiveAppRegistrationID() {

        long value = 0;

        if (mAppInfoDTO != null) {
            value = mAppInfoDTO.getAppRegistrationId();
        } else {
            AppUserDTO appUserDTO = GetAppUser();
            if (appUserDTO != null) {
                // LTCTMeterLogin and any other type not listed fall through the switch, so the
                // result stays 0.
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

    // Looks up the event row by meter number only, not by registration. A null meter number
    // returns null without querying, and two registrations holding the same meter make unique()
    // throw DaoException to the caller.
    public static MeterEventsTable GetActiveMeterEvents(String meterNo){
        if(meterNo!=null) {
            MeterEventsTable meterEvents=SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder()
                    .where(MeterEventsTableDao.Properties.MeterNo.eq(meterNo)).build().unique();

            return meterEvents;
        } else {
            return null;
        }

        }

    // Returns every stored meter connection row of all registrations, or null when the query
    // throws, so callers must handle null as well as an empty list.
    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation(){
        try {
            List<MeterConnectionInfoTable> meterConnectionInfoTableList = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().build().list();
            return meterConnectionInfoTableList;
        } catch (Exception ex){
            return null;
        }
    }

    // Reads the token from the first settings row and returns null when the table is empty or the
    // column is null. The settings writers delete all rows before inserting, which keeps the table
    // at one row.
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

    // Reads the request id from the installer or consumer table depending on the type. Offline,
    // LTCT and any other unlisted type return 0, as does a missing row, and two matching rows make
    // unique() throw to the caller.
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

    // Returns the first settings row, or null when there is none.
    public static AppSettingsTable GetAppSettings() {
        AppSettingsTable returnValue = null;

        List<AppSettingsTable> settings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();

        if (settings != null && settings.size() > 0) {
            returnValue = settings.get(0);
        }

        return returnValue;
    }

    // Builds the cached session on the first call and returns the same object on later calls. With
    // an app info row, its user type picks the installer or consumer loader. Without one, consumer
    // rows are tried first, then installer rows, and on success UpdateAppInfo writes a new app
    // info row so later calls take the first path.
    public static AppUserDTO GetAppUser() {
        if (mAppUserDTO == null) {
            // loadAll reads every app info row but only the first is used; UpdateAppInfo deletes
            // all rows before inserting, so normally there is one.
            List<AppInfoTable> appInfoList = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().loadAll();
            if (appInfoList != null && appInfoList.size() > 0) {
                mAppInfoDTO = appInfoList.get(0);

                // A stored type that none of the cases cover leaves mAppUserDTO null, and because
                // the cache stays null the next call runs this whole load again.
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
                        // All consumer-like types share one loader, and the user type from the app
                        // info row is then copied onto the session.
                        mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());

                        if (mAppUserDTO != null) {
                            mAppUserDTO.appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                        }
                        break;
                }
            }
            else {
                // Passing 0 marks as default only a consumer stored under registration 0, which is
                // the guest row that InsertGuestUser writes.
                mAppUserDTO = GetConsumerSession((long) 0);

                if (mAppUserDTO != null) {
                    ConsumerAppDTO consumerAppDTO = mAppUserDTO.getDefaultConsumerSession();

                    if (consumerAppDTO != null) {
                        mAppUserDTO.appUserType = consumerAppDTO.appUserType;

                        UpdateAppInfo(mAppUserDTO.appUserType, consumerAppDTO.appRegistrationId);
                    }
                    else {
                        // Consumer rows exist but no default entry was found, so the user is
                        // treated as absent and the installer table is not tried on this call.
                        mAppUserDTO = null;
                    }
                }
                else {
                    // Reached only when there are no consumer rows at all.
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

    // Decrypts and parses the captions JSON of every consumer row of the registration. Each row
    // overwrites the previous result, so the last row in Captions order wins. With no rows, the
    // returned DTO carries a new empty MobileSupplierCaptions; Gson returns null for null JSON
    // text.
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

    // An empty service point number returns every consumer row. Otherwise it returns rows whose
    // stored ServicePointNo equals the argument; InsertConsumer stores that column encrypted, so
    // callers must pass the encrypted form to get any matches. A null argument throws
    // NullPointerException at isEmpty.
    public static List<ConsumerInfoTable> GetConsumerApp(String servicePointNo) {
        if (servicePointNo.isEmpty()) {
            return SumoProgram
                    .getInstance()
                    .getDaoSession()
                    .getConsumerInfoTableDao()
                    .queryBuilder()
                    .list();

        } else {
            return SumoProgram.getInstance()
                    .getDaoSession()
                    .getConsumerInfoTableDao()
                    .queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(servicePointNo))
                    .orderAsc(ConsumerInfoTableDao.Properties.MobileWebHostSecrets)
                    .list();
        }
    }

    // Returns at most one reissued token of the active registration: the highest transaction
    // number, with ties broken by the latest issue date. The list is empty when none exists.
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

    // Same as GetConsumerLatestSyncedToken but limited to one meter serial number, so it returns
    // at most one reissued token for that meter.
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

    // Consumer rows of one registration, sorted on the stored Captions text; InsertConsumer writes
    // that column encrypted, so the order follows the stored values, not readable captions.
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

    // Returns the registration's quick recharge settings, or null when there is no row or the
    // query throws, for example when two rows share the registration.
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

    // Builds one AppUserDTO from every consumer row in the table, not just the given registration;
    // the argument only decides which entry gets isDefault. Returns null when the table is empty.
    // Each text field is decrypted from its stored form.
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

            // The user-level phone and country code come from the first row only, even when later
            // rows store other values.
            appUserDTO.phoneNo = encryptData.decrypt(dbConsumerModelList.get(0).getPhoneNo());
            appUserDTO.countryCode = encryptData.decrypt(dbConsumerModelList.get(0).getCountryCode());


            for (ConsumerInfoTable infoTable : dbConsumerModelList) {
                consumerAppDTO = new ConsumerAppDTO();
                consumerAppDTO.appRegistrationId = infoTable.getAppRegistrationID();
                consumerAppDTO.appRequestId = infoTable.getAppRequestId();
                consumerAppDTO.apiUrl = encryptData.decrypt(infoTable.getApiUrl());
                // Names are decrypted first and then capitalised word by word, since stored values
                // are encrypted.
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
                // Connection mode is the one enum column here read through a null check; the enum
                // columns above are converted directly from the stored values.
                if (infoTable.getConnectionMode() != null ) {
                    consumerAppDTO.connectionMode =  ApiEnums.ConnectionMode.valueOf(infoTable.getConnectionMode().intValue());
                }
                consumerAppDTO.tempConnectionEndDateTime = infoTable.getTempConnectionEndDate();

                // Meter data is attached only for DLMS Bluetooth consumers, read through
                // Shared.getMeterReadingFromAppDb for that registration.
                if (consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS) {
                    consumerAppDTO.meterData = Shared.getMeterReadingFromAppDb(infoTable.getAppRegistrationID());
                }

                // For example, an argument of 0 flags only the consumer stored under registration
                // 0, and an argument matching no row leaves every entry non-default.
                if (consumerAppDTO.appRegistrationId == activeAppRegistrationID) {
                    consumerAppDTO.isDefault = true;
                }

                consumerAppDTO.connectionName = encryptData.decrypt(infoTable.getConnectionName());
                // This is null when no currency row exists or the lookup throws, and
                // supplierCurrencyInfoDTO then stays unset.
                SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = GetSupplierCurrencyInfo(infoTable.getAppRegistrationID());

                if (supplierCurrencyModeInfoTable != null) {
                    consumerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                }

                // Vend limits come from the first numeric parameter row of the registration and
                // the decrypted currency multiplier. If the multiplier text does not parse as a
                // number, Double.valueOf throws, the error is logged, and the consumer is still
                // added, only without limits.
                try {
                    List<NumericParamInfoTable> numericParamsList = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder()
                            .where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(infoTable.getAppRegistrationID())).build().list();

                    if (numericParamsList != null && numericParamsList.size() > 0) {
                        NumericParamInfoTable infoTable2 = numericParamsList.get(0);
                        consumerAppDTO.appVendAmountInfoDTO = Shared.getVendLimits(infoTable2,
                                Double.valueOf(encryptData.decrypt(infoTable.getCurrencyMultiplier())));
                    }
                }
                catch(Exception ex) {
                    Timber.e(ex);
                }

                appUserDTO.consumerAppDTOList.add(consumerAppDTO);

                // Maps each registration id to its API URL. Hashtable rejects null values, so a
                // null apiUrl throws NullPointerException here, which this method does not catch,
                // and the whole build stops.
                appUserDTO.baseUrlHashTable.put(consumerAppDTO.appRegistrationId, consumerAppDTO.apiUrl);
            }
        }

        return appUserDTO;
    }

    // Returns the registration's settings row, or null when there is none or the query throws,
    // which includes two rows matching.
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

    // All tokens of the active registration not marked for deletion, with the highest transaction
    // number first and then the latest issue date.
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

    // Same as GetConsumerTokenList but limited to one meter serial number.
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

    // Null when no row exists; two rows for the registration make unique() throw DaoException to
    // the caller.
    public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
        ConsumerInfoTable consumerInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();

        return consumerInfoTable;
    }

    // Null when no row exists; two rows for the registration make unique() throw DaoException to
    // the caller.
    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        InstallerInfoTable installerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).build().unique();

        return installerInfoTable;
    }

    // Searches across every registration, so transaction numbers are treated as unique on their
    // own; a duplicate makes unique() throw.
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(long transactionNumber) {
        TokenInfoTable tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber)).build().unique();

        return tokenInfoTable;
    }

    // A positive transaction number is tried first, and only otherwise the token string. For
    // example, (57, anything) searches by number alone, (0, a token) searches by token, and (0,
    // null or empty) returns null without querying.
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

    // For consumer types, returns the stored BleKey as is, still encrypted. For installers,
    // decrypts the key of the first installer consumer under the first installer with this request
    // id. A null type, any other type or no matching rows return null; the starting empty string
    // is never returned.
    public static String GetEncryptedBleKeyByAppRequestId(long appRequestId, Enums.AppUserType type) {
        String tempBleKey = "";
        List<InstallerInfoTable> tempInstallerInfoList = null;
        List<InstallerConsumerInfoTable> tempInstallerConsumerInfoList = null;
        List<ConsumerInfoTable> tempConsumerInfoList = null;

        if (type != null) {

            switch (type){

                case RegisteredConsumer:
                case SecondaryConsumer:

                    tempConsumerInfoList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                                .queryBuilder()
                                .where(ConsumerInfoTableDao.Properties.AppRequestId.eq(appRequestId))
                                .build().list();

                    if(tempConsumerInfoList != null){

                        if(tempConsumerInfoList.size() > 0){

                            tempBleKey = tempConsumerInfoList.get(0).getBleKey();
                            return  tempBleKey;
                        }
                    }

                    break;

                case Installer:

                    Encryption encryption = new Encryption();

                    tempInstallerInfoList = SumoProgram.getInstance().getDaoSession()
                            .getInstallerInfoTableDao()
                            .queryBuilder().where(InstallerInfoTableDao.Properties.AppRequestId.eq(appRequestId))
                            .build().list();

                    if(tempInstallerInfoList != null){

                        if(tempInstallerInfoList.size() > 0){


                            tempInstallerConsumerInfoList = SumoProgram.getInstance().getDaoSession()
                                    .getInstallerConsumerInfoTableDao()
                                    .queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(tempInstallerInfoList.get(0).getAppRegistrationId()))
                                    .build().list();

                            if(tempInstallerConsumerInfoList != null){

                                if(tempInstallerConsumerInfoList.size() > 0) {

                                    tempBleKey = encryption.decrypt(tempInstallerConsumerInfoList.get(0).getBleKey());
                                    return tempBleKey;
                                }
                            }
                        }
                    }

                    break;
            }
        }

        return null;
    }

    // Returns every history snapshot of the registration, highest HistoryIndex first, or null when
    // the query throws. InsertGasHistoricalSnapshots uses this list to skip indexes already
    // stored.
    public static List<GasMeterHistoryTable> GetGasHistoricalSnapshots(final long appRegistrationId){

        try {

            List<GasMeterHistoryTable> tempList;

            tempList = SumoProgram.getInstance().getDaoSession()
                    .getGasMeterHistoryTableDao()
                    .queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(GasMeterHistoryTableDao.Properties.HistoryIndex)
                    .list();

            if(tempList == null){

                return null;
            }

            return tempList;

        }catch (Exception e){

            return null;
        }

    }

    // Readings of the registration whose current snapshot is not synced, newest first. notEq(true)
    // is a SQL comparison, so a row with a NULL flag is not returned. Null on error.
    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings(final long appRegistrationId){

        try {

            List<GasMeterReadingTable> currentReading = null;

            currentReading = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                    .queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),GasMeterReadingTableDao.Properties.IsCurrentSnapshotSynced.notEq(true))
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .list();

            if(currentReading == null){

                return null;
            }

            return currentReading;

        }catch (Exception e){

            return null;
        }

    }

    // Returns the single IHD reading row of the registration, or null when there is none or the
    // query throws, which includes duplicates.
    public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(final long appRegistrationId){

        try {

            IHDMeterReadingTable meterReading = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao()
                    .queryBuilder()
                    .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .unique();

            if(meterReading == null){

                return null;
            }

            return meterReading;

        }catch (Exception e){

            e.printStackTrace();
            return null;
        }
    }

    // Every payment row of the active registration whose status is anything other than Success,
    // which includes pending and cancelled ones, ordered by merchant transaction id descending.
    // There is no catch.
    public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory(){

        List<PaymentTransactionTable> historyList = null;

        final long appRegistrationId = DBHelper.GetActiveAppRegistrationID();

        historyList = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        PaymentTransactionTableDao.Properties.Status.notEq(ApiEnums.ReturnCodes.Success.getValue()))
                        .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                        .build().list();

        return historyList;
    }

    // Matches across all registrations; a non-success row returns, a Success row or no row gives
    // null, and two non-success rows for the id make unique() throw.
    public static PaymentTransactionTable GetIncompletePaymentTransactionHistoryByMerchantId(String merchantTransId){

        final PaymentTransactionTable incompleteTransactionDetails = SumoProgram.getInstance()
                .getDaoSession()
                .getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantTransId),PaymentTransactionTableDao.Properties.Status.notEq(ApiEnums.ReturnCodes.Success.getValue()))
                .build().unique();

        return incompleteTransactionDetails;
    }

    // Install history rows matching registration, service point and meter number, highest job id
    // first; null when the query throws.
    public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegistrationId , String servicePoint , String meterSerialNumber){

        try {

            List<InstallationHistoryTable> installationHistoryTables =  SumoProgram.getInstance().getDaoSession()
                    .getInstallationHistoryTableDao()
                    .queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallationHistoryTableDao.Properties.ServicePointNo.eq(servicePoint),
                    InstallationHistoryTableDao.Properties.MeterNo.eq(meterSerialNumber))
                    .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                    .list();
            return installationHistoryTables;

        }catch (Exception e){

            e.printStackTrace();
            return  null;
        }
    }

    // A positive job id narrows the result to that job; a null or non-positive id returns every
    // record of the registration. Both branches order by job id descending and return null when
    // the query throws.
    public static List<InstallationHistoryTable> GetInstallationJobRecords(long appRegistrationId , Long jobId){

        try {

            List<InstallationHistoryTable> installationHistoryTables = null;

            if(jobId != null && jobId > 0){

                installationHistoryTables = SumoProgram.getInstance().getDaoSession()
                        .getInstallationHistoryTableDao()
                        .queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),InstallationHistoryTableDao.Properties.JobId.eq(jobId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            }
            else {

                installationHistoryTables = SumoProgram.getInstance().getDaoSession()
                        .getInstallationHistoryTableDao()
                        .queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            }

            return installationHistoryTables;

        }catch (Exception e){

            e.printStackTrace();
            return  null;
        }
    }


    // Searches by job id alone, across registrations; a duplicate job id makes unique() throw
    // DaoException to the caller.
    public static InstallationHistoryTable GetInstallationRecord(Long jobId){

        InstallationHistoryTable installationRecord = SumoProgram.getInstance().getDaoSession()
                .getInstallationHistoryTableDao()
                .queryBuilder()
                .where(InstallationHistoryTableDao.Properties.JobId.eq(jobId)).unique();

        if(installationRecord != null){

            return installationRecord;
        }

       return null;
    }

    // Matches registration and meter number without supply type, so a meter stored for two supply
    // types makes unique() throw.
    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId,String meterNumber) {

        InstallerConsumerInfoTable installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession()
                .getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNumber))
                .unique();

        return installerConsumerInfoTable;
    }

    // At most one reissued token for the meter and supply type: highest transaction number first,
    // then latest issue date. A null supplyType throws NullPointerException at getValue.
    public static List<TokenInfoTable> GetInstallerConsumerLatestReIssueVendList(long appRegistrationId, String meterSerialNumber, ApiEnums.SupplyType supplyType){

        List<TokenInfoTable> tokenInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                        TokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()) ,TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();

        return tokenInfoTableList;
    }



    // Readings for one installer consumer, newest reading date first; null when the query throws.
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId) {

        List<InstallerMeterReadingTable> installerMeterReadingTables = null;

        try {

           installerMeterReadingTables = SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerMeterReadingTableDao.Properties.LocalId.eq(localId))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();

            return installerMeterReadingTables;

        } catch (Exception e) {

            Timber.e(e,"GetInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    // Tokens still waiting to reach the meter: the status is not one of the accepted or duplicate
    // messages and not one of the three bitmask names, all compared as text. readingId is matched
    // against the LocalId column. A row with NULL status or token string is never returned,
    // because each test is a SQL comparison. Oldest transaction first.
    public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long readingId, String meterSerialNumber){

        List<TokenInfoTable> tokenInfoTableList = null;

            tokenInfoTableList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder()
                    .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                            TokenInfoTableDao.Properties.LocalId.eq(readingId),
                            TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.","Token(s) rejected due to duplicate token.",
                                    TokenTransferBitMask.Transaction_Successful.toString(),
                                    TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                    TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
                            TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                            TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                    .orderAsc(TokenInfoTableDao.Properties.TransactionNumber)
                    .orderAsc(TokenInfoTableDao.Properties.TokenIssueDate)
                    .list();


        return tokenInfoTableList;
    }


    // Every token of the meter and supply type not marked for deletion, newest transaction number
    // first. There is no catch.
    public static List<TokenInfoTable> GetInstallerReIssueVendList(long appRegistrationId, String meterSerialNumber , ApiEnums.SupplyType supplyType){

        List<TokenInfoTable> tokenInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                        TokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                        .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate).list();

        return tokenInfoTableList;

    }

    // Builds one AppUserDTO from every installer row in the table; the argument only decides which
    // entry gets isDefault. Returns null when the table is empty. The user-level phone and country
    // code come from the first row.
    private static AppUserDTO GetInstallerSession(long currentAppRegistrationId){

        AppUserDTO appUserDTO = null;
        List<InstallerInfoTable> installerInfoTable = SumoProgram.getInstance()
                .getDaoSession().getInstallerInfoTableDao()
                .queryBuilder().build().list();

        if (installerInfoTable != null) {

            if (installerInfoTable.size() > 0) {

                Encryption encryption = new Encryption();
                appUserDTO = new AppUserDTO();
                appUserDTO.appUserType = Enums.AppUserType.Installer;
                appUserDTO.installerAppDTOList = new ArrayList<>();
                appUserDTO.baseUrlHashTable = new Hashtable<Long, String>();
                appUserDTO.phoneNo = encryption.decrypt(installerInfoTable.get(0).getPhoneNo());
                appUserDTO.countryCode = encryption.decrypt(installerInfoTable.get(0).getCountryCode());

                for(InstallerInfoTable installerInfo : installerInfoTable){

                    InstallerAppDTO installerAppDTO = new InstallerAppDTO();
                    installerAppDTO.appRegistrationId = installerInfo.getAppRegistrationId();
                    installerAppDTO.appRequestId = installerInfo.getAppRequestId();
                    installerAppDTO.apiUrl = encryption.decrypt(installerInfo.getApiUrl());
                    installerAppDTO.installerName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfo.getInstallerName())) ;
                    installerAppDTO.phoneNo = encryption.decrypt(installerInfo.getPhoneNo());
                    installerAppDTO.displayPhoneNo = Utils.maskPhoneNumber(installerAppDTO.phoneNo);
                    installerAppDTO.supplierName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfo.getSupplierName()));
                    installerAppDTO.highCurrencySymbol = encryption.decrypt(installerInfo.getHighCurrencySymbol());
                    installerAppDTO.highCurrencyDescription = encryption.decrypt(installerInfo.getHighCurrencyDescription());
                    installerAppDTO.lowCurrencySymbol = encryption.decrypt(installerInfo.getLowCurrencySymbol());
                    installerAppDTO.lowCurrencyDescription = encryption.decrypt(installerInfo.getLowCurrencyDescription());
                    installerAppDTO.userId = encryption.decrypt(installerInfo.getUserID());
                    installerAppDTO.crypticSessionPassword = encryption.decrypt(installerInfo.getSession());
                    installerAppDTO.menuCsv = encryption.decrypt(installerInfo.getMenuString());
                    installerAppDTO.logoBytes = installerInfo.getImageData();
                    installerAppDTO.supportedSupply = ApiEnums.SupportedSupply.valueOf(installerInfo.getSupportedSupplyType());
                    installerAppDTO.currencyMultiplier = encryption.decrypt(installerInfo.getCurrencyMultiplier());
                    installerAppDTO.electricityKNoCaption = encryption.decrypt(installerInfo.getElectricityCaption());
                    installerAppDTO.gasKNoCaption = encryption.decrypt(installerInfo.getGasCaption());
                    installerAppDTO.heatKNoCaption = encryption.decrypt(installerInfo.getHeatCaption());
                    installerAppDTO.supplierDateFormat = encryption.decrypt(installerInfo.getSupplierDateFormat());
                    installerAppDTO.supplierDateTimeFormat = encryption.decrypt(installerInfo.getSupplierDateTimeFormat());
                    installerAppDTO.supplierHelpLineNo = encryption.decrypt(installerInfo.getSupplierHelplineNo());
                    installerAppDTO.supplierSupportEmail = encryption.decrypt(installerInfo.getSupplierSupportEmail());
                    installerAppDTO.supplierShortCode = encryption.decrypt(installerInfo.getSupplierSortCode());
                    SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = GetSupplierCurrencyInfo(installerInfo.getAppRegistrationId());
                    if(supplierCurrencyModeInfoTable != null){

                        installerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                    }

                    // For example, an argument of 0 flags no entry, since
                    // InsertInstallerConsumerInfo and the login path only store installers with
                    // real registration ids.
                    if(installerInfo.getAppRegistrationId() == currentAppRegistrationId){
                        installerAppDTO.isDefault = true;
                    }

                    installerAppDTO.lastStatusCheckDate = installerInfo.getLastCheckStatusDate();
                    installerAppDTO.isAccountExpired = installerInfo.getIsAccountExpired();
                    installerAppDTO.SupportedRefundPaymentModeCsv = installerInfo.getRefundPaymentModeCsv();
                    appUserDTO.installerAppDTOList.add(installerAppDTO);
                    // As in GetConsumerSession, a null apiUrl makes Hashtable.put throw
                    // NullPointerException, which is not caught here.
                    appUserDTO.baseUrlHashTable.put(installerAppDTO.appRegistrationId, installerAppDTO.apiUrl);
                }
            }
        }

        return appUserDTO;

    }




    // Returns the installer consumer with this local id under the registration, or null when
    // absent.
    public static InstallerConsumerInfoTable GetInstallerSpecificConsumer(long appRegistrationId,long localId) {

        InstallerConsumerInfoTable installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession()
                .getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId))
                .unique();

        return installerConsumerInfoTable;
    }

    // Every installer consumer of the registration, sorted by service point number.
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {

        List<InstallerConsumerInfoTable> installerConsumerInfoTableList;
        installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderAsc(InstallerConsumerInfoTableDao.Properties.ServicePointNumber)
                .list();

        return installerConsumerInfoTableList;
    }

    // Returns the one connection row of the registration, or null; a second row makes unique()
    // throw to the caller.
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(final long appRegistrationId) {

        MeterConnectionInfoTable meterConnectionInfoTable = SumoProgram.getInstance().getDaoSession()
                .getMeterConnectionInfoTableDao().queryBuilder()
                .where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .build().unique();

        return meterConnectionInfoTable;

    }

    public static RechargeInfoTable GetLastSuccessfulRechargeLog(final long appServerRegistrationId) {

        RechargeInfoTable rechargeInfoTable = null;

        try {

            // limit(1) after ordering by sent time keeps unique() from throwing when several
            // accepted rows exist, so this returns the latest one, or null when none exist or the
            // query throws.
            rechargeInfoTable = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao()
                    .queryBuilder()
                    .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appServerRegistrationId), RechargeInfoTableDao.Properties.TransactionStatus.eq(Enums.TokenTransactionStatus.Accepted.getValue()))
                    .orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime)
                    .limit(1)
                    .unique();

            return rechargeInfoTable;

        } catch (Exception e) {

            return null;
        }
    }


    // Accepted tokens for the meter with a real token string and a non-zero amount, newest issue
    // date first. Rows with NULL in any compared column are left out by SQL comparison rules.
    public static List<TokenInfoTable> GetLastSuccessfulTokenSentLog(final long appRegistrationId, String meterSerialNumber) {

        List<TokenInfoTable> listTemp = SumoProgram.getInstance().getDaoSession()
                .getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                        TokenInfoTableDao.Properties.Status.eq("Token(s) accepted."),
                        TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),TokenInfoTableDao.Properties.Amount.notEq(0))
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();

        return listTemp;
    }

    public static List<GasMeterReadingTable> GetLastnMeterReading(final long appRegistrationId , int count){

        try {

            List<GasMeterReadingTable> currentReading = null;

            // Newest readings of the registration first. For example, count 3 returns at most the
            // last three, count 0 returns none, and SQLite treats a negative limit as no limit.
            // Null when the query throws.
            currentReading = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                    .queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .limit(count)
                    .list();

            if(currentReading == null){

                return null;
            }

            return currentReading;

        }catch (Exception e){

            return null;
        }

    }

    public static List<MeterResetTokenInfoTable> GetLatestMeterResetTokenList(long appRegistrationId, long selectedLocalId){

        List<MeterResetTokenInfoTable> meterResetTokenInfoTables = null;

        // A positive local id narrows the result to that consumer; otherwise the newest reset
        // token of the whole registration is returned. Ties on transaction id are broken by issue
        // date.
        if(selectedLocalId > 0){

            meterResetTokenInfoTables =   SumoProgram.getInstance().getDaoSession()
                    .getMeterResetTokenInfoTableDao()
                    .queryBuilder()
                    .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),MeterResetTokenInfoTableDao.Properties.LocalId.eq(selectedLocalId))
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                    .limit(1)
                    .list();
        }
        else {

            meterResetTokenInfoTables =   SumoProgram.getInstance().getDaoSession()
                    .getMeterResetTokenInfoTableDao()
                    .queryBuilder()
                    .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                    .limit(1)
                    .list();
        }


        return meterResetTokenInfoTables;
    }



    // At most one refund token for the meter and supply type, ordered by transaction id and then
    // issue date, both descending.
    public static List<RefundTokenInfoTable> GetLatestRefundTokenList(long appRegistrationId, String meterSerialNo, ApiEnums.SupplyType supplyType){

        List<RefundTokenInfoTable> refundTokenInfoTables =   SumoProgram.getInstance().getDaoSession()
                .getRefundTokenInfoTableDao()
                .queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),RefundTokenInfoTableDao.Properties.MeterNo.eq(meterSerialNo),RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                .orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
                .limit(1)
                .list();

        return refundTokenInfoTables;
    }

    // At most one retain token for the meter and supply type, ordered by transaction id and then
    // issue date, both descending.
    public static List<RetainTokenInfoTable> GetLatestRetainVendList(long currentAppRegistrationId,String meterSerialNumber, ApiEnums.SupplyType supplyType) {

        List<RetainTokenInfoTable> retainTokenInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getRetainTokenInfoTableDao()
                .queryBuilder()
                .where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(currentAppRegistrationId),
                        RetainTokenInfoTableDao.Properties.MeterNo.eq(meterSerialNumber),
                        RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                .orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
                .limit(1)
                .list();



        return retainTokenInfoTableList;
    }

	// A positive LocalId narrows the result to that consumer; otherwise the newest supply control
	// token of the whole registration is returned.
	public static List<SupplyControlTokenInfoTable> GetLatestSupplyControlTokenList(long AppRegistrationID, long LocalId)
	{
		if(LocalId>0)
		{
			return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
					SupplyControlTokenInfoTableDao.Properties.LocalId.eq(LocalId)).orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId).
					orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).limit(1)
					.list();
		}
		return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
				.orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId).
				orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).limit(1)
				.list();
	}
	// Returns the load limit row for the consumer and meter; two matching rows make unique() throw
	// to the caller.
	public static InstallerLoadLimitConfigurationTable GetLoadLimitConfigurationDetails(long appRegistrationID, String MeterNo, long LocalId)
	{
		return SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().queryBuilder().
				where(InstallerLoadLimitConfigurationTableDao.Properties.LocalId.eq(LocalId),
						InstallerLoadLimitConfigurationTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
						InstallerLoadLimitConfigurationTableDao.Properties.MeterNo.eq(MeterNo)).unique();
	}
	// Returns the local id of the first match when it is positive, else 0. list() is used, so
	// duplicates never throw here; only the first row returned counts.
	public static long GetLocalIdByMeterNSupplyType(String meterNo, long appRegistrationID, ApiEnums.SupplyType supplyType)
	{
		List<InstallerConsumerInfoTable> installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession().
				getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
						InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
						InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
				.list();
		if (installerConsumerInfoTable != null && !installerConsumerInfoTable.isEmpty() && installerConsumerInfoTable.get(0).getLocalId() > 0)
		{
			return installerConsumerInfoTable.get(0).getLocalId();
		}
		return 0;
	}
	// Returns the reading for the active registration, meter, month text and reading type; two
	// matches make unique() throw to the caller.
	private static MeterReadingTable GetMeterReadingByMeterNo(String meterSerialNo, String readingMonth, String ReadingType)
	{
		long appRegistrationID = GetActiveAppRegistrationID();
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationID),MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSerialNo)
						, MeterReadingTableDao.Properties.Month.eq(readingMonth), MeterReadingTableDao.Properties.ReadingType.eq(ReadingType))
				.build()
				.unique();
	}
	// Every reading of the registration, newest reading date first.
	public static List<MeterReadingTable> GetMeterReadings(long appRegistrationId)
	{
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
				.orderDesc(MeterReadingTableDao.Properties.ReadingDate)
				.build()
				.list();
	}

	// Readings of one type, matched on the enum's name text as SaveMeterReadInformation stores it.
	public static List<MeterReadingTable> GetMeterReadingsByReadingType(long appRegistrationId,Enums.MeterReadingType meterReadingType)
	{
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId), MeterReadingTableDao.Properties.ReadingType.eq(meterReadingType.toString()))
				.orderDesc(MeterReadingTableDao.Properties.ReadingDate)
				.build()
				.list();
	}
	// Returns the removal job, or null when absent or when the query throws, which includes
	// duplicates.
	public static InstallerMeterRemovalTable GetMeterRemovalJobByJobId(long appRegId, long jobId)
	{
		try {
			return SumoProgram.getInstance().getDaoSession().
					getInstallerMeterRemovalTableDao().queryBuilder()
					.where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegId),
							InstallerMeterRemovalTableDao.Properties.JobId.eq(jobId)).
					unique();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		return null;
	}
	// Every removal job of the registration, most recently modified on the server first; null when
	// the query throws.
	public static List<InstallerMeterRemovalTable> GetMeterRemovalJobRecords(long appRegId)
	{
		try {
			return SumoProgram.getInstance().getDaoSession().
					getInstallerMeterRemovalTableDao().queryBuilder()
					.where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegId)).
					orderDesc(InstallerMeterRemovalTableDao.Properties.LastModifiedServerDate).list();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		return null;
	}

	// Same filters as GetLatestMeterResetTokenList but without the limit, so every matching token
	// is returned.
	public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long AppRegistrationID, long LocalId)
	{
		if(LocalId>0)
		{
			return SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
					MeterResetTokenInfoTableDao.Properties.LocalId.eq(LocalId)).orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId).
					orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
					.list();
		}
		return SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().
				where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
				.orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId).
				orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate).list();
	}
	// Every stored part of one multi-part token, highest part index first. It is not scoped by
	// registration, so the transaction number alone identifies the token.
	public static List<MultiQRScanTokenTable> GetMultiPartQRToken(long TokenTransactionNumber)
	{
		return SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder()
				.where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(TokenTransactionNumber))
				.orderDesc(MultiQRScanTokenTableDao.Properties.TokenIndex).list();
	}
	// Matches meter, transaction number and token string; a duplicate makes unique() throw to the
	// caller.
	public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNumber,long transactionNumber,String token)
	{
		return SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder()
				.where(MultiTokenInfoTableDao.Properties.MeterNumber.eq(meterNumber),
						MultiTokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber),MultiTokenInfoTableDao.Properties.Token.eq(token)).unique();
	}

	// Reading has a side effect: every unread row is marked read and saved one at a time, so the
	// returned objects already show MarkAsRead true and a later call sees no unread rows.
	public static List<NotificationTable> GetNotifications()
	{
		List<NotificationTable> notificationList = SumoProgram.getInstance().getDaoSession()
				.getNotificationTableDao()
				.queryBuilder()
				.orderDesc(NotificationTableDao.Properties.Timestamp)
				.list();

		for(NotificationTable notification : notificationList) {
			if(!notification.getMarkAsRead()) {
				notification.setMarkAsRead(true);
				SumoProgram.getInstance()
						.getDaoSession()
						.getNotificationTableDao()
						.update(notification);
			}
		}

		return notificationList;
	}

	// The given type names are matched against the Title column; results are oldest first.
	public static List<NotificationTable> GetNotificationsByType(List<String> notificationTypeList)
	{
		List<NotificationTable> notificationList = SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
				.queryBuilder()
				.where(NotificationTableDao.Properties.Title.in(notificationTypeList))
				.orderAsc(NotificationTableDao.Properties.Timestamp)
				.list();
		return notificationList;
	}
	// Returns the registration's rows that are either cancelled by the user or still at
	// PaymentRequestInitiated, or null when the query throws.
	public static List<PaymentTransactionTable> GetPaymentCancelledTransactions(long appRegistrationId)
	{
		try {
			// A transaction is in either of the two states, so the status conditions are joined with OR
			return SumoProgram.getInstance().getDaoSession()
					.getPaymentTransactionTableDao()
					.queryBuilder()
					.where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
					.whereOr(PaymentTransactionTableDao.Properties.Status.eq(ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()),
							PaymentTransactionTableDao.Properties.Status.eq(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()))
					.list();
		}
		catch (Exception exp)
		{
			Timber.e(exp, "GetPaymentCancelledTransactions");
		}
		return null;
	}
	// Every pending payment row of every registration, with no ordering; there is no catch.
	public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions()
	{
		return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
				.queryBuilder()
				.where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
				.build()
				.list();
	}
	// Tokens of the registration whose status is not yet reported to the server, skipping pending
	// ones and "--NA--" placeholders; null when the query throws.
	public static List<TokenInfoTable> GetPendingRecordFoundForTokenStatusSyncingToServer(long appRegistrationID)
	{
		try {
			return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
					.where(TokenInfoTableDao.Properties.IsTokenStatusSyncedToServer.eq(false), TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
							TokenInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Pending), TokenInfoTableDao.Properties.TokenString.notEq("--NA--"))
					.build()
					.list();
		}
		catch (Exception exp)
		{
			Timber.e(exp);
		}
		return null;
	}
	// Unprocessed refund tokens for the meter and supply type, ordered by last update, then issue
	// date, then transaction id, all descending.
	public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long AppRegistrationID, String meterNo, ApiEnums.SupplyType supplyType)
	{
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
				RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(Boolean.FALSE))
				.orderDesc(RefundTokenInfoTableDao.Properties.LastUpdatedOn)
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
				.orderDesc(RefundTokenInfoTableDao.Properties.TransactionId).list();
	}

	// The ordering does not reduce the result to one row; unique() throws DaoException when more
	// than one non-final recharge row carries the same token.
	public static RechargeInfoTable GetPendingTokenFromTokenStringForCurrentSession(String tokenString) {
		long appRegID = GetActiveAppRegistrationID();
		return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().
				where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegID),
				RechargeInfoTableDao.Properties.Token.eq(tokenString),
						RechargeInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.", TokenTransferBitMask.Transaction_Successful.toString(), TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(), TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
						RechargeInfoTableDao.Properties.Token.notEq("--NA--")).
				orderDesc(RechargeInfoTableDao.Properties.IssueDate).
				orderDesc(RechargeInfoTableDao.Properties.TransactionID).
				build().
				unique();
	}
	public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long appRegistrationID, String meterSerialNo)
	{
		// For offline consumers the meter serial number argument is ignored and every non-final
		// token of the registration is returned; other types also filter by meter.
		if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer)
		{
			return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().
					where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
							TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.", TokenTransferBitMask.Transaction_Successful.toString(), TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(), TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
							TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false)).
					orderDesc(TokenInfoTableDao.Properties.TransactionNumber).
					orderDesc(TokenInfoTableDao.Properties.TokenIssueDate).
					build().
					list();
		}
		return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().
				where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
						TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
						TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.", TokenTransferBitMask.Transaction_Successful.toString(), TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(), TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
						TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false)).
				orderDesc(TokenInfoTableDao.Properties.TransactionNumber).
				orderDesc(TokenInfoTableDao.Properties.TokenIssueDate).
				build().
				list();
	}
	// Processed refund tokens for the meter and supply type, newest issue date first.
	public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long AppRegistrationID, String meterNo, ApiEnums.SupplyType supplyType)
	{
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
				RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(Boolean.TRUE))
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate).orderDesc(RefundTokenInfoTableDao.Properties.TransactionId).list();
	}
	// Recharge rows of the active registration with a real outcome: status present, not empty, and
	// neither the Pending nor the Clear enum name. Newest sent time first.
	public static List<RechargeInfoTable> GetRechargeHistory()
	{
		long appRegID = GetActiveAppRegistrationID();
		return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().
				where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegID),
						RechargeInfoTableDao.Properties.Status.isNotNull(),
						RechargeInfoTableDao.Properties.Status.notEq(""),
						RechargeInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Pending.toString()),
						RechargeInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Clear.toString()))
				.orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime)
				.list();
	}
	// Consumer rows typed as registered or secondary consumers; the enum ints are wrapped as Long
	// values before matching.
	public static List<ConsumerInfoTable> GetRegisteredConsumerList()
	{
		return SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().
				where(ConsumerInfoTableDao.Properties.AppUserType.in(
						new ArrayList<>(Arrays.asList(
								Long.valueOf(Enums.AppUserType.RegisteredConsumer.getValue()),
								Long.valueOf(Enums.AppUserType.SecondaryConsumer.getValue())))))
				.build()
				.list();
	}
	// Returns the seeded reason for a code, or null for a code FillTokenRejectionReasonTable never
	// inserts, such as 115.
	public static TokenRejectionReasonTable GetRejectionReason(int RejectionCode)
	{
		return SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().where(TokenRejectionReasonTableDao.Properties.RejectionCode.eq(RejectionCode)).unique();
	}
	// Every retain token for the meter and supply type, newest transaction id first.
	public static List<RetainTokenInfoTable> GetRetainTokenList(long AppRegistrationID, String meterNo, ApiEnums.SupplyType supplyType)
	{
		return SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
				RetainTokenInfoTableDao.Properties.MeterNo.eq(meterNo),RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
				.orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
				.orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
				.list();
	}

	// Secondary consumers of the primary registration except cancelled ones, sorted by status
	// value.
	public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long primaryAppRegID)
	{
		return SumoProgram.getInstance().getDaoSession()
				.getSecondaryConsumerInfoTableDao()
				.queryBuilder()
				.where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(primaryAppRegID),
						SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus.notEq(ApiEnums.ConsumerSlaveStatus.Cancelled.getValue()))
				.orderAsc(SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus)
				.build()
				.list();
	}
	// Non-final tokens for the meter that have a real transaction number above 0 and
	// AllowSingleSend false, oldest transaction first.
	public static List<TokenInfoTable> GetSendAllTokenListForCurrentSession(long appRegistrationID, String serialNo)
	{
		return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().
				where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
						TokenInfoTableDao.Properties.TransactionNumber.gt(0),
						TokenInfoTableDao.Properties.MeterSerialNo.eq(serialNo),
						TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.", TokenTransferBitMask.Transaction_Successful.toString(), TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(), TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
						TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false),TokenInfoTableDao.Properties.AllowSingleSend.eq(false)).
				orderAsc(TokenInfoTableDao.Properties.TransactionNumber).
				orderAsc(TokenInfoTableDao.Properties.TokenIssueDate).
				build().
				list();
	}

    //region Meter Readings

    public static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long transactionNo, String singleToken) {
        // Returns the sub-token with this transaction number and single token string across all
        // registrations, or null when absent or when the query throws.
        try {
            return SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().
                    queryBuilder().where(ConsumerMultipleTokenInfoTableDao.
                            Properties.TransactionNo.eq(transactionNo),
                            ConsumerMultipleTokenInfoTableDao.Properties.SingleToken.eq(singleToken)).unique();
        } catch (Exception ex) {
            Timber.e(ex, "GetSubTokenInfo");
            return null;
        }
    }

    private static SupplierCurrencyModeInfoTable GetSupplierCurrencyInfo(long appRegistrationId) {
        try {
            // Returns the registration's currency mode row, or null when absent or the query
            // throws; both session builders treat null as no currency info.
            return SumoProgram.getInstance().getDaoSession().
                    getSupplierCurrencyModeInfoTableDao().queryBuilder().
                    where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).
                    build().unique();
        } catch (Exception ex) {
            Timber.e(ex);
            return null;
        }
    }

    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId, long localAppId) {
        // A positive local id narrows the result to that consumer. Both branches return only rows
        // with a non-empty token, newest transaction id first.
        if (localAppId > 0) {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                    .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localAppId),
                            SupplyControlTokenInfoTableDao.Properties.Token.notEq(""),
                            SupplyControlTokenInfoTableDao.Properties.Token.isNotNull())
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).list();
        } else {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                    .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.Token.notEq(""),
                            SupplyControlTokenInfoTableDao.Properties.Token.isNotNull())
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).list();
        }
    }

    // limit(1) means duplicate keys never make unique() throw; the first row SQLite returns is
    // used.
    public static TokenMonthInfoTable GetTokenMonthInfoTable(String key) {
        return SumoProgram.getInstance().getDaoSession().getTokenMonthInfoTableDao().queryBuilder()
                .where(TokenMonthInfoTableDao.Properties.Key.eq(key)).limit(1).build().unique();
    }

    // Joins the numeric values of the modes with commas and skips null entries. A null or empty
    // list gives null. For example, modes with values 2, null and 5 give "2,5", while a list
    // holding only nulls gives an empty string, not null.
    private static String GetTransactionPaymentModeCsv(List<ApiEnums.TransactionPaymentMode> paymentModes) {
        if (paymentModes == null)
            return null;

        if (paymentModes.size() <= 0)
            return null;

        StringBuilder stringBuilder = new StringBuilder();

        for (int index = 0; index < paymentModes.size(); index++) {
            if (paymentModes.get(index) != null) {
                // A comma goes before every written entry except the first, so skipped nulls never
                // leave a doubled or leading comma.
                if (stringBuilder.length() > 0)
                    stringBuilder.append(",");

                stringBuilder.append(paymentModes.get(index).getValue());
            }
        }

        return stringBuilder.toString();
    }

    // Unsynced installer readings of the registration, newest first, matched on the NotSync enum
    // name; null when the query throws.
    public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();
        } catch (Exception ex) {
            Timber.e(ex, "GetUnSyncedInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    // Unsynced readings of the registration, matched on the NotSync enum name, newest first.
    public static List<MeterReadingTable> GetUnSyncedMeterReadings(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        MeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                .orderDesc(MeterReadingTableDao.Properties.ReadingDate)
                .build().list();
    }

    /**
     * Returns a list of Historical snapshots stored in the gas meter history table but which have
     * not been replicated to the server
     *
     * @return a list of {@link GasMeterHistoryTable}
     */
    public static List<GasMeterHistoryTable> GetUnsyncedGasHistoricalSnapshots() {
        // notEq(true) is a SQL comparison, so snapshots with a NULL sync flag are skipped. The
        // result covers every registration, not only the active one.
        try {
            return SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.SyncStatus.notEq(true)).list();
        } catch (Exception e) {
            Timber.e(e, "GetUnsyncedGasHistoricalSnapshots");
            return null;
        }
    }

    //endregion

    //region user session

    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO == null || verifyOtpResponse == null)
            return;

        // Order of the login steps: guest data goes first, then the verified user is inserted,
        // then UpdateAppInfo replaces all app info rows with this user's. Only mAppInfoDTO is
        // refreshed; a cached mAppUserDTO from before the login is not reset here.
        DeleteOfflineUserIfAny();
        InsertAppUser(appUserDTO, verifyOtpResponse, appRequestId);
        UpdateAppInfo(appUserDTO.appUserType, verifyOtpResponse.AppRegistrationId);
    }

    // Only installer, registered consumer and secondary consumer types are stored; any other type
    // returns without writing.
    private static void InsertAppUser(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO == null)
            return;

        switch (appUserDTO.appUserType) {
            case Installer:
                InsertInstaller(appUserDTO, verifyOtpResponse, appRequestId);
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
                InsertConsumer(appUserDTO, verifyOtpResponse, appRequestId);
                break;
        }
    }

    // Builds a consumer row from the OTP response, encrypting text fields, and writes it with
    // insertOrReplace, so any row with the same primary key is overwritten. The quick recharge,
    // numeric parameter and currency mode rows are written before the consumer row, so they stay
    // in place if the final write throws.
    private static void InsertConsumer(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO == null || verifyOtpResponse == null || verifyOtpResponse.AppRegistrationId == null)
            return;

        Encryption encryption = new Encryption();

        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();
        consumerInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
        consumerInfoTable.setAppRequestId(appRequestId);
        consumerInfoTable.setApiUrl(encryption.encrypt(appUserDTO.sumoHesUrl));
        consumerInfoTable.setCountryCode(encryption.encrypt(appUserDTO.countryCode));
        consumerInfoTable.setPhoneNo(encryption.encrypt(appUserDTO.phoneNo));
        consumerInfoTable.setAppUserType(appUserDTO.appUserType.getValue());

        if (verifyOtpResponse.AppUserInfo != null) {
            consumerInfoTable.setSession(encryption.encrypt(verifyOtpResponse.AppUserInfo.getSessionPassword()));
            consumerInfoTable.setMenuString(encryption.encrypt(verifyOtpResponse.AppUserInfo.getFullRights()));
        }

        if (verifyOtpResponse.ConsumerInfo != null) {
            // The name is assembled as title, first and last name, each skipped when empty; for
            // example, title "Dr", an empty first name and last name "X" give "Dr X".
            StringBuilder stringBuilder = new StringBuilder();

            if (verifyOtpResponse.ConsumerInfo.getTitle() != null && !verifyOtpResponse.ConsumerInfo.getTitle().isEmpty()) {
                stringBuilder.append(verifyOtpResponse.ConsumerInfo.getTitle());
                stringBuilder.append(" ");
            }

            if (verifyOtpResponse.ConsumerInfo.getInstallationDate() != null)
                consumerInfoTable.setInstallationDate(verifyOtpResponse.ConsumerInfo.getInstallationDate());

            if (verifyOtpResponse.ConsumerInfo.getFirstName() != null && !verifyOtpResponse.ConsumerInfo.getFirstName().isEmpty()) {
                stringBuilder.append(verifyOtpResponse.ConsumerInfo.getFirstName());
                stringBuilder.append(" ");
            }

            if (verifyOtpResponse.ConsumerInfo.getLastName() != null && !verifyOtpResponse.ConsumerInfo.getLastName().isEmpty())
                stringBuilder.append(verifyOtpResponse.ConsumerInfo.getLastName());

            consumerInfoTable.setConsumerName(encryption.encrypt(stringBuilder.toString()));
            consumerInfoTable.setEmailID(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getEmailId()));

            // In mock API mode a meter number already on the DTO takes precedence over the one
            // from the server.
            if (Constants.IS_MOCK_API && !Shared.isNullOrEmpty(appUserDTO.meterNo))
                consumerInfoTable.setMeterNo(appUserDTO.meterNo);
            else
                consumerInfoTable.setMeterNo(verifyOtpResponse.ConsumerInfo.getMeterNo());

            consumerInfoTable.setServicePointNo(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getServicePointNo()));

            if (verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                consumerInfoTable.setSupplyType(encryption.encrypt(
                        verifyOtpResponse.ConsumerInfo.getSupplyType().toString()));
            }

            // Threshold and meter protocol are stored in clear; the BLE key is encrypted like the
            // text fields.
            consumerInfoTable.setLowCreditThreshold(verifyOtpResponse.ConsumerInfo.getLowCreditAlarmThreshold());
            consumerInfoTable.setMeterProtocol(verifyOtpResponse.ConsumerInfo.getMeterProtocol().getValue());
            consumerInfoTable.setBleKey(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getBLEKey()));

            if (verifyOtpResponse.ConsumerInfo.getBluetoothProtocol() != null)
                consumerInfoTable.setBluetoothProtocol(verifyOtpResponse.ConsumerInfo.getBluetoothProtocol().getValue());

            consumerInfoTable.setIsConsumerEnabled(verifyOtpResponse.ConsumerInfo.getIsConsumerEnabled());

            if (verifyOtpResponse.ConsumerInfo.getConnectionStatus() != null)
                consumerInfoTable.setConnectionStatus(verifyOtpResponse.ConsumerInfo.getConnectionStatus().getValue());

            if (verifyOtpResponse.ConsumerInfo.getConnectionMode() != null)
                consumerInfoTable.setConnectionMode(verifyOtpResponse.ConsumerInfo.getConnectionMode().getValue());

            consumerInfoTable.setTempConnectionEndDate(verifyOtpResponse.ConsumerInfo.getTempConnectionEndDate());

            //Init consumer quick recharge settings to default
            InsertUpdateConsumerQuickRechargeSettings(verifyOtpResponse.AppRegistrationId, null, true,
                    verifyOtpResponse.ConsumerInfo.getSupplyType());

            // Vend amount limits are copied field by field into a new numeric parameter row. Any
            // exception in this block is only logged, and the consumer row is still written, then
            // without limits.
            try {
                if (verifyOtpResponse.ConsumerInfo.getVendAmountLimits() != null) {
                    NumericParameter numericParameter = verifyOtpResponse.ConsumerInfo.getVendAmountLimits();
                    NumericParamInfoTable numericParamInfoTable = new NumericParamInfoTable();
                    numericParamInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
                    numericParamInfoTable.setIsMandatory(numericParameter.IsMandatory);
                    numericParamInfoTable.setParameterName(numericParameter.ParameterName);
                    numericParamInfoTable.setMeterCurrencyMode(numericParameter.MeterCurrencyMode.getValue());
                    numericParamInfoTable.setMinValue(numericParameter.MinValue);
                    numericParamInfoTable.setMaxValue(numericParameter.MaxValue);
                    numericParamInfoTable.setResolution(numericParameter.Resolution);
                    numericParamInfoTable.setIsRangeApplicable(numericParameter.IsRangeApplicable);
                    numericParamInfoTable.setInOutCurrencyMode(numericParameter.InOutCurrencyMode.getValue());
                    numericParamInfoTable.setDefaultValue(numericParameter.DefaultValue);
                    numericParamInfoTable.setUnit(numericParameter.Unit);
                    numericParamInfoTable.setMaxDecimalPlaces(numericParameter.MaxDecimalPlaces);

                    if (numericParameter.RangeInfo != null) {
                        // getResolutionType is read without a null check, so a range info with no
                        // resolution type throws and the whole numeric row is skipped by the catch
                        // below.
                        numericParamInfoTable.setResolutionType(numericParameter.RangeInfo.getResolutionType().getValue());

                        if (numericParameter.RangeInfo.getRanges() != null && numericParameter.RangeInfo.getRanges().length >= 1) {
                            List<Double> rangesTempList = new ArrayList<>();

                            for (int index = 0; index < numericParameter.RangeInfo.getRanges().length; index++) {
                                rangesTempList.add(numericParameter.RangeInfo.getRanges()[index]);
                            }

                            // Joiner writes each Double with its toString, so ranges {100.0,
                            // 500.0} become "100.0,500.0".
                            String rangeCsv = Joiner.on(",").join(rangesTempList);

                            List<Double> resolutionsTempList = new ArrayList<>();

                            // Resolutions are read only when ranges exist, and the array is used
                            // without a null check; a null array throws and the catch below
                            // discards the numeric row.
                            for (int index = 0; index < numericParameter.RangeInfo.getResolutions().length; index++) {
                                resolutionsTempList.add(numericParameter.RangeInfo.getResolutions()[index]);
                            }

                            String resolutionCsv = Joiner.on(",").join(resolutionsTempList);

                            numericParamInfoTable.setRangeCsv(rangeCsv);
                            numericParamInfoTable.setResolutionCsv(resolutionCsv);
                        }
                    }

                    // Uses plain insert, so a row that already holds the same primary key makes
                    // this throw, and the error is only logged.
                    SumoProgram.getInstance().getDaoSession().
                            getNumericParamInfoTableDao().insert(numericParamInfoTable);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }

            // The connection name defaults to the meter number, with the same mock API override as
            // the meter number above.
            if (Constants.IS_MOCK_API && !Shared.isNullOrEmpty(appUserDTO.meterNo))
                consumerInfoTable.setConnectionName(encryption.encrypt(appUserDTO.meterNo));
            else
                consumerInfoTable.setConnectionName(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getMeterNo()));
        }

        // Gateway details are serialized to JSON and then encrypted; when no gateways come back
        // the field is left unset.
        if (verifyOtpResponse.PaymentGateways != null && verifyOtpResponse.PaymentGateways.length > 0)
            consumerInfoTable.setPaymentGatewayDetails(encryption.encrypt(new Gson().toJson(verifyOtpResponse.PaymentGateways)));

        if (verifyOtpResponse.SupplierInfo != null) {
            Gson gson = new Gson();

            // Captions are serialized to JSON and then encrypted; GetCaptions decrypts and parses
            // them back.
            consumerInfoTable.setCaptions(encryption.encrypt(gson.toJson(verifyOtpResponse.SupplierInfo.getCaptions())));
            consumerInfoTable.setSupplierName(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupplierName()));
            consumerInfoTable.setHighCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencySymbol()));
            consumerInfoTable.setHighCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencyDesc()));
            consumerInfoTable.setLowCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencySymbol()));
            consumerInfoTable.setLowCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencyDesc()));

            if (verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets() != null)
                consumerInfoTable.setMobileWebHostSecrets(gson.toJson(verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets()));

            if (verifyOtpResponse.ConsumerInfo != null && verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                // The connection caption comes from the supplier's entry for the consumer's supply
                // type; a missing entry, a missing type or an unlisted type falls back to "Service
                // point no".
                switch (verifyOtpResponse.ConsumerInfo.getSupplyType()) {
                    case Gas:
                        if (verifyOtpResponse.SupplierInfo.getGas() != null)
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getGas().getConnectionIDCaption()));
                        else
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                    case Electricity:
                        if (verifyOtpResponse.SupplierInfo.getElectricity() != null)
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getElectricity().getConnectionIDCaption()));
                        else
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                    case Heat:
                        if (verifyOtpResponse.SupplierInfo.getHeat() != null)
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHeat().getConnectionIDCaption()));
                        else
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                    default:
                        consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                }
            } else
                consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));


            // The logo bytes are stored as received, without Encryption.
            consumerInfoTable.setImageData(verifyOtpResponse.SupplierInfo.getUtilityImageData());

            // The multiplier is stored as the number's text, encrypted; GetConsumerSession later
            // decrypts it and parses it with Double.valueOf.
            if (verifyOtpResponse.SupplierInfo.getmHighToLowCurrency() != null)
                consumerInfoTable.setCurrencyMultiplier(encryption.encrypt(verifyOtpResponse.SupplierInfo.getmHighToLowCurrency().toString()));

            consumerInfoTable.setSupplierDateFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateFormat()));
            consumerInfoTable.setSupplierDateTimeFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateTimeFormat()));
            consumerInfoTable.setSupplierHelplineNo(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHelpLineNo()));
            consumerInfoTable.setSupplierSupportEmail(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupportEmail()));
            consumerInfoTable.setSupplierSortCode(encryption.encrypt(verifyOtpResponse.SupplierInfo.getUtilityShortCode()));
            // For example, refund modes with values 1 and 3 are stored as "1,3".
            consumerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyOtpResponse.SupplierInfo.getSupportedRefundPaymentMode()));

            // Currency modes are written under the new registration before the consumer row
            // itself.
            InsertUpdateSupplierCurrencyInfo(verifyOtpResponse.SupplierInfo.getCurrencyModes(),
                    verifyOtpResponse.AppRegistrationId);
        }

        consumerInfoTable.setLastCheckStatusDate(new Date());
        // insertOrReplace replaces the whole row, so fields this method leaves unset, such as the
        // account balance, are written as null over an older record with the same key.
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumerInfoTable);
    }

    //endregion

    /**
     * Stores gas meter historical snapshots in the local history table, skipping those whose
     * history index is already stored
     *
     * @param historicalSnapshots the list of {@link HistoricalSnapshot} items
     * @param meterSerialNumber   Unique identifier of the gas meter in question
     */
    public static void InsertGasHistoricalSnapshots(List<HistoricalSnapshot> historicalSnapshots, String meterSerialNumber, long appRegistrationId) {
        if (historicalSnapshots == null || historicalSnapshots.size() == 0) {
            return;
        }
        try {
            List<GasMeterHistoryTable> storedSnapshots = GetGasHistoricalSnapshots(appRegistrationId);
            List<HistoricalSnapshot> filteredHistoricalSnapshots = historicalSnapshots;
            // Compares each incoming history index with every stored one; for example, stored {1,
            // 2} and incoming {2, 3} keep only 3. Repeats inside the incoming list itself are not
            // removed.
            if (storedSnapshots != null && storedSnapshots.size() > 0) {
                filteredHistoricalSnapshots = new ArrayList<>();
                for (int index = 0; index < historicalSnapshots.size(); index++) {
                    boolean found = false;
                    for (int i = 0; i < storedSnapshots.size(); i++) {
                        if (storedSnapshots.get(i).getHistoryIndex() == historicalSnapshots.get(index).historyIndex) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        filteredHistoricalSnapshots.add(historicalSnapshots.get(index));
                    }
                }
            }
            Gson gson = new Gson();
            for (HistoricalSnapshot historicalSnapshot : filteredHistoricalSnapshots) {
                if (historicalSnapshot == null) {
                    continue;
                }

                GasMeterHistoryTable gasMeterHistoryTable = new GasMeterHistoryTable();
                gasMeterHistoryTable.setSnapshotTime(historicalSnapshot.billingDateTime);
                gasMeterHistoryTable.setMeterSerialNumber(meterSerialNumber);
                gasMeterHistoryTable.setHistoryIndex(historicalSnapshot.historyIndex);
                Encryption encryption = new Encryption();
                // The whole snapshot is serialized to JSON and encrypted into Data, while snapshot
                // time, serial number and index stay in clear columns so they can be queried.
                gasMeterHistoryTable.setData(encryption.encrypt(gson.toJson(historicalSnapshot)));
                gasMeterHistoryTable.setAppRegistrationId(appRegistrationId);
                // New rows start unsynced, so GetUnsyncedGasHistoricalSnapshots returns them.
                gasMeterHistoryTable.setSyncStatus(false);

                SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insert(gasMeterHistoryTable);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Inserts a gas meter reading record to the gas meter reading local table
     *
     * @param gasMeterReadingTable the {@link GasMeterReadingTable} to store
     */
    public static void InsertGasMeterReading(GasMeterReadingTable gasMeterReadingTable) {
        // Null input is ignored; the reading is inserted as given, and errors are logged, not
        // thrown.
        if (gasMeterReadingTable == null)
            return;

        try {
            if (gasMeterReadingTable.getCurrentSnapshotTimestamp() != null) {
                Timber.v("Insert current snapshot data : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());
            }
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().insert(gasMeterReadingTable);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Creates offline guest user session which allows guest to view specific parts of the app
     */
    public static void InsertGuestUser(Context context) {
        Encryption encryption = new Encryption();

        AbstractDao abstractDao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        AppInfoTable appInfoTable = new AppInfoTable();
        appInfoTable.setUserTypeId(Enums.AppUserType.OfflineConsumer.getValue());
        appInfoTable.setAppRegistrationId(0L);
        // Writes the app info row and the consumer row under registration 0 typed OfflineConsumer;
        // insertOrReplace replaces rows with the same keys. The cached session is not reset here.
        abstractDao.insertOrReplace(appInfoTable);

        abstractDao = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();
        consumerInfoTable.setAppRegistrationID(0L);
        consumerInfoTable.setAppUserType(Enums.AppUserType.OfflineConsumer.getValue());
        consumerInfoTable.setConsumerName(encryption.encrypt("Guest"));
        consumerInfoTable.setSupplierName(encryption.encrypt("Sample Supplier Co."));
        // A fixed menu list and fixed sample supplier values make up the guest session.
        consumerInfoTable.setMenuString(encryption.encrypt("901,902,909"));
        consumerInfoTable.setHighCurrencyDescription(encryption.encrypt("Rupees"));
        consumerInfoTable.setHighCurrencySymbol(encryption.encrypt("Rs."));
        consumerInfoTable.setLowCurrencyDescription(encryption.encrypt("Paise"));
        consumerInfoTable.setLowCurrencySymbol(encryption.encrypt("Paise"));
        // "100" is the high-to-low multiplier, so one Rupee is shown as 100 Paise.
        consumerInfoTable.setCurrencyMultiplier(encryption.encrypt("100"));
        consumerInfoTable.setSupplyType(encryption.encrypt(ApiEnums.SupplyType.Electricity.toString()));
        // The connection name is set only when a context is available to read the string resource.
        if (context != null)
            consumerInfoTable.setConnectionName(encryption.encrypt(context.getString(R.string.guest_connection_name)));
        consumerInfoTable.setLowCreditThreshold(100.0);
        consumerInfoTable.setIsConsumerEnabled(true);

        abstractDao.insertOrReplace(consumerInfoTable);
    }

    private static void InsertInstaller(AppUserDTO pUser, VerifyOtpResponse verifyResp, long pUrn) {
        if (pUser == null || verifyResp == null) {
            return;
        }
        final Encryption encryption = new Encryption();
        InstallerInfoTable dbInstallerInfo = new InstallerInfoTable();

        //General Information
        dbInstallerInfo.setAppRegistrationId(verifyResp.AppRegistrationId);
        dbInstallerInfo.setAppRequestId(pUrn);
        dbInstallerInfo.setApiUrl(encryption.encrypt(pUser.sumoHesUrl));
        if (verifyResp.AppUserInfo != null) {
            dbInstallerInfo.setInstallerName(encryption.encrypt(verifyResp.AppUserInfo.getUserName()));
            dbInstallerInfo.setSession(encryption.encrypt(verifyResp.AppUserInfo.getSessionPassword()));
            dbInstallerInfo.setMenuString(encryption.encrypt(verifyResp.AppUserInfo.getFullRights()));
        }
        if (verifyResp.SupplierInfo != null) {
            if (verifyResp.SupplierInfo.getCaptions() != null) {
                // Installer captions are stored as plain JSON, while InsertConsumer encrypts
                // consumer captions.
                dbInstallerInfo.setCaptions(new Gson().toJson(verifyResp.SupplierInfo.getCaptions()));
            }

            if (verifyResp.SupplierInfo.getmHighToLowCurrency() != null) {
                dbInstallerInfo.setCurrencyMultiplier(encryption.encrypt(verifyResp.SupplierInfo.getmHighToLowCurrency().toString()));
            }
            dbInstallerInfo.setSupplierName(encryption.encrypt(verifyResp.SupplierInfo.getSupplierName()));
            dbInstallerInfo.setHighCurrencySymbol(encryption.encrypt(verifyResp.SupplierInfo.getHigherCurrencySymbol()));
            dbInstallerInfo.setHighCurrencyDescription(encryption.encrypt(verifyResp.SupplierInfo.getHigherCurrencyDesc()));
            dbInstallerInfo.setLowCurrencySymbol(encryption.encrypt(verifyResp.SupplierInfo.getLowerCurrencySymbol()));
            dbInstallerInfo.setLowCurrencyDescription(encryption.encrypt(verifyResp.SupplierInfo.getLowerCurrencyDesc()));
            if (verifyResp.SupplierInfo.getSupportedSupply() != null) {
                dbInstallerInfo.setSupportedSupplyType((verifyResp.SupplierInfo.getSupportedSupply().getValue()));
            }
            dbInstallerInfo.setSupplierDateFormat(encryption.encrypt(verifyResp.SupplierInfo.getDateFormat()));
            dbInstallerInfo.setSupplierDateTimeFormat(encryption.encrypt(verifyResp.SupplierInfo.getDateTimeFormat()));
            dbInstallerInfo.setSupplierHelplineNo(encryption.encrypt(verifyResp.SupplierInfo.getHelpLineNo()));
            dbInstallerInfo.setSupplierSupportEmail(encryption.encrypt(verifyResp.SupplierInfo.getSupportEmail()));
            dbInstallerInfo.setSupplierSortCode(encryption.encrypt(verifyResp.SupplierInfo.getUtilityShortCode()));
            dbInstallerInfo.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyResp.SupplierInfo.getSupportedRefundPaymentMode()));
            if (verifyResp.SupplierInfo.getAppSettings() != null) {
                dbInstallerInfo.setIsAllowedForceNoWanInstallation(verifyResp.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                dbInstallerInfo.setIsAllowedSwitchAntenna(verifyResp.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                dbInstallerInfo.setNoWanReInstallationWaitPeriod(verifyResp.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
            }
            // Currency modes are written under the installer's registration before the installer
            // row itself.
            InsertUpdateSupplierCurrencyInfo(verifyResp.SupplierInfo.getCurrencyModes(), verifyResp.AppRegistrationId);
        }

        //Other info
        dbInstallerInfo.setCountryCode(encryption.encrypt(pUser.countryCode));
        dbInstallerInfo.setPhoneNo(encryption.encrypt(pUser.phoneNo));
        // The installer user id is stored encrypted, so IsUserIdExists must be given the encrypted
        // form.
        dbInstallerInfo.setUserID(encryption.encrypt(pUser.installerUserId));

        //Account Expiry - Default
        dbInstallerInfo.setIsAccountExpired(false); //Default is always false
        dbInstallerInfo.setLastCheckStatusDate(new Date());

        //Insert
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().insertOrReplace(dbInstallerInfo);
    }

    // Inserts the record as given; errors, such as a duplicate key, are logged and not thrown.
    public static void InsertInstallationJobRecord(InstallationHistoryTable pInstallationHistory) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insert(pInstallationHistory);
        } catch (Exception ex) {
            Timber.e(ex, "InsertInstallationJobRecord");
        }
    }

    public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable, boolean forceRefresh) {
        Timber.v("InsertInstallerConsumerInfo");
        Long localID = -1L;
        // Returns -1 for null input or a non-positive registration, so guest registration 0 is
        // never stored here.
        if (installerConsumerInfoTable == null || installerConsumerInfoTable.getAppRegistrationId() <= 0) {
            return localID;
        }
        Timber.v("MAC ID : %s", installerConsumerInfoTable.getConnectedDeviceAddress());
        List<InstallerConsumerInfoTable> installerConsumerInfoTables = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerConsumerInfoTable.getAppRegistrationId()),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(installerConsumerInfoTable.getMeterNo()),
                        InstallerConsumerInfoTableDao.Properties.SupplyType.eq(installerConsumerInfoTable.getSupplyType())).list();
        if (installerConsumerInfoTables == null || installerConsumerInfoTables.size() == 0) {
            Timber.v("Record not found. Inserting new record");
            installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());
            // insertOrReplace returns the row id, which becomes the local id returned to the
            // caller.
            localID = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
        } else {
            Timber.v("Record found.");
            // With forceRefresh, each matching record is removed with all its dependent data
            // through AppController.DeleteInstallerConsumerInfo, and then the incoming object is
            // written. greenDAO puts the assigned key back on the object after the write, which is
            // the local id read afterwards.
            if (forceRefresh) {
                for (InstallerConsumerInfoTable record : installerConsumerInfoTables) {
                    Timber.v("Deleting record.");
                    AppController.DeleteInstallerConsumerInfo(record.getAppRegistrationId(), record.getLocalId());
                }

                installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());
                Timber.v("Update");
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
                localID = installerConsumerInfoTable.getLocalId();
            } else {
                // Without forceRefresh, only a non-empty device name and address are merged onto
                // the first stored match; every other incoming field is dropped.
                InstallerConsumerInfoTable existingRecord = installerConsumerInfoTables.get(0);
                if (!Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceName())) {
                    existingRecord.setConnectedDeviceName(installerConsumerInfoTable.getConnectedDeviceName());
                }
                if (!Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceAddress())) {
                    existingRecord.setConnectedDeviceAddress(installerConsumerInfoTable.getConnectedDeviceAddress());
                }

                Timber.v("Updating existing record.");
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(existingRecord);
                localID = existingRecord.getLocalId();
            }
        }
        return localID;
    }

    // Records the outcome of sending a token to a meter. It builds a recharge log from the token
    // row with this transaction number, saves it, then copies status, time, balance and reject
    // code onto the token through AppController.UpdateTokenInfo. Nothing is written when the token
    // row is missing.
    public static void InsertInstallerRechargeInfo(long urn, Enums.TokenTransactionStatus transactionTokenStatus, String transactionTokenStatusString, int pRejectStatus, String pUpdatedAccountBalance, UtrnRejectionDTO pUtrnRejectionObject) {
        Encryption encryption = new Encryption();
        try {
            // A blank status text falls back to the enum's name; a null text throws here and only
            // the outer catch prints it.
            if (transactionTokenStatusString.trim().equals("")) {
                transactionTokenStatusString = transactionTokenStatus.toString();
            }
            try {
                TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumber(urn);
                if (tokenInfoTable != null) {
                    RechargeInfoTable rechargeInfoTable = new RechargeInfoTable();
                    rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                    rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                    rechargeInfoTable.setTransactionID(urn);
                    rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                    rechargeInfoTable.setIssueDate(tokenInfoTable.getTokenIssueDate());
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    rechargeInfoTable.setTransactionStatus(transactionTokenStatus.getValue());
                    rechargeInfoTable.setStatus(transactionTokenStatusString);
                    rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                    rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    // The registration comes from the active session, not from the token row.
                    rechargeInfoTable.setAppRegistrationID(GetActiveAppRegistrationID());
                    rechargeInfoTable.setLocalId(tokenInfoTable.getLocalId());
                    rechargeInfoTable.setBLETokenTransStatusCode(pRejectStatus);

                    if (!Shared.isNullOrEmpty(pUpdatedAccountBalance)) {
                        rechargeInfoTable.setUpdatedAccountBalance(pUpdatedAccountBalance);
                    }
                    // The rejection code is written to both the recharge log and the token row.
                    if ((pUtrnRejectionObject != null) && (pUtrnRejectionObject.UtrnRejectionReason != null)) {
                        rechargeInfoTable.setApiRejectCode(pUtrnRejectionObject.UtrnRejectionReason.getValue());
                        tokenInfoTable.setApiRejectCode(pUtrnRejectionObject.UtrnRejectionReason.getValue());
                    }

                    SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);
                    tokenInfoTable.setStatus(transactionTokenStatusString);
                    tokenInfoTable.setTransactionStatus(transactionTokenStatus.getValue());
                    // Transaction time text uses a day, short month, year and 12-hour clock with
                    // an AM/PM marker.
                    tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));

                    if (!Shared.isNullOrEmpty(pUpdatedAccountBalance)) {
                        tokenInfoTable.setUpdatedAccountBalance(pUpdatedAccountBalance);
                    }
                    // An accepted send sets the token's rejection code back to 0.
                    if (transactionTokenStatus == Enums.TokenTransactionStatus.Accepted) {
                        tokenInfoTable.setApiRejectCode(0);
                    }

                    AppController.UpdateTokenInfo(tokenInfoTable);
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                Timber.e(ex2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Upserts the load limit row keyed on registration, local id and meter; on a match only
    // GeneralInfo changes. There is no catch, and duplicate keys make unique() throw to the
    // caller.
    public static void InsertLoadLimitConfiguration(String pMeterNo, long appRegistrationID, long LocalId, String generalInfo) {
        InstallerLoadLimitConfigurationTable dbLoadLimitConfiguration = SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().queryBuilder().where(
                InstallerLoadLimitConfigurationTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
                InstallerLoadLimitConfigurationTableDao.Properties.LocalId.eq(LocalId),
                InstallerLoadLimitConfigurationTableDao.Properties.MeterNo.eq(pMeterNo)).unique();

        if (dbLoadLimitConfiguration != null) {
            dbLoadLimitConfiguration.setGeneralInfo(generalInfo);
            SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().update(dbLoadLimitConfiguration);
        } else {
            InstallerLoadLimitConfigurationTable dbConfiguration = new InstallerLoadLimitConfigurationTable();
            dbConfiguration.setMeterNo(pMeterNo);
            dbConfiguration.setAppRegistrationId(appRegistrationID);
            dbConfiguration.setLocalId(LocalId);
            dbConfiguration.setGeneralInfo(generalInfo);

            SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().insert(dbConfiguration);
        }
    }

    // Inserts a manually entered token unless its string is already stored. Failure is also
    // returned when the lookup or insert throws, for example when two rows already share the token
    // string.
    public static Enums.TokenParseStatus InsertManualTokenInfo(TokenInfoTable tokenInfoTable) {
        Enums.TokenParseStatus parseStatus = Enums.TokenParseStatus.Failure;
        try {
            TokenInfoTable existingToken = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder().where(TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString())).unique();
            if (existingToken == null) {
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(tokenInfoTable);
                parseStatus = Enums.TokenParseStatus.Success;
            } else if (existingToken.getMarkedToBeDeleted()) {
                parseStatus = Enums.TokenParseStatus.MarkDeleted;
            } else {
                parseStatus = Enums.TokenParseStatus.DuplicateToken;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return parseStatus;
    }

    public static void InsertMultiPartQRToken(MultiQRScanTokenTable multiQRScanTokenTable) {
        if (multiQRScanTokenTable == null) {
            return;
        }
        try {
            AbstractDao multiQRScanTokenTableDao = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao();
            List<MultiQRScanTokenTable> existingTokens = multiQRScanTokenTableDao.queryBuilder().where(
                    MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(multiQRScanTokenTable.getTransactionNumber()),
                    MultiQRScanTokenTableDao.Properties.TokenIndex.eq(multiQRScanTokenTable.getTokenIndex())).list();
            // A part already stored for the same transaction and index is left alone, so scanning
            // one QR part twice stores it once.
            if (existingTokens != null && existingTokens.size() != 0) {
                return;
            }
            multiQRScanTokenTableDao.insert(multiQRScanTokenTable);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    // Null is ignored; otherwise the row is inserted and errors reach the caller.
    public static void InsertNotification(NotificationTable notificationTable) {

        if (notificationTable != null) {
            SumoProgram.getInstance().getDaoSession().getNotificationTableDao().insert(notificationTable);
        }
    }

    // A null merchant id makes isEmpty throw, which is caught and logged, and nothing is written.
    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable isertPaymentTransTable) {
        try {
            if (isertPaymentTransTable != null && !isertPaymentTransTable.getMerchantTransId().isEmpty()) {
                SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insertOrReplace(isertPaymentTransTable);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public static boolean InsertOrUpdateGasMeterHistory(GasMeterHistoryTable dbGasMeterHistoryTable) {
        boolean result = true;
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insertOrReplace(dbGasMeterHistoryTable);
        } catch (Exception ex) {
            result = false;
            Timber.e(ex, "InsertOrUpdateGasMeterHistory");
        }

        return result;
    }

    public static void InsertPaymentRequest(RegisterVendResponse response, RegisterVendRequest request) {
        // A null merchant id throws NullPointerException here, before the try, so it reaches the
        // caller.
        if (response == null || response.getTransactionInfo() == null || response.getTransactionInfo().getMerchantTransId().isEmpty()) {
            Timber.v("[DB] Invalid request for insert payment request");
            return;
        }
        try {
            final PaymentTransactionTable dbPaymentTransaction = new PaymentTransactionTable();
            final String date = Utils.getCurrentDate();

            //Get Registration Id
            dbPaymentTransaction.setAppRegistrationId(request.getAppRegistrationID());
            // "--NA--" stands in for the token until UpdatePaymentTransactionHistory writes the
            // issued one. PaymentRequestInitiated is in pendingVendResultCodes, so the new row
            // counts as pending at once.
            dbPaymentTransaction.setToken("--NA--");
            dbPaymentTransaction.setMerchantTransId(response.getTransactionInfo().getMerchantTransId());
            dbPaymentTransaction.setVendAmount(request.getVendAmount());
            dbPaymentTransaction.setStatus(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue());
            dbPaymentTransaction.setPaymentGatewayId(request.getPaymentGatewayId());
            // The request date comes from the server response and the last update date from the
            // device clock.
            dbPaymentTransaction.setRequestDate(response.getTransactionInfo().getPaymentRegistrationDate());
            dbPaymentTransaction.setLastUpdatedDate(date);
            dbPaymentTransaction.setPaymentMode(ApiEnums.TransactionPaymentMode.Online_PaymentGateway.getValue());

            //Insert in DB
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insert(dbPaymentTransaction);
        } catch (Exception ex) {
            Timber.e(ex, "[DB] Unable to insert payment request for merchant trans id %s", response.getTransactionInfo().getMerchantTransId());
        }
    }

    // Written with insertOrReplace, so a row with the same key is replaced; errors are printed
    // only.
    public static void InsertReIssueTokenInfo(ReissueTokenInfoTable reissueTokenInfoTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().insertOrReplace(reissueTokenInfoTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Saves a recharge outcome only when a token is found by transaction number or token string.
    // The token is updated first; then the recharge row takes the token's transaction number,
    // currency, meter and amount, is tagged with the active registration, and is written.
    public static void InsertRechargeInfo(RechargeInfoTable newRechargeInfoTable) {
        Encryption encryption = new Encryption();
        try {
            TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumberOrToken(newRechargeInfoTable.getTransactionID(), newRechargeInfoTable.getToken());
            if (tokenInfoTable != null) {
                tokenInfoTable.setStatus(newRechargeInfoTable.getStatus());
                tokenInfoTable.setTransactionStatus(newRechargeInfoTable.getTransactionStatus());
                tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(newRechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));

                if (!Shared.isNullOrEmpty(newRechargeInfoTable.getUpdatedAccountBalance())) {
                    tokenInfoTable.setUpdatedAccountBalance(newRechargeInfoTable.getUpdatedAccountBalance());
                }

                AppController.UpdateTokenInfo(tokenInfoTable);
                newRechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                newRechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                newRechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                newRechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                newRechargeInfoTable.setAppRegistrationID(GetActiveAppRegistrationID());
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(newRechargeInfoTable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Upserts a token. It matches by token string, or by token string or transaction number when
    // the incoming number is positive, merges the first match field by field, and otherwise
    // inserts. It returns false only when an exception is thrown.
    public static boolean InsertTokenInfo(TokenInfoTable tokenInfoTable, boolean updateTokenSyncStatus) {
        try {
            List<TokenInfoTable> tokens;
            if (tokenInfoTable.getTransactionNumber() > 0) {
                // whereOr means a stored row with the same transaction number is merged even if
                // its token string differs. When several rows match, only the first returned is
                // updated.
                tokens = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().whereOr(
                        TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString()),
                        TokenInfoTableDao.Properties.TransactionNumber.eq(tokenInfoTable.getTransactionNumber())).list();
            } else {
                tokens = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(
                        TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString())).list();
            }

            if (tokens != null && tokens.size() != 0) {
                //Token present
                TokenInfoTable retrievedToken = tokens.get(0);

                //Update only specific section
                if (tokenInfoTable.getTransactionNumber() > 0 && retrievedToken.getTransactionNumber() == 0) {
                    // This block runs only when a token stored with transaction number 0 receives
                    // a positive one. Amount and currency are copied only when missing, while
                    // supply type is always overwritten.
                    retrievedToken.setTransactionNumber(tokenInfoTable.getTransactionNumber());

                    //If amount not present
                    if (retrievedToken.getAmount() == null && tokenInfoTable.getAmount() != null) {
                        retrievedToken.setAmount(tokenInfoTable.getAmount());
                    }

                    //If currency description not present
                    if (retrievedToken.getCurrencyDescription() == null && tokenInfoTable.getCurrencyDescription() != null) {
                        retrievedToken.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    }

                    //Update supply type
                    retrievedToken.setSupplyType(tokenInfoTable.getSupplyType());
                }

                //If Merchant trans id not present
                if (retrievedToken.getMerchantTransId() == null && tokenInfoTable.getMerchantTransId() != null) {
                    retrievedToken.setMerchantTransId(tokenInfoTable.getMerchantTransId());
                }

                //Service Point
                if (Shared.isNullOrEmpty(retrievedToken.getServicePointNumber())) {
                    // The service point is encrypted on write and the supply type is overwritten
                    // with it.
                    Encryption encryption = new Encryption();
                    retrievedToken.setServicePointNumber(encryption.encrypt(tokenInfoTable.getServicePointNumber()));
                    retrievedToken.setSupplyType(tokenInfoTable.getSupplyType());
                }

                if (tokenInfoTable.getTokenIssueDate() != null) {
                    retrievedToken.setTokenIssueDate(tokenInfoTable.getTokenIssueDate());
                }

                //Sync Status
                if (updateTokenSyncStatus) {
                    // The server sync flag changes only when the caller asks for it.
                    retrievedToken.setIsTokenStatusSyncedToServer(tokenInfoTable.getIsTokenStatusSyncedToServer());
                }

                //Transaction Status
                if (retrievedToken.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() &&
                        tokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    // Status moves only out of Pending. For example, stored Pending with incoming
                    // Accepted updates both fields, while stored Rejected with incoming Accepted
                    // keeps Rejected.
                    retrievedToken.setTransactionStatus(tokenInfoTable.getTransactionStatus());
                    retrievedToken.setStatus(tokenInfoTable.getStatus());
                }

                // The transaction time is filled only when none is stored yet.
                if (Shared.isNullOrEmpty(retrievedToken.getTransactionDateTime())) {
                    if (!Shared.isNullOrEmpty(tokenInfoTable.getTransactionDateTime())) {
                        retrievedToken.setTransactionDateTime(tokenInfoTable.getTransactionDateTime());
                    }
                }

                if (tokenInfoTable.getTokenSource() == Enums.TokenSource.Reissue.getValue() || tokenInfoTable.getTokenSource() == Enums.TokenSource.Online.getValue()) {
                    // Update balance and debit, if online token and reissue token
                    retrievedToken.setBalanceCredit(tokenInfoTable.getBalanceCredit());
                    retrievedToken.setDebtDeduction(tokenInfoTable.getDebtDeduction());
                }
                // The token source is always overwritten, after the balance check above has read
                // the incoming source.
                retrievedToken.setTokenSource(tokenInfoTable.getTokenSource());

                if (tokenInfoTable.getTokenType() != null && retrievedToken.getTokenType() == null) {
                    retrievedToken.setTokenType(tokenInfoTable.getTokenType());
                }

                // These three overwrite the stored values whenever the incoming ones are
                // non-empty, even when the block above just filled them.
                if (!Shared.isNullOrEmpty(tokenInfoTable.getAmount())) {
                    retrievedToken.setAmount(tokenInfoTable.getAmount());
                }

                if (!Shared.isNullOrEmpty(tokenInfoTable.getCurrencyDescription())) {
                    retrievedToken.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                }

                if (!Shared.isNullOrEmpty(tokenInfoTable.getUpdatedAccountBalance())) {
                    retrievedToken.setUpdatedAccountBalance(tokenInfoTable.getUpdatedAccountBalance());
                }

                //Update App registration Id
                retrievedToken.setAppRegistrationId(tokenInfoTable.getAppRegistrationId());
                // The stored row takes the incoming registration id unconditionally.
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(retrievedToken);
            } else {
                //Insert new token
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(tokenInfoTable);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }

    // insertOrReplace keyed on the entity's primary key; errors reach the caller.
    public static void InsertTokenMonthInfoTable(TokenMonthInfoTable tokenYearMonthInfoTable) {
        SumoProgram.getInstance().getDaoSession().getTokenMonthInfoTableDao().insertOrReplace(tokenYearMonthInfoTable);
    }

    // Keeps the settings table at one row. When the token changes, all rows are deleted and the
    // edited first row is reinserted, marked unsynced. The test is endsWith, so a stored token
    // that ends with the new one counts as unchanged.
    public static void InsertUpdateAppPushNotificationToken(String token) {
        AbstractDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
        List<AppSettingsTable> appSettings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();

        if (appSettings != null && appSettings.size() > 0) {
            //Update
            AppSettingsTable appSettingsTable = appSettings.get(0);
            if (appSettingsTable.getNotificationToken() != null && appSettingsTable.getNotificationToken().endsWith(token)) {
                Timber.v("No change in app notification token");
            } else {
                appSettingsTable.setNotificationToken(token);
                appSettingsTable.setIsNotificationTokenSyncedToServer(false);

                //Update
                appSettingsTableDao.deleteAll();
                Timber.v("Deleted existing app notification token");
                // Reinserting the same object after deleteAll keeps its other settings, such as
                // version status and last check date.
                appSettingsTableDao.insert(appSettingsTable);
                Timber.v("Inserted new app notification token");
            }
        } else {
            //Insert
            AppSettingsTable appSettingsTable = new AppSettingsTable();
            appSettingsTable.setNotificationToken(token);
            appSettingsTable.setIsNotificationTokenSyncedToServer(false);
            appSettingsTableDao.insert(appSettingsTable);
            Timber.v("Inserted new app notification token");
        }
    }

    // Initial setup writes six default amounts by supply type: electricity 500 to 3000 in steps of
    // 500, gas 100 to 600 in steps of 100, and any other type a row with no amounts. Otherwise the
    // given settings are tagged with the registration and written. A null settings object with
    // isInitialSetup false throws, is logged, and gives false.
    public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationID, ConsumerQuickRechargeSettings consumerQuickRechargeSettings, boolean isInitialSetup, ApiEnums.SupplyType supplyType) {
        try {
            AbstractDao quickRechargeDao = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao();

            if (isInitialSetup) {
                ConsumerQuickRechargeSettings consumerQuickRechargeSet = new ConsumerQuickRechargeSettings();
                consumerQuickRechargeSet.setAppRegistrationID(appRegistrationID);
                if (supplyType == ApiEnums.SupplyType.Electricity) {
                    consumerQuickRechargeSet.setAmount1("500");
                    consumerQuickRechargeSet.setAmount2("1000");
                    consumerQuickRechargeSet.setAmount3("1500");
                    consumerQuickRechargeSet.setAmount4("2000");
                    consumerQuickRechargeSet.setAmount5("2500");
                    consumerQuickRechargeSet.setAmount6("3000");
                } else if (supplyType == ApiEnums.SupplyType.Gas) {
                    consumerQuickRechargeSet.setAmount1("100");
                    consumerQuickRechargeSet.setAmount2("200");
                    consumerQuickRechargeSet.setAmount3("300");
                    consumerQuickRechargeSet.setAmount4("400");
                    consumerQuickRechargeSet.setAmount5("500");
                    consumerQuickRechargeSet.setAmount6("600");
                }
                quickRechargeDao.insertOrReplace(consumerQuickRechargeSet);
            } else {
                consumerQuickRechargeSettings.setAppRegistrationID(appRegistrationID);
                quickRechargeDao.insertOrReplace(consumerQuickRechargeSettings);
            }

            return true;

        } catch (Exception e) {
            Timber.e(e, "InsertUpdateConsumerQuickRechargeSettings");
        }
        return false;
    }

    // insertOrReplace keyed on the entity's own key; false when it throws.
    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable consumerSettingsTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().insertOrReplace(consumerSettingsTable);
            return true;

        } catch (Exception e) {
            Timber.e(e, "InsertUpdateConsumerSettings");
        }
        return false;
    }

    // insertOrReplace keyed on the entity's own key; errors are logged, not thrown.
    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable tokenInfoTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().insertOrReplace(tokenInfoTable);
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateSubTokenInfo");
        }
    }

    // Keeps one IHD row per registration: insert when none exists, otherwise merge section by
    // section. Every non-empty section replaces the stored one together with its timestamp, so an
    // empty section never erases older data. The cached session is reloaded on both paths.
    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable newReadingInfo) {
        IHDMeterReadingTable oldReadingInfo = null;
        Encryption encryption = new Encryption();
        // A missing or non-positive registration is ignored, so guest readings are never stored.
        if (newReadingInfo == null || newReadingInfo.getAppRegistrationId() <= 0)
            return;

        try {
            oldReadingInfo = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder()
                    .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(newReadingInfo.getAppRegistrationId()))
                    .unique();

            if (oldReadingInfo == null) {
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().insert(newReadingInfo);
            } else {

                // Encrypted sections are decrypted only to test whether they are empty; the
                // still-encrypted value is what gets stored.
                String ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getGeneralInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setGeneralInfo(newReadingInfo.getGeneralInfo());
                    oldReadingInfo.setGeneralInfoTimestamp(newReadingInfo.getGeneralInfoTimestamp());
                }

                ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getAccountInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setAccountInfo(newReadingInfo.getAccountInfo());
                    oldReadingInfo.setAccountInfoTimestamp(newReadingInfo.getAccountInfoTimestamp());
                }
                ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getElectricalInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setElectricalInfo(newReadingInfo.getElectricalInfo());
                    oldReadingInfo.setElectricalInfoTimestamp(newReadingInfo.getElectricalInfoTimestamp());
                }

                // UTRN history, HAN diagnostics, consumption and cost are tested as stored,
                // without decrypting.
                if (!Shared.isNullOrEmpty(newReadingInfo.getUTRNHistory())) {
                    oldReadingInfo.setUTRNHistory(newReadingInfo.getUTRNHistory());
                    oldReadingInfo.setUTRNHistoryTimestamp(newReadingInfo.getUTRNHistoryTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getMeterGeneratedUTRN())) {
                    oldReadingInfo.setMeterGeneratedUTRN(newReadingInfo.getMeterGeneratedUTRN());
                    oldReadingInfo.setMeterGeneratedUTRNTimestamp(newReadingInfo.getMeterGeneratedUTRNTimestamp());
                }

                ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getSupplySwitchInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setSupplySwitchInfo(newReadingInfo.getSupplySwitchInfo());
                    oldReadingInfo.setSupplySwitchInfoTimestamp(newReadingInfo.getSupplySwitchInfoTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getHANDiagnosticInfo())) {
                    oldReadingInfo.setHANDiagnosticInfo(newReadingInfo.getHANDiagnosticInfo());
                    oldReadingInfo.setHANDiagnosticInfoTimestamp(newReadingInfo.getHANDiagnosticInfoTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getConsumptionInfo())) {
                    oldReadingInfo.setConsumptionInfo(newReadingInfo.getConsumptionInfo());
                    oldReadingInfo.setConsumptionInfoTimestamp(newReadingInfo.getConsumptionInfoTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getCostInfo())) {
                    oldReadingInfo.setCostInfo(newReadingInfo.getCostInfo());
                    oldReadingInfo.setCostInfoTimestamp(newReadingInfo.getCostInfoTimestamp());
                }

                // These fields carry no timestamp and follow the same rule: only non-empty values
                // replace stored ones.
                if (!Shared.isNullOrEmpty(newReadingInfo.getAccountBalance())) {
                    oldReadingInfo.setAccountBalance(newReadingInfo.getAccountBalance());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getOutstandingDebt())) {
                    oldReadingInfo.setOutstandingDebt(newReadingInfo.getOutstandingDebt());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getCounterInformation())) {
                    oldReadingInfo.setCounterInformation(newReadingInfo.getCounterInformation());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getAuxiliaryAccountingEnergyConsumptionData())) {
                    oldReadingInfo.setAuxiliaryAccountingEnergyConsumptionData(newReadingInfo.getAuxiliaryAccountingEnergyConsumptionData());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getAuxiliaryCostOfConsumptionInformation())) {
                    oldReadingInfo.setAuxiliaryCostOfConsumptionInformation(newReadingInfo.getAuxiliaryCostOfConsumptionInformation());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getConsumerLoadLimitConfiguration())) {
                    oldReadingInfo.setConsumerLoadLimitConfiguration(newReadingInfo.getConsumerLoadLimitConfiguration());
                }
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().update(oldReadingInfo);
            }
            // Runs after either path so the cached session is rebuilt from the updated rows.
            ResetAppUser(false);
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateIHDMeterReadings");
        }
    }

    public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable installerReadInformation) {

        List<InstallerMeterReadingTable> lstMeterReadingTable = null;

        // Looks for an earlier reading of the same registration and local id by ABC token first,
        // then by refund token, then by settlement token, stopping at the first search that finds
        // rows. Missing tokens on the incoming reading are filled from that match.
        if (!Shared.isNullOrEmpty(installerReadInformation.getABCToken())) {

            lstMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerReadInformation.getAppRegistrationId()), InstallerMeterReadingTableDao.Properties.LocalId.eq(installerReadInformation.getLocalId()),
                    InstallerMeterReadingTableDao.Properties.ABCToken.eq(installerReadInformation.getABCToken())).build().list();

            if (lstMeterReadingTable != null && lstMeterReadingTable.size() > 0) {
                if (!Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getSyncStatus())) {
                    // Only a stored Sync status, with its reason, is carried over; any other
                    // stored status leaves the incoming values in place.
                    if (lstMeterReadingTable.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.Sync.toString())) {
                        installerReadInformation.setSyncStatus(lstMeterReadingTable.get(0).getSyncStatus());
                        installerReadInformation.setReason(lstMeterReadingTable.get(0).getReason());
                    }
                }
                if (Shared.isNullOrEmpty(installerReadInformation.getSettlementToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getSettlementToken()))
                    installerReadInformation.setSettlementToken(lstMeterReadingTable.get(0).getSettlementToken());

                if (Shared.isNullOrEmpty(installerReadInformation.getRefundToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getRefundToken()))
                    installerReadInformation.setRefundToken(lstMeterReadingTable.get(0).getRefundToken());
            }
        }

        // Tried only when the ABC search found nothing or was skipped; for example, a reading with
        // only a refund token starts its search here.
        if ((lstMeterReadingTable == null || lstMeterReadingTable.size() == 0) && !Shared.isNullOrEmpty(installerReadInformation.getRefundToken())) {
            lstMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerReadInformation.getAppRegistrationId()), InstallerMeterReadingTableDao.Properties.LocalId.eq(installerReadInformation.getLocalId()),
                    InstallerMeterReadingTableDao.Properties.RefundToken.eq(installerReadInformation.getRefundToken())).build().list();

            if (lstMeterReadingTable != null && lstMeterReadingTable.size() > 0) {
                if (Shared.isNullOrEmpty(installerReadInformation.getSettlementToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getSettlementToken()))
                    installerReadInformation.setSettlementToken(lstMeterReadingTable.get(0).getSettlementToken());

                if (Shared.isNullOrEmpty(installerReadInformation.getABCToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getABCToken()))
                    installerReadInformation.setABCToken(lstMeterReadingTable.get(0).getABCToken());
            }
        }

        // Tried last, when neither earlier search matched and a settlement token is present.
        if ((lstMeterReadingTable == null || lstMeterReadingTable.size() == 0) && !Shared.isNullOrEmpty(installerReadInformation.getSettlementToken())) {
            lstMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerReadInformation.getAppRegistrationId()), InstallerMeterReadingTableDao.Properties.LocalId.eq(installerReadInformation.getLocalId()),
                    InstallerMeterReadingTableDao.Properties.SettlementToken.eq(installerReadInformation.getSettlementToken())).build().list();

            if (lstMeterReadingTable != null && lstMeterReadingTable.size() > 0) {

                if (Shared.isNullOrEmpty(installerReadInformation.getRefundToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getRefundToken()))
                    installerReadInformation.setRefundToken(lstMeterReadingTable.get(0).getRefundToken());

                if (Shared.isNullOrEmpty(installerReadInformation.getABCToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getABCToken()))
                    installerReadInformation.setABCToken(lstMeterReadingTable.get(0).getABCToken());
            }
        }
        // insertOrReplace replaces the matched row only if the incoming object carries that row's
        // key; otherwise a new row is added. There is no catch.
        SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().insertOrReplace(installerReadInformation);
    }

    public static void InsertUpdateMeterEventRecord(String meterNumber, int sequenceNumber, List<Enums.Event> events, Date timestamp, boolean isInstallerApp) {
        try {
            // The registration comes from the logged-in user's mapping of meter number to
            // registration, not from a parameter.
            long appRegsitrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterNumber);

            // Try find meter event for the meter no.
            MeterEventsTable meterEventsTable = null;
            // A failed lookup, such as duplicates making unique() throw, is logged and treated as
            // no stored row, so the incoming sequence number is used.
            try {
                meterEventsTable = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao()
                        .queryBuilder()
                        .where(MeterEventsTableDao.Properties.AppRegistrationId.eq(appRegsitrationId),
                                MeterEventsTableDao.Properties.MeterNo.eq(meterNumber))
                        .build().unique();
            } catch (Exception e) {
                Timber.e(e);
            }

            MeterEventsTable eventRecord = new MeterEventsTable();
            eventRecord.setAppRegistrationId(appRegsitrationId);
            eventRecord.setMeterNo(meterNumber);

            // Keep the stored sequence number unless none exists or the installer app passes its own
            if (meterEventsTable != null && !isInstallerApp) {
                eventRecord.setSequenceNumber(meterEventsTable.getSequenceNumber());
                Timber.v("[DB]: sequence no : " + meterEventsTable.getSequenceNumber() + " Meter no : " + meterNumber);
            } else {
                eventRecord.setSequenceNumber(sequenceNumber);
                Timber.v("[DB]: sequence no : " + sequenceNumber + " Meter no : " + meterNumber);
            }

            // The timestamp is stored as text with a 12-hour clock and AM/PM marker.
            eventRecord.setTimestamp(Utils.formatDateTime(timestamp, "dd MMM yyyy hh:mm:ss a"));

            List<String> eventsString = new ArrayList<>();
            for (Enums.Event e : events) {
                eventsString.add(Integer.toString(e.getValue()));
            }

            // For example, events with values 3 and 7 are stored as "3,7", and an empty list
            // stores null rather than an empty string. A null list throws and is logged by the
            // outer catch.
            String eventCsv = eventsString.size() > 0 ? Joiner.on(",").join(eventsString) : null;
            eventRecord.setEventIdCsv(eventCsv);

            // A fresh object is written, so columns not set above are written as null.
            SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().insertOrReplace(eventRecord);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // insertOrReplace keyed on the entity's own key; there is no catch.
    public static void InsertUpdateMeterReadInformation(MeterReadingTable meterReadInformation)
    {
        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReadInformation);
    }

    // Null is ignored; other errors are logged, not thrown.
    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable meterRemovalJob) {
        if (meterRemovalJob != null) {
            try {
                SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().insertOrReplace(meterRemovalJob);
            } catch (Exception e) {
                Timber.e(e, "InsertUpdateMeterRemovalJob");
            }
        }
    }

    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable meterResetTokenInfoTable) {

        try {
            List<MeterResetTokenInfoTable> lstMeterResetTokenInfoTable;

            // Matches by token, or by token or transaction id when the id is positive, and updates
            // the first match; with no match the record is inserted.
            if (meterResetTokenInfoTable.getTransactionId() > 0) {
                lstMeterResetTokenInfoTable = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().whereOr(MeterResetTokenInfoTableDao.Properties.Token.eq(meterResetTokenInfoTable.getToken()),
                        MeterResetTokenInfoTableDao.Properties.TransactionId.eq(meterResetTokenInfoTable.getTransactionId())).list();
            } else {
                lstMeterResetTokenInfoTable = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().where(MeterResetTokenInfoTableDao.Properties.Token.eq(meterResetTokenInfoTable.getToken())).list();
            }

            if (lstMeterResetTokenInfoTable == null || lstMeterResetTokenInfoTable.size() == 0) {
                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().insert(meterResetTokenInfoTable);
            } else {
                MeterResetTokenInfoTable existingRecords = lstMeterResetTokenInfoTable.get(0);

                // Accepted is final and an incoming Pending never overwrites. For example, stored
                // Rejected with incoming Accepted becomes Accepted, while stored Accepted stays
                // whatever arrives.
                if (existingRecords.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && meterResetTokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue())
                    existingRecords.setTransactionStatus(meterResetTokenInfoTable.getTransactionStatus());

                if (meterResetTokenInfoTable.getSentToMeterDate() != null) {
                    existingRecords.setSentToMeterDate(meterResetTokenInfoTable.getSentToMeterDate());
                }

                // The registration is replaced only by a positive one.
                if (meterResetTokenInfoTable.getAppRegistrationId() > 0) {
                    existingRecords.setAppRegistrationId(meterResetTokenInfoTable.getAppRegistrationId());
                }

                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().update(existingRecords);
            }

            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return false;
    }
    // Matches on meter, transaction number and token; on a match only status, transaction time and
    // transaction status change. Errors are printed only.
    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multipleTokenDetail) {
        try {

            MultiTokenInfoTable prevMultipleToken = GetMultipleTokenDetail(multipleTokenDetail.getMeterNumber(), multipleTokenDetail.getTransactionNumber(),
                    multipleTokenDetail.getToken());

            if (prevMultipleToken == null)
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().insert(multipleTokenDetail);
            else {
                prevMultipleToken.setStatus(multipleTokenDetail.getStatus());
                prevMultipleToken.setTransactionDateTime(multipleTokenDetail.getTransactionDateTime());
                prevMultipleToken.setTransactionStatus(multipleTokenDetail.getTransactionStatus());
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().update(prevMultipleToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean InsertUpdateRefundTokenInfo(RefundTokenInfoTable refundTokenInfoTable) {

        try {
            List<RefundTokenInfoTable> lstRefundTokenInfoTable;

            lstRefundTokenInfoTable = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.Token.eq(refundTokenInfoTable.getToken())).list();

            if (lstRefundTokenInfoTable != null && lstRefundTokenInfoTable.size() > 0) {

                // update writes the incoming object by its own primary key, so the stored row
                // changes only when the caller's object carries that key; nothing is merged from
                // the stored row.
                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().update(refundTokenInfoTable);
            } else {
                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().insert(refundTokenInfoTable);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return false;
    }

    // Same match and status rules as InsertUpdateMeterResetTokenInfo.
    public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable retainTokenInfoTable) {
        try {
            List<RetainTokenInfoTable> lstRetainTokenInfoTables;
            if (retainTokenInfoTable.getTransactionId() > 0) {
                lstRetainTokenInfoTables = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().whereOr(RetainTokenInfoTableDao.Properties.Token.eq(retainTokenInfoTable.getToken()),
                        RetainTokenInfoTableDao.Properties.TransactionId.eq(retainTokenInfoTable.getTransactionId())).list();
            } else {
                lstRetainTokenInfoTables = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().where(RetainTokenInfoTableDao.Properties.Token.eq(retainTokenInfoTable.getToken())).list();
            }
            if (lstRetainTokenInfoTables == null || lstRetainTokenInfoTables.size() == 0) {
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().insert(retainTokenInfoTable);
            } else {
                RetainTokenInfoTable existingRecords = lstRetainTokenInfoTables.get(0);
                if (existingRecords.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && retainTokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue())
                    existingRecords.setTransactionStatus(retainTokenInfoTable.getTransactionStatus());
                if (retainTokenInfoTable.getSentToMeterDate() != null) {
                    existingRecords.setSentToMeterDate(retainTokenInfoTable.getSentToMeterDate());
                }
                // Retain amount and registration are always overwritten on a match, even with a
                // zero registration.
                existingRecords.setRetainAmount(retainTokenInfoTable.getRetainAmount());
                existingRecords.setAppRegistrationId(retainTokenInfoTable.getAppRegistrationId());
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().update(existingRecords);
            }

            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return false;
    }

    // Upserts by request id. An existing row keeps its stored name, a new row takes slaveName
    // encrypted, and every other field comes from slave. Returns false on any exception, including
    // a null slave or status.
    public static boolean InsertUpdateSecondaryConsumerRequest(long primaryAppRegId, ConsumerSlave slave, String slaveName) {

        Encryption encryption = new Encryption();

        try {

            SecondaryConsumerInfoTable secondaryConsInfotable = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao()
                    .queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(slave.AppRequestId)).build().unique();

            if (secondaryConsInfotable == null) {
                secondaryConsInfotable = new SecondaryConsumerInfoTable();
                secondaryConsInfotable.setName(encryption.encrypt(slaveName));
            }

            secondaryConsInfotable.setPrimaryAppRegistrationID(primaryAppRegId);
            secondaryConsInfotable.setPhoneNo(encryption.encrypt(slave.SlavePhoneNo));
            secondaryConsInfotable.setAppRequestRegId(slave.AppRequestId);
            secondaryConsInfotable.setSecondaryAppRegistrationID(slave.SlaveAppRegId);
            secondaryConsInfotable.setSecondaryUserStatus(slave.Status.getValue());
            secondaryConsInfotable.setLastUpdatedOn(Utils.getCurrentDate());
            SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().insertOrReplace(secondaryConsInfotable);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // A fresh row is built each time and insertOrReplace then overwrites by key, so any mode
    // missing from info is written as unset instead of keeping an older value.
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

    // Same match rules as the reset and retain token upserts. On a match, sent date and
    // registration change only when the incoming values are present or positive.
    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable supplyControlTokenInfo) {
        try {
            List<SupplyControlTokenInfoTable> scToken;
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
                    supplyControlToken.setTransactionStatus(supplyControlTokenInfo.getTransactionStatus());
                }
                if (supplyControlTokenInfo.getSentToMeterDate() != null)
                    supplyControlToken.setSentToMeterDate(supplyControlTokenInfo.getSentToMeterDate());

                if (supplyControlTokenInfo.getAppRegistrationId() > 0)
                    supplyControlToken.setAppRegistrationId(supplyControlTokenInfo.getAppRegistrationId());

                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().update(supplyControlToken);
            } else {
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().insert(supplyControlTokenInfo);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }

    // Updates the balance of one installer consumer. The balance and meter currency are stored as
    // given, without Encryption, unlike the consumer account balance. There is no catch, and a
    // missing row means no write.
    public static void InstallerSaveAccountBalance(long appRegistrationId, long localId, String meterNo, String accountBalance, String meterCurrency) {
        InstallerConsumerInfoTable installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();
        if (installerConsumerInfoTable != null) {
            installerConsumerInfoTable.setAccountBalance(accountBalance);
            installerConsumerInfoTable.setAccountBalanceUpdatedOn(Utils.getCurrentDate());
            // A blank currency keeps the stored one.
            if (!Shared.isNullOrEmpty(meterCurrency))
            {
                Timber.v("Updated installer consumer meter currency : %s",meterCurrency);
                installerConsumerInfoTable.setMeterCurrency(meterCurrency);
            }
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
        }
    }

    // Checks the month of the current device date.
    public static boolean IsABCAlreadyReadForCurrentMonth(String meterSerialNumber, String abcToken) {
        Date currentDate = new Date();
        return IsABCAlreadyReadForMonth(meterSerialNumber, currentDate, abcToken);
    }

    private static boolean IsABCAlreadyReadForMonth(String meterSerialNumber, Date readingDate, String abcToken) {
        // The month key uses the "MMM-yyyy" pattern, the same one SaveMeterReadInformation stores,
        // so the two patterns must change together.
        MeterReadingTable lastMonthMeterReading = GetMeterReadingByMeterNo(meterSerialNumber, Utils.formatDateTime(readingDate, "MMM-yyyy"), abcToken);
        return lastMonthMeterReading != null;
    }

    // True only when the first settings row holds a last check date that DateUtil.isToday accepts;
    // no row or no date gives false.
    public static boolean IsCheckAppStatusCalledToday() {
        List<AppSettingsTable> appSettings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();
        if (appSettings != null && appSettings.size() > 0) {
            Date appStatusLastCheckedOn = appSettings.get(0).getLastCheckStatusDate();
            return appStatusLastCheckedOn != null && DateUtil.isToday(appStatusLastCheckedOn);
        }
        return false;
    }

    // A name is allowed when no consumer row stores the same name. This relies on Encryption
    // giving the same output for the same input on every call.
    public static boolean IsConnectionNameAllowed(String connectionName) {
        try {
            // Stored names are encrypted, so the name is encrypted before an exact comparison. A
            // failed query reports the name as not allowed.
            List<ConsumerInfoTable> consInfoDTO = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ConnectionName.eq(new Encryption().encrypt(connectionName))).list();
            if (consInfoDTO == null || consInfoDTO.size() <= 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    // Only the TXN_Vend_Incomplete_Transaction_Found status counts, within the active
    // registration.
    public static boolean IsIncompleteTransactionAvailable() {
        long activeAppRegistrationID = GetActiveAppRegistrationID();
        List<PaymentTransactionTable> incompleteTransaction = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where
                (PaymentTransactionTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationID),
                        PaymentTransactionTableDao.Properties.Status.in(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue()))
                .build().list();
        return incompleteTransaction != null && incompleteTransaction.size() > 0;
    }

    // Any pending payment of any registration makes this true.
    public static boolean IsPendingOnlineTransactionForAllSessions() {
        List<PaymentTransactionTable> pendingTransactions = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();
        return pendingTransactions != null && pendingTransactions.size() > 0;
    }

    // Same test as IsPendingOnlineTransactionForAllSessions, limited to one registration.
    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        List<PaymentTransactionTable> pendingTransactions = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where
                (PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();
        return pendingTransactions != null && pendingTransactions.size() > 0;
    }

    // Counts rows, so two or more count as filled; FillTokenRejectionReasonTable inserts fifteen.
    private static boolean IsRejectionTableFilled() {
        return SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().count() > 1;
    }

    // The service point is compared as passed, so callers must supply the encrypted form that
    // InsertConsumer stores; the meter number is stored in clear.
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

    // Service point numbers are encrypted before lookup, while meter numbers are compared in
    // clear. A null meter number returns false without querying.
    public static boolean IsServicePointNumberORMeterNumberExists(boolean checkForServicePoint, String numberHere) {
        try {

            ConsumerInfoTable consInfo = null;

            //checkForServicePoint true then check if servicePoint exist
            //checkForServicePoint false then check for meterNo exist
            if (checkForServicePoint) {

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
            // More than one matching row was found
            return true;
        }
    }

    // InsertInstaller stores UserID encrypted, so callers must pass the encrypted form for a
    // match.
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

    // resetAll clears both caches, so the next GetAppUser rebuilds everything from the database.
    // With false, the session is reloaded for the cached registration while mAppInfoDTO is kept.
    // False does nothing when either cache is empty.
    public static void ResetAppUser(boolean resetAll) {
        Timber.v("ResetAppUser");
        if (resetAll) {
            mAppUserDTO = null;
            mAppInfoDTO = null;
        } else if (mAppUserDTO != null && mAppInfoDTO != null) {
            // Types not listed, such as LTCTMeterLogin, keep the old cached session.
            switch (mAppUserDTO.appUserType) {
                case Installer:
                    mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId()); //Reload mAppUserDTO from database.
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

    // Matches registration and meter number without supply type; two matching rows make unique()
    // throw to the caller. A missing row means no write.
    public static void SaveDGSupport(long appRegistrationId, String meterNo, int isDGSupported) {
        InstallerConsumerInfoTable installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();
        if (installerConsumerInfoTable != null) {
            installerConsumerInfoTable.setIsDGSupport(isDGSupported);
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
        }
    }

    // Saves a meter reading (ABC, refund or settlement token) for the given meter serial number
    public static void SaveMeterReadInformation(String meterSerialNumber, String abcToken, String refundToken, String settlementToken, Enums.MeterReadingType meterReadingType) {
        if (Shared.isNullOrEmpty(meterSerialNumber))
            return;

        // The lookup only decides whether the ABC token and NotSync status are set below. A failed
        // lookup, such as duplicates, leaves this null, so the token is written again.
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

        // When this ABC token is already saved for the meter, the new row is written without it;
        // the lookup row's key is never reused, so a fresh row goes in.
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

        meterReadingTable.setAppRegistrationId(GetActiveAppRegistrationID());
        meterReadingTable.setMeterSerialNumber(meterSerialNumber);
        Date readingDate = new Date();
        // The month is stored as "MMM-yyyy" text, the form GetMeterReadingByMeterNo matches.
        String month = Utils.formatDateTime(readingDate, "MMM-yyyy");
        meterReadingTable.setMonth(month);
        meterReadingTable.setReadingDate(Utils.getCurrentDate());
        meterReadingTable.setReadingType(meterReadingType.toString());

        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReadingTable);
    }

    // Sets the alert flag on the registration's consumer row and reloads the cached session. A
    // missing row means no write, and duplicates make unique() throw to the caller.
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
        // Updates the token row first; a failure there, such as duplicate transaction numbers
        // making unique() throw, is logged and the recharge row is still tried.
        try {
            TokenInfoTable previousTokenToUpdate = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber)).build().unique();

            if (previousTokenToUpdate != null) {
                previousTokenToUpdate.setUpdatedAccountBalance(updatedAccountBalance);
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(previousTokenToUpdate);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        // An independent second step with the same lookup rule on the recharge table.
        try {
            RechargeInfoTable previousRechargeToUpdate = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                    .where(RechargeInfoTableDao.Properties.TransactionID.eq(transactionNumber)).build().unique();

            if (previousRechargeToUpdate != null) {
                previousRechargeToUpdate.setUpdatedAccountBalance(updatedAccountBalance);
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().update(previousRechargeToUpdate);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    // Replaces the single app info row for any known user type, flagging it as holding encrypted
    // data. Unknown leaves both the table and the cache as they are. mAppUserDTO is not touched.
    public static void UpdateAppInfo(Enums.AppUserType appUserType, long appRegistrationId) {
        AbstractDao<AppInfoTable, Long> appInfoTableDao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();

        if (appUserType != Enums.AppUserType.Unknown) {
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
        // Changes the flag only when the stored token equals the given one, so a token replaced in
        // the meantime stays unsynced. All rows are deleted before the found row is rewritten,
        // keeping the table at one row.
        try {
            AbstractDao<AppSettingsTable, Void> appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
            AppSettingsTable appSettings = appSettingsTableDao.queryBuilder().where(
                    AppSettingsTableDao.Properties.NotificationToken.eq(token)).unique();
            if (appSettings != null) {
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
        // Chooses the writer from the session's user type; offline consumers and other types are
        // not updated.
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
        // Keeps one settings row. Versions and last check date are written only when both versions
        // are non-empty, while app status is always written. With no existing row, a first call
        // with blank versions yields a row holding only the status.
        try {
            AbstractDao<AppSettingsTable, Void> appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
            List<AppSettingsTable> appSettingsList = appSettingsTableDao.queryBuilder().list();
            AppSettingsTable appSettings;

            if (appSettingsList != null && appSettingsList.size() > 0) {
                //Fetch the one existing record (also, there should be only one record in AppSettings table).
                appSettings = appSettingsList.get(0);
                appSettingsTableDao.deleteAll();
            } else {
                appSettings = new AppSettingsTable();
            }

            if (!Shared.isNullOrEmpty(maxVersion) && !Shared.isNullOrEmpty(minVersion)) {
                //update version status in DB
                appSettings.setMaxAppVersion(maxVersion);
                appSettings.setMinAppVersion(minVersion);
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
        // Returns false for a null or empty name, for a missing row and for any exception, which
        // is swallowed. On success the name is stored encrypted and the cached session is
        // reloaded.
        Encryption encryption = new Encryption();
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

    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);
            // The recharge row is written as given first, and only then is its outcome mirrored
            // onto the token found by transaction number or token string.
            TokenInfoTable modelByTransactionNumberOrToken = GetDBTokenInfoModelByTransactionNumberOrToken(rechargeInfoTable.getTransactionID(), rechargeInfoTable.getToken());
            if (modelByTransactionNumberOrToken != null) {
                modelByTransactionNumberOrToken.setApiRejectCode(rechargeInfoTable.getApiRejectCode());
                modelByTransactionNumberOrToken.setStatus(rechargeInfoTable.getStatus());
                modelByTransactionNumberOrToken.setTransactionStatus(rechargeInfoTable.getTransactionStatus());
                // The sent time defaults to now only after the recharge row has been written, so
                // that saved row keeps a null time while the token gets the current one.
                if (rechargeInfoTable.getTokenSentDateTime() == null) {
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                }
                modelByTransactionNumberOrToken.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                if (!Shared.isNullOrEmpty(rechargeInfoTable.getUpdatedAccountBalance()))
                    modelByTransactionNumberOrToken.setUpdatedAccountBalance(rechargeInfoTable.getUpdatedAccountBalance());
                if(rechargeInfoTable.getApiRejectCode() != 0)
                    modelByTransactionNumberOrToken.setApiRejectCode(rechargeInfoTable.getApiRejectCode());

                AppController.UpdateTokenInfo(modelByTransactionNumberOrToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Writes the token by its primary key; errors are printed only.
    public static void UpdateTokenInfo(TokenInfoTable tokenInfo) {
        try {
            SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Sets the sync flag and the sync time on the token with this transaction number. It returns
    // false when the token is missing or the query throws.
    public static boolean UpdateIsTokenStatusSyncedToServer(long transactionID, boolean isTokenSynced) {
        boolean isSuccess = false;
        try {
            TokenInfoTable tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(
                            TokenInfoTableDao.Properties.TransactionNumber.eq(transactionID)).build().unique();
            if (tokenInfoTable != null) {
                tokenInfoTable.setIsTokenStatusSyncedToServer(isTokenSynced);
                tokenInfoTable.setSyncedStatusToServerOn(Utils.getDate());
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfoTable);
                isSuccess = true;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return isSuccess;
    }

    private static void UpdateConsumer(MobileAppData appData, long appRegistrationId) {
        ConsumerInfoTable model = null;
        if (appData != null) {
            Encryption encrypt = new Encryption();
            // The consumer row must exist; the code below uses the model without a null check.
            model = GetDBConsumerModel(appRegistrationId); //step1 - get existing model
            if (appData.AppUserInfo != null) {
                model.setMenuString(encrypt.encrypt(appData.AppUserInfo.getFullRights())); // update menu rights
            }
            if (appData.ConsumerInfo != null) {
                StringBuilder name = new StringBuilder();
                if (appData.ConsumerInfo.getTitle() != null && !appData.ConsumerInfo.getTitle().isEmpty()) {
                    name.append(appData.ConsumerInfo.getTitle()).append(" ");
                }
                if (appData.ConsumerInfo.getInstallationDate() != null) {
                    model.setInstallationDate(appData.ConsumerInfo.getInstallationDate());
                }
                if (appData.ConsumerInfo.getFirstName() != null && !appData.ConsumerInfo.getFirstName().isEmpty()) {
                    name.append(appData.ConsumerInfo.getFirstName()).append(" ");
                }
                if (appData.ConsumerInfo.getLastName() != null && !appData.ConsumerInfo.getLastName().isEmpty()) {
                    name.append(appData.ConsumerInfo.getLastName());
                }
                model.setConsumerName(encrypt.encrypt(name.toString()));
                model.setEmailID(encrypt.encrypt(appData.ConsumerInfo.getEmailId()));
                model.setMeterNo(appData.ConsumerInfo.getMeterNo());
                model.setServicePointNo(encrypt.encrypt(appData.ConsumerInfo.getServicePointNo()));
                if (appData.ConsumerInfo.getSupplyType() != null) {
                    model.setSupplyType(encrypt.encrypt(appData.ConsumerInfo.getSupplyType().toString()));
                }
                model.setLowCreditThreshold(appData.ConsumerInfo.getLowCreditAlarmThreshold());
                if (appData.ConsumerInfo.getMeterProtocol() != null) {
                    model.setMeterProtocol(appData.ConsumerInfo.getMeterProtocol().getValue());
                }
                if (appData.ConsumerInfo.getBluetoothProtocol() != null) {
                    model.setBluetoothProtocol(appData.ConsumerInfo.getBluetoothProtocol().getValue());
                }
                model.setIsConsumerEnabled(appData.ConsumerInfo.getIsConsumerEnabled());
                if (appData.ConsumerInfo.getConnectionStatus() != null) {
                    model.setConnectionStatus(appData.ConsumerInfo.getConnectionStatus().getValue());
                }
                if (appData.ConsumerInfo.getConnectionMode() != null) {
                    model.setConnectionMode(appData.ConsumerInfo.getConnectionMode().getValue());
                }
                model.setTempConnectionEndDate(appData.ConsumerInfo.getTempConnectionEndDate());
                try {//get numericParam
                    if (appData.ConsumerInfo.getVendAmountLimits() != null) {
                        NumericParameter paramInfo = appData.ConsumerInfo.getVendAmountLimits();
                        NumericParamInfoTable infoTable = new NumericParamInfoTable();
                        infoTable.setAppRegistrationID(appRegistrationId);
                        infoTable.setIsMandatory(paramInfo.IsMandatory);
                        infoTable.setParameterName(paramInfo.ParameterName);
                        infoTable.setMeterCurrencyMode(paramInfo.MeterCurrencyMode.getValue());
                        infoTable.setMinValue(paramInfo.MinValue);
                        infoTable.setMaxValue(paramInfo.MaxValue);
                        infoTable.setResolution(paramInfo.Resolution);
                        infoTable.setIsRangeApplicable(paramInfo.IsRangeApplicable);
                        infoTable.setInOutCurrencyMode(paramInfo.InOutCurrencyMode.getValue());
                        infoTable.setDefaultValue(paramInfo.DefaultValue);
                        infoTable.setUnit(paramInfo.Unit);
                        infoTable.setMaxDecimalPlaces(paramInfo.MaxDecimalPlaces);

                        NumericRangeInfo rangeInfo = paramInfo.RangeInfo;
                        if (rangeInfo != null) {
                            infoTable.setResolutionType(rangeInfo.getResolutionType().getValue());
                            if(paramInfo.RangeInfo.getRanges() != null && paramInfo.RangeInfo.getRanges().length >= 1) {
                                List<Double> rangeValue = new ArrayList<>();
                                List<Double> resolutionValue = new ArrayList<>();

                                for (int i = 0; i < paramInfo.RangeInfo.getRanges().length; i++) {
                                    rangeValue.add(paramInfo.RangeInfo.getRanges()[i]);
                                }

                                String rangeString = Joiner.on(",").join(rangeValue);

                                for (int i = 0; i < paramInfo.RangeInfo.getResolutions().length; i++) {
                                    resolutionValue.add(paramInfo.RangeInfo.getResolutions()[i]);
                                }
                                String resolutionString = Joiner.on(",").join(resolutionValue);
                                infoTable.setRangeCsv(rangeString);
                                infoTable.setResolutionCsv(resolutionString);
                            }
                        }
                        SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insertOrReplace(infoTable);
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
            if (appData.PaymentGateways != null && appData.PaymentGateways.length > 0) {
                model.setPaymentGatewayDetails(encrypt.encrypt(new Gson().toJson(appData.PaymentGateways)));
            } else {
                // With no gateways the field is set to an empty string, stored without Encryption.
                model.setPaymentGatewayDetails("");
            }
            if (appData.SupplierInfo != null) {
                Gson gson = new Gson();
                model.setSupplierName(encrypt.encrypt(appData.SupplierInfo.getSupplierName()));
                model.setHighCurrencySymbol(encrypt.encrypt(appData.SupplierInfo.getHigherCurrencySymbol()));
                model.setHighCurrencyDescription(encrypt.encrypt(appData.SupplierInfo.getHigherCurrencyDesc()));
                model.setLowCurrencySymbol(encrypt.encrypt(appData.SupplierInfo.getLowerCurrencySymbol()));
                model.setLowCurrencyDescription(encrypt.encrypt(appData.SupplierInfo.getLowerCurrencyDesc()));
                if (appData.SupplierInfo.getCaptions() != null) {
                    model.setCaptions(encrypt.encrypt(gson.toJson(appData.SupplierInfo.getCaptions())));
                }

                // Same caption rule as InsertConsumer: the supplier's entry for the supply type,
                // else "Service point no".
                if (appData.ConsumerInfo != null && appData.ConsumerInfo.getSupplyType() != null) {
                    switch (appData.ConsumerInfo.getSupplyType()) {
                        case Gas:
                            if (appData.SupplierInfo.getGas() != null)
                                model.setConnectionDescription(encrypt.encrypt(appData.SupplierInfo.getGas().getConnectionIDCaption()));
                            else model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                        case Heat:
                            if (appData.SupplierInfo.getHeat() != null)
                                model.setConnectionDescription(encrypt.encrypt(appData.SupplierInfo.getHeat().getConnectionIDCaption()));
                            else model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                        case Electricity:
                            if (appData.SupplierInfo.getElectricity() != null)
                                model.setConnectionDescription(encrypt.encrypt(appData.SupplierInfo.getElectricity().getConnectionIDCaption()));
                            else model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                        default:
                            model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                    }
                } else {
                    model.setConnectionDescription(encrypt.encrypt("Service point no"));
                }
                // supplier logo
                model.setImageData(appData.SupplierInfo.getUtilityImageData());
                if (appData.SupplierInfo.getmHighToLowCurrency() != null)
                    model.setCurrencyMultiplier(encrypt.encrypt(appData.SupplierInfo.getmHighToLowCurrency().toString()));
                model.setSupplierDateFormat(encrypt.encrypt(appData.SupplierInfo.getDateFormat()));
                model.setSupplierDateTimeFormat(encrypt.encrypt(appData.SupplierInfo.getDateTimeFormat()));

                model.setSupplierHelplineNo(encrypt.encrypt(appData.SupplierInfo.getHelpLineNo()));
                model.setSupplierSupportEmail(encrypt.encrypt(appData.SupplierInfo.getSupportEmail()));
                model.setSupplierSortCode(encrypt.encrypt(appData.SupplierInfo.getUtilityShortCode()));
                model.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(appData.SupplierInfo.getSupportedRefundPaymentMode()));
                if (appData.SupplierInfo.getMobileWebHostSecrets() != null)
                    model.setMobileWebHostSecrets(gson.toJson(appData.SupplierInfo.getMobileWebHostSecrets()));
                // store the supplier's currency modes
                InsertUpdateSupplierCurrencyInfo(appData.SupplierInfo.getCurrencyModes(), appRegistrationId);

            }
            // UpdateConsumerInfoTable writes with insertOrReplace and then reloads the cached
            // session.
            model.setLastCheckStatusDate(new Date());
            UpdateConsumerInfoTable(model);
        }
    }

    // Refreshes an existing installer row from server data; GetDBInstallerModel must find the row,
    // since it is used without a null check. Installer captions stay plain JSON, as in
    // InsertInstaller.
    private static void UpdateInstaller(MobileAppData currentModel, long appRegistrationId) {
        if (currentModel != null) {
            Encryption encrypt = new Encryption();
            InstallerInfoTable model = GetDBInstallerModel(appRegistrationId);

            if (currentModel.AppUserInfo != null) {
                model.setInstallerName(encrypt.encrypt(currentModel.AppUserInfo.getUserName()));
                model.setMenuString(encrypt.encrypt(currentModel.AppUserInfo.getFullRights()));
            }
            if (currentModel.SupplierInfo != null) {
                if (currentModel.SupplierInfo.getmHighToLowCurrency() != null)
                    model.setCurrencyMultiplier(encrypt.encrypt(currentModel.SupplierInfo.getmHighToLowCurrency().toString()));

                model.setSupplierName(encrypt.encrypt(currentModel.SupplierInfo.getSupplierName()));
                model.setHighCurrencySymbol(encrypt.encrypt(currentModel.SupplierInfo.getHigherCurrencySymbol()));
                model.setHighCurrencyDescription(encrypt.encrypt(currentModel.SupplierInfo.getHigherCurrencyDesc()));
                model.setLowCurrencySymbol(encrypt.encrypt(currentModel.SupplierInfo.getLowerCurrencySymbol()));
                model.setLowCurrencyDescription(encrypt.encrypt(currentModel.SupplierInfo.getLowerCurrencyDesc()));
                if (currentModel.SupplierInfo.getSupportedSupply() != null)
                    model.setSupportedSupplyType(currentModel.SupplierInfo.getSupportedSupply().getValue());
                model.setSupplierDateFormat(encrypt.encrypt(currentModel.SupplierInfo.getDateFormat()));
                model.setSupplierDateTimeFormat(encrypt.encrypt(currentModel.SupplierInfo.getDateTimeFormat()));
                model.setSupplierHelplineNo(encrypt.encrypt(currentModel.SupplierInfo.getHelpLineNo()));
                model.setSupplierSupportEmail(encrypt.encrypt(currentModel.SupplierInfo.getSupportEmail()));
                model.setSupplierSortCode(encrypt.encrypt(currentModel.SupplierInfo.getUtilityShortCode()));
                model.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(currentModel.SupplierInfo.getSupportedRefundPaymentMode()));
                if (currentModel.SupplierInfo.getAppSettings() != null) {// installer app settings
                    model.setIsAllowedForceNoWanInstallation(currentModel.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                    model.setIsAllowedSwitchAntenna(currentModel.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                    model.setNoWanReInstallationWaitPeriod(currentModel.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
                }
                if (currentModel.SupplierInfo.getCaptions() != null) {
                    Gson gson = new Gson();
                    model.setCaptions(gson.toJson(currentModel.SupplierInfo.getCaptions()));
                }
                // store the supplier's currency modes
                InsertUpdateSupplierCurrencyInfo(currentModel.SupplierInfo.getCurrencyModes(), appRegistrationId);
            }
            model.setLastCheckStatusDate(new Date());
            UpdateInstallerInfoTable(model);
        }
    }

    // The balance and its update time are stored encrypted. ResetAppUser(true) drops both caches,
    // so the next GetAppUser rebuilds the session and rereads the app info row.
    public static void UpdateConsumerAccountBalance(long appRegistrationId, String accountBalance, String accountBalanceUpdatedOn) {
        try {
            List<ConsumerInfoTable> consumerInfo = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(
                    ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().list();
            if (consumerInfo != null && consumerInfo.size() > 0) {
                Encryption encryption = new Encryption();
                ConsumerInfoTable model = consumerInfo.get(0);
                model.setAccountBalance(encryption.encrypt(accountBalance));
                model.setAccountBalanceUpdatedOn(encryption.encrypt(accountBalanceUpdatedOn));
                SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(model);
                ResetAppUser(true);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    // Writes and reloads the cache only when the flag actually changes.
    public static void UpdateInstallerAccountExpiredStatus(long appRegistrationId, boolean isExpired) {
        try {
            InstallerInfoTable interestedUser =
                    SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(
                            InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).unique();
            if (interestedUser != null && interestedUser.getIsAccountExpired() != isExpired) {
                interestedUser.setIsAccountExpired(isExpired);
                SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().update(interestedUser);
                ResetAppUser(false);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    // insertOrReplace followed by a cache reload; there is no catch.
    public static void UpdateConsumerInfoTable(ConsumerInfoTable consumer) {
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumer);
        ResetAppUser(false);
    }

    // Same as UpdateConsumerInfoTable for installer rows.
    private static void UpdateInstallerInfoTable(InstallerInfoTable installer) {
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().insertOrReplace(installer);
        ResetAppUser(false);
    }

    // Writes the record by its key; errors are logged, not thrown.
    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable interestedRecord) {
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().update(interestedRecord);
        } catch (Exception e) {
            Timber.e(e, "UpdateGasMeterReadingCurrentSnapshotSyncStatus");
        }
    }

    // insertOrReplace keyed on the record's own key; errors are logged, not thrown.
    public static void UpdateInstallationJobRecord(InstallationHistoryTable record) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insertOrReplace(record);
        } catch (Exception ex) {
            Timber.e(ex, "UpdateInstallationJobRecord");
        }
    }

    // Marks a payment with its token, state, payment mode and update time. A missing merchant id
    // means no write, and duplicates make unique() throw to the caller.
    public static void UpdatePaymentTransactionHistory(String merchantTransId, String token, ApiEnums.MobileAppVendJobState paymentTransStateCompleted, ApiEnums.TransactionPaymentMode transactionPaymentMode) {
        PaymentTransactionTable interestedRecord =
                SumoProgram.getInstance().getDaoSession().
                        getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantTransId))
                        .build().unique();
        if (interestedRecord != null) {
            interestedRecord.setToken(token);
            interestedRecord.setStatus(paymentTransStateCompleted.getValue());
            interestedRecord.setLastUpdatedDate(Utils.getCurrentDate());
            interestedRecord.setPaymentMode(transactionPaymentMode.getValue());

            SumoProgram.getInstance().getDaoSession().
                    getPaymentTransactionTableDao().update(interestedRecord);
        }
    }

    // Picks the registration's newest incomplete-found payment by merchant id descending and sets
    // it to the given code; at most one row changes.
    public static void UpdateLatestIncompletePaymentTransactionHistory(long appRegistrationId, ApiEnums.ReturnCodes returnCode) {
        try {
            PaymentTransactionTable interestedRecord =
                    SumoProgram.getInstance().getDaoSession().
                            getPaymentTransactionTableDao().queryBuilder()
                            .where(
                                    PaymentTransactionTableDao.Properties.Status.eq(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue()),
                                    PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId)
                            )
                            .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                            .limit(1)
                            .build().unique();
            if (interestedRecord != null) {
                interestedRecord.setStatus(returnCode.getValue());
                interestedRecord.setLastUpdatedDate(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().
                        getPaymentTransactionTableDao().update(interestedRecord);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Writes the consumer by its primary key without reloading the cached session; false when it
    // throws.
    public static boolean UpdateDBConsumerModel(ConsumerInfoTable consumer) {
        boolean isSuccess = false;
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(consumer);
            isSuccess = true;
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return isSuccess;
    }

    // A null object or non-positive local id returns false without writing.
    public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable consumerInfo) {
        if (consumerInfo != null && consumerInfo.getLocalId() > 0) {
            try {
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(consumerInfo);
                return true;
            } catch (Exception ex) {
                Timber.e(ex, "UpdateInstallerConsumerInfo");
            }
        }
        return false;
    }

    // insertOrReplace keyed on the entity's own key; there is no catch.
    public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable lastConnectedMeterInformationInfoTable) {
        SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().insertOrReplace(lastConnectedMeterInformationInfoTable);
    }

    // Returns null for a search mode not listed. supplyType is read only in MeterNoAndSupplyType,
    // where a null value throws.
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegId, String meterNo, String servicePointNo, ApiEnums.SupplyType supplyType, Enums.InstallerConsumerSearchBy searchBy) {
        List<InstallerConsumerInfoTable> result = null;
        switch (searchBy) {

            case MeterNo:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)
                        ).list();
                break;
            case ServicePointNumber:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNo)
                        ).list();
                break;
            case MeterNoAndServicePointNo:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
                                InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNo)
                        ).list();
                break;
            case MeterNoAndSupplyType:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType.getValue())
                        ).list();
                break;

        }
        return result;
    }

    // Same as the two-argument overload with a reading type filter; it returns null when the query
    // throws.
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId, Enums.MeterReadingType readingType) {
        List<InstallerMeterReadingTable> meterReadings = null;
        try {
            meterReadings = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao()
                    .queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localId),
                            InstallerMeterReadingTableDao.Properties.ReadingType.eq(readingType.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();
        } catch (Exception ex) {
            Timber.e(ex, "GetInstallerMeterReadingsByLocalId");
        }
        return meterReadings;
    }

    // Like the other UpdatePaymentTransactionHistory, but takes a raw status and leaves the
    // payment mode unchanged.
    public static void UpdatePaymentTransactionHistory(String merchantRefNo, String sumoRechargeToken, int status) {
        PaymentTransactionTable transactionTable = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantRefNo))
                .build().unique();
        if (transactionTable != null) {
            transactionTable.setToken(sumoRechargeToken);
            transactionTable.setStatus(status);
            transactionTable.setLastUpdatedDate(Utils.getCurrentDate());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(transactionTable);
        }
    }

}
