/*
 * Acts as a static facade between the app's screens and two back ends. Most methods pass their
 * arguments straight to DBHelper for the local database or to APIClientWorker for server calls,
 * and server results come back only through the IAnonymousCallback and Runnable arguments. The
 * three login methods and the guest version check first call SumoOAuthClient.GetAccessToken and
 * make the server call in its completion Runnable, so that call waits for the token. A few methods
 * add logic of their own: assembling multi-part QR tokens, choosing how to check app status at
 * launch, mapping a meter's Bluetooth protocol to a link type, storing gas meter readings as
 * encrypted JSON, and picking the newer of the meter's and the app's last recharge. Session data
 * comes from BaseSessionActivity and the active registration id comes from the database, since the
 * class declares no fields.
 */
package com.ixrinia.liberty.online.controller;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.appDTO.SupplierCurrencyInfoDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.appDTO.ihd.UtrnInfo;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.DeviceInformation;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.oauth.SumoOAuthClient;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequestNew;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Server-facing methods return void and report only through their callback arguments, while
 * database-facing methods return DBHelper's value directly. A caller must therefore take a server
 * result from the callback, never from the state right after the call returns.
 */
public class AppController {

    //region Consumer Actions
    public static void GetConsumerVendingHistoryNew(Activity activity, AppVendingHistoryRequestNew avhrn, IAnonymousCallback<Void, AppVendHistoryResponse> callback, Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", avhrn.FromDate);
        APIClientWorker.getConsumerVendingHistoryNew(activity, avhrn, callback, onError, showLoading);
    }

    /**
     * Same flow as the New variant but with the older request type, routed to the worker's
     * matching method. A null avhr throws on the FromDate read in the log line, before any request
     * is made.
     */
    public static void GetConsumerVendingHistory(final Activity activity, final AppVendingHistoryRequest avhr, final IAnonymousCallback<Void, AppVendHistoryResponse> callback, final Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", avhr.FromDate);
        APIClientWorker.getConsumerVendingHistory(activity, avhr, callback, onError, showLoading);
    }

    /**
     * Installer version of the vending-history calls. It uses an installer-specific request but
     * the same AppVendHistoryResponse callback type, so the consumer and installer screens can
     * share response handling.
     */
    public static void GetInstallerVendingHistory(final Activity activity, final InstallerAppVendHistoryRequest iavhr, final IAnonymousCallback<Void, AppVendHistoryResponse> callback, final Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", iavhr.FromDate);
        APIClientWorker.getInstallerVendingHistory(activity, iavhr, callback, onError, showLoading);
    }

    /**
     * Refund-code history for a date range, logged by FromDate and then forwarded. The
     * RefundCodeHistoryResponse reaches the caller only through callback, and failures reach it
     * through onError.
     */
    public static void GetRefundTokenHistory(final Activity activity, AppTransHistoryRequest ath, final IAnonymousCallback<Void, RefundCodeHistoryResponse> callback, final Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", ath.FromDate);
        APIClientWorker.getRefundTokenHistory(activity, ath, callback, onError, showLoading);
    }

    /**
     * Retain-credit history request; it follows the same log-then-forward pattern as the other
     * history calls, with a RetainCreditHistoryResponse callback.
     */
    public static void GetRetainTokenHistory(final Activity activity, final AppTransHistoryRequest ath, final IAnonymousCallback<Void, RetainCreditHistoryResponse> callback, final Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", ath.FromDate);
        APIClientWorker.getRetainTokenHistory(activity, ath, callback, onError, showLoading);
    }

    /**
     * Supply-control token history request, using the same AppTransHistoryRequest type as the
     * refund and retain histories; only the worker method and the response type differ.
     */
    public static void GetSupplyControlTokenHistory(final Activity activity, AppTransHistoryRequest ath, final IAnonymousCallback<Void, SupplyControlHistoryResponse> callback, final Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", ath.FromDate);
        APIClientWorker.getSupplyControlTokenHistory(activity, ath, callback, onError, showLoading);
    }

    /**
     * Meter-reset token history request. It takes an AppMeterTransHistoryRequest rather than the
     * AppTransHistoryRequest used by the refund, retain and supply-control histories.
     */
    public static void GetMeterResetTokenHistory(final Activity activity, AppMeterTransHistoryRequest ath, final IAnonymousCallback<Void, MeterResetHistoryResponse> callback, final Runnable onError, boolean showLoading) {
        Timber.v("From Date - %s", ath.FromDate);
        APIClientWorker.getMeterResetTokenHistory(activity, ath, callback, onError, showLoading);
    }

    /**
     * Starts a new vend on the server. The vend type string and the online-gateway flag go to the
     * worker with the request. Unlike the history calls it takes no loading flag and logs nothing.
     */
    public static void GetNewVend(final Activity activity, final MobileAppVendRequest avr, final IAnonymousCallback<Void, MobileAppVendResponse> callback, final Runnable onError, final String selectedVendType, final boolean isOnlinePaymentGateway) {
        APIClientWorker.getNewVend(activity, avr, callback, onError, selectedVendType, isOnlinePaymentGateway);
    }

    /**
     * Sends a request to add a secondary consumer. The AddSlaveConsumerResponse comes back through
     * callBack and failures through onError.
     */
    public static void AddSecondaryConsumer(final Activity activity, AddSlaveConsumerRequest addSlaveConsumerRequest, final IAnonymousCallback<Void, AddSlaveConsumerResponse> callBack, final Runnable onError) {
        APIClientWorker.addSecondaryConsumer(activity, addSlaveConsumerRequest, callBack, onError);
    }

    /**
     * Requests a new meter reset token from the server, with a progress indicator when
     * doShowProgress is true; the token is delivered in the MeterResetResponse passed to callback.
     */
    public static void GetNewMeterResetToken(final Activity activity, AppMeterResetRequest amrr, final IAnonymousCallback<Void, MeterResetResponse> callback, final Runnable onError, boolean doShowProgress) {
        APIClientWorker.getMeterResetToken(activity, amrr, callback, onError, doShowProgress);
    }

    /**
     * Submits a refund code for processing and payment; the RefundCodeResponse arrives through
     * callback and failures through onError.
     */
    public static void ProcessAndPayRefundCode(final Activity activity, final AppRefundCodeRequest arcr, final IAnonymousCallback<Void, RefundCodeResponse> callback, final Runnable onError, boolean doShowProgress) {
        APIClientWorker.processAndPayRefundCode(activity, arcr, callback, onError, doShowProgress);
    }

    /**
     * Fetches installation job details by job id. Only a success callback is passed and the worker
     * gets no error Runnable, so a caller has no failure hook from this method.
     */
    public static void GetInstallationJobInfo(final Activity activity, final MobileAppJobIDRequest mair, final IAnonymousCallback<Void, AppInstallationJobResponse> callback) {
        APIClientWorker.getInstallationJobInfo(activity, mair, callback);
    }

    /**
     * Private lookup used only by IsSubTokenTokenAccepted within this class; the sub-token row is
     * found by transaction number and token text.
     */
    private static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long transactionNumber, String token) {
        return DBHelper.GetSubTokenInfo(transactionNumber, token);
    }

    /**
     * Returns true only when a sub-token row exists for this transaction and token and its stored
     * status equals the numeric value of Accepted. A missing row gives false rather than an
     * exception. The token comes first here but second in the lookup call.
     */
    public static boolean IsSubTokenTokenAccepted(String token, long transactionNumber) {
        ConsumerMultipleTokenInfoTable consumerMultipleTokenInfoTable = GetSubTokenInfo(transactionNumber, token);
        return (consumerMultipleTokenInfoTable != null && consumerMultipleTokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue());
    }

    /**
     * Takes the parts of a multi-part QR token in descending index order, from TotalCount-1 down
     * to 0, and stores each accepted part under its transaction number. When part 0 is accepted
     * and exactly TotalCount parts are stored, their tokens are joined in query order, each
     * followed by ';', and allTokenAdded becomes true. Example with TotalCount 3: scans 2, 1, 0
     * are accepted, giving 'A;B;C;' if the query returns A, B, C. A first scan of 1 is refused,
     * and a second scan of 2 is reported as already scanned. A null table or a transaction number
     * of 0 or less returns the response with no message set here.
     */
    public static AddQRCodeTokenResponse CheckAndInsertMultiPartQRToken(MultiQRScanTokenTable tokenTable) {
        boolean result = false;
        AddQRCodeTokenResponse addQRCodeTokenResponse = new AddQRCodeTokenResponse();
        // Starts false and becomes true only on the branch that completes assembly, so every
        // refusal and early return reports an incomplete token.
        addQRCodeTokenResponse.allTokenAdded = false;
        if (tokenTable != null && tokenTable.getTransactionNumber() > 0) {
            // Reads every part already stored for this transaction. A null or empty list sends the
            // scan to the first-part rule further down.
            List<MultiQRScanTokenTable> tokenTables = DBHelper.GetMultiPartQRToken(tokenTable.getTransactionNumber());
            if (tokenTables != null && tokenTables.size() != 0) {
                // The sequence check below treats the index of the last row returned as the most
                // recent accepted index, so it depends on the order DBHelper returns the rows in.
                int tokenIndex = tokenTables.get(tokenTables.size() - 1).getTokenIndex();
                // Only indices are compared: a stored part with the same index marks the scan as a
                // duplicate whatever its token text is.
                for (MultiQRScanTokenTable token : tokenTables) {
                    if (token.getTokenIndex() == tokenTable.getTokenIndex()) {
                        result = true;
                        break;
                    }
                }

                //check for duplicate token index
                if (result)//true
                {
                    // Duplicate scans return at once, before any insert, so the database is left
                    // unchanged.
                    addQRCodeTokenResponse.displayMessage = "This token has already been scanned. Please scan next QR code in sequence to complete the process.";
                    return addQRCodeTokenResponse;
                } else {
                    // The next accepted index must be exactly one less than the last row's index.
                    // Example: with stored indices 2 and 1 and the 1 row last, only index 0 is
                    // taken; 2 or 1 hits the duplicate branch, and any other value gets the
                    // invalid-sequence message.
                    if (tokenTable.getTokenIndex() == tokenIndex - 1)//Is Index Valid?
                    {
                        // this is correct index
                        // insert record & check whether all parts are present
                        DBHelper.InsertMultiPartQRToken(tokenTable);
                        // This message stays set even when the set completes below, so callers
                        // must use allTokenAdded, not the text, to detect completion.
                        addQRCodeTokenResponse.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
                        // Only part 0 can complete the set. The stored parts are therefore read
                        // again after the insert so the count includes this scan.
                        if (tokenTable.getTokenIndex() == 0) {
                            List<MultiQRScanTokenTable> tokenTablesFinal = DBHelper.GetMultiPartQRToken(tokenTable.getTransactionNumber());
                            //make token
                            if (tokenTablesFinal != null && tokenTablesFinal.size() == tokenTable.getTotalCount()) {
                                // Joins the parts in the order the query returns them, and each
                                // token, including the last, gets a trailing ';'.
                                StringBuilder completeToken = new StringBuilder();
                                for (MultiQRScanTokenTable multiQRScanTokenTable : tokenTablesFinal) {
                                    completeToken.append(multiQRScanTokenTable.getToken()).append(";");
                                }

                                addQRCodeTokenResponse.completeToken = completeToken.toString();
                                addQRCodeTokenResponse.allTokenAdded = true;
                            } else {
                                // Count mismatch, for example TotalCount 3 with only 2 rows found:
                                // nothing is assembled, allTokenAdded stays false, and the earlier
                                // 'added' message remains.
                                Timber.v("tokenTablesFinal is nil OR tokenTablesFinal.size() IS NOT EQUAL TO tokenTable.getTotalCount()");
                            }
                        } else {
                            addQRCodeTokenResponse.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
                        }
                    } else {
                        // Out-of-order scans are not stored, so the user can retry with the right
                        // part without deleting anything first.
                        addQRCodeTokenResponse.displayMessage = "Invalid sequence. Please scan the QR code in correct sequence.";
                    }
                }
            } else {
                // With nothing stored yet, only the highest index, TotalCount-1, may start the
                // sequence; for example TotalCount 4 needs index 3 first.
                if (tokenTable.getTokenIndex() == tokenTable.getTotalCount() - 1) {
                    DBHelper.InsertMultiPartQRToken(tokenTable);
                    addQRCodeTokenResponse.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
                } else {
                    addQRCodeTokenResponse.displayMessage = "Invalid sequence. Please start with scanning the first QR code in sequence.";
                }
            }

        }
        // Also reached for a null table or a non-positive transaction number, in which case
        // allTokenAdded is false and this method sets no message.
        return addQRCodeTokenResponse;
    }

    /**
     * Deletes one stored QR part by transaction number and index and returns DBHelper's boolean.
     * Once that row is gone, a later scan of the same index is no longer seen as a duplicate by
     * CheckAndInsertMultiPartQRToken.
     */
    public static boolean DeleteMultiQRToken(final long transactionNumber, final long tokenIndex) {
        return DBHelper.DeleteMultiQRToken(transactionNumber, tokenIndex);
    }

    /**
     * Loads the stored consumer record for one registration id; no null handling is added here.
     */
    public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
        return DBHelper.GetDBConsumerModel(appRegistrationId);
    }

    /**
     * Stores the MobileAppData fields against the given registration id through DBHelper's
     * app-user update.
     */
    public static void UpdateUserDetails(MobileAppData data, long appRegistrationId) {
        DBHelper.UpdateAppUserDetails(data, appRegistrationId);
    }

    /**
     * Records a registered vend's request and the server's response together in the local payment
     * history.
     */
    public static void InsertPaymentRequest(RegisterVendResponse regVendResp, RegisterVendRequest regVend) {
        DBHelper.InsertPaymentRequest(regVendResp, regVend);
    }

    /**
     * Sends a vend cancellation to the server. The outcome comes back through callback as a
     * MobileAppVendResponse, the same type a new vend returns.
     */
    public static void CancelRegisterVendRequest(final Activity activity, CancelAppVendRequest cancelAppVendReq, final IAnonymousCallback<Void, MobileAppVendResponse> callback, final Runnable onError, boolean doShowProgress) {
        APIClientWorker.cancelRegisterVendRequest(activity, cancelAppVendReq, callback, onError, doShowProgress);
    }

    /**
     * Sets the synced flag of the token found by transaction number; the boolean is DBHelper's
     * report of the update.
     */
    public static boolean UpdateIsTokenStatusSyncedToServer(long transactionNumber, boolean isTokenStatusSyncedToServer) {
        return DBHelper.UpdateIsTokenStatusSyncedToServer(transactionNumber, isTokenStatusSyncedToServer);
    }

    /**
     * Builds an incomplete-vend check from the default consumer session and sends it, for
     * registered and secondary consumers only. For any other user type, or when there is no
     * default consumer session, nothing is sent and this method calls neither callback nor
     * onError, so callers must not wait on them in those cases.
     */
    public static void CheckIncompleteVendTransaction(final Activity activity, final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> callback, final Runnable onError, boolean doShowProgress) {
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
                || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            CheckAppIncompleteVendRequest cairReq = new CheckAppIncompleteVendRequest();

            // The logged-in user info is used directly, so it must be non-null for these user
            // types or a NullPointerException is thrown.
            ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            if (consumerAppDTO != null) {
                // Every request field comes from the session rather than from the caller: supply
                // type, service point, registration id and phone number.
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                cairReq.setSupplyType(supplyType);
                cairReq.setServicePointNo(consumerAppDTO.servicePointNumber);
                cairReq.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                cairReq.setPhoneNo(consumerAppDTO.phoneNo);

                APIClientWorker.checkIncompleteVendTransaction(activity, cairReq, callback, onError, doShowProgress);
            }
        }
    }

    /**
     * The callback's first type argument is Boolean here, unlike the Void used by most callbacks
     * in this class; the worker decides what value it carries.
     */
    public static void FetchCurrentConsumerDetailsFromServer(final Activity activity, final IAnonymousCallback<Boolean, MobileAppData> callback) {
        APIClientWorker.fetchCurrentConsumerDetailsFromServer(activity, callback);
    }

    /**
     * Creates the local guest user record; the Context is passed on for DBHelper's own use.
     */
    public static void InsertGuestUser(Context context) {
        DBHelper.InsertGuestUser(context);
    }

    /**
     * Removes the offline user record when one exists; the case with no record is left to
     * DBHelper.
     */
    public static void DeleteOfflineUserIfAny() {
        DBHelper.DeleteOfflineUserIfAny();
    }

    /**
     * Passes the gateway type, raw response data and chosen payment option to the worker's notify
     * call. Nothing is returned and no callback is taken, so the caller gets no outcome.
     */
    public static void CallNotifyStub(final Activity activity, Enums.PaymentGatewayType paymentGatewayType, String responseData, String selectedPaymentOption) {
        APIClientWorker.callNotifyStub(paymentGatewayType, responseData, selectedPaymentOption);
    }

    /**
     * Deletes payment history rows matching the merchant transaction id and returns DBHelper's
     * boolean.
     */
    public static boolean DeletePaymentHistoryByMerchantTransId(String merchantTransId) {
        return DBHelper.DeletePaymentHistoryByMerchantTransId(merchantTransId);
    }

    /**
     * Clears the whole local payment history; the boolean comes from DBHelper.
     */
    public static boolean ClearPaymentHistory() {
        return DBHelper.ClearPaymentHistory();
    }

    /**
     * Clears the local reissue history; the boolean comes from DBHelper.
     */
    public static boolean ClearReissueHistory() {
        return DBHelper.ClearReissueHistory();
    }

    /**
     * Returns the current app user from the database. Both GetCommunicationType overloads and
     * GetInstallerCommunicationType read appUserType from it inside try blocks, so a null result
     * there ends as Unknown.
     */
    public static AppUserDTO GetAppUser() {
        return DBHelper.GetAppUser();
    }

    /**
     * Stores a per-month token record; GetTokenMonthInfoTable reads such records back by meter
     * number.
     */
    public static void InsertTokenMonthInfoTable(TokenMonthInfoTable tokenMonthInfoTable) {
        DBHelper.InsertTokenMonthInfoTable(tokenMonthInfoTable);
    }

    /**
     * Finds a token record by transaction number or token text; DBHelper decides how the two keys
     * are combined.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumberOrToken(long transactionNumber, String tokenNumber) {
        return DBHelper.GetDBTokenInfoModelByTransactionNumberOrToken(transactionNumber, tokenNumber);
    }

    /**
     * Inserts or updates one multi-token detail row; GetMultipleTokenDetail reads rows back by
     * meter, registration id and token.
     */
    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multiTokenInfoTable) {
        DBHelper.InsertUpdateMultipleTokenDetail(multiTokenInfoTable);
    }

    /**
     * Looks up one multi-token detail by meter number, registration id and token text.
     */
    public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNumber, long appRegistrationId, String token) {
        return DBHelper.GetMultipleTokenDetail(meterNumber, appRegistrationId, token);
    }

    /**
     * Stores the given user type against the registration id.
     */
    public static void UpdateAppInfo(Enums.AppUserType appUserType, long appRegistrationId) {
        DBHelper.UpdateAppInfo(appUserType, appRegistrationId);
    }

    /**
     * Returns the incomplete payment record for a merchant id, as DBHelper selects it.
     */
    public static PaymentTransactionTable GetIncompletePaymentTransactionHistoryByMerchantId(String merchantId) {
        return DBHelper.GetIncompletePaymentTransactionHistoryByMerchantId(merchantId);
    }

    //endregion

    //region Insert methods


    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable paymentTransactionTable) {
        // Writes the payment row and replaces an existing one according to DBHelper's
        // insert-or-replace rule.
        DBHelper.InsertOrReplacePaymentRequest(paymentTransactionTable);
    }

    /**
     * Tokens still waiting to be sent for this registration and meter, as DBHelper selects them.
     */
    public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long appRegistrationId, String selectedMeterNumber) {
        return DBHelper.GetPendingTokenListForCurrentSession(appRegistrationId, selectedMeterNumber);
    }

    /**
     * Token list used when sending all tokens for this registration and meter; DBHelper defines
     * which rows are included.
     */
    public static List<TokenInfoTable> GetSendAllTokenListForCurrentSession(long appRegistrationId, String selectedMeterNumber) {
        return DBHelper.GetSendAllTokenListForCurrentSession(appRegistrationId, selectedMeterNumber);
    }

    /**
     * Renames the connection for one registration; it does not call IsConnectionNameAllowed
     * itself.
     */
    public static boolean UpdateConnectionName(long appRegistrationId, String connectionName) {
        return DBHelper.UpdateConnectionName(appRegistrationId, connectionName);
    }

    /**
     * Checks against stored data whether a connection name may be used. UpdateConnectionName does
     * not run this check, so callers who need it must call this first.
     */
    public static boolean IsConnectionNameAllowed(String connectionName) {
        return DBHelper.IsConnectionNameAllowed(connectionName);
    }

    /**
     * Marks the latest incomplete payment of the registration with the given server return code.
     */
    public static void UpdateLatestIncompletePaymentTransactionHistory(long appRegistrationId, ApiEnums.ReturnCodes appStatus) {
        DBHelper.UpdateLatestIncompletePaymentTransactionHistory(appRegistrationId, appStatus);
    }

    /**
     * Inserts one recharge record; UpdateRechargeInfo changes an existing one.
     */
    public static void InsertRechargeInfo(RechargeInfoTable rechargeInfoTable) {
        DBHelper.InsertRechargeInfo(rechargeInfoTable);
    }

    /**
     * Updates an existing recharge record through DBHelper.
     */
    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable) {
        DBHelper.UpdateRechargeInfo(rechargeInfoTable);
    }

    /**
     * Returns all stored notifications; GetNotificationsByType filters by type.
     */
    public static List<NotificationTable> GetNotifications() {
        return DBHelper.GetNotifications();
    }

    /**
     * Deletes every stored notification, across all registrations.
     */
    public static void DeleteAllNotifications() {
        DBHelper.DeleteAllNotifications();
    }

    /**
     * Deletes only the notifications of the active registration, which DBHelper resolves itself.
     */
    public static void DeleteNotificationsForActiveAppRegId() {
        DBHelper.DeleteNotificationsForActiveAppRegId();
    }

    /**
     * Returns the notifications whose type is in the given filter list.
     */
    public static List<NotificationTable> GetNotificationsByType(List<String> notificationFilter) {
        return DBHelper.GetNotificationsByType(notificationFilter);
    }

    /**
     * Pending online payments across every session, not only the active one.
     */
    public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions() {
        return DBHelper.GetPendingOnlinePaymentTransactionListForAllSessions();
    }

    /**
     * Writes changed fields of an existing token record back to the database.
     */
    public static void UpdateTokenInfo(TokenInfoTable tokenInfoTable) {
        DBHelper.UpdateTokenInfo(tokenInfoTable);
    }
    //endregion

    //region Login Methods

    //general methods
    public static void UpdatePaymentTransactionHistory(String transRef, String bankRefNo, int transStatus) {
        // Overload that takes a raw integer status; the other overload takes a job-state enum plus
        // a payment mode.
        DBHelper.UpdatePaymentTransactionHistory(transRef, bankRefNo, transStatus);
    }

    /**
     * Updates a payment by transaction and bank reference, using a typed job state and payment
     * mode.
     */
    public static void UpdatePaymentTransactionHistory(String transRef, String bankRefNo, ApiEnums.MobileAppVendJobState transStatus, ApiEnums.TransactionPaymentMode paymentMode) {
        DBHelper.UpdatePaymentTransactionHistory(transRef, bankRefNo, transStatus, paymentMode);
    }

    /**
     * Requests basic meter information; the AppMeterInfoResponse arrives through callback and
     * failures through onError.
     */
    public static void GetBasicMeterInfo(final Activity activity, final AppMeterInfoRequest req, final IAnonymousCallback<Void, AppMeterInfoResponse> callback, final Runnable onError) {
        APIClientWorker.getBasicMeterInfo(activity, req, callback, onError);
    }

    /**
     * Stores a manually entered token and returns DBHelper's parse status, which tells the caller
     * whether the token was taken.
     */
    public static Enums.TokenParseStatus InsertManualTokenInfo(final TokenInfoTable tokenInfo) {
        return DBHelper.InsertManualTokenInfo(tokenInfo);
    }

    /**
     * Returns the token record matching a transaction and bank reference number; the no-match
     * result is whatever DBHelper returns.
     */
    public static TokenInfoTable CheckPaymentTransactionStatus(long transactionNumber, String bankReferenceNumber) {
        return DBHelper.CheckPaymentTransactionStatus(transactionNumber, bankReferenceNumber);
    }

    /**
     * Returns every consumer token record DBHelper selects.
     */
    public static List<TokenInfoTable> GetConsumerTokenList() {
        return DBHelper.GetConsumerTokenList();
    }

    /**
     * Reads the active registration id from the database, then loads that registration's last
     * connected meter; same as calling the overload with GetActiveAppRegistrationID().
     */
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation() {
        return DBHelper.GetLastConnectedMeterInformation(GetActiveAppRegistrationID());
    }

    /**
     * Last connected meter for an explicit registration id.
     */
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(long appRegistrationId) {
        return DBHelper.GetLastConnectedMeterInformation(appRegistrationId);
    }

    /**
     * Connection records for all meters DBHelper has stored.
     */
    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation() {
        return DBHelper.GetAllConnectedMeterInformation();
    }

    /**
     * Finds an installer's consumer by meter number within one registration.
     */
    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegId, String meterNO) {
        return DBHelper.GetInstallerConsumerByMeterNumber(appRegId, meterNO);
    }

    /**
     * Returns a boxed Long from DBHelper. If DBHelper returns null the caller gets null, and
     * unboxing it into a long would throw.
     */
    public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
        return DBHelper.CheckAndUpdateInstallerConsumerInfo(installerConsumerInfoTable);
    }

    /**
     * Inserts an installer consumer and returns its id as a Long; the flag tells DBHelper whether
     * the row came from a CSV load.
     */
    public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable, boolean isInsertedFromLoadCsv) {
        return DBHelper.InsertInstallerConsumerInfo(installerConsumerInfoTable, isInsertedFromLoadCsv);
    }

    /**
     * Updates an installer consumer record and returns DBHelper's success flag.
     */
    public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
        return DBHelper.UpdateInstallerConsumerInfo(installerConsumerInfoTable);
    }

    /**
     * Deletes one installer consumer by registration id and local id.
     */
    public static boolean DeleteInstallerConsumerInfo(long appRegistrationId, long id) {
        return DBHelper.DeleteInstallerConsumerInfo(appRegistrationId, id);
    }

    /**
     * Returns row 0 of DBHelper's reissue vend list for the meter and supply type, or null when
     * the list is null or empty. A null or empty meter number returns null without querying. Which
     * row counts as latest depends on the query's ordering, since only index 0 is taken.
     */
    public static TokenInfoTable GetInstallerConsumerLatestVend(long appRegistrationId, String meterNumber, ApiEnums.SupplyType supplyType) {
        if (meterNumber == null || meterNumber.isEmpty()) return null;
        List<TokenInfoTable> tokenInfoTableList = DBHelper.GetInstallerConsumerLatestReIssueVendList(appRegistrationId, meterNumber, supplyType);
        if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) return tokenInfoTableList.get(0);
        return null;
    }

    /**
     * Returns null for a null or empty meter number without querying. Otherwise it returns
     * DBHelper's list as it is, which may itself be null or empty.
     */
    public static List<TokenInfoTable> GetInstallerVendList(long appRegistrationId, String meterNO, ApiEnums.SupplyType supplyType) {
        if (meterNO == null || meterNO.isEmpty()) return null;
        return DBHelper.GetInstallerReIssueVendList(appRegistrationId, meterNO, supplyType);
    }

    /**
     * Returns the first row of DBHelper's synced-token list, or null when there is none.
     */
    public static TokenInfoTable GetConsumerLatestSyncedToken() {
        List<TokenInfoTable> tokenInfoList = DBHelper.GetConsumerLatestSyncedToken();
        return (tokenInfoList != null && tokenInfoList.size() > 0) ? tokenInfoList.get(0) : null;
    }

    /**
     * Same as GetConsumerLatestSyncedToken but limited to one meter number; the result is row 0 or
     * null.
     */
    public static TokenInfoTable GetConsumerLatestSyncedTokenByMeterNumber(String meterNumber) {
        List<TokenInfoTable> tokenInfoList = DBHelper.GetConsumerLatestSyncedTokenByMeterNumber(meterNumber);
        return (tokenInfoList != null && tokenInfoList.size() > 0) ? tokenInfoList.get(0) : null;
    }

    /**
     * Returns all consumer tokens for one meter number.
     */
    public static List<TokenInfoTable> GetConsumerTokenListByMeterNumber(String meterNumber) {
        return DBHelper.GetConsumerTokenListByMeterNumber(meterNumber);
    }

    /**
     * Writes an edited consumer record back and returns DBHelper's success flag.
     */
    public static boolean UpdateDBConsumerModel(ConsumerInfoTable tempConsumerInfoTable) {
        return DBHelper.UpdateDBConsumerModel(tempConsumerInfoTable);
    }

    /**
     * Finds a token record by transaction number alone.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(long transactionNumber) {
        return DBHelper.GetDBTokenInfoModelByTransactionNumber(transactionNumber);
    }

    /**
     * Stores a meter reading given as strings together with its reading type; parsing or
     * validation, if any, happens in DBHelper.
     */
    public static void SaveMeterReadInformation(String purchaseDate, String serialNo, String reading, String connectedMeterNo, Enums.MeterReadingType meterReadingType) {
        DBHelper.SaveMeterReadInformation(purchaseDate, serialNo, reading, connectedMeterNo, meterReadingType);
    }

    /**
     * Inserts or updates a full meter reading row.
     */
    public static void InsertUpdateMeterReadInformation(MeterReadingTable meterReadingTable) {
        DBHelper.InsertUpdateMeterReadInformation(meterReadingTable);
    }

    /**
     * Returns the stored meter readings of one registration.
     */
    public static List<MeterReadingTable> GetMeterReadings(long appRegistrationId) {
        return DBHelper.GetMeterReadings(appRegistrationId);
    }

    /**
     * Stores the DG-support value for a record and meter serial.
     */
    public static void SaveDGSupport(long recordId, String meterSerialNo, int dgSupport) {
        DBHelper.SaveDGSupport(recordId, meterSerialNo, dgSupport);
    }

    /**
     * Uploads the fav-session histories. Success and failure are reported by plain Runnables, so
     * no response object reaches the caller.
     */
    public static void SyncFavSessionHistories(Activity activity, MobileAppFavSessionRequest mobileAppFavSessionRequest, Runnable onSuccess, Runnable onError) {
        APIClientWorker.SyncFavSessionHistories(activity, mobileAppFavSessionRequest, onSuccess, onError);
    }

    /**
     * Calls DBHelper's insert-or-update for a gas history row despite the method's name.
     */
    public static void UpdateGasMeterHistory(GasMeterHistoryTable gasMeterHistoryTable) {
        DBHelper.InsertOrUpdateGasMeterHistory(gasMeterHistoryTable);
    }

    /**
     * Sets the sync flag on the passed object before saving it, so the caller's instance changes
     * as well as the stored row.
     */
    public static void UpdateGasMeterHistorySyncStatus(GasMeterHistoryTable gasMeterHistoryTable) {
        gasMeterHistoryTable.setSyncStatus(true);
        DBHelper.InsertOrUpdateGasMeterHistory(gasMeterHistoryTable);
    }

    /**
     * Decrypts each stored history row with a new Encryption instance and parses it with Gson into
     * a HistoricalSnapshot, keeping the rows' order. It returns null, not an empty list, when
     * there are no rows; otherwise it returns the fixed-size list from Arrays.asList. Exceptions
     * from decryption or parsing are not caught here.
     */
    public static List<HistoricalSnapshot> GetGasMeterBillingHistory(long appRegistrationId) {
        HistoricalSnapshot[] historicalSnapshots = null;
        List<GasMeterHistoryTable> gasMeterHistoryList = DBHelper.GetGasHistoricalSnapshots(appRegistrationId);
        if (gasMeterHistoryList != null && gasMeterHistoryList.size() > 0) {
            historicalSnapshots = new HistoricalSnapshot[gasMeterHistoryList.size()];

            // One Gson instance is reused for all rows, while a new Encryption is created for each
            // row.
            Gson gson = new Gson();
            for (int i = 0; i < gasMeterHistoryList.size(); i++) {
                historicalSnapshots[i] = gson.fromJson(new Encryption().decrypt(gasMeterHistoryList.get(i).getData()), HistoricalSnapshot.class);
            }
        }
        return historicalSnapshots != null ? Arrays.asList(historicalSnapshots) : null;
    }

    /**
     * Returns the gas history rows not yet marked synced, as DBHelper stores them, without
     * decrypting them.
     */
    public static List<GasMeterHistoryTable> GetUnsyncedGasMeterBillingHistory() {
        return DBHelper.GetUnsyncedGasHistoricalSnapshots();
    }

    /**
     * Stores a batch of historical snapshots under the given meter serial and registration id.
     */
    public static void InsertGasMeterBillingHistory(List<HistoricalSnapshot> historicalSnapshots, String meterSerial, long appRegId) {
        DBHelper.InsertGasHistoricalSnapshots(historicalSnapshots, meterSerial, appRegId);
    }

    /**
     * Updates the sync state of a gas meter reading's current snapshot.
     */
    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable gasMeterReadingTable) {
        DBHelper.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);
    }

    /**
     * Stores an installer recharge outcome with its status, token, status code and message, plus
     * the rejection details carried in utrnTrans.
     */
    public static void InsertInstallerRechargeInfo(long appRegistrationId, Enums.TokenTransactionStatus tokenTransactionStatus, String token, Long transactionNumber, int statusCode, String statusMessage, UtrnRejectionDTO utrnTrans) {
        DBHelper.InsertInstallerRechargeInfo(appRegistrationId, tokenTransactionStatus, token, statusCode, statusMessage, utrnTrans);
    }

    /**
     * Inserts or updates one installer meter reading.
     */
    public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable rec) {
        DBHelper.InsertUpdateInstallerMeterReadInformation(rec);
    }

    /**
     * Saves an account balance and its currency for an installer consumer; whichValue is passed to
     * DBHelper to choose what is stored.
     */
    public static void InstallerSaveAccountBalance(long appRegistrationId, long id, String whichValue, String accountBalance, String accountBalanceCurrency) {
        DBHelper.InstallerSaveAccountBalance(appRegistrationId, id, whichValue, accountBalance, accountBalanceCurrency);
    }

    /**
     * Installer readings for one consumer local id, of every reading type.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long consumerLocalId) {
        return DBHelper.GetInstallerMeterReadingsByLocalId(appRegistrationId, consumerLocalId);
    }

    /**
     * Stores a load-limit value for a meter and local id under one registration.
     */
    public static void InsertLoadLimitConfiguration(String meterNumber, long appRegistrationId, long localId, String loadLimit) {
        DBHelper.InsertLoadLimitConfiguration(meterNumber, appRegistrationId, localId, loadLimit);
    }

    /**
     * Reads back the load-limit configuration saved by InsertLoadLimitConfiguration.
     */
    public static InstallerLoadLimitConfigurationTable GetLoadLimitConfigurationDetails(long appRegistrationId, String meterNumber, long localId) {
        return DBHelper.GetLoadLimitConfigurationDetails(appRegistrationId, meterNumber, localId);
    }

    /**
     * Same as the two-key overload but filtered to one reading type.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId, Enums.MeterReadingType type) {
        return DBHelper.GetInstallerMeterReadingsByLocalId(appRegistrationId, localId, type);
    }

    /**
     * Returns every consumer stored for this installer registration.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {
        return DBHelper.GetInstallerSpecificConsumers(appRegistrationId);
    }

    /**
     * Throws a plain Exception('Invalid request') before any query when the search mode is null,
     * then when the supply type is null. Service and meter numbers are passed on unchecked, and
     * DBHelper decides which of them the search mode uses.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId, String serviceNumber, String meterNumber, ApiEnums.SupplyType supplyType, Enums.InstallerConsumerSearchBy consumerSearchBy) throws Exception {
        if (consumerSearchBy == null)
            throw new Exception("Invalid request");

        if (supplyType == null)
            throw new Exception("Invalid request");

        return DBHelper.GetInstallerSpecificConsumers(appRegistrationId, serviceNumber, meterNumber, supplyType, consumerSearchBy);
    }

    /**
     * Returns one installer consumer by local id within a registration.
     */
    public static InstallerConsumerInfoTable GetInstallerSpecificConsumerByLocalId(long appRegistrationId, long localId) {
        return DBHelper.GetInstallerSpecificConsumer(appRegistrationId, localId);
    }

    /**
     * Adds an installation job history row.
     */
    public static void InsertInstallationJobRecord(InstallationHistoryTable installationHistoryTable) {
        DBHelper.InsertInstallationJobRecord(installationHistoryTable);
    }

    /**
     * Updates an existing installation job history row.
     */
    public static void UpdateInstallationJobRecord(InstallationHistoryTable installationHistoryTable) {
        DBHelper.UpdateInstallationJobRecord(installationHistoryTable);
    }

    /**
     * Returns the local id of the consumer with this meter and supply type as a primitive long, so
     * the not-found value is DBHelper's.
     */
    public static long GetLocalIdByMeterNSupplyType(String disconnectedMeterNumber, long appRegistrationId, ApiEnums.SupplyType supplyType) {
        return DBHelper.GetLocalIdByMeterNSupplyType(disconnectedMeterNumber, appRegistrationId, supplyType);
    }

    /**
     * Installer readings of one registration not yet synced.
     */
    public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
        return DBHelper.GetUnSyncedInstallerMeterReadings(appRegistrationId);
    }

    /**
     * Consumer meter readings of one registration not yet synced.
     */
    public static List<MeterReadingTable> GetUnSyncedMeterReadings(long appRegistrationId) {
        return DBHelper.GetUnSyncedMeterReadings(appRegistrationId);
    }

    /**
     * True when the given registration has a pending online payment.
     */
    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        return DBHelper.IsPendingOnlineTransactionForSpecificSession(appRegistrationId);
    }

    /**
     * True when any session has a pending online payment.
     */
    public static boolean IsPendingOnlineTransactionForAllSessions() {
        return DBHelper.IsPendingOnlineTransactionForAllSessions();
    }

    /**
     * Returns the cancelled payments of one registration.
     */
    public static List<PaymentTransactionTable> GetPaymentCancelledTransactions(long appRegistrationId) {
        return DBHelper.GetPaymentCancelledTransactions(appRegistrationId);
    }

    /**
     * Loads the stored installer record for one registration id.
     */
    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        return DBHelper.GetDBInstallerModel(appRegistrationId);
    }

    /**
     * Returns the installer-role request id for this registration. The delete methods below use
     * the same lookup and treat only values above 0 as present.
     */
    public static long GetAppRequestIdForInstaller(long appRegId) {
        return DBHelper.GetAppRequestId(appRegId, Enums.AppUserType.Installer);
    }

    /**
     * Picks the link type for one installer site. DLMS or SMAP protocols give BLE, Pact_Liberty150
     * gives Bluetooth, and anything else gives Unknown.
     */
    public static Enums.CommunicationType GetInstallerCommunicationType(long localId) {
        Enums.CommunicationType type = Enums.CommunicationType.Unknown;
        try {
            // Only an installer user is looked up; for any other user type the result stays
            // Unknown.
            if (GetAppUser().appUserType == Enums.AppUserType.Installer) {
                long activeAppRegId = AppController.GetActiveAppRegistrationID();
                InstallerConsumerInfoTable site = GetInstallerSpecificConsumerByLocalId(activeAppRegId, localId);
                if (site != null) {
                    //region Installer communication type
                    switch (ApiEnums.BluetoothProtocol.valueOf(site.getBluetoothProtocol())) {
                        case DLMS:
                        case SMAP:
                            type = Enums.CommunicationType.BLE;
                            break;
                        case Pact_Liberty150:
                            type = Enums.CommunicationType.Bluetooth;
                            break;
                    }
                    //endregion
                }
            }
        } catch (Exception e) {
            // Any failure, including a null app user or a failing site lookup, is logged and
            // Unknown is returned.
            Timber.e(e);
        }
        return type;
    }

    /**
     * Returns DBHelper's key string for the request id and user type. Any exception is logged and
     * turned into null, so a failure looks the same to the caller as a missing key.
     */
    public static String GetEncryptedBleKeyByAppRequestId(long appRequestId, Enums.AppUserType appUserType) {
        try {
            return DBHelper.GetEncryptedBleKeyByAppRequestId(appRequestId, appUserType);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Picks the link type for the current user. Offline consumers always get Bluetooth. Registered
     * and secondary consumers map their default session's protocol: DLMS or SMAP to BLE,
     * Pact_Liberty150 to Bluetooth. Installers and any other user types fall through the switch
     * and get Unknown, so installers use GetInstallerCommunicationType instead.
     */
    public static Enums.CommunicationType GetCommunicationType() {
        Enums.CommunicationType type = Enums.CommunicationType.Unknown;

        try {
            Enums.AppUserType appUserType = GetAppUser().appUserType;
            // A null user type makes the switch throw, and the catch then turns that into Unknown.
            switch (appUserType) {
                case OfflineConsumer:
                    type = Enums.CommunicationType.Bluetooth;
                    break;
                case SecondaryConsumer:
                case RegisteredConsumer:
                    //region Consumer communication type
                    ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                    // A missing session or a session with no protocol leaves Unknown, as do
                    // protocols not listed in the inner switch.
                    if (consumerAppDTO != null) {
                        if (consumerAppDTO.bluetoothProtocol != null) {
                            switch (consumerAppDTO.bluetoothProtocol) {
                                case DLMS:
                                case SMAP:
                                    type = Enums.CommunicationType.BLE;

                                    break;
                                case Pact_Liberty150:
                                    type = Enums.CommunicationType.Bluetooth;
                                    break;
                            }
                        }
                    }
                    break;
                //endregion
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return type;
    }

    /**
     * Same mapping as the no-argument version, but it uses the consumer session selected by recId
     * instead of the default one; the offline-consumer branch ignores recId.
     */
    public static Enums.CommunicationType GetCommunicationType(long recId) {
        Enums.CommunicationType type = Enums.CommunicationType.Unknown;

        try {
            Enums.AppUserType appUserType = GetAppUser().appUserType;
            switch (appUserType) {
                case OfflineConsumer:
                    type = Enums.CommunicationType.Bluetooth;
                    break;
                case SecondaryConsumer:
                case RegisteredConsumer:
                    //region Consumer communication type
                    ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(recId);
                    if (consumerAppDTO != null) {
                        if (consumerAppDTO.bluetoothProtocol != null) {
                            switch (consumerAppDTO.bluetoothProtocol) {
                                case DLMS:
                                case SMAP:
                                    type = Enums.CommunicationType.BLE;

                                    break;
                                case Pact_Liberty150:
                                    type = Enums.CommunicationType.Bluetooth;
                                    break;
                            }
                        }
                    }
                    break;
                //endregion
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return type;
    }

    /**
     * Verifies a consumer's OTP. No callback is passed, so whatever happens after verification is
     * handled inside the worker.
     */
    public static void VerifyOTPConsumer(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        APIClientWorker.verifyOTPConsumer(activity, appUserDTO, userResponse);
    }

    /**
     * Installer OTP verification, with the same no-callback hand-off as the consumer version.
     */
    public static void VerifyOTPInstaller(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        APIClientWorker.verifyOTPInstaller(activity, appUserDTO, userResponse);
    }

    /**
     * Secondary-consumer OTP verification, with the same no-callback hand-off as the other OTP
     * calls.
     */
    public static void VerifyOTPSecondaryConsumer(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        APIClientWorker.verifyOTPSecondaryConsumer(activity, appUserDTO, userResponse);
    }

    /**
     * Passes the flag and the number to DBHelper, which uses the flag to decide which identifier
     * the number is matched against.
     */
    public static boolean IsServicePointNumberORMeterNumberExists(boolean isServicePointNumber, String number) {
        return DBHelper.IsServicePointNumberORMeterNumberExists(isServicePointNumber, number);
    }

    /**
     * True only when the service point number and the meter number are found together, as DBHelper
     * checks.
     */
    public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNumber, String meterNumber) {
        return DBHelper.IsServicePointNumberAndMeterNumberExists(servicePointNumber, meterNumber);
    }

    /**
     * True when DBHelper finds any incomplete transaction.
     */
    public static boolean IsIncompleteTransactionAvailable() {
        return DBHelper.IsIncompleteTransactionAvailable();
    }

    /**
     * Reports a code transfer's outcome to the server. It takes a Context rather than an Activity
     * and has no callback.
     */
    public static void SubmitVendUtrnCodeTransferResponse(Context context, AppUtrnTransferStatusRequest appUtrnTransferStatusRequest, boolean isUtrnSuccess) {
        APIClientWorker.submitVendUtrnCodeTransferResponse(context, appUtrnTransferStatusRequest, isUtrnSuccess);
    }

    /**
     * The expiry answer arrives as a Boolean through callback; UpdateInstallerAccountExpiredStatus
     * stores such a flag locally.
     */
    public static void CheckInstallerAccountExpiredStatus(InstallerAppDTO installerAppDTO, Activity activity, IAnonymousCallback<Void, Boolean> callback) {
        APIClientWorker.checkInstallerAccountExpiredStatus(activity, installerAppDTO, callback);
    }

    /**
     * Stores the expired flag for one installer registration; CheckAppStatusAtLaunch and
     * UpdateFirebaseTokenToServer read it through the installer session.
     */
    public static void UpdateInstallerAccountExpiredStatus(long appRegistrationID, boolean isAccountExpired) {
        DBHelper.UpdateInstallerAccountExpiredStatus(appRegistrationID, isAccountExpired);
    }

    /**
     * Pushes the notification token to the server unless the user is an installer whose default
     * session is marked expired. Every other user type, and an installer with no session, always
     * pushes.
     */
    public static void UpdateFirebaseTokenToServer(Context context) {
        boolean needToCallApi = true;
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
            InstallerAppDTO installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
            if (installerAppDTO != null && installerAppDTO.isAccountExpired) {
                needToCallApi = false;
            }
        }

        if (needToCallApi)
            APIClientWorker.pushFirebaseTokenToServer(context);
    }


    /**
     * Returns row 0 of DBHelper's reset-token list for this registration and log id, or null when
     * the list is null or empty.
     */
    public static MeterResetTokenInfoTable GetLatestMeterResetToken(long appRegistrationId, long logId) {
        MeterResetTokenInfoTable meterResetTokenInfoTable = null;
        List<MeterResetTokenInfoTable> meterResetTokenList = DBHelper.GetLatestMeterResetTokenList(appRegistrationId, logId);
        if (meterResetTokenList != null && meterResetTokenList.size() > 0)
            meterResetTokenInfoTable = meterResetTokenList.get(0);

        return meterResetTokenInfoTable;
    }

    /**
     * Asks the worker for the user's card hash using the consumer number, mtkn and VPAID. The hash
     * string reaches onSuccess, and onTokenError runs on a token problem.
     */
    public static void GetBillDeskUserCardHash(Activity activity, String consumerNO, String mtkn, String VPAID, IAnonymousCallback<Void, String> onSuccess, Runnable onTokenError) {
        APIClientWorker.getUserCardHashFromBillDesk(activity, consumerNO, mtkn, VPAID, onSuccess, onTokenError);
    }

    /**
     * Decides at launch whether stored app settings are enough or the server must be asked, and
     * reports through onSuccess with an AppStatusCallback that wraps callback. Guests and offline
     * consumers check their stored version range first, then fall back to a tokenised guest check.
     * Registered, secondary and installer users follow the branch below. Other user types, and any
     * exception, report checkResponse false at once. If a settings row that is needed is missing,
     * this method reports nothing.
     */
    public static void CheckAppStatusAtLaunch(Activity activity, Runnable callback, IAnonymousCallback<Void, AppStatusCallback> onSuccess) {
        try {
            long activeRegId = GetActiveAppRegistrationID();
            Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();

            switch (appUserType) {
                // Unknown users are handled exactly like offline consumers.
                case Unknown:
                case OfflineConsumer:
                    // A true result sends this branch to the stored settings; false goes straight
                    // to the server check.
                    boolean result = IsCheckAppStatusCalledToday();
                    if (result) {
                        AppSettingsTable appSettingsTable = DBHelper.GetAppSettings();
                        // With no stored settings row neither inner branch runs, so onSuccess is
                        // never called on this path.
                        if (appSettingsTable != null) {
                            String currentAppVersion = Shared.getAppVersion();
                            // Only AppVersionLatest is accepted locally; any other result for the
                            // current version triggers the server check.
                            if (Utils.validateAppVersion(appSettingsTable.getMinAppVersion(), appSettingsTable.getMaxAppVersion(), currentAppVersion) == Enums.AppVersionStatus.AppVersionLatest) {
                                AppStatusCallback appStatusCallback = new AppStatusCallback();
                                appStatusCallback.checkResponse = true;
                                appStatusCallback.callback = callback;
                                appStatusCallback.minAppVersion = appSettingsTable.getMinAppVersion();
                                appStatusCallback.maxAppVersion = appSettingsTable.getMaxAppVersion();
                                appStatusCallback.showUpdatePrompt = appSettingsTable.getShowUpdatePrompt();
                                onSuccess.execute(appStatusCallback);
                            } else { //Invalid Version
                                // The guest version check runs only after the access token request
                                // completes, inside its Runnable.
                                SumoOAuthClient.GetAccessToken(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        APIClientWorker.checkAppVersionForGuestUser(activity, callback, onSuccess);//check app version for guest online user
                                    }
                                });

                            }
                        }
                    } else {
                        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
                            @Override
                            public void run() {
                                APIClientWorker.checkAppVersionForGuestUser(activity, callback, onSuccess);
                            }
                        });
                    }
                    break;

                case SecondaryConsumer:
                case RegisteredConsumer:
                case Installer:
                    // Starts false, so a user with no matching session never forces the server
                    // call on this path.
                    boolean isCommCheckAppStatusAPICalling = false;
                    // Read before branching; a null logged-in user info throws here and ends in
                    // the catch with checkResponse false.
                    String phoneNumber = BaseSessionActivity.getLoggedInUserInfo().phoneNo;
                    boolean shouldCallingCheckAppStatusAPI = IsCheckAppStatusCalledToday();
                    if (shouldCallingCheckAppStatusAPI) {//already checked today, use the stored app settings unless a fresh check is needed
                        if (appUserType == Enums.AppUserType.Installer) {
                            InstallerAppDTO installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
                            if (installerAppDTO != null) {
                                // An expired installer account forces a fresh server check even
                                // when one already ran today.
                                isCommCheckAppStatusAPICalling = installerAppDTO.isAccountExpired;
                            }

                        } else {
                            ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                            // For consumers, Shared.ConsumerCallCheckStatusApi decides from the
                            // session whether the server call is needed.
                            if (consumerAppDTO != null)
                                isCommCheckAppStatusAPICalling = Shared.ConsumerCallCheckStatusApi(consumerAppDTO);
                        }

                        // A forced check skips the stored settings entirely.
                        if (isCommCheckAppStatusAPICalling) {
                            APIClientWorker.checkAppStatusAtLaunch(activity, activeRegId, phoneNumber, callback, onSuccess);
                        } else {
                            AppSettingsTable appSettingsTable = DBHelper.GetAppSettings();
                            if (appSettingsTable != null) {
                                // The stored status is converted back to a ReturnCodes value; if
                                // that conversion throws, the catch reports checkResponse false.
                                ApiEnums.ReturnCodes appStatus = ApiEnums.ReturnCodes.valueOf(appSettingsTable.getAppStatus());

                                // Only Success and the optional-upgrade status may be answered
                                // locally; any other stored status goes to the server.
                                if (appStatus == ApiEnums.ReturnCodes.Success || appStatus == ApiEnums.ReturnCodes.MobileApp_Optional_Upgrade_New_Version) {
                                    // A Success status with no stored maximum version has nothing
                                    // to validate against, so the server is asked.
                                    if (appStatus == ApiEnums.ReturnCodes.Success && Shared.isNullOrEmpty(appSettingsTable.getMaxAppVersion())) {
                                        APIClientWorker.checkAppStatusAtLaunch(activity, activeRegId, phoneNumber, callback, onSuccess);
                                    } else {
                                        String currentAppVersion = Shared.getAppVersion();
                                        // Same local answer as the guest path: the stored minimum
                                        // and maximum versions and the update-prompt flag are
                                        // copied into the callback with checkResponse true.
                                        if (Utils.validateAppVersion(appSettingsTable.getMinAppVersion(), appSettingsTable.getMaxAppVersion(), currentAppVersion) == Enums.AppVersionStatus.AppVersionLatest) {
                                            AppStatusCallback appStatusCallback = new AppStatusCallback();
                                            appStatusCallback.checkResponse = true;
                                            appStatusCallback.callback = callback;
                                            appStatusCallback.minAppVersion = appSettingsTable.getMinAppVersion();
                                            appStatusCallback.maxAppVersion = appSettingsTable.getMaxAppVersion();
                                            appStatusCallback.showUpdatePrompt = appSettingsTable.getShowUpdatePrompt();
                                            onSuccess.execute(appStatusCallback);
                                        } else {
                                            APIClientWorker.checkAppStatusAtLaunch(activity, activeRegId, phoneNumber, callback, onSuccess);
                                        }
                                    }
                                } else {
                                    APIClientWorker.checkAppStatusAtLaunch(activity, activeRegId, phoneNumber, callback, onSuccess);
                                }
                            }
                        }
                    } else {//first check today
                        // The first check of the day also calls Shared.DeleteOlderLogFiles with 4,
                        // before the server call.
                        Shared.DeleteOlderLogFiles(4);
                        APIClientWorker.checkAppStatusAtLaunch(activity, activeRegId, phoneNumber, callback, onSuccess);
                    }
                    break;
                // Reached for any user type not listed above; the callback is wrapped with
                // checkResponse false and no server call is made.
                default:

                    AppStatusCallback appStatusCallback = new AppStatusCallback();
                    appStatusCallback.checkResponse = false;
                    appStatusCallback.callback = callback;
                    onSuccess.execute(appStatusCallback);
            }
        } catch (Exception e) {
            // Any exception above ends here with checkResponse false, so onSuccess is still called
            // once the failure is caught.
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = callback;
            onSuccess.execute(appStatusCallback);
        }
    }

    /**
     * Private wrapper that only CheckAppStatusAtLaunch calls, once per branch.
     */
    private static boolean IsCheckAppStatusCalledToday() {
        return DBHelper.IsCheckAppStatusCalledToday();
    }

    /**
     * Saves the version bounds, response code and prompt flag. CheckAppStatusAtLaunch reads the
     * versions, status and prompt flag back through DBHelper.GetAppSettings.
     */
    public static void UpdateAppVersionStatus(String minAppVersion, String maxAppVersion, int responseCode, boolean showUpdatePrompt) {
        DBHelper.UpdateAppVersionStatus(minAppVersion, maxAppVersion, responseCode, showUpdatePrompt);
    }

    /**
     * Creates or updates the local session from the user DTO and the OTP verification response
     * under the given user id.
     */
    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appUserId) {
        DBHelper.InsertAndUpdateAppUserSession(appUserDTO, verifyOtpResponse, appUserId);
    }

    /**
     * Returns the stored settings of one consumer registration.
     */
    public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationId) {
        return DBHelper.GetConsumerSettings(appRegistrationId);
    }

    /**
     * Returns the quick-recharge options of one consumer registration.
     */
    public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegistrationId) {
        return DBHelper.GetConsumerQuickRechargeOptions(appRegistrationId);
    }

    /**
     * Asks the server to resend a consumer OTP, with no callback.
     */
    public static void ResendConsumerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        APIClientWorker.resendConsumerOTP(activity, appUserDTO, userResponse);
    }

    /**
     * Inserts or updates consumer settings and returns DBHelper's success flag.
     */
    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable consumerSettingsTable) {
        return DBHelper.InsertUpdateConsumerSettings(consumerSettingsTable);
    }

    /**
     * Saves the quick-recharge options together with the prepay flag and supply type for one
     * registration.
     */
    public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationId, ConsumerQuickRechargeSettings consumerQuickRechargeSettings, boolean isPrepayEnabled, ApiEnums.SupplyType supplyType) {
        return DBHelper.InsertUpdateConsumerQuickRechargeSettings(appRegistrationId, consumerQuickRechargeSettings, isPrepayEnabled, supplyType);
    }

    /**
     * Asks the server to resend an installer OTP, with no callback.
     */
    public static void ResendInstallerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        APIClientWorker.resendInstallerOTP(activity, appUserDTO, userResponse);
    }

    /**
     * Asks the server to resend a secondary-consumer OTP, with no callback.
     */
    public static void ResendSecondaryConsumerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        APIClientWorker.resendSecondaryConsumerOTP(activity, appUserDTO, userResponse);
    }

    /**
     * Inserts or updates a meter reset token record and returns DBHelper's flag;
     * GetLatestMeterResetToken reads such records.
     */
    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable meterResetTokenInfoTable) {
        return DBHelper.InsertUpdateMeterResetTokenInfo(meterResetTokenInfoTable);
    }
    //endregion

    public static List<TokenInfoTable> GetPendingRecordFoundForTokenStatusSyncingToServer(long appRegistrationId) {
        // Returns the tokens of a registration whose status DBHelper finds still unsent to the
        // server; UpdateIsTokenStatusSyncedToServer sets the flag per transaction.
        return DBHelper.GetPendingRecordFoundForTokenStatusSyncingToServer(appRegistrationId);
    }

    /**
     * Registers a vend on the server. The two callbacks of the same type are passed on in order,
     * and the worker decides which outcome each one receives.
     */
    public static void RegisterVendRequest(Activity activity, RegisterVendRequest avr, IAnonymousCallback<Void, RegisterVendResponse> callback, IAnonymousCallback<Void, RegisterVendResponse> callback1) {
        APIClientWorker.registerVendRequest(activity, avr, callback, callback1);
    }

    /**
     * Stores the total meter balance and its currency for one registration.
     */
    public static void UpdateConsumerAccountBalance(long appRegId, String totalMeterAccountBalance, String accountBalanceCurrency) {
        DBHelper.UpdateConsumerAccountBalance(appRegId, totalMeterAccountBalance, accountBalanceCurrency);
    }

    /**
     * Server-side removal of a secondary user; the callback receives a Long. Local records are
     * removed separately by DeleteSecondaryConsumerByAppRequestRegistrationId.
     */
    public static void MasterDeleteSecondaryConsumer(Activity activity, DeleteConsumerSlaveUserRequest userRequest, IAnonymousCallback<Void, Long> callback, Runnable runnable) {
        APIClientWorker.masterDeleteSecondaryConsumer(activity, userRequest, callback, runnable);
    }

    /**
     * Looks up the secondary-consumer request id first and deletes its key from the key store only
     * when that id is above 0. The local records are deleted afterwards in every case.
     */
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long appRegId) {
        long appRequestId = DBHelper.GetAppRequestId(appRegId, Enums.AppUserType.SecondaryConsumer);
        if (appRequestId > 0)
            CryptoUtil.deleteKeyFromKeyStore(appRequestId);

        DBHelper.DeleteSecondaryConsumerByAppRequestRegistrationId(appRegId);
    }

    /**
     * The consumer login runs only once the access token request completes; the login result
     * reaches the caller through callback.
     */
    public static void LoginConsumer(Activity activity, ConsumerLoginDTO consumerLoginDTO, IAnonymousCallback<Void, ConsumerLoginDTO> callback) {
        SumoOAuthClient.GetAccessToken(activity, () -> APIClientWorker.loginConsumer(activity, consumerLoginDTO, callback));
    }

    //Installer Actions
    public static void LoginInstaller(Activity activity, InstallerLoginDTO installerLoginDTO) {
        // The installer login runs only after the access token request completes. No callback is
        // taken, so the worker handles the login outcome.
        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
            @Override
            public void run() {
                APIClientWorker.loginInstaller(activity, installerLoginDTO);
            }
        });
    }

    /**
     * Fetches pending installation jobs; the response comes through callback and failures run the
     * Runnable.
     */
    public static void GetInstallationJob(Activity activity, AppInstallationHistoryRequest appInstallationHistoryRequest, IAnonymousCallback<Void, AppInstallationHistoryResponse> callback, Runnable runnable) {
        APIClientWorker.getPendingInstallationJob(activity, appInstallationHistoryRequest, callback, runnable);
    }

    /**
     * A null argument is ignored silently, so nothing is written and no error is raised.
     */
    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable consumerMultipleToken) {
        if (consumerMultipleToken != null) {
            DBHelper.InsertUpdateConsumerSubTokenInfo(consumerMultipleToken);
        }
    }

    /**
     * Returns the meter removal jobs stored for one registration.
     */
    public static List<InstallerMeterRemovalTable> GetMeterRemovalJobRecords(long appRegId) {
        return DBHelper.GetMeterRemovalJobRecords(appRegId);
    }

    /**
     * Finds one meter removal job by registration and job id.
     */
    public static InstallerMeterRemovalTable GetMeterRemovalJobByJobId(long appRegId, long jobId) {
        return DBHelper.GetMeterRemovalJobByJobId(appRegId, jobId);
    }

    /**
     * Deletes one meter removal job by registration and job id.
     */
    public static void RemoveMeterRemovalJob(long appRegId, long jobId) {
        DBHelper.RemoveMeterRemovalJob(appRegId, jobId);
    }

    /**
     * Inserts or updates a meter removal job row.
     */
    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable installerMeterRemovalTable) {
        DBHelper.InsertUpdateMeterRemovalJob(installerMeterRemovalTable);
    }

    /**
     * Returns installation job rows for a registration; localId is boxed, and how DBHelper treats
     * a null value is its own rule.
     */
    public static List<InstallationHistoryTable> GetInstallationJobRecords(long appRegId, Long localId) {
        return DBHelper.GetInstallationJobRecords(appRegId, localId);
    }

    /**
     * Fetches meter removal jobs from the server; only a success callback is given.
     */
    public static void GetMeterRemovalJob(Activity activity, AppMeterRemovalHistoryRequest meterRemovalHistoryRequest, IAnonymousCallback<Void, AppMeterRemovalResponse> callback) {
        APIClientWorker.getMeterRemovalJob(activity, meterRemovalHistoryRequest, callback);
    }


    /**
     * Sends a re-installation request for the no-WAN case; the callback receives a Long.
     */
    public static void ProcessNoWanReInstallation(Activity activity, AppNoWanReInstallationRequest appNoWanReInstallationRequest, IAnonymousCallback<Void, Long> callable) {
        APIClientWorker.processNoWanReInstallation(activity, appNoWanReInstallationRequest, callable);
    }

    /**
     * Submits a meter removal job; the AppMeterRemovalJobResponse comes back through callback.
     */
    public static void ProcessMeterRemovalJob(Activity activity, AppMeterRemovalRequest appMeterRemovalRequest, IAnonymousCallback<Void, AppMeterRemovalJobResponse> callback) {
        APIClientWorker.processMeterRemovalJob(activity, appMeterRemovalRequest, callback);
    }

    /**
     * Submits a removal settlement token; the callback receives an Integer.
     */
    public static void ProcessMeterRemovalSettlementToken(Activity activity, AppMeterSettlementRequest appMeterSettlementRequest, IAnonymousCallback<Void, Integer> callback) {
        APIClientWorker.processMeterRemovalSettlementToken(activity, appMeterSettlementRequest, callback);
    }

    /**
     * Deletes one installation job row by id and returns DBHelper's flag.
     */
    public static boolean DeleteInstallationJobRecord(long id) {
        return DBHelper.DeleteInstallationJobRecord(id);
    }

    /**
     * Finds installation job rows by service point and meter number within one registration.
     */
    public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegId, String servicePointNumber, String meterNumber) {
        return DBHelper.GetInstallationJobRecordByServicePointAndMeterNo(appRegId, servicePointNumber, meterNumber);
    }

    /**
     * Loads one installation record by its boxed id.
     */
    public static InstallationHistoryTable GetInstallationRecord(Long id) {
        return DBHelper.GetInstallationRecord(id);
    }

    /**
     * Deletes every installation job row of one registration.
     */
    public static boolean ClearInstallationJobRecords(long appRegId) {
        return DBHelper.DeleteInstallationJobRecords(appRegId);
    }

    /**
     * Sends installation job changes together with the WAN antenna type; the result arrives as a
     * ReturnCodes value through callback.
     */
    public static void ModifyInstallationJob(Activity activity, InstallationJob installationJob, IAnonymousCallback<Void, ApiEnums.ReturnCodes> callback, boolean showProgress, DataEnums.WANAntennaType antennaType) {
        APIClientWorker.modifyInstallationJob(activity, installationJob, callback, showProgress, antennaType);
    }

    /**
     * Sends gateway antenna details; the ReturnCodes result arrives through callback.
     */
    public static void updateGatewayAntennaInformation(Activity activity, IAnonymousCallback<Void, ApiEnums.ReturnCodes> callback, AppGatewayAntennaRequest appGatewayAntennaRequest) {
        APIClientWorker.updateGatewayAntennaInformation(activity, callback, appGatewayAntennaRequest);
    }

    /**
     * Returns the stored push-notification token string.
     */
    public static String GetAppPushNotificationToken() {
        return DBHelper.GetAppPushNotificationToken();
    }

    /**
     * Read from the database on each call rather than cached, so every method here that uses it
     * sees the registration active at that moment.
     */
    public static long GetActiveAppRegistrationID() {
        return DBHelper.GetActiveAppRegistrationID();
    }

    /**
     * Stores a new push-notification token, replacing an existing one according to DBHelper's
     * rule.
     */
    public static void InsertUpdateAppPushNotificationToken(String fcmToken) {
        DBHelper.InsertUpdateAppPushNotificationToken(fcmToken);
    }

    /**
     * Records whether the given token was uploaded.
     */
    public static void UpdateAppPushNotificationTokenSyncStatus(String token, boolean isUploadInfo) {
        DBHelper.UpdateAppPushNotificationTokenSyncStatus(token, isUploadInfo);
    }

    /**
     * Returns the IHD readings row of one registration.
     */
    public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(long appRegId) {
        return DBHelper.GetIHDMeterReadingsByAppRegistrationId(appRegId);
    }

    /**
     * Inserts or updates the IHD readings row.
     */
    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable ihdMeterReadingTable) {
        DBHelper.InsertUpdateIHDMeterReadings(ihdMeterReadingTable);
    }

    /**
     * Returns every incomplete payment, across registrations, as DBHelper selects them.
     */
    public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory() {
        return DBHelper.GetIncompletePaymentTransactionHistory();
    }

    /**
     * True when an ABC read for this service point and meter is already recorded in the current
     * month.
     */
    public static boolean IsABCAlreadyReadForCurrentMonth(String servicePointNO, String meterNo) {
        return DBHelper.IsABCAlreadyReadForCurrentMonth(servicePointNO, meterNo);
    }

    /**
     * Writes the account balance into both the recharge and token records of one transaction.
     */
    public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transactionNumber, String accountBalance) {
        DBHelper.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(transactionNumber, accountBalance);
    }

    /**
     * Returns the active events row for a meter.
     */
    public static MeterEventsTable GetActiveMeterEvents(String meterNo) {
        return DBHelper.GetActiveMeterEvents(meterNo);
    }

    /**
     * Stores meter events for a meter at the given date. The per-meter count and the no-filter
     * flag are passed to DBHelper for its own handling.
     */
    public static void InsertUpdateMeterEventRecord(String meterDetails, int eventsPerMeter, List<Enums.Event> meterEvents, Date date, boolean isNotFilterEvents) {
        DBHelper.InsertUpdateMeterEventRecord(meterDetails, eventsPerMeter, meterEvents, date, isNotFilterEvents);
    }

    /**
     * Clears stored events for one meter.
     */
    public static void ClearEvents(String meterNO) {
        DBHelper.ClearEvents(meterNO);
    }

    /**
     * Returns the per-month token record of a meter.
     */
    public static TokenMonthInfoTable GetTokenMonthInfoTable(String meterNumber) {
        return DBHelper.GetTokenMonthInfoTable(meterNumber);
    }

    /**
     * Clears the local database and returns DBHelper's success flag.
     */
    public static boolean ClearDB() {
        return DBHelper.ClearDB();
    }

    /**
     * The secondary-consumer login runs after the access token is obtained, with no callback, like
     * the installer login.
     */
    public static void LoginSecondaryConsumer(Activity activity, ConsumerLoginDTO consumerLoginDTO) {
        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
            @Override
            public void run() {
                APIClientWorker.loginSecondaryConsumer(activity, consumerLoginDTO);
            }
        });
    }

    /**
     * Deletes every secondary consumer linked to this registration.
     */
    public static void DeleteAllSecondaryConsumers(long appRegId) {
        DBHelper.DeleteAllSecondaryConsumers(appRegId);
    }

    /**
     * Local list of secondary consumers; the overload of the same name fetches the list from the
     * server.
     */
    public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long merchantAppRegID) {
        return DBHelper.GetSecondaryConsumerList(merchantAppRegID);
    }

    /**
     * Server version of the list call; it also passes a single record, whose use is decided by the
     * worker.
     */
    public static void GetSecondaryConsumerList(Activity activity, long merchantAppRegID, IAnonymousCallback<Void, SecondaryUserOperationDTO> callback, Runnable onError, SecondaryConsumerInfoTable secondaryConsumerInfoTable, boolean doShowProgress) {
        APIClientWorker.getSecondaryConsumerList(activity, merchantAppRegID, callback, onError, secondaryConsumerInfoTable, doShowProgress);
    }

    /**
     * Resets the local app user; sendLog is passed through to DBHelper.
     */
    public static void ResetAppUser(boolean sendLog) {
        DBHelper.ResetAppUser(sendLog);
    }

    /**
     * Inserts with the synced flag false; the two-argument overload lets the caller set the flag.
     */
    public static boolean InsertTokenInfo(TokenInfoTable tokenInfoTable) {
        return DBHelper.InsertTokenInfo(tokenInfoTable, false);
    }

    /**
     * True when a stored user matches the given id or phone.
     */
    public static boolean IsUserIdExists(String userIdOrPhone) {
        return DBHelper.IsUserIdExists(userIdOrPhone);
    }

    /**
     * Removes a registered consumer in a fixed order: its key-store key when the request id is
     * positive, its database records, then ResetAppUser(true). The request id is read before the
     * database delete.
     */
    public static void DeleteConsumerByAppRegistrationId(long appRegId, Context context) {
        long appRequestId = DBHelper.GetAppRequestId(appRegId, Enums.AppUserType.RegisteredConsumer);
        if (appRequestId > 0) {
            CryptoUtil.deleteKeyFromKeyStore(appRequestId);
        }

        DBHelper.DeleteConsumerByAppRegistrationId(appRegId, context);
        ResetAppUser(true);

        // Only under the ZalbeRel package are its stored preference entries for this consumer
        // removed.
        if (Utils.isPackageZalbeRel(context)) {
            TelrarexSharedPreferenceHelper.getInstance(context).remove("CONSUMER_NUMBER_KEY");
            TelrarexSharedPreferenceHelper.getInstance(context).remove("CUSTOMER_DETAILS_KEY");
            TelrarexSharedPreferenceHelper.getInstance(context).remove("LTCT_CONSUMER_INFO");
        }
    }

    /**
     * Returns null for a null or empty meter number without querying; otherwise it returns
     * DBHelper's pending refund list for the meter and supply type.
     */
    public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long appRegistrationId, String selectedMeterNumber, ApiEnums.SupplyType selectedSupplyType) {
        if (selectedMeterNumber == null || selectedMeterNumber.isEmpty()) return null;
        return DBHelper.GetPendingRefundTokenList(appRegistrationId, selectedMeterNumber, selectedSupplyType);
    }

    /**
     * Installer counterpart of DeleteConsumerByAppRegistrationId: it deletes the key when the
     * request id is positive, then the records, then resets the app user with logging, with no
     * preference cleanup.
     */
    public static void DeleteInstallerByAppRegistrationId(long appRegId) {
        long appRequestId = DBHelper.GetAppRequestId(appRegId, Enums.AppUserType.Installer);
        if (appRequestId > 0) {
            CryptoUtil.deleteKeyFromKeyStore(appRequestId);
        }

        DBHelper.DeleteInstallerByAppRegistrationId(appRegId);
        ResetAppUser(true);
    }

    /**
     * Deregisters on the server under the given user type; there is no callback.
     */
    public static void DeRegisterConsumer(Activity activity, Enums.AppUserType appUserType, MobileAppRequest mobileAppReq) {
        APIClientWorker.deRegisterConsumer(activity, appUserType, mobileAppReq);
    }

    /**
     * Writes the last-connected-meter record.
     */
    public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable meter) {
        DBHelper.UpdateLastConnectedMeterInformation(meter);
    }

    /**
     * Stores the alert-service switch for one registration.
     */
    public static void ToggleAlertService(boolean enableAlertService, long appRegistrationId) {
        DBHelper.ToggleAlertService(enableAlertService, appRegistrationId);
    }

    /**
     * Inserts a token record with an explicit synced flag.
     */
    public static boolean InsertTokenInfo(TokenInfoTable tokenInfo, boolean isTokenStatusSyncedToServer) {
        return DBHelper.InsertTokenInfo(tokenInfo, isTokenStatusSyncedToServer);
    }

    /**
     * Returns all recharge records.
     */
    public static List<RechargeInfoTable> GetRechargeHistory() {
        return DBHelper.GetRechargeHistory();
    }

    /**
     * Clears all recharge records and returns DBHelper's flag.
     */
    public static boolean ClearRechargeHistory() {
        return DBHelper.ClearRechargeHistory();
    }

    /**
     * Returns every registered consumer record.
     */
    public static List<ConsumerInfoTable> GetRegisteredConsumerList() {
        return DBHelper.GetRegisteredConsumerList();
    }

    /**
     * Deregisters an installer on the server, with no callback.
     */
    public static void DeRegisterInstaller(Activity activity, MobileAppRequest mobileAppReq) {
        APIClientWorker.deRegisterInstaller(activity, mobileAppReq);
    }

    /**
     * Deletes one sub-token by transaction number and index.
     */
    public static void DeleteSubTokenInfoRecord(long transactionNumber, long index) {
        DBHelper.DeleteSubTokenInfoRecord(transactionNumber, index);
    }

    /**
     * Passes the user type with both a consumer and an installer reading table plus the request;
     * the worker decides what is used. The result arrives as an ABCSyncAppDTO, and failures run
     * onFailure.
     */
    public static void SyncABC(Activity activity, Enums.AppUserType type, MeterReadingTable MeterReadingTable, InstallerMeterReadingTable installerMeterReadingTable, ABCCodeMobileAppRequest abcCodeMobileAppRequest, IAnonymousCallback<Void, ABCSyncAppDTO> callback, Runnable onFailure, boolean showSpinner) {
        APIClientWorker.syncAbc(activity, type, MeterReadingTable, installerMeterReadingTable, abcCodeMobileAppRequest, callback, onFailure, showSpinner);
    }

    /**
     * Rebuilds the latest stored gas reading by decrypting and parsing its snapshot and device
     * information. It returns null when nothing is stored, and decryption or parsing errors are
     * not caught here.
     */
    public static FavSessionResponse GetLastMeterReading(long recId) {

        Gson gson = new Gson();
        FavSessionResponse favSessionResponse = new FavSessionResponse();

        // Requests a count of 1 and uses only element 0 of what DBHelper returns.
        List<GasMeterReadingTable> gasMeterReadingTable = DBHelper.GetLastnMeterReading(recId, 1);
        if (gasMeterReadingTable != null && gasMeterReadingTable.size() > 0) {
            favSessionResponse.currentSnapshot = gson.fromJson(new Encryption().decrypt(gasMeterReadingTable.get(0).getCurrentSnapshot()), CurrentSnapshot.class);
            favSessionResponse.deviceInformation = gson.fromJson(new Encryption().decrypt(gasMeterReadingTable.get(0).getDeviceInformation()), DeviceInformation.class);
            // For rows written by InsertGasMeterReading this is the time of the insert, not the
            // snapshot's own dateTime.
            favSessionResponse.LastUpdatedOn = gasMeterReadingTable.get(0).getCurrentSnapshotTimestamp();

            return favSessionResponse;
        }

        return null;
    }

    /**
     * Returns up to count readings as DBHelper selects them, still encrypted.
     */
    public static List<GasMeterReadingTable> GetLastNReadings(long recId, int count) {
        return DBHelper.GetLastnMeterReading(recId, count);
    }

    /**
     * Stores a gas reading as encrypted JSON under the active registration. It flags the reading
     * as already synced unless it is the first reading stored or falls on a later day than the
     * newest stored one.
     */
    public static void InsertGasMeterReading(FavSessionResponse favSessionResponse) {

        try {
            Encryption encryption = new Encryption();
            Gson gson = new Gson();

            // Device information and the current snapshot are both required; if either, or the
            // response itself, is null, nothing is stored or logged.
            if (favSessionResponse != null && favSessionResponse.deviceInformation != null && favSessionResponse.currentSnapshot != null) {
                String deviceInformation = gson.toJson(favSessionResponse.deviceInformation);
                String currentSnapshot = gson.toJson(favSessionResponse.currentSnapshot);

                Timber.v("Device Info Json : %s", deviceInformation);
                Timber.v("Current Snapshot Json : %s", currentSnapshot);

                GasMeterReadingTable gasMeterReadingTable = new GasMeterReadingTable();
                gasMeterReadingTable.setAppRegistrationId(GetActiveAppRegistrationID());
                gasMeterReadingTable.setCurrentSnapshot(encryption.encrypt(currentSnapshot));
                // The stored snapshot time is the insert time, not a time read from the meter, and
                // the day comparison below uses it.
                gasMeterReadingTable.setCurrentSnapshotTimestamp(new Timestamp(System.currentTimeMillis()));
                gasMeterReadingTable.setDeviceInformation(encryption.encrypt(deviceInformation));
                // The device-information timestamp is taken from the snapshot's dateTime.
                gasMeterReadingTable.setDeviceInformationTimestamp(favSessionResponse.currentSnapshot.dateTime);
                gasMeterReadingTable.setMeterSerialNo(favSessionResponse.deviceInformation.deviceSerialNumber);

                // Compares the new reading against the newest stored reading of the same active
                // registration.
                List<GasMeterReadingTable> lastMeterReadingData = DBHelper.GetLastnMeterReading(gasMeterReadingTable.getAppRegistrationId(), 1);

                if (lastMeterReadingData != null && lastMeterReadingData.size() > 0) {
                    GasMeterReadingTable record = lastMeterReadingData.get(0);
                    // Example: a reading stored today at 09:00 and a new one at 15:00 fall on the
                    // same day, so the new row is saved flagged as synced. A new reading the next
                    // morning is later and on another day, so it is left unsynced. A null previous
                    // timestamp, or a new time not later than the previous one, also gives the
                    // synced flag.
                    if (record.getCurrentSnapshotTimestamp() == null
                        || DateUtil.isSameDay(record.getCurrentSnapshotTimestamp(), gasMeterReadingTable.getCurrentSnapshotTimestamp())
                        || !DateUtil.isGreater(gasMeterReadingTable.getCurrentSnapshotTimestamp(), record.getCurrentSnapshotTimestamp())) {

                        Timber.v("Current snapshot record found : %s", record.getCurrentSnapshotTimestamp());
                        Timber.v("Insert Gas Meter Reading Data Record with sync status : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());

                        gasMeterReadingTable.setIsCurrentSnapshotSynced(true);
                        DBHelper.InsertGasMeterReading(gasMeterReadingTable);
                    } else {
                        DBHelper.InsertGasMeterReading(gasMeterReadingTable);
                        Timber.v("Insert Gas Meter Reading Data Record : %s", gson.toJson(gasMeterReadingTable));
                    }
                } else {
                    // The first reading for this registration is always stored unsynced.
                    Timber.v("Insert Fresh Gas Meter Reading Data Record : %s", gson.toJson(gasMeterReadingTable));
                    DBHelper.InsertGasMeterReading(gasMeterReadingTable);
                }
            }
        } catch (Exception e) {
            // Encryption, JSON and database errors are logged and swallowed, so the caller is not
            // told if nothing was stored.
            Timber.e(e);
        }
    }

    /**
     * Downloads the FAQ; the FaqDTO arrives through callback.
     */
    public static void DownloadFAQ(Activity activity, FAQRequestVO faqRequestVO, IAnonymousCallback<Void, FaqDTO> callback) {
        APIClientWorker.DownloadFAQ(activity, faqRequestVO, callback);
    }

    /**
     * Keeps only the first unsynced reading of each calendar day, in the order DBHelper returns
     * them, and drops readings with no timestamp. Example: rows at Mon 08:00, Mon 18:00 and Tue
     * 09:00 give Mon 08:00 and Tue 09:00. It returns null when DBHelper finds nothing, but an
     * empty list when every row lacks a timestamp.
     */
    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings(long appRegistrationId) {
        List<GasMeterReadingTable> unsyncedRecords = DBHelper.GetGasMeterUnSyncedCurrentSnapshotReadings(appRegistrationId);

        if (unsyncedRecords != null && unsyncedRecords.size() > 0) {
            List<GasMeterReadingTable> filteredRecords = new ArrayList<>();
            List<Date> addedDates = new ArrayList<>();

            Timber.v("Total records : %s", unsyncedRecords.size());

            for (GasMeterReadingTable record : unsyncedRecords) {

                if (record.getCurrentSnapshotTimestamp() != null) {
                    // Each record is checked against every kept date, so the work grows with the
                    // number of records times the number of kept days.
                    if (addedDates.size() > 0) {//If added dates are present

                        boolean isSameDayFound = false;

                        for (Date date : addedDates) {
                            if (DateUtil.isSameDay(date, record.getCurrentSnapshotTimestamp())) {

                                Timber.v("Skipping : %s", record.getCurrentSnapshotTimestamp());

                                isSameDayFound = true;
                                break;
                            }
                        }

                        if (!isSameDayFound) {
                            Timber.v("Adding : %s", record.getCurrentSnapshotTimestamp());

                            addedDates.add(record.getCurrentSnapshotTimestamp());
                            filteredRecords.add(record);
                        }
                    } else {//If added dates are empty
                        Timber.v("Adding : %s", record.getCurrentSnapshotTimestamp());

                        addedDates.add(record.getCurrentSnapshotTimestamp());
                        filteredRecords.add(record);
                    }
                }
            }

            Timber.v("Total filtered records : %s", filteredRecords.size());
            return filteredRecords;
        }

        return null;
    }

    /**
     * Fills the token rejection reason table; the Context is passed on for DBHelper's use.
     */
    public static void FillTokenRejectionReasonTable(Context context) {
        DBHelper.FillTokenRejectionReasonTable(context);
    }

    /**
     * Returns null for a null or empty meter number without querying; otherwise it returns
     * DBHelper's retain-token list.
     */
    public static List<RetainTokenInfoTable> GetRetainTokenList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType selectedSupplyType) {
        if (meterNumber == null || meterNumber.isEmpty()) return null;
        return DBHelper.GetRetainTokenList(appRegistrationId, meterNumber, selectedSupplyType);
    }

    /**
     * Returns the reset tokens of one installer consumer by local id.
     */
    public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long appRegistrationId, long installerLocalId) {
        return DBHelper.GetMeterResetTokenList(appRegistrationId, installerLocalId);
    }

    /**
     * Same empty-meter guard as the pending list, but it returns refunds DBHelper treats as
     * processed.
     */
    public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long appRegistrationId, String selectedMeterNumber, ApiEnums.SupplyType selectedSupplyType) {
        if (selectedMeterNumber == null || selectedMeterNumber.isEmpty()) return null;
        return DBHelper.GetProcessedRefundTokenList(appRegistrationId, selectedMeterNumber, selectedSupplyType);
    }

    /**
     * Returns the supply-control tokens of one installer consumer by local id.
     */
    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId, long installerLocalId) {
        return DBHelper.GetSupplyControlTokenList(appRegistrationId, installerLocalId);
    }

    /**
     * Returns row 0 of DBHelper's latest supply-control list, or null when that list is null or
     * empty.
     */
    public static SupplyControlTokenInfoTable GetLatestSupplyControlToken(long appRegistrationId, long localId) {
        SupplyControlTokenInfoTable supplyControlTokenInfoTable = null;
        List<SupplyControlTokenInfoTable> supplyControlTokenList = DBHelper.GetLatestSupplyControlTokenList(appRegistrationId, localId);
        if (supplyControlTokenList != null && supplyControlTokenList.size() > 0)
            supplyControlTokenInfoTable = supplyControlTokenList.get(0);

        return supplyControlTokenInfoTable;
    }

    /**
     * Returns null for an empty meter number; otherwise it returns row 0 of DBHelper's latest
     * retain list, or null if that list is null or empty.
     */
    public static RetainTokenInfoTable GetLatestRetainVendList(long appRegistrationId, String selectedMeterNumber, ApiEnums.SupplyType selectedSupplyType) {
        if (selectedMeterNumber == null || selectedMeterNumber.isEmpty()) return null;
        List<RetainTokenInfoTable> retainTokenInfoTables = DBHelper.GetLatestRetainVendList(appRegistrationId, selectedMeterNumber, selectedSupplyType);
        if (retainTokenInfoTables != null && retainTokenInfoTables.size() > 0) {
            return retainTokenInfoTables.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same pattern for refunds: an empty meter number gives null, otherwise row 0 of DBHelper's
     * latest refund list or null.
     */
    public static RefundTokenInfoTable GetLatestRefundVendList(long appRegistrationId, String selectedMeterNumber, ApiEnums.SupplyType selectedSupplyType) {
        if (selectedMeterNumber == null || selectedMeterNumber.isEmpty()) return null;
        List<RefundTokenInfoTable> refundTokenInfoTables = DBHelper.GetLatestRefundTokenList(appRegistrationId, selectedMeterNumber, selectedSupplyType);
        if (refundTokenInfoTables != null && refundTokenInfoTables.size() > 0) {
            return refundTokenInfoTables.get(0);
        } else {
            return null;
        }
    }

    /**
     * Inserts or updates a retain token and returns DBHelper's flag.
     */
    public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable retainTokenInfo) {
        return DBHelper.InsertUpdateRetainTokenInfo(retainTokenInfo);
    }

    /**
     * Unlike the retain and supply-control versions, this returns no success flag.
     */
    public static void InsertUpdateRefundTokenInfo(RefundTokenInfoTable refundTokenInfoTable) {
        DBHelper.InsertUpdateRefundTokenInfo(refundTokenInfoTable);
    }

    /**
     * Inserts or updates a supply-control token and returns DBHelper's flag.
     */
    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable supplyControlTokenInfoTable) {
        return DBHelper.InsertUpdateSupplyControlTokenInfo(supplyControlTokenInfoTable);
    }

    /**
     * Pending installer vends for a local id and meter; the boxed local id is passed on as it is.
     */
    public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long installerLocalId, String meterNumber) {
        return DBHelper.GetInstallerPendingVendListByLocalId(appRegistrationId, installerLocalId, meterNumber);
    }

    /**
     * Saves a secondary-consumer request under the request id; the flag string is interpreted by
     * DBHelper.
     */
    public static boolean InsertUpdateSecondaryConsumerRequest(long appRequestId, ConsumerSlave consumerSlave, String flag) {
        return DBHelper.InsertUpdateSecondaryConsumerRequest(appRequestId, consumerSlave, flag);
    }

    /**
     * Returns the successfully sent tokens for a registration and meter;
     * GetLastSuccessfulRechargeLog uses row 0.
     */
    public static List<TokenInfoTable> GetLastSuccessfulTokenSentLog(long appRegistrationId, String meterNumber) {
        return DBHelper.GetLastSuccessfulTokenSentLog(appRegistrationId, meterNumber);
    }

    /**
     * Reports the newer of two recharges: the first non-zero entry in the session's meter history
     * and the newest token the app logged as sent. It returns null when the session is missing,
     * when neither source has a date, or on an exception inside the try.
     */
    public static ConsumerLastRechargeDTO GetLastSuccessfulRechargeLog(long appRegistrationId) {
        ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId);
        int utrnIndex = 0;
        Date meterRechargeDate = null;
        if (consumerAppDTO != null && consumerAppDTO.meterData != null
                && consumerAppDTO.meterData.UTRNHistory != null
                && consumerAppDTO.meterData.UTRNHistory.utrn_information != null
                && consumerAppDTO.meterData.UTRNHistory.utrn_information.length > 0) {
            // Amounts are strings parsed with Double.parseDouble. An amount it cannot parse throws
            // out of this method, because this block is outside the try below. Example: amounts
            // '0', '0', '15' leave utrnIndex at 2.
            UtrnInfo[] utrnInfos = consumerAppDTO.meterData.UTRNHistory.utrn_information;
            // skip entries from the meter history that carry no amount
            while (utrnIndex < utrnInfos.length && Double.parseDouble(utrnInfos[utrnIndex].getAmount()) == 0.0) {
                utrnIndex++;
            }
            // If every entry is zero, utrnIndex equals the length and meterRechargeDate stays
            // null.
            if (utrnIndex < utrnInfos.length) {
                meterRechargeDate = utrnInfos[utrnIndex].time_of_transaction;
            }
        }

        // Checked after the history block, which already guards against a null session; from here
        // on the session is non-null.
        if (consumerAppDTO == null) {
            return null;
        }

        List<TokenInfoTable> lastTokenSentLog = GetLastSuccessfulTokenSentLog(consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
        Date appRechargeDate = null;
        if (lastTokenSentLog != null && lastTokenSentLog.size() > 0 && lastTokenSentLog.get(0).getTransactionDateTime() != null) {
            // The app's time is stored as text and parsed with 'dd MMM yyyy hh:mm:ss aa', a
            // 12-hour clock with an AM/PM marker.
            appRechargeDate = DateUtil.stringToDate(lastTokenSentLog.get(0).getTransactionDateTime(), "dd MMM yyyy hh:mm:ss aa");
        }

        // With neither source dated there is nothing to report.
        if (meterRechargeDate == null && appRechargeDate == null) {
            return null;
        }

        try {
            // prefer the meter's own history when it is newer than the last token sent from the app
            if (DateUtil.isGreater(meterRechargeDate, appRechargeDate)
                    && consumerAppDTO.meterData != null
                    && consumerAppDTO.meterData.UTRNHistory != null
                    && consumerAppDTO.meterData.UTRNHistory.utrn_information != null
                    && consumerAppDTO.meterData.UTRNHistory.utrn_information.length > 0) {
                // Meter-sourced result: amount and date come from the first non-zero history
                // entry, the currency from the session's meter-balance currency, and the balance
                // from lastAccountBalance.
                ConsumerLastRechargeDTO consumerLastRechargeDTO = new ConsumerLastRechargeDTO();
                UtrnInfo[] utrnInfos = consumerAppDTO.meterData.UTRNHistory.utrn_information;
                // Guards the all-zero case, where Amount is left unset.
                if (utrnIndex < utrnInfos.length) {
                    consumerLastRechargeDTO.Amount = utrnInfos[utrnIndex].getAmount();
                }
                consumerLastRechargeDTO.SentOn = meterRechargeDate;
                consumerLastRechargeDTO.Currency = consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
                consumerLastRechargeDTO.UpdatedAccountBalance = consumerAppDTO.lastAccountBalance;
                return consumerLastRechargeDTO;
            }

            // Otherwise the newest app-sent token supplies every field, with its currency
            // description converted by Shared to a universal symbol form.
            if (lastTokenSentLog != null && lastTokenSentLog.size() > 0) {
                ConsumerLastRechargeDTO consumerLastRechargeDTO = new ConsumerLastRechargeDTO();
                consumerLastRechargeDTO.SentOn = appRechargeDate;
                consumerLastRechargeDTO.Amount = lastTokenSentLog.get(0).getAmount();
                consumerLastRechargeDTO.Currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(lastTokenSentLog.get(0).getCurrencyDescription());
                consumerLastRechargeDTO.UpdatedAccountBalance = lastTokenSentLog.get(0).getUpdatedAccountBalance();
                return consumerLastRechargeDTO;
            }
            // Reached when the meter entry is not newer and the app has logged no token.
            return null;
        } catch (Exception e) {
            // Failures inside the try, such as in the date comparison or the currency lookup, give
            // null.
            Timber.e(e);
            return null;
        }
    }

    /**
     * Copies the eight rate and charge fields from the table row into a new DTO one for one; a
     * null row gives null.
     */
    public static SupplierCurrencyInfoDTO GetSupplierCurrencyInfoDTO(SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable) {
        if (supplierCurrencyModeInfoTable != null) {
            SupplierCurrencyInfoDTO supplierCurrencyInfoDTO = new SupplierCurrencyInfoDTO();
            supplierCurrencyInfoDTO.ConsumptionRebate = supplierCurrencyModeInfoTable.getConsumptionRebate();
            supplierCurrencyInfoDTO.Default = supplierCurrencyModeInfoTable.getDefault();
            supplierCurrencyInfoDTO.EnergyChargeSubsidy = supplierCurrencyModeInfoTable.getEnergyChargeSubsidy();
            supplierCurrencyInfoDTO.FuelAdjustmentCharge = supplierCurrencyModeInfoTable.getFuelAdjustmentCharge();
            supplierCurrencyInfoDTO.MonetaryRecoveryRate = supplierCurrencyModeInfoTable.getMonetaryRecoveryRate();
            supplierCurrencyInfoDTO.RatePrice = supplierCurrencyModeInfoTable.getRatePrice();
            supplierCurrencyInfoDTO.Taxes = supplierCurrencyModeInfoTable.getTaxes();
            supplierCurrencyInfoDTO.Vend = supplierCurrencyModeInfoTable.getVend();
            return supplierCurrencyInfoDTO;
        }
        return null;
    }
}
