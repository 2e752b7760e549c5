/*
 * Runs a fixed series of background sync jobs for the logged-in user's consumer sessions. The jobs
 * complete or re-query pending payment transactions, push token acceptance status and un-synced
 * ABC readings, upload decrypted gas meter historical and current snapshots, and update the push
 * notification token. doInBackground calls the jobs in turn, and each job catches its own
 * exceptions, so a failure in one never stops the later ones. The snapshot jobs decrypt stored
 * JSON and map its flags through getDiagnosticInfo and getTampers into a FavouriteSessionData.
 * They then stamp a CRC32 of that data and send it, and their callbacks update local sync state.
 * All jobs share the logged-in user and activity from BaseSessionActivity.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.SupplierCurrencyInfoDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterDiagnosticInfo;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterEvents;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Background class to perform different background tasks.
 */

public class ConsumerBackgroundTask extends AsyncTask<Void, Void, Void> {

    // Checks for pending payment transactions
    private void checkAndSubmitPendingPaymentTransactions() {
        //Payment Transactions : Start
        try {
            // The availability check guards the call, so nothing is sent when there is nothing to
            // resume; no callbacks are passed, so this task never sees the outcome.
            if (AppController.IsIncompleteTransactionAvailable()) {
                AppController.CheckIncompleteVendTransaction(BaseSessionActivity.getActivity(), null, null, true);
            }
        } catch (Exception ex) {
            // Swallowed so that the remaining jobs in doInBackground still run.
            ex.printStackTrace();
        }
        //Payment Transactions : End
    }

    /***
     * Builds the meter events (tampers) from the given diagnostic flags
     * @param diagnosticFlags
     *            : Instance of DiagnosticFlags class from which, meter events are fetched; may be null
     * @return Meter events (Instance of AppMeterEvents class)
     */
    private AppMeterEvents getTampers(DiagnosticFlags diagnosticFlags) {
        // With null diagnostics an object with default flags is returned rather than null, so
        // callers can always set extra fields on it, such as IsTimeDrift in the historical path.
        AppMeterEvents meterEvent = new AppMeterEvents();

        if (diagnosticFlags != null) {
            meterEvent.IsValveLeak = diagnosticFlags.IsValveLeak();
            meterEvent.IsFrontCoverOpen = diagnosticFlags.IsFrontCoverOpen();
            meterEvent.IsMagnetTamper = diagnosticFlags.IsMagnetTamper();
            meterEvent.IsMeterTilt = diagnosticFlags.IsMeterTilt();
            meterEvent.IsMeterOverloaded = diagnosticFlags.IsOverloaded();
        }

        return meterEvent;
    }

    /***
     * Gets diagnostic information as an instance of AppMeterDiagnosticInfo class
     * @param diagnosticFlags
     *            : Instance of DiagnosticFlags class from which, meter diagnostic info is fetch
     * @return Meter Diagnostic Information (Instance of AppMeterDiagnosticInfo class)
     */
    private AppMeterDiagnosticInfo getDiagnosticInfo(DiagnosticFlags diagnosticFlags) {
        // Unlike getTampers there is no null check, so diagnosticFlags must be non-null. Each enum
        // is turned into a fixed integer code, and a value not listed in a switch leaves that
        // field as the new object has it.
        AppMeterDiagnosticInfo meterDiagnosticInfo = new AppMeterDiagnosticInfo();

        // For example, EmergencyCreditMode becomes AccountStatus 2 and BalanceLow becomes 0; the
        // battery and valve switches follow the same scheme.
        switch (diagnosticFlags.GetAccountStatus()) {
            case BalanceLow:
                meterDiagnosticInfo.AccountStatus = 0;
                break;
            case BalanceHigh:
                meterDiagnosticInfo.AccountStatus = 1;
                break;
            case EmergencyCreditMode:
                meterDiagnosticInfo.AccountStatus = 2;
                break;
        }

        switch (diagnosticFlags.GetBatteryStatus()) {
            case BatteryLow:
                meterDiagnosticInfo.BatteryStatus = 0;
                break;
            case BatteryFail:
                meterDiagnosticInfo.BatteryStatus = 1;
                break;
            case BatteryHealthy:
                meterDiagnosticInfo.BatteryStatus = 2;
                break;
        }

        // The valve status used here excludes the leak state, which is reported separately as
        // IsValveLeak through getTampers.
        switch (diagnosticFlags.GetValveStatusWithoutLeak()) {
            case Ready:
                meterDiagnosticInfo.ValveStatus = 0;
                break;
            case Open:
                meterDiagnosticInfo.ValveStatus = 1;
                break;
            case Close:
                meterDiagnosticInfo.ValveStatus = 2;
                break;
            case Fault:
                meterDiagnosticInfo.ValveStatus = 3;
                break;
        }

        // Clock status is copied exactly as returned, with no translation.
        meterDiagnosticInfo.InternalClockStatus = diagnosticFlags.GetClockStatus();
        return meterDiagnosticInfo;
    }

    /**
     * Re-queries the server for the vend result of one stored online transaction, rebuilding the
     * request from the stored row plus the session it belongs to.
     */
    private void getVendRequestStatus(PaymentTransactionTable paymentTransactionModel) {
        Timber.v("Calling get new vend for : %s", paymentTransactionModel.getMerchantTransId());

        MobileAppVendRequest mobileAppVendRequest = new MobileAppVendRequest();
        AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
        // If no session matches the transaction's registration id, this is null and the
        // dereference below throws; the caller catches per transaction, so only this one is
        // skipped.
        ConsumerAppDTO consumerAppDTO = loggedInUser.getSpecificConsumerSession(paymentTransactionModel.getAppRegistrationId());

        mobileAppVendRequest.setMerchantTransId(paymentTransactionModel.getMerchantTransId());
        mobileAppVendRequest.setAppRegistrationID(paymentTransactionModel.getAppRegistrationId());
        mobileAppVendRequest.setPaymentGatewayId(paymentTransactionModel.getPaymentGatewayId());
        // valueOf throws IllegalArgumentException when the stored name is not a constant of the
        // enum; that too ends only this transaction.
        mobileAppVendRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(paymentTransactionModel.getPaymentMode()));
        mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
        mobileAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
        mobileAppVendRequest.setVendAmount(paymentTransactionModel.getVendAmount());
        // The stored request date must match the compact pattern yyyyMMddHHmmssSSS, unlike the
        // last-updated date read elsewhere in this class.
        mobileAppVendRequest.setPaymentRegistrationDate(DateUtil.utcStringToDate(paymentTransactionModel.getRequestDate(), "yyyyMMddHHmmssSSS"));

        Timber.v("Calling GetNewVend from background task");
        // The result goes to getNewVendSuccessCallback, and the other callback slots are null, so
        // failures are not handled in this class.
        AppController.GetNewVend(BaseSessionActivity.getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, null, null, true);
    }

    /**
     * Stores the vend token only when the server returns Success; any other code or a null
     * response is ignored, and storage exceptions are caught so the callback never throws.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse response) {
            try {
                if (response != null && response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    insertTokenInfo(response.VendResponse);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Looks up the registration by the meter number in the response rather than by the
     * transaction, so the token is filed under the session owning that meter, with its display
     * currency symbol, as an online token.
     */
    private void insertTokenInfo(VendingHistoryLog response) {
        if (response != null) {
            AppUserDTO userInfo = BaseSessionActivity.getLoggedInUserInfo();
            long appRegistrationId = userInfo.getAppRegistrationIdByMeterNumber(response.MeterNo);
            String currencySymbol = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
            Shared.InsertTokenInfo(response, appRegistrationId, currencySymbol, Enums.TokenSource.Online, null);
        }
    }


    @Override
    protected Void doInBackground(Void... params) {

        // The user is read once here for the session list; the snapshot jobs read it again
        // themselves.
        AppUserDTO userInfo = BaseSessionActivity.getLoggedInUserInfo();

        List<ConsumerAppDTO> consumerAppList = userInfo.consumerAppDTOList;
        // With no consumer sessions none of the jobs run, including the push token update.
        if (consumerAppList == null || consumerAppList.size() <= 0) {
            return null;
        }

        // Each job below catches its own exceptions, so a failure in one does not skip the jobs
        // after it.
        checkAndSubmitPendingPaymentTransactions();

        syncTokenAcceptanceStatus(consumerAppList);

        syncABCData(consumerAppList);

        checkPendingOnlineTxnVendStatus();

        syncHistoricalSnapshotData();

        syncCurrentSnapshotData();

        syncPushNotificationDeviceID();

        return null;
    }

    /**
     * Polls the vend status of pending online transactions across all sessions, throttled per
     * transaction by its last update time.
     */
    private void checkPendingOnlineTxnVendStatus() {
        try {
            if (AppController.IsPendingOnlineTransactionForAllSessions()) {
                List<PaymentTransactionTable> paymentTransactionModels = AppController.GetPendingOnlinePaymentTransactionListForAllSessions();
                if (paymentTransactionModels != null && paymentTransactionModels.size() > 0) {
                    Timber.v("%d pending online payment transactions found.", paymentTransactionModels.size());
                    // Query vend status for transactions not updated in the last 3 minutes
                    for (PaymentTransactionTable paymentTransactionModel : paymentTransactionModels) {

                        // Defaults to true, so a missing or unparsable last-updated date still
                        // triggers a query.
                        boolean queryStatus = true;
                        try {
                            Date getDateFormatted = DateUtil.stringToDate(paymentTransactionModel.getLastUpdatedDate(), "dd MMM yyyy hh:mm:ss a");
                            if (getDateFormatted != null) {
                                // If this yields 2 minutes since the last update, the query is
                                // skipped this pass; 3 or more sends it.
                                long diffMinutes = DateUtil.minutesBetweenTwoDates(getDateFormatted, Utils.getDate());
                                queryStatus = diffMinutes >= 3;
                            }
                        } catch (Exception ex) {
                            // Parse errors are only logged, and queryStatus stays true.
                            Timber.v(ex);
                        }
                        // A separate try per transaction, so one failing request does not stop the
                        // loop over the rest.
                        try {
                            if (queryStatus) {
                                getVendRequestStatus(paymentTransactionModel);
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                    }
                } else {
                    Timber.v("No pending online payment transactions found.");
                }
            } else {
                Timber.v("No pending online payment transactions found.");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @SuppressWarnings("unused")
    private void forceCancelPaymentTransactions(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                List<PaymentTransactionTable> paymentTransactionModels = AppController.GetPaymentCancelledTransactions(consumerAppDTO.appRegistrationId);
                if (paymentTransactionModels != null && paymentTransactionModels.size() > 0) {
                    Timber.v("%s payment cancelled transaction(s) found", paymentTransactionModels.size());

                    for (PaymentTransactionTable paymentTransactionModel : paymentTransactionModels) {
                        // Stays true unless the last update is under 3 minutes old; a null date
                        // keeps it true.
                        boolean isForceCancel = true;

                        // This parse has no inner try, so an exception here ends the loop for all
                        // remaining transactions and sessions through the outer catch.
                        Date getDateFormatted = DateUtil.stringToDate(paymentTransactionModel.getLastUpdatedDate(), "dd MMM yyyy hh:mm:ss a");
                        if (getDateFormatted != null) {
                            long diffMinutes = DateUtil.minutesBetweenTwoDates(getDateFormatted, Utils.getDate());
                            if (diffMinutes < 3) {
                                isForceCancel = false;
                            }
                        }

                        // User-cancelled transactions are cancelled at any age, while ones still
                        // at PaymentRequestInitiated are cancelled only after 3 minutes without an
                        // update; for example, one updated 1 minute ago is left alone.
                        if ((paymentTransactionModel.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue())
                                ||
                                (paymentTransactionModel.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()
                                        && isForceCancel)) {
                            CancelAppVendRequest cancelAppVendRequest = new CancelAppVendRequest();
                            cancelAppVendRequest.setMerchantTransId(paymentTransactionModel.getMerchantTransId());
                            // The stored request date string is passed as is, not parsed as it is
                            // in getVendRequestStatus.
                            cancelAppVendRequest.setPaymentRegistrationDate(paymentTransactionModel.getRequestDate());
                            cancelAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                            cancelAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                            cancelAppVendRequest.setForceCancel(true);
                            cancelAppVendRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            cancelAppVendRequest.setPhoneNo(consumerAppDTO.phoneNo);
                            AppController.CancelRegisterVendRequest(BaseSessionActivity.getActivity(), cancelAppVendRequest, cancelVendRequestSuccessCallback, null, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Writes the outcome of a cancel request into the local payment transaction history.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> cancelVendRequestSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse obj) {
            if (obj != null) {
                // XStatusCode is the fallback status; a non-null return code replaces it.
                int status = obj.XStatusCode;
                if (obj.getReturnCode() != null) {
                    status = obj.getReturnCode().getValue();
                }
                // Responses without a merchant transaction id cannot be matched to a local row and
                // are dropped.
                if (!Shared.isNullOrEmpty(obj.MerchantTransId)) {
                    // Placeholder stored when the response carries no vend record.
                    String UTRNCode = "--NA--";
                    if (obj.VendResponse != null) {
                        UTRNCode = obj.VendResponse.UtrnCode;
                    }
                    AppController.UpdatePaymentTransactionHistory(obj.MerchantTransId, UTRNCode, status);
                    Timber.v("cancelVendRequestSuccessCallback : [merchantTransId] : " + obj.MerchantTransId + " [status] : " + status);
                }
            }
            return null;
        }
    };

    /**
     * For each session, uploads every locally stored meter reading not yet synced, with one
     * SyncABC call each and the reading's ABC token sent as the UTRN code.
     */
    private void syncABCData(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                List<MeterReadingTable> meterReadingTables = AppController.GetUnSyncedMeterReadings(consumerAppDTO.appRegistrationId);
                if (meterReadingTables != null && meterReadingTables.size() > 0) {
                    Timber.v("%s un-synced ABC transaction(s) found", meterReadingTables.size());
                    for (MeterReadingTable meterReadingModel : meterReadingTables) {
                        ABCCodeMobileAppRequest objAbcSaveRequest = new ABCCodeMobileAppRequest();
                        objAbcSaveRequest.ServicePointNo = consumerAppDTO.servicePointNumber;
                        objAbcSaveRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                        objAbcSaveRequest.UtrnCode = meterReadingModel.getABCToken();
                        objAbcSaveRequest.Remarks = "Auto-synced from consumer app";
                        objAbcSaveRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                        objAbcSaveRequest.setPhoneNo(consumerAppDTO.phoneNo);
                        // The reading row itself and the session's user type are passed along with
                        // the request.
                        AppController.SyncABC(BaseSessionActivity.getActivity(), consumerAppDTO.appUserType, meterReadingModel, null, objAbcSaveRequest, null, null, true);
                    }
                } else {
                    Timber.v("No un-synced ABC transaction(s) found");
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * One server sync call per session, keyed by registration id and phone number.
     */
    private void syncTokenAcceptanceStatus(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(BaseSessionActivity.getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Uploads current snapshot readings of the default consumer session only, sending each reading
     * at most once per 10 minutes.
     */
    private void syncCurrentSnapshotData() {
        try {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            // This job re-reads the user and returns quietly on null or when there is no default
            // session.
            if (appUserDTO == null) return;

            ConsumerAppDTO defaultConsumerSession = appUserDTO.getDefaultConsumerSession();
            if (defaultConsumerSession == null) return;
            List<GasMeterReadingTable> gasMeterReadingModels = AppController.GetGasMeterUnSyncedCurrentSnapshotReadings(defaultConsumerSession.appRegistrationId);
            if (gasMeterReadingModels == null || gasMeterReadingModels.size() <= 0) return;

            Encryption encryption = new Encryption();
            for (final GasMeterReadingTable reading : gasMeterReadingModels) {
                Timber.v("Current snapshot reading date 1: %s", reading.getCurrentSnapshotTimestamp());

                // A reading with no sync timestamp has never been attempted and is always sent.
                if (reading.getCurrentSnapshotSyncTimestamp() != null) {
                    Timber.v("Current snapshot last sync date : %s", reading.getCurrentSnapshotSyncTimestamp());

                    Date currentDate = Utils.getDate();
                    Timber.v("Current date : %s", currentDate);

                    long diff = DateUtil.minutesBetweenTwoDates(reading.getCurrentSnapshotSyncTimestamp(), currentDate);
                    Timber.v("Difference in minutes: %s", diff);

                    // Example: a last attempt 7 minutes ago gives diff 7, so the reading is
                    // skipped; at 10 it is sent again. Because the failure callback also stamps
                    // the time, failed uploads are retried no more often than this.
                    if (diff < 10) {
                        continue;
                    }
                }
                Timber.v("Current snapshot reading date 2: %s", reading.getCurrentSnapshotTimestamp());

                MobileAppFavSessionRequest syncRequest = new MobileAppFavSessionRequest();
                syncRequest.ServicePointNo = defaultConsumerSession.servicePointNumber;
                // Supply type is always Gas here, whatever the session's own supply type.
                syncRequest.SupplyType = ApiEnums.SupplyType.Gas;
                syncRequest.setPhoneNo(defaultConsumerSession.phoneNo);
                syncRequest.setAppRegistrationID(reading.getAppRegistrationId());

                Gson gson = new Gson();
                // Stored snapshots are encrypted JSON; an empty decryption result skips the
                // reading without touching its sync state.
                String json = encryption.decrypt(reading.getCurrentSnapshot());
                if (!Shared.isNullOrEmpty(json)) {

                    CurrentSnapshot currentSnapshot = gson.fromJson(json, CurrentSnapshot.class);

                    syncRequest.FavouriteSession = new FavouriteSessionData();
                    syncRequest.FavouriteSession.MeterNo = reading.getMeterSerialNo();
                    syncRequest.FavouriteSession.SnapshotDate = currentSnapshot.dateTime;
                    syncRequest.FavouriteSession.Volume = currentSnapshot.cumulativeVolume;
                    // CurrentSnapshot is passed where DiagnosticFlags is expected, so both
                    // snapshot kinds share the same flag mapping.
                    syncRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(currentSnapshot);
                    syncRequest.FavouriteSession.DiagnosticInfo.BatteryDaysLeft = currentSnapshot.estimatedRemainingBatteryDays;
                    syncRequest.FavouriteSession.Tampers = getTampers(currentSnapshot);
                    syncRequest.FavouriteSession.CurrencyCode = currentSnapshot.currencyCode;
                    syncRequest.FavouriteSession.AccountBalance = currentSnapshot.meterBalance;
                    syncRequest.FavouriteSession.EmgCreditLimit = currentSnapshot.emergencyCreditLimit;
                    syncRequest.FavouriteSession.BillingAmount = currentSnapshot.billAmountSinceLastBilling;
                    syncRequest.FavouriteSession.AverageCostPerDay = currentSnapshot.averageCostPerDay;
                    syncRequest.FavouriteSession.PreviousDayConsumptionCost = currentSnapshot.costOfPreviousDayConsumption;
                    // The period is fixed at 7 days to match costOfLast7DayConsumption, assigned
                    // just below.
                    syncRequest.FavouriteSession.ConsumptionCostPeriodDays = 7;
                    syncRequest.FavouriteSession.ConsumptionCostOverPeriod = currentSnapshot.costOfLast7DayConsumption;
                    syncRequest.FavouriteSession.DaysLeftStatus = currentSnapshot.GetDaysLeftIndicator();
                    // DaysLeft is filled only for Limited_Days_Left; other indicators leave it
                    // unset.
                    if (syncRequest.FavouriteSession.DaysLeftStatus == ApiEnums.DaysLeftIndicator.Limited_Days_Left) {
                        syncRequest.FavouriteSession.DaysLeft = currentSnapshot.GetLimitedDaysLeftCount();
                    }

                    try {
                        // The CRC32 is taken over the JSON of FavouriteSession before CRC is
                        // assigned, so every field must be set first; a field changed after this
                        // point would not be covered by the checksum.
                        byte[] array = HexUtils.asciiStringToByteArray(gson.toJson(syncRequest.FavouriteSession));
                        long result = CrcUtils.Crc32(array);
                        syncRequest.FavouriteSession.CRC = Long.toString(result);
                    } catch (Exception e) {
                        // If checksum creation fails, the request is still sent, without a CRC
                        // value.
                        e.printStackTrace();
                    }

                    AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), syncRequest, new Runnable() {
                        @Override
                        public void run() {
                            // On success the reading is marked synced, stamped with the current
                            // time and persisted.
                            reading.setIsCurrentSnapshotSynced(true);
                            reading.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                            AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(reading);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // On failure the time is stamped but the synced flag is left, so the
                            // 10-minute gate spaces out retries.
                            reading.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                            AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(reading);
                            Timber.e("Unable to sync gas meter current snapshot reading on server");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads every unsynced gas meter billing history record across all sessions, one request per
     * record.
     */
    private void syncHistoricalSnapshotData() {
        try {
            List<GasMeterHistoryTable> gasMeterHistoryModels = AppController.GetUnsyncedGasMeterBillingHistory();
            if (gasMeterHistoryModels != null && gasMeterHistoryModels.size() > 0) {
                for (final GasMeterHistoryTable gasMeterHistoryModel : gasMeterHistoryModels) {
                    Timber.v("Syncing fav session data: " + gasMeterHistoryModel.getMeterSerialNumber() + " : history index : " + gasMeterHistoryModel.getHistoryIndex());
                    try {
                        //Get AppUser information
                        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
                        ConsumerAppDTO selectedConsumerAppDTO = appUserDTO.getSpecificConsumerSession(gasMeterHistoryModel.getAppRegistrationId());
                        // A record whose registration matches no logged-in session is skipped and
                        // left unsynced.
                        if (selectedConsumerAppDTO == null) continue;

                        // Stays null when the session has no supplier currency info or its Default
                        // name is not a CurrencyMode; in that case BillingAmount and
                        // StandingCharges are left unset below.
                        ApiEnums.CurrencyMode currencyMode = null;
                        try {
                            SupplierCurrencyInfoDTO supplierCurrencyInfoDTO = selectedConsumerAppDTO.supplierCurrencyInfoDTO;
                            if (supplierCurrencyInfoDTO != null) {
                                currencyMode = ApiEnums.CurrencyMode.valueOf(supplierCurrencyInfoDTO.Default);
                            }
                        } catch (Exception ex) {
                            Timber.v(ex);
                        }

                        MobileAppFavSessionRequest syncRequest = new MobileAppFavSessionRequest();
                        syncRequest.FavouriteSession = new FavouriteSessionData();
                        syncRequest.ServicePointNo = selectedConsumerAppDTO.servicePointNumber;
                        syncRequest.SupplyType = ApiEnums.SupplyType.Gas;

                        Gson gson = new Gson();
                        Encryption encryption = new Encryption();
                        String json = encryption.decrypt(gasMeterHistoryModel.getData());
                        // There is no empty check here, so a null result makes getDiagnosticInfo
                        // throw; the per-record catch then skips only this record.
                        HistoricalSnapshot historicalSnapshot = gson.fromJson(json, HistoricalSnapshot.class);

                        syncRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(historicalSnapshot);

                        // Time drift exists only on historical snapshots, so it is added after the
                        // shared mapping.
                        syncRequest.FavouriteSession.DiagnosticInfo.TimeDrift = historicalSnapshot.timeDrfitInSeconds;
                        syncRequest.FavouriteSession.DiagnosticInfo.TimeDriftObservationDate = historicalSnapshot.timeDriftObservationDate;

                        syncRequest.FavouriteSession.Tampers = getTampers(historicalSnapshot);
                        syncRequest.FavouriteSession.Tampers.IsTimeDrift = historicalSnapshot.isTimeDrift;

                        if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency) {
                            // Lower-currency amounts are scaled by the session multiplier; for
                            // example, billAmount 12.5 with multiplier "100" sends 1250.0. A
                            // non-numeric multiplier throws and skips the record.
                            syncRequest.FavouriteSession.BillingAmount = historicalSnapshot.billAmount * Double.parseDouble(selectedConsumerAppDTO.currencyMultiplier);
                            syncRequest.FavouriteSession.StandingCharges = historicalSnapshot.standingChargesDeducted * Double.parseDouble(selectedConsumerAppDTO.currencyMultiplier);
                        } else if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency) {
                            syncRequest.FavouriteSession.BillingAmount = historicalSnapshot.billAmount;
                            syncRequest.FavouriteSession.StandingCharges = historicalSnapshot.standingChargesDeducted;
                        }

                        syncRequest.FavouriteSession.MeterNo = gasMeterHistoryModel.getMeterSerialNumber();
                        syncRequest.FavouriteSession.BillingDate = gasMeterHistoryModel.getSnapshotTime();
                        syncRequest.FavouriteSession.HistoryIndex = gasMeterHistoryModel.getHistoryIndex();
                        syncRequest.FavouriteSession.Volume = historicalSnapshot.cumulativeVolume;

                        // This registration id is replaced by the session's own id before sending,
                        // and the phone number is set again to the same value.
                        syncRequest.setAppRegistrationID(gasMeterHistoryModel.getAppRegistrationId());
                        syncRequest.setPhoneNo(selectedConsumerAppDTO.phoneNo);

                        try {
                            // The checksum covers FavouriteSession only; the request-level fields
                            // set afterwards fall outside it.
                            byte[] array = HexUtils.asciiStringToByteArray(gson.toJson(syncRequest.FavouriteSession));
                            long result = CrcUtils.Crc32(array);
                            syncRequest.FavouriteSession.CRC = Long.toString(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        syncRequest.setAppRegistrationID(selectedConsumerAppDTO.appRegistrationId);
                        syncRequest.setPhoneNo(selectedConsumerAppDTO.phoneNo);
                        AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), syncRequest, new Runnable() {
                            @Override
                            public void run() {
                                // Only a successful upload marks the record; on failure it is just
                                // logged and the record stays unmarked.
                                AppController.UpdateGasMeterHistorySyncStatus(gasMeterHistoryModel);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                Timber.e("Unable to sync gas meter reading on server");
                            }
                        });
                    } catch (Exception ex) {
                        // A per-record catch, so one bad record does not stop the others.
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncPushNotificationDeviceID() {
        try {
            // Runs on every pass that reaches the jobs, with its own catch so an error here is
            // only printed.
            AppController.UpdateFirebaseTokenToServer(BaseSessionActivity.getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
