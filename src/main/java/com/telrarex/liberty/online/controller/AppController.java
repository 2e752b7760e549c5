/*
 * Acts as a static facade between screens and two back ends: most methods forward unchanged to
 * DBHelper for local tables or to APIClientWorker for server requests, whose results come back
 * through the supplied callbacks. A few add logic of their own: the launch status check uses
 * stored settings to decide whether a server call is needed, multi-part QR tokens are accepted
 * only in descending index order and joined at index 0, and gas meter readings are encrypted,
 * filtered by day and decrypted back. The last recharge is picked from server history or the local
 * log, and logins first obtain an OAuth access token.
 */
package com.telrarex.liberty.online.controller;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ABCSyncAppDTO;
import com.telrarex.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.telrarex.liberty.online.appDTO.AppStatusCallback;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.telrarex.liberty.online.appDTO.ConsumerLoginDTO;
import com.telrarex.liberty.online.appDTO.FAQRequestVO;
import com.telrarex.liberty.online.appDTO.FaqDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.appDTO.InstallerLoginDTO;
import com.telrarex.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.telrarex.liberty.online.appDTO.SupplierCurrencyInfoDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.DeviceInformation;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.telrarex.liberty.online.oauth.SumoOAuthClient;
import com.telrarex.liberty.online.utils.CryptoUtil;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.APIClientWorker;
import com.telrarex.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.telrarex.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.telrarex.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.telrarex.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.telrarex.liberty.online.webAPI.dto.ConsumerSlave;
import com.telrarex.liberty.online.webAPI.dto.InstallationJob;
import com.telrarex.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.MeterResetResponse;
import com.telrarex.liberty.online.webAPI.dto.MobileAppData;
import com.telrarex.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.telrarex.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.RefundCodeResponse;
import com.telrarex.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.telrarex.liberty.online.webAPI.dto.RegisterVendResponse;
import com.telrarex.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.telrarex.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.telrarex.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.telrarex.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.telrarex.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.telrarex.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.telrarex.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;
import com.telrarex.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.telrarex.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.telrarex.liberty.online.webAPI.vo.RegisterVendRequest;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class AppController {
    /**
     * The answer comes entirely from DBHelper and is keyed on both the meter number and the
     * service point number, so the same meter under another service point is checked separately.
     */
    public static boolean IsABCAlreadyReadForCurrentMonth(String meterNumber, String servicePointNo) {
        return DBHelper.IsABCAlreadyReadForCurrentMonth(meterNumber, servicePointNo);
    }

    /**
     * Every argument, including both reading objects and the user type, goes to
     * APIClientWorker.syncAbc untouched, so which reading is used is decided there; the ABC sync
     * result arrives later through callback, and showProgressDialog only controls the worker's
     * progress display.
     */
    public static void SyncABC(Activity activity, Enums.AppUserType appUserType, MeterReadingTable meterReading,
                               InstallerMeterReadingTable installerMeterReadingTable, ABCCodeMobileAppRequest requestDTO,
                               IAnonymousCallback<Void, ABCSyncAppDTO> callback, Runnable defaultFailureCallback, boolean showProgressDialog) {

        APIClientWorker.syncAbc(activity, appUserType, meterReading, installerMeterReadingTable,
                requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    /**
     * Ends in one of three ways: callback.execute with a locally built AppStatusCallback, a server
     * request whose outcome the worker reports, or a silent return when the stored app settings
     * row is missing, in which case neither callback nor defaultFailureCallback is run.
     * checkResponse is true only when stored settings show the running version as
     * AppVersionLatest; it is false for user types outside the switch and after any exception.
     */
    public static void CheckAppStatusAtLaunch(Activity activity, Runnable defaultFailureCallback, IAnonymousCallback<Void, AppStatusCallback> callback) {
        try {
            // Read before the switch even though only the registered-user server call further down
            // passes it on.
            long activeAppRegistrationId = AppController.GetActiveAppRegistrationID();
            AppStatusCallback appStatusCallback = null;
            // The user type comes from the shared session held by BaseSessionActivity rather than
            // from a parameter, so the session must be set up before this runs.
            switch (BaseSessionActivity.getAppUserType()) {
                case Unknown:
                case OfflineConsumer:
                    // Guest and offline users rely on the stored version bounds only when a status
                    // check already ran today; on the first launch of a day they always go to the
                    // server.
                    if (IsCheckAppStatusCalledToday()) {
                        AppSettingsTable appSettingsTable = DBHelper.GetAppSettings();
                        // A missing settings row ends the method without invoking callback, so the
                        // caller receives no answer at all on this path.
                        if (appSettingsTable == null) {
                            return;
                        }

                        String runningAppVersion = Shared.getAppVersion();
                        // validateAppVersion compares the running version against the stored min
                        // and max; only AppVersionLatest is answered locally, and every other
                        // result falls through to a fresh guest version check on the server.
                        switch (Utils.validateAppVersion(appSettingsTable.getMinAppVersion(), appSettingsTable.getMaxAppVersion(), runningAppVersion)) {
                            case AppVersionLatest:
                                appStatusCallback = new AppStatusCallback();
                                appStatusCallback.checkResponse = true;
                                appStatusCallback.callback = defaultFailureCallback;
                                appStatusCallback.minAppVersion = appSettingsTable.getMinAppVersion();
                                appStatusCallback.maxAppVersion = appSettingsTable.getMaxAppVersion();
                                break;
                            default:
                                // The guest version check needs an access token, so it runs inside
                                // the Runnable handed to GetAccessToken; the return that follows
                                // keeps the local callback.execute at the end from also firing.
                                SumoOAuthClient.GetAccessToken(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        APIClientWorker.checkAppVersionForGuestUser(activity, defaultFailureCallback, callback);
                                    }
                                });
                                return;
                        }
                    } else {
                        // No check has run today: fetch a token, ask the server, and return so
                        // that no locally built result is delivered as well.
                        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
                            @Override
                            public void run() {
                                APIClientWorker.checkAppVersionForGuestUser(activity, defaultFailureCallback, callback);
                            }
                        });
                        return;
                    }
                    break;
                case RegisteredConsumer:
                case SecondaryConsumer:
                case Installer:
                    // Read before any branch because the server status call below needs it; if
                    // getLoggedInUserInfo yields null, the resulting exception is answered by the
                    // catch block with checkResponse false.
                    String phoneNo = BaseSessionActivity.getLoggedInUserInfo().phoneNo;
                    // Check the status of account
                    boolean isCalledAPI = false;
                    // isCalledAPI marks cases that must reach the server even though a check
                    // already ran today: an installer whose default session is flagged
                    // isAccountExpired, or a consumer for whom Shared.ConsumerCallCheckStatusApi
                    // returns true. A missing session leaves the flag false.
                    if (IsCheckAppStatusCalledToday()) {
                        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                            InstallerAppDTO installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
                            if (installerAppDTO != null && installerAppDTO.isAccountExpired)
                                isCalledAPI = true;
                        } else {
                            ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                            if (consumerAppDTO != null)
                                isCalledAPI = Shared.ConsumerCallCheckStatusApi(consumerAppDTO);
                        }

                        // Without a forced call the stored status decides; only Success and
                        // MobileApp_Optional_Upgrade_New_Version can be answered locally, and any
                        // other stored status leaves appStatusCallback null so the server is
                        // asked.
                        if (!isCalledAPI) {
                            AppSettingsTable appSettingsTable = DBHelper.GetAppSettings();
                            // As in the guest branch, a missing settings row returns without
                            // calling callback.
                            if (appSettingsTable == null) {
                                return;
                            }

                            // The stored status is mapped onto a ReturnCodes constant before it is
                            // compared with the two locally answerable codes.
                            ApiEnums.ReturnCodes authorizedAppStatus = ApiEnums.ReturnCodes.valueOf(appSettingsTable.getAppStatus());
                            if (authorizedAppStatus == ApiEnums.ReturnCodes.Success
                                    || authorizedAppStatus == ApiEnums.ReturnCodes.MobileApp_Optional_Upgrade_New_Version) {
                                // With Success the version bounds are compared only when a max
                                // version is stored, so Success with an empty max version keeps
                                // appStatusCallback null and goes to the server; the
                                // optional-upgrade status always runs the comparison.
                                if (authorizedAppStatus != ApiEnums.ReturnCodes.Success || !Shared.isNullOrEmpty(appSettingsTable.getMaxAppVersion())) {
                                    String runningAppVersion = Shared.getAppVersion();
                                    // Same rule as for guests: AppVersionLatest builds the local
                                    // answer, and every other result leaves appStatusCallback null
                                    // so the server call below decides.
                                    switch (Utils.validateAppVersion(appSettingsTable.getMinAppVersion(), appSettingsTable.getMaxAppVersion(), runningAppVersion)) {
                                        case AppVersionLatest:
                                            appStatusCallback = new AppStatusCallback();
                                            appStatusCallback.checkResponse = true;
                                            appStatusCallback.callback = defaultFailureCallback;
                                            appStatusCallback.minAppVersion = appSettingsTable.getMinAppVersion();
                                            appStatusCallback.maxAppVersion = appSettingsTable.getMaxAppVersion();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    } else {
                        // The first check of the day also prunes older log files through
                        // Shared.DeleteOlderLogFiles, then falls through to the server call
                        // because appStatusCallback is still null.
                        Shared.DeleteOlderLogFiles(4);
                    }

                    // A null appStatusCallback here means nothing could be answered from stored
                    // settings, so the worker performs the status request with the active
                    // registration id and phone number and reports to callback itself; returning
                    // skips the local delivery.
                    if (appStatusCallback == null) {
                        // Make the API call only if its required. Otherwise return the success callback
                        APIClientWorker.checkAppStatusAtLaunch(activity, activeAppRegistrationId, phoneNo, defaultFailureCallback, callback);
                        return;
                    }
                    break;
                // User types outside the listed cases are answered immediately with checkResponse
                // false and no version bounds.
                default:
                    appStatusCallback = new AppStatusCallback();
                    appStatusCallback.checkResponse = false;
                    appStatusCallback.callback = defaultFailureCallback;
                    break;
            }
            // Reached only by paths that built appStatusCallback locally; every path that sends a
            // server request has already returned.
            callback.execute(appStatusCallback);
        } catch (Exception ex) {
            // Any exception in the flow above is still answered, with checkResponse false and the
            // default failure Runnable attached, so the caller is not left waiting.
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = defaultFailureCallback;
            callback.execute(appStatusCallback);
        }


    }


    /**
     * The FAQ request goes straight to the worker with no access token fetched first, unlike the
     * login methods further down; the result arrives through callback.
     */
    public static void DownloadFAQ(Activity activity, FAQRequestVO faqRequestVO, IAnonymousCallback<Void, FaqDTO> callback) {
        APIClientWorker.DownloadFAQ(activity, faqRequestVO, callback);
    }


    /**
     * Kept private so the launch check reads the once-a-day flag in one place; where and how the
     * flag is stored is left to DBHelper.
     */
    private static boolean IsCheckAppStatusCalledToday() {
        return DBHelper.IsCheckAppStatusCalledToday();
    }

    public static boolean ClearDB() {
        return DBHelper.ClearDB();
    }

    /**
     * Per-session form of the pending online transaction check; the registration id selects which
     * session's transactions are considered.
     */
    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        return DBHelper.IsPendingOnlineTransactionForSpecificSession(appRegistrationId);
    }

    /**
     * Covers every stored session at once, unlike the per-session check above.
     */
    public static boolean IsPendingOnlineTransactionForAllSessions() {
        return DBHelper.IsPendingOnlineTransactionForAllSessions();
    }

    /**
     * Returns every installer reading for the consumer; the overload below narrows the same lookup
     * to one MeterReadingType.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localConsumerId) {
        return DBHelper.GetInstallerMeterReadingsByLocalId(appRegistrationId, localConsumerId);
    }

    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localConsumerId, Enums.MeterReadingType readingType) {
        return DBHelper.GetInstallerMeterReadingsByLocalId(appRegistrationId, localConsumerId, readingType);
    }

    /**
     * DBHelper returns a list and only its first element is used as the latest token; a null or
     * empty list yields null, so callers must check for null.
     */
    public static TokenInfoTable GetConsumerLatestSyncedToken() {
        List<TokenInfoTable> tokenInfoTables = DBHelper.GetConsumerLatestSyncedToken();
        if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
            return tokenInfoTables.get(0);
        }

        return null;
    }

    /**
     * Same first-element rule as GetConsumerLatestSyncedToken, with the lookup limited to one
     * meter number.
     */
    public static TokenInfoTable GetConsumerLatestSyncedTokenByMeterNumber(String meterNumber) {
        List<TokenInfoTable> tokenInfoTables = DBHelper.GetConsumerLatestSyncedTokenByMeterNumber(meterNumber);
        if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
            return tokenInfoTables.get(0);
        }

        return null;
    }

    /**
     * A null or empty meter number returns null without querying; otherwise the first row of the
     * re-issue vend list for that registration and supply type is taken as the latest vend.
     */
    public static TokenInfoTable GetInstallerConsumerLatestVend(long appRegistrationId, String meterNumber, ApiEnums.SupplyType supplyType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            List<TokenInfoTable> tokenInfoTables = DBHelper.GetInstallerConsumerLatestReIssueVendList(appRegistrationId, meterNumber, supplyType);
            if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
                return tokenInfoTables.get(0);
            }
        }

        return null;
    }

    public static boolean IsUserIdExists(String userId) {
        return DBHelper.IsUserIdExists(userId);
    }

    public static void ClearEvents(String meterNumber) {
        DBHelper.ClearEvents(meterNumber);
    }

    /**
     * Forwards one local id to DeleteInstallationJobRecords, the plural DBHelper method, whereas
     * DeleteInstallationJobRecord further down calls the singular one.
     */
    public static boolean ClearInstallationJobRecords(long localId) {
        return DBHelper.DeleteInstallationJobRecords(localId);
    }

    public static boolean ClearRechargeHistory() {
        return DBHelper.ClearRechargeHistory();
    }

    public static boolean ClearPaymentHistory() {
        return DBHelper.ClearPaymentHistory();
    }

    public static boolean ClearReissueHistory() {
        return DBHelper.ClearReissueHistory();
    }

    public static boolean DeletePaymentHistoryByMerchantTransId(long merchantTransactionId) {
        return DBHelper.DeletePaymentHistoryByMerchantTransId(merchantTransactionId);
    }

    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(long transactionNumber) {
        return DBHelper.GetDBTokenInfoModelByTransactionNumber(transactionNumber);
    }

    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumberOrToken(long transactionNumber, String token) {
        return DBHelper.GetDBTokenInfoModelByTransactionNumberOrToken(transactionNumber, token);
    }

    /**
     * Defaults isRevenueLock to false; callers that need the revenue lock flag use the
     * two-argument overload below.
     */
    public static boolean InsertTokenInfo(TokenInfoTable tokenInfoTable) {
        return DBHelper.InsertTokenInfo(tokenInfoTable, false);
    }

    public static boolean InsertTokenInfo(TokenInfoTable tokenInfoTable, boolean isRevenueLock) {
        return DBHelper.InsertTokenInfo(tokenInfoTable, isRevenueLock);
    }

    /**
     * All arguments, including whether a heartbeat should follow and the WAN antenna type, go to
     * the worker unchanged; the resulting return code arrives through resultCallback.
     */
    public static void ModifyInstallationJob(Activity activity, InstallationJob request, IAnonymousCallback<Void, ApiEnums.ReturnCodes> resultCallback, boolean shouldCallHeartBeat, DataEnums.WANAntennaType antennaType) {
        APIClientWorker.modifyInstallationJob(activity, request, resultCallback, shouldCallHeartBeat, antennaType);
    }

    /**
     * The argument order differs from the worker call: the request comes last here and is passed
     * in the worker's own order.
     */
    public static void updateGatewayAntennaInformation(Activity activity, IAnonymousCallback<Void, ApiEnums.ReturnCodes> resultCallback, AppGatewayAntennaRequest request) {
        APIClientWorker.updateGatewayAntennaInformation(activity, resultCallback, request);
    }

    /**
     * Requests a new meter reset token from the server; showProgressActivity is passed through as
     * the worker's progress display flag and the response arrives in callback.
     */
    public static void GetNewMeterResetToken(Activity activity, AppMeterResetRequest request,
                                             IAnonymousCallback<Void, MeterResetResponse> callback,
                                             Runnable defaultFailureCallback, boolean showProgressActivity) {
        APIClientWorker.getMeterResetToken(activity, request, callback, defaultFailureCallback, showProgressActivity);
    }

    /**
     * Sends the refund code request; the response arrives through callback and
     * defaultFailureCallback is handed to the worker for failure paths.
     */
    public static void ProcessAndPayRefundCode(Activity activity, AppRefundCodeRequest request,
                                               IAnonymousCallback<Void, RefundCodeResponse> callback,
                                               Runnable defaultFailureCallback, boolean showProgressDialog) {
        APIClientWorker.processAndPayRefundCode(activity, request, callback, defaultFailureCallback, showProgressDialog);
    }

    public static boolean UpdateDBConsumerModel(ConsumerInfoTable consumerInfoTable) {
        return DBHelper.UpdateDBConsumerModel(consumerInfoTable);
    }

    /**
     * Returns a boxed Long from DBHelper, so callers should be ready for a null result rather than
     * assuming a primitive id.
     */
    public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
        return DBHelper.CheckAndUpdateInstallerConsumerInfo(installerConsumerInfoTable);
    }

    /**
     * The Installer user type is fixed here, and the local consumer id is what gets passed as the
     * lookup key.
     */
    public static long GetAppRequestIdForInstaller(long localConsumerId) {
        return DBHelper.GetAppRequestId(localConsumerId, Enums.AppUserType.Installer);
    }

    /**
     * Removes the keystore key tied to the consumer's request id, then the database rows, then
     * resets the app user with resetAll true. The request id is read first, while the consumer's
     * records are still present; a result of zero or less skips the keystore removal.
     */
    public static void DeleteConsumerByAppRegistrationId(long appRegistrationId, Context context) {
        long appRequestId = DBHelper.GetAppRequestId(appRegistrationId, Enums.AppUserType.RegisteredConsumer);
        if (appRequestId > 0)
            CryptoUtil.deleteKeyFromKeyStore(appRequestId);

        DBHelper.DeleteConsumerByAppRegistrationId(appRegistrationId, context);
        ResetAppUser(true);
    }

    /**
     * Same three steps as the consumer deletion, with the Installer user type used to look up the
     * request id whose key is removed.
     */
    public static void DeleteInstallerByAppRegistrationId(long appRegistrationId) {
        long appRequestId = DBHelper.GetAppRequestId(appRegistrationId, Enums.AppUserType.Installer);
        if (appRequestId > 0)
            CryptoUtil.deleteKeyFromKeyStore(appRequestId);

        DBHelper.DeleteInstallerByAppRegistrationId(appRegistrationId);
        ResetAppUser(true);
    }

    /**
     * Removes the key and the rows like the two methods above but never calls ResetAppUser, so the
     * current app user stays in place after a secondary consumer is deleted.
     */
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long appRegistrationId) {
        long appRequestId = DBHelper.GetAppRequestId(appRegistrationId, Enums.AppUserType.SecondaryConsumer);
        if (appRequestId > 0)
            CryptoUtil.deleteKeyFromKeyStore(appRequestId);

        DBHelper.DeleteSecondaryConsumerByAppRequestRegistrationId(appRegistrationId);
    }

    /**
     * resetAll is passed straight through; the deletion methods above always call this with true.
     */
    public static void ResetAppUser(boolean resetAll) {
        DBHelper.ResetAppUser(resetAll);
    }

    public static String GetAppPushNotificationToken() {
        return DBHelper.GetAppPushNotificationToken();
    }

    public static void InsertInstallerRechargeInfo(long appRegistrationId, Enums.TokenTransactionStatus status, String servicePointNo, Long localConsumerId, int supplyCategory, String transactionId, UtrnRejectionDTO rejectionDTO) {
        DBHelper.InsertInstallerRechargeInfo(appRegistrationId, status, servicePointNo, supplyCategory, transactionId, rejectionDTO);
    }

    public static void DeleteOfflineUserIfAny() {
        DBHelper.DeleteOfflineUserIfAny();
    }

    public static AppUserDTO GetAppUser() {
        return DBHelper.GetAppUser();
    }

    public static List<RechargeInfoTable> GetRechargeHistory() {
        return DBHelper.GetRechargeHistory();
    }

    public static List<ConsumerInfoTable> GetRegisteredConsumerList() {
        return DBHelper.GetRegisteredConsumerList();
    }

    public static void FillTokenRejectionReasonTable(Context context) {
        DBHelper.FillTokenRejectionReasonTable(context);
    }

    /**
     * Returns DBHelper's TokenParseStatus rather than a boolean, so callers can tell apart the
     * outcomes that enum defines.
     */
    public static Enums.TokenParseStatus InsertManualTokenInfo(TokenInfoTable tokenInfo) {
        return DBHelper.InsertManualTokenInfo(tokenInfo);
    }

    public static void RemoveMeterRemovalJob(long appRegistrationID, long jobId) {
        DBHelper.RemoveMeterRemovalJob(appRegistrationID, jobId);
    }

    /**
     * Fetches pending installation jobs for the request; the response arrives in callback and
     * defaultFailureCallback is handed to the worker.
     */
    public static void GetInstallationJob(Activity activity, AppInstallationHistoryRequest requestDTO,
                                          IAnonymousCallback<Void, AppInstallationHistoryResponse> callback, Runnable defaultFailureCallback) {
        APIClientWorker.getPendingInstallationJob(activity, requestDTO, callback, defaultFailureCallback);
    }

    public static void GetInstallationJobInfo(Activity activity, MobileAppJobIDRequest iDRequest,
                                              IAnonymousCallback<Void, AppInstallationJobResponse> callback) {
        APIClientWorker.getInstallationJobInfo(activity, iDRequest, callback);
    }

    public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable meterReadingTable) {
        DBHelper.InsertUpdateInstallerMeterReadInformation(meterReadingTable);
    }

    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable installerMeterRemovalTable) {
        DBHelper.InsertUpdateMeterRemovalJob(installerMeterRemovalTable);
    }

    public static List<InstallerMeterRemovalTable> GetMeterRemovalJobRecords(long appRegistrationID) {
        return DBHelper.GetMeterRemovalJobRecords(appRegistrationID);
    }

    public static InstallerMeterRemovalTable GetMeterRemovalJobByJobId(long appRegistrationID, long jobId) {
        return DBHelper.GetMeterRemovalJobByJobId(appRegistrationID, jobId);
    }

    public static void ProcessMeterRemovalJob(Activity activity, AppMeterRemovalRequest request,
                                              IAnonymousCallback<Void, AppMeterRemovalJobResponse> resultCallback) {
        APIClientWorker.processMeterRemovalJob(activity, request, resultCallback);
    }

    /**
     * The settlement result comes back as a bare Integer through resultCallback rather than a
     * response object.
     */
    public static void ProcessMeterRemovalSettlementToken(Activity activity, AppMeterSettlementRequest request,
                                                          IAnonymousCallback<Void, Integer> resultCallback) {
        APIClientWorker.processMeterRemovalSettlementToken(activity, request, resultCallback);
    }

    /**
     * Stays Unknown unless the stored app user is an installer and the consumer exists for the
     * active registration; then Pact_Liberty150 maps to Bluetooth and SMAP or DLMS map to BLE. Any
     * exception, including a null app user, is logged and Unknown is returned.
     */
    public static Enums.CommunicationType GetInstallerCommunicationType(long localConsumerId) {
        Enums.CommunicationType communicationType = Enums.CommunicationType.Unknown;
        try {
            AppUserDTO appUser = AppController.GetAppUser();
            if (appUser.appUserType == Enums.AppUserType.Installer) {
                InstallerConsumerInfoTable installerConsumerInfo = GetInstallerSpecificConsumerByLocalId(GetActiveAppRegistrationID(), localConsumerId);
                if (installerConsumerInfo != null) {
                    // Protocol values not listed in this switch leave the type Unknown.
                    switch (ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfo.getBluetoothProtocol())) {
                        case Pact_Liberty150:
                            communicationType = Enums.CommunicationType.Bluetooth;
                            break;
                        case SMAP:
                        case DLMS:
                            communicationType = Enums.CommunicationType.BLE;
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return communicationType;
    }

    /**
     * OfflineConsumer always gets Bluetooth; registered and secondary consumers take the default
     * session's protocol, with DLMS or SMAP giving BLE and Pact_Liberty150 giving Bluetooth.
     * Installers and any other user type, or a session without a protocol, stay Unknown, and
     * exceptions are logged with Unknown returned.
     */
    public static Enums.CommunicationType GetCommunicationType() {
        Enums.CommunicationType communicationType = Enums.CommunicationType.Unknown;
        try {
            AppUserDTO appUser = AppController.GetAppUser();
            switch (appUser.appUserType) {
                case OfflineConsumer:
                    communicationType = Enums.CommunicationType.Bluetooth;
                    break;
                case SecondaryConsumer:
                case RegisteredConsumer:
                    ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                    if (consumerAppDTO != null && consumerAppDTO.bluetoothProtocol != null) {
                        switch (consumerAppDTO.bluetoothProtocol) {
                            case DLMS:
                            case SMAP:
                                communicationType = Enums.CommunicationType.BLE;
                                break;
                            case Pact_Liberty150:
                                communicationType = Enums.CommunicationType.Bluetooth;
                                break;
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return communicationType;
    }

    /**
     * Same mapping as the no-argument overload, but the consumer session is chosen by registration
     * id instead of taking the default one; a registration with no matching session yields
     * Unknown.
     */
    public static Enums.CommunicationType GetCommunicationType(long appRegistrationId) {
        Enums.CommunicationType communicationType = Enums.CommunicationType.Unknown;
        try {
            AppUserDTO appUser = AppController.GetAppUser();
            switch (appUser.appUserType) {
                case OfflineConsumer:
                    communicationType = Enums.CommunicationType.Bluetooth;
                    break;
                case SecondaryConsumer:
                case RegisteredConsumer:
                    ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId);
                    if (consumerAppDTO != null && consumerAppDTO.bluetoothProtocol != null) {
                        switch (consumerAppDTO.bluetoothProtocol) {
                            case DLMS:
                            case SMAP:
                                communicationType = Enums.CommunicationType.BLE;
                                break;
                            case Pact_Liberty150:
                                communicationType = Enums.CommunicationType.Bluetooth;
                                break;
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return communicationType;
    }

    /**
     * Forwards the OTP verification response and request id so DBHelper can store or refresh the
     * session for this app user.
     */
    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse mobileAppData, long appRequestId) {
        DBHelper.InsertAndUpdateAppUserSession(appUserDTO, mobileAppData, appRequestId);
    }

    public static void DeleteSubTokenInfoRecord(long subTokenTransactionNumber, long subTokenId) {
        DBHelper.DeleteSubTokenInfoRecord(subTokenTransactionNumber, subTokenId);
    }

    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable) {
        DBHelper.UpdateRechargeInfo(rechargeInfoTable);
    }

    public static void InsertRechargeInfo(RechargeInfoTable rechargeInfo) {
        DBHelper.InsertRechargeInfo(rechargeInfo);
    }

    /**
     * Uses Boolean as the callback's first type argument where most callbacks in this class use
     * Void; the server data arrives as MobileAppData.
     */
    public static void FetchCurrentConsumerDetailsFromServer(Activity activity, IAnonymousCallback<Boolean, MobileAppData> callback) {
        APIClientWorker.fetchCurrentConsumerDetailsFromServer(activity, callback);
    }

    public static void UpdateAppInfo(Enums.AppUserType appUserType, long appRegistrationID) {
        DBHelper.UpdateAppInfo(appUserType, appRegistrationID);
    }

    /**
     * Several methods here, including InsertGasMeterReading and the no-argument
     * GetLastConnectedMeterInformation, rely on this stored active registration id instead of
     * taking one as a parameter.
     */
    public static long GetActiveAppRegistrationID() {
        return DBHelper.GetActiveAppRegistrationID();
    }

    /**
     * Reading and timestamp are passed as strings; any parsing or validation is left to DBHelper.
     */
    public static void SaveMeterReadInformation(String meterNumber, String servicePointNo, String reading, String timestamp, Enums.MeterReadingType readingType) {
        DBHelper.SaveMeterReadInformation(meterNumber, servicePointNo, reading, timestamp, readingType);

    }

    public static List<MeterReadingTable> GetMeterReadings(long appRegistrationId) {
        return DBHelper.GetMeterReadings(appRegistrationId);
    }


    public static void GetMeterRemovalJob(Activity activity, AppMeterRemovalHistoryRequest request,
                                          IAnonymousCallback<Void, AppMeterRemovalResponse> resultCallback) {
        APIClientWorker.getMeterRemovalJob(activity, request, resultCallback);
    }

    /**
     * Only the first element of DBHelper's list is returned as the latest reset token; a null or
     * empty list gives null.
     */
    public static MeterResetTokenInfoTable GetLatestMeterResetToken(long appRegistrationId, long localConsumerId) {
        List<MeterResetTokenInfoTable> latestMeterResetTokenList = DBHelper.GetLatestMeterResetTokenList(appRegistrationId, localConsumerId);
        if (latestMeterResetTokenList != null && latestMeterResetTokenList.size() > 0) {
            return latestMeterResetTokenList.get(0);
        }

        return null;
    }

    /**
     * Same first-element rule as GetLatestMeterResetToken, applied to supply control tokens.
     */
    public static SupplyControlTokenInfoTable GetLatestSupplyControlToken(long appRegistrationId, long localConsumerId) {
        List<SupplyControlTokenInfoTable> latestSupplyControlTokenList = DBHelper.GetLatestSupplyControlTokenList(appRegistrationId, localConsumerId);
        if (latestSupplyControlTokenList != null && latestSupplyControlTokenList.size() > 0) {
            return latestSupplyControlTokenList.get(0);
        }

        return null;
    }

    /**
     * A null or empty meter number returns null without a query; otherwise the first retain token
     * row is returned, or null when there is none.
     */
    public static RetainTokenInfoTable GetLatestRetainVendList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType installationType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            List<RetainTokenInfoTable> retainTokenInfoTables = DBHelper.GetLatestRetainVendList(appRegistrationId, meterNumber, installationType);
            if (retainTokenInfoTables != null && retainTokenInfoTables.size() > 0) {
                return retainTokenInfoTables.get(0);
            }
        }

        return null;
    }

    /**
     * Same guard and first-element rule as GetLatestRetainVendList, reading the refund token list.
     */
    public static RefundTokenInfoTable GetLatestRefundVendList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType installationType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            List<RefundTokenInfoTable> refundTokenInfoTables = DBHelper.GetLatestRefundTokenList(appRegistrationId, meterNumber, installationType);
            if (refundTokenInfoTables != null && refundTokenInfoTables.size() > 0) {
                return refundTokenInfoTables.get(0);
            }
        }

        return null;
    }

    /**
     * Returns null, not an empty list, for a null or empty meter number, so callers must check for
     * null before iterating.
     */
    public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType installationType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            return DBHelper.GetPendingRefundTokenList(appRegistrationId, meterNumber, installationType);
        }

        return null;
    }

    /**
     * Same null-for-blank-meter rule as the pending list above.
     */
    public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType installationType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            return DBHelper.GetProcessedRefundTokenList(appRegistrationId, meterNumber, installationType);
        }

        return null;
    }

    /**
     * Blank meter numbers again produce null rather than an empty list.
     */
    public static List<RetainTokenInfoTable> GetRetainTokenList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType installationType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            return DBHelper.GetRetainTokenList(appRegistrationId, meterNumber, installationType);
        }

        return null;
    }

    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable supplyControlTokenInfoTable) {
        return DBHelper.InsertUpdateSupplyControlTokenInfo(supplyControlTokenInfoTable);
    }

    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable meterResetTokenInfoTable) {
        return DBHelper.InsertUpdateMeterResetTokenInfo(meterResetTokenInfoTable);
    }

    public static void InsertUpdateRefundTokenInfo(RefundTokenInfoTable refundTokenInfoTable) {
        DBHelper.InsertUpdateRefundTokenInfo(refundTokenInfoTable);
    }

    public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable retainTokenInfoTable) {
        return DBHelper.InsertUpdateRetainTokenInfo(retainTokenInfoTable);
    }

    public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long appRegistrationId, long localConsumerId) {
        return DBHelper.GetMeterResetTokenList(appRegistrationId, localConsumerId);
    }

    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId, long localConsumerId) {
        return DBHelper.GetSupplyControlTokenList(appRegistrationId, localConsumerId);
    }

    /**
     * progressMsg and showProgressDialog are forwarded for the worker's progress display;
     * failureCallback is a plain Runnable, so no failure details are handed back to the caller.
     */
    public static void GetNewVend(Activity activity, MobileAppVendRequest requestDTO,
                                  IAnonymousCallback<Void, MobileAppVendResponse> successCallback,
                                  Runnable failureCallback, String progressMsg, boolean showProgressDialog) {
        APIClientWorker.getNewVend(activity, requestDTO, successCallback, failureCallback, progressMsg, showProgressDialog);
    }

    public static List<TokenInfoTable> GetConsumerTokenList() {
        return DBHelper.GetConsumerTokenList();
    }

    public static List<TokenInfoTable> GetConsumerTokenListByMeterNumber(String excludeMeterNumber) {
        return DBHelper.GetConsumerTokenListByMeterNumber(excludeMeterNumber);
    }

    /**
     * Stores the registration response together with the request that produced it, so both sides
     * of the payment registration reach the database in one call.
     */
    public static void InsertPaymentRequest(RegisterVendResponse dto, RegisterVendRequest vendRequest) {
        DBHelper.InsertPaymentRequest(dto, vendRequest);
    }

    /**
     * Any exception from the lookup is logged and turned into a null return, so null means either
     * no stored key or a failed read.
     */
    public static String GetEncryptedBleKeyByAppRequestId(long appRegistrationId, Enums.AppUserType appUserType) {
        try {
            return DBHelper.GetEncryptedBleKeyByAppRequestId(appRegistrationId, appUserType);
        } catch (Exception e) {
            Timber.e(e);
        }

        return null;
    }

    public static void UpdateAppPushNotificationTokenSyncStatus(String token, boolean isTokenSynced) {
        DBHelper.UpdateAppPushNotificationTokenSyncStatus(token, isTokenSynced);
    }

    public static void InsertUpdateAppPushNotificationToken(String token) {
        DBHelper.InsertUpdateAppPushNotificationToken(token);
    }


    /**
     * Push token registration is skipped only for an installer whose default session is flagged as
     * account-expired; consumers, guests and installers without a session always push the token.
     */
    public static void UpdateFirebaseTokenToServer(Context context) {
        boolean shouldTokenBeRegisteredForPushNotification = true;
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
            InstallerAppDTO appDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
            if (appDTO != null && appDTO.isAccountExpired)
                shouldTokenBeRegisteredForPushNotification = false;
        }

        if (shouldTokenBeRegisteredForPushNotification)
            APIClientWorker.pushFirebaseTokenToServer(context);
    }

    public static List<NotificationTable> GetNotifications() {
        return DBHelper.GetNotifications();
    }

    /**
     * The notification types are matched by DBHelper; an empty list is passed through as is.
     */
    public static List<NotificationTable> GetNotificationsByType(List<String> notificationTypes) {
        return DBHelper.GetNotificationsByType(notificationTypes);
    }

    public static void DeleteAllNotifications() {
        DBHelper.DeleteAllNotifications();
    }

    public static void DeleteNotificationsForActiveAppRegId() {
        DBHelper.DeleteNotificationsForActiveAppRegId();
    }

    public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNo, String meterNumber) {
        return DBHelper.IsServicePointNumberAndMeterNumberExists(servicePointNo, meterNumber);
    }

    public static void ToggleAlertService(boolean isEnabled, long appRegistrationId) {
        DBHelper.ToggleAlertService(isEnabled, appRegistrationId);
    }

    /**
     * Pending tokens are scoped to both the registration id and the service point, so a
     * registration with several service points returns only the one asked for.
     */
    public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long appRegistrationId, String servicePoint) {
        return DBHelper.GetPendingTokenListForCurrentSession(appRegistrationId, servicePoint);
    }

    public static List<TokenInfoTable> GetSendAllTokenListForCurrentSession(long appRegistrationId, String servicePoint) {
        return DBHelper.GetSendAllTokenListForCurrentSession(appRegistrationId, servicePoint);
    }

    public static void CallNotifyStub(Activity activity, Enums.PaymentGatewayType gatewayType, String orderId, String transactionId) {
        APIClientWorker.callNotifyStub(gatewayType, orderId, transactionId);
    }

    /**
     * Requests a card hash for the given user and card details; the hash string arrives through
     * callback and defaultFailureCallback is handed to the worker.
     */
    public static void GetBillDeskUserCardHash(Activity activity, String userId, String cardNumber, String cardHolderName,
                                               IAnonymousCallback<Void, String> callback, Runnable defaultFailureCallback) {
        APIClientWorker.getUserCardHashFromBillDesk(activity, userId, cardNumber, cardHolderName, callback, defaultFailureCallback);
    }

    /**
     * The status is passed as an int, whereas CheckAppStatusAtLaunch compares stored status values
     * as ApiEnums.ReturnCodes constants.
     */
    public static void UpdateAppVersionStatus(String minAppVersion, String maxAppVersion, int appStatus) {
        DBHelper.UpdateAppVersionStatus(minAppVersion, maxAppVersion, appStatus);
    }

    public static boolean IsIncompleteTransactionAvailable() {
        return DBHelper.IsIncompleteTransactionAvailable();
    }

    public static List<PaymentTransactionTable> GetPaymentCancelledTransactions(long appRegistrationId) {
        return DBHelper.GetPaymentCancelledTransactions(appRegistrationId);
    }

    /**
     * Unlike GetInstallerConsumerLatestVend, returns the whole re-issue list, or null for a null
     * or empty meter number.
     */
    public static List<TokenInfoTable> GetInstallerVendList(long appRegistrationId, String meterNumber, ApiEnums.SupplyType supplyType) {
        if (meterNumber != null && !meterNumber.isEmpty()) {
            return DBHelper.GetInstallerReIssueVendList(appRegistrationId, meterNumber, supplyType);
        }
        return null;
    }

    /**
     * The local consumer id is a boxed Long and the meter number is passed without the blank check
     * the methods above apply.
     */
    public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long localConsumerId, String meterNumber) {
        return DBHelper.GetInstallerPendingVendListByLocalId(appRegistrationId, localConsumerId, meterNumber);
    }

    /**
     * None of the OTP methods take a callback, so any handling of the outcome happens inside
     * APIClientWorker with the Activity it is given.
     */
    public static void VerifyOTPConsumer(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse responseDTO) {
        APIClientWorker.verifyOTPConsumer(activity, appUserDTO, responseDTO);
    }

    public static void VerifyOTPSecondaryConsumer(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse responseDTO) {
        APIClientWorker.verifyOTPSecondaryConsumer(activity, appUserDTO, responseDTO);
    }

    public static void VerifyOTPInstaller(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse responseDTO) {
        APIClientWorker.verifyOTPInstaller(activity, appUserDTO, responseDTO);
    }

    public static void ResendConsumerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse responseDTO) {
        APIClientWorker.resendConsumerOTP(activity, appUserDTO, responseDTO);
    }

    /**
     * Adding a secondary consumer does take a callback, unlike the OTP calls, and reports the
     * AddSlaveConsumerResponse through it.
     */
    public static void AddSecondaryConsumer(Activity activity, AddSlaveConsumerRequest requestDTO,
                                            IAnonymousCallback<Void, AddSlaveConsumerResponse> callback, Runnable defaultFailureCallback) {
        APIClientWorker.addSecondaryConsumer(activity, requestDTO, callback, defaultFailureCallback);
    }

    public static void ResendSecondaryConsumerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse responseDTO) {
        APIClientWorker.resendSecondaryConsumerOTP(activity, appUserDTO, responseDTO);
    }

    public static void ResendInstallerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse responseDTO) {
        APIClientWorker.resendInstallerOTP(activity, appUserDTO, responseDTO);
    }

    public static void DeleteAllSecondaryConsumers(long appRegistrationId) {
        DBHelper.DeleteAllSecondaryConsumers(appRegistrationId);
    }

    public static ConsumerInfoTable GetDBConsumerModel(long localConsumerId) {
        return DBHelper.GetDBConsumerModel(localConsumerId);
    }

    /**
     * requestDTO must be non-null, because its FromDate is logged at verbose level before the
     * request is handed to the worker.
     */
    public static void GetConsumerVendingHistory(Activity activity, AppVendingHistoryRequest requestDTO,
                                                 IAnonymousCallback<Void, AppVendHistoryResponse> callback,
                                                 Runnable defaultFailureCallback, boolean showProgressDialog) {
        Timber.v("From Date - %s", requestDTO.FromDate);
        APIClientWorker.getConsumerVendingHistory(activity, requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    /**
     * Same verbose FromDate logging as the consumer history call, so a null request fails before
     * any request is sent.
     */
    public static void GetInstallerVendingHistory(Activity activity, InstallerAppVendHistoryRequest requestDTO,
                                                  IAnonymousCallback<Void, AppVendHistoryResponse> callback,
                                                  Runnable defaultFailureCallback, boolean showProgressDialog) {
        Timber.v("From Date - %s", requestDTO.FromDate);
        APIClientWorker.getInstallerVendingHistory(activity, requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    /**
     * The retain, refund and supply control history calls share AppTransHistoryRequest and differ
     * only in the worker method and response type.
     */
    public static void GetRetainTokenHistory(Activity activity, AppTransHistoryRequest requestDTO,
                                             IAnonymousCallback<Void, RetainCreditHistoryResponse> callback,
                                             Runnable defaultFailureCallback, boolean showProgressDialog) {
        Timber.v("From Date - %s", requestDTO.FromDate);
        APIClientWorker.getRetainTokenHistory(activity, requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    public static void GetRefundTokenHistory(Activity activity, AppTransHistoryRequest requestDTO,
                                             IAnonymousCallback<Void, RefundCodeHistoryResponse> callback,
                                             Runnable defaultFailureCallback, boolean showProgressDialog) {
        Timber.v("From Date - %s", requestDTO.FromDate);
        APIClientWorker.getRefundTokenHistory(activity, requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    public static void GetSupplyControlTokenHistory(Activity activity, AppTransHistoryRequest requestDTO,
                                                    IAnonymousCallback<Void, SupplyControlHistoryResponse> callback,
                                                    Runnable defaultFailureCallback, boolean showProgressDialog) {
        Timber.v("From Date - %s", requestDTO.FromDate);
        APIClientWorker.getSupplyControlTokenHistory(activity, requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    /**
     * Takes AppMeterTransHistoryRequest rather than the AppTransHistoryRequest used by the three
     * history calls above.
     */
    public static void GetMeterResetTokenHistory(Activity activity, AppMeterTransHistoryRequest requestDTO,
                                                    IAnonymousCallback<Void, MeterResetHistoryResponse> callback,
                                                    Runnable defaultFailureCallback, boolean showProgressDialog) {
        Timber.v("From Date - %s", requestDTO.FromDate);
        APIClientWorker.getMeterResetTokenHistory(activity, requestDTO, callback, defaultFailureCallback, showProgressDialog);
    }

    /**
     * Takes a Context rather than an Activity, and the forced flag is passed unchanged to the
     * worker.
     */
    public static void SubmitVendUtrnCodeTransferResponse(Context context, AppUtrnTransferStatusRequest request, boolean forced) {
        APIClientWorker.submitVendUtrnCodeTransferResponse(context, request, forced);
    }

    public static void InsertInstallationJobRecord(InstallationHistoryTable installerMeterInstallTable) {
        DBHelper.InsertInstallationJobRecord(installerMeterInstallTable);
    }

    public static void UpdateInstallationJobRecord(InstallationHistoryTable installerMeterInstallTable) {
        DBHelper.UpdateInstallationJobRecord(installerMeterInstallTable);
    }

    public static List<InstallationHistoryTable> GetInstallationJobRecords(long appRegistrationID, Long localConsumerId) {
        return DBHelper.GetInstallationJobRecords(appRegistrationID, localConsumerId);
    }

    /**
     * Looks jobs up by service point and meter number within one registration and returns a list,
     * so more than one record can match.
     */
    public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegistrationID, String servicePointNo, String meterNumber) {
        return DBHelper.GetInstallationJobRecordByServicePointAndMeterNo(appRegistrationID, servicePointNo, meterNumber);
    }

    /**
     * isImport is forwarded to DBHelper, and the new local id comes back as a boxed Long.
     */
    public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable, boolean isImport) {
        return DBHelper.InsertInstallerConsumerInfo(installerConsumerInfoTable, isImport);
    }

    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId, String meterNo) {
        return DBHelper.GetInstallerConsumerByMeterNumber(appRegistrationId, meterNo);
    }

    public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
        return DBHelper.UpdateInstallerConsumerInfo(installerConsumerInfoTable);
    }

    public static boolean IsConnectionNameAllowed(String name) {
        return DBHelper.IsConnectionNameAllowed(name);
    }

    public static boolean UpdateConnectionName(long appRegistrationId, String name) {
        return DBHelper.UpdateConnectionName(appRegistrationId, name);
    }

    public static boolean DeleteInstallerConsumerInfo(long idInstaller, long idConsumer) {
        return DBHelper.DeleteInstallerConsumerInfo(idInstaller, idConsumer);
    }

    /**
     * Calls the singular DBHelper delete for one local id, unlike ClearInstallationJobRecords
     * above.
     */
    public static boolean DeleteInstallationJobRecord(long localId) {
        return DBHelper.DeleteInstallationJobRecord(localId);
    }

    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long idInstaller) {
        return DBHelper.GetInstallerSpecificConsumers(idInstaller);
    }

    public static InstallerConsumerInfoTable GetInstallerSpecificConsumerByLocalId(long installerId, long localId) {
        return DBHelper.GetInstallerSpecificConsumer(installerId, localId);
    }

    /**
     * Throws a plain Exception with the message Invalid request when searchBy or installationType
     * is null, before any query runs; searchKeyword and discoNumber are not checked here.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long idInstaller,
                                                                                 String searchKeyword, String discoNumber,
                                                                                 ApiEnums.SupplyType installationType,
                                                                                 Enums.InstallerConsumerSearchBy searchBy) throws Exception {
        if (searchBy == null || installationType == null)
            throw new Exception("Invalid request");

        return DBHelper.GetInstallerSpecificConsumers(idInstaller, searchKeyword, discoNumber, installationType, searchBy);
    }

    public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationId) {
        return DBHelper.GetConsumerSettings(appRegistrationId);
    }

    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable consumerSettings) {
        return DBHelper.InsertUpdateConsumerSettings(consumerSettings);
    }

    public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegistrationId) {
        return DBHelper.GetConsumerQuickRechargeOptions(appRegistrationId);
    }


    public static boolean DeleteMultiQRToken(long transactionNumber, long tokenIndex) {
        return DBHelper.DeleteMultiQRToken(transactionNumber, tokenIndex);
    }

    /**
     * updateExcept and supplyType are passed through unchanged alongside the consumer id and
     * settings model.
     */
    public static boolean InsertUpdateConsumerQuickRechargeSettings(long consumerID, ConsumerQuickRechargeSettings model, boolean updateExcept, ApiEnums.SupplyType supplyType) {
        return DBHelper.InsertUpdateConsumerQuickRechargeSettings(consumerID, model, updateExcept, supplyType);
    }

    /**
     * Multi-part QR tokens must arrive from the highest index down to 0, and each accepted scan is
     * inserted at once. The response carries a user message for each accepted or rejected scan;
     * only the scan of index 0 that completes the set fills completeToken and sets allTokenAdded.
     */
    public static AddQRCodeTokenResponse CheckAndInsertMultiPartQRToken(MultiQRScanTokenTable multiQRScanTokenTable) {
        AddQRCodeTokenResponse response = new AddQRCodeTokenResponse();
        response.allTokenAdded = false;

        // A null table or a transaction number of zero or less skips every check and falls through
        // to the final return.
        if (multiQRScanTokenTable != null && multiQRScanTokenTable.getTransactionNumber() > 0) {
            String displayMessage;
            List<MultiQRScanTokenTable> tokenTables = DBHelper.GetMultiPartQRToken(multiQRScanTokenTable.getTransactionNumber());
            if (tokenTables == null || tokenTables.size() == 0) {
                // With nothing stored yet for this transaction, only the highest index, totalCount
                // minus 1, may start the sequence; for a total of 3 the first accepted scan is
                // index 2.
                if ((multiQRScanTokenTable.getTokenIndex() == (multiQRScanTokenTable.getTotalCount() - 1))) {
                    DBHelper.InsertMultiPartQRToken(multiQRScanTokenTable);
                    response.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
                    return response;
                } else {
                    // Invalid sequence start
                    displayMessage = "Invalid sequence. Please start with scanning the first QR code in sequence.";
                }
            } else {
                // Check whether qr is in correct sequence or not and whether it has already been scanned or not
                int lastScannedTokenIndex = tokenTables.get(tokenTables.size() - 1).getTokenIndex();
                // lastScannedTokenIndex is read from the last row of the stored list; this flag
                // catches any index already stored for the transaction, and such a repeat is
                // reported without inserting.
                boolean isTokenAlreadyScanned = false;
                for (MultiQRScanTokenTable multiToken : tokenTables) {
                    if (multiToken.getTokenIndex() == multiQRScanTokenTable.getTokenIndex()) {
                        isTokenAlreadyScanned = true;
                        break;
                    }
                }

                if (isTokenAlreadyScanned) {
                    displayMessage = "This token has already been scanned. Please scan next QR code in sequence to complete the process.";
                } else {
                    // Check sequence
                    if ((multiQRScanTokenTable.getTokenIndex() == (lastScannedTokenIndex - 1))) {
                        // Accepted only when the index is exactly one below the last stored index:
                        // with a total of 3, scans 2, 1, 0 are each inserted, while a 0 arriving
                        // straight after 2 gets the invalid-sequence message.
                        DBHelper.InsertMultiPartQRToken(multiQRScanTokenTable);
                        response.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";

                        // Get all tokens and combine them to single string
                        if (multiQRScanTokenTable.getTokenIndex() == 0) {
                            // All tokens added
                            List<MultiQRScanTokenTable> tokenTablesFinal = DBHelper.GetMultiPartQRToken(multiQRScanTokenTable.getTransactionNumber());
                            // At index 0 all rows are fetched again and the token is built only
                            // when their count equals totalCount; otherwise allTokenAdded stays
                            // false and only a log line is written.
                            if (tokenTablesFinal != null && tokenTablesFinal.size() == multiQRScanTokenTable.getTotalCount()) {
                                StringBuilder stringBuilder = new StringBuilder();
                                // Each part is appended followed by a semicolon in the order
                                // DBHelper returns the rows, so parts a, b and c become a;b;c;
                                // with a trailing separator.
                                for (MultiQRScanTokenTable tokenTable : tokenTablesFinal) {
                                    stringBuilder.append(tokenTable.getToken());
                                    stringBuilder.append(";");
                                }

                                response.completeToken = stringBuilder.toString();
                                response.allTokenAdded = true;
                            } else {
                                Timber.v("tokenTablesFinal is nil OR tokenTablesFinal.size() IS NOT EQUAL TO tokenTable.getTotalCount()");
                            }
                        } else {
                            response.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
                        }

                        // Every accepted scan returns here, complete or not, so the rejection
                        // message below is never applied to it.
                        return response;
                    } else {
                        displayMessage = "Invalid sequence. Please scan the QR code in correct sequence.";
                    }
                }
            }

            // Reached only by rejected scans: a wrong starting index, a repeated index or an
            // out-of-sequence index; nothing is inserted for them.
            response.displayMessage = displayMessage;
        }

        // For the guarded-out input this returns allTokenAdded false with no message assigned.
        return response;
    }

    /**
     * A null table is ignored silently rather than reaching DBHelper.
     */
    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable consumerMultipleTokenInfoTable) {
        if (consumerMultipleTokenInfoTable != null) {
            DBHelper.InsertUpdateConsumerSubTokenInfo(consumerMultipleTokenInfoTable);
        }
    }

    private static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long transactionNumber, String tokenNumber) {
        return DBHelper.GetSubTokenInfo(transactionNumber, tokenNumber);
    }

    /**
     * True only when a sub-token row exists for this transaction and token and its status equals
     * the integer value of TokenTransactionStatus.Accepted; a missing row counts as not accepted.
     */
    public static boolean IsSubTokenTokenAccepted(String tokenNumber, long transactionNumber) {
        ConsumerMultipleTokenInfoTable subTokenInfo = GetSubTokenInfo(transactionNumber, tokenNumber);
        return subTokenInfo != null && subTokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue();
    }

    /**
     * The sync flag is set for every record DBHelper matches to the transaction number.
     */
    public static boolean UpdateIsTokenStatusSyncedToServer(long transactionNumber, boolean isTokenStatusSyncedToServer) {
        return DBHelper.UpdateIsTokenStatusSyncedToServer(transactionNumber, isTokenStatusSyncedToServer);
    }

    public static List<TokenInfoTable> GetPendingRecordFoundForTokenStatusSyncingToServer(long appRegistrationId) {
        return DBHelper.GetPendingRecordFoundForTokenStatusSyncingToServer(appRegistrationId);
    }

    public static void DeRegisterConsumer(Activity activity, Enums.AppUserType appUserType, MobileAppRequest request) {
        APIClientWorker.deRegisterConsumer(activity, appUserType, request);
    }

    public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory() {
        return DBHelper.GetIncompletePaymentTransactionHistory();
    }

    public static void DeRegisterInstaller(Activity activity, MobileAppRequest request) {
        APIClientWorker.deRegisterInstaller(activity, request);
    }

    /**
     * The consumer login runs inside the Runnable given to GetAccessToken, so it is sent only once
     * the access token step has run that Runnable; the login result reaches callback.
     */
    public static void LoginConsumer(Activity activity, ConsumerLoginDTO loginApiRequestDTO, IAnonymousCallback<Void, ConsumerLoginDTO> callback) {
        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
            @Override
            public void run() {
                APIClientWorker.loginConsumer(activity, loginApiRequestDTO, callback);
            }
        });
    }


    /**
     * Same token-first order as LoginConsumer, but without a callback, so the outcome is handled
     * inside the worker.
     */
    public static void LoginSecondaryConsumer(Activity activity, ConsumerLoginDTO loginRequest) {
        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
            @Override
            public void run() {
                APIClientWorker.loginSecondaryConsumer(activity, loginRequest);
            }
        });
    }

    /**
     * Installer login also waits for the access token step and, like the secondary login, takes no
     * callback.
     */
    public static void LoginInstaller(Activity activity, InstallerLoginDTO loginApiRequestDTO) {
        SumoOAuthClient.GetAccessToken(activity, new Runnable() {
            @Override
            public void run() {
                APIClientWorker.loginInstaller(activity, loginApiRequestDTO);
            }
        });
    }

    public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transactionNumber, String accountBalance) {
        DBHelper.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(transactionNumber, accountBalance);
    }

    public static void UpdateLatestIncompletePaymentTransactionHistory(long sessionTransactionNumber, ApiEnums.ReturnCodes returnCode) {
        DBHelper.UpdateLatestIncompletePaymentTransactionHistory(sessionTransactionNumber, returnCode);
    }

    /**
     * Overload taking the payment status as MobileAppVendJobState together with the payment mode.
     */
    public static void UpdatePaymentTransactionHistory(long transactionNumber, String billDeskTransactionId, ApiEnums.MobileAppVendJobState paymentStatus, ApiEnums.TransactionPaymentMode transactionPaymentMode) {
        DBHelper.UpdatePaymentTransactionHistory(transactionNumber, billDeskTransactionId, paymentStatus, transactionPaymentMode);
    }

    /**
     * Overload taking a raw int payment status and no payment mode.
     */
    public static void UpdatePaymentTransactionHistory(long transactionNumber, String billDeskTransactionId, int paymentStatus) {
        DBHelper.UpdatePaymentTransactionHistory(transactionNumber, billDeskTransactionId, paymentStatus);
    }

    public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions() {
        return DBHelper.GetPendingOnlinePaymentTransactionListForAllSessions();
    }

    public static void UpdateInstallerAccountExpiredStatus(long appRegistrationId, boolean isExpired) {
        DBHelper.UpdateInstallerAccountExpiredStatus(appRegistrationId, isExpired);
    }

    /**
     * The parameter order differs from the worker call: the installer session comes first here and
     * second in APIClientWorker; the expired flag arrives as a Boolean through callback.
     */
    public static void CheckInstallerAccountExpiredStatus(InstallerAppDTO installerAppDTO, Activity activity,
                                                          IAnonymousCallback<Void, Boolean> callback) {
        APIClientWorker.checkInstallerAccountExpiredStatus(activity, installerAppDTO, callback);
    }

    public static void InsertGuestUser(Context context) {
        DBHelper.InsertGuestUser(context);
    }

    public static boolean InsertUpdateSecondaryConsumerRequest(long appRegistrationId, ConsumerSlave secondaryUserData, String phoneNumber) {
        return DBHelper.InsertUpdateSecondaryConsumerRequest(appRegistrationId, secondaryUserData, phoneNumber);
    }

    public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long appRegistrationId) {
        return DBHelper.GetSecondaryConsumerList(appRegistrationId);
    }

    /**
     * Overload of the local GetSecondaryConsumerList above that asks the server instead; the
     * result arrives as a SecondaryUserOperationDTO through acceptCallback.
     */
    public static void GetSecondaryConsumerList(Activity activity, long registrationId,
                                                IAnonymousCallback<Void, SecondaryUserOperationDTO> acceptCallback, Runnable defaultFailureCallback,
                                                SecondaryConsumerInfoTable secondaryConsumerInfoTable, boolean showProgressDialog) {
        APIClientWorker.getSecondaryConsumerList(activity, registrationId, acceptCallback, defaultFailureCallback, secondaryConsumerInfoTable, showProgressDialog);
    }

    public static void MasterDeleteSecondaryConsumer(Activity activity, DeleteConsumerSlaveUserRequest deleteConsumerSlaveUserRequest, IAnonymousCallback<Void, Long> acceptCallback, Runnable defaultFailureCallback) {
        APIClientWorker.masterDeleteSecondaryConsumer(activity, deleteConsumerSlaveUserRequest, acceptCallback, defaultFailureCallback);
    }

    /**
     * Both outcomes arrive as typed callbacks carrying a RegisterVendResponse, unlike the Runnable
     * failure paths used by most other server calls.
     */
    public static void RegisterVendRequest(Activity activity, RegisterVendRequest vendRequest,
                                           IAnonymousCallback<Void, RegisterVendResponse> successCallback,
                                           IAnonymousCallback<Void, RegisterVendResponse> failureCallback) {
        APIClientWorker.registerVendRequest(activity, vendRequest, successCallback, failureCallback);
    }

    /**
     * Sends nothing unless the session user is a registered or secondary consumer with a default
     * session, and in that case neither callback is invoked. The request takes supply type,
     * service point, registration id and phone number from that default session.
     */
    public static void CheckIncompleteVendTransaction(Activity activity, IAnonymousCallback<Void,
            CheckAppIncompleteVendResponse> callback, Runnable defaultFailureCallback, boolean showProgressDialog) {
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
                || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            // Send request

            CheckAppIncompleteVendRequest request = new CheckAppIncompleteVendRequest();
            ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            if (consumerAppDTO != null) {
                // The session's stored supply type is mapped through ApiEnums.SupplyType.valueOf
                // before being set on the request.
                request.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                request.setServicePointNo(consumerAppDTO.servicePointNumber);
                request.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                request.setPhoneNo(consumerAppDTO.phoneNo);
                APIClientWorker.checkIncompleteVendTransaction(activity, request, callback, defaultFailureCallback, showProgressDialog);
            }
        }
    }

    public static void CancelRegisterVendRequest(Activity activity, CancelAppVendRequest cancelVendRequest,
                                                 IAnonymousCallback<Void, MobileAppVendResponse> successCallback,
                                                 Runnable failureCallback, boolean showProgressDialog) {
        APIClientWorker.cancelRegisterVendRequest(activity, cancelVendRequest, successCallback, failureCallback, showProgressDialog);
    }

    public static void SaveDGSupport(long appRegistrationId, String servicePointNo, int isDGSupported) {
        DBHelper.SaveDGSupport(appRegistrationId, servicePointNo, isDGSupported);
    }

    /**
     * Each stored row holds a JSON string that Gson turns into one HistoricalSnapshot, keeping
     * DBHelper's row order. A null or empty result gives null, and the returned Arrays.asList view
     * is fixed-size, so callers cannot add or remove entries.
     */
    public static List<HistoricalSnapshot> GetGasMeterBillingHistory(long appRegistrationId) {
        HistoricalSnapshot[] arr = null;
        List<GasMeterHistoryTable> gasMeterBillingHistoryTableList = DBHelper.GetGasHistoricalSnapshots(appRegistrationId);
        if (gasMeterBillingHistoryTableList != null && gasMeterBillingHistoryTableList.size() > 0) {
            arr = new HistoricalSnapshot[gasMeterBillingHistoryTableList.size()];
            Gson gson = new Gson();
            for (int index = 0; index < gasMeterBillingHistoryTableList.size(); index++) {
                arr[index] = gson.fromJson(gasMeterBillingHistoryTableList.get(index).getData(), HistoricalSnapshot.class);
            }
        }

        return arr != null ? Arrays.asList(arr) : null;
    }

    public static void InsertGasMeterBillingHistory(List<HistoricalSnapshot> historicalSnapshotList, String meterSerialNumber, long appRegistrationId) {
        DBHelper.InsertGasHistoricalSnapshots(historicalSnapshotList, meterSerialNumber, appRegistrationId);
    }

    public static List<GasMeterHistoryTable> GetUnsyncedGasMeterBillingHistory() {
        return DBHelper.GetUnsyncedGasHistoricalSnapshots();
    }

    /**
     * Sets the sync flag on the caller's own object before saving it, so the instance passed in is
     * changed as well.
     */
    public static void UpdateGasMeterHistorySyncStatus(GasMeterHistoryTable gasMeterHistoryTable) {
        gasMeterHistoryTable.setSyncStatus(true);
        DBHelper.InsertOrUpdateGasMeterHistory(gasMeterHistoryTable);
    }

    public static void UpdateGasMeterHistory(GasMeterHistoryTable gasMeterHistoryTable) {
        DBHelper.InsertOrUpdateGasMeterHistory(gasMeterHistoryTable);
    }

    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable gasMeterReadingTable) {
        DBHelper.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);
    }

    /**
     * Serializes the device information and current snapshot to JSON, encrypts them together with
     * the meter serial number, and stores one reading for the active registration. Nothing is
     * stored unless the response and both of its parts are present; any exception is logged and
     * swallowed.
     */
    public static void InsertGasMeterReading(FavSessionResponse response) {
        try {
            Encryption encryption = new Encryption();
            Gson gson = new Gson();
            if (response != null) {
                if (response.deviceInformation != null && response.currentSnapshot != null) {
                    String deviceInformation = gson.toJson(response.deviceInformation);
                    String currentSnapshot = gson.toJson(response.currentSnapshot);
                    GasMeterReadingTable gasMeterReadingTable;

                    Timber.v("Device Info Json : %s", deviceInformation);
                    Timber.v("Current Snapshot Json : %s", currentSnapshot);

                    gasMeterReadingTable = new GasMeterReadingTable();
                    gasMeterReadingTable.setAppRegistrationId(GetActiveAppRegistrationID());
                    gasMeterReadingTable.setCurrentSnapshot(encryption.encrypt(currentSnapshot));
                    // The snapshot timestamp is the phone's current time, while the device
                    // information timestamp below comes from the snapshot's own dateTime.
                    gasMeterReadingTable.setCurrentSnapshotTimestamp(new Timestamp(System.currentTimeMillis()));
                    gasMeterReadingTable.setDeviceInformation(encryption.encrypt(deviceInformation));
                    gasMeterReadingTable.setDeviceInformationTimestamp(response.currentSnapshot.dateTime);
                    gasMeterReadingTable.setMeterSerialNo(encryption.encrypt(response.deviceInformation.deviceSerialNumber));

                    // Only the most recent stored reading is fetched to decide how the new one is
                    // saved.
                    List<GasMeterReadingTable> gasMeterReadingTableList = DBHelper.GetLastnMeterReading(gasMeterReadingTable.getAppRegistrationId(), 1);
                    if (gasMeterReadingTableList != null && gasMeterReadingTableList.size() > 0) {
                        GasMeterReadingTable lastSavedMeterReading = gasMeterReadingTableList.get(0);
                        // Stored as an unsynced reading only when the last saved timestamp exists,
                        // lies on a different day as judged by DateUtil.isSameDay, and is earlier
                        // than now; for example, a reading saved yesterday lets today's reading
                        // through as unsynced.
                        if (lastSavedMeterReading.getCurrentSnapshotTimestamp() != null && !DateUtil.isSameDay(lastSavedMeterReading.getCurrentSnapshotTimestamp(), gasMeterReadingTable.getCurrentSnapshotTimestamp())
                                && DateUtil.isGreater(gasMeterReadingTable.getCurrentSnapshotTimestamp(), lastSavedMeterReading.getCurrentSnapshotTimestamp())) {
                            DBHelper.InsertGasMeterReading(gasMeterReadingTable);
                            Timber.v("Insert Gas Meter Reading Data Record : %s", gson.toJson(gasMeterReadingTable));
                            return;
                        } else {
                            Timber.v("Current snapshot record found : %s", lastSavedMeterReading.getCurrentSnapshotTimestamp());
                            Timber.v("Insert Gas Meter Reading Data Record with sync status : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());
                            // A second reading on the same day, or one whose last saved timestamp
                            // is missing or not earlier, is still stored but flagged as already
                            // synced.
                            gasMeterReadingTable.setIsCurrentSnapshotSynced(true);
                        }
                    } else
                        Timber.v("Insert Fresh Gas Meter Reading Data Record : %s", gson.toJson(gasMeterReadingTable));

                    // Also reached when no reading was stored before, in which case the sync flag
                    // is left unset.
                    DBHelper.InsertGasMeterReading(gasMeterReadingTable);
                }
            }

        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Decrypts the most recent stored reading and rebuilds the snapshot and device information
     * with Gson; LastUpdatedOn is the phone time recorded at insert. Returns null when no reading
     * exists for the registration.
     */
    public static FavSessionResponse GetLastMeterReading(long appRegistrationId) {
        FavSessionResponse favSessionResponse = new FavSessionResponse();
        Gson gson = new Gson();
        List<GasMeterReadingTable> gasMeterReadingTableList = DBHelper.GetLastnMeterReading(appRegistrationId, 1);
        if (gasMeterReadingTableList != null && gasMeterReadingTableList.size() > 0) {
            GasMeterReadingTable lastSavedMeterReading = gasMeterReadingTableList.get(0);
            favSessionResponse.currentSnapshot = gson.fromJson(new Encryption().decrypt(lastSavedMeterReading.getCurrentSnapshot()), CurrentSnapshot.class);
            favSessionResponse.deviceInformation = gson.fromJson(new Encryption().decrypt(lastSavedMeterReading.getDeviceInformation()), DeviceInformation.class);
            favSessionResponse.LastUpdatedOn = lastSavedMeterReading.getCurrentSnapshotTimestamp();
            return favSessionResponse;
        }

        return null;
    }

    /**
     * Keeps only the first reading of each day, in DBHelper's order, comparing with
     * DateUtil.isSameDay. For example, readings at morning and evening of one day plus one the
     * next morning leave the first and third. Readings without a timestamp are dropped, so the
     * result can be empty; null is returned only when DBHelper yields nothing.
     */
    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings(long appRegistrationId) {
        List<GasMeterReadingTable> gasMeterUnSyncedCurrentSnapshotReadings = DBHelper.GetGasMeterUnSyncedCurrentSnapshotReadings(appRegistrationId);
        if (gasMeterUnSyncedCurrentSnapshotReadings != null && gasMeterUnSyncedCurrentSnapshotReadings.size() > 0) {
            List<GasMeterReadingTable> filteredTable = new ArrayList<>();
            List<Date> addedDates = new ArrayList<>();
            Timber.v("Total records : %s", gasMeterUnSyncedCurrentSnapshotReadings.size());
            for (GasMeterReadingTable meterReadingTable : gasMeterUnSyncedCurrentSnapshotReadings) {
                if (meterReadingTable.getCurrentSnapshotTimestamp() != null) {
                    boolean canBeSkipped = false;
                    if (addedDates.size() > 0) {
                        for (Date date : addedDates) {
                            if (DateUtil.isSameDay(date, meterReadingTable.getCurrentSnapshotTimestamp())) {
                                canBeSkipped = true;
                                Timber.v("Skipping : %s", meterReadingTable.getCurrentSnapshotTimestamp());
                                break;
                            }
                        }
                    }

                    if (canBeSkipped)
                        continue;

                    Timber.v("Adding : %s", meterReadingTable.getCurrentSnapshotTimestamp());
                    addedDates.add(meterReadingTable.getCurrentSnapshotTimestamp());
                    filteredTable.add(meterReadingTable);
                }
            }

            Timber.v("Total filtered records : %s", filteredTable.size());
            return filteredTable;
        }

        return null;
    }

    public static List<GasMeterReadingTable> GetLastNReadings(long appRegistrationId, int recordCount) {
        return DBHelper.GetLastnMeterReading(appRegistrationId, recordCount);
    }

    /**
     * Chooses between the first entry of the server's UTRN history and the latest local recharge
     * log for the registration. The server entry wins only when DateUtil.isGreater ranks its time
     * above the local sent time; otherwise the local row is used if present. Returns null when
     * neither date exists.
     */
    public static ConsumerLastRechargeDTO GetLastSuccessfulRechargeLog(long appRegId) {
        ConsumerLastRechargeDTO lastRechargeDTO = null;
        ConsumerAppDTO specificConsumerSession = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegId);
        Date lastVendUtrnSuccessfulOn = null;
        if (specificConsumerSession != null && specificConsumerSession.meterData != null &&
                specificConsumerSession.meterData.UTRNHistory != null &&
                specificConsumerSession.meterData.UTRNHistory.utrn_information != null &&
                specificConsumerSession.meterData.UTRNHistory.utrn_information.length > 0) {
            // Only element 0 of the UTRN history is read, and its time is what gets compared with
            // the local record.
            lastVendUtrnSuccessfulOn = specificConsumerSession.meterData.UTRNHistory.utrn_information[0].time_of_transaction;
        }

        Date lastSuccessfulLocalTokenSentOn = null;
        RechargeInfoTable rechargeInfoTable = DBHelper.GetLastSuccessfulRechargeLog(appRegId);
        if (rechargeInfoTable != null)
            lastSuccessfulLocalTokenSentOn = rechargeInfoTable.getTokenSentDateTime();

        if (lastVendUtrnSuccessfulOn == null && lastSuccessfulLocalTokenSentOn == null) {
            // Do nothing
        } else {
            // Check date
            try {
                // How DateUtil.isGreater treats a null on either side decides which source wins
                // when only one of the two dates exists; the history checks are repeated because
                // this branch reads the same array again.
                if (DateUtil.isGreater(lastVendUtrnSuccessfulOn, lastSuccessfulLocalTokenSentOn)
                        && specificConsumerSession.meterData != null
                        && specificConsumerSession.meterData.UTRNHistory != null
                        && specificConsumerSession.meterData.UTRNHistory.utrn_information != null
                        && specificConsumerSession.meterData.UTRNHistory.utrn_information.length > 0) {
                    // Get from server
                    lastRechargeDTO = new ConsumerLastRechargeDTO();
                    lastRechargeDTO.SentOn = specificConsumerSession.meterData.UTRNHistory.utrn_information[0].time_of_transaction;
                    lastRechargeDTO.Amount = specificConsumerSession.meterData.UTRNHistory.utrn_information[0].getAmount();
                    // Server-sourced results take their currency from the session's meter balance
                    // currency, while local ones convert the stored currency description.
                    lastRechargeDTO.Currency = specificConsumerSession.getCurrencyFor(Enums.AmountType.MeterBalance);
                    lastRechargeDTO.UpdatedAccountBalance = specificConsumerSession.lastAccountBalance;
                } else {
                    // Get from local db
                    if (rechargeInfoTable != null) {
                        lastRechargeDTO = new ConsumerLastRechargeDTO();
                        lastRechargeDTO.SentOn = lastSuccessfulLocalTokenSentOn;
                        lastRechargeDTO.Amount = rechargeInfoTable.getAmount();
                        // The stored currency description is converted by Shared before being
                        // returned, so both branches hand back the same currency representation.
                        lastRechargeDTO.Currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(rechargeInfoTable.getCurrencyDescription());
                        lastRechargeDTO.UpdatedAccountBalance = rechargeInfoTable.getUpdatedAccountBalance();
                    }
                }
            } catch (Exception ex) {
                // An exception is logged and whatever was assigned before it is returned, which
                // may be null.
                Timber.e(ex);
            }
        }

        return lastRechargeDTO;
    }

    public static void UpdateUserDetails(MobileAppData mobileAppData, long appRegistrationId) {
        DBHelper.UpdateAppUserDetails(mobileAppData, appRegistrationId);
    }

    /**
     * Copies each tariff field from the table row into a new DTO; a null row gives null rather
     * than an empty DTO.
     */
    public static SupplierCurrencyInfoDTO GetSupplierCurrencyInfoDTO(SupplierCurrencyModeInfoTable currencyModeInfoTable) {
        if (currencyModeInfoTable != null) {
            SupplierCurrencyInfoDTO currencyInfoDTO = new SupplierCurrencyInfoDTO();
            currencyInfoDTO.ConsumptionRebate = currencyModeInfoTable.getConsumptionRebate();
            currencyInfoDTO.Default = currencyModeInfoTable.getDefault();
            currencyInfoDTO.EnergyChargeSubsidy = currencyModeInfoTable.getEnergyChargeSubsidy();
            currencyInfoDTO.FuelAdjustmentCharge = currencyModeInfoTable.getFuelAdjustmentCharge();
            currencyInfoDTO.MonetaryRecoveryRate = currencyModeInfoTable.getMonetaryRecoveryRate();
            currencyInfoDTO.RatePrice = currencyModeInfoTable.getRatePrice();
            currencyInfoDTO.Taxes = currencyModeInfoTable.getTaxes();
            currencyInfoDTO.Vend = currencyModeInfoTable.getVend();
            return currencyInfoDTO;
        }

        return null;
    }

    public static void GetBasicMeterInfo(Activity activity, AppMeterInfoRequest meterInfoRequest,
                                         IAnonymousCallback<Void, AppMeterInfoResponse> callback, Runnable defaultFailureCallback) {
        APIClientWorker.getBasicMeterInfo(activity, meterInfoRequest, callback, defaultFailureCallback);
    }

    /**
     * Success and failure are plain Runnables, so neither receives data from the sync.
     */
    public static void SyncFavSessionHistories(Activity context, MobileAppFavSessionRequest request, Runnable successRunnable, Runnable failureRunnable) {
        APIClientWorker.SyncFavSessionHistories(context, request, successRunnable, failureRunnable);
    }

    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multiTokenInfoTable) {
        DBHelper.InsertUpdateMultipleTokenDetail(multiTokenInfoTable);
    }

    /**
     * The detail is looked up by the combination of meter number, transaction request id and
     * token.
     */
    public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNumber, long transRequestId, String token) {
        return DBHelper.GetMultipleTokenDetail(meterNumber, transRequestId, token);
    }

    public static void UpdateTokenInfo(TokenInfoTable tokenInfo) {
        DBHelper.UpdateTokenInfo(tokenInfo);
    }

    public static void InsertUpdateMeterReadInformation(MeterReadingTable reading) {
        DBHelper.InsertUpdateMeterReadInformation(reading);
    }

    /**
     * Event index, event list, occurrence date and the manual sync flag are all passed through
     * unchanged for the meter.
     */
    public static void InsertUpdateMeterEventRecord(String meterNumber, int index, List<Enums.Event> events, Date eventOccurrencesDate, boolean isManualSync) {
        DBHelper.InsertUpdateMeterEventRecord(meterNumber, index, events, eventOccurrencesDate, isManualSync);
    }

    public static MeterEventsTable GetActiveMeterEvents(String meterNumber) {
        return DBHelper.GetActiveMeterEvents(meterNumber);
    }

    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable transactionTable) {
        DBHelper.InsertOrReplacePaymentRequest(transactionTable);
    }

    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        return DBHelper.GetDBInstallerModel(appRegistrationId);
    }

    /**
     * Amount, currency and timestamp are passed as strings for the installer's consumer identified
     * by local id.
     */
    public static void InstallerSaveAccountBalance(long appRegistrationId, long localId, String amount, String currency, String timestamp) {
        DBHelper.InstallerSaveAccountBalance(appRegistrationId, localId, amount, currency, timestamp);
    }

    public static void UpdateConsumerAccountBalance(long appRegistrationId, String amount, String currency) {
        DBHelper.UpdateConsumerAccountBalance(appRegistrationId, amount, currency);
    }

    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation() {
        return DBHelper.GetAllConnectedMeterInformation();
    }

    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable ihdMeterReading) {
        DBHelper.InsertUpdateIHDMeterReadings(ihdMeterReading);
    }

    public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(long appRegistrationId) {
        return DBHelper.GetIHDMeterReadingsByAppRegistrationId(appRegistrationId);
    }

    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(long appRegistrationId) {
        return DBHelper.GetLastConnectedMeterInformation(appRegistrationId);
    }

    /**
     * Convenience overload that reads the active registration id instead of taking one.
     */
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation() {
        return DBHelper.GetLastConnectedMeterInformation(AppController.GetActiveAppRegistrationID());
    }

    public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable meterConnectionInfo) {
        DBHelper.UpdateLastConnectedMeterInformation(meterConnectionInfo);
    }

    /**
     * Consumer readings are filtered by registration id here; the installer variant below reads
     * the installer reading table.
     */
    public static List<MeterReadingTable> GetUnSyncedMeterReadings(long appRegistrationId) {
        return DBHelper.GetUnSyncedMeterReadings(appRegistrationId);
    }

    public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
        return DBHelper.GetUnSyncedInstallerMeterReadings(appRegistrationId);
    }

}
