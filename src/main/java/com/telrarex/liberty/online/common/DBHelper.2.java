/*
 * Removes rows from a local greenDAO database through static methods that each build one or more
 * DeleteQuery objects from the session returned by SumoProgram.getInstance().getDaoSession() and
 * then run them. Rows are matched by registration id, often together with a local id, a
 * transaction number or a merchant id. The wider cleanups build all their queries first and then
 * execute them one after another. DeleteInstallerConsumerInfo calls DeleteSubTokenInfoRecord for
 * each token row before the token rows are deleted, so their transaction numbers can still be
 * read. The methods open no transaction of their own, so a failure part way through leaves earlier
 * tables already cleared.
 */
package com.telrarex.liberty.online.common;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.sahajdatabase.DBModel.AppInfoTable;
import com.telrarex.sahajdatabase.DBModel.AppInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTableDao;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.List;
import org.greenrobot.greendao.query.DeleteQuery;

import timber.log.Timber;

/**
 * Holds only static methods and no state of its own; every query goes through the session held by
 * SumoProgram.getInstance(), so each call depends on that session being available.
 */
public class DBHelper {

    /**
     * Removes everything tied to one installer-side consumer, identified by the pair of
     * registration id and local id. This covers installer meter readings, tokens and their
     * sub-token rows, recharge info, multi-QR tokens, the installer consumer row itself, and
     * supply-control, retain and refund tokens. Example: id 5 with local id 12 deletes only rows
     * holding both values, so rows for id 5 with local id 13 survive.
     */
    public static boolean DeleteInstallerConsumerInfo(long AppRegistrationID, long localID) {
        // Starts true and changes only in the outer catch, so the result reports whether an
        // exception was thrown, not how many rows were removed; a call that matches nothing still
        // returns true.
        boolean isDelete = true;
        try {
            List<TokenInfoTable>lstToken;
            // Queries are only built at this point; no row is removed until the execute calls
            // further down.
            DeleteQuery<InstallerMeterReadingTable> bdQ = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().
                    where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();
            // The sub-token lookup has its own catch, so a failed read does not stop the main
            // deletes below; its error is only printed.
            try {
                // Reads the token rows before they are deleted, because their transaction numbers
                // are the only key for the matching ConsumerMultipleTokenInfoTable rows.
                lstToken = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().
                        where(TokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),TokenInfoTableDao.Properties.LocalId.eq(localID)).list();
                if (lstToken!=null&&lstToken.size()>0){
                    for (TokenInfoTable tokenInfoTable: lstToken) {
                        // Uses the values stored on each token row rather than the method
                        // arguments. DeleteSubTokenInfoRecord catches and logs its own errors, so
                        // one failed sub-token delete does not end the loop, and the remaining
                        // tokens are still handled.
                        DBHelper.DeleteSubTokenInfoRecord(tokenInfoTable.getAppRegistrationId(), tokenInfoTable.getTransactionNumber());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uses the same filter as the lookup above, so the same token rows the lookup read are
            // removed here.
            DeleteQuery<TokenInfoTable> bdQToken = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().
                    where(TokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),TokenInfoTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();
            DeleteQuery<RechargeInfoTable> bdQRechargeInfo = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().
                    where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(AppRegistrationID),RechargeInfoTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();

            DeleteQuery<MultiQRScanTokenTable> bdQMultiQRTokens = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder().
                    where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(AppRegistrationID),MultiQRScanTokenTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();

            DeleteQuery<InstallerConsumerInfoTable> bdQInsConsumerInfo = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().
                    where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID), InstallerConsumerInfoTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();

            DeleteQuery<SupplyControlTokenInfoTable> BQSupplyControlTokenInfoTable = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().
                    where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID), SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();

            DeleteQuery<RetainTokenInfoTable> BQRetainTokenInfoTable = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().
                    where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID), RetainTokenInfoTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();

            DeleteQuery<RefundTokenInfoTable> BQRefundTokenInfoTable = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().
                    where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID), RefundTokenInfoTableDao.Properties.LocalId.eq(localID)).
                    buildDelete();

            // Runs the deletes in this fixed order. greenDAO's
            // executeDeleteWithoutDetachingEntities deletes in SQL and leaves objects already
            // loaded through the session in its identity scope. Nothing wraps these calls in a
            // transaction. If one of them throws, the tables before it are already cleared, the
            // rest keep their rows, and false is returned.
            bdQ.executeDeleteWithoutDetachingEntities();
            bdQToken.executeDeleteWithoutDetachingEntities();
            bdQRechargeInfo.executeDeleteWithoutDetachingEntities();
            bdQMultiQRTokens.executeDeleteWithoutDetachingEntities();
            bdQInsConsumerInfo.executeDeleteWithoutDetachingEntities();
            BQSupplyControlTokenInfoTable.executeDeleteWithoutDetachingEntities();
            BQRetainTokenInfoTable.executeDeleteWithoutDetachingEntities();
            BQRefundTokenInfoTable.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            isDelete = false;
            Timber.e(ex, "DeleteInstallerConsumerInfo");
        }
        return isDelete;
    }

    /**
     * Deletes the multi-QR token rows for one registration id and transaction number; this table
     * keys the registration on its AppRegId property. Returns true even when nothing matched,
     * because only an exception sets false.
     */
    public static boolean DeleteMultiQRToken(long AppRegistrationID, long transactionNo) {
        boolean isDelete = true;
        try {
            DeleteQuery<MultiQRScanTokenTable> bdQToken = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder().
                    where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(AppRegistrationID), MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(transactionNo)).
                    buildDelete();
            bdQToken.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Timber.e(ex);
            isDelete = false;
        }
        return isDelete;
    }

    /**
     * Clears the notifications of the active registration and also every notification stored with
     * registration id 0, because the two conditions are joined with whereOr. Nothing is caught
     * here, so a database error propagates to the caller.
     */
    public static void DeleteNotificationsForActiveAppRegId() {
        // The id comes from GetActiveAppRegistrationID rather than a parameter; if that returns 0,
        // the OR condition only removes the id-0 rows.
        long AppRegistrationID = GetActiveAppRegistrationID();
        DeleteQuery<NotificationTable> bdNotification = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().
                whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(AppRegistrationID), NotificationTableDao.Properties.AppRegistrationID.eq(0)).
                buildDelete();
        bdNotification.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes consumer info rows whose user type equals the offline-consumer enum value, whatever
     * their registration id, then calls DeleteConsumerByAppRegistrationId with id 0 and a null
     * second argument. Neither step is guarded, so an exception in the first delete means the
     * second call never runs.
     */
    public static void DeleteOfflineUserIfAny() {
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().
                where(ConsumerInfoTableDao.Properties.AppUserType.eq(Enums.AppUserType.OfflineConsumer.getValue())).
                buildDelete().executeDeleteWithoutDetachingEntities();
        DeleteConsumerByAppRegistrationId(0, null);
    }

    /**
     * Matches on merchant transaction id alone, so payment rows with that id are removed under
     * every registration id. Returns false only when an exception was thrown, after printing its
     * stack trace.
     */
    public static boolean DeletePaymentHistoryByMerchantTransId(long MerchantTransID) {
        boolean isDelete = true;
        try {
            DeleteQuery<PaymentTransactionTable> bdQ = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().
                    queryBuilder().
                    where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(MerchantTransID)).
                    buildDelete();
            bdQ.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            ex.printStackTrace();
            isDelete = false;
        }
        return isDelete;
    }

    /**
     * Keys on AppRequestRegId, unlike the secondary-consumer delete in
     * DeleteUserByAppRegistrationId, which keys on PrimaryAppRegistrationID. There is no catch, so
     * errors reach the caller.
     */
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long AppRequestRegId) {
        DeleteQuery<SecondaryConsumerInfoTable> bdQ = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().
                where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(AppRequestRegId)).
                buildDelete();
        bdQ.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the ConsumerMultipleTokenInfoTable rows of one transaction under one registration
     * id. It returns nothing and only logs an exception through Timber, so callers such as
     * DeleteInstallerConsumerInfo cannot tell whether it succeeded.
     */
    public static void DeleteSubTokenInfoRecord(long AppRegistrationID, long TransactionNo) {
        try {
            DeleteQuery<ConsumerMultipleTokenInfoTable> bdQSubTokenInfo = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder().
                    where(ConsumerMultipleTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID), ConsumerMultipleTokenInfoTableDao.Properties.TransactionNo.eq(TransactionNo)).
                    buildDelete();
            bdQSubTokenInfo.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            Timber.e(e, "DeleteSubTokenInfoRecord");
        }

    }

    /**
     * Wipes local data for one registration id across the app info, meter, token, recharge,
     * reissue, payment, reading, event, notification, secondary consumer, installer, settings, gas
     * meter, supplier and token-type tables. All queries are built first and then executed in
     * order. Nothing is caught, so the first exception propagates: tables already handled stay
     * deleted and later ones are left untouched.
     */
    private static void DeleteUserByAppRegistrationId(long AppRegistrationID) {
        DeleteQuery<AppInfoTable> bdAI = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().queryBuilder().
                where(AppInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<MeterConnectionInfoTable> bdMI = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().
                where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<TokenInfoTable> bdTI = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().
                where(TokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();
        DeleteQuery<RechargeInfoTable> bdRI = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().
                where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(AppRegistrationID)).
                buildDelete();
        DeleteQuery<ReissueTokenInfoTable> bdRTI = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().
                where(ReissueTokenInfoTableDao.Properties.AppRegistrationID.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<PaymentTransactionTable> bdPT = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().
                where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<MeterReadingTable> bdMRT = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().
                where(MeterReadingTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<MeterEventsTable> bdME = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().
                where(MeterEventsTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        // As in DeleteNotificationsForActiveAppRegId, this also removes notifications stored under
        // id 0, not only those of this registration.
        DeleteQuery<NotificationTable> bdNotification = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().
                whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(AppRegistrationID), NotificationTableDao.Properties.AppRegistrationID.eq(0)).
                buildDelete();

        // Secondary consumers are matched on their primary registration id, so every secondary
        // linked to this user is removed.
        DeleteQuery<SecondaryConsumerInfoTable> bdQ = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().
                where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<InstallerConsumerInfoTable> bdACT = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().
                where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<IHDMeterReadingTable> bdIHDMT = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().
                where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        // This delete has no where clause, so it empties the whole app settings table for all
        // registrations, not only the given id.
        DeleteQuery<AppSettingsTable> bdAppSettingDelete = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().
                queryBuilder()
                .buildDelete();

        DeleteQuery<ConsumerQuickRechargeSettings> retDeleteQuery = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao()
                .queryBuilder().where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(AppRegistrationID)).buildDelete();

        DeleteQuery<InstallationHistoryTable> InstallationHistoryTableRetQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao()
                .queryBuilder()
                .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).buildDelete();

        DeleteQuery<InstallerMeterReadingTable> InstallerMeterReadingTablebdQ = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().
                where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<InstallerMeterRemovalTable> InstallerMeterRemovalTablebdQuery = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().
                where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(AppRegistrationID)).
                buildDelete();

        DeleteQuery<MultiTokenInfoTable> bdQMultiTokenInfoTable = SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().
                queryBuilder()
                .where(MultiTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<ConsumerSettingsTable> bdQConsumerSettingsTable = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().
                queryBuilder()
                .where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<ConsumerMultipleTokenInfoTable> bdQConsumerMultipleTokenInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().
                queryBuilder()
                .where(ConsumerMultipleTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<NumericParamInfoTable> bdQNumericParamInfoTable = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().
                queryBuilder()
                .where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<GasMeterHistoryTable> bdQGasMeterHistoryTable = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().
                queryBuilder()
                .where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<GasMeterReadingTable> bdQGasMeterReadingTable = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().
                queryBuilder()
                .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();

        // This table names its registration column AppRegId; the value compared is the same id
        // used by the other filters.
        DeleteQuery<MultiQRScanTokenTable> bdQMultiQRScanTokenTable = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().
                queryBuilder()
                .where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<SupplierCurrencyModeInfoTable> bdQSupplierCurrencyModeInfoTable = SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().
                queryBuilder()
                .where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<RetainTokenInfoTable> bdQRetainTokenInfoTable = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().
                queryBuilder()
                .where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<RefundTokenInfoTable> bdQRefundTokenInfoTable = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().
                queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();

        DeleteQuery<SupplyControlTokenInfoTable> bdQSupplyControlTokenInfoTable = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().
                queryBuilder()
                .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                .buildDelete();


        // App info rows are removed first, so if a later execute throws, the user row is already
        // gone while the dependent tables further down keep their data.
        bdAI.executeDeleteWithoutDetachingEntities();
        bdMI.executeDeleteWithoutDetachingEntities();
        bdTI.executeDeleteWithoutDetachingEntities();
        bdRI.executeDeleteWithoutDetachingEntities();
        bdRTI.executeDeleteWithoutDetachingEntities();

        bdPT.executeDeleteWithoutDetachingEntities();
        bdMRT.executeDeleteWithoutDetachingEntities();
        bdME.executeDeleteWithoutDetachingEntities();
        bdNotification.executeDeleteWithoutDetachingEntities();
        bdQ.executeDeleteWithoutDetachingEntities();
        bdACT.executeDeleteWithoutDetachingEntities();
        // The unfiltered settings delete runs here, clearing AppSettingsTable entirely.
        bdAppSettingDelete.executeDeleteWithoutDetachingEntities();
        bdIHDMT.executeDeleteWithoutDetachingEntities();
        retDeleteQuery.executeDeleteWithoutDetachingEntities();
        InstallationHistoryTableRetQuery.executeDeleteWithoutDetachingEntities();
        InstallerMeterReadingTablebdQ.executeDeleteWithoutDetachingEntities();
        InstallerMeterRemovalTablebdQuery.executeDeleteWithoutDetachingEntities();
        bdQMultiTokenInfoTable.executeDeleteWithoutDetachingEntities();
        bdQConsumerSettingsTable.executeDeleteWithoutDetachingEntities();
        bdQConsumerMultipleTokenInfoTable.executeDeleteWithoutDetachingEntities();
        bdQNumericParamInfoTable.executeDeleteWithoutDetachingEntities();
        bdQGasMeterHistoryTable.executeDeleteWithoutDetachingEntities();
        bdQGasMeterReadingTable.executeDeleteWithoutDetachingEntities();
        bdQMultiQRScanTokenTable.executeDeleteWithoutDetachingEntities();
        bdQSupplierCurrencyModeInfoTable.executeDeleteWithoutDetachingEntities();
        bdQRetainTokenInfoTable.executeDeleteWithoutDetachingEntities();
        bdQRefundTokenInfoTable.executeDeleteWithoutDetachingEntities();
        // Last in the sequence; reaching it means every earlier delete finished, because any
        // exception would have left the method before this line.
        bdQSupplyControlTokenInfoTable.executeDeleteWithoutDetachingEntities();
    }

}
