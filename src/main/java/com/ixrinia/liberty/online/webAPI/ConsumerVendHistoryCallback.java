/*
 * Handles the Retrofit result of a consumer vend-history request. Transport failures and HTTP
 * codes outside APIClientWorker.acceptedStatusCodeList end in an alert. When silent, they end in
 * nothing or only in the onDismiss runnable. Accepted codes go through
 * APIClientWorker.responseValidator, and a Success return code hands the body to the caller's
 * IAnonymousCallback. The silent flag gates every dialog here, and onDismiss is passed to each
 * dialog so the caller learns when the user closes it.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * One instance serves one request, and every field is fixed at construction.
 */
class ConsumerVendHistoryCallback  implements Callback<AppVendHistoryResponse> {

    final AppVendingHistoryRequest request;
    final Activity activity;
    final IAnonymousCallback callback;
    /**
     * When true, no dialog is shown and progress is dismissed only on the non-accepted path, so
     * the request runs without user-visible feedback.
     */
    final boolean silent;
    /**
     * May be null; the silent non-accepted path checks for null before running it, while dialogs
     * receive it as given.
     */
    final Runnable onDismiss;


    ConsumerVendHistoryCallback(AppVendingHistoryRequest request, Activity activity, IAnonymousCallback callback, boolean silent, Runnable onDismiss) {


        this.request = request ;
        this.activity = activity ;
        this.callback = callback ;
        this.silent = silent ;
        this.onDismiss = onDismiss ;
    }

    @Override
    public void onFailure(@NonNull Call<AppVendHistoryResponse> call, @NonNull Throwable t) {

        t.printStackTrace();

        if ( !silent ) {

            // The message text is the only thing that tells a timeout apart, and a null or empty
            // message falls through to the server-not-responding text.
            if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), onDismiss);
            } else {
                Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding), onDismiss);
            }
        }

    }

    @Override
    public void onResponse(@NonNull Call<AppVendHistoryResponse> call, @NonNull Response<AppVendHistoryResponse> httpResponse) {

        // Built for every response but run only when the HTTP code is in the accepted list below.
        Runnable onResponse =  new Runnable() {

            @Override
            public void run() {
                try {

                    // A missing body is replaced by an empty response, so the callback never
                    // receives null.
                    AppVendHistoryResponse response =
                            (httpResponse.body() != null ) ?
                                    httpResponse.body() : new AppVendHistoryResponse();


                    // The validator is keyed by the request's registration ID and the current app
                    // user type. When IsContinue is false, this runnable does nothing more.
                    ApiResponseValidator validator = APIClientWorker.responseValidator(httpResponse,
                            request.getAppRegistrationID(),
                            BaseSessionActivity.getAppUserType(),
                            activity);

                    if (validator.IsContinue) {

                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {

                            if( !silent ) {
                                // Progress is dismissed before the callback runs, so a callback
                                // that opens its own progress message is not closed by this call.
                                Shared.dismissProgressMessage(activity);
                            }

                            if (callback != null) {
                                callback.execute(response);
                            }

                        }
                        else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {

                            /*
                             * Update Installer's Account Expired Status
                             * */
                            AppController.UpdateInstallerAccountExpiredStatus( request.getAppRegistrationID(), true );


                            // The expired flag has already been stored for this registration ID;
                            // the alert text is the same XStatusCode description as in the
                            // fallback branch.
                            if( !silent ) {
                                Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onDismiss);
                            }
                        }
                        else {
                            if( !silent ) {
                                Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onDismiss);
                            }
                        }
                    }

                } catch(Exception ex) {
                    Timber.e(ex);
                    // Logged and then rethrown, so the exception still propagates out of
                    // onResponse.
                    throw ex;
                }
            }
        };


        int reqStatus = httpResponse.code();
        if(APIClientWorker.acceptedStatusCodeList.contains(reqStatus)) {

            onResponse.run();

        } else {

            // Dismissed even when silent, unlike the accepted path, where dismissal happens only
            // when not silent.
            Shared.dismissProgressMessage( activity);
            if( !silent ) {
                Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(reqStatus), onDismiss);
            } else {
                // With no dialog to carry it, onDismiss is run directly so the caller still gets
                // its completion signal.
                if ( onDismiss != null ) {

                    onDismiss.run();
                }
            }

        }
    }
}
