/*
 * Handles an accepted secondary consumer login response once APIClientWorker.responseValidator
 * approves it. Success and both OTP-sent codes check the first returned consumer for a duplicate;
 * otherwise they stage data on OTPActivitySumo and open that screen. Multiple matches let the user
 * pick a supplier. Consumer-not-found walks through alternative API URLs, retrying the login each
 * time, and other codes show an alert. The loginDto held by the owning
 * SecondaryConsumerLoginCallback is passed to every retry, so its URL list, counter and flags
 * carry over from one attempt to the next.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class SecondaryConsumerLoginResponseRunnable implements Runnable {
    final SecondaryConsumerLoginCallback callback;
    final Response httpResponse;

    SecondaryConsumerLoginResponseRunnable(SecondaryConsumerLoginCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }


    @Override
    public void run() {

        RegisterMobileUserResponse response;
        // A null body is replaced with an empty RegisterMobileUserResponse so later field reads
        // have an object to work on.
        if (httpResponse.body() != null) {
            response = (RegisterMobileUserResponse) httpResponse.body();

        } else {
            response = new RegisterMobileUserResponse();
        }


        ApiResponseValidator responseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);
        if (responseValidator.IsContinue) {

            if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success || responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent || responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {

                // With no consumer info the method returns at once and takes no further action.
                if (response.ListConsumerInfo == null || response.ListConsumerInfo.size() <= 0)
                    return;

                // Only the first returned consumer is checked and carried forward.
                ConsumerAppUserInfo consumerAppUserInfo = response.ListConsumerInfo.get(0);

                Encryption encryption = new Encryption();

                // Service point and meter numbers are encrypted before the existence check, so the
                // lookup compares encrypted values.
                String ServicePointNumber_Enc = encryption.encrypt(consumerAppUserInfo.getServicePointNo());

                String MeterNumber_Enc = encryption.encrypt(consumerAppUserInfo.getMeterNo());

                boolean isDuplicate = AppController.IsServicePointNumberAndMeterNumberExists(ServicePointNumber_Enc, MeterNumber_Enc);

                if (isDuplicate) {
                    Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_duplicate_service_point_no));
                    return;
                }

                // A fresh response object keeps only AppRequestID and ListConsumerInfo; this
                // static field and appUserDTO below are assigned before the OTP activity is
                // started.
                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();

                OTPActivitySumo.registerMobileUserResponse.AppRequestID = response.AppRequestID;

                OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo = response.ListConsumerInfo;

                AppUserDTO appUserDTO = new AppUserDTO();

                appUserDTO.phoneNo = callback.loginDto.mobileNo;

                appUserDTO.appUserType = Enums.AppUserType.SecondaryConsumer;

                appUserDTO.sumoHesUrl = callback.loginDto.sumoHesUrl;

                OTPActivitySumo.appUserDTO = appUserDTO;

                Shared.dismissProgressMessage(callback.activity);

                Shared.callNextActivity(callback.activity, OTPActivitySumo.class, true);

            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Multiple_Records_Found) {

                // When several records match, the user picks one and
                // SecondaryConsumerSupplierOptionCallback retries the login with it.
                IAnonymousCallback selectSupplierCallback = new SecondaryConsumerSupplierOptionCallback(this);

                Shared.displaySupplierOptions(callback.activity, response.ListConsumerInfo, selectSupplierCallback);

            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {


                // Only a response from the default URL may supply a new URL list; that list
                // replaces any previous one and the counter restarts at 0.
                if (callback.loginDto.isResponseFromDefaultSumoHesUrl) {

                    if (response.SumoMobileApiUrlList != null && response.SumoMobileApiUrlList.size() > 0) {

                        callback.loginDto.sumoMobileApiUrlList = response.SumoMobileApiUrlList;
                        callback.loginDto.sumoMobileApiUrlListCounter = 0;
                        Timber.v("Number of additional URLs returned : %s", callback.loginDto.sumoMobileApiUrlList.size());
                        callback.loginDto.sumoHesUrl = callback.loginDto.sumoMobileApiUrlList.get(callback.loginDto.sumoMobileApiUrlListCounter);
                        callback.loginDto.overwriteBaseUrl = true;
                        // Clearing the flag makes later not-found responses advance the counter
                        // instead of reloading the list.
                        callback.loginDto.isResponseFromDefaultSumoHesUrl = false;
                        APIClientWorker.loginSecondaryConsumer(callback.activity, callback.loginDto);
                        return;
                    }
                }
                // Example: a list of three URLs A, B, C. The first retry uses A at index 0. If A
                // also reports not found, the counter becomes 1 and B is tried, then 2 for C.
                // After C it becomes 3, which is not below the size 3, so the not-found alert is
                // shown.
                callback.loginDto.sumoMobileApiUrlListCounter++;
                if (callback.loginDto.sumoMobileApiUrlList != null && callback.loginDto.sumoMobileApiUrlList.size() > callback.loginDto.sumoMobileApiUrlListCounter) {
                    callback.loginDto.sumoHesUrl = callback.loginDto.sumoMobileApiUrlList.get(callback.loginDto.sumoMobileApiUrlListCounter);
                    APIClientWorker.loginSecondaryConsumer(callback.activity, callback.loginDto);
                } else {
                    Shared.dismissProgressMessage(callback.activity);
                    Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode));
                }
            } else {
                Shared.dismissProgressMessage(callback.activity);
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode));
            }
        }
    }

}
