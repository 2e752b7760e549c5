/*
 * Static entry points for the app's server calls. Each method fills a request object, builds an
 * ISumoApi proxy on the Retrofit instance for the server stored with the app registration (or the
 * login DTO's URL before any registration exists), adds an authorization header and enqueues the
 * call with a callback. Registration, OTP and guest version calls carry SumoOAuthClient's header,
 * while calls for a registered account are signed by getMobileAuthorization with the session
 * password. Replies are handled in one pattern: dismiss progress, reject HTTP codes outside
 * acceptedStatusCodeList, read X-StatusCode through responseValidator, then branch on ReturnCode.
 * The shared state read throughout is the logged-in AppUserDTO from BaseSessionActivity and the
 * active registration id from AppController.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.oauth.SumoOAuthClient;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.BillDeskUserCardHashResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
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
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.interfaces.ISumoApi;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationJobRequest;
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
import com.ixrinia.liberty.online.webAPI.vo.BillDeskUserCardHashRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.PaymentNotifyRequest;
import com.ixrinia.liberty.online.webAPI.vo.PushDeviceRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.ResendOtpRequest;
import com.ixrinia.liberty.online.webAPI.vo.VerifyOtpRequest;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * One static method per call of the SUMO mobile API. Each builds the request, sends it through
 * ISumoApi on the caller's server and hands the reply to the callback class for that call.
 *
 * The server answers with HTTP 2xx and puts its return code in the X-StatusCode header.
 */
public class APIClientWorker {

    /**
     * HTTP codes whose reply carries an X-StatusCode to act on. Any other code is reported by its
     * HTTP description.
     */
    public static final List<Integer> acceptedStatusCodeList = Arrays.asList(200, 201, 202, 204);

    /**
     * Header name used by both responseValidator and parseStatusCode. Many endpoints are typed
     * Call<Void> and have no body, so this header is the only place their outcome can be read.
     */
    private static final String X_STATUS_CODE = "X-StatusCode";

    /**
     * Private constructor: every member is static, so no instance is created from outside the
     * class.
     */
    private APIClientWorker() {
    }

    /**
     * A new ISumoApi proxy is made for every call from whatever Retrofit instance SumoApiClient
     * returns for the URL. Callers pass null for the default server, as
     * checkAppVersionForGuestUser does, or when getBaseUrl finds no logged-in user.
     */
    private static ISumoApi getApi(Context context, String baseUrl) {
        return SumoApiClient.getRetrofit(context, baseUrl).create(ISumoApi.class);
    }

    /**
     * The server of the app registration, as stored when it logged in. Null (the default server)
     * when no user is logged in or the registration is unknown.
     */
    private static String getBaseUrl(long appRegistrationId) {
        AppUserDTO appUser = BaseSessionActivity.getLoggedInUserInfo();
        // The lookup by registration id is left to AppUserDTO, so consumer and installer
        // registrations reach it through the same call.
        return appUser != null ? appUser.getSumoHesUrl(appRegistrationId) : null;
    }

    /**
     * MobileAuthorization of a registered app: "appRegistrationId:timestamp:signature", the
     * signature being the HMAC-SHA256 of "appRegistrationId:timestamp" keyed by the session
     * password that the server gave at OTP verification. Null when the registration has no
     * session, so the header is left out.
     */
    static String getMobileAuthorization(Context context, long appRegistrationId) {
        // Any exception from the session lookup, the decryption or the HMAC is logged and turns
        // into a null header. The request is still sent by the caller, just without a signature,
        // and the server decides what to do with it.
        try {
            AppUserDTO appUser = BaseSessionActivity.getLoggedInUserInfo();
            if (appUser == null) {
                return null;
            }
            // Consumer sessions are checked first. An installer session is consulted only when no
            // consumer session holds this registration id, so both kinds of account sign through
            // the same code.
            String crypticSessionPassword = null;
            // appRequestId names the device key pair. It is the same id whose public key
            // getVerifyOtpRequest sent with the OTP, so the stored password can only be opened
            // with that pair.
            long appRequestId = 0;
            ConsumerAppDTO consumer = appUser.getSpecificConsumerSession(appRegistrationId);
            if (consumer != null) {
                crypticSessionPassword = consumer.crypticSessionPassword;
                appRequestId = consumer.appRequestId;
            } else {
                InstallerAppDTO installer = appUser.getSpecificInstallerSession(appRegistrationId);
                if (installer != null) {
                    crypticSessionPassword = installer.crypticSessionPassword;
                    appRequestId = installer.appRequestId;
                }
            }
            // Without a stored password there is nothing to key the HMAC with, so the header is
            // left out instead of sending an unsigned value.
            if (Shared.isNullOrEmpty(crypticSessionPassword)) {
                return null;
            }
            // The password is stored encrypted. rsaDecrypt uses the key pair for appRequestId to
            // recover the plain session password; a null result also ends in a null header.
            String sessionPassword = CryptoUtil.rsaDecrypt(crypticSessionPassword, context, appRequestId);
            if (sessionPassword == null) {
                return null;
            }
            // The millisecond timestamp makes every signed string different. For example,
            // registration 42 signed at time 1000 gives the data "42:1000" and the header
            // "42:1000:" followed by the signature.
            String data = appRegistrationId + ":" + System.currentTimeMillis();
            // trim strips any surrounding whitespace from the HMAC output, so the header value
            // ends exactly at the signature.
            return data + ":" + CryptoUtil.hmacSHA256(data, sessionPassword).trim();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Reads the X-StatusCode header. A missing or unreadable header stops the caller
     * (IsContinue false) after an alert, unless silent. A code that ReturnCodes does not list
     * continues with a null ReturnCode.
     */
    public static ApiResponseValidator responseValidator(Response response, long appRegistrationId, Enums.AppUserType appUserType, Context context) {
        // Non-silent variant: a missing or unreadable header dismisses the progress message and
        // shows the server-not-responding alert.
        return responseValidator(response, appRegistrationId, appUserType, context, false);
    }

    /**
     * silent true suppresses the dismiss and the alert on a bad header. Background callers use it
     * and report failure through their own runnable, while IsContinue still comes back false.
     */
    public static ApiResponseValidator responseValidator(Response response, long appRegistrationId, Enums.AppUserType appUserType, Context context, boolean silent) {
        // A fresh validator for each reply. Callers read IsContinue first and only then trust
        // XStatusCode and ReturnCode.
        ApiResponseValidator validator = new ApiResponseValidator();
        try {
            // headers().get returns null when the header is absent. The trim below then throws a
            // NullPointerException that lands in the catch, which is how a missing header becomes
            // IsContinue false.
            String xStatusCode = response.headers().get(X_STATUS_CODE);
            // The registration id and user type feed only this verbose log line; the validator's
            // result does not depend on them.
            Timber.v("xStatusCode : %s (app registration %d, %s)", xStatusCode, appRegistrationId, appUserType);
            // The value is trimmed before parsing, so " 200" parses as 200. A non-numeric value
            // throws NumberFormatException and takes the same catch path as a missing header.
            validator.XStatusCode = Integer.parseInt(xStatusCode.trim());
            // This is ReturnCodes' own lookup by number. XStatusCode keeps the raw number either
            // way, which is why callers pass XStatusCode, not ReturnCode, to
            // getDescriptionByXStatusCode when they show a message.
            validator.ReturnCode = ApiEnums.ReturnCodes.valueOf(validator.XStatusCode);
            validator.IsContinue = true;
        } catch (Exception e) {
            Timber.e(e);
            validator.IsContinue = false;
            // A null context also skips the dialog, because there is nothing to show it on. The
            // progress message is dismissed only together with the alert.
            if (!silent && context != null) {
                Shared.dismissProgressMessage(context);
                Shared.showAlertDialog(context, context.getString(R.string.serverNotResponding));
            }
        }
        // Returned from both paths. After a failed parse the caller must stop, because ReturnCode
        // carries no meaning then.
        return validator;
    }

    /**
     * Hands the outcome of an app status or version check to onSuccess, with the versions of the
     * reply when there is one.
     */
    static void executeAppStatusCallBack(boolean checkResponse, Runnable callback, IAnonymousCallback onSuccess, AppStatusResponse response) {
        // Without a listener there is nobody to report to, so the reply is dropped.
        if (onSuccess == null) {
            return;
        }
        AppStatusCallback appStatusCallback = new AppStatusCallback();
        // checkResponse and callback pass through unchanged, so the listener sees the caller's own
        // flag and runnable next to the server's versions.
        appStatusCallback.checkResponse = checkResponse;
        appStatusCallback.callback = callback;
        // Without a reply the version fields keep whatever defaults AppStatusCallback gives them.
        if (response != null) {
            appStatusCallback.minAppVersion = response.getMinAppVersion();
            appStatusCallback.maxAppVersion = response.getMaxAppVersion();
            appStatusCallback.showUpdatePrompt = response.isShowUpdatePrompt();
        }
        onSuccess.execute(appStatusCallback);
    }

    /**
     * Shared progress text for every call that blocks the screen. The matching onResponse or
     * showFailure is the place that dismisses it.
     */
    private static void showProgress(Context context) {
        Shared.showProgressMessage(context, context.getString(R.string.progress_processing));
    }

    /**
     * Failure path used by most callbacks. It always dismisses progress first, so a spinner
     * started by showProgress never outlives a network error.
     */
    private static void showFailure(Context context, Throwable t, Runnable onDismiss) {
        t.printStackTrace();
        Shared.dismissProgressMessage(context);
        // Timeouts are told apart only by the substring "timed out" in the exception message. A
        // null or empty message, or any other text, gives the generic server-not-responding alert.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(context, context.getString(R.string.connectionTimeOut), onDismiss);
        } else {
            // onDismiss goes to the dialog. Callers pass their error runnable here, or null when
            // they have none.
            Shared.showAlertDialog(context, context.getString(R.string.serverNotResponding), onDismiss);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Registration and OTP
    // ---------------------------------------------------------------------------------------

    private static RegisterMobileUserRequest getRegisterRequest(ConsumerLoginDTO loginDto) {
        // Shared by the consumer and secondary consumer logins, so both send the same identifying
        // fields: phone, supply type, meter, service point, utility reference and company.
        RegisterMobileUserRequest request = new RegisterMobileUserRequest();
        request.setPhoneNo(loginDto.mobileNo);
        request.SupplyType = loginDto.supplyType;
        request.MeterNo = loginDto.meterNo;
        request.ServicePointNo = loginDto.servicePointNo;
        request.UtilityRefNo = loginDto.utilityRefNumber;
        request.CompanyName = loginDto.companyName;
        return request;
    }

    /**
     * Registration has no registration id or session yet, so it carries the OAuth client header
     * with null in the second argument. The reply goes to RegisterMobileUserCallback together with
     * the login DTO and the completion callback.
     */
    public static void loginConsumer(Activity activity, ConsumerLoginDTO loginDto, IAnonymousCallback callback) {
        RegisterMobileUserRequest request = getRegisterRequest(loginDto);
        // The server comes from the login DTO rather than getBaseUrl, because it is chosen before
        // any registration is stored that getBaseUrl could look up.
        getApi(activity, loginDto.sumoHesUrl)
                .registerConsumer(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new RegisterMobileUserCallback(request, activity, loginDto, callback));
    }

    /**
     * Same request shape as loginConsumer, but on the secondary consumer endpoint and callback,
     * and without a completion callback.
     */
    public static void loginSecondaryConsumer(Activity activity, ConsumerLoginDTO loginDto) {
        RegisterMobileUserRequest request = getRegisterRequest(loginDto);
        getApi(activity, loginDto.sumoHesUrl)
                .loginSecondaryConsumer(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new SecondaryConsumerLoginCallback(request, activity, loginDto));
    }

    /**
     * Installers identify by user id and password instead of meter or supply details, and use the
     * installer constructor of RegisterMobileUserCallback.
     */
    public static void loginInstaller(Activity activity, InstallerLoginDTO installerLogin) {
        RegisterMobileUserRequest request = new RegisterMobileUserRequest();
        request.setPhoneNo(installerLogin.mobileNo);
        request.UserId = installerLogin.userId;
        request.Password = installerLogin.password;
        getApi(activity, installerLogin.sumoHesUrl)
                .registerInstaller(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new RegisterMobileUserCallback(request, activity, installerLogin));
    }

    /**
     * The OTP the user typed, for the request the registration answered. The public key of the
     * key pair named by the request id receives the session password.
     */
    private static VerifyOtpRequest getVerifyOtpRequest(Context context, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        // Built alike for all three verify calls. The phone and OTP come from the DTO the user
        // filled in, and the request id comes from the registration reply.
        VerifyOtpRequest request = new VerifyOtpRequest();
        request.setPhoneNo(appUserDTO.phoneNo);
        request.setAppRequestID(userResponse.AppRequestID);
        // Only the first consumer info of the registration reply is sent back; a null or empty
        // list leaves it unset.
        if (userResponse.ListConsumerInfo != null && !userResponse.ListConsumerInfo.isEmpty()) {
            request.setConsumerInfo(userResponse.ListConsumerInfo.get(0));
        }
        request.setOTP(appUserDTO.otp);
        // The stored push token goes out with the verification request, so the server receives it
        // together with the new session.
        request.setPushDeviceId(AppController.GetAppPushNotificationToken());
        // A key failure is only logged. The OTP is still sent, just without a public key, and the
        // server's reply decides the outcome.
        try {
            request.setPublicKey(CryptoUtil.getPublicKeyAsXml(context, userResponse.AppRequestID));
        } catch (Exception e) {
            Timber.e(e);
        }
        return request;
    }

    /**
     * The three verify methods build the same request and differ only in endpoint and callback
     * class, so a change to the request belongs in getVerifyOtpRequest.
     */
    public static void verifyOTPConsumer(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        VerifyOtpRequest request = getVerifyOtpRequest(activity, appUserDTO, userResponse);
        getApi(activity, appUserDTO.sumoHesUrl)
                .verifyConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new ConsumerVerifyOtpCallback(request, activity, appUserDTO));
    }

    public static void verifyOTPSecondaryConsumer(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        VerifyOtpRequest request = getVerifyOtpRequest(activity, appUserDTO, userResponse);
        getApi(activity, appUserDTO.sumoHesUrl)
                .verifySecondaryConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new SecondaryConsumerVerifyOtpCallback(request, activity, appUserDTO));
    }

    public static void verifyOTPInstaller(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        VerifyOtpRequest request = getVerifyOtpRequest(activity, appUserDTO, userResponse);
        getApi(activity, appUserDTO.sumoHesUrl)
                .verifyInstallerOTP(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new InstallerVerifyOtpCallback(request, activity, appUserDTO));
    }

    /**
     * The pending registration is identified by the request id from its reply plus the first
     * consumer info, matching what getVerifyOtpRequest sends.
     */
    private static ResendOtpRequest getResendOtpRequest(AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        ResendOtpRequest request = new ResendOtpRequest();
        request.setPhoneNo(appUserDTO.phoneNo);
        request.setAppRequestId(userResponse.AppRequestID);
        if (userResponse.ListConsumerInfo != null && !userResponse.ListConsumerInfo.isEmpty()) {
            request.setConsumerInfo(userResponse.ListConsumerInfo.get(0));
        }
        return request;
    }

    /**
     * A sent OTP ends the progress message; any other return code is shown.
     */
    private static Callback<Void> getResendOtpCallback(final Activity activity, final ResendOtpRequest request) {
        return new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                showFailure(activity, t, null);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Progress is dismissed before anything else, so a successful resend simply clears
                // the spinner with no dialog.
                Shared.dismissProgressMessage(activity);
                // HTTP codes outside the accepted list show their HTTP description and skip header
                // parsing altogether.
                if (!acceptedStatusCodeList.contains(response.code())) {
                    Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                    return;
                }
                // The registration id read from the request only feeds the verbose log inside
                // responseValidator. The user type comes from the current session.
                ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                // Success and Authentication_Mobile_Otp_Sent both count as a sent OTP. Any other
                // code is shown, including one ReturnCodes does not list, whose null ReturnCode
                // differs from both.
                if (validator.IsContinue && validator.ReturnCode != ApiEnums.ReturnCodes.Success
                        && validator.ReturnCode != ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent) {
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
                }
            }
        };
    }

    /**
     * Each user type has its own resend endpoint, but all three share getResendOtpCallback.
     */
    public static void resendConsumerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        ResendOtpRequest request = getResendOtpRequest(appUserDTO, userResponse);
        getApi(activity, appUserDTO.sumoHesUrl)
                .resendConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(getResendOtpCallback(activity, request));
    }

    public static void resendInstallerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        ResendOtpRequest request = getResendOtpRequest(appUserDTO, userResponse);
        getApi(activity, appUserDTO.sumoHesUrl)
                .resendInstallerOTP(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(getResendOtpCallback(activity, request));
    }

    public static void resendSecondaryConsumerOTP(Activity activity, AppUserDTO appUserDTO, RegisterMobileUserResponse userResponse) {
        ResendOtpRequest request = getResendOtpRequest(appUserDTO, userResponse);
        getApi(activity, appUserDTO.sumoHesUrl)
                .resendSecondaryConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(getResendOtpCallback(activity, request));
    }

    /**
     * On success the account is removed from this device and the app returns to the next
     * account, or to the login screen when none is left.
     */
    public static void deRegisterConsumer(final Activity activity, final Enums.AppUserType appUserType, final MobileAppRequest request) {
        // The request is signed with the registration's own session. The local delete waits for
        // the server, so a failed call leaves the account on the device.
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .deRegisterConsumer(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getDeRegisterCallback(activity, appUserType, request));
    }

    /**
     * Installer variant: the user type is fixed so the shared callback deletes from the installer
     * records.
     */
    public static void deRegisterInstaller(final Activity activity, final MobileAppRequest request) {
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .deRegisterInstaller(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getDeRegisterCallback(activity, Enums.AppUserType.Installer, request));
    }

    private static Callback<Void> getDeRegisterCallback(final Activity activity, final Enums.AppUserType appUserType, final MobileAppRequest request) {
        return new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                showFailure(activity, t, null);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Progress is dismissed before any branch, so the spinner never stays up while an
                // alert is shown.
                Shared.dismissProgressMessage(activity);
                if (!acceptedStatusCodeList.contains(response.code())) {
                    Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                    return;
                }
                // A bad header has already shown its alert inside responseValidator, so the
                // callback only returns.
                ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), appUserType, activity);
                if (!validator.IsContinue) {
                    return;
                }
                // Local data is removed only on Success. Any other code shows its description and
                // keeps the account.
                if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (appUserType == Enums.AppUserType.Installer) {
                        // Installer rows are deleted by registration id alone; consumer deletion
                        // also takes the activity.
                        AppController.DeleteInstallerByAppRegistrationId(request.getAppRegistrationID());
                    } else {
                        AppController.DeleteConsumerByAppRegistrationId(request.getAppRegistrationID(), activity);
                    }
                    // Called only after the delete, so the next screen is chosen from the reduced
                    // account list.
                    Utils.backToLogout(activity, true);
                } else {
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
                }
            }
        };
    }

    /**
     * Sends the stored Firebase token for every account on this device.
     */
    public static void pushFirebaseTokenToServer(final Context context) {
        // Without a token or a logged-in user there is nothing to send.
        final String token = AppController.GetAppPushNotificationToken();
        AppUserDTO appUser = BaseSessionActivity.getLoggedInUserInfo();
        if (Shared.isNullOrEmpty(token) || appUser == null) {
            return;
        }
        // One callback object serves every request in both loops. Each confirmed reply marks the
        // same token as synced, so one account's success is enough to set the flag.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // Failures are only logged; the sync status is left as it was, and no dialog
                // appears.
                Timber.e(t);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // parseStatusCode is used instead of responseValidator so this background call
                // never raises a dialog. Both an accepted HTTP code and an X-StatusCode equal to
                // Success's value are needed.
                if (acceptedStatusCodeList.contains(response.code()) && parseStatusCode(response) == ApiEnums.ReturnCodes.Success.getValue()) {
                    AppController.UpdateAppPushNotificationTokenSyncStatus(token, true);
                }
            }
        };
        // Each consumer registration goes to its own server with its own signature. A null list is
        // skipped, and an empty one sends nothing.
        if (appUser.consumerAppDTOList != null) {
            for (ConsumerAppDTO consumer : appUser.consumerAppDTOList) {
                PushDeviceRequest request = new PushDeviceRequest();
                request.setAppRegistrationID(consumer.appRegistrationId);
                request.setPhoneNo(consumer.phoneNo);
                request.PushDeviceId = token;
                getApi(context, getBaseUrl(consumer.appRegistrationId))
                        .pushConsumerNotificationIdToServer(getMobileAuthorization(context, consumer.appRegistrationId), request)
                        .enqueue(callback);
            }
        }
        // Installer registrations are sent the same way on the installer endpoint.
        if (appUser.installerAppDTOList != null) {
            for (InstallerAppDTO installer : appUser.installerAppDTOList) {
                PushDeviceRequest request = new PushDeviceRequest();
                request.setAppRegistrationID(installer.appRegistrationId);
                request.setPhoneNo(installer.phoneNo);
                request.PushDeviceId = token;
                getApi(context, getBaseUrl(installer.appRegistrationId))
                        .pushInstallerNotificationIdToServer(getMobileAuthorization(context, installer.appRegistrationId), request)
                        .enqueue(callback);
            }
        }
    }

    /**
     * Header read for background calls: a missing or non-numeric header yields -1 instead of an
     * alert.
     */
    private static int parseStatusCode(Response response) {
        try {
            return Integer.parseInt(response.headers().get(X_STATUS_CODE).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------------------------------
    // App status and version gate
    // ---------------------------------------------------------------------------------------

    public static void checkAppStatusAtLaunch(Activity activity, long appRegistrationId, String phoneNo, Runnable callback, IAnonymousCallback onSuccess) {
        // The registration and phone identify the account. LaunchAppStatusCallback also gets the
        // id and both the caller's runnable and listener.
        MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.setPhoneNo(phoneNo);
        getApi(activity, getBaseUrl(appRegistrationId))
                .checkAppStatus(getMobileAuthorization(activity, appRegistrationId), request)
                .enqueue(new LaunchAppStatusCallback(request, activity, callback, onSuccess, appRegistrationId));
    }

    /**
     * The guest check has no registration, so it uses the default server (null URL), the OAuth
     * header with null in the second argument, and an empty request.
     */
    public static void checkAppVersionForGuestUser(Activity activity, Runnable callback, IAnonymousCallback onSuccess) {
        MobileAppRequest request = new MobileAppRequest();
        getApi(activity, null)
                .checkAppVersionForGuestUser(SumoOAuthClient.getAuthorizationHeader(), null, request)
                .enqueue(new GuestAppVersionCallback(request, activity, callback, onSuccess));
    }

    /**
     * Asks the server whether the installer account is still expired: the callback gets true once
     * it has been renewed, false while it is expired.
     */
    public static void checkInstallerAccountExpiredStatus(final Activity activity, final InstallerAppDTO installerAppDTO, final IAnonymousCallback<Void, Boolean> callback) {
        // The registration id and phone come from the installer DTO, not from the active session.
        final MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(installerAppDTO.appRegistrationId);
        request.setPhoneNo(installerAppDTO.phoneNo);
        getApi(activity, getBaseUrl(installerAppDTO.appRegistrationId))
                .checkInstallerAccountExpiredStatus(getMobileAuthorization(activity, installerAppDTO.appRegistrationId), request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        showFailure(activity, t, null);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Progress is dismissed only on the error branches. On Success or expiry
                        // the callback continues with any progress message still showing.
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            Shared.dismissProgressMessage(activity);
                            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                            return;
                        }
                        // The user type is fixed to Installer for this account check, whatever
                        // type the current session holds.
                        ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), Enums.AppUserType.Installer, activity);
                        if (!validator.IsContinue) {
                            return;
                        }
                        // The account is usable again: the stored expired flag is cleared before
                        // the callback gets true.
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), false);
                            callback.execute(true);
                        } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                            AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
                            callback.execute(false);
                        } else {
                            // Any other code, including one ReturnCodes does not list, shows its
                            // description, and the callback is not run.
                            Shared.dismissProgressMessage(activity);
                            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
                        }
                    }
                });
    }

    /**
     * Refreshes the default consumer from the server's app data: the callback gets the data and
     * says whether it was taken.
     */
    public static void fetchCurrentConsumerDetailsFromServer(final Activity activity, final IAnonymousCallback<Boolean, MobileAppData> callback) {
        // The default consumer session supplies the registration, so the server and signature
        // follow that account.
        ConsumerAppDTO consumer = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        final MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(consumer.appRegistrationId);
        request.setPhoneNo(consumer.phoneNo);
        getApi(activity, getBaseUrl(consumer.appRegistrationId))
                .fetchCurrentConsumerDetails(getMobileAuthorization(activity, consumer.appRegistrationId), request)
                .enqueue(new Callback<AppStatusResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<AppStatusResponse> call, @NonNull Throwable t) {
                        showFailure(activity, t, null);
                    }

                    @Override
                    public void onResponse(@NonNull Call<AppStatusResponse> call, @NonNull Response<AppStatusResponse> response) {
                        Shared.dismissProgressMessage(activity);
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                            return;
                        }
                        // The user type comes from the current session; the registration id only
                        // labels the log line.
                        ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                        if (!validator.IsContinue) {
                            return;
                        }
                        // All three checks must pass. A Success reply without app data falls to
                        // the alert, which then shows the description of the Success code.
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success && response.body() != null && response.body().getAppData() != null) {
                            // The stored user details are updated before the callback, so the
                            // listener reads the refreshed session.
                            AppController.UpdateUserDetails(response.body().getAppData(), request.getAppRegistrationID());
                            callback.execute(response.body().getAppData());
                        } else {
                            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
                        }
                    }
                });
    }

    // ---------------------------------------------------------------------------------------
    // History
    // ---------------------------------------------------------------------------------------

    public static void getConsumerVendingHistoryNew(Activity activity, AppVendingHistoryRequestNew request, IAnonymousCallback<Void, AppVendHistoryResponse> callback, Runnable onError, boolean showLoading) {
        // The history calls below share one pattern: optional progress, a signed request to the
        // registration's server, and a dedicated callback class holding the request, activity,
        // listener, loading choice and error runnable.
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getVendingHistoryForConsumerNew(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new AppVendHistoryCallback(request, activity, callback, showLoading, onError));
    }

    /**
     * Older consumer history request type on its own endpoint; ConsumerVendHistoryCallback
     * receives the loading flag negated.
     */
    public static void getConsumerVendingHistory(Activity activity, AppVendingHistoryRequest request, IAnonymousCallback<Void, AppVendHistoryResponse> callback, Runnable onError, boolean showLoading) {
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getVendingHistoryForConsumer(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new ConsumerVendHistoryCallback(request, activity, callback, !showLoading, onError));
    }

    /**
     * Installer history uses its own request type; the flag is negated here too, and the argument
     * order differs from the consumer call.
     */
    public static void getInstallerVendingHistory(Activity activity, InstallerAppVendHistoryRequest request, IAnonymousCallback<Void, AppVendHistoryResponse> callback, Runnable onError, boolean showLoading) {
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getVendingHistoryForInstaller(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new InstallerVendHistoryCallback(request, activity, !showLoading, callback, onError));
    }

    /**
     * Retain-credit history uses the shared AppTransHistoryRequest, as the refund and supply
     * control histories below do.
     */
    public static void getRetainTokenHistory(Activity activity, AppTransHistoryRequest request, IAnonymousCallback<Void, RetainCreditHistoryResponse> callback, Runnable onError, boolean showLoading) {
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getRetainCreditHistory(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new RetainCreditHistoryCallback(request, activity, !showLoading, callback, onError));
    }

    /**
     * Refund code history: same request type, its own endpoint and reply class.
     */
    public static void getRefundTokenHistory(Activity activity, AppTransHistoryRequest request, IAnonymousCallback<Void, RefundCodeHistoryResponse> callback, Runnable onError, boolean showLoading) {
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getRefundCodeHistory(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new RefundCodeHistoryCallback(request, activity, !showLoading, callback, onError));
    }

    /**
     * Supply control history: same request type, its own endpoint and reply class.
     */
    public static void getSupplyControlTokenHistory(Activity activity, AppTransHistoryRequest request, IAnonymousCallback<Void, SupplyControlHistoryResponse> callback, Runnable onError, boolean showLoading) {
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getSupplyControlHistory(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new SupplyControlHistoryCallback(request, activity, !showLoading, callback, onError));
    }

    /**
     * Meter reset history needs the meter-specific AppMeterTransHistoryRequest rather than the
     * shared one.
     */
    public static void getMeterResetTokenHistory(Activity activity, AppMeterTransHistoryRequest request, IAnonymousCallback<Void, MeterResetHistoryResponse> callback, Runnable onError, boolean showLoading) {
        if (showLoading) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getMeterResetHistory(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new MeterResetHistoryCallback(request, activity, !showLoading, callback, onError));
    }

    // ---------------------------------------------------------------------------------------
    // Tokens
    // ---------------------------------------------------------------------------------------

    public static void getMeterResetToken(Activity activity, AppMeterResetRequest request, IAnonymousCallback<Void, MeterResetResponse> callback, Runnable onError, boolean doShowProgress) {
        // doShowProgress gates the spinner here and, negated, is handed to MeterResetCallback.
        if (doShowProgress) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getMeterReset(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new MeterResetCallback(request, activity, !doShowProgress, callback, onError));
    }

    /**
     * The spinner follows doShowProgress. RefundCodeCallback gets the request, listener and error
     * runnable, with false as its flag.
     */
    public static void processAndPayRefundCode(Activity activity, AppRefundCodeRequest request, IAnonymousCallback<Void, RefundCodeResponse> callback, Runnable onError, boolean doShowProgress) {
        if (doShowProgress) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .processAndPayRefundCode(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new RefundCodeCallback(request, activity, callback, false, onError));
    }

    /**
     * Background report with no listener. isUtrnSuccess appears only in the log line; the server
     * receives the request as given.
     */
    public static void submitVendUtrnCodeTransferResponse(Context context, AppUtrnTransferStatusRequest request, boolean isUtrnSuccess) {
        Timber.v("submitVendUtrnCodeTransferResponse : %d accepted %s", request.TransactionID, isUtrnSuccess);
        getApi(context, getBaseUrl(request.getAppRegistrationID()))
                .submitVendUtrnCodeTransferResponse(getMobileAuthorization(context, request.getAppRegistrationID()), request)
                .enqueue(new VendUtrnTransferResponseCallback(request, true, context));
    }

    /**
     * autoSync suppresses progress and is passed on to SyncAbcCallback together with both reading
     * tables, so the callback can act on whichever one applies to the user type.
     */
    public static void syncAbc(Activity activity, Enums.AppUserType appUserType, MeterReadingTable meterReadingTable, InstallerMeterReadingTable installerMeterReadingTable, ABCCodeMobileAppRequest request, IAnonymousCallback<Void, ABCSyncAppDTO> callback, Runnable onFailure, boolean autoSync) {
        if (!autoSync) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .syncAbc(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new SyncAbcCallback(request, appUserType, activity, autoSync, meterReadingTable, installerMeterReadingTable, callback, onFailure));
    }

    // ---------------------------------------------------------------------------------------
    // Vending and payment
    // ---------------------------------------------------------------------------------------

    public static void registerVendRequest(final Activity activity, final RegisterVendRequest request, final IAnonymousCallback<Void, RegisterVendResponse> onSuccess, final IAnonymousCallback<Void, RegisterVendResponse> onFailure) {
        // Progress is always shown here; the response handler dismisses it before any branch.
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .registerVendRequest(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new Callback<RegisterVendResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<RegisterVendResponse> call, @NonNull Throwable t) {
                        showFailure(activity, t, null);
                    }

                    @Override
                    public void onResponse(@NonNull Call<RegisterVendResponse> call, @NonNull Response<RegisterVendResponse> response) {
                        Shared.dismissProgressMessage(activity);
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                            return;
                        }
                        // A missing body is replaced by an empty response, so onFailure still gets
                        // an object that carries the X-StatusCode.
                        RegisterVendResponse body = response.body() != null ? response.body() : new RegisterVendResponse();
                        ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                        if (!validator.IsContinue) {
                            return;
                        }
                        // Stamping the status on the body lets either listener read the server's
                        // code without a second lookup.
                        body.XStatusCode = validator.XStatusCode;
                        // Success alone is not enough: transaction info must also be present,
                        // otherwise onFailure, when given, receives the body.
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success && body.getTransactionInfo() != null) {
                            // The payment request is stored before onSuccess runs, so the record
                            // exists when the listener continues.
                            AppController.InsertPaymentRequest(body, request);
                            onSuccess.execute(body);
                        } else if (onFailure != null) {
                            onFailure.execute(body);
                        }
                    }
                });
    }

    /**
     * No progress is shown here. The callback's flag is the negation of isOnlinePaymentGateway,
     * and selectedVendType only reaches the log.
     */
    public static void getNewVend(Activity activity, MobileAppVendRequest request, IAnonymousCallback<Void, MobileAppVendResponse> callback, Runnable onError, String selectedVendType, boolean isOnlinePaymentGateway) {
        Timber.v("Get new vend : %s, online payment gateway %s", selectedVendType, isOnlinePaymentGateway);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getNewVend(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new VendCallback(request, activity, !isOnlinePaymentGateway, callback, onError));
    }

    public static void cancelRegisterVendRequest(final Activity activity, final CancelAppVendRequest request, final IAnonymousCallback<Void, MobileAppVendResponse> callback, final Runnable onError, final boolean doShowProgress) {
        if (doShowProgress) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .cancelRegisterVendRequest(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new Callback<MobileAppVendResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<MobileAppVendResponse> call, @NonNull Throwable t) {
                        // With progress shown, the failure alert carries onError to the dialog.
                        // Without it, onError runs at once and no dialog appears.
                        if (doShowProgress) {
                            showFailure(activity, t, onError);
                        } else if (onError != null) {
                            onError.run();
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call<MobileAppVendResponse> call, @NonNull Response<MobileAppVendResponse> response) {
                        if (doShowProgress) {
                            Shared.dismissProgressMessage(activity);
                        }
                        // HTTP errors follow the same split: a dialog that carries onError, or
                        // onError run directly.
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            if (doShowProgress) {
                                Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()), onError);
                            } else if (onError != null) {
                                onError.run();
                            }
                            return;
                        }
                        // A missing body becomes an empty response, so the callback still receives
                        // the status code.
                        MobileAppVendResponse body = response.body() != null ? response.body() : new MobileAppVendResponse();
                        // silent is the negation of doShowProgress, so a background cancel never
                        // raises the header alert.
                        ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity, !doShowProgress);
                        // After a bad header neither the callback nor onError runs. Every readable
                        // reply, whatever its code, goes to the callback.
                        if (validator.IsContinue) {
                            body.XStatusCode = validator.XStatusCode;
                            if (callback != null) {
                                callback.execute(body);
                            }
                        }
                    }
                });
    }

    /**
     * Progress follows doShowProgress; IncompleteVendCheckCallback gets it negated with the
     * listener and error runnable.
     */
    public static void checkIncompleteVendTransaction(Activity activity, CheckAppIncompleteVendRequest request, IAnonymousCallback<Void, CheckAppIncompleteVendResponse> callback, Runnable onError, boolean doShowProgress) {
        if (doShowProgress) {
            showProgress(activity);
        }
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .checkIncompleteVendTransaction(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new IncompleteVendCheckCallback(request, activity, !doShowProgress, callback, onError));
    }

    /**
     * Passes the payment gateway's reply on to the SUMO server, which settles the payment. No
     * screen waits for it.
     */
    public static void callNotifyStub(Enums.PaymentGatewayType paymentGatewayType, String responseData, String selectedPaymentOption) {
        // The active registration and the current activity are used, because the caller supplies
        // neither.
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        Context context = BaseSessionActivity.getActivity();
        PaymentNotifyRequest request = new PaymentNotifyRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.PaymentGatewayType = paymentGatewayType;
        request.ResponseData = responseData;
        request.PaymentOption = selectedPaymentOption;
        getApi(context, getBaseUrl(appRegistrationId))
                .notifyPaymentGatewayResponse(getMobileAuthorization(context, appRegistrationId), request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        Timber.e(t);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Only the HTTP code and X-StatusCode are logged; -1 stands for a missing
                        // or unreadable header.
                        Timber.v("Notify stub answered %d, X-StatusCode %d", response.code(), parseStatusCode(response));
                    }
                });
    }

    /**
     * The user's saved card hash for the BillDesk page. onTokenError runs when the server does
     * not give one.
     */
    public static void getUserCardHashFromBillDesk(final Activity activity, String consumerNo, String mtkn, String vpaId, final IAnonymousCallback<Void, String> onSuccess, final Runnable onTokenError) {
        // The active registration picks the server and the signature.
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        final BillDeskUserCardHashRequest request = new BillDeskUserCardHashRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.ConsumerNo = consumerNo;
        request.Mtkn = mtkn;
        request.VPAID = vpaId;
        getApi(activity, getBaseUrl(appRegistrationId))
                .getUserCardHashFromBillDesk(getMobileAuthorization(activity, appRegistrationId), request)
                .enqueue(new Callback<BillDeskUserCardHashResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<BillDeskUserCardHashResponse> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        if (onTokenError != null) {
                            onTokenError.run();
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call<BillDeskUserCardHashResponse> call, @NonNull Response<BillDeskUserCardHashResponse> response) {
                        // HTTP codes outside the accepted list skip header parsing and go straight
                        // to onTokenError. Parsing is silent, so no alert appears here.
                        ApiResponseValidator validator = acceptedStatusCodeList.contains(response.code())
                                ? responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity, true) : null;
                        // Five checks must pass: a continuing validator, Success, a body, and a
                        // hash that is neither null nor empty. Any miss runs onTokenError when
                        // given.
                        if (validator != null && validator.IsContinue && validator.ReturnCode == ApiEnums.ReturnCodes.Success
                                && response.body() != null && !Shared.isNullOrEmpty(response.body().UserCardsHash)) {
                            onSuccess.execute(response.body().UserCardsHash);
                        } else if (onTokenError != null) {
                            onTokenError.run();
                        }
                    }
                });
    }

    // ---------------------------------------------------------------------------------------
    // Secondary consumers
    // ---------------------------------------------------------------------------------------

    public static void addSecondaryConsumer(final Activity activity, final AddSlaveConsumerRequest request, final IAnonymousCallback<Void, AddSlaveConsumerResponse> callback, final Runnable onError) {
        // Progress is always shown; the failure alert and the HTTP-error alert both carry onError.
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .addSecondaryConsumer(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new Callback<AddSlaveConsumerResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<AddSlaveConsumerResponse> call, @NonNull Throwable t) {
                        showFailure(activity, t, onError);
                    }

                    @Override
                    public void onResponse(@NonNull Call<AddSlaveConsumerResponse> call, @NonNull Response<AddSlaveConsumerResponse> response) {
                        Shared.dismissProgressMessage(activity);
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()), onError);
                            return;
                        }
                        // A missing body becomes an empty response, so the callback still receives
                        // the status code.
                        AddSlaveConsumerResponse body = response.body() != null ? response.body() : new AddSlaveConsumerResponse();
                        ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                        if (validator.IsContinue) {
                            body.XStatusCode = validator.XStatusCode;
                            // Every readable reply goes to the callback, success or not; the
                            // listener branches on XStatusCode.
                            callback.execute(body);
                        }
                    }
                });
    }

    /**
     * The phone number comes from the consumer session of this registration, not from the default
     * session.
     */
    public static void getSecondaryConsumerList(Activity activity, long appRegistrationId, IAnonymousCallback<Void, SecondaryUserOperationDTO> callback, Runnable onError, SecondaryConsumerInfoTable secondaryConsumerInfoTable, boolean doShowProgress) {
        if (doShowProgress) {
            showProgress(activity);
        }
        MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId).phoneNo);
        getApi(activity, getBaseUrl(appRegistrationId))
                .listSecondaryConsumers(getMobileAuthorization(activity, appRegistrationId), request)
                .enqueue(new SecondaryConsumerListCallback(secondaryConsumerInfoTable != null, secondaryConsumerInfoTable, request, activity, callback, appRegistrationId, onError));
    }

    /**
     * Progress is always shown; DeleteSecondaryConsumerCallback gets the request, listener and
     * close runnable.
     */
    public static void masterDeleteSecondaryConsumer(Activity activity, DeleteConsumerSlaveUserRequest request, IAnonymousCallback<Void, Long> callback, Runnable onClose) {
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .deregisterSecondaryConsumer(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new DeleteSecondaryConsumerCallback(request, activity, callback, onClose));
    }

    // ---------------------------------------------------------------------------------------
    // Installer jobs
    // ---------------------------------------------------------------------------------------

    public static void getPendingInstallationJob(Activity activity, AppInstallationHistoryRequest request, IAnonymousCallback<Void, AppInstallationHistoryResponse> callback, Runnable onDismiss) {
        // Unlike the other installer calls, no progress is started here.
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getPendingInstallationJob(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new PendingInstallationJobCallback(request, activity, callback, onDismiss));
    }

    public static void getInstallationJobInfo(final Activity activity, final MobileAppJobIDRequest request, final IAnonymousCallback<Void, AppInstallationJobResponse> callback) {
        // The request's registration id is overwritten with the active one before the server and
        // signature are chosen from it.
        request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getInstallationJobInfo(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getBodyCallback(activity, request, callback, null));
    }

    public static void modifyInstallationJob(Activity activity, InstallationJob installationJob, IAnonymousCallback<Void, ApiEnums.ReturnCodes> callback, boolean showProgress, DataEnums.WANAntennaType antennaType) {
        if (showProgress) {
            showProgress(activity);
        }
        Timber.v("Modify installation job %d, antenna %s", installationJob.JobID, antennaType);
        AppInstallationJobRequest request = new AppInstallationJobRequest();
        // The registration comes from the active session and the phone from the logged-in user,
        // not from the job.
        request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getPhoneNumber());
        request.InstallationJob = installationJob;
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .modifyInstallationJob(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                // Only the WAN job, which goes on to commissioning, is sent with progress; the
                // commissioning screen records it in the history once the meter is commissioned.
                .enqueue(new ModifyInstallationJobCallback(installationJob, showProgress, callback, activity));
    }

    /**
     * Progress is always shown; NoWanReInstallationCallback gets the activity, listener and
     * request.
     */
    public static void processNoWanReInstallation(Activity activity, AppNoWanReInstallationRequest request, IAnonymousCallback<Void, Long> callback) {
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .processNoWanReInstallation(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new NoWanReInstallationCallback(activity, callback, request));
    }

    public static void updateGatewayAntennaInformation(final Activity activity, final IAnonymousCallback<Void, ApiEnums.ReturnCodes> callback, final AppGatewayAntennaRequest request) {
        // The registration id is overwritten with the active one, as in getInstallationJobInfo.
        request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .SaveGatewayAntennaInformation(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getReturnCodeCallback(activity, request, callback));
    }

    public static void getBasicMeterInfo(Activity activity, AppMeterInfoRequest request, IAnonymousCallback<Void, AppMeterInfoResponse> callback, Runnable onError) {
        // Progress is shown, and onError goes to getBodyCallback for both failure and alert paths.
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getMeterInfo(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getBodyCallback(activity, request, callback, onError));
    }

    public static void getMeterRemovalJob(Activity activity, AppMeterRemovalHistoryRequest request, IAnonymousCallback<Void, AppMeterRemovalResponse> callback) {
        // The removal history reply goes through getBodyCallback with no error runnable.
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .getInstallerMeterRemovalHistory(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getBodyCallback(activity, request, callback, null));
    }

    public static void processMeterRemovalJob(Activity activity, AppMeterRemovalRequest request, IAnonymousCallback<Void, AppMeterRemovalJobResponse> callback) {
        // Processing the removal job uses the same body callback, also without an error runnable.
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .processInstallerMeterRemovalJob(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(getBodyCallback(activity, request, callback, null));
    }

    public static void processMeterRemovalSettlementToken(final Activity activity, final AppMeterSettlementRequest request, final IAnonymousCallback<Void, Integer> callback) {
        showProgress(activity);
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .processInstallerMeterRemovalSettlement(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        showFailure(activity, t, null);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        Shared.dismissProgressMessage(activity);
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                            return;
                        }
                        // The user type comes from the current session; a bad header has already
                        // alerted inside responseValidator.
                        ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                        if (validator.IsContinue) {
                            // The listener gets the raw X-StatusCode number, not the enum, so
                            // codes outside ReturnCodes still reach it.
                            callback.execute(validator.XStatusCode);
                        }
                    }
                });
    }

    /**
     * For the installer calls whose screens read the reply themselves: the reply, with the
     * validator's X-StatusCode set on it, goes to the callback.
     */
    private static <T extends XStatusLocal> Callback<T> getBodyCallback(final Activity activity, final MobileAppRequest request, final IAnonymousCallback<Void, T> callback, final Runnable onError) {
        // The XStatusLocal bound is what lets the status be stamped on any reply type handed to
        // the callback.
        return new Callback<T>() {
            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                showFailure(activity, t, onError);
            }

            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                Shared.dismissProgressMessage(activity);
                // HTTP errors pass onError to the dialog, as showFailure does for network
                // failures.
                if (!acceptedStatusCodeList.contains(response.code())) {
                    Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()), onError);
                    return;
                }
                ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                // A readable header with a body goes to the callback whatever its code.
                if (validator.IsContinue && response.body() != null) {
                    T body = response.body();
                    body.XStatusCode = validator.XStatusCode;
                    callback.execute(body);
                } else if (validator.IsContinue) {
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onError);
                }
            }
        };
    }

    /**
     * For replies with no body: the listener gets ReturnCode, which may be null, so it must
     * compare against constants rather than call methods on it.
     */
    private static Callback<Void> getReturnCodeCallback(final Activity activity, final MobileAppRequest request, final IAnonymousCallback<Void, ApiEnums.ReturnCodes> callback) {
        return new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                showFailure(activity, t, null);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                Shared.dismissProgressMessage(activity);
                if (!acceptedStatusCodeList.contains(response.code())) {
                    Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(response.code()));
                    return;
                }
                ApiResponseValidator validator = responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                // Only a continuing validator reaches the listener; a bad header has already
                // alerted.
                if (validator.IsContinue) {
                    callback.execute(validator.ReturnCode);
                }
            }
        };
    }

    // ---------------------------------------------------------------------------------------
    // Meter readings and FAQ
    // ---------------------------------------------------------------------------------------

    public static void SyncFavSessionHistories(final Activity activity, final MobileAppFavSessionRequest request, final Runnable onSuccess, final Runnable onError) {
        // Background sync: no progress and no dialogs, only the two runnables report the outcome.
        getApi(activity, getBaseUrl(request.getAppRegistrationID()))
                .saveFavouriteSessionAppReading(getMobileAuthorization(activity, request.getAppRegistrationID()), request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        Timber.e(t);
                        if (onError != null) {
                            onError.run();
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Header parsing is silent and skipped for HTTP errors, which go straight
                        // to onError.
                        ApiResponseValidator validator = acceptedStatusCodeList.contains(response.code())
                                ? responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity, true) : null;
                        // Only a Success code counts; any other code, including an unlisted one,
                        // runs onError.
                        if (validator != null && validator.IsContinue && validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                        } else if (onError != null) {
                            onError.run();
                        }
                    }
                });
    }

    /**
     * Streams the FAQ document of the utility from the server's download path. The callback gets
     * the open body with the request it answers, or null.
     */
    public static void DownloadFAQ(final Activity activity, final FAQRequestVO faqRequestVO, final IAnonymousCallback<Void, FaqDTO> callback) {
        // The FAQ is addressed by query options rather than a request body, and the active
        // registration picks the server and signature.
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        Map<String, String> options = new HashMap<>();
        options.put("UtilityShortCode", faqRequestVO.utilityShortCode);
        options.put("UserType", faqRequestVO.userType);
        options.put("SupplyType", faqRequestVO.supplyType);
        showProgress(activity);
        getApi(activity, getBaseUrl(appRegistrationId))
                .getFAQ(getMobileAuthorization(activity, appRegistrationId), options)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // On failure the listener is still called, with null, after the alert.
                        showFailure(activity, t, null);
                        callback.execute(null);
                    }

                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        Shared.dismissProgressMessage(activity);
                        FaqDTO faqDTO = new FaqDTO();
                        faqDTO.faqRequestVO = faqRequestVO;
                        // A status outside 200 to 299 leaves responseBody null while the request
                        // stays attached; X-StatusCode is not read here. Whoever reads a non-null
                        // body must close it, as OkHttp requires.
                        faqDTO.responseBody = response.isSuccessful() ? response.body() : null;
                        callback.execute(faqDTO);
                    }
                });
    }
}
