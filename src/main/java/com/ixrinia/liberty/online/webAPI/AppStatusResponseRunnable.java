/*
 * Handles an accepted app status response by validating it and acting on the return code. Some
 * codes finish at once: they store version or user details and report success through
 * executeAppStatusCallBack, or they open the version screen. Other codes show a dialog whose
 * dismissal runs one of the small runnables in this package, each of which reaches back through
 * owner to the original callback and runnable. Nothing happens when the validator does not allow
 * continuing.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

class AppStatusResponseRunnable implements Runnable {

    final AppStatusResponseCallback owner;
    final Response retrofitResponse;

    AppStatusResponseRunnable(final AppStatusResponseCallback owner, final Response response) {
        this.owner = owner;
        this.retrofitResponse = response;
    }

    @Override
    public void run() {

        final AppStatusResponse appStatusResponse = this.retrofitResponse.body() != null
                ? (AppStatusResponse) this.retrofitResponse.body()
                : new AppStatusResponse();

        // The session's user type is used both for validation and for every user-type branch
        // below.
        final ApiResponseValidator validator = APIClientWorker.responseValidator(this.retrofitResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);

        if (validator.IsContinue) {

            final String description;
            final Runnable runnable;

            // A null return code skips the switch and shows the status description, with
            // NullResponseRunnable reporting failure on dismissal.
            if (validator.ReturnCode != null) {

                switch (validator.ReturnCode) {

                    case ERR_Consumer_Not_Found:

                        Runnable deleteConsumerRunnable = null;

                        // Consumers get a dialog that deletes the consumer, and installers one
                        // that deletes the installer. Any other user type gets no dialog. With no
                        // session user type, the dialog instead reports an unchecked status
                        // through ReportAppStatusRunnable.
                        if (BaseSessionActivity.getAppUserType() != null) {
                            switch (BaseSessionActivity.getAppUserType()) {
                                case RegisteredConsumer:
                                case SecondaryConsumer:
                                    deleteConsumerRunnable = new DeleteConsumerRunnable(this);
                                    break;
                                case Installer:
                                    deleteConsumerRunnable = new DeleteInstallerRunnable(this);
                                default:
                                    break;
                            }
                        } else {
                            Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validator.XStatusCode), new ReportAppStatusRunnable(this));
                        }
                        if (deleteConsumerRunnable != null){
                            Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validator.XStatusCode), deleteConsumerRunnable);
                        }
                        // Returning here keeps the shared dialog at the end from being shown a
                        // second time.
                        return;

                    case Authentication_User_AC_Expired:

                        // An installer's account is flagged as expired before the failure dialog
                        // is shown.
                        if (BaseSessionActivity.getAppUserType() != null && BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                            AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                        }

                        description = Shared.getDescriptionByXStatusCode(this.owner.activity, validator.XStatusCode);
                        runnable = new AppStatusFailureRunnable(this);

                        break;

                    case ERR_Consumer_Disabled:
                    case ERR_Consumer_No_Meter_Linked:
                    case ERR_Consumer_TempConnection_Expired:

                        // These codes still save the returned user data and report a successful
                        // check, so the caller receives the response.
                        AppController.UpdateUserDetails(appStatusResponse.getAppData(), this.owner.appRegistrationId);

                        APIClientWorker.executeAppStatusCallBack(true, this.owner.runnable, this.owner.callback, appStatusResponse);
                        return;

                    case Success:

                        // Clears the installer expired flag that the expired-account case sets.
                        if (BaseSessionActivity.getAppUserType() != null && BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                            AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), false);
                        }
                        // falls through: a successful status also stores the version and user details

                    case MobileApp_Optional_Upgrade_New_Version:

                        // Stores the return code's value next to the version range and prompt
                        // flag, so Success and optional-upgrade are recorded differently.
                        AppController.UpdateAppVersionStatus(appStatusResponse.getMinAppVersion(), appStatusResponse.getMaxAppVersion(), validator.ReturnCode.getValue(), appStatusResponse.isShowUpdatePrompt());
                        AppController.UpdateUserDetails(appStatusResponse.getAppData(), this.owner.appRegistrationId);

                        APIClientWorker.executeAppStatusCallBack(true, this.owner.runnable, this.owner.callback, appStatusResponse);
                        return;

                    case MobileApp_Version_Not_Supported:

                        // An unsupported version saves the version data and opens the version
                        // activity; the callback is not reported on this path.
                        AppController.UpdateAppVersionStatus(appStatusResponse.getMinAppVersion(), appStatusResponse.getMaxAppVersion(), validator.ReturnCode.getValue(), appStatusResponse.isShowUpdatePrompt());
                        Shared.callNextActivity(this.owner.activity, AppVersionActivitySumo.class, true);

                        return;

                    default:

                        description = Shared.getDescriptionByXStatusCode(this.owner.activity, validator.XStatusCode);
                        runnable = new AppStatusDefaultRunnable(this);

                }

            } else {

                description = Shared.getDescriptionByXStatusCode(this.owner.activity, validator.XStatusCode);
                runnable = new NullResponseRunnable(this);
            }

            // Reached only from the expired-account, default and null-return-code branches, and
            // each of them assigns both description and runnable.
            Shared.showAlertDialog(this.owner.activity, description, runnable);
        }
    }
}
