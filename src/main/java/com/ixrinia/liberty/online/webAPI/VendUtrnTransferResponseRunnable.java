/*
 * Uses only the X-StatusCode header to decide what an accepted reply to a UTRN transfer status
 * submission means for the stored token record. VendUtrnTransferResponseCallback creates this
 * runnable with a new ApiResponseValidator and runs it on the same thread from onResponse. run
 * fills that validator from the header, then branches on ReturnCode. Success and
 * already-transferred delete the sub-token record and flag the transaction synced. Two other codes
 * only flag it synced, and the remaining codes show the status description or, when silent, only
 * log it.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Objects;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Handles accepted replies to a UTRN transfer status submission. The call has no body, so the
 * outcome comes only from the X-StatusCode header.
 */
class VendUtrnTransferResponseRunnable implements Runnable {
    final VendUtrnTransferResponseCallback owner;
    final Response httpResponse;
    final ApiResponseValidator validator;

    VendUtrnTransferResponseRunnable(VendUtrnTransferResponseCallback owner, Response response, ApiResponseValidator apiResponseValidator) {
        this.owner = owner;
        this.httpResponse = response;
        this.validator = apiResponseValidator;
    }

    public void run() {
        // A missing or empty header leaves the validator fields unchanged. Parse errors are logged
        // and not rethrown.
        String xStatusCode = "";
        try {
            // OkHttp's header lookup returns null when the header is absent, so xStatusCode can be
            // null as well as empty.
            xStatusCode = this.httpResponse.headers().get("X-StatusCode");
            Timber.v("xStatusCode : %s", xStatusCode);
            if (!(xStatusCode == null || xStatusCode.isEmpty())) {
                // XStatusCode is assigned before the enum lookup, so if that lookup throws, the
                // numeric code stays set while ReturnCode keeps whatever value the validator
                // already had.
                this.validator.XStatusCode = Integer.parseInt(xStatusCode);
                this.validator.ReturnCode = ApiEnums.ReturnCodes.valueOf(Integer.parseInt(xStatusCode));
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        // Without a return code, the two final branches still try to describe the raw header
        // string.
        if (this.validator.ReturnCode != null) {
            // Success and already-transferred both count as done: the sub-token record is deleted
            // and the transaction is marked synced.
            if (this.validator.ReturnCode.equals(ApiEnums.ReturnCodes.Success) || this.validator.ReturnCode.equals(ApiEnums.ReturnCodes.TXN_Utrn_Already_Successfully_Transferred)) {
                AppController.DeleteSubTokenInfoRecord(this.owner.request.getAppRegistrationID(), this.owner.request.TransactionID);
                // The result only changes the log text; nothing is retried here.
                if (AppController.UpdateIsTokenStatusSyncedToServer(this.owner.request.TransactionID, true)) {
                    Timber.v("submitVendUtrnCodeTransferResponse : success %d", this.owner.request.TransactionID);
                } else {
                    Timber.v("submitVendUtrnCodeTransferResponse : synced but unable to save into db %d", this.owner.request.TransactionID);
                }
            } else if (this.validator.ReturnCode.equals(ApiEnums.ReturnCodes.Database_NO_Data_Found)) {
                Timber.v("submitVendUtrnCodeTransferResponse : no_data_found %d", this.owner.request.TransactionID);
                // No-data-found here, and the invalid transaction date code below, keep the
                // sub-token record and only set the transaction's synced flag.
                AppController.UpdateIsTokenStatusSyncedToServer(this.owner.request.TransactionID, true);
            } else if (this.validator.ReturnCode == ApiEnums.ReturnCodes.TXN_Invalid_TxnDate_NoPartition) {
                AppController.UpdateIsTokenStatusSyncedToServer(this.owner.request.TransactionID, true);
            } else if (this.validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                // Expired status is recorded only for the Installer user type. The dialog below
                // depends only on silent.
                if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                    AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                }
                if (!this.owner.silent) {
                    Objects.requireNonNull(xStatusCode);
                    // The description comes from parsing the header string again, not from
                    // validator.XStatusCode.
                    Shared.showAlertDialog(this.owner.context, Shared.getDescriptionByXStatusCode(this.owner.context, Integer.parseInt(xStatusCode)));
                }
            } else if (this.owner.silent) {
                Objects.requireNonNull(xStatusCode);
                Timber.v("submitVendUtrnCodeTransferResponse : %d : %s", this.owner.request.TransactionID, Shared.getDescriptionByXStatusCode(this.owner.context, Integer.parseInt(xStatusCode)));
            } else {
                Objects.requireNonNull(xStatusCode);
                Shared.showAlertDialog(this.owner.context, Shared.getDescriptionByXStatusCode(this.owner.context, Integer.parseInt(xStatusCode)));
            }
        } else if (this.owner.silent) {
            // In this branch the header may be null or non-numeric, so requireNonNull or parseInt
            // can throw. The catch logs that exception, and then nothing is logged or shown for
            // the status.
            try {
                Objects.requireNonNull(xStatusCode);
                Timber.v("submitVendUtrnCodeTransferResponse : %d : %s", this.owner.request.TransactionID, Shared.getDescriptionByXStatusCode(this.owner.context, Integer.parseInt(xStatusCode)));
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else {
            try {
                Objects.requireNonNull(xStatusCode);
                Shared.showAlertDialog(this.owner.context, Shared.getDescriptionByXStatusCode(this.owner.context, Integer.parseInt(xStatusCode)));
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }
}
