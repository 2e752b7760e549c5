/*
 * Processes an accepted OTP verification response for ConsumerVerifyOtpCallback, reading its
 * request, activity and dto through owner. Once APIClientWorker.responseValidator allows
 * continuing, the return code picks the outcome. Success stores the user session, resets the app
 * user and opens a dashboard activity. Each failure code shows an alert, and some attach a
 * follow-up runnable that receives this object and runs when the dialog is dismissed.
 */
package com.ixrinia.liberty.online.webAPI;

import com.zalberel.utility.TelrarexSharedPreferenceHelper;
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

class ConsumerVerifyOtpResponseRunnable implements Runnable {
    final ConsumerVerifyOtpCallback owner;
    /**
     * Held as a raw Response, so the body must be cast to VerifyOtpResponse when read.
     */
    final Response httpResponse;


    @Override
    public void run() {
        // A missing body becomes an empty VerifyOtpResponse, so the session code below never
        // receives null.
        VerifyOtpResponse response = httpResponse.body() != null ? (VerifyOtpResponse) httpResponse.body() : new VerifyOtpResponse();
        ApiResponseValidator validator = APIClientWorker.responseValidator(httpResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.activity);
        // When the validator says not to continue, nothing is shown or stored here.
        if (validator.IsContinue) {
            if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                // The session is written from the dto, the response and the request's AppRequestID
                // before the app user is reset and the next activity is opened.
                AppController.InsertAndUpdateAppUserSession(owner.dto, response, owner.request.getAppRequestID());
                AppController.ResetAppUser(true);
                Shared.dismissProgressMessage(owner.activity);
                // The package check picks the dashboard. On the isPackageZalbeRel path,
                // UPDATE_FCM_TOKEN is set to true first.
                if (Utils.isPackageZalbeRel(owner.activity)) {
                    TelrarexSharedPreferenceHelper.getInstance(owner.activity).addBooleanValue("UPDATE_FCM_TOKEN", true);
                    Shared.callNextActivity(owner.activity, TelrarexDashboardActivity.class, true);
                } else {
                    Shared.callNextActivity(owner.activity, OnlineConsumerDashboardActivity.class, true);
                }
            } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch) {
                // A mismatch only shows the server's description, with no follow-up runnable, so
                // the user stays on the current screen.
                Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode));
            } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
                Runnable onDismiss = new ConsumerOtpAlreadyVerifiedRunnable(this);
                // Unlike the other branches, this one uses a fixed string resource instead of the
                // XStatusCode description.
                Shared.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_otp_already_verified), onDismiss);
            }
            else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {

                Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode));
            }
            else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                // Expired and limit-exceeded codes each attach their own dismiss runnable, built
                // with this object so it can reach owner's state.
                Runnable onDismiss = new ConsumerOtpExpiredRunnable(this);
                Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode), onDismiss);
            } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Invalid_otp_limit_exceed) {
                Runnable onDismiss = new ConsumerOtpLimitExceededRunnable(this);
                Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode), onDismiss);
            }

            else {
                // Any return code not matched above ends here with the retry runnable.
                Runnable onDismiss = new ConsumerOtpRetryRunnable(this);
                Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode), onDismiss);
            }
        }

    }

    ConsumerVerifyOtpResponseRunnable(ConsumerVerifyOtpCallback owner, Response response) {
        this.owner = owner;
        this.httpResponse = response;
    }
}
