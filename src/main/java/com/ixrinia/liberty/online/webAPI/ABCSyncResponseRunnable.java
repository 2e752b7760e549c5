/*
 * Processes an accepted ABC sync response held by its owning ABCSyncCallback. It uses an empty
 * response when the body is null, copies the validator's XStatusCode into it, and then branches on
 * the validator's IsContinue flag and return code. An auto-sync updates the stored meter reading
 * row's sync status and reason and returns without any UI. A user-started sync dismisses the
 * progress message and either hands an ABCSyncAppDTO to the callback or shows a dialog.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class ABCSyncResponseRunnable implements Runnable {

    final ABCSyncCallback owner;
    /**
     * Kept as a raw Response, so the body is cast to the expected type where it is read.
     */
    final Response retrofitResponse;

    ABCSyncResponseRunnable(final ABCSyncCallback owner, final Response response){
        this.owner = owner;
        this.retrofitResponse = response;
    }

    @Override
    public void run() {

        // A null body is replaced with a new empty response, so that XStatusCode can still be
        // written and read further down.
        final ABCCodeMobileAppResponse abcCodeMobileAppResponse = this.retrofitResponse.body() != null
                ? (ABCCodeMobileAppResponse) this.retrofitResponse.body()
                : new ABCCodeMobileAppResponse();

        final ApiResponseValidator validator = APIClientWorker.responseValidator(this.retrofitResponse, this.owner.request.getAppRegistrationID(),
                this.owner.userType, this.owner.activity, this.owner.isAutoSync);

        abcCodeMobileAppResponse.XStatusCode = validator.XStatusCode;

        // When IsContinue is false the validator rejected the response, and the final else branch
        // handles it.
        if (validator.IsContinue) {

            final ABCSyncAppDTO abcSyncAppDTO = new ABCSyncAppDTO();
            abcSyncAppDTO.meterReadingTable = this.owner.meterReadingTable;
            abcSyncAppDTO.installerMeterReadingTable = this.owner.installerMeterReadingTable;

            if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {

                abcSyncAppDTO.apiResponse = abcCodeMobileAppResponse;

                // On success an auto-sync stores Sync as both the status and the reason. Consumer
                // user types update the meter reading row and Installer updates the installer row;
                // any other user type updates nothing.
                if (this.owner.isAutoSync) {
                    if (this.owner.userType == Enums.AppUserType.RegisteredConsumer || this.owner.userType == Enums.AppUserType.SecondaryConsumer) {
                        abcSyncAppDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        abcSyncAppDTO.meterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                        AppController.InsertUpdateMeterReadInformation(abcSyncAppDTO.meterReadingTable);
                    } else if (this.owner.userType == Enums.AppUserType.Installer) {
                        abcSyncAppDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        abcSyncAppDTO.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                        AppController.InsertUpdateInstallerMeterReadInformation(abcSyncAppDTO.installerMeterReadingTable);
                    }
                }

                // Auto-sync stops here, so the progress message is not touched and the callback is
                // not called.
                if (this.owner.isAutoSync) {
                    return;
                }

                Shared.dismissProgressMessage(this.owner.activity);

                // A null callback is allowed; the progress message has already been dismissed by
                // this point.
                if (this.owner.callback == null) {
                    return;
                }

                this.owner.callback.execute(abcSyncAppDTO);

            } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Database_NO_Data_Found) {

                // No-data-found shows a dialog only for user syncs. The callback is not called,
                // and the progress message is not dismissed on this branch.
                if (!this.owner.isAutoSync) {
                    Shared.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.noRecordFound));
                }

            } else {

                // Other return codes still pass the response to the callback, so it receives the
                // failed response together with its XStatusCode.
                abcSyncAppDTO.apiResponse = abcCodeMobileAppResponse;


                // The installer's expired flag depends on the session's user type, not on the
                // owner's userType field.
                if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired && BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                    AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                }

                if (this.owner.isAutoSync) {
                    // Auto-sync only logs the status description together with the request's
                    // UtrnCode, then returns.
                    Timber.v("ABC Auto-sync : %s : %s", Shared.getDescriptionByXStatusCode(this.owner.activity, abcSyncAppDTO.apiResponse.XStatusCode), this.owner.request.UtrnCode);
                    return;
                }

                Shared.dismissProgressMessage(this.owner.activity);

                if (this.owner.callback == null) {
                    return;
                }

                this.owner.callback.execute(abcSyncAppDTO);
            }

        } else {

            // When validation fails, a non-null onDismiss takes priority. An auto-sync runs it at
            // once, while a user sync shows the status description and runs it when the dialog is
            // dismissed.
            if (this.owner.onDismiss != null) {

                if (this.owner.isAutoSync){

                    this.owner.onDismiss.run();

                } else {

                    Shared.showAlertDialog(this.owner.activity,
                            Shared.getDescriptionByXStatusCode(this.owner.activity, abcCodeMobileAppResponse.XStatusCode),
                            this.owner.onDismiss);
                }

            } else if (this.owner.isAutoSync) {

                final ABCSyncAppDTO abcSyncAppDTO = new ABCSyncAppDTO();

                // Without onDismiss, an auto-sync still marks the row with status Sync but uses
                // the status description as the reason. The consumer row is checked first, so at
                // most one row is updated.
                if (this.owner.meterReadingTable != null){
                    abcSyncAppDTO.meterReadingTable = this.owner.meterReadingTable;
                    abcSyncAppDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                    abcSyncAppDTO.meterReadingTable.setReason(Shared.getDescriptionByXStatusCode(this.owner.activity, abcCodeMobileAppResponse.XStatusCode));
                    AppController.InsertUpdateMeterReadInformation(abcSyncAppDTO.meterReadingTable);
                } else if (this.owner.installerMeterReadingTable != null){
                    abcSyncAppDTO.installerMeterReadingTable = this.owner.installerMeterReadingTable;
                    abcSyncAppDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                    abcSyncAppDTO.installerMeterReadingTable.setReason(Shared.getDescriptionByXStatusCode(this.owner.activity, abcCodeMobileAppResponse.XStatusCode));
                    AppController.InsertUpdateInstallerMeterReadInformation(abcSyncAppDTO.installerMeterReadingTable);
                }

            } else {

                // A user sync without onDismiss only shows the description; the progress message
                // is not dismissed here.
                Shared.showAlertDialog(this.owner.activity,
                        Shared.getDescriptionByXStatusCode(this.owner.activity, abcCodeMobileAppResponse.XStatusCode));
            }
        }
    }
}
