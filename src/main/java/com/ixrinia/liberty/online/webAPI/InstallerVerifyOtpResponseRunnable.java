/*
 * Acts on a validated installer OTP-verification response. On Success it stores the session for
 * the callback's appUser using the request's AppRequestID, resets the app user, dismisses the
 * progress message and opens InstallerDashboardActivity. An OTP mismatch or a failed
 * authentication only shows a dialog and starts no navigation. Every other non-success code shows
 * a dialog carrying a runnable that calls Utils.backToLogout.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

class InstallerVerifyOtpResponseRunnable implements Runnable {
    final Response httpResponse;
    final InstallerVerifyOtpCallback callback;

    InstallerVerifyOtpResponseRunnable(InstallerVerifyOtpCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {
        // A null body is replaced by an empty VerifyOtpResponse, so the session update below
        // always receives an object.
        VerifyOtpResponse response = (httpResponse.body() != null) ? ((VerifyOtpResponse) httpResponse.body()) : new VerifyOtpResponse();
        ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);
        if (apiResponseValidator.IsContinue) {
            if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                // The steps run in this order: the session is inserted or updated from the
                // response, then the app user is reset, and only then is the dashboard started
                // with the flag set to true.
                AppController.InsertAndUpdateAppUserSession(callback.appUser, response, callback.request.getAppRequestID());
                AppController.ResetAppUser(true);
                Shared.dismissProgressMessage(callback.activity);
                Shared.callNextActivity(callback.activity, InstallerDashboardActivity.class, true);
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch) {
                // Unlike the consumer flow, a mismatch here shows the server's XStatusCode
                // description rather than a fixed string, and no logout follows.
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Utils.backToLogout(callback.activity, true);
                    }
                };
                    // The already-verified case uses a fixed string resource instead of the
                    // XStatusCode description.
                    Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_already_verified), runnable);

            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));

            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Utils.backToLogout(callback.activity, true);
                    }
                };
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);
            } else {
                // Any return code not matched above, for example an invalid request, also leads to
                // logout.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Utils.backToLogout(callback.activity, true);
                    }
                };
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);
            }
        }

    }
}
