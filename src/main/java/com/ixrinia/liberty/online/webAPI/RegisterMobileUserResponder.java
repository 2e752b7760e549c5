/*
 * Handles an accepted register-mobile-user response for a consumer login, which is the only case
 * where the owner has a loginDto and this class is chosen. After validation it branches on the
 * return code. Success prepares static OTPActivitySumo fields and moves to that activity. Multiple
 * records let the user pick a supplier. Consumer-not-found walks a list of alternative server URLs
 * and retries loginConsumer. owner.loginDto is one object shared by every retry, so changes to its
 * URL list, counter and flags carry over between calls.
 */
package com.ixrinia.liberty.online.webAPI;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;

import retrofit2.Response;

import timber.log.Timber;

class RegisterMobileUserResponder implements Runnable {
    final RegisterMobileUserCallback owner;

    final Response httpResponse;

    RegisterMobileUserResponder(RegisterMobileUserCallback owner, Response response) {
        this.owner = owner;
        this.httpResponse = response;
    }

    @Override
    public void run() {
        //Get the information from response object
        RegisterMobileUserResponse response = httpResponse.body() != null ? (RegisterMobileUserResponse) httpResponse.body() : new RegisterMobileUserResponse();

        // Unlike the vend responders, no silent flag is passed here.
        ApiResponseValidator validationResult = APIClientWorker.responseValidator(httpResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.activity);

        AppUserDTO appUserDto;

        if (validationResult.IsContinue) {
            // A null ReturnCode shows the status description but leaves the progress dialog up.
            if (validationResult.ReturnCode != null) {
                switch (validationResult.ReturnCode) {

                    // All three codes take the same path, so an OTP that was already sent proceeds
                    // like a fresh one.
                    case Success, Authentication_Mobile_Otp_Sent, Authentication_Mobile_Otp_Already_Sent -> {
                        // Only the first consumer record is used. An empty or missing list
                        // dismisses the progress dialog and shows an alert.
                        if (response.ListConsumerInfo != null && response.ListConsumerInfo.size() > 0) {
                            ConsumerAppUserInfo consumerAppUserInfo = response.ListConsumerInfo.get(0);

                            // The service point number is passed encrypted and the meter number is
                            // passed as is.
                            var isServicePointNumberDuplicate = AppController.IsServicePointNumberAndMeterNumberExists(new Encryption().encrypt(consumerAppUserInfo.getServicePointNo()), consumerAppUserInfo.getMeterNo());
                            
                            if (isServicePointNumberDuplicate) {
                                // A duplicate stops here without dismissing the progress dialog or
                                // starting the next activity.
                                Shared.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_duplicate_service_point_no));
                            } else {
                                // A new response is built carrying only AppRequestID and the
                                // consumer list. The static fields are set before the next
                                // activity starts.
                                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
                                OTPActivitySumo.registerMobileUserResponse.AppRequestID = response.AppRequestID;
                                OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo = response.ListConsumerInfo;

                                appUserDto = new AppUserDTO();

                                appUserDto.phoneNo = owner.loginDto.mobileNo;
                                appUserDto.appUserType = Enums.AppUserType.RegisteredConsumer;

                                appUserDto.sumoHesUrl = owner.loginDto.sumoHesUrl;

                                //Keep the meter number since the user is mocked
                                if (Constants.IS_MOCK_API) {
                                    appUserDto.meterNo = owner.loginDto.meterNo;
                                }

                                OTPActivitySumo.appUserDTO = appUserDto;
                                Shared.dismissProgressMessage(owner.activity);

                                // Stores the first record's supply type value as a long under
                                // "SupplyType".
                                SharedPreferences prefs = owner.activity.getSharedPreferences("Bihar Telrarex Smart Meter", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editPref = prefs.edit();
                                editPref.putLong("SupplyType", response.ListConsumerInfo.get(0).getSupplyType().getValue());
                                editPref.apply();

                                Shared.callNextActivity(owner.activity, OTPActivitySumo.class, true);
                            }
                        } else {
                            Shared.dismissProgressMessage(owner.activity);
                            Shared.showAlertDialog(owner.activity, owner.activity.getString(R.string.serverNotResponding));
                        }
                    }

                    // No progress dismissal here. SupplierOptionCallback copies the chosen record
                    // into loginDto and calls loginConsumer again.
                    case Multiple_Records_Found -> {
                        var supplierOptionCallback = new SupplierOptionCallback(this);

                        Shared.displaySupplierOptions(owner.activity, response.ListConsumerInfo, supplierOptionCallback);
                    }

                    case Authentication_Failed -> {
                        Shared.dismissProgressMessage(owner.activity);
                        Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validationResult.XStatusCode));
                    }

                    // Example: the default URL replies with three URLs. The counter is set to 0
                    // and URL 0 is tried. Each further not-found raises the counter to 1 and then
                    // 2, trying those URLs. At 3 the counter is no longer below the size, so the
                    // code falls through to the callback or the alert.
                    case MobileApp_Consumer_Not_Found -> {
                        //If the default url returned additional ones, use those,
                        //otherwise increment the index and try the next url in the api url list
                        if(owner.loginDto.isResponseFromDefaultSumoHesUrl
                                && response.SumoMobileApiUrlList != null && response.SumoMobileApiUrlList.size() > 0) {
                            owner.loginDto.sumoMobileApiUrlList = response.SumoMobileApiUrlList;
                            owner.loginDto.sumoMobileApiUrlListCounter = 0;

                            Timber.v("Number of additional URLs returned : %s", owner.loginDto.sumoMobileApiUrlList.size());

                            owner.loginDto.sumoHesUrl = owner.loginDto.sumoMobileApiUrlList.get(owner.loginDto.sumoMobileApiUrlListCounter);
                            // isResponseFromDefaultSumoHesUrl is cleared, so the list is replaced
                            // only once. overwriteBaseUrl is set only on this first switch.
                            owner.loginDto.overwriteBaseUrl = true;
                            owner.loginDto.isResponseFromDefaultSumoHesUrl = false;

                            APIClientWorker.loginConsumer(owner.activity, owner.loginDto, owner.callback);

                            return;
                        }

                        // The counter is raised even when no URL list exists, and then the size
                        // check fails.
                        owner.loginDto.sumoMobileApiUrlListCounter++;

                        if(owner.loginDto.sumoMobileApiUrlList != null
                            && owner.loginDto.sumoMobileApiUrlList.size() > owner.loginDto.sumoMobileApiUrlListCounter) {
                            owner.loginDto.sumoHesUrl = owner.loginDto.sumoMobileApiUrlList.get(owner.loginDto.sumoMobileApiUrlListCounter);

                            APIClientWorker.loginConsumer(owner.activity, owner.loginDto, owner.callback);

                            return;
                        }

                        // When every URL is exhausted, loginDto goes to the callback if there is
                        // one, which matches the onFailure path when a service point number is
                        // set.
                        if(owner.callback != null) {
                            owner.callback.execute(owner.loginDto);
                        } else {
                            Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validationResult.XStatusCode));
                        }
                    }

                    default -> {
                        Shared.dismissProgressMessage(owner.activity);
                        Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validationResult.XStatusCode));
                    }
                }
            } else {
                Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validationResult.XStatusCode));
            }
        } else {
            // When validation says not to continue, only the progress dialog is dismissed here.
            Shared.dismissProgressMessage(owner.activity);
        }
    }
}
