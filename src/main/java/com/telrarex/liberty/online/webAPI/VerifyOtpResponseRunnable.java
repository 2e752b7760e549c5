/*
 * Interprets an accepted OTP verification reply for an installer once APIClientWorker's validator
 * lets it continue. A success saves the session from the callback's user DTO and the reply, resets
 * the app user and opens the installer dashboard. A mismatch or failed authentication only shows
 * an alert, leaving the user on the current screen. Other codes show an alert carrying a follow-up
 * runnable for already verified, expired, or any other code; each runnable gets this object so it
 * can reach the callback's activity.
 */
package com.telrarex.liberty.online.webAPI;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.InstallerDashboardActivity;
import com.telrarex.liberty.online.appDTO.ApiResponseValidator;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

class VerifyOtpResponseRunnable implements Runnable {

    final InstallerVerifyOtpCallback callback;
    final Response httpResponse;

    VerifyOtpResponseRunnable(InstallerVerifyOtpCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {
        // A null body becomes an empty response, so the session save still receives an object.
        VerifyOtpResponse response = httpResponse.body() != null ? (VerifyOtpResponse) httpResponse.body() : new VerifyOtpResponse();
        // Now continue and validate the API response
        ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);

        if (apiResponseValidator.IsContinue) {
            if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                // Now update the database for this user
                AppController.InsertAndUpdateAppUserSession(callback.appUserDto, response, callback.request.getAppRequestID());
                AppController.ResetAppUser(true);

                // Now open the next activity [Dashboard]
                Shared.dismissProgressMessage(callback.activity);
                Shared.callNextActivity(callback.activity, InstallerDashboardActivity.class, true);
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch || apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
                // Show the error
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
                // This alert uses a fixed string resource instead of the X status description used
                // by the other branches.
                Runnable runnable = new OtpAlreadyVerifiedRunnable(this);
                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_already_verified), runnable);
            } else {
                // Show the error
                // In case OTP has expired, then we will take the user back to the previous OTP screen to send another OTP
                Runnable runnable;
                // Every unmatched code other than expiry goes to the retry runnable, which reopens
                // the OTP screen without the expired flag.
                if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                    runnable = new OtpExpiredRunnable(this);
                } else {
                    runnable = new OtpRetryRunnable(this);
                }
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), runnable);
            }
        }
    }
}
