/*
 * Handles the installer registration response and decides between moving on to OTP entry and
 * retrying against other server URLs. On a Success, sent or already-sent code it builds an
 * AppUserDTO from the callback's installerLogin and stores it, with the new AppRequestID, in
 * static fields of OTPActivitySumo before starting that activity. On MobileApp_Consumer_Not_Found
 * it walks a URL list held in the shared installerLogin object and calls
 * APIClientWorker.loginInstaller again for each entry, so progress carries across repeated
 * callbacks through that object.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class RegisterMobileUserResponseRunnable implements Runnable {
    final Response httpResponse;
    final RegisterMobileUserCallback callback;

    RegisterMobileUserResponseRunnable(RegisterMobileUserCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {
        RegisterMobileUserResponse response = (httpResponse.body() != null) ? ((RegisterMobileUserResponse) httpResponse.body()) : new RegisterMobileUserResponse();
        ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);
        if (apiResponseValidator.IsContinue) {
            if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success || apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent || apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {
                // Only AppRequestID is taken from the server body; the stored response is
                // otherwise a fresh, empty object.
                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse(); OTPActivitySumo.registerMobileUserResponse.AppRequestID = response.AppRequestID;
                // The installer's mobile number, user ID, password and current sumoHesUrl are
                // copied into a new DTO of type Installer.
                AppUserDTO appUserDTO = new AppUserDTO(); appUserDTO.phoneNo = callback.installerLogin.mobileNo; appUserDTO.installerUserId = callback.installerLogin.userId; appUserDTO.installerPassword = callback.installerLogin.password; appUserDTO.appUserType = Enums.AppUserType.Installer; appUserDTO.sumoHesUrl = callback.installerLogin.sumoHesUrl;
                OTPActivitySumo.appUserDTO = appUserDTO;
                Shared.dismissProgressMessage(callback.activity);
                Shared.callNextActivity(callback.activity, OTPActivitySumo.class, true);
            } else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {
                // Once the list is adopted this flag is false, so later Not-Found answers skip
                // this block and advance the counter instead.
                if (callback.installerLogin.isResponseFromDefaultSumoHesUrl) {
                    // send request to same api with all active sumo urls (till we get a successful response)
                    if (response.SumoMobileApiUrlList != null && response.SumoMobileApiUrlList.size() > 0) {
                        callback.installerLogin.sumoMobileApiUrlList = response.SumoMobileApiUrlList;
                        // Example with three URLs: entry 0 is tried here, later Not-Found answers
                        // raise the counter to 1 and then 2, and at 3 the size check fails and the
                        // error dialog is shown, so each URL is tried once.
                        callback.installerLogin.sumoMobileApiUrlListCounter = 0;
                        Timber.v("Number of additional URLs returned : %s", callback.installerLogin.sumoMobileApiUrlList.size());
                        callback.installerLogin.sumoHesUrl = callback.installerLogin.sumoMobileApiUrlList.get(callback.installerLogin.sumoMobileApiUrlListCounter);

                        // overwriteBaseUrl and the cleared default flag travel with installerLogin
                        // into the next loginInstaller call.
                        callback.installerLogin.overwriteBaseUrl = true;
                        callback.installerLogin.isResponseFromDefaultSumoHesUrl = false;
                        APIClientWorker.loginInstaller(callback.activity, callback.installerLogin);
                        return;
                    }
                }

                // The counter is raised before the bounds check, so the entry just tried is
                // skipped; with a null list this falls straight through to the dialog.
                callback.installerLogin.sumoMobileApiUrlListCounter++;
                if (callback.installerLogin.sumoMobileApiUrlList != null && callback.installerLogin.sumoMobileApiUrlList.size() > callback.installerLogin.sumoMobileApiUrlListCounter) {
                    callback.installerLogin.sumoHesUrl = callback.installerLogin.sumoMobileApiUrlList.get(callback.installerLogin.sumoMobileApiUrlListCounter);
                    APIClientWorker.loginInstaller(callback.activity, callback.installerLogin);
                    return;
                }

                // Reached when no further URL remains to try.
                Shared.dismissProgressMessage(callback.activity);
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
            } else {
                Shared.dismissProgressMessage(callback.activity);
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode));
            }
        }
    }
}
