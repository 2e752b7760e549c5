/*
 * Read-side database helpers for meter, token, refund, payment, notification and consumer records.
 * Each method gets the shared DAO session from the SumoProgram singleton and builds one query
 * whose where conditions are all ANDed, with chained sort keys. It returns either a list or a
 * single row through unique(). Some methods take the registration id as an argument, while others
 * read it from GetActiveAppRegistrationID at call time. GetNotifications is the one method that
 * also writes, marking rows read. Some methods catch failures and return null; the rest let
 * exceptions reach the caller.
 */
package com.telrarex.liberty.online.common;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTableDao;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenRejectionReasonTable;
import com.telrarex.sahajdatabase.DBModel.TokenRejectionReasonTableDao;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class DBHelper {
    /**
     * Filters on registration, meter and the stored value of the supply type, sorts by
     * TransactionId descending with RefundIssueDate as the tie-break, and applies limit(1), so the
     * list holds zero or one row. For example, with refunds of transaction ids 7 and 9 it returns
     * only 9, whatever their dates.
     */
    public static List<RefundTokenInfoTable> GetLatestRefundTokenList(long AppRegistrationId, String MeterNo, ApiEnums.SupplyType supplyType){
        return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                        RefundTokenInfoTableDao.Properties.MeterNo.eq(MeterNo),
                        RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                .orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate).limit(1).list();
    }
    /**
     * Same pattern as GetLatestRefundTokenList for retain tokens: at most one row, the highest
     * TransactionId, with IssueDate breaking ties; GetRetainTokenList returns the full list in
     * this same order.
     */
    public static List<RetainTokenInfoTable> GetLatestRetainVendList(long AppRegistrationId, String MeterNo, ApiEnums.SupplyType supplyType){
        return SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder()
                .where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                        RetainTokenInfoTableDao.Properties.MeterNo.eq(MeterNo),
                        RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                .orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
                .limit(1).list();
    }
    /**
     * A LocalId above zero narrows the query to that local record; zero or a negative value drops
     * that filter and searches the whole registration. For example, LocalId 0 returns the supply
     * control token with the highest TransactionId of any record. The limit(1) sits outside the
     * ternary, so both branches return at most one row.
     */
    public static List<SupplyControlTokenInfoTable> GetLatestSupplyControlTokenList(long AppRegistrationId, long LocalId){

        return (LocalId > 0 ?
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                        SupplyControlTokenInfoTableDao.Properties.LocalId.eq(LocalId))
                .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate)
                :
                    SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                            .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId))
                            .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                            .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate)
                )
                .limit(1).list();

    }
    /**
     * Uses the active registration rather than a parameter, and compares the ReadingDate argument
     * with the Month column. unique() returns null when nothing matches and throws when more than
     * one row matches, so callers depend on there being one reading per registration, meter, month
     * and type.
     */
    private static MeterReadingTable GetMeterReadingByMeterNo(String MeterSerialNumber, String ReadingDate, String ReadingType){
        long AppReistrationID = GetActiveAppRegistrationID();
        return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(AppReistrationID),
                        MeterReadingTableDao.Properties.MeterSerialNumber.eq(MeterSerialNumber),
                        MeterReadingTableDao.Properties.Month.eq(ReadingDate),
                        MeterReadingTableDao.Properties.ReadingType.eq(ReadingType)).build().unique();
    }
    /**
     * Returns every reading for the registration, newest ReadingDate first, with no type or meter
     * filter.
     */
    public static List<MeterReadingTable> GetMeterReadings(long AppReistrationID){
        return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(AppReistrationID))
                .orderDesc(MeterReadingTableDao.Properties.ReadingDate).build().list();
    }
    /**
     * The reading type is matched by the enum's toString text, so the stored ReadingType must hold
     * exactly that name.
     */
    public static List<MeterReadingTable> GetMeterReadingsByReadingType(long AppReistrationID, Enums.MeterReadingType meterReadingType){
        return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(AppReistrationID),
                        MeterReadingTableDao.Properties.ReadingType.eq(meterReadingType.toString())
                )
                .orderDesc(MeterReadingTableDao.Properties.ReadingDate).build().list();
    }

    /**
     * Looks up one removal job by registration and job id.
     */
    public static InstallerMeterRemovalTable GetMeterRemovalJobByJobId(long AppRegistrationId, long JobId){
        // Any exception, including unique() finding more than one matching row, is printed and
        // turned into null, so a null result can mean either no job or a failed query.
        try {
            return SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder()
                    .where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId
                                    .eq(AppRegistrationId),
                            InstallerMeterRemovalTableDao.Properties.JobId.eq(JobId)).unique();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on failure and an empty list when the registration has no jobs; rows come back
     * most recently modified on the server first.
     */
    public static List<InstallerMeterRemovalTable> GetMeterRemovalJobRecords(long AppReistrationID){
        try {
            return SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder()
                    .where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId
                                    .eq(AppReistrationID))
                    .orderDesc(InstallerMeterRemovalTableDao.Properties.LastModifiedServerDate).list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Uses the same LocalId rule as GetLatestSupplyControlTokenList but has no limit, so it
     * returns every match, highest TransactionId first and then newest IssueDate.
     */
    public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long AppRegistrationId, long LocalId){

        return (LocalId > 0 ?
                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder()
                        .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                                MeterResetTokenInfoTableDao.Properties.LocalId.eq(LocalId))
                        .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                        .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                        :
                        SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder()
                                .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId))
                                .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                                .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
        )
                .list();

    }

    /**
     * Returns all parts that share the transaction number, highest TokenIndex first, so a caller
     * that joins parts in ascending order has to walk the list from the end.
     */
    public static List<MultiQRScanTokenTable> GetMultiPartQRToken(long TransactionNumber){
        return SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder()
                .where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(TransactionNumber))
                .orderDesc(MultiQRScanTokenTableDao.Properties.TokenIndex).list();
    }
    /**
     * Matches on meter, transaction number and the exact token text; returns null when there is no
     * such row and throws if several rows share all three values.
     */
    public static MultiTokenInfoTable GetMultipleTokenDetail(String MeterSerialNumber, long TransactionNumber, String TokenString){
        return SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder()
                .where(MultiTokenInfoTableDao.Properties.MeterNumber.eq(MeterSerialNumber),
                        MultiTokenInfoTableDao.Properties.TransactionNumber.eq(TransactionNumber),
                        MultiTokenInfoTableDao.Properties.Token.eq(TokenString)
                )
                .unique();
    }
    /**
     * Reading the list has a side effect: every notification is returned newest Timestamp first,
     * and each unread one is marked read and saved.
     */
    public static List<NotificationTable> GetNotifications(){
        //Getting all the notifications and marking all as read!
        List<NotificationTable> notificationTableList = SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
                .queryBuilder().orderDesc(NotificationTableDao.Properties.Timestamp).list();
        for (NotificationTable notificationTable : notificationTableList) {
            // Only unread rows are updated, so rows that are already read cost no write; each
            // change is saved with its own update call, and the returned objects already carry the
            // new flag.
            if(!notificationTable.getMarkAsRead()){
                notificationTable.setMarkAsRead(true);
                SumoProgram.getInstance().getDaoSession().getNotificationTableDao().update(notificationTable);
            }
        }
        return notificationTableList;
    }
    /**
     * The requested types are matched against the Title column. Results come back oldest first,
     * the reverse of GetNotifications, and read flags are left unchanged.
     */
    public static List<NotificationTable> GetNotificationsByType( List<String> notificationTypeList){
        return SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
                .queryBuilder()
                    .where(NotificationTableDao.Properties.Title.in(notificationTypeList))
                        .orderAsc(NotificationTableDao.Properties.Timestamp)
                        .list();
    }
    /**
     * Besides user-cancelled payments, this also returns payments still in the
     * PaymentRequestInitiated state for the registration. A failure is logged through Timber and
     * yields null rather than an empty list.
     */
    public static List<PaymentTransactionTable> GetPaymentCancelledTransactions(long AppRegistrationId){
        try {
            return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                    .where(
                            PaymentTransactionTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                            PaymentTransactionTableDao.Properties.Status.in(
                                    ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue(),
                                    ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()
                            )
                    ).list();
        } catch (Exception e) {
            Timber.e(e, "GetPaymentCancelledTransactions");
            return null;
        }
    }
    /**
     * Has no registration filter, so it spans the transactions of every stored session; a row is
     * pending when its status is one of pendingVendResultCodes.
     */
    public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions(){
        return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
                .build().list();
    }

    /**
     * Selects tokens whose status is final, meaning accepted or rejected as duplicate, whether
     * stored as message text or as TokenTransferBitMask names. Only tokens whose status has not
     * yet been sent to the server are included, and the "--NA--" placeholder token string is
     * skipped. Returns null on failure.
     */
    public static List<TokenInfoTable> GetPendingRecordFoundForTokenStatusSyncingToServer(long AppRegistrationId){
        try {
            return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(TokenInfoTableDao.Properties.IsTokenStatusSyncedToServer.eq(false),
                            TokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                                    TokenInfoTableDao.Properties.Status.in(
                                    "Token(s) accepted.",
                                    "Token(s) rejected due to duplicate token.",
                                    TokenTransferBitMask.Transaction_Successful.toString(),
                                    TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                    TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()
                            ),
                            TokenInfoTableDao.Properties.TokenString.notEq("--NA--"))
                    .build().list();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }
    /**
     * Returns only refunds not yet processed, ordered first by LastUpdatedOn, then
     * RefundIssueDate, then TransactionId, all newest or highest first.
     */
    public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long AppRegistrationId, String MeterNo, ApiEnums.SupplyType supplyType){
        return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                        RefundTokenInfoTableDao.Properties.MeterNo.eq(MeterNo),
                        RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),
                        RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(false))
                .orderDesc(RefundTokenInfoTableDao.Properties.LastUpdatedOn)
                .orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
                .orderDesc(RefundTokenInfoTableDao.Properties.TransactionId).list();
    }

    /**
     * Uses the complement of the final-status set from
     * GetPendingRecordFoundForTokenStatusSyncingToServer. Under SQL NOT IN, rows whose Status is
     * NULL do not match and are not returned. unique() yields null when the token has no pending
     * row for the active registration and throws when more than one matches.
     */
    public static RechargeInfoTable GetPendingTokenFromTokenStringForCurrentSession(String tokenString){
        long AppReistrationID = GetActiveAppRegistrationID();
        return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(AppReistrationID),
                        RechargeInfoTableDao.Properties.Token.eq(tokenString),
                        RechargeInfoTableDao.Properties.Status.notIn(
                        "Token(s) accepted.",
                        "Token(s) rejected due to duplicate token.",
                        TokenTransferBitMask.Transaction_Successful.toString(),
                        TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                        TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()
                        ),
                        RechargeInfoTableDao.Properties.Token.notEq("--NA--"))
                        .orderDesc(RechargeInfoTableDao.Properties.IssueDate)
                        .orderDesc(RechargeInfoTableDao.Properties.TransactionID
                ).build().unique();
    }
    /**
     * The user type is read from BaseSessionActivity on each call. An OfflineConsumer gets every
     * pending token of the registration and MeterSerialNo is ignored; every other user type is
     * limited to that meter. Both branches exclude final statuses, the "--NA--" placeholder and
     * rows marked for deletion. Both sort by highest TransactionNumber, then newest
     * TokenIssueDate.
     */
    public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long AppRegistrationId, String MeterSerialNo){
        return (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer ?
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                        .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                                TokenInfoTableDao.Properties.Status.notIn(
                                "Token(s) accepted.",
                                "Token(s) rejected due to duplicate token.",
                                TokenTransferBitMask.Transaction_Successful.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()
                        ),
                                TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                                TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false)
                        )
                        .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                        .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                        :
                        SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                                        TokenInfoTableDao.Properties.MeterSerialNo.eq(MeterSerialNo),
                                        TokenInfoTableDao.Properties.Status.notIn(
                                        "Token(s) accepted.",
                                        "Token(s) rejected due to duplicate token.",
                                        TokenTransferBitMask.Transaction_Successful.toString(),
                                        TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                        TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()
                                        ),
                                        TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false) )
                                        .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                                        .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate
                        ))
                        .build().list();
    }
    /**
     * Returns processed refunds only, sorted by RefundIssueDate before TransactionId;
     * GetLatestRefundTokenList ranks by TransactionId first instead.
     */
    public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long AppRegistrationId, String MeterNo, ApiEnums.SupplyType supplyType){
        return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                        RefundTokenInfoTableDao.Properties.MeterNo.eq(MeterNo),
                        RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),
                        RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(true))
                .orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
                .orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
                .list();
    }
    /**
     * History for the active registration leaves out rows whose status is null, empty, Pending or
     * Clear, so only tokens with a recorded outcome appear, newest TokenSentDateTime first.
     */
    public static List<RechargeInfoTable> GetRechargeHistory(){
        long AppReistrationID = GetActiveAppRegistrationID();
        return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(AppReistrationID),
                        RechargeInfoTableDao.Properties.Status.isNotNull(),
                        RechargeInfoTableDao.Properties.Status.notEq(""),
                        RechargeInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Pending.toString()),
                        RechargeInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Clear.toString()))
                .orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime)
                        .list();
    }
    public static List<ConsumerInfoTable> GetRegisteredConsumerList(){
        // The AppUserType column is compared with Long values, so both enum values are boxed to
        // Long. Only registered and secondary consumers are returned, and every other user type is
        // left out.
        ArrayList<Long> consumerTypes = new ArrayList<>(Arrays.asList(
                Long.valueOf(Enums.AppUserType.RegisteredConsumer.getValue()),
                Long.valueOf(Enums.AppUserType.SecondaryConsumer.getValue())));
        return SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppUserType.in(consumerTypes)).build().list();
    }
    /**
     * Looks up the reason text row for one rejection code; returns null when the code has no row
     * and throws if the code appears more than once.
     */
    public static TokenRejectionReasonTable GetRejectionReason(int RejectionCode){
            return SumoProgram.getInstance()
                    .getDaoSession()
                    .getTokenRejectionReasonTableDao().queryBuilder()
                    .where(TokenRejectionReasonTableDao.Properties.RejectionCode.eq(RejectionCode))
                    .unique();
    }
    /**
     * Returns every retain token for the meter and supply type with no limit; its first element is
     * the row that GetLatestRetainVendList returns.
     */
    public static List<RetainTokenInfoTable> GetRetainTokenList(long AppRegistrationId, String MeterNo, ApiEnums.SupplyType supplyType){
        return SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder()
                .where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationId),
                        RetainTokenInfoTableDao.Properties.MeterNo.eq(MeterNo),
                        RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                        .orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
                        .orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
                .list();
    }
    /**
     * Secondary users of the primary registration are returned, except those whose status is
     * Cancelled. They are sorted ascending by the stored status value, so users with the same
     * status end up next to each other.
     */
    public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long PrimaryAppRegistrationID){
        return SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(PrimaryAppRegistrationID),
                        SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus.notEq(ApiEnums.ConsumerSlaveStatus.Cancelled.getValue()))
                .orderAsc(SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus)
                .build()
                .list();
    }
}
