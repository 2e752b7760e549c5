/*
 * Handles the Retrofit result of OTP verification and sends the user to a screen chosen by the
 * validated return code. Accepted HTTP responses go through APIClientWorker.responseValidator. On
 * success the session is stored through AppController, the app user is reset, and a dashboard is
 * opened; Utils.isPackageZalbeRel chooses which one. A mismatched OTP or failed authentication
 * only shows the server's message. An expired OTP reopens OTPActivitySumo with an is_expired flag
 * once the alert is dismissed. An already-verified OTP leads back to a login or add-account
 * screen. Any other code reopens OTPActivitySumo. Network failures and unaccepted HTTP codes show
 * an alert with no follow-up action.
 */
package com.telrarex.liberty.online.webAPI;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.LoginConsumerActivitySumo;
import com.telrarex.liberty.online.activity.OTPActivitySumo;
import com.telrarex.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.telrarex.liberty.online.appDTO.ApiResponseValidator;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.common.HTTPCodes;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.telrarex.TelrarexDashboardActivity;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.VerifyOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VerifyOtpCallback implements Callback<VerifyOtpResponse> {

    final VerifyOtpRequest request;
    final Activity hostActivity;
    /**
     * User data saved together with the verified response when the session is stored.
     */
    final AppUserDTO appUser;

    VerifyOtpCallback(VerifyOtpRequest request, Activity hostActivity, AppUserDTO appUser) {
        this.request = request;
        this.hostActivity = hostActivity;
        this.appUser = appUser;
    }

    @Override
    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A message containing "timed out" shows connectionTimeOut; a null, empty or other message
        // shows serverNotResponding, and no navigation follows.
        Shared.showAlertDialog(hostActivity, (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) ? hostActivity.getString(R.string.connectionTimeOut) : hostActivity.getString(R.string.serverNotResponding));
    }

    @Override
    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> response) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // A missing body is replaced by an empty response, so the session insert always
                // receives an object.
                VerifyOtpResponse result = response.body() != null ? response.body() : new VerifyOtpResponse();
                // The request's registration ID and the current user type take part in validation;
                // when IsContinue is false nothing below runs.
                ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), hostActivity);
                if (apiResponseValidator.IsContinue) {
                    ApiEnums.ReturnCodes returnCode = apiResponseValidator.ReturnCode;
                    if (returnCode == ApiEnums.ReturnCodes.Success) {
                        // The session is stored with the request ID before the user is reset and
                        // before the progress message is dismissed and the dashboard opened.
                        AppController.InsertAndUpdateAppUserSession(appUser, result, request.getAppRequestID());
                        AppController.ResetAppUser(true);
                        Shared.dismissProgressMessage(hostActivity);
                        Shared.callNextActivity(hostActivity, (Utils.isPackageZalbeRel(hostActivity)) ? TelrarexDashboardActivity.class : OnlineConsumerDashboardActivity.class, true);
                    } else if (returnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch
                            || returnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
                        // These two codes get no dismiss action, so no screen change follows the
                        // message.
                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity, apiResponseValidator.XStatusCode));
                    } else if (returnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                        Runnable onDismiss = new Runnable() {
                            @Override
                            public void run() {
                                Bundle b = new Bundle();
                                // The reopened OTP screen receives is_expired set to true; other
                                // routes back to it pass no bundle.
                                b.putBoolean("is_expired", true);
                                Shared.callNextActivity(hostActivity, OTPActivitySumo.class, true, b);
                            }
                        };
                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity, apiResponseValidator.XStatusCode), onDismiss);
                    } else if (returnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
                        Runnable onAlertDismiss = new Runnable() {
                            @Override
                            public void run() {
                                // The static isAddMore flag chooses
                                // AddMoreConsumerAccountActivitySumo when true and
                                // LoginConsumerActivitySumo otherwise.
                                Shared.callNextActivity(hostActivity, BaseSessionActivity.isAddMore ? AddMoreConsumerAccountActivitySumo.class : LoginConsumerActivitySumo.class, true);
                            }
                        };
                        // A fixed string resource is shown here instead of the description for the
                        // status code.
                        Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.error_otp_already_verified), onAlertDismiss);
                    } else {
                        Runnable onDismiss1 = new Runnable() {
                            @Override
                            public void run() {
                                Shared.callNextActivity(hostActivity, OTPActivitySumo.class, true);
                            }
                        };
                        // Every remaining return code shows its description and then reopens the
                        // OTP screen without the expired flag.
                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity, apiResponseValidator.XStatusCode), onDismiss1);
                    }
                }
            }
        };

        int statusCode = response.code();
        // Unaccepted HTTP codes show only their HTTP description; no progress dismissal or
        // navigation happens in that branch.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
