/*
 * Turns each screen's request into an asynchronous call on a Retrofit IZalbeRelApi service. The
 * outcome goes back either to the caller's TelrarexAnonymousCallback or to an alert dialog built
 * with Components. A method returns as soon as the call is queued. The reply arrives later in an
 * anonymous Callback: onResponse checks the body, its DataResponse and sometimes getData() before
 * deciding, and onFailure handles transport errors. Every asynchronous method writes the static
 * zalbeRelApiClient field just before using it, so all calls share that one slot. getAccessToken
 * alone runs synchronously and returns its result, or null, directly.
 */
package com.zalberel.webAPI;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalberel.R;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.webAPI.interfaces.IZalbeRelApi;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.AccessTokenRequest;
import com.zalberel.webAPI.model.AccessTokenResponse;
import com.zalberel.webAPI.model.AddEditPreferenceRequest;
import com.zalberel.webAPI.model.AddEditPreferenceResponse;
import com.zalberel.webAPI.model.BillRequest;
import com.zalberel.webAPI.model.BillResponse;
import com.zalberel.webAPI.model.ChargeCalculationRequest;
import com.zalberel.webAPI.model.ChargeCalculationResponse;
import com.zalberel.webAPI.model.CitizenInfoRequest;
import com.zalberel.webAPI.model.CitizenInfoResponse;
import com.zalberel.webAPI.model.ComplainImageResponse;
import com.zalberel.webAPI.model.ComplainSubmitReq;
import com.zalberel.webAPI.model.ComplaintCategoryRequest;
import com.zalberel.webAPI.model.ComplaintCategoryResponse;
import com.zalberel.webAPI.model.ComplaintListResponse;
import com.zalberel.webAPI.model.ComplaintSubmitResponse;
import com.zalberel.webAPI.model.ConsumPatternResponse;
import com.zalberel.webAPI.model.ConsumerDataRequest;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.DataResponse;
import com.zalberel.webAPI.model.EventRequest;
import com.zalberel.webAPI.model.EventResponse;
import com.zalberel.webAPI.model.FAQRequest;
import com.zalberel.webAPI.model.FAQResponse;
import com.zalberel.webAPI.model.GetComplaintRequest;
import com.zalberel.webAPI.model.GetImageData;
import com.zalberel.webAPI.model.GetNotification;
import com.zalberel.webAPI.model.GetNotificationData;
import com.zalberel.webAPI.model.GetPreferencesRequest;
import com.zalberel.webAPI.model.GetPreferencesResponse;
import com.zalberel.webAPI.model.GuestRechargeHistoryRequest;
import com.zalberel.webAPI.model.GuestRechargeHistoryResponse;
import com.zalberel.webAPI.model.GuestRechargePaymentDataResponse;
import com.zalberel.webAPI.model.GuestRechargeTransactionAndPaymentRequest;
import com.zalberel.webAPI.model.HistoryRequest;
import com.zalberel.webAPI.model.HistoryResponse;
import com.zalberel.webAPI.model.LTCTVerifyOTPRequest;
import com.zalberel.webAPI.model.LTCTVerifyOTPResponse;
import com.zalberel.webAPI.model.LoadProfileRequest;
import com.zalberel.webAPI.model.LoadProfileResponse;
import com.zalberel.webAPI.model.LoginRequest;
import com.zalberel.webAPI.model.LoginResponse;
import com.zalberel.webAPI.model.MarkReadNotificationRes;
import com.zalberel.webAPI.model.PaymentProcessRequest;
import com.zalberel.webAPI.model.PaymentProcessResponse;
import com.zalberel.webAPI.model.PushNotificationRegistrationReq;
import com.zalberel.webAPI.model.PushNotificationRegistrationRes;
import com.zalberel.webAPI.model.SearchConsumerPortal;
import com.zalberel.webAPI.model.SearchConsumerPortalResponse;
import com.zalberel.webAPI.model.SpecificTransRequest;
import com.zalberel.webAPI.model.SpecificTransResponse;
import com.zalberel.webAPI.model.TrackComplaintReq;
import com.zalberel.webAPI.model.TrackComplaintResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Static wrappers around the IZalbeRelApi endpoints. Each wrapper shows a progress message, builds
 * the service from a base URL stored in preferences (KEY_API_URL or KEY_GR_API_URL), enqueues the
 * call and hands the parsed body to the callback. Usually that happens only when DataResponse's
 * return code is 0, and the server description is shown in a dialog otherwise; the methods differ
 * in these rules, as noted on each.
 */
public class APIClientWorker {

    /**
     * Shared by every method except getAccessToken, which keeps its own local service. Each method
     * assigns it just before use, so it only ever holds the service built most recently.
     */
    private static IZalbeRelApi zalbeRelApiClient;

    /**
     * Sends the login request to the KEY_API_URL service. A reply with return code 0 hands the
     * whole LoginResponse to the callback. A nonzero code shows the server's description in a
     * dialog, and a reply without a DataResponse shows the generic try-again text. A null body and
     * a transport failure both end with only the progress dismissed; neither runs the callback.
     */
    public static void telrarexLogin(final Activity activity, LoginRequest loginRequest, final TelrarexAnonymousCallback<Void, LoginResponse> callback) {
        try {
            // The progress goes up before anything that can fail. Each exit below takes it down
            // again: first thing in onResponse, in onFailure, and in the catch.
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            // Rebuilt on every call from the URL getApiUrl returns at this moment, and stored in
            // the shared field before the request method is called on it.
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // enqueue returns at once. The surrounding try only guards building the service and
            // queueing the call; anything thrown later inside onResponse or onFailure is outside
            // it.
            zalbeRelApiClient.telrarexLogin(loginRequest).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Dismissed before the body is inspected, so any dialog opened below appears
                    // with the progress already gone.
                    Components.dismissProgressMessage(activity);
                    // Retrofit leaves body() null for any non-2xx HTTP status, as well as for an
                    // empty reply. Such replies skip every branch below, and no dialog or callback
                    // follows.
                    LoginResponse loginResponse = response.body();
                    if (loginResponse != null) {
                        DataResponse dataResponse = loginResponse.getDataResponse();
                        if (dataResponse != null) {
                            // Zero is the only code treated as success. For example, a return code
                            // of 1 goes to the else branch and shows the server's description
                            // instead.
                            if (dataResponse.getReturnCode() == 0) {
                                // response.body() is the same object as loginResponse here, so the
                                // callback receives the parsed reply with its DataResponse still
                                // attached.
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, loginResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            // A body that parsed but carries no DataResponse has no server message
                            // to show, so the generic try-again string from resources is used.
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // A transport failure, such as no connection or a timeout, only removes the
                    // progress. The callback is not run and no dialog is shown.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            // Reached only when building the service or queueing the call throws synchronously.
            // The progress shown above is removed, and the exception is printed and logged.
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Same flow as telrarexLogin: KEY_API_URL, callback only for a return code of 0, and the server
     * description in a dialog otherwise.
     */
    public static void telrarexLTCTVerifyOTP(final Activity activity, LTCTVerifyOTPRequest ltctVerifyOTPRequest, final TelrarexAnonymousCallback<Void, LTCTVerifyOTPResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.telrarexLTCTVerifyOTP(ltctVerifyOTPRequest).enqueue(new Callback<LTCTVerifyOTPResponse>() {
                @Override
                public void onResponse(Call<LTCTVerifyOTPResponse> call, Response<LTCTVerifyOTPResponse> response) {
                    Components.dismissProgressMessage(activity);
                    // The same three outcomes as login follow: callback on code 0, the server
                    // description for other codes, and try-again text when DataResponse is
                    // missing.
                    LTCTVerifyOTPResponse ltctVerifyOTPResponse = response.body();
                    if (ltctVerifyOTPResponse != null) {
                        DataResponse dataResponse = ltctVerifyOTPResponse.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, ltctVerifyOTPResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LTCTVerifyOTPResponse> call, Throwable t) {
                    // As in login, the Throwable is dropped. Only the progress is removed.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Unlike login, a nonzero return code shows no dialog: the callback runs with null, so the
     * caller must accept a null bill. A missing DataResponse, a null body and a transport failure
     * run neither the callback nor a dialog; each only dismisses the progress.
     */
    public static void getBillData(final Activity activity, BillRequest billRequest, final TelrarexAnonymousCallback<Void, BillResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // Uses the KEY_API_URL service.
            zalbeRelApiClient.getBillData(billRequest).enqueue(new Callback<BillResponse>() {
                @Override
                public void onResponse(Call<BillResponse> call, Response<BillResponse> response) {
                    Components.dismissProgressMessage(activity);
                    BillResponse loginResponse = response.body();
                    if (loginResponse != null) {
                        DataResponse dataResponse = loginResponse.getDataResponse();
                        if (dataResponse != null) {
                            // Only code 0 passes the parsed BillResponse through.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                // For example, a return code of 5 ends here as
                                // callback.execute(null). The caller receives neither the code nor
                                // the description.
                                callback.execute(null);
                            }
                        }
                    }
                }

                // No callback on transport failure, so the null passed above is the only null this
                // caller can see.
                @Override
                public void onFailure(Call<BillResponse> call, Throwable t) {
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Uses the KEY_GR_API_URL service and requires both DataResponse and getData() before the
     * return code is consulted. With data present, code 0 runs the callback and any other code
     * shows the description. With data missing, the description is shown whatever the code is,
     * even 0. A body whose DataResponse is null gets neither a dialog nor the callback.
     */
    public static void telrarexGuestRechargeTransactionAndPayment(final Activity activity, GuestRechargeTransactionAndPaymentRequest guestRechargeTransactionAndPaymentReq, final TelrarexAnonymousCallback<Void, GuestRechargePaymentDataResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_GR_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.guestRechargeTransactionAndPayment(guestRechargeTransactionAndPaymentReq).enqueue(new Callback<GuestRechargePaymentDataResponse>() {
                @Override
                public void onResponse(Call<GuestRechargePaymentDataResponse> call, Response<GuestRechargePaymentDataResponse> response) {
                    // Unlike login, the progress is not dismissed first. It stays up while the
                    // branches run and any dialog opens, and it is removed after them.
                    GuestRechargePaymentDataResponse guestRechargePaymentDataResponse = response.body();
                    if (guestRechargePaymentDataResponse != null) {
                        if (guestRechargePaymentDataResponse.getDataResponse() != null) {
                            // Data is checked before the return code. For example, code 0 with
                            // null data still lands on the description dialog in the else branch
                            // below.
                            if (guestRechargePaymentDataResponse.getData() != null) {
                                if (guestRechargePaymentDataResponse.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(activity, guestRechargePaymentDataResponse.getDataResponse().getDescription(), false);
                                }
                            } else {
                                // Reached whenever getData() is null, with the server's
                                // description as the message, even if that description is what a
                                // success reply carries.
                                Components.showSimpleAlertDialog(activity, guestRechargePaymentDataResponse.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        // Non-2xx HTTP replies also arrive here, because Retrofit leaves body()
                        // null for them.
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                    // Runs after every branch of onResponse, including the silent one where
                    // DataResponse is null.
                    Components.dismissProgressMessage(activity);
                }

                @Override
                public void onFailure(Call<GuestRechargePaymentDataResponse> call, Throwable t) {
                    // A transport failure removes the progress and nothing else; the callback is
                    // not run.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Same checks and dismissal order as the guest-recharge payment call, on KEY_GR_API_URL, but a
     * transport failure runs the callback with null. The callback therefore sees null only for a
     * network-level failure. Server-side rejections show a dialog and skip the callback.
     */
    public static void getTelrarexCitizenInfo(final Activity activity, CitizenInfoRequest request, final TelrarexAnonymousCallback<Void, CitizenInfoResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_GR_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getCitizenInfo(request).enqueue(new Callback<CitizenInfoResponse>() {
                @Override
                public void onResponse(Call<CitizenInfoResponse> call, Response<CitizenInfoResponse> response) {
                    // The progress stays up until every check below has run.
                    CitizenInfoResponse citizenInfoResponse = response.body();
                    if (citizenInfoResponse != null) {
                        if (citizenInfoResponse.getDataResponse() != null) {
                            // Null data takes the description dialog whatever the return code is.
                            if (citizenInfoResponse.getData() != null) {
                                if (citizenInfoResponse.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(activity, citizenInfoResponse.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(activity, citizenInfoResponse.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                    // Dismissed last, after any dialog has been opened.
                    Components.dismissProgressMessage(activity);
                }

                @Override
                public void onFailure(Call<CitizenInfoResponse> call, Throwable t) {
                    Components.dismissProgressMessage(activity);
                    // Null here marks a transport failure. The success path always passes the
                    // parsed body.
                    callback.execute(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Same checks as the guest-recharge payment call on KEY_GR_API_URL: DataResponse and data must
     * both be present, and only code 0 reaches the callback. A transport failure only dismisses
     * the progress and does not run the callback.
     */
    public static void getSpecificTransApi(final Activity activity, SpecificTransRequest request, final TelrarexAnonymousCallback<Void, SpecificTransResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_GR_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getSpecificTrans(request).enqueue(new Callback<SpecificTransResponse>() {
                @Override
                public void onResponse(Call<SpecificTransResponse> call, Response<SpecificTransResponse> response) {
                    SpecificTransResponse specificTransResponse = response.body();
                    if (specificTransResponse != null) {
                        if (specificTransResponse.getDataResponse() != null) {
                            // With data missing, the else branch shows the description regardless
                            // of the code.
                            if (specificTransResponse.getData() != null) {
                                if (specificTransResponse.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(activity, specificTransResponse.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(activity, specificTransResponse.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                    Components.dismissProgressMessage(activity);
                }

                @Override
                public void onFailure(Call<SpecificTransResponse> call, Throwable t) {
                    // No callback and no dialog on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }


    /**
     * Takes a Context rather than an Activity, and passes it to the Components progress and dialog
     * helpers and to the string lookups. Otherwise it follows the login flow against
     * KEY_GR_API_URL, with no getData() check.
     */
    public static void getGuestRechargeData(final Context context, GuestRechargeHistoryRequest request, final TelrarexAnonymousCallback<Void, GuestRechargeHistoryResponse> callback) {
        try {
            // The same Context supplies the progress text, the preference helper and every dialog
            // below.
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(context).getApiUrl(context,
                    AppConstants.KEY_GR_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.GetGuestRechargeData(request).enqueue(new Callback<GuestRechargeHistoryResponse>() {
                @Override
                public void onResponse(Call<GuestRechargeHistoryResponse> call, Response<GuestRechargeHistoryResponse> response) {
                    // Dismissed before the body is examined, as in login.
                    Components.dismissProgressMessage(context);
                    GuestRechargeHistoryResponse guestRechargeHistoryResponse = response.body();
                    if (guestRechargeHistoryResponse != null) {
                        DataResponse dataResponse = guestRechargeHistoryResponse.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(context, guestRechargeHistoryResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            // A parsed body with no DataResponse gets the generic try-again text.
                            Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GuestRechargeHistoryResponse> call, Throwable t) {
                    // A transport failure only dismisses the progress.
                    Components.dismissProgressMessage(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(context);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Login-style flow on KEY_GR_API_URL, with Timber lines marking the request, the response and
     * a transport failure. Code 0 hands the PaymentProcessResponse to the callback. Any other code
     * shows the server's description.
     */
    public static void startPaymentProcessing(final Activity activity, PaymentProcessRequest request, final TelrarexAnonymousCallback<Void, PaymentProcessResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_GR_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // Logged before enqueue, so this line appears even if queueing the call throws.
            Timber.v("LogSignalR app has initiated payment processing req");
            zalbeRelApiClient.StartPaymentProcessing(request).enqueue(new Callback<PaymentProcessResponse>() {
                @Override
                public void onResponse(Call<PaymentProcessResponse> call, Response<PaymentProcessResponse> response) {
                    // Dismissed before the log line and the checks, as in login.
                    Components.dismissProgressMessage(activity);
                    // Logged for every response, including non-2xx ones whose body is null, before
                    // the body is examined.
                    Timber.v("LogSignalR payment processing response received:");
                    PaymentProcessResponse paymentProcessResponse = response.body();
                    if (paymentProcessResponse != null) {
                        DataResponse dataResponse = paymentProcessResponse.getDataResponse();
                        if (dataResponse != null) {
                            // Only 0 is success. A missing DataResponse shows the try-again text,
                            // and a null body shows nothing.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, paymentProcessResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PaymentProcessResponse> call, Throwable t) {
                    // A transport failure dismisses the progress and writes this log line; the
                    // callback is not called.
                    Components.dismissProgressMessage(activity);
                    Timber.v("LogSignalR  payment processing api failed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Fetches the complaint list from the KEY_API_URL service with the login-style rules. Code 0
     * gives the callback the ComplaintListResponse. Other codes show the description, and a
     * missing DataResponse shows the try-again text.
     */
    public static void getComplaint(final Activity activity, GetComplaintRequest getPaymentDataRequest, final TelrarexAnonymousCallback<Void, ComplaintListResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getComplaint(getPaymentDataRequest).enqueue(new Callback<ComplaintListResponse>() {
                @Override
                public void onResponse(Call<ComplaintListResponse> call, Response<ComplaintListResponse> response) {
                    Components.dismissProgressMessage(activity);
                    // A null body leaves only the dismissal done at the top of onResponse.
                    ComplaintListResponse paymentRateListResponse = response.body();
                    if (paymentRateListResponse != null) {
                        DataResponse dataResponse = paymentRateListResponse.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, paymentRateListResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ComplaintListResponse> call, Throwable t) {
                    // A transport failure only dismisses the progress.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Shows no progress message, and its onFailure is empty, so a failed image fetch neither runs
     * the callback nor shows anything. A reply is handled as in login: code 0 to the callback,
     * other codes to a description dialog.
     */
    public static void getComplaintImage(final Activity activity, GetImageData getImageData, final TelrarexAnonymousCallback<Void, ComplainImageResponse> callback) {
        try {
            // Uses the KEY_API_URL service, like the other complaint calls.
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getComplaintImage(getImageData).enqueue(new Callback<ComplainImageResponse>() {
                @Override
                public void onResponse(Call<ComplainImageResponse> call, Response<ComplainImageResponse> response) {
                    // No progress to dismiss here, so the body is inspected straight away.
                    ComplainImageResponse complainImageResponse = response.body();
                    if (complainImageResponse != null) {
                        DataResponse dataResponse = complainImageResponse.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, complainImageResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                // Transport failures are ignored entirely.
                @Override
                public void onFailure(Call<ComplainImageResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Fetches complaint categories from the KEY_API_URL service with the login-style rules. Code 0
     * runs the callback, other codes show the description, and a missing DataResponse shows the
     * try-again text.
     */
    public static void getComplaintCategory(final Activity activity, ComplaintCategoryRequest complaintCategoryRequest, final TelrarexAnonymousCallback<Void, ComplaintCategoryResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getComplaintCategory(complaintCategoryRequest).enqueue(new Callback<ComplaintCategoryResponse>() {
                @Override
                public void onResponse(Call<ComplaintCategoryResponse> call, Response<ComplaintCategoryResponse> response) {
                    Components.dismissProgressMessage(activity);
                    ComplaintCategoryResponse complaintCategoryResponse = response.body();
                    if (complaintCategoryResponse != null) {
                        DataResponse dataResponse = complaintCategoryResponse.getDataResponse();
                        if (dataResponse != null) {
                            // Only 0 passes the ComplaintCategoryResponse to the callback.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, complaintCategoryResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ComplaintCategoryResponse> call, Throwable t) {
                    // No callback on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Sends a complaint to the KEY_API_URL service with the login-style rules. The callback
     * receives the ComplaintSubmitResponse only when the server returns 0. Any other code shows
     * the server's description, and a transport failure only removes the progress.
     */
    public static void submitComplaint(final Activity activity, ComplainSubmitReq complainSubmitReq, final TelrarexAnonymousCallback<Void, ComplaintSubmitResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.submitComplaint(complainSubmitReq).enqueue(new Callback<ComplaintSubmitResponse>() {
                @Override
                public void onResponse(Call<ComplaintSubmitResponse> call, Response<ComplaintSubmitResponse> response) {
                    Components.dismissProgressMessage(activity);
                    ComplaintSubmitResponse complaintSubmitResponse = response.body();
                    if (complaintSubmitResponse != null) {
                        DataResponse dataResponse = complaintSubmitResponse.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                // The callback runs once, and only for an accepted submission.
                                callback.execute(response.body());
                            } else {
                                // A rejected submission shows the server's own text and does not
                                // run the callback.
                                Components.showSimpleAlertDialog(activity, complaintSubmitResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ComplaintSubmitResponse> call, Throwable t) {
                    // A failed send only dismisses the progress; the caller is not notified.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Fetches complaint tracking data from the KEY_API_URL service with the login-style rules:
     * callback on code 0, the description on other codes, and try-again text without a
     * DataResponse.
     */
    public static void getComplaintTracker(final Activity activity, TrackComplaintReq trackComplaintReq, final TelrarexAnonymousCallback<Void, TrackComplaintResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getComplaintTracker(trackComplaintReq).enqueue(new Callback<TrackComplaintResponse>() {
                @Override
                public void onResponse(Call<TrackComplaintResponse> call, Response<TrackComplaintResponse> response) {
                    Components.dismissProgressMessage(activity);
                    TrackComplaintResponse trackComplaintResponse = response.body();
                    if (trackComplaintResponse != null) {
                        DataResponse dataResponse = trackComplaintResponse.getDataResponse();
                        if (dataResponse != null) {
                            // Zero is the only code that reaches the callback.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, trackComplaintResponse.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TrackComplaintResponse> call, Throwable t) {
                    // A transport failure only dismisses the progress.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * isDefaultApi picks the base URL and also gates a special case below. Only code 0 with data
     * present reaches the normal callback. With data missing, the code AppConstants.R_PDC_CONSUMER
     * still runs the callback when isDefaultApi is true, and any other combination shows the
     * description. A null body shows the try-again text, and a missing DataResponse shows nothing.
     */
    public static void getCustomerDetails(final Activity activity, ConsumerDataRequest searchConsumerPortal, final TelrarexAnonymousCallback<Void, CustomerDetailsResponse> callback, final boolean isDefaultApi) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            // True selects KEY_API_URL and false selects KEY_GR_API_URL. Either way the result
            // goes into the shared field.
            if (isDefaultApi)
                zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                        AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            else
                zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                        AppConstants.KEY_GR_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getCustomerDetails(searchConsumerPortal).enqueue(new Callback<CustomerDetailsResponse>() {
                @Override
                public void onResponse(Call<CustomerDetailsResponse> call, Response<CustomerDetailsResponse> response) {
                    // The progress is dismissed before any of the branches below.
                    Components.dismissProgressMessage(activity);
                    CustomerDetailsResponse customerDetailsResponse = response.body();
                    if (customerDetailsResponse != null) {
                        // A body whose DataResponse is null skips both inner branches: no dialog
                        // and no callback.
                        if (customerDetailsResponse.getDataResponse() != null) {
                            // With data present, a nonzero code falls through silently, with
                            // neither a dialog nor the callback.
                            if (customerDetailsResponse.getData() != null) {
                                if (customerDetailsResponse.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                }
                            } else {
                                // For example, isDefaultApi true, data null and code
                                // R_PDC_CONSUMER run the callback with a body whose getData() is
                                // null, so the caller must read the code itself. The same code
                                // with isDefaultApi false shows the description instead.
                                if (customerDetailsResponse.getDataResponse().getReturnCode() == AppConstants.R_PDC_CONSUMER && isDefaultApi)
                                    callback.execute(customerDetailsResponse);
                                else
                                    Components.showSimpleAlertDialog(activity, customerDetailsResponse.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        // Non-2xx replies land here too, because Retrofit gives them a null body.
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                }

                @Override
                public void onFailure(Call<CustomerDetailsResponse> call, Throwable t) {
                    // No callback on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Sends preference changes to the KEY_API_URL service. Only a return code of 0 runs the
     * callback. A nonzero code, a missing DataResponse and a null body all end silently after the
     * dismissal, with no dialog.
     */
    public static void editCitizenPreferences(final Activity activity, AddEditPreferenceRequest addEditPreferenceRequest, final TelrarexAnonymousCallback<Void, AddEditPreferenceResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.editCitizenPreferences(addEditPreferenceRequest).enqueue(new Callback<AddEditPreferenceResponse>() {
                @Override
                public void onResponse(Call<AddEditPreferenceResponse> call, Response<AddEditPreferenceResponse> response) {
                    Components.dismissProgressMessage(activity);
                    AddEditPreferenceResponse addEditPreferenceResponse = response.body();
                    if (addEditPreferenceResponse != null) {
                        DataResponse dataResponse = addEditPreferenceResponse.getDataResponse();
                        if (dataResponse != null) {
                            // A nonzero code has no else branch, so the server's description is
                            // never shown here.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddEditPreferenceResponse> call, Throwable t) {
                    // A transport failure also ends silently.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Reads the citizen's preferences from the KEY_API_URL service with the same silent rules as
     * editCitizenPreferences: callback on 0, nothing visible otherwise beyond the dismissal.
     */
    public static void getCitizenPreferences(final Activity activity, GetPreferencesRequest getPreferencesRequest, final TelrarexAnonymousCallback<Void, GetPreferencesResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getCitizenPreferences(getPreferencesRequest).enqueue(new Callback<GetPreferencesResponse>() {
                @Override
                public void onResponse(Call<GetPreferencesResponse> call, Response<GetPreferencesResponse> response) {
                    Components.dismissProgressMessage(activity);
                    GetPreferencesResponse getPreferencesResponse = response.body();
                    if (getPreferencesResponse != null) {
                        DataResponse dataResponse = getPreferencesResponse.getDataResponse();
                        if (dataResponse != null) {
                            // Only 0 passes the GetPreferencesResponse on.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetPreferencesResponse> call, Throwable t) {
                    // No callback and no dialog on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * The return code is not checked here. Any body carrying a DataResponse is handed to the
     * callback, so the caller reads the code to tell a found consumer from a failed search. A null
     * body, a missing DataResponse or a transport failure only dismisses the progress.
     */
    public static void searchConsumerPortal(final Activity activity, SearchConsumerPortal searchConsumerPortalReq, final TelrarexAnonymousCallback<Void, SearchConsumerPortalResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.searchConsumerPortal(searchConsumerPortalReq).enqueue(new Callback<SearchConsumerPortalResponse>() {
                @Override
                public void onResponse(Call<SearchConsumerPortalResponse> call, Response<SearchConsumerPortalResponse> response) {
                    Components.dismissProgressMessage(activity);
                    SearchConsumerPortalResponse searchConsumerPortalResponse = response.body();
                    // The body must parse for anything to happen.
                    if (searchConsumerPortalResponse != null) {
                        if (searchConsumerPortalResponse.getDataResponse() != null) {
                            // Runs for every return code, including nonzero ones.
                            callback.execute(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SearchConsumerPortalResponse> call, Throwable t) {
                    // No callback on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * No progress is shown, and transport failures are silent, but a server rejection still opens
     * a description dialog. The catch only prints the stack trace, since no progress was put up.
     */
    public static void markNotificationsAsRead(final Activity activity, GetNotification getNotification, final TelrarexAnonymousCallback<Void, MarkReadNotificationRes> callback) {
        try {
            // Uses the KEY_API_URL service.
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.markNotificationsAsRead(getNotification).enqueue(new Callback<MarkReadNotificationRes>() {
                @Override
                public void onResponse(Call<MarkReadNotificationRes> call, Response<MarkReadNotificationRes> response) {
                    MarkReadNotificationRes markReadNotificationRes = response.body();
                    if (markReadNotificationRes != null) {
                        DataResponse dataResponse = markReadNotificationRes.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                // Code 0 hands the MarkReadNotificationRes to the callback.
                                callback.execute(response.body());
                            } else {
                                // A nonzero code opens a dialog even though the request itself
                                // showed no progress.
                                Components.showSimpleAlertDialog(activity, markReadNotificationRes.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                // Empty, so a failed request leaves no trace beyond what Retrofit itself does.
                @Override
                public void onFailure(Call<MarkReadNotificationRes> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            // Only a stack trace; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Reply type is MarkReadNotificationRes, as for markNotificationsAsRead, and it is handled the
     * same way. Code 0 goes to the callback, other codes show the description, and a missing
     * DataResponse shows the try-again text. No progress is shown, and onFailure is empty.
     */
    public static void getUnreadNotificationsCount(final Activity activity, GetNotification getNotification, final TelrarexAnonymousCallback<Void, MarkReadNotificationRes> callback) {
        try {
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // Uses the KEY_API_URL service, like the other notification calls.
            zalbeRelApiClient.getUnreadNotificationsCount(getNotification).enqueue(new Callback<MarkReadNotificationRes>() {
                @Override
                public void onResponse(Call<MarkReadNotificationRes> call, Response<MarkReadNotificationRes> response) {
                    MarkReadNotificationRes markReadNotificationRes = response.body();
                    if (markReadNotificationRes != null) {
                        DataResponse dataResponse = markReadNotificationRes.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                // The caller reads whatever the reply carries from the body passed
                                // here.
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, markReadNotificationRes.getDataResponse().getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                // A transport failure runs nothing.
                @Override
                public void onFailure(Call<MarkReadNotificationRes> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Reads the public dataResponse field directly instead of calling a getter. The callback runs
     * only for a return code of 0. A transport failure only dismisses the progress.
     */
    public static void GetPushNotificationDetails(final Activity activity, GetNotification GetNotification, final TelrarexAnonymousCallback<Void, GetNotificationData> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.GetPushNotificationDetails(GetNotification).enqueue(new Callback<GetNotificationData>() {
                @Override
                public void onResponse(Call<GetNotificationData> call, Response<GetNotificationData> response) {
                    Components.dismissProgressMessage(activity);
                    GetNotificationData GetNotificationData = response.body();
                    if (GetNotificationData != null) {
                        // A null dataResponse falls to the try-again dialog, and a null body shows
                        // nothing.
                        if (GetNotificationData.dataResponse != null) {
                            if (GetNotificationData.dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, GetNotificationData.dataResponse.getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetNotificationData> call, Throwable t) {
                    // Only the progress is removed; the callback is not run.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Same handling as GetPushNotificationDetails, reading the public dataResponse field, but
     * against the list endpoint. Both reply as GetNotificationData, so one callback type serves
     * either call.
     */
    public static void getPushNotificationList(final Activity activity, GetNotification GetNotification, final TelrarexAnonymousCallback<Void, GetNotificationData> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // Uses the KEY_API_URL service.
            zalbeRelApiClient.getPushNotificationList(GetNotification).enqueue(new Callback<GetNotificationData>() {
                @Override
                public void onResponse(Call<GetNotificationData> call, Response<GetNotificationData> response) {
                    Components.dismissProgressMessage(activity);
                    GetNotificationData GetNotificationData = response.body();
                    if (GetNotificationData != null) {
                        if (GetNotificationData.dataResponse != null) {
                            if (GetNotificationData.dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(activity, GetNotificationData.dataResponse.getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetNotificationData> call, Throwable t) {
                    // A transport failure only dismisses the progress.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Registers the device token without any progress UI. The return code is ignored: any reply
     * with a DataResponse runs the callback, so a rejected registration reaches the caller as a
     * body with a nonzero code. Transport failures are dropped silently.
     */
    public static void updateDeviceToken(final Activity activity, PushNotificationRegistrationReq pushNotificationRegistrationReq, final TelrarexAnonymousCallback<Void, PushNotificationRegistrationRes> callback) {
        try {
            // Uses the KEY_API_URL service.
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.updateDeviceToken(pushNotificationRegistrationReq).enqueue(new Callback<PushNotificationRegistrationRes>() {
                @Override
                public void onResponse(Call<PushNotificationRegistrationRes> call, Response<PushNotificationRegistrationRes> response) {
                    PushNotificationRegistrationRes pushNotificationRegistrationRes = response.body();
                    if (pushNotificationRegistrationRes != null) {
                        DataResponse dataResponse = pushNotificationRegistrationRes.getDataResponse();
                        if (dataResponse != null) {
                            // Runs for every return code. The caller must check it.
                            callback.execute(response.body());
                        } else {
                            // The only visible outcome of this method: a parsed body without a
                            // DataResponse.
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                // Empty, so a failed registration is not reported.
                @Override
                public void onFailure(Call<PushNotificationRegistrationRes> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            // No progress to dismiss here, so the catch only prints and logs the exception.
            e.printStackTrace();
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * The return code is not checked: a body with a DataResponse goes to the callback whatever the
     * code. A transport failure sends null, so in the callback null means only a network failure.
     * A parsed body without a DataResponse shows the try-again text, and a null body shows
     * nothing.
     */
    public static void getLoadProfile(final Activity activity, LoadProfileRequest getImageData, final TelrarexAnonymousCallback<Void, LoadProfileResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getLoadProfile(getImageData).enqueue(new Callback<LoadProfileResponse>() {
                @Override
                public void onResponse(Call<LoadProfileResponse> call, Response<LoadProfileResponse> response) {

                    // Dismissed before the checks, as in login.
                    Components.dismissProgressMessage(activity);
                    LoadProfileResponse loadProfileResponse = response.body();
                    if (loadProfileResponse != null) {
                        DataResponse dataResponse = loadProfileResponse.getDataResponse();
                        if (dataResponse != null) {
                            // For example, a reply with code 3 still reaches the callback here.
                            // The caller must read the code from the body.
                            callback.execute(response.body());
                        } else {
                            Components.showSimpleAlertDialog(activity, activity.getString(R.string.msg_please_try_again), false);
                        }
                    }
                }

                // Removes the progress, then signals the failure through the callback.
                @Override
                public void onFailure(Call<LoadProfileResponse> call, Throwable t) {
                    Components.dismissProgressMessage(activity);
                    // Null is passed only from here.
                    callback.execute(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Fetches connection history from the KEY_API_URL service. The callback runs only on code 0.
     * Every other outcome, including a nonzero code and a transport failure, ends with just the
     * dismissal and no dialog.
     */
    public static void getConnectionHistory(final Activity activity, HistoryRequest request, final TelrarexAnonymousCallback<Void, HistoryResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getConnectionHistory(request).enqueue(new Callback<HistoryResponse>() {
                @Override
                public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                    Components.dismissProgressMessage(activity);
                    HistoryResponse loadProfileResponse = response.body();
                    if (loadProfileResponse != null) {
                        DataResponse dataResponse = loadProfileResponse.getDataResponse();
                        if (dataResponse != null) {
                            // A nonzero code has no else branch, so the caller hears nothing.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<HistoryResponse> call, Throwable t) {
                    // No callback on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Same handling as getConnectionHistory against the meter-history endpoint, taking and
     * returning the same HistoryRequest and HistoryResponse types. Only code 0 reaches the
     * callback, and every failure is silent apart from the dismissal.
     */
    public static void getMeterHistory(final Activity activity, HistoryRequest request, final TelrarexAnonymousCallback<Void, HistoryResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // Uses the KEY_API_URL service.
            zalbeRelApiClient.getMeterHistory(request).enqueue(new Callback<HistoryResponse>() {
                @Override
                public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                    Components.dismissProgressMessage(activity);
                    HistoryResponse loadProfileResponse = response.body();
                    if (loadProfileResponse != null) {
                        DataResponse dataResponse = loadProfileResponse.getDataResponse();
                        if (dataResponse != null) {
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<HistoryResponse> call, Throwable t) {
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Code 0 runs the callback and a nonzero code shows the server's description. A null body
     * shows the try-again text. A body whose DataResponse is null ends with no dialog and no
     * callback. A transport failure only dismisses the progress.
     */
    public static void getFreqAskedQuestions(final Activity activity, FAQRequest request, final TelrarexAnonymousCallback<Void, FAQResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getFreqAskedQuestions(request).enqueue(new Callback<FAQResponse>() {
                @Override
                public void onResponse(Call<FAQResponse> call, Response<FAQResponse> response) {
                    Components.dismissProgressMessage(activity);
                    FAQResponse loadProfileResponse = response.body();
                    // A null body skips to the try-again dialog at the outer else.
                    if (loadProfileResponse != null) {
                        DataResponse dataResponse = loadProfileResponse.getDataResponse();
                        // A null DataResponse leaves this block without any dialog.
                        if (dataResponse != null) {
                            if (dataResponse != null) {
                                if (dataResponse.getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    // The description comes from the same DataResponse that was
                                    // checked above.
                                    Components.showSimpleAlertDialog(activity, loadProfileResponse.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(activity, dataResponse.getDescription(), false);
                            }
                        }
                    } else {
                        // Non-2xx replies arrive here, since their body is null.
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                }

                @Override
                public void onFailure(Call<FAQResponse> call, Throwable t) {
                    // No callback on transport failure.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Fetches events from the KEY_API_URL service. Only a return code of 0 runs the callback.
     * Other codes, a missing DataResponse, a null body and a transport failure end silently after
     * the dismissal.
     */
    public static void getEvents(final Activity activity, EventRequest request, final TelrarexAnonymousCallback<Void, EventResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getEvents(request).enqueue(new Callback<EventResponse>() {
                @Override
                public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                    Components.dismissProgressMessage(activity);
                    EventResponse loadProfileResponse = response.body();
                    if (loadProfileResponse != null) {
                        DataResponse dataResponse = loadProfileResponse.getDataResponse();
                        if (dataResponse != null) {
                            // No else branch, so a nonzero code shows no dialog.
                            if (dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<EventResponse> call, Throwable t) {
                    // A transport failure only dismisses the progress.
                    Components.dismissProgressMessage(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Checks DataResponse, then data, then the code, like the guest-recharge payment call, but on
     * KEY_API_URL. The progress stays up until those branches finish. A transport failure runs the
     * callback with null, so null in the callback marks only a network failure.
     */
    public static void getChargeCalculation(final Activity activity, ChargeCalculationRequest chargeCalculationRequest, final TelrarexAnonymousCallback<Void, ChargeCalculationResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            zalbeRelApiClient.getChargeCalculation(chargeCalculationRequest).enqueue(new Callback<ChargeCalculationResponse>() {
                @Override
                public void onResponse(Call<ChargeCalculationResponse> call, Response<ChargeCalculationResponse> response) {

                    // The body is examined while the progress is still showing.
                    ChargeCalculationResponse chargeCalculationResponse = response.body();
                    if (chargeCalculationResponse != null) {
                        if (chargeCalculationResponse.getDataResponse() != null) {
                            // Null data shows the description whatever the code is. For example,
                            // code 0 with null data still ends in a dialog, not the callback.
                            if (chargeCalculationResponse.getData() != null) {
                                if (chargeCalculationResponse.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(activity, chargeCalculationResponse.getDataResponse().getDescription(), false);
                                }
                            } else {
                                // Reached for null data with any return code.
                                Components.showSimpleAlertDialog(activity, chargeCalculationResponse.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                    // Dismissed after every branch, including the silent one where DataResponse is
                    // null.
                    Components.dismissProgressMessage(activity);
                }

                @Override
                public void onFailure(Call<ChargeCalculationResponse> call, Throwable t) {
                    Components.dismissProgressMessage(activity);
                    // The only path that passes null to this callback.
                    callback.execute(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Same checks as getChargeCalculation, on KEY_API_URL, but the progress is dismissed first,
     * before any dialog opens. A transport failure also passes null to the callback.
     */
    public static void getConsumptionPattern(final Activity activity, ConsumerDataRequest consumerDataRequest, final TelrarexAnonymousCallback<Void, ConsumPatternResponse> callback) {
        try {
            Components.showProgressMessage(activity, activity.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient(TelrarexSharedPreferenceHelper.getInstance(activity).getApiUrl(activity,
                    AppConstants.KEY_API_URL)).create(IZalbeRelApi.class);
            DBHelper.getAuthHeaderValue("Authorization");
            // The request goes through the getCunsumPattern method of the service interface.
            zalbeRelApiClient.getCunsumPattern(consumerDataRequest).enqueue(new Callback<ConsumPatternResponse>() {
                @Override
                public void onResponse(Call<ConsumPatternResponse> call, Response<ConsumPatternResponse> response) {
                    // Dismissed up front, unlike getChargeCalculation.
                    Components.dismissProgressMessage(activity);
                    ConsumPatternResponse consumPatternResponse = response.body();
                    if (consumPatternResponse != null) {
                        if (consumPatternResponse.getDataResponse() != null) {
                            // Null data shows the description regardless of the code.
                            if (consumPatternResponse.getData() != null) {
                                if (consumPatternResponse.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(activity, consumPatternResponse.getDataResponse().getDescription(), false);
                                }
                            } else {
                                // Reached for null data with any return code.
                                Components.showSimpleAlertDialog(activity, consumPatternResponse.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(activity,activity.getString(R.string.msg_please_try_again), false);
                    }
                }

                @Override
                public void onFailure(Call<ConsumPatternResponse> call, Throwable t) {
                    Components.dismissProgressMessage(activity);
                    // Null marks a transport failure; the success path always passes the parsed
                    // body.
                    callback.execute(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(activity);
            Log.d(">>> log >>> ", e.toString());
        }
    }

    /**
     * Synchronous, unlike every other method here: it blocks the calling thread until the token
     * reply arrives and shows no UI. It returns the AccessTokenResponse only when the HTTP status
     * is 2xx and the DataResponse carries code 0. Every other handled outcome returns null.
     */
    public static AccessTokenResponse getAccessToken(String url, AccessTokenRequest accessTokenReq) {
        try {
            // Builds its own service through getClientForAccessToken rather than the shared field,
            // after String.replace collapses every "/mobile/" segment to "/". For example, a base
            // ending in "/api/mobile/" becomes one ending in "/api/".
            IZalbeRelApi tokenClient = ZalbeRelApiClient.getClientForAccessToken(url.replace("/mobile/", "/")).create(IZalbeRelApi.class);

            // execute() runs the request on the current thread. On Android that must not be the
            // main thread, where network I/O throws NetworkOnMainThreadException, which the
            // IOException catch below does not handle.
            Response<AccessTokenResponse> response = tokenClient.telrarexGetAccessToken(accessTokenReq).execute();

            // Logged before the status is checked, so every completed exchange records its HTTP
            // code.
            Timber.v("API Response code: " + response.code());

            // isSuccessful means an HTTP status from 200 to 299. For example, a 401 skips the body
            // and logs the error body instead.
            if(response.isSuccessful()) {
                AccessTokenResponse accessTokenRes = response.body();
                Timber.v("API Got response body");

                // A 2xx reply with an empty body, a missing DataResponse or a nonzero code falls
                // through to the null return.
                if (accessTokenRes != null) {
                    DataResponse dataResponse = accessTokenRes.getDataResponse();

                    if (dataResponse != null) {
                        // Zero is the only code that yields a token response.
                        if (dataResponse.getReturnCode() == 0) {
                            return accessTokenRes;
                        }
                    }
                }
            } else {
                // Reading the error body can itself throw IOException, which the catch below also
                // handles, and the method still returns null.
                Timber.v("API Response not successful: " + response.errorBody().string());
            }
        } catch (IOException e) {
            // Only IOException is caught. Other exceptions from building or executing the call
            // propagate to the caller.
            Timber.v("API Network error");
        }

        // Reached for a non-2xx status, a null body, a missing DataResponse, a nonzero code or a
        // network error. The caller cannot tell these apart from the result.
        return null;
    }
}
