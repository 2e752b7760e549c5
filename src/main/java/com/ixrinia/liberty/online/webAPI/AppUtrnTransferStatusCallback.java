/*
 * Reports the result of a UTRN transfer status call for one transaction and updates local records
 * to match. The reply has no body, so the outcome is read only from the "X-StatusCode" response
 * header, which is parsed into a locally built ApiResponseValidator. Codes that mean the transfer
 * is settled or cannot be retried mark the transaction's token status as synced, and a successful
 * transfer also deletes its sub-token record. Other outcomes are logged when silent is set and
 * shown in an alert when it is not. Transport failures and HTTP codes outside
 * APIClientWorker.acceptedStatusCodeList likewise alert only when not silent.
 */
package com.ixrinia.liberty.online.webAPI;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@SuppressWarnings("FieldCanBeLocal")
class AppUtrnTransferStatusCallback implements Callback<Void> {
    final AppUtrnTransferStatusRequest request;
    /**
     * When true, no dialogs are shown. Outcomes are only logged, except that the account-expired
     * handling still runs.
     */
    final boolean silent;

    final Context context;

    AppUtrnTransferStatusCallback(AppUtrnTransferStatusRequest request, boolean silent, Context context) {
        this.request = request;
        this.silent = silent;
        this.context = context;
    }

    /**
     * Turns the raw header text into a user message. Integer.parseInt throws NumberFormatException
     * for null, empty or non-numeric text, so a missing or bad header gives the generic
     * server-not-responding message instead of a crash.
     */
    private String describeXStatusCode(String xStatusCode) {
        try {
            return Shared.getDescriptionByXStatusCode(context, Integer.parseInt(xStatusCode));
        } catch (NumberFormatException e) {
            Timber.e(e);
            return context.getString(R.string.serverNotResponding);
        }
    }

    @Override
    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable e) {
        e.printStackTrace();
        if(!silent) {
            // A timeout is told apart from other failures only by the exception message containing
            // "timed out".
            if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out"))
                Shared.showAlertDialog(context, context.getString(R.string.connectionTimeOut));
            else
                Shared.showAlertDialog(context, context.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<Void> call, @NonNull final Response<Void> response) {
        // The validator is built empty here rather than through APIClientWorker.responseValidator,
        // so its only data is the header parsed below.
        final ApiResponseValidator validator = new ApiResponseValidator();

        Runnable success = new Runnable() {
            @Override
            public void run() {

                String xStatusCode = "";

                try {
                    xStatusCode = response.headers().get("X-StatusCode");
                    Timber.v("xStatusCode : %s", xStatusCode);
                    // ReturnCode is set only when the header is present and numeric. Any exception
                    // from parsing or from the enum lookup is logged and leaves ReturnCode null,
                    // which sends control to the final else branch.
                    if(xStatusCode != null && !xStatusCode.isEmpty()) {
                        validator.XStatusCode = Integer.parseInt(xStatusCode);
                        validator.ReturnCode = ApiEnums.ReturnCodes.valueOf(Integer.parseInt(xStatusCode));
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }

                if (validator.ReturnCode != null) {
                    // Both codes mean the server holds the transfer, so the sub-token record is
                    // removed before the synced flag is set. The early return skips the alert.
                    if (validator.ReturnCode.equals(ApiEnums.ReturnCodes.Success) || validator.ReturnCode.equals(ApiEnums.ReturnCodes.TXN_Utrn_Already_Successfully_Transferred)) {
                        //Update IsTokenStatusSyncedToServer flag
                        AppController.DeleteSubTokenInfoRecord(request.getAppRegistrationID(), request.TransactionID);
                        boolean success = AppController.UpdateIsTokenStatusSyncedToServer(request.TransactionID, true);

                        if(success)
                            Timber.v("submitVendUtrnCodeTransferResponse : success %d", request.TransactionID);
                        else
                            Timber.v("submitVendUtrnCodeTransferResponse : synced but unable to save into db %d", request.TransactionID);

                        return;
                    }
                    else if(validator.ReturnCode.equals(ApiEnums.ReturnCodes.Database_NO_Data_Found)) {
                        Timber.v("submitVendUtrnCodeTransferResponse : no_data_found %d", request.TransactionID);
                        //Update IsTokenStatusSyncedToServer flag
                        AppController.UpdateIsTokenStatusSyncedToServer(request.TransactionID, true);

                        return;
                    }
                    else if (validator.ReturnCode == ApiEnums.ReturnCodes.TXN_Invalid_TxnDate_NoPartition) {
                        AppController.UpdateIsTokenStatusSyncedToServer(request.TransactionID, true);
                        return;
                    }
                    else if(validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer)
                            AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);

                        if(silent) return;
                    }
                    else {
                        // ReturnCode is non-null here, so xStatusCode was parsed above and parses
                        // again. When not silent, control falls through to the alert.
                        if (silent) {
                            Timber.v("submitVendUtrnCodeTransferResponse : %d : %s", request.TransactionID, Shared.getDescriptionByXStatusCode(context, Integer.parseInt(Objects.requireNonNull(xStatusCode))));
                            return;
                        }
                    }
                } else {
                    if (silent) {
                        Timber.v("submitVendUtrnCodeTransferResponse : %d : %s", request.TransactionID, describeXStatusCode(xStatusCode));
                        return;
                    }
                }

                // Reached only when not silent, for account expiry, an unhandled code or a missing
                // or unreadable header.
                Shared.showAlertDialog(context, describeXStatusCode(xStatusCode));
            }
        };

        int code = response.code();
        if(APIClientWorker.acceptedStatusCodeList.contains(code)) {
            success.run();
        } else {
            Timber.v("submitVendUtrnCodeTransferResponse : failure %d", request.TransactionID);
            // Unlike the accepted-code path, this branch also dismisses the progress message
            // before the alert.
            if(!silent) {
                Shared.dismissProgressMessage(context);
                Shared.showAlertDialog(context, HTTPCodes.getHTTPCodeDescription(code));
            }
        }
    }
}
