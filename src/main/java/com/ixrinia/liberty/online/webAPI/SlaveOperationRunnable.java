/*
 * Processes an accepted response to a secondary consumer request from its owning
 * SecondaryConsumerListCallback. It builds a SecondaryUserOperationDTO from the body (or an empty
 * response when the body is null), the owner's delete flag and its secondary consumer row, then
 * validates the response. Depending on the result, it hands the DTO to the callback, offers to
 * delete the consumer after an authentication failure, or shows the status description.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class SlaveOperationRunnable implements Runnable {

    final SecondaryConsumerListCallback owner;
    final Response retrofitResponse;

    SlaveOperationRunnable(final SecondaryConsumerListCallback owner, final Response response) {
        this.owner = owner;
        this.retrofitResponse = response;
    }

    @Override
    public void run() {
        try {
            final ViewConsumerSlaveResponse viewConsumerSlaveResponse = this.retrofitResponse.body() != null
                    ? (ViewConsumerSlaveResponse) this.retrofitResponse.body()
                    : new ViewConsumerSlaveResponse();
            final SecondaryUserOperationDTO secondaryUserOperationDTO = new SecondaryUserOperationDTO();
            secondaryUserOperationDTO.isDeleteSlaveOperation = this.owner.isDeleteSlaveOperation;
            secondaryUserOperationDTO.secondaryConsumerInfoTable = this.owner.secondaryConsumerInfoTable;
            secondaryUserOperationDTO.viewConsumerSlaveResponse = viewConsumerSlaveResponse;
            final ApiResponseValidator validator = APIClientWorker.responseValidator(this.retrofitResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            if (validator.IsContinue) {
                // A no-pending-request result is treated like success: the progress message is
                // closed and the DTO goes to the callback, if one was given.
                if (validator.ReturnCode == ApiEnums.ReturnCodes.Success || validator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Slave_No_Pending_Request) {
                    Shared.dismissProgressMessage(this.owner.activity);
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(secondaryUserOperationDTO);
                    }
                } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_Not_Authentic) {
                    // The progress message is left open on this branch; dismissing the dialog
                    // deletes the local consumer and returns to the dashboard.
                    final Runnable runnable = new DeleteConsumerOnAuthFailureRunnable(this);
                    Shared.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_user_not_authentic), runnable);
                } else {
                    Shared.dismissProgressMessage(this.owner.activity);
                    // Any other code closes the progress message and shows the description,
                    // running the owner's onClose on dismissal.
                    Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validator.XStatusCode), this.owner.onClose);
                }
            }
        } catch (Exception e) {
            // Logs the exception, then rethrows it, so the failure still reaches whoever called
            // run.
            Timber.e(e);
            throw e;
        }
    }
}
