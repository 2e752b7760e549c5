/*
 * Handles an accepted guest app-version response. It checks the response with
 * APIClientWorker.responseValidator and then branches on the return code. Success and optional
 * upgrade store the min and max versions through AppController and report them to the owner's
 * callback with checkResponse true. An unsupported version stores the versions and opens
 * AppVersionActivitySumo. A null or unrecognised return code shows an alert, and a Guest* runnable
 * runs when it closes. All state comes from the owning GuestAppVersionCallback.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;

import retrofit2.Response;

class GuestAppVersionResponseRunnable implements Runnable {
    final GuestAppVersionCallback owner;
    final Response apiResponse;

    GuestAppVersionResponseRunnable(final GuestAppVersionCallback owner, final Response apiResponse) {
        this.owner = owner;
        this.apiResponse = apiResponse;
    }

    @Override
    public void run() {
        final MobileAppVersionResponse response;
        // An empty body becomes a new MobileAppVersionResponse, so the getters below need no null
        // check.
        if (apiResponse.body() != null) {
            response = (MobileAppVersionResponse) apiResponse.body();
        } else {
            response = new MobileAppVersionResponse();
        }

        final ApiResponseValidator validateResponse = APIClientWorker.responseValidator(this.apiResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
        // When the validator says not to continue, nothing is reported to the callback from here.
        if (validateResponse.IsContinue) {
            if (validateResponse.ReturnCode == null) {
                // The alert shows the description for XStatusCode. On close,
                // GuestVersionNoReturnCodeRunnable reports checkResponse false.
                Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), new GuestVersionNoReturnCodeRunnable(this));
            } else {
                switch (validateResponse.ReturnCode) {
                    case Success:
                    case MobileApp_Optional_Upgrade_New_Version:
                        AppController.UpdateAppVersionStatus(response.getMinAppVersion(), response.getMaxAppVersion(), validateResponse.ReturnCode.getValue(), response.isShowUpdatePrompt());
                        final AppStatusCallback appStatusCallback = new AppStatusCallback();
                        appStatusCallback.checkResponse = true;
                        appStatusCallback.callback = this.owner.onComplete;
                        appStatusCallback.minAppVersion = response.getMinAppVersion();
                        appStatusCallback.maxAppVersion = response.getMaxAppVersion();
                        appStatusCallback.showUpdatePrompt = response.isShowUpdatePrompt();
                        // The owner's callback is used without a null check, so this branch needs
                        // it to be set.
                        this.owner.callback.execute(appStatusCallback);
                        break;

                    case MobileApp_Version_Not_Supported: // App version expired
                        AppController.UpdateAppVersionStatus(response.getMinAppVersion(), response.getMaxAppVersion(), validateResponse.ReturnCode.getValue(), response.isShowUpdatePrompt());
                        // This path opens the version screen and reports nothing to the callback.
                        Shared.callNextActivity(this.owner.activity, AppVersionActivitySumo.class, true);
                        break;
                    default:
                        // Any other return code shows an alert. On close,
                        // GuestVersionUnknownCodeRunnable opens the version screen.
                        Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), new GuestVersionUnknownCodeRunnable(this));
                        break;
                }
            }
        }
    }
}
