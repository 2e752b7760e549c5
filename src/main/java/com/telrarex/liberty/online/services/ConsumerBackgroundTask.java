/*
 * Runs a chain of server sync steps off the UI thread for the logged-in user's consumer sessions.
 * The steps retry incomplete vends, sync token acceptance, upload ABC token readings and query
 * pending online vends. They also upload gas meter billing history and current snapshots, refresh
 * the push token, and force-cancel cancelled payments. doInBackground calls the steps in a fixed
 * order, and only when the consumer session list is non-empty. Each step catches its own
 * exceptions, so a failing step does not stop the later ones. Server replies reach two callback
 * fields that store the vend token or update local payment transaction history.
 */
package com.telrarex.liberty.online.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.CrcUtils;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.HexUtils;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterDiagnosticInfo;
import com.telrarex.liberty.online.webAPI.dto.AppMeterEvents;
import com.telrarex.liberty.online.webAPI.dto.FavouriteSessionData;
import com.telrarex.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.telrarex.liberty.online.webAPI.dto.VendingHistoryLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.telrarex.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * An AsyncTask with no parameters, progress or result type. All of its work happens in
 * doInBackground, and it defines no onPostExecute.
 */
public class ConsumerBackgroundTask extends AsyncTask<Void, Void, Void> {

    /**
     * Reads the consumer list straight from the logged-in user info, so a user must be logged in
     * before the task runs. If the list is null or empty, nothing is synced and the task returns
     * null at once.
     */
    protected Void doInBackground(Void... params) {
        List<ConsumerAppDTO> consumerAppDTOs = BaseSessionActivity.getLoggedInUserInfo().consumerAppDTOList;

        // The steps run one after another on this background thread. Every step wraps its body in
        // its own try/catch, so an exception in one step only ends that step and the next still
        // runs.
        if (consumerAppDTOs != null && consumerAppDTOs.size() > 0) {
            // A single global check, unlike the token and ABC steps that loop over every consumer
            // session.
            checkAndSubmitPendingPaymentTransactions();
            syncTokenAcceptanceStatus(consumerAppDTOs);
            syncABCData(consumerAppDTOs);
            checkPendingOnlineTxnVendStatus();
            syncHistoricalSnapshotData();
            syncCurrentSnapshotData();
            syncPushNotificationDeviceID();
            forceCancelPaymentTransactions(consumerAppDTOs);
        }

        return null;
    }


    /***********************************************************
     ** Retry pending transactions
     *************************************************************/

    private void checkAndSubmitPendingPaymentTransactions() {
        try {

            // The incomplete-transaction check runs only when one is reported. It passes the
            // current activity, two nulls and true.
            if (AppController.IsIncompleteTransactionAvailable()) {

                AppController.CheckIncompleteVendTransaction(BaseSessionActivity.getActivity(),
                        null, null, true);
            }

        } catch (Exception ex) {
            // A failure here is only printed to the stack trace, not logged through Timber like
            // most other steps.
            ex.printStackTrace();
        }
    }

    /***********************************************************
     ** Token acceptance status sync
     *************************************************************/

    private void syncTokenAcceptanceStatus(List<ConsumerAppDTO> consumerAppDTOs) {
        try {
            // One server sync is made per consumer session. The try wraps the whole loop, so an
            // exception for one session skips the sessions after it.
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOs) {
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(BaseSessionActivity.getActivity(),
                        consumerAppDTO.appRegistrationId,
                        consumerAppDTO.phoneNo,
                        true);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /***********************************************************
     ** ABC Code sync
     *************************************************************/

    private void syncABCData(List<ConsumerAppDTO> consumerAppDTOs) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOs) {

                // Unsynced readings are fetched per session by its registration id, so each
                // request below carries that session's service point and phone number.
                List<MeterReadingTable> unSyncedTransactions =
                        AppController.GetUnSyncedMeterReadings(consumerAppDTO.appRegistrationId);

                if (unSyncedTransactions != null && unSyncedTransactions.size() > 0) {

                    Timber.v("%s un-synced ABC transaction(s) found", unSyncedTransactions.size());

                    for (MeterReadingTable meterReadingTable : unSyncedTransactions) {

                        ABCCodeMobileAppRequest abcCodeMobileAppRequest = new ABCCodeMobileAppRequest();

                        abcCodeMobileAppRequest.ServicePointNo = consumerAppDTO.servicePointNumber;
                        // Enum valueOf throws if supplyType does not exactly name a SupplyType
                        // constant. That exception reaches the outer catch and ends the ABC sync
                        // for all remaining readings and sessions.
                        abcCodeMobileAppRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                        // The reading's stored ABC token goes out as the UTRN code. The reading
                        // row itself is also passed to SyncABC alongside the request.
                        abcCodeMobileAppRequest.UtrnCode = meterReadingTable.getABCToken();
                        abcCodeMobileAppRequest.Remarks = "Auto-synced from consumer app";
                        abcCodeMobileAppRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                        abcCodeMobileAppRequest.setPhoneNo(consumerAppDTO.phoneNo);

                        // One SyncABC call is made per unsynced reading. The unused callback slots
                        // are passed as null.
                        AppController.SyncABC(BaseSessionActivity.getActivity(),
                                consumerAppDTO.appUserType,
                                meterReadingTable,
                                null,
                                abcCodeMobileAppRequest,
                                null,
                                null, true);
                    }
                } else {
                    Timber.v("No un-synced ABC transaction(s) found");
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /***********************************************************
     ** Online VendStatus check
     *************************************************************/

    private void checkPendingOnlineTxnVendStatus() {
        try {
            // Checks a summary flag first, then loads the list. Both "nothing pending" paths log
            // the same message.
            if (AppController.IsPendingOnlineTransactionForAllSessions()) {

                List<PaymentTransactionTable> paymentTransactionTables =
                        AppController.GetPendingOnlinePaymentTransactionListForAllSessions();

                if (paymentTransactionTables != null && paymentTransactionTables.size() > 0) {
                    Timber.v("%d pending online payment transactions found.",
                            paymentTransactionTables.size());

                    for (PaymentTransactionTable paymentTransactionTable : paymentTransactionTables) {
                        // Defaults to querying, so only a successfully parsed recent date can hold
                        // a transaction back.
                        boolean queryStatus = true;
                        try {
                            // The stored last-updated date is read in a 12-hour format with an
                            // AM/PM marker.
                            Date lastUpdatedDate = DateUtil.stringToDate(paymentTransactionTable.getLastUpdatedDate(),
                                    "dd MMM yyyy hh:mm:ss a");

                            if (lastUpdatedDate != null) {
                                long minutes = DateUtil.minutesBetweenTwoDates(lastUpdatedDate, Utils.getDate());

                                // Transactions updated less than 3 minutes ago are left for a
                                // later run. For example, an update 2 minutes old is skipped,
                                // while 3 or more minutes leads to a status query. A null parsed
                                // date, or an exception from the date handling, also leads to a
                                // query.
                                queryStatus = minutes >= 3;
                            }
                        } catch (Exception ex) {
                            // A parse failure is logged at verbose level and leaves queryStatus
                            // true, so the status is still queried.
                            Timber.v(ex);
                        }
                        // A separate try per transaction means a failing status query does not
                        // stop the loop for the remaining transactions.
                        try {
                            if (queryStatus) {
                                getVendRequestStatus(paymentTransactionTable);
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
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Builds a vend status request from the stored payment row and from the consumer session
     * matching the row's registration id. It then calls GetNewVend with getNewVendSuccessCallback.
     * The session lookup result is dereferenced without a check. If the lookup yields null, the
     * exception reaches the caller's per-transaction catch.
     */
    private void getVendRequestStatus(PaymentTransactionTable paymentTransactionTable) {
        Timber.v("Calling get new vend for : %d", paymentTransactionTable.getMerchantTransId());
        MobileAppVendRequest mobileAppVendRequest = new MobileAppVendRequest();

        AppUserDTO loggedInDTO = BaseSessionActivity.getLoggedInUserInfo();
        ConsumerAppDTO paymentConsumerAppDTO =
                loggedInDTO.getSpecificConsumerSession(paymentTransactionTable.getAppRegistrationId());

        // The numeric merchant id is sent as its decimal string.
        mobileAppVendRequest.setMerchantTransId(Long.toString(paymentTransactionTable.getMerchantTransId()));
        mobileAppVendRequest.setPaymentGatewayId(paymentTransactionTable.getPaymentGatewayId());
        // The stored payment mode must be exactly the name of a TransactionPaymentMode constant,
        // or valueOf throws.
        mobileAppVendRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(paymentTransactionTable.getPaymentMode()));
        mobileAppVendRequest.setServicePointNo(paymentConsumerAppDTO.servicePointNumber);
        mobileAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(paymentConsumerAppDTO.supplyType));
        mobileAppVendRequest.setVendAmount(paymentTransactionTable.getVendAmount());

        // The stored request date is parsed as UTC.
        mobileAppVendRequest.setPaymentRegistrationDate(
                DateUtil.utcStringToDate(paymentTransactionTable.getRequestDate(), "yyyyMMddHHmmssSSS"));

        // The final argument true is passed here as in the other AppController calls of this task.
        Timber.v("Calling GetNewVend from background task");
        AppController.GetNewVend(BaseSessionActivity.getActivity(), mobileAppVendRequest,
                getNewVendSuccessCallback,
                null, null, true);
    }

    /**
     * Acts only on a non-null reply whose return code is Success, by storing the returned vend log
     * as a token. Any other reply is ignored. Exceptions are printed rather than passed back to
     * the caller.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback =
            new IAnonymousCallback<Void, MobileAppVendResponse>() {
                @Override
                public Void execute(MobileAppVendResponse mobileAppVendResponse) {
                    try {
                        if (mobileAppVendResponse != null) {
                            if (mobileAppVendResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                                insertTokenInfo(mobileAppVendResponse.VendResponse);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                }
            };

    /**
     * Resolves the registration id from the meter number in the server's vend log rather than from
     * the payment row. The token is then stored with that session's display currency symbol and
     * marked as an online token.
     */
    private void insertTokenInfo(VendingHistoryLog vendingHistoryLog) {
        if (vendingHistoryLog != null) {
            AppUserDTO loggedInDTO = BaseSessionActivity.getLoggedInUserInfo();

            long appRegistrationId = loggedInDTO.getAppRegistrationIdByMeterNumber(vendingHistoryLog.MeterNo);

            Shared.InsertTokenInfo(vendingHistoryLog, appRegistrationId,
                    Shared.getDisplayVendCurrencySymbol(appRegistrationId),
                    Enums.TokenSource.Online,
                    null);
        }
    }

    /***********************************************************
     ** Fav Session Auto Sync
     *************************************************************/

    private void syncHistoricalSnapshotData() {
        try {

            // Loads unsynced billing history for all sessions at once. Each row is matched to its
            // session below by its own registration id.
            List<GasMeterHistoryTable> gasMeterHistoryTableList = AppController.GetUnsyncedGasMeterBillingHistory();

            if (gasMeterHistoryTableList != null && gasMeterHistoryTableList.size() > 0) {

                // The loop variable is final so the success Runnable below can capture it and mark
                // this exact row as synced.
                for (final GasMeterHistoryTable gasMeterHistoryTable : gasMeterHistoryTableList) {
                    Timber.v("Syncing fav session data: " +
                            gasMeterHistoryTable.getMeterSerialNumber() +
                            " : history index : " +
                            gasMeterHistoryTable.getHistoryIndex());

                    try {
                        // Rows whose registration id has no matching session are skipped without
                        // any log entry.
                        ConsumerAppDTO mainConsumerAppDTO =
                                BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(
                                        gasMeterHistoryTable.getAppRegistrationId());

                        if (mainConsumerAppDTO != null) {
                            // Stays null when there is no supplier currency info or its Default
                            // does not name a CurrencyMode. In that case neither branch below
                            // runs, and BillingAmount and StandingCharges keep their initial
                            // values.
                            ApiEnums.CurrencyMode currencyMode = null;

                            try {
                                if (mainConsumerAppDTO.supplierCurrencyInfoDTO != null) {
                                    currencyMode = ApiEnums.CurrencyMode.valueOf(mainConsumerAppDTO.supplierCurrencyInfoDTO.Default);
                                }
                            } catch (Exception ex) {
                                Timber.v(ex);
                            }

                            MobileAppFavSessionRequest mobileAppFavSessionRequest = new MobileAppFavSessionRequest();
                            mobileAppFavSessionRequest.FavouriteSession = new FavouriteSessionData();
                            mobileAppFavSessionRequest.ServicePointNo = mainConsumerAppDTO.servicePointNumber;
                            mobileAppFavSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;

                            Gson gson = new Gson();

                            // The row holds a HistoricalSnapshot as JSON. Gson returns null for
                            // null input, and the next use then throws, which the per-row catch
                            // prints before moving on.
                            HistoricalSnapshot historicalSnapshot =
                                    gson.fromJson(gasMeterHistoryTable.getData(), HistoricalSnapshot.class);

                            // DiagnosticInfo and Tampers must be built before their extra
                            // time-drift fields are set on them, which is why these lines run in
                            // this order.
                            mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(historicalSnapshot);
                            mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo.TimeDrift = historicalSnapshot.timeDrfitInSeconds;
                            mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo.TimeDriftObservationDate = historicalSnapshot.timeDriftObservationDate;
                            mobileAppFavSessionRequest.FavouriteSession.Tampers = getTampers(historicalSnapshot);
                            mobileAppFavSessionRequest.FavouriteSession.Tampers.IsTimeDrift = historicalSnapshot.isTimeDrift;

                            // For lower currency, amounts are scaled by the session's currency
                            // multiplier. For example, billAmount 12.5 with multiplier "100" gives
                            // 1250.0. A non-numeric multiplier throws NumberFormatException, and
                            // the row is skipped by the per-row catch.
                            if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency) {
                                mobileAppFavSessionRequest.FavouriteSession.BillingAmount =
                                        historicalSnapshot.billAmount *
                                                Double.parseDouble(mainConsumerAppDTO.currencyMultiplier);

                                mobileAppFavSessionRequest.FavouriteSession.StandingCharges =
                                        historicalSnapshot.standingChargesDeducted *
                                                Double.parseDouble(mainConsumerAppDTO.currencyMultiplier);
                            } else if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency) {
                                mobileAppFavSessionRequest.FavouriteSession.BillingAmount =
                                        historicalSnapshot.billAmount;

                                mobileAppFavSessionRequest.FavouriteSession.StandingCharges =
                                        historicalSnapshot.standingChargesDeducted;
                            }

                            // The billing date comes from the row's snapshot time, not from the
                            // parsed JSON.
                            mobileAppFavSessionRequest.FavouriteSession.MeterNo = gasMeterHistoryTable.getMeterSerialNumber();
                            mobileAppFavSessionRequest.FavouriteSession.BillingDate = gasMeterHistoryTable.getSnapshotTime();
                            mobileAppFavSessionRequest.FavouriteSession.HistoryIndex = gasMeterHistoryTable.getHistoryIndex();
                            mobileAppFavSessionRequest.FavouriteSession.Volume = historicalSnapshot.cumulativeVolume;
                            // These outer request fields are not part of the checksum, which
                            // covers only FavouriteSession, and they are set again below.
                            mobileAppFavSessionRequest.setAppRegistrationID(gasMeterHistoryTable.getAppRegistrationId());
                            mobileAppFavSessionRequest.setPhoneNo(mainConsumerAppDTO.phoneNo);

                            try {
                                // The CRC32 is taken over the JSON of FavouriteSession while its
                                // CRC field is still unset. Gson leaves out null fields by
                                // default. Any FavouriteSession field changed after this point
                                // would not be covered. If this fails, CRC stays unset and the
                                // request is still sent.
                                long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(mobileAppFavSessionRequest.FavouriteSession)));
                                mobileAppFavSessionRequest.FavouriteSession.CRC = Long.toString(crc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mobileAppFavSessionRequest.setAppRegistrationID(mainConsumerAppDTO.appRegistrationId);
                            mobileAppFavSessionRequest.setPhoneNo(mainConsumerAppDTO.phoneNo);

                            // On success the history row is marked synced. On failure only an
                            // error is logged and the row is left unchanged.
                            AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(),
                                    mobileAppFavSessionRequest,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            AppController.UpdateGasMeterHistorySyncStatus(gasMeterHistoryTable);
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Timber.e("Unable to sync gas meter reading on server");
                                        }
                                    });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***********************************************************
     ** Current Snapshot Auto Sync
     *************************************************************/

    private void syncCurrentSnapshotData() {
        try {
            // Only the default consumer session is synced here, unlike the other steps that go
            // through every session.
            AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();

            if (loggedInUserInfo != null) {
                final ConsumerAppDTO consumerAppDTO = loggedInUserInfo.getDefaultConsumerSession();

                if (consumerAppDTO != null) {

                    List<GasMeterReadingTable> gasMeterReadingTableList =
                            AppController.GetGasMeterUnSyncedCurrentSnapshotReadings(consumerAppDTO.appRegistrationId);

                    if (gasMeterReadingTableList != null && gasMeterReadingTableList.size() > 0) {

                        // One Encryption instance decrypts both the stored snapshot and the meter
                        // serial number for every row.
                        final Encryption encryption = new Encryption();

                        for (final GasMeterReadingTable gasMeterReadingTable : gasMeterReadingTableList) {
                            Timber.v("Current snapshot reading date 1: %s",
                                    gasMeterReadingTable.getCurrentSnapshotTimestamp());

                            // Throttles uploads to one attempt per row every 10 minutes. For
                            // example, a last attempt at 10:00 skips the row at 10:07 (diff 7) and
                            // sends it at 10:10 (diff 10). A null timestamp means no earlier
                            // attempt, so the row is sent.
                            if (gasMeterReadingTable.getCurrentSnapshotSyncTimestamp() != null) {
                                Timber.v("Current snapshot last sync date : %s",
                                        gasMeterReadingTable.getCurrentSnapshotSyncTimestamp());

                                Date currentDate = Utils.getDate();

                                Timber.v("Current date : %s", currentDate);

                                long diff = DateUtil.minutesBetweenTwoDates(
                                        gasMeterReadingTable.getCurrentSnapshotSyncTimestamp(), currentDate);

                                Timber.v("Difference in minutes: %s", diff);

                                if (diff < 10) {
                                    continue;
                                }
                            }

                            Timber.v("Current snapshot reading date 2: %s",
                                    gasMeterReadingTable.getCurrentSnapshotTimestamp());

                            MobileAppFavSessionRequest mobileAppFavSessionRequest = new MobileAppFavSessionRequest();

                            mobileAppFavSessionRequest.ServicePointNo = consumerAppDTO.servicePointNumber;
                            mobileAppFavSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;
                            mobileAppFavSessionRequest.setPhoneNo(consumerAppDTO.phoneNo);
                            // The registration id comes from the row, while the phone number comes
                            // from the default session.
                            mobileAppFavSessionRequest.setAppRegistrationID(gasMeterReadingTable.getAppRegistrationId());

                            Gson gson = new Gson();

                            String decryptedCurrentSnapshotString =
                                    encryption.decrypt(gasMeterReadingTable.getCurrentSnapshot());

                            // An empty decrypted snapshot skips the row without touching its sync
                            // timestamp, so the 10-minute throttle does not apply to it on later
                            // runs.
                            if (!Shared.isNullOrEmpty(decryptedCurrentSnapshotString)) {
                                CurrentSnapshot currentSnapshot =
                                        gson.fromJson(decryptedCurrentSnapshotString, CurrentSnapshot.class);

                                mobileAppFavSessionRequest.FavouriteSession = new FavouriteSessionData();
                                mobileAppFavSessionRequest.FavouriteSession.MeterNo =
                                        encryption.decrypt(gasMeterReadingTable.getMeterSerialNo());

                                // The snapshot date comes from the decrypted JSON rather than from
                                // the row's own timestamp.
                                mobileAppFavSessionRequest.FavouriteSession.SnapshotDate = currentSnapshot.dateTime;
                                mobileAppFavSessionRequest.FavouriteSession.Volume = currentSnapshot.cumulativeVolume;
                                mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(currentSnapshot);
                                // Battery days are added only for current snapshots. Historical
                                // uploads add time-drift fields instead.
                                mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo.BatteryDaysLeft =
                                        currentSnapshot.estimatedRemainingBatteryDays;
                                mobileAppFavSessionRequest.FavouriteSession.Tampers = getTampers(currentSnapshot);

                                mobileAppFavSessionRequest.FavouriteSession.CurrencyCode = currentSnapshot.currencyCode;
                                mobileAppFavSessionRequest.FavouriteSession.AccountBalance = currentSnapshot.meterBalance;
                                mobileAppFavSessionRequest.FavouriteSession.EmgCreditLimit = currentSnapshot.emergencyCreditLimit;
                                mobileAppFavSessionRequest.FavouriteSession.BillingAmount = currentSnapshot.billAmountSinceLastBilling;
                                mobileAppFavSessionRequest.FavouriteSession.AverageCostPerDay = currentSnapshot.averageCostPerDay;
                                mobileAppFavSessionRequest.FavouriteSession.PreviousDayConsumptionCost = currentSnapshot.costOfPreviousDayConsumption;
                                // The period is fixed at 7 days to match
                                // costOfLast7DayConsumption, which is sent just after it.
                                mobileAppFavSessionRequest.FavouriteSession.ConsumptionCostPeriodDays = 7;
                                mobileAppFavSessionRequest.FavouriteSession.ConsumptionCostOverPeriod = currentSnapshot.costOfLast7DayConsumption;

                                ApiEnums.DaysLeftIndicator daysLeftIndicator = currentSnapshot.GetDaysLeftIndicator();
                                mobileAppFavSessionRequest.FavouriteSession.DaysLeftStatus = daysLeftIndicator;

                                // DaysLeft is filled only for Limited_Days_Left. For other
                                // indicators it keeps its initial value and only the status is
                                // sent.
                                if (daysLeftIndicator == ApiEnums.DaysLeftIndicator.Limited_Days_Left) {
                                    mobileAppFavSessionRequest.FavouriteSession.DaysLeft = currentSnapshot.GetLimitedDaysLeftCount();
                                }

                                try {
                                    // The checksum is computed after every FavouriteSession field
                                    // is set, and it is the last change made to that object before
                                    // sending.
                                    long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(mobileAppFavSessionRequest.FavouriteSession)));
                                    mobileAppFavSessionRequest.FavouriteSession.CRC = Long.toString(crc);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Both outcomes stamp the sync timestamp, so failed uploads also
                                // wait 10 minutes before the next try. Only success sets the
                                // synced flag.
                                AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(),
                                        mobileAppFavSessionRequest,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                gasMeterReadingTable.setIsCurrentSnapshotSynced(true);
                                                gasMeterReadingTable.setCurrentSnapshotSyncTimestamp(Utils.getDate());

                                                AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);
                                            }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                gasMeterReadingTable.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                                                AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);

                                                // This failure will be shown by log.
                                                // This failure will not be shown to user on screen.
                                                Timber.e("Unable to sync gas meter current snapshot reading on server");
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the account, battery and valve statuses to integer codes, for example BatteryHealthy to
     * 2 and valve Close to 2. A status with no case leaves its field at its initial value. Unlike
     * getTampers, the flags must be non-null. Both historical and current snapshots are passed in
     * as DiagnosticFlags.
     */
    private AppMeterDiagnosticInfo getDiagnosticInfo(DiagnosticFlags diagnosticFlags) {
        AppMeterDiagnosticInfo myData = new AppMeterDiagnosticInfo();

        switch (diagnosticFlags.GetAccountStatus()) {
            case BalanceLow:
                myData.AccountStatus = 0;
                break;

            case BalanceHigh:
                myData.AccountStatus = 1;
                break;

            case EmergencyCreditMode:
                myData.AccountStatus = 2;
                break;
        }

        switch (diagnosticFlags.GetBatteryStatus()) {
            case BatteryLow:
                myData.BatteryStatus = 0;
                break;

            case BatteryFail:
                myData.BatteryStatus = 1;
                break;

            case BatteryHealthy:
                myData.BatteryStatus = 2;
                break;
        }

        // Valve status is read without leak information. Leaks are reported separately through
        // IsValveLeak in getTampers.
        switch (diagnosticFlags.GetValveStatusWithoutLeak()) {
            case Ready:
                myData.ValveStatus = 0;
                break;

            case Open:
                myData.ValveStatus = 1;
                break;

            case Close:
                myData.ValveStatus = 2;
                break;

            case Fault:
                myData.ValveStatus = 3;
                break;
        }

        // The clock status is copied as returned, with no mapping.
        myData.InternalClockStatus = diagnosticFlags.GetClockStatus();

        return myData;
    }

    /**
     * Always returns a non-null object, even when the flags are null, because callers go on to set
     * further fields on the result, such as IsTimeDrift for history.
     */
    private AppMeterEvents getTampers(DiagnosticFlags diagnosticFlags) {
        AppMeterEvents myData = new AppMeterEvents();

        if (diagnosticFlags != null) {
            myData.IsValveLeak = diagnosticFlags.IsValveLeak();
            myData.IsFrontCoverOpen = diagnosticFlags.IsFrontCoverOpen();
            myData.IsMagnetTamper = diagnosticFlags.IsMagnetTamper();
            myData.IsMeterTilt = diagnosticFlags.IsMeterTilt();
            myData.IsMeterOverloaded = diagnosticFlags.IsOverloaded();
        }

        return myData;
    }

    /**
     * Sends the push notification token. Any exception thrown is only printed.
     */
    private void syncPushNotificationDeviceID() {
        try {
            AppController.UpdateFirebaseTokenToServer(BaseSessionActivity.getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***********************************************************
     ** Force Cancel Payment Transactions
     *************************************************************/

    private final IAnonymousCallback<Void, MobileAppVendResponse> cancelVendRequestSuccessCallback =
            new IAnonymousCallback<Void, MobileAppVendResponse >() {

                @Override
                public Void execute(MobileAppVendResponse response) {
                    // The transaction status is the return code's integer value when a return code
                    // is present. Otherwise it falls back to XStatusCode. A null response changes
                    // nothing.
                    if (response != null) {
                        int txnStatus = 0;

                        if (response.getReturnCode() != null) {
                            txnStatus = response.getReturnCode().getValue();
                        } else {
                            txnStatus = response.XStatusCode;
                        }

                        // Local history is updated only when the reply carries a merchant id.
                        // Long.parseLong throws on a non-numeric id, and nothing inside execute
                        // catches that.
                        if (!Shared.isNullOrEmpty(response.MerchantTransId)) {

                            // "--NA--" is stored as the UTRN when the reply has no vend response.
                            String utrnCode = response.VendResponse != null ? response.VendResponse.UtrnCode : "--NA--";

                            AppController.UpdatePaymentTransactionHistory(Long.parseLong(response.MerchantTransId),
                                    utrnCode,
                                    txnStatus);

                            Timber.v("cancelVendRequestSuccessCallback : [merchantTransId] : " +
                                    response.MerchantTransId + " [status] : " + txnStatus);
                        }
                    }

                    return null;
                }
            };

    /**
     * This method checks for payment cancelled transactions and, if any exist, force cancels them on the server.
     *
     * @param consumerAppDTOList consumer list
     */
    private void forceCancelPaymentTransactions(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                // Cancelled transactions are fetched per session, so each request below uses that
                // session's service point, supply type and phone number.
                List<PaymentTransactionTable> paymentCancelledTransactions =
                        AppController.GetPaymentCancelledTransactions(consumerAppDTO.appRegistrationId);

                if (paymentCancelledTransactions != null && paymentCancelledTransactions.size() > 0) {
                    Timber.v("%s payment cancelled transaction(s) found", paymentCancelledTransactions.size());

                    for (PaymentTransactionTable paymentCancelledTransaction : paymentCancelledTransactions) {

                        // Defaults to eligible, so an unparsable or missing last-updated date does
                        // not block the cancellation.
                        boolean isPaymentCancelledTransactionEligibleForRefund = true;

                        // Unlike the pending status check, this parse has no try of its own. An
                        // exception here ends the whole cancellation step for all sessions.
                        Date lastUpdatedDate = DateUtil.stringToDate(paymentCancelledTransaction.getLastUpdatedDate(),
                                "dd MMM yyyy hh:mm:ss a");

                        if (lastUpdatedDate != null) {
                            long minutes = DateUtil.minutesBetweenTwoDates(lastUpdatedDate, Utils.getDate());

                            // An update under 3 minutes old is not yet eligible. For example, 2
                            // minutes blocks the cancellation, while 3 allows it.
                            if (minutes < 3) {
                                isPaymentCancelledTransactionEligibleForRefund = false;
                            }
                        }

                        // Transactions cancelled by the user are always force-cancelled.
                        // Transactions still at PaymentRequestInitiated are force-cancelled only
                        // once they are eligible. Any other status is left alone.
                        if (paymentCancelledTransaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()

                                || (paymentCancelledTransaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()
                                && isPaymentCancelledTransactionEligibleForRefund)) {

                            CancelAppVendRequest cancelAppVendRequest = new CancelAppVendRequest();

                            cancelAppVendRequest.setMerchantTransId(Long.toString(paymentCancelledTransaction.getMerchantTransId()));
                            // The stored request date string is passed as is, whereas the vend
                            // status request parses it into a UTC Date first.
                            cancelAppVendRequest.setPaymentRegistrationDate(paymentCancelledTransaction.getRequestDate());
                            cancelAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                            cancelAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                            cancelAppVendRequest.setForceCancel(true);
                            cancelAppVendRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            cancelAppVendRequest.setPhoneNo(consumerAppDTO.phoneNo);

                            // The reply goes to cancelVendRequestSuccessCallback, which writes the
                            // resulting status into local payment history.
                            AppController.CancelRegisterVendRequest(BaseSessionActivity.getActivity(),
                                    cancelAppVendRequest,
                                    cancelVendRequestSuccessCallback,
                                    null, true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}
