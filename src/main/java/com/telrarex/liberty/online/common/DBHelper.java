/*
 * Static helpers over the greenDAO session held by SumoProgram. They cover an insert-or-update for
 * installer consumer rows, table-wide and filtered deletes, and a background copy of the
 * sumoapp.db file into the app's external Documents folder. Every query fetches the session afresh
 * from SumoProgram.getInstance().getDaoSession(), so no connection is held here. The
 * history-clearing methods scope their deletes to the id returned by GetActiveAppRegistrationID,
 * and ClearPaymentHistory reads the shared pendingVendResultCodes list to decide which payment
 * rows to keep. Error handling differs by method: some return false or -1, some only log, and
 * several let exceptions reach the caller.
 */
package com.telrarex.liberty.online.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.AppInfoTable;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.greendao.query.DeleteQuery;

import timber.log.Timber;

public class DBHelper {
    private static AppInfoTable mAppInfoDTO;
    private static AppUserDTO mAppUserDTO;
    /**
     * Status codes that ClearPaymentHistory treats as still pending; payment rows whose Status
     * equals any of these survive the clear. The list mixes one MobileAppVendJobState value with
     * seven ReturnCodes values, all compared as plain integers. It is a public ArrayList, so any
     * entry added to it at runtime widens what ClearPaymentHistory keeps.
     */
    public static final ArrayList<Integer> pendingVendResultCodes = new ArrayList<Integer>(
            Arrays.asList(
                    ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue(),
                    ApiEnums.ReturnCodes.Payment_Enquiry_Retry_In_Progress.getValue(),
                    ApiEnums.ReturnCodes.Payment_Enquiry_Required.getValue(),
                    ApiEnums.ReturnCodes.Payment_Enquiry_In_Progress.getValue(),
                    ApiEnums.ReturnCodes.Payment_Refund_In_Progress.getValue(),
                    ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue(),
                    ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress.getValue(),
                    ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Request_In_Process.getValue()
            )
    );

    private static final long OfflineUserAppRegistrationId = 0;

    /**
     * Inserts or updates one installer consumer row keyed by the triple AppRegistrationId,
     * SupplyType and MeterNo. Returns that row's local id, or -1 when the argument is null or any
     * step throws.
     */
    public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
        // -1 is the failure marker; otherwise the result is a row id taken from insert or from the
        // stored row.
        Long result = (long) -1;
        if (installerConsumerInfoTable == null) {
            return result;
        }
        try {
            // unique() gives null when nothing matches and throws when more than one row matches
            // the triple, which lands in the catch and yields -1.
            InstallerConsumerInfoTable installerConsumerInfo = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                    .queryBuilder().where(
                            InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerConsumerInfoTable.getAppRegistrationId()),
                            InstallerConsumerInfoTableDao.Properties.SupplyType.eq(installerConsumerInfoTable.getSupplyType()),
                            InstallerConsumerInfoTableDao.Properties.MeterNo.eq(installerConsumerInfoTable.getMeterNo())
                    ).unique();
            if (installerConsumerInfo == null) {
                // insert returns the new row id, which becomes the result.
                result = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insert(installerConsumerInfoTable);
            } else {
                result = installerConsumerInfo.getLocalId();
                // Copying the stored key onto the incoming object makes the update below overwrite
                // the existing row rather than target a different key.
                installerConsumerInfoTable.setLocalId(result);
                // Keeps a previously saved device address when the incoming object has none. If
                // the stored address is set and the incoming one is null or empty, the stored
                // value is carried over; a non-empty incoming address replaces it.
                if (!Shared.isNullOrEmpty(installerConsumerInfo.getConnectedDeviceAddress()) && Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceAddress())) {
                    installerConsumerInfoTable.setConnectedDeviceAddress(installerConsumerInfo.getConnectedDeviceAddress());
                }
                // Same carry-over rule for the device name.
                if (!Shared.isNullOrEmpty(installerConsumerInfo.getConnectedDeviceName()) && Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceName())) {
                    installerConsumerInfoTable.setConnectedDeviceName(installerConsumerInfo.getConnectedDeviceName());
                }
                // The update writes the incoming object's fields to the row, so apart from the two
                // device fields handled above, a null there replaces the stored value.
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
            }
        } catch (Exception e) {
            result = (long) -1;
            Timber.e(e, "UpdateInstallerConsumerInfo");
        }
        return result;
    }

    /**
     * Empties 22 tables through the session and returns true only if every delete ran without
     * throwing.
     */
    public static boolean ClearDB() {
        boolean isSuccessful = false;

        try {
            // All delete queries are built first and executed afterwards in the same order.
            // Nothing here wraps them in a transaction, so a failure part way leaves the earlier
            // tables already empty and the method returns false.
            DeleteQuery<MeterConnectionInfoTable> qryMeterConnectionInfo = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<TokenInfoTable> qryConnectionHistory = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<RechargeInfoTable> qryRechargeInfo = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<ReissueTokenInfoTable> qryReissueRecharge = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<PaymentTransactionTable> qryPaymentTransaction = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().buildDelete();
            DeleteQuery<MeterReadingTable> qryMeterReading = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<MeterEventsTable> qryMeterEvents = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().buildDelete();
            DeleteQuery<NotificationTable> qryNotification = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().buildDelete();
            DeleteQuery<SecondaryConsumerInfoTable> qrySecondaryConsumerInfo = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerConsumerInfoTable> qryInstallerConsumerInfo = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<AppSettingsTable> qryAppSettings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().buildDelete();
            DeleteQuery<IHDMeterReadingTable> qryIHDMeterReading = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerQuickRechargeSettings> qryConsumerQuickRechargeSettings = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().buildDelete();
            DeleteQuery<InstallationHistoryTable> qryInstallationHistory = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerMeterReadingTable> qryInstallerMeterReading = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerMeterRemovalTable> qryInstallerMeterRemoval = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().buildDelete();
            DeleteQuery<MultiTokenInfoTable> qryMultiTokenInfo = SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerSettingsTable> qryConsumerSettings = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerMultipleTokenInfoTable> qryConsumerMultipleTokenInfo = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<NumericParamInfoTable> qryNumericParamInfo = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<GasMeterHistoryTable> qryGasMeterHistory = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder().buildDelete();
            DeleteQuery<GasMeterReadingTable> qryGasMeterReading = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder().buildDelete();

            // These bulk SQL deletes do not detach entities already cached in the session, so
            // copies loaded before this call may still be served from its identity scope.
            qryMeterConnectionInfo.executeDeleteWithoutDetachingEntities();
            qryConnectionHistory.executeDeleteWithoutDetachingEntities();
            qryRechargeInfo.executeDeleteWithoutDetachingEntities();
            qryReissueRecharge.executeDeleteWithoutDetachingEntities();
            qryPaymentTransaction.executeDeleteWithoutDetachingEntities();
            qryMeterReading.executeDeleteWithoutDetachingEntities();
            qryMeterEvents.executeDeleteWithoutDetachingEntities();
            qryNotification.executeDeleteWithoutDetachingEntities();
            qrySecondaryConsumerInfo.executeDeleteWithoutDetachingEntities();
            qryInstallerConsumerInfo.executeDeleteWithoutDetachingEntities();
            qryAppSettings.executeDeleteWithoutDetachingEntities();
            qryIHDMeterReading.executeDeleteWithoutDetachingEntities();
            qryConsumerQuickRechargeSettings.executeDeleteWithoutDetachingEntities();
            qryInstallationHistory.executeDeleteWithoutDetachingEntities();
            qryInstallerMeterReading.executeDeleteWithoutDetachingEntities();
            qryInstallerMeterRemoval.executeDeleteWithoutDetachingEntities();
            qryMultiTokenInfo.executeDeleteWithoutDetachingEntities();
            qryConsumerSettings.executeDeleteWithoutDetachingEntities();
            qryConsumerMultipleTokenInfo.executeDeleteWithoutDetachingEntities();
            qryNumericParamInfo.executeDeleteWithoutDetachingEntities();
            qryGasMeterHistory.executeDeleteWithoutDetachingEntities();
            qryGasMeterReading.executeDeleteWithoutDetachingEntities();

            isSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccessful = false;
        }

        return isSuccessful;
    }

    /**
     * Removes every meter event row for the given meter number. Errors are only logged, so callers
     * cannot tell whether the delete happened.
     */
    public static void ClearEvents(String meterNo) {
        try {
            SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().where(
                    MeterEventsTableDao.Properties.MeterNo.eq(meterNo)
            ).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Deletes payment rows for the id from GetActiveAppRegistrationID, except those whose Status
     * is in pendingVendResultCodes. Returns true even when no row matched and false only if
     * something throws.
     */
    public static boolean ClearPaymentHistory() {
        boolean isSuccessful = false;

        try {
            // The id lookup sits inside the try, so an exception from it also gives false.
            long appRegistrationId = GetActiveAppRegistrationID();
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(
                    PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    PaymentTransactionTableDao.Properties.Status.notIn(pendingVendResultCodes)
            ).buildDelete().executeDeleteWithoutDetachingEntities();

            isSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccessful = false;
        }

        return isSuccessful;
    }

    /**
     * Deletes every reissue token row for the id from GetActiveAppRegistrationID, with no status
     * filter. Returns true unless the call throws.
     */
    public static boolean ClearReissueHistory() {
        boolean isSuccessful = false;

        try {
            long appRegistrationId = GetActiveAppRegistrationID();
            SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().where(
                    ReissueTokenInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)
            ).buildDelete().executeDeleteWithoutDetachingEntities();

            isSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccessful = false;
        }

        return isSuccessful;
    }

    /**
     * Deletes recharge rows for the id from GetActiveAppRegistrationID. A row is kept if it
     * carries one of three token outcome messages, has the token "--NA--", or has IsClear equal to
     * 1.
     */
    public static boolean ClearRechargeHistory() {
        boolean isSuccessful = false;

        try {
            long appRegistrationId = GetActiveAppRegistrationID();
            SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(
                    RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId),
                    RechargeInfoTableDao.Properties.Status.notIn("Token(s) accepted.",
                            "Token(s) rejected due to duplicate token.", "Token(s) rejected due to authenticator failure."),
                    RechargeInfoTableDao.Properties.Token.notEq("--NA--"),
                    RechargeInfoTableDao.Properties.IsClear.notEq(1)
            ).buildDelete().executeDeleteWithoutDetachingEntities();

            isSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccessful = false;
        }

        return isSuccessful;
    }

    /**
     * Copies the database file to a Backup folder under the app's external Documents directory on
     * a new thread, showing a progress message and then a completion alert. The method returns at
     * once without waiting for the copy.
     */
    public static void CopyDatabase(Activity activity) {
        try {
            // Finishing step for the success path: it closes the progress message and shows the
            // completed alert.
            Runnable runable = new Runnable() {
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

            Thread SummaryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Shared.showProgressMessage(activity, activity.getString(R.string.progress_processing));
                        // Waits one second after the progress message is shown before starting the
                        // copy.
                        Thread.sleep(1 * 1000);
                        String dbPath = activity.getDatabasePath("sumoapp.db").getPath();
                        // Without write permission, the thread shows the denial alert, closes the
                        // progress message and returns without copying or running the finishing
                        // step.
                        if (Utils.hasPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

                            File appDirectory = new File(folder, "SumoApp");
                            // mkdirs returns false both when the folder already exists and when
                            // creation fails, so the logged value alone does not tell these cases
                            // apart.
                            Timber.v("Is directory created : %s", appDirectory.mkdirs());

                            File destinationPath = new File(appDirectory, "Backup");
                            // Creates Backup only when it is missing. The check below then skips
                            // the copy if it still does not exist.
                            if (!destinationPath.exists()) {
                                Timber.v("Is directory created : %s", destinationPath.mkdir());
                            }

                            // If the folder or the source file is missing, nothing is copied, yet
                            // the finishing step still reports completion.
                            if (destinationPath.exists()) {
                                File currentDB = new File(dbPath);
                                if (currentDB.exists()) {

                                    // Try-with-resources closes both channels. Opening the output
                                    // stream without append replaces any earlier sumoapp.db in
                                    // Backup.
                                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                                         FileChannel dst = new FileOutputStream(destinationPath.getPath() + "/sumoapp.db").getChannel()) {
                                        // Requests the whole file, src.size() bytes, written from
                                        // position 0 of the destination.
                                        dst.transferFrom(src, 0, src.size());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Rethrowing sends the failure to the outer catch, which
                                        // closes the progress message and skips the completed
                                        // alert.
                                        throw e;
                                    }
                                }
                            }
                        } else {
                            Shared.showAlertDialog(activity, activity.getString(R.string.permissionDenied));
                            Shared.dismissProgressMessage(activity);
                            return;
                        }
                        // Always dismisses the progress message once the work is over
                        runable.run();

                    } catch (Exception e) {
                        Shared.dismissProgressMessage(activity);
                        e.printStackTrace();
                        Timber.e(e);
                    }
                }
            });

            // The thread is started and never joined. The surrounding catch only covers building
            // and starting it, not the copy itself.
            SummaryThread.start();

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }
    }

    /**
     * Deletes every notification row regardless of registration. There is no catch, so failures
     * reach the caller.
     */
    public static void DeleteAllNotifications() {
        SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes all secondary consumers linked to the given primary registration id. Exceptions
     * propagate to the caller.
     */
    public static void DeleteAllSecondaryConsumers(long primaryAppRegistrationId) {
        SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(
                SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(primaryAppRegistrationId)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the consumer with this registration id, calls DeleteUserByAppRegistrationId, and
     * removes its meter from the beacon service when alerts were on. If no consumer row exists,
     * nothing happens, and DeleteUserByAppRegistrationId is not called either.
     */
    public static void DeleteConsumerByAppRegistrationId(long appRegistrationId, Context context) {
        // unique() throws if two consumer rows share the id. There is no catch here, so that
        // exception reaches the caller.
        ConsumerInfoTable consumer = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(
                ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)
        ).unique();

        if (consumer != null) {
            boolean runAlertService = false;
            String meterNo = "";

            // The meter number is read and decrypted before the delete because the row is gone
            // afterwards. A null context skips beacon removal entirely.
            if (consumer.getRunAlertService() && context != null) {
                Encryption encryption = new Encryption();
                runAlertService = true;
                meterNo = encryption.decrypt(consumer.getMeterNo());
            }

            // Deletes through a query on the id rather than through the loaded entity.
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(
                    ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)
            ).buildDelete().executeDeleteWithoutDetachingEntities();
            DBHelper.DeleteUserByAppRegistrationId(appRegistrationId);

            if (runAlertService) {
                // Runs only after both deletes returned, using the meter number captured before
                // deletion.
                Shared.removeMeterFromBeaconService(context, meterNo);
            }
        }
    }

    /**
     * Deletes installation history rows for one job id. Returns true even when none matched and
     * false only when the delete throws.
     */
    public static boolean DeleteInstallationJobRecord(long jobId) {
        boolean result;

        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().where(
                    InstallationHistoryTableDao.Properties.JobId.eq(jobId)
            ).buildDelete().executeDeleteWithoutDetachingEntities();
            result = true;
        } catch (Exception e) {
            Timber.e(e, "DeleteInstallationJobRecord");
            result = false;
        }

        return result;
    }

    /**
     * Works like the single-job delete but removes every job row of a registration.
     */
    public static boolean DeleteInstallationJobRecords(long appRegistrationId) {
        boolean result;

        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().where(
                    InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId)
            ).buildDelete().executeDeleteWithoutDetachingEntities();
            result = true;
        } catch (Exception e) {
            Timber.e(e, "DeleteInstallationJobRecords");
            result = false;
        }

        return result;
    }

    /**
     * Deletes installer info rows for the registration, then calls DeleteUserByAppRegistrationId
     * even if no installer row matched. Unlike the job-record deletes, this method catches no
     * exceptions.
     */
    public static void DeleteInstallerByAppRegistrationId(long appRegistrationId) {
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(
                InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)
        ).buildDelete().executeDeleteWithoutDetachingEntities();

        DBHelper.DeleteUserByAppRegistrationId(appRegistrationId);
    }
}
