package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.List;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

// Static helpers that delete rows from the local database for consumers, tokens, payments,
// notifications and related tables.
public class DBHelper {

    /**
     * Removes an installer consumer record for one registration id and local id, together with its
     * readings, tokens, sub-tokens, recharges, QR tokens, and supply-control, retain and refund
     * tokens. Returns true only when every main delete ran without an exception.
     */
    public static boolean DeleteInstallerConsumerInfo(long appReistrationId, long localID) {
        try {
            // All delete queries are built before any of them runs, so a failure while building
            // leaves every table untouched. Rows are matched on both registration id and local id,
            // so other local records under the same registration stay.
            DeleteQuery<InstallerMeterReadingTable> fmrti = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(
                    InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appReistrationId),
                    InstallerMeterReadingTableDao.Properties.LocalId.eq(localID))
                    .buildDelete();
            // The token rows must be read before tt deletes them, because their transaction
            // numbers are what select the sub-token rows. A failure here is only printed, so the
            // main deletes still run.
            try {
                List<TokenInfoTable> tokenInfoTables = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appReistrationId), TokenInfoTableDao.Properties.LocalId.eq(localID)).list();
                if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
                    for (TokenInfoTable ti : tokenInfoTables) {
                        // Uses each row's own registration id and transaction number.
                        // DeleteSubTokenInfoRecord logs and swallows its own errors, so one
                        // failing transaction does not stop the loop.
                        DeleteSubTokenInfoRecord(ti.getAppRegistrationId(), ti.getTransactionNumber());
                    }
                }
            } catch (Exception ex) {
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

            // Rows are deleted without detaching them from the greenDAO identity scope, so
            // entities already loaded in this session can still be served from its cache
            // afterwards. If one delete throws, the ones before it have already run and the rest
            // are skipped.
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
            // false means the removal may be partial. No earlier delete is undone here.
            Timber.e(ex, "DeleteInstallerConsumerInfo");
            return false;
        }
    }

    /**
     * Removes the scanned QR token rows for one transaction of one registration. Returns false
     * after logging on any exception.
     */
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

    /**
     * No exception is caught here, so a failure goes to the caller.
     */
    public static void DeleteNotificationsForActiveAppRegId() {
        long activeAppRegistrationId = GetActiveAppRegistrationID();
        QueryBuilder<NotificationTable> notificationQueryBuilder = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder();
        Property appRegistrationIdProperty = NotificationTableDao.Properties.AppRegistrationID;
        // Matches the active registration id or 0, so notifications stored with registration id 0
        // are cleared along with the active user's.
        DeleteQuery<NotificationTable> notificationTableDeleteQuery = notificationQueryBuilder
                .whereOr(appRegistrationIdProperty.eq(activeAppRegistrationId),
                        appRegistrationIdProperty.eq(0))
                .buildDelete();
        notificationTableDeleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes every consumer row of the offline consumer type, whatever its registration id.
     */
    public static void DeleteOfflineUserIfAny() {
        DeleteQuery<ConsumerInfoTable> ciDelete =
                SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.AppUserType.eq(Enums.AppUserType.OfflineConsumer.getValue()))
                        .buildDelete();
        ciDelete.executeDeleteWithoutDetachingEntities();

        // Runs only after the offline rows are gone. An exception from the delete above skips this
        // call.
        DeleteConsumerByAppRegistrationId(0L, null);
    }

    /**
     * Deletes every payment row carrying this merchant transaction id. Returns false if the delete
     * throws.
     */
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

    /**
     * Matches on AppRequestRegId, not on PrimaryAppRegistrationID as DeleteUserByAppRegistrationId
     * does. No exception is caught, so a failure goes to the caller.
     */
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long appRequestRegistrationId) {
        DeleteQuery<SecondaryConsumerInfoTable> scidit =
                SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(appRequestRegistrationId))
                        .buildDelete();
        scidit.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes all sub-token rows of one transaction. Errors are only logged, so callers cannot
     * tell whether the delete happened.
     */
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

    /**
     * Removes everything stored locally for one registration across the app's tables. Nothing is
     * caught here. An exception reaches the caller, and the tables before the failing delete are
     * already cleared while the ones after it are untouched.
     */
    private static void DeleteUserByAppRegistrationId(long appRegistrationId) {
        DeleteQuery<AppInfoTable> ai = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().queryBuilder().where(AppInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<MeterConnectionInfoTable> dmfci = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<TokenInfoTable> ti = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<RechargeInfoTable> rt = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).buildDelete();
        DeleteQuery<ReissueTokenInfoTable> rtt = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().where(ReissueTokenInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).buildDelete();

        DeleteQuery<PaymentTransactionTable> ptt = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<MeterReadingTable> mrt = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();
        DeleteQuery<MeterEventsTable> met = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().where(MeterEventsTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).buildDelete();

        // Notifications stored with registration id 0 are removed as well, whatever
        // appRegistrationId is passed.
        DeleteQuery<NotificationTable> nt = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(appRegistrationId),
                NotificationTableDao.Properties.AppRegistrationID.eq(0)).buildDelete();

        // Secondary consumers are matched by the primary registration they belong to, so every
        // secondary consumer of this user is removed.
        DeleteQuery<SecondaryConsumerInfoTable> scidit =
                SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(appRegistrationId))
                        .buildDelete();

        DeleteQuery<InstallerConsumerInfoTable> icit =
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .buildDelete();

        DeleteQuery<IHDMeterReadingTable> imitd =
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .buildDelete();

        // This delete has no where clause, so it empties the whole AppSettingsTable, not only the
        // settings tied to appRegistrationId.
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

        // Matching on registration id alone covers every transaction, so no per-token loop is
        // needed here, unlike in DeleteInstallerConsumerInfo.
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
        // Uses the same build-then-execute order as DeleteInstallerConsumerInfo, so a failure
        // while building a query removes nothing. Rows are deleted without detaching cached
        // entities.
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

}
