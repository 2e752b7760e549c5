/*
 * Applies an accepted launch app-status response after APIClientWorker.responseValidator allows
 * it. Optional upgrade and three tolerated consumer errors break out of the switch. They reach a
 * shared tail that stores user details and reports true. Success does the same work inline and
 * returns. The other handled codes return early and hand control to an alert or another activity
 * instead. Alerts close through Launch* runnables that all point back to the owning
 * LaunchAppStatusCallback.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;

import retrofit2.Response;

class LaunchAppStatusResponseRunnable implements Runnable {
    final LaunchAppStatusCallback owner;
    final Response apiResponse;

    LaunchAppStatusResponseRunnable(final LaunchAppStatusCallback owner, final Response apiResponse) {
        this.owner = owner;
        this.apiResponse = apiResponse;
    }

    @Override
    public void run() {
        final AppStatusResponse response;
        // An empty body becomes a new AppStatusResponse, so the getters below need no null check.
        if (apiResponse.body() != null) {
            response = (AppStatusResponse) apiResponse.body();
        } else {
            response = new AppStatusResponse();
        }
        
        final ApiResponseValidator validateResponse = APIClientWorker.responseValidator(apiResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
        // When the validator says not to continue, nothing is reported from here.
        if (validateResponse.IsContinue) {
            if (validateResponse.ReturnCode == null) {
                // A null return code shows the XStatusCode description.
                // LaunchStatusNoReturnCodeRunnable runs when the alert closes.
                Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), new LaunchStatusNoReturnCodeRunnable(this));
            } else {
                switch (validateResponse.ReturnCode) {
                    case MobileApp_Optional_Upgrade_New_Version: // Newer version is available, saving min/max versions.

                        AppController.UpdateAppVersionStatus(response.getMinAppVersion(), response.getMaxAppVersion(), validateResponse.ReturnCode.getValue(), response.isShowUpdatePrompt());

                        // The break goes on to the shared tail below, which stores user details
                        // and reports true.
                        break;

                    case MobileApp_Version_Not_Supported: // App version expired
                        AppController.UpdateAppVersionStatus(response.getMinAppVersion(), response.getMaxAppVersion(), validateResponse.ReturnCode.getValue(), response.isShowUpdatePrompt());
                        Shared.callNextActivity(this.owner.activity, AppVersionActivitySumo.class, true);
                        // The return skips the tail. The user goes to the version screen and no
                        // status callback is made.
                        return;

                    case Authentication_User_AC_Expired: // Expire Installer registration
                        // Only installers have their expired flag set. Other user types just see
                        // the alert.
                        if (BaseSessionActivity.getAppUserType() != null && BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                            AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                        }

                        Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), new LaunchStatusExpiredRunnable(this));
                        // The return skips the tail. LaunchStatusExpiredRunnable takes over when
                        // the alert closes.
                        return;

                    case Success: // All is OK.
                        // revert from expiry
                        if (BaseSessionActivity.getAppUserType() != null && BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                            AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), false);
                        }
                        AppController.UpdateAppVersionStatus(response.getMinAppVersion(), response.getMaxAppVersion(), validateResponse.ReturnCode.getValue(), response.isShowUpdatePrompt());
                        // appRegistrationId comes from the request that started this call.
                        AppController.UpdateUserDetails(response.getAppData(), this.owner.appRegistrationId);
                        APIClientWorker.executeAppStatusCallBack(true, this.owner.onComplete, this.owner.callback, response);
                        // The return stops the shared tail from storing user details and reporting
                        // a second time.
                        return;

                    case ERR_Consumer_Not_Found: { // Consumer deleted, leading to local dash board
                        Runnable deleteAction = null;
                        // A switch on a null enum throws NullPointerException, so a null user type
                        // is handled in the else branch instead.
                        if (BaseSessionActivity.getAppUserType() != null) {
                            switch (BaseSessionActivity.getAppUserType()) {
                                case SecondaryConsumer:
                                case RegisteredConsumer:
                                    deleteAction = new LaunchStatusDeleteConsumerRunnable(this);
                                    break;
                                case Installer:
                                    deleteAction = new LaunchStatusDeleteInstallerRunnable(this);
                                    break;
                                // Other user types leave deleteAction null, so no alert appears
                                // and nothing is reported.
                                default:
                                    break;
                            }
                        } else {
                            // With no user type, LaunchStatusNoUserTypeRunnable reports
                            // checkResponse false once the alert closes.
                            Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), new LaunchStatusNoUserTypeRunnable(this));
                        }
                        if (deleteAction != null) {
                            Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), deleteAction);
                        }
                        return;
                    }

                    case ERR_Consumer_No_Meter_Linked: // No Meter linked to this consumer.
                    case ERR_Consumer_Disabled:
                    case ERR_Consumer_TempConnection_Expired:
                        // These codes are reported with true, just like a plain success, but they
                        // do not store version status.
                        break;

                    default:
                        // An unrecognised code shows its description.
                        // LaunchStatusUnknownCodeRunnable runs on close.
                        Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), new LaunchStatusUnknownCodeRunnable(this));
                        return;
                }

                // Optional upgrade and the tolerated error codes still refresh the stored user details.
                AppController.UpdateUserDetails(response.getAppData(), this.owner.appRegistrationId);
                // The response is passed on as well, so the receiver can read its data.
                APIClientWorker.executeAppStatusCallBack(true, this.owner.onComplete, this.owner.callback, response);
            }
        }
    }
}
