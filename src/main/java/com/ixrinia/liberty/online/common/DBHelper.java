package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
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

@SuppressWarnings({"SameParameterValue"})
public class DBHelper {
    private static final long OfflineUserAppRegistrationId = 0;
    private static AppInfoTable mAppInfoDTO;
    private static AppUserDTO mAppUserDTO;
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
        Long localId = -1L;
        if (installerConsumerInfoTable != null) {
            try {
                InstallerConsumerInfoTable existingRecord = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerConsumerInfoTable.getAppRegistrationId()),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(installerConsumerInfoTable.getSupplyType()),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(installerConsumerInfoTable.getMeterNo()))
                        .unique();
                if (existingRecord == null) {
                    return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insert(installerConsumerInfoTable);
                }
                installerConsumerInfoTable.setLocalId(existingRecord.getLocalId());
                // keep the previously connected device when the new record has none
                if (!Shared.isNullOrEmpty(existingRecord.getConnectedDeviceAddress())
                        && Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceAddress())) {
                    installerConsumerInfoTable.setConnectedDeviceAddress(existingRecord.getConnectedDeviceAddress());
                }
                if (!Shared.isNullOrEmpty(existingRecord.getConnectedDeviceName())
                        && Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceName())) {
                    installerConsumerInfoTable.setConnectedDeviceName(existingRecord.getConnectedDeviceName());
                }
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
                return existingRecord.getLocalId();
            } catch (Exception e) {
                Timber.e(e, "UpdateInstallerConsumerInfo");
            }
        }
        return localId;
    }

    public static TokenInfoTable CheckPaymentTransactionStatus(long appRegistrationId, String merchantTransId) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MerchantTransId.eq(merchantTransId))
                .unique();
    }

    // region DELETE-------------------------------------------------------------------------------
    @SuppressWarnings({"CatchMayIgnoreException", "rawtypes"})
    public static boolean ClearDB() {
        boolean result = true;
        try {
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
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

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

    public static boolean ClearPaymentHistory() {
        boolean isClear = false;

        try {
            long appRegistrationId = GetActiveAppRegistrationID();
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

    public static boolean ClearRechargeHistory() {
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
        try {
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
                        Thread.sleep(1000);

                        String path = activity.getDatabasePath("sumoapp.db").getPath();

                        // check for storage permission
                        String[] permissionsArray;
                        permissionsArray = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (!Utils.hasPermissions(activity, permissionsArray)) {
                            Shared.showAlertDialog(activity, activity.getString(R.string.permissionDenied));
                        } else {
                            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SumoApp");
                            boolean isCreated = root.mkdirs();
                            Timber.v("Is directory created : %s", isCreated);

                            File backup = new File(root, "Backup");
                            if (!backup.exists()) {
                                isCreated = backup.mkdir();
                                Timber.v("Is directory created : %s", isCreated);
                            }

                            if (backup.exists()) {
                                File source = new File(path);
                                if (source.exists()) {
                                    try {
                                        FileInputStream fis = new FileInputStream(source);

                                        try (FileChannel src = fis.getChannel()) {
                                            String destinationFilePath = backup.getPath() + "/" + "sumoapp.db";
                                            FileOutputStream fos = new FileOutputStream(destinationFilePath);
                                            try (FileChannel dst = fos.getChannel()) {
                                                dst.transferFrom(src, 0, src.size());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        progressRunnable.run();
                    } catch (Exception e) {
                        Shared.dismissProgressMessage(activity);
                        e.printStackTrace();
                        Timber.e(e);
                    }
                }
            });
            copyThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }
    }

    public static void DeleteAllNotifications() {
        @SuppressWarnings("rawtypes")
        DeleteQuery<NotificationTable> NotificationTableQuery = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder()
                .buildDelete();
        NotificationTableQuery.executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteAllSecondaryConsumers(long primaryAppRegistrationId) {
        @SuppressWarnings("rawtypes")
        DeleteQuery<SecondaryConsumerInfoTable> secondaryConsumerInfoTableQuery = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().
                where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(primaryAppRegistrationId))
                .buildDelete();
        secondaryConsumerInfoTableQuery.executeDeleteWithoutDetachingEntities();

    }

    public static void DeleteConsumerByAppRegistrationId(long appRegistrationId, Context context) {
        ConsumerInfoTable consumerInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .unique();
        if (consumerInfoTable != null) {
            String meterNo = "";
            boolean removeFromBeaconService = false;
            if (consumerInfoTable.getRunAlertService() && context != null) {
                removeFromBeaconService = true;
                meterNo = consumerInfoTable.getMeterNo();
            }
            @SuppressWarnings("rawtypes")
            DeleteQuery<ConsumerInfoTable> consumerInfoTableQuery = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().
                    where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .buildDelete();
            consumerInfoTableQuery.executeDeleteWithoutDetachingEntities();
            DeleteUserByAppRegistrationId(appRegistrationId);

            if (removeFromBeaconService) {
                Shared.removeMeterFromBeaconService(context, meterNo);
            }
        }
    }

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

    public static void DeleteInstallerByAppRegistrationId(long appRegistrationId) {
        @SuppressWarnings("rawtypes")
        DeleteQuery<InstallerInfoTable> installerInfoTableTableQuery = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().
                where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .buildDelete();
        installerInfoTableTableQuery.executeDeleteWithoutDetachingEntities();
        DeleteUserByAppRegistrationId(appRegistrationId);
    }

}
