package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTableDao;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/*
 * Database query helpers that read and filter stored tokens, meter records, notifications,
 * consumers and payments for an app registration.
 */
public class DBHelper {
	/**
	 * Returns a list holding at most one row, the highest TransactionId, with IssueDate only
	 * breaking ties between equal TransactionIds. A LocalId of 0 or below drops the LocalId filter
	 * and searches every row of the registration. An empty list means no match.
	 */
	public static List<SupplyControlTokenInfoTable> GetLatestSupplyControlTokenList(long AppRegistrationID, long LocalId)
	{
		// A LocalId of 0 means "no local record", the same value GetLocalIdByMeterNSupplyType
		// returns when nothing is found.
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
	/**
	 * All three keys must match. unique() returns null when nothing matches and throws when more
	 * than one row matches.
	 */
	public static InstallerLoadLimitConfigurationTable GetLoadLimitConfigurationDetails(long appRegistrationID, String MeterNo, long LocalId)
	{
		return SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().queryBuilder().
				where(InstallerLoadLimitConfigurationTableDao.Properties.LocalId.eq(LocalId),
						InstallerLoadLimitConfigurationTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
						InstallerLoadLimitConfigurationTableDao.Properties.MeterNo.eq(MeterNo)).unique();
	}
	/**
	 * Returns 0 when no consumer row matches or the first row's LocalId is not positive. Callers
	 * can pass the result straight to the list methods that treat 0 or below as "no LocalId
	 * filter".
	 */
	public static long GetLocalIdByMeterNSupplyType(String meterNo, long appRegistrationID, ApiEnums.SupplyType supplyType)
	{
		List<InstallerConsumerInfoTable> installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession().
				getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
						InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
						InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType))
				.list();
		// The query has no ordering, so with several matches it is not fixed which row comes
		// first. Only that first row is checked.
		if (installerConsumerInfoTable != null && !installerConsumerInfoTable.isEmpty() && installerConsumerInfoTable.get(0).getLocalId() > 0)
		{
			return installerConsumerInfoTable.get(0).getLocalId();
		}
		return 0;
	}
	/**
	 * Scoped to the active app registration, not one passed in. unique() throws if more than one
	 * reading exists for the same meter, month and type.
	 */
	private static MeterReadingTable GetMeterReadingByMeterNo(String meterSerialNo, String readingMonth, String ReadingType)
	{
		long appRegistrationID = GetActiveAppRegistrationID();
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationID),MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSerialNo)
						, MeterReadingTableDao.Properties.Month.eq(readingMonth), MeterReadingTableDao.Properties.ReadingType.eq(ReadingType))
				.build()
				.unique();
	}
	public static List<MeterReadingTable> GetMeterReadings(long appRegistrationId)
	{
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
				.orderDesc(MeterReadingTableDao.Properties.ReadingDate)
				.build()
				.list();
	}

	/**
	 * The reading type is stored as the enum's toString() text, so renaming a constant stops older
	 * rows from matching.
	 */
	public static List<MeterReadingTable> GetMeterReadingsByReadingType(long appRegistrationId,Enums.MeterReadingType meterReadingType)
	{
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId), MeterReadingTableDao.Properties.ReadingType.eq(meterReadingType.toString()))
				.orderDesc(MeterReadingTableDao.Properties.ReadingDate)
				.build()
				.list();
	}
	/**
	 * A failure, including more than one row for the job, is printed and turned into null. Null
	 * therefore means either "no such job" or "query failed".
	 */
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
	/**
	 * Returns an empty list when there are no records but null on failure, so callers must handle
	 * both.
	 */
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

	/**
	 * Same LocalId rule as GetLatestSupplyControlTokenList, but every matching row is returned,
	 * newest TransactionId first.
	 */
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
	/**
	 * Parts come back highest TokenIndex first. Reverse the order if they are needed in sequence.
	 */
	public static List<MultiQRScanTokenTable> GetMultiPartQRToken(long TokenTransactionNumber)
	{
		return SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder()
				.where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(TokenTransactionNumber))
				.orderDesc(MultiQRScanTokenTableDao.Properties.TokenIndex).list();
	}
	public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNumber,long transactionNumber,String token)
	{
		return SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder()
				.where(MultiTokenInfoTableDao.Properties.MeterNumber.eq(meterNumber),
						MultiTokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber),MultiTokenInfoTableDao.Properties.Token.eq(token)).unique();
	}

	/**
	 * Reading has a side effect. Every unread notification is marked read and written back before
	 * the list is returned. No registration filter is applied, so all stored notifications are
	 * read and marked.
	 */
	public static List<NotificationTable> GetNotifications()
	{
		List<NotificationTable> notificationList = SumoProgram.getInstance().getDaoSession()
				.getNotificationTableDao()
				.queryBuilder()
				.orderDesc(NotificationTableDao.Properties.Timestamp)
				.list();

		// Each unread row is updated on its own. The returned objects already carry the read flag.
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

	/**
	 * The type names are matched against the Title column, and results come oldest first, the
	 * opposite of GetNotifications. Nothing is marked read here.
	 */
	public static List<NotificationTable> GetNotificationsByType(List<String> notificationTypeList)
	{
		List<NotificationTable> notificationList = SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
				.queryBuilder()
				.where(NotificationTableDao.Properties.Title.in(notificationTypeList))
				.orderAsc(NotificationTableDao.Properties.Timestamp)
				.list();
		return notificationList;
	}
	/**
	 * Besides cancelled-by-user rows, rows still in the request-initiated state are returned too.
	 * The OR group is ANDed with the registration filter. Returns null on failure.
	 */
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
	/**
	 * No registration filter is applied, so pending payments of every session are returned.
	 */
	public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions()
	{
		return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
				.queryBuilder()
				.where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
				.build()
				.list();
	}
	/**
	 * Only finished tokens not yet synced are picked. Pending rows and "--NA--" placeholder tokens
	 * are skipped. Returns null on failure.
	 */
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
	/**
	 * Only unprocessed refunds, most recently updated first. Issue date and TransactionId break
	 * ties in that order.
	 */
	public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long AppRegistrationID, String meterNo, ApiEnums.SupplyType supplyType)
	{
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
				RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(Boolean.FALSE))
				.orderDesc(RefundTokenInfoTableDao.Properties.LastUpdatedOn)
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
				.orderDesc(RefundTokenInfoTableDao.Properties.TransactionId).list();
	}

	/**
	 * Uses the active registration. Rows whose status is one of the final accepted or duplicate
	 * texts, or the matching TokenTransferBitMask names, are not pending and are excluded. If
	 * several pending rows share the token, unique() throws, and the ordering does not pick one.
	 */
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
	/**
	 * The status list is the same set of final outcomes used for recharge tokens. Rows marked to
	 * be deleted are left out.
	 */
	public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long appRegistrationID, String meterSerialNo)
	{
		// An offline consumer's tokens are not narrowed to a meter, so meterSerialNo is ignored on
		// this path.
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
	/**
	 * Only processed refunds. Unlike the pending list, LastUpdatedOn is not part of the ordering.
	 */
	public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long AppRegistrationID, String meterNo, ApiEnums.SupplyType supplyType)
	{
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
				RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(Boolean.TRUE))
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate).orderDesc(RefundTokenInfoTableDao.Properties.TransactionId).list();
	}
	/**
	 * History keeps only rows with a real outcome. Null or empty status, Pending and Clear are
	 * dropped. Newest sent first.
	 */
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
	/**
	 * AppUserType is compared as Long values, so the enum values are boxed to Long to match the
	 * column type. No registration filter is applied.
	 */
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
	/**
	 * Returns null for an unknown code. unique() throws if a code is stored twice.
	 */
	public static TokenRejectionReasonTable GetRejectionReason(int RejectionCode)
	{
		return SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().where(TokenRejectionReasonTableDao.Properties.RejectionCode.eq(RejectionCode)).unique();
	}
	/**
	 * Unlike the refund lists, there is no processed flag. Every retain token for the meter and
	 * supply type is returned.
	 */
	public static List<RetainTokenInfoTable> GetRetainTokenList(long AppRegistrationID, String meterNo, ApiEnums.SupplyType supplyType)
	{
		return SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(AppRegistrationID),
				RetainTokenInfoTableDao.Properties.MeterNo.eq(meterNo),RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
				.orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
				.orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
				.list();
	}

	/**
	 * Cancelled secondary users are excluded. The rest are grouped by ascending status value.
	 */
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
	/**
	 * Returns tokens in send order, lowest TransactionNumber first, unlike
	 * GetPendingTokenListForCurrentSession. Rows with TransactionNumber 0 or below, and rows
	 * flagged AllowSingleSend, are left out of the batch.
	 */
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

}
