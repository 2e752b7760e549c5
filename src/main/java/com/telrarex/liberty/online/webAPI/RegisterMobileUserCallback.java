/*
 * Handles the reply to a mobile-user registration request. On the consumer path, a success-like
 * code with a consumer entry first checks that the service point and meter number are not already
 * stored locally. It then leaves the response and a new AppUserDTO in static fields of
 * OTPActivitySumo and opens that screen. A multiple-records code lets the user pick a supplier and
 * logs in again with the choice. A consumer-not-found code walks an alternative URL list returned
 * by the server, calling APIClientWorker.loginConsumer again with the same consumerDto and
 * callback until a URL is found or the list runs out. When the list runs out, consumerDto goes to
 * the callback if one was given, otherwise an alert is shown.
 */
package com.telrarex.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.ApiResponseValidator;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerLoginDTO;
import com.telrarex.liberty.online.appDTO.InstallerLoginDTO;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.OTPActivitySumo;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.HTTPCodes;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.telrarex.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Retrofit callback for mobile-user registration. For a consumer login, consumerDto is set and
 * accepted codes are handled in onResponse. For an installer login, dto is set and accepted codes
 * go to RegisterMobileUserResponseRunnable, which reads and rewrites dto for each URL retry.
 */
@SuppressWarnings("FieldCanBeLocal")
class RegisterMobileUserCallback implements Callback<RegisterMobileUserResponse> {
    final RegisterMobileUserRequest request;
    final Activity activity;
    /**
     * Set only by the consumer constructor and null for an installer login. It is mutated across
     * retries: supplier choice, URL list, counter and current URL.
     */
    final ConsumerLoginDTO consumerDto;
    /**
     * Set only with consumerDto. It gets consumerDto when the request fails or the URL list runs
     * out.
     */
    final IAnonymousCallback callback;
    final InstallerLoginDTO dto;

    /**
     * Consumer constructor. dto stays null, which routes replies to the consumer handling in
     * onResponse.
     */
    RegisterMobileUserCallback(RegisterMobileUserRequest request, Activity activity, ConsumerLoginDTO consumerDto, IAnonymousCallback callback) {
        this.request = request;
        this.activity = activity;
        this.consumerDto = consumerDto;
        this.callback = callback;
        this.dto = null;
    }

    /**
     * Installer constructor. consumerDto and callback are null, so onFailure always alerts and
     * onResponse always delegates to onInstallerResponse.
     */
    RegisterMobileUserCallback(RegisterMobileUserRequest request, Activity activity, InstallerLoginDTO dto) {
        this.request = request;
        this.activity = activity;
        this.dto = dto;
        this.consumerDto = null;
        this.callback = null;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable e) {
        e.printStackTrace();

        // If the request fails and a service point number is already known, the DTO goes to the
        // callback instead of an alert. Otherwise the alert separates timeouts from other failures
        // by the exception text alone. An installer login has no callback, so it always gets the
        // alert.
        if(callback != null && !Shared.isNullOrEmpty(consumerDto.servicePointNo))
        {
            callback.execute(consumerDto);
        }
        else {
            if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out"))
                Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
            else
                Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull final Response<RegisterMobileUserResponse> response) {
        // A non-null dto is the only marker of an installer login, so this check must come before
        // any use of consumerDto.
        if (dto != null) {
            onInstallerResponse(call, response);
            return;
        }

        Runnable success = new Runnable() {
            @Override
            public void run() {
                RegisterMobileUserResponse responseBody;
                // A missing body becomes an empty response, so the field reads below see null
                // lists instead of failing.
                if(response.body() != null)
                    responseBody = response.body();
                else
                    responseBody = new RegisterMobileUserResponse();

                // Unlike the incomplete-vend check, this call has no silent flag. When validation
                // stops processing, the progress dialog is dismissed before returning.
                ApiResponseValidator validator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                if (!validator.IsContinue) {
                    Shared.dismissProgressMessage(activity);
                    return;
                }

                // Every branch that does not return sets message, which is shown in one alert at
                // the end.
                String message = "";

                if (validator.ReturnCode != null) {
                    if (validator.ReturnCode == ApiEnums.ReturnCodes.Success
                            || validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent
                            || validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {

                        // Only the first consumer entry is used. An empty or missing list dismisses
                        // the progress dialog and shows an alert.
                        if (responseBody.ListConsumerInfo != null && responseBody.ListConsumerInfo.size() > 0) {
                            ConsumerAppUserInfo consumerAppUserInfo = responseBody.ListConsumerInfo.get(0);
                            Encryption encryption = new Encryption();

                            // The service point and meter numbers are encrypted before the lookup,
                            // so the local store is searched with encrypted values. A match ends
                            // in the duplicate alert instead of the OTP screen.
                            if (AppController.IsServicePointNumberAndMeterNumberExists(encryption.encrypt(consumerAppUserInfo.getServicePointNo()), encryption.encrypt(consumerAppUserInfo.getMeterNo()))) {
                                message = (activity.getString(R.string.error_duplicate_service_point_no));
                            }
                            else {
                                // Only AppRequestID and the consumer list are copied into a new
                                // response object, and that object is handed to the OTP screen
                                // through static fields set before the screen is started.
                                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
                                OTPActivitySumo.registerMobileUserResponse.AppRequestID = responseBody.AppRequestID;
                                OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo = responseBody.ListConsumerInfo;

                                AppUserDTO appUser = new AppUserDTO();
                                appUser.phoneNo = consumerDto.mobileNo;
                                appUser.appUserType = Enums.AppUserType.RegisteredConsumer;
                                appUser.sumoHesUrl = consumerDto.sumoHesUrl;

                                // The meter number is carried over only in mock API mode.
                                if(Constants.IS_MOCK_API) {
                                    appUser.meterNo = consumerDto.meterNo;
                                }

                                OTPActivitySumo.appUserDTO = appUser;

                                Shared.dismissProgressMessage(activity);
                                Shared.callNextActivity(activity, OTPActivitySumo.class, true);
                                return;
                            }
                        }
                        else {
                            Shared.dismissProgressMessage(activity);
                            message = activity.getString(R.string.serverNotResponding);
                        }
                    }
                    else if (validator.ReturnCode == ApiEnums.ReturnCodes.Multiple_Records_Found) {
                        // Runs after the user picks a supplier. It copies the company, meter and
                        // utility reference into consumerDto and logs in again with the same
                        // callback. Any exception is printed and swallowed, and it returns null
                        // because the result type is Void.
                        IAnonymousCallback<Void, ConsumerAppUserInfo> supplierCallback = new IAnonymousCallback<Void, ConsumerAppUserInfo>() {
                            @Override
                            public Void execute(ConsumerAppUserInfo consumerAppUserInfo) {
                                try {
                                    consumerDto.companyName = consumerAppUserInfo.getCompanyName();
                                    consumerDto.meterNo = consumerAppUserInfo.getMeterNo();
                                    consumerDto.utilityRefNumber = consumerAppUserInfo.getUtilityRefNo();

                                    APIClientWorker.loginConsumer(activity, consumerDto, callback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }
                        };

                        // Returns without an alert. The supplier dialog is left to drive the next
                        // step.
                        Shared.displaySupplierOptions(activity, responseBody.ListConsumerInfo, supplierCallback);
                        return;
                    }
                    else if (validator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {
                        //If user is not found on default SUMO url specified, search on additional URLs returned from server
                        if(consumerDto.isResponseFromDefaultSumoHesUrl)
                        {
                            if(responseBody.SumoMobileApiUrlList != null && responseBody.SumoMobileApiUrlList.size() > 0)
                            {
                                consumerDto.sumoMobileApiUrlList = responseBody.SumoMobileApiUrlList;
                                consumerDto.sumoMobileApiUrlListCounter = 0;

                                Timber.v("Number of additional URLs returned : %s", consumerDto.sumoMobileApiUrlList.size());
                                consumerDto.sumoHesUrl = consumerDto.sumoMobileApiUrlList.get(consumerDto.sumoMobileApiUrlListCounter);
                                consumerDto.overwriteBaseUrl = true;
                                consumerDto.isResponseFromDefaultSumoHesUrl = false;

                                APIClientWorker.loginConsumer(activity, consumerDto, callback);
                                return;
                            }
                        }

                        // With a list of three URLs, replies from indexes 0 and 1 move the counter
                        // to 1 and 2 and retry. The reply from index 2 moves it to 3, which fails
                        // the size check and ends the search. When the default URL returned no
                        // list, the list stays null and the search also ends here.
                        consumerDto.sumoMobileApiUrlListCounter++;

                        if(consumerDto.sumoMobileApiUrlList != null && consumerDto.sumoMobileApiUrlList.size() > consumerDto.sumoMobileApiUrlListCounter)
                        {
                            consumerDto.sumoHesUrl = consumerDto.sumoMobileApiUrlList.get(consumerDto.sumoMobileApiUrlListCounter);

                            APIClientWorker.loginConsumer(activity, consumerDto, callback);
                            return;
                        }

                        // Once every URL has been tried, the caller gets consumerDto instead of an
                        // alert.
                        if(callback != null)
                        {
                            callback.execute(consumerDto);
                            return;
                        }

                        message = Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode);
                    }
                    else {
                        Shared.dismissProgressMessage(activity);
                        message = Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode);
                    }
                } else {
                    // A null return code, where the validator let processing continue, is
                    // described from the raw header status code.
                    message = Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode);
                }

                Shared.showAlertDialog(activity, message);
            }
        };

        int code = response.code();
        if(APIClientWorker.acceptedStatusCodeList.contains(code)) {
            success.run();
        } else {
            // Non-accepted HTTP codes get only an alert describing the HTTP status code.
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(code));
        }
    }

    /**
     * Installer path. Accepted codes are handled by RegisterMobileUserResponseRunnable, which is
     * given this callback so it can reach dto and activity. Any other code shows the HTTP status
     * description.
     */
    void onInstallerResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull retrofit2.Response<RegisterMobileUserResponse> response) {

        Runnable responseRunnable = new RegisterMobileUserResponseRunnable(this, response);

        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            responseRunnable.run();
        } else {
            String errorMessage = HTTPCodes.getHTTPCodeDescription(statusCode);
            Shared.showAlertDialog(activity, errorMessage);
        }
    }
}
