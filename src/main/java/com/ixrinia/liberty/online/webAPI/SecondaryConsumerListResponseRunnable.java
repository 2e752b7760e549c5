/*
 * Handles an accepted secondary-consumer list response for a SecondaryConsumerListCallback. It
 * packs the response, the owner's delete flag and the secondary consumer table into a
 * SecondaryUserOperationDTO, then validates the response. Success and no-pending-request dismiss
 * the progress message and give the dto to the owner's callback. An unauthenticated user gets an
 * alert closed by SecondaryConsumerListNotAuthenticRunnable. Any other code shows its description
 * and runs the owner's onClose. Exceptions are logged through Timber and then rethrown.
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

class SecondaryConsumerListResponseRunnable implements Runnable {
    final SecondaryConsumerListCallback owner;
    final Response apiResponse;

    SecondaryConsumerListResponseRunnable(final SecondaryConsumerListCallback owner, final Response apiResponse) {
        this.owner = owner;
        this.apiResponse = apiResponse;
    }

    @Override
    public void run() {
        try {
            final ViewConsumerSlaveResponse response;
            // An empty body becomes a new ViewConsumerSlaveResponse, so the dto never holds a null
            // response.
            if (apiResponse.body() != null) {
                response = (ViewConsumerSlaveResponse) apiResponse.body();
            } else {
                response = new ViewConsumerSlaveResponse();
            }

            // The dto carries the delete flag and the secondary consumer table from the owner,
            // along with the response.
            SecondaryUserOperationDTO dto = new SecondaryUserOperationDTO();
            dto.isDeleteSlaveOperation = this.owner.isDeleteSlaveOperation;
            dto.secondaryConsumerInfoTable = this.owner.secondaryConsumerInfoTable;
            dto.viewConsumerSlaveResponse = response;
            
            final ApiResponseValidator validateResponse = APIClientWorker.responseValidator(this.apiResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            // When the validator says not to continue, neither the callback nor onClose runs from
            // here.
            if (validateResponse.IsContinue) {
                final ApiEnums.ReturnCodes returnCode = validateResponse.ReturnCode;
                // No-pending-request counts as success, so that code also hands the dto to the
                // callback.
                if (returnCode == ApiEnums.ReturnCodes.Success || returnCode == ApiEnums.ReturnCodes.MobileApp_Slave_No_Pending_Request) {
                    Shared.dismissProgressMessage(this.owner.activity);
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(dto);
                    }
                } else if (returnCode == ApiEnums.ReturnCodes.Authentication_User_Not_Authentic) {
                    // This branch shows the alert without first dismissing the progress message.
                    Shared.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_user_not_authentic), new SecondaryConsumerListNotAuthenticRunnable(this));
                } else {
                    Shared.dismissProgressMessage(this.owner.activity);
                    // Other return codes show their description, and onClose runs when the
                    // alert closes.
                    Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, validateResponse.XStatusCode), this.owner.onClose);
                }
            }
        } catch(Exception exception) {
            Timber.e(exception);
            // The exception is logged and then passed on unchanged to whoever called run.
            throw exception;
        }
    }
}
