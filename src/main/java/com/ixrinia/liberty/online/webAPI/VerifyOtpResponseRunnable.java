/*
 * Acts on a validated consumer OTP-verification response, reached from VerifyOtpCallback for
 * accepted status codes. On Success it saves the session for the callback's appUser with the
 * request's AppRequestID, resets the app user, dismisses the progress message and opens one of two
 * dashboards. Each failure code shows a dialog, and the runnable attached to it sets what comes
 * next: logout, the consumer login screen via LoginConsumerRunnable, a fresh OTP screen via
 * OtpActivityRunnable, or nothing. The helper runnables reach the activity through this object's
 * callback field.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.telrarex.TelrarexDashboardActivity;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

class VerifyOtpResponseRunnable implements Runnable {
    final Response httpResponse;
    final VerifyOtpCallback callback;

    VerifyOtpResponseRunnable(VerifyOtpCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {
        // An absent body becomes an empty VerifyOtpResponse, so the session update never gets
        // null.
        VerifyOtpResponse response = (httpResponse.body() != null) ? ((VerifyOtpResponse) httpResponse.body()) : new VerifyOtpResponse();
        ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);
        if (apiResponseValidator.IsContinue) {
            if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                AppController.InsertAndUpdateAppUserSession(callback.appUser, response, callback.request.getAppRequestID());
                AppController.ResetAppUser(true);
                Shared.dismissProgressMessage(callback.activity);
                // Utils.isPackageZalbeRel chooses TelrarexDashboardActivity when true and
                // OnlineConsumerDashboardActivity otherwise.
                if (Utils.isPackageZalbeRel(callback.activity)) {
                Shared.callNextActivity(callback.activity, TelrarexDashboardActivity.class, true);
                } else {
                    Shared.callNextActivity(callback.activity, OnlineConsumerDashboardActivity.class, true);
                }
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch) {
                // A mismatch shows a fixed message with no follow-up action and starts no
                // navigation, in contrast to the expired and already-verified cases.
                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_mismatch));
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Utils.backToLogout(callback.activity,true);
                    }
                };
                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_already_verified), runnable);
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
                // Failed authentication likewise shows only the server's XStatusCode description,
                // with no follow-up action.
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Utils.backToLogout(callback.activity,true);
                    }
                };
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);
            }else  if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.ERR_Invalid_Request) {

                // Already verified, expired and invalid request all end with Utils.backToLogout
                // once the dialog's action runs.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Utils.backToLogout(callback.activity,true);
                    }
                };
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);
            }else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Invalid_otp_limit_exceed) {
                    // Passing this lets LoginConsumerRunnable reach callback.activity through its
                    // owner field.
                    Runnable runnable = new LoginConsumerRunnable(this);
                    Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);}
            else{
                // Every code not matched above falls here and reopens OTPActivitySumo through the
                // dialog's action rather than logging out.
                Runnable runnable = new OtpActivityRunnable(this);
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);
            }
        }

    }
}
