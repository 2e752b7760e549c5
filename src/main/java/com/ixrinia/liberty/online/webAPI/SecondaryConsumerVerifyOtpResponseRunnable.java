/*
 * Interprets an accepted OTP verification response for a secondary consumer. Once
 * APIClientWorker.responseValidator sets IsContinue, success caches the user session, resets the
 * app user and opens a dashboard. Every other return code shows an alert. For some codes a
 * Runnable built from this object is attached to that alert and decides, through
 * callback.activity, where the user goes when it closes.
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

class SecondaryConsumerVerifyOtpResponseRunnable implements Runnable {
    final SecondaryConsumerVerifyOtpCallback callback;
    final Response httpResponse;

    SecondaryConsumerVerifyOtpResponseRunnable(SecondaryConsumerVerifyOtpCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {

        VerifyOtpResponse response = null;

        // A null body becomes an empty VerifyOtpResponse, so the session cache below always
        // receives an object.
        if (httpResponse.body() != null) {
            response = (VerifyOtpResponse) httpResponse.body();

        } else {
            response = new VerifyOtpResponse();
        }


        ApiResponseValidator responseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);
        if (responseValidator.IsContinue) {

            if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {

                //Cache AppUserSession
                AppController.InsertAndUpdateAppUserSession(callback.dto, response, callback.request.getAppRequestID());

                //Reset AppUser.
                AppController.ResetAppUser(true);

                Shared.dismissProgressMessage(callback.activity);

                Class clsCalledActivity;
                // The dashboard depends on Utils.isPackageZalbeRel for the calling activity: true
                // opens TelrarexDashboardActivity, otherwise OnlineConsumerDashboardActivity.
                if (Utils.isPackageZalbeRel(callback.activity))
                    clsCalledActivity = TelrarexDashboardActivity.class;
                else
                    clsCalledActivity = OnlineConsumerDashboardActivity.class;
                Shared.callNextActivity(callback.activity, clsCalledActivity, true);

            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch) {

                // No dismiss action is attached to the mismatch alert, so closing it leads nowhere
                // from this code.
                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_mismatch));
            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {

                Runnable onDismiss = new SecondaryConsumerOtpAlreadyVerifiedRunnable(this);
                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_already_verified), onDismiss);
            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {

                // Authentication failure uses the X status code description and, like a mismatch,
                // attaches no dismiss action.
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode));
            } else {

                Runnable onDismiss;

                // The remaining codes share one alert built from the X status code, and only the
                // close action differs. Expired reopens the OTP screen flagged as expired, and an
                // invalid request goes to the SecondaryConsumerInvalidRequestRunnable routing.
                // Anything else reopens the OTP screen for a retry.
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired)

                    onDismiss = new SecondaryConsumerOtpExpiredRunnable(this);
                else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.ERR_Invalid_Request)
                    onDismiss = new SecondaryConsumerInvalidRequestRunnable(this);
                else
                    onDismiss = new SecondaryConsumerOtpRetryRunnable(this);

                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode), onDismiss);
            }
        }
    }

}
