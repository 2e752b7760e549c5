/*
 * Turns a validated ABC sync response into local database updates or caller notifications,
 * depending on outer.silent. In silent mode a successful sync marks the stored meter reading as
 * Sync, choosing the consumer or installer table by user type, and nothing is shown. In
 * interactive mode the progress message is dismissed and an ABCSyncAppDTO carrying both reading
 * tables and the response reaches outer.callback. Responses the validator rejects go to
 * outer.onDismiss when it is set, or else update the stored reading silently or show a dialog.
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

/**
 * Handles an accepted ABC sync response for SyncAbcCallback. The request, user type, tables,
 * callbacks and autoSync all come from outer.
 */
class SyncAbcResponseRunnable implements Runnable {

    /**
     * Raw type, so the body has to be cast to ABCCodeMobileAppResponse below.
     */
    final Response httpResponse;
    final SyncAbcCallback outer;

    SyncAbcResponseRunnable(SyncAbcCallback outer, Response httpResponse) {
        this.outer = outer;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run() {
        Timber.v("Sync ABC api call success.%s", httpResponse);
        ABCCodeMobileAppResponse responseBody = new ABCCodeMobileAppResponse();
        if (httpResponse.body() != null) {
            responseBody = (ABCCodeMobileAppResponse) httpResponse.body();
        }
        // silent is forwarded to the validator along with the request's registration ID and user
        // type.
        ApiResponseValidator responseValidator = APIClientWorker.responseValidator(httpResponse, outer.request.getAppRegistrationID(), outer.appUserType, outer.activity, outer.silent);

        // Copied before branching so the rejected path below can describe the status from
        // responseBody.XStatusCode.
        responseBody.XStatusCode = responseValidator.XStatusCode;
        if (responseValidator.IsContinue) {
            Timber.v("IsContinue%s", responseValidator.IsContinue);
            ABCSyncAppDTO abcSyncAppDTO = new ABCSyncAppDTO();
            // Both tables are copied whatever the user type, so one of them may be null.
            abcSyncAppDTO.meterReadingTable = outer.meterReadingTable;
            abcSyncAppDTO.installerMeterReadingTable = outer.installerMeterReadingTable;
            if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                abcSyncAppDTO.apiResponse = responseBody;
                Timber.v("Sync Success.");
                if (outer.silent) {
                    Timber.v("AutoSync%s", outer.silent);
                    // Consumers (registered or secondary) use meterReadingTable and installers use
                    // installerMeterReadingTable; any other user type writes nothing.
                    if (outer.appUserType == Enums.AppUserType.RegisteredConsumer || outer.appUserType == Enums.AppUserType.SecondaryConsumer) {
                        abcSyncAppDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        abcSyncAppDTO.meterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                        AppController.InsertUpdateMeterReadInformation(abcSyncAppDTO.meterReadingTable);
                        Timber.v("Sync status done in DB.");
                    } else if (outer.appUserType == Enums.AppUserType.Installer) {
                        abcSyncAppDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        abcSyncAppDTO.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                        AppController.InsertUpdateInstallerMeterReadInformation(abcSyncAppDTO.installerMeterReadingTable);
                    }
                }

                // In interactive mode nothing is written here; the stored reading is left to
                // whatever the callback does with the DTO.
                if (!outer.silent) {
                    Timber.v("not auto sync");
                    Shared.dismissProgressMessage(outer.activity);
                    if (outer.callback != null) {
                        outer.callback.execute(abcSyncAppDTO);
                    }
                }
            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                Timber.v("No record found");
                // A silent sync with no data found is only logged.
                if (!outer.silent) {
                    Shared.showAlertDialog(outer.activity, outer.activity.getString(R.string.noRecordFound));
                }
            } else {
                abcSyncAppDTO.apiResponse = responseBody;
                // Checks the session user type from BaseSessionActivity rather than
                // outer.appUserType before flagging the installer account as expired.
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired && BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                    AppController.UpdateInstallerAccountExpiredStatus(outer.request.getAppRegistrationID(), true);
                }
                if (!outer.silent) {
                    Shared.dismissProgressMessage(outer.activity);
                    if (outer.callback != null) {
                        outer.callback.execute(abcSyncAppDTO);
                    }
                } else {
                    // A silent failure is only logged, with the status description and the UTRN
                    // code, and the stored reading is left unchanged.
                    Timber.v("ABC Auto-sync : %s : %s", Shared.getDescriptionByXStatusCode(outer.activity, abcSyncAppDTO.apiResponse.XStatusCode), outer.request.UtrnCode);
                }
            }

        } else {
            // When onDismiss is set it takes precedence: silent mode runs it at once, while
            // interactive mode runs it after the dialog closes.
            if (outer.onDismiss != null) {
                Timber.v("failure callback.");
                if (outer.silent) {
                    outer.onDismiss.run();
                } else {
                    Shared.showAlertDialog(outer.activity, Shared.getDescriptionByXStatusCode(outer.activity, responseBody.XStatusCode), outer.onDismiss);
                }
            } else {

                // Without onDismiss, a silent rejection still marks the reading as Sync but stores
                // the status description as the reason. meterReadingTable is checked first, so
                // installerMeterReadingTable is used only when it is null.
                if (outer.silent) {
                    ABCSyncAppDTO abcSyncAppDTO = new ABCSyncAppDTO();
                    if (outer.meterReadingTable != null) {
                        abcSyncAppDTO.meterReadingTable = outer.meterReadingTable;
                        abcSyncAppDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        abcSyncAppDTO.meterReadingTable.setReason(Shared.getDescriptionByXStatusCode(outer.activity, responseBody.XStatusCode));
                        AppController.InsertUpdateMeterReadInformation(abcSyncAppDTO.meterReadingTable);
                    } else if (outer.installerMeterReadingTable != null) {
                        abcSyncAppDTO.installerMeterReadingTable = outer.installerMeterReadingTable;
                        abcSyncAppDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        abcSyncAppDTO.installerMeterReadingTable.setReason(Shared.getDescriptionByXStatusCode(outer.activity, responseBody.XStatusCode));
                        AppController.InsertUpdateInstallerMeterReadInformation(abcSyncAppDTO.installerMeterReadingTable);
                    }
                } else {
                    Shared.showAlertDialog(outer.activity, Shared.getDescriptionByXStatusCode(outer.activity, responseBody.XStatusCode));
                }
            }
        }
    }
}
