/*
 * Handles an accepted reply to an installer mobile registration call, and when an OTP is sent it
 * fills the OTP screen's static fields and opens that screen. When the consumer is not found, it
 * walks a list of alternative API URLs. A reply from the default URL may supply that list, and
 * each later not-found reply advances a counter kept in the callback's dto, calling
 * APIClientWorker.loginInstaller again with the next URL. The progress message is dismissed only
 * when a final screen or alert is reached, so it stays up across retries.
 */
package com.telrarex.liberty.online.webAPI;

import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.OTPActivitySumo;
import com.telrarex.liberty.online.appDTO.ApiResponseValidator;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class RegisterMobileUserResponseRunnable implements Runnable {
    final RegisterMobileUserCallback callback;
    final Response httpResponse;

    RegisterMobileUserResponseRunnable(RegisterMobileUserCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {
        RegisterMobileUserResponse response;
        // A missing body is replaced by an empty response so the field reads below see default
        // values instead of a null reference.
        if (httpResponse.body() != null) {
            response = (RegisterMobileUserResponse) httpResponse.body();
        } else {
            response = new RegisterMobileUserResponse();
        }

        ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);

        // When the validator says not to continue, this method does nothing further.
        if (apiResponseValidator.IsContinue) {
            // Success and both OTP-sent codes are treated alike and lead to the OTP screen.
            if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success || apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent || apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {
                // Only AppRequestID is carried over from the reply, copied into a fresh object
                // that is kept in a static field of the OTP screen and set before that screen
                // opens.
                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
                OTPActivitySumo.registerMobileUserResponse.AppRequestID = response.AppRequestID;

                // Records the installer credentials and the HES URL that produced this reply,
                // which may be one of the alternative URLs rather than the default.
                AppUserDTO appUserDTO = new AppUserDTO();
                appUserDTO.phoneNo = callback.dto.mobileNo;
                appUserDTO.installerUserId = callback.dto.userId;
                appUserDTO.installerPassword = callback.dto.password;
                appUserDTO.appUserType = Enums.AppUserType.Installer;
                appUserDTO.sumoHesUrl = callback.dto.sumoHesUrl;
                OTPActivitySumo.appUserDTO = appUserDTO;
                Shared.dismissProgressMessage(callback.activity);
                Shared.callNextActivity(callback.activity, OTPActivitySumo.class, true);
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {
                if (callback.dto.isResponseFromDefaultSumoHesUrl) {

                    // From the default URL, an absent or empty list skips this block and drops to
                    // the counter step below; with no stored list to advance through, the error
                    // alert is shown.
                    if (response.SumoMobileApiUrlList != null && response.SumoMobileApiUrlList.size() > 0) {

                        callback.dto.sumoMobileApiUrlList = response.SumoMobileApiUrlList;
                        callback.dto.sumoMobileApiUrlListCounter = 0;
                        Timber.v("Number of additional URLs returned : %s", callback.dto.sumoMobileApiUrlList.size());

                        callback.dto.sumoHesUrl = callback.dto.sumoMobileApiUrlList.get(callback.dto.sumoMobileApiUrlListCounter);
                        callback.dto.overwriteBaseUrl = true;
                        callback.dto.isResponseFromDefaultSumoHesUrl = false;
                        // Returning here keeps the increment below from running, which would
                        // otherwise skip index 0 of the new list.
                        APIClientWorker.loginInstaller(callback.activity, callback.dto);
                        return;
                    }
                }
                // Try the next additional URL, if any is left
                callback.dto.sumoMobileApiUrlListCounter++;

                // Example with three URLs: the default reply stores them and tries index 0;
                // further not-found replies move the counter to 1, then 2; after index 2 fails the
                // counter becomes 3, 3 > 3 is false, and the error alert ends the attempt.
                if (callback.dto.sumoMobileApiUrlList != null && callback.dto.sumoMobileApiUrlList.size() > callback.dto.sumoMobileApiUrlListCounter) {
                    callback.dto.sumoHesUrl = callback.dto.sumoMobileApiUrlList.get(callback.dto.sumoMobileApiUrlListCounter);
                    APIClientWorker.loginInstaller(callback.activity, callback.dto);
                } else {
                    Shared.dismissProgressMessage(callback.activity);
                    Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
                }
            } else {
                // Any other return code ends the attempt with alert text looked up from the
                // validator's X status code.
                Shared.dismissProgressMessage(callback.activity);
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
            }
        }
    }
}
