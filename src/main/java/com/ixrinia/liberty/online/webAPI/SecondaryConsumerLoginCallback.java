/*
 * Handles the reply to a secondary consumer's mobile registration request and decides the next
 * step. An accepted HTTP status is checked by the shared validator. On success or an OTP-sent
 * code, the first returned consumer is checked against local records; if it is new, it is placed
 * in OTPActivitySumo's static fields and that screen opens. Multiple matches let the user pick a
 * supplier and retry. A consumer-not-found code walks through alternative server URLs. Each retry
 * re-calls APIClientWorker.loginSecondaryConsumer with the same loginDto, which carries the retry
 * state between calls.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class SecondaryConsumerLoginCallback implements Callback<RegisterMobileUserResponse> {
    final RegisterMobileUserRequest request;
    final Activity activity;
    /**
     * loginDto is mutated in place: the supplier choice, current URL, URL list and counter are
     * written here and passed back into APIClientWorker.loginSecondaryConsumer.
     */
    final ConsumerLoginDTO loginDto;

    SecondaryConsumerLoginCallback(RegisterMobileUserRequest request, Activity activity, ConsumerLoginDTO loginDto) {
        this.request = request;
        this.activity = activity;
        this.loginDto = loginDto;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            // Unlike the other two callbacks, these alerts carry no dismiss action.
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Response<RegisterMobileUserResponse> response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A missing body is replaced by an empty response object so that later reads of
                // responseDTO fields do not throw on a null body.
                RegisterMobileUserResponse responseDTO = null;
                if (response.body() != null) {
                    responseDTO = response.body();
                } else {
                    responseDTO = new RegisterMobileUserResponse();
                }
                ApiResponseValidator responseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                // When the validator clears IsContinue, the runnable does nothing further.
                if (responseValidator.IsContinue) {
                    ApiEnums.ReturnCodes returnCode = responseValidator.ReturnCode;
                    if (returnCode == ApiEnums.ReturnCodes.Success || returnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent || returnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {
                        // Only the first consumer in the list is checked and forwarded.
                        if (responseDTO.ListConsumerInfo != null && responseDTO.ListConsumerInfo.size() > 0) {
                            ConsumerAppUserInfo consumerAppUserInfo = responseDTO.ListConsumerInfo.get(0);
                            // The service point number is passed through Encryption before the
                            // duplicate lookup, while the meter number is passed as received.
                            if (AppController.IsServicePointNumberAndMeterNumberExists(new Encryption().encrypt(consumerAppUserInfo.getServicePointNo()), consumerAppUserInfo.getMeterNo())) {
                                Shared.showAlertDialog(activity, activity.getString(R.string.error_duplicate_service_point_no));
                            } else {
                                // These static fields are set before callNextActivity opens
                                // OTPActivitySumo; only AppRequestID and ListConsumerInfo are
                                // copied into the fresh response object.
                                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
                                OTPActivitySumo.registerMobileUserResponse.AppRequestID = responseDTO.AppRequestID;
                                OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo = responseDTO.ListConsumerInfo;
                                AppUserDTO appUserDTO = new AppUserDTO();
                                appUserDTO.phoneNo = loginDto.mobileNo;
                                appUserDTO.appUserType = Enums.AppUserType.SecondaryConsumer;
                                appUserDTO.sumoHesUrl = loginDto.sumoHesUrl;
                                OTPActivitySumo.appUserDTO = appUserDTO;
                                Shared.dismissProgressMessage(activity);
                                // The first consumer's supply type is stored as a long under
                                // "SupplyType" in private-mode preferences (mode 0); apply()
                                // commits it without blocking.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("Bihar Telrarex Smart Meter", 0).edit();
                                editor.putLong("SupplyType", responseDTO.ListConsumerInfo.get(0).getSupplyType().getValue());
                                editor.apply();
                                Shared.callNextActivity(activity, OTPActivitySumo.class, true);
                            }
                        }
                    } else if (returnCode == ApiEnums.ReturnCodes.Multiple_Records_Found) {
                        // When several records match, the user chooses one; its company name,
                        // meter number and utility reference fill loginDto before the login is
                        // sent again, and any exception from that call is only printed.
                        IAnonymousCallback<Void, ConsumerAppUserInfo> callback = new IAnonymousCallback<Void, ConsumerAppUserInfo>() {
                            @Override
                            public Void execute(ConsumerAppUserInfo param1) {
                                try {
                                    loginDto.companyName = param1.getCompanyName();
                                    loginDto.meterNo = param1.getMeterNo();
                                    loginDto.utilityRefNumber = param1.getUtilityRefNo();
                                    APIClientWorker.loginSecondaryConsumer(activity, loginDto);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return null;
                            }
                        };
                        Shared.displaySupplierOptions(activity, responseDTO.ListConsumerInfo, callback);
                    } else if (returnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {
                        // The default server may return further server URLs to try in turn
                        if (loginDto.isResponseFromDefaultSumoHesUrl && responseDTO.SumoMobileApiUrlList != null && responseDTO.SumoMobileApiUrlList.size() > 0) {
                            loginDto.sumoMobileApiUrlList = responseDTO.SumoMobileApiUrlList;
                            loginDto.sumoMobileApiUrlListCounter = 0;
                            Timber.v("Number of additional URLs returned : %s", Integer.valueOf(responseDTO.SumoMobileApiUrlList.size()));
                            loginDto.sumoHesUrl = loginDto.sumoMobileApiUrlList.get(loginDto.sumoMobileApiUrlListCounter);
                            loginDto.overwriteBaseUrl = true;
                            loginDto.isResponseFromDefaultSumoHesUrl = false;
                            APIClientWorker.loginSecondaryConsumer(activity, loginDto);
                            return;
                        }
                        // Each later not-found reply advances the counter. With three URLs, counts
                        // 1 and 2 retry with those URLs; count 3 equals the size, so the walk ends
                        // with the error alert. The alert is also reached at once when loginDto
                        // holds no URL list.
                        loginDto.sumoMobileApiUrlListCounter++;
                        if (loginDto.sumoMobileApiUrlList != null && loginDto.sumoMobileApiUrlList.size() > loginDto.sumoMobileApiUrlListCounter) {
                            loginDto.sumoHesUrl = loginDto.sumoMobileApiUrlList.get(loginDto.sumoMobileApiUrlListCounter);
                            APIClientWorker.loginSecondaryConsumer(activity, loginDto);
                            return;
                        }
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    } else {
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    }
                }
            }
        };
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
