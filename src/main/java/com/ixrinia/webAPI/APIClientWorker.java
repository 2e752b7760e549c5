/*
 * Wraps remote service endpoints in static helpers that an Activity calls to send a request and
 * get a parsed result back through an IAnonymousCallback. All but getComplaintImage show a
 * progress dialog. Each helper then builds the Retrofit service from ZalbeRelApiClient, enqueues
 * one asynchronous call and returns at once. When the reply arrives, the helper checks the body,
 * its dataResponse and usually a return code of 0 before handing the whole body to the callback;
 * otherwise it shows an alert or does nothing. Four helpers pass the stored guest recharge token
 * to the endpoint, and every helper overwrites the one static service field before use.
 */
package com.ixrinia.webAPI;

import android.app.Activity;
import android.util.Log;

import com.ixrinia.R;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.SharedPreferenceHelper;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.interfaces.IZalbeRelApi;
import com.ixrinia.webAPI.model.BillRequest;
import com.ixrinia.webAPI.model.BillResponse;
import com.ixrinia.webAPI.model.ChargeCalculationRequest;
import com.ixrinia.webAPI.model.ChargeCalculationResponse;
import com.ixrinia.webAPI.model.CitizenInfoRequest;
import com.ixrinia.webAPI.model.CitizenInfoResponse;
import com.ixrinia.webAPI.model.ComplainImageResponse;
import com.ixrinia.webAPI.model.ComplainSubmitReq;
import com.ixrinia.webAPI.model.ComplaintCategoryRequest;
import com.ixrinia.webAPI.model.ComplaintCategoryResponse;
import com.ixrinia.webAPI.model.ComplaintListResponse;
import com.ixrinia.webAPI.model.ComplaintSubmitResponse;
import com.ixrinia.webAPI.model.ConsumPatternRequest;
import com.ixrinia.webAPI.model.ConsumPatternResponse;
import com.ixrinia.webAPI.model.CustomerDetailsResponse;
import com.ixrinia.webAPI.model.EventRequest;
import com.ixrinia.webAPI.model.EventResponse;
import com.ixrinia.webAPI.model.FAQRequest;
import com.ixrinia.webAPI.model.FAQResponse;
import com.ixrinia.webAPI.model.GetComplaintRequest;
import com.ixrinia.webAPI.model.GetImageData;
import com.ixrinia.webAPI.model.GuestRechargePaymentDataResponse;
import com.ixrinia.webAPI.model.GuestRechargeTransactionAndPaymentRequest;
import com.ixrinia.webAPI.model.LoadProfileRequest;
import com.ixrinia.webAPI.model.LoadProfileResponse;
import com.ixrinia.webAPI.model.SearchConsumerPortal;
import com.ixrinia.webAPI.model.SearchConsumerPortalResponse;
import com.ixrinia.webAPI.model.SpecificTransRequest;
import com.ixrinia.webAPI.model.SpecificTransResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods, so callers never create an instance. Each method takes the calling
 * Activity so it can read string resources, show dialogs and reach shared preferences. It reports
 * a result only through the callback, never through a return value.
 */
public class APIClientWorker {
    /**
     * Reassigned at the start of every helper and read right after to build that helper's Call.
     * The Call is held in a local before it is enqueued, so a later reassignment by another helper
     * does not change a call already queued.
     */
    private static IZalbeRelApi zalbeRelApiClient;

    /**
     * Lists complaints for the given request and checks only the body's dataResponse, not a data
     * payload. Return code 0 passes the body to the callback, any other code shows the server's
     * description, and a missing dataResponse shows the generic retry message.
     */
    public static void getComplaint(final Activity context, GetComplaintRequest request, final IAnonymousCallback<Void, ComplaintListResponse> callback) {
        try {
            // The progress dialog opened here must be closed on every path: onResponse, onFailure
            // and the catch block each dismiss it, so any new exit path needs its own dismiss
            // call.
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            // The service is built on each call from the Retrofit instance that
            // ZalbeRelApiClient.getClient() returns.
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            // This endpoint takes only the request body; no token argument is passed, unlike the
            // four token-bearing helpers.
            Call<ComplaintListResponse> call = zalbeRelApiClient.getComplaint(request);

            // enqueue starts the request in the background and returns immediately, so this method
            // returns before any result exists and every outcome is handled in the two callbacks
            // below.
            call.enqueue(new Callback<ComplaintListResponse>() {
                @Override
                public void onResponse(Call<ComplaintListResponse> call, Response<ComplaintListResponse> response) {
                    // Dismissing first means any alert shown below appears after the progress
                    // dialog is already gone.
                    Components.dismissProgressMessage(context);

                    // Retrofit yields a null body for a non-2xx HTTP status, so, for example, a
                    // 500 reply lands in the model == null case.
                    ComplaintListResponse model = response.body();
                    // When the body is null this helper shows nothing and never calls back, so the
                    // caller sees only the progress dialog close.
                    if (model != null) {
                        if (model.dataResponse != null) {
                            // A return code of 0 is the success signal; the callback receives the
                            // full response object, not just its data part.
                            if (model.dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(context, model.dataResponse.getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);

                        }
                    }
                }

                @Override
                public void onFailure(Call<ComplaintListResponse> call, Throwable t) {
                    Components.dismissProgressMessage(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // No callback will run once setup has failed, so the dialog opened above has to be
            // closed here.
            Components.dismissProgressMessage(context);
            Log.d(">>> log >>> ", e.toString());
        }
    }
    /**
     * Fetches customer details with a stricter check than getComplaint: the data payload must be
     * present as well as dataResponse. For example, a body with return code 0 but null data shows
     * the server description as an alert instead of reaching the callback.
     */
    public static void getCustomerDetails(final Activity context, ConsumPatternRequest request, final IAnonymousCallback<Void, CustomerDetailsResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);

            Call<CustomerDetailsResponse> call = zalbeRelApiClient.getCustomerDetails(request);

            call.enqueue(new Callback<CustomerDetailsResponse>() {
                @Override
                public void onResponse(Call<CustomerDetailsResponse> call, Response<CustomerDetailsResponse> response) {
                    Components.dismissProgressMessage(context);

                    CustomerDetailsResponse model = response.body();
                    if (model != null) {
                        // A non-null body with a null dataResponse falls through every branch, so
                        // neither an alert nor the callback follows.
                        if (model.getDataResponse() != null) {
                            if (model.getData() != null) {
                                if (model.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                                }
                            } else {
                                // Reached when data is null whatever the return code, so even a
                                // code of 0 shows the server's description here.
                                Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        // Only a null body reaches this generic retry alert.
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                }

                @Override
                public void onFailure(Call<CustomerDetailsResponse> call, Throwable t) {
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
     * Looks up citizen information and passes the stored guest recharge token to the endpoint as
     * its first argument. The success and alert rules match getCustomerDetails, but the progress
     * dialog is closed only after that handling.
     */
    public static void getTelrarexCitizenInfo(final Activity context, CitizenInfoRequest request, final IAnonymousCallback<Void, CitizenInfoResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            // The token is read from shared preferences on every call, so a token saved since an
            // earlier call is used next time. The value returned by getValue goes to the endpoint
            // without any check.
            String token = SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<CitizenInfoResponse> call1 = zalbeRelApiClient.getCitizenInfo(token,request);

            call1.enqueue(new Callback<CitizenInfoResponse>() {
                @Override
                public void onResponse(Call<CitizenInfoResponse> call, Response<CitizenInfoResponse> response) {

                    CitizenInfoResponse model = response.body();
                    if (model != null) {
                        if (model.getDataResponse() != null) {
                            if (model.getData() != null) {
                                if (model.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                    // If the callback throws, execution never reaches this line and the progress
                    // dialog is not dismissed.
                    Components.dismissProgressMessage(context);
                }

                @Override
                public void onFailure(Call<CitizenInfoResponse> call, Throwable t) {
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
     * Fetches a specific transaction with the stored guest recharge token. Validation and dialog
     * order match getTelrarexCitizenInfo.
     */
    public static void getSpecificTransApi(final Activity context, SpecificTransRequest request, final IAnonymousCallback<Void, SpecificTransResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            String token = SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<SpecificTransResponse> call1 = zalbeRelApiClient.getSpecificTrans(token,request);

            call1.enqueue(new Callback<SpecificTransResponse>() {
                @Override
                public void onResponse(Call<SpecificTransResponse> call, Response<SpecificTransResponse> response) {

                    SpecificTransResponse model = response.body();
                    if (model != null) {
                        if (model.getDataResponse() != null) {
                            if (model.getData() != null) {
                                if (model.getDataResponse().getReturnCode() == 0) {
                                    // The callback gets the body only when dataResponse, data and
                                    // a return code of 0 are all present. Every other case that
                                    // has both dataResponse and data shows the server's
                                    // description.
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                    Components.dismissProgressMessage(context);
                }

                @Override
                public void onFailure(Call<SpecificTransResponse> call, Throwable t) {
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
     * Fetches consumption pattern data. It takes the same ConsumPatternRequest type as
     * getCustomerDetails but calls a different endpoint, with the same four-level check: body,
     * dataResponse, data, then return code 0.
     */
    public static void getCunsumParttern(final Activity context, ConsumPatternRequest request, final IAnonymousCallback<Void, ConsumPatternResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<ConsumPatternResponse> call = zalbeRelApiClient.getCunsumPattern(request);

            call.enqueue(new Callback<ConsumPatternResponse>() {
                @Override
                public void onResponse(Call<ConsumPatternResponse> call, Response<ConsumPatternResponse> response) {
                    Components.dismissProgressMessage(context);

                    ConsumPatternResponse model = response.body();
                    if (model != null) {
                        if (model.getDataResponse() != null) {
                            if (model.getData() != null) {
                                if (model.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                }

                @Override
                public void onFailure(Call<ConsumPatternResponse> call, Throwable t) {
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
     * Fetches complaint categories with the dataResponse-only check used by getComplaint, so the
     * callback is reached without any check on the payload beyond dataResponse and its return
     * code.
     */
    public static void getComplaintCategory(final Activity context, ComplaintCategoryRequest request, final IAnonymousCallback<Void, ComplaintCategoryResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<ComplaintCategoryResponse> call = zalbeRelApiClient.getComplaintCategory(request);

            call.enqueue(new Callback<ComplaintCategoryResponse>() {
                @Override
                public void onResponse(Call<ComplaintCategoryResponse> call, Response<ComplaintCategoryResponse> response) {
                    Components.dismissProgressMessage(context);

                    ComplaintCategoryResponse model = response.body();
                    // A null body ends silently here, since the generic retry alert sits under the
                    // dataResponse check rather than the body check.
                    if (model != null) {
                        if (model.dataResponse != null) {
                            if (model.dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(context, model.dataResponse.getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);

                        }
                    }
                }

                @Override
                public void onFailure(Call<ComplaintCategoryResponse> call, Throwable t) {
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
     * Searches consumer records without checking any return code. Any body with a dataResponse
     * goes to the callback, so callers must inspect getReturnCode themselves, and no alert is ever
     * shown from this helper.
     */
    public static void searchConsumerPortal(final Activity context, SearchConsumerPortal request, final IAnonymousCallback<Void, SearchConsumerPortalResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<SearchConsumerPortalResponse> call = zalbeRelApiClient.searchConsumerPortal(request);

            call.enqueue(new Callback<SearchConsumerPortalResponse>() {
                @Override
                public void onResponse(Call<SearchConsumerPortalResponse> call, Response<SearchConsumerPortalResponse> response) {
                    Components.dismissProgressMessage(context);

                    SearchConsumerPortalResponse model = response.body();
                    if (model != null) {
                        if (model.dataResponse != null) {
                            // For example, a reply whose dataResponse carries return code 3 and a
                            // description still calls back with that body.
                            callback.execute(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SearchConsumerPortalResponse> call, Throwable t) {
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
     * Loads bill data and calls back only on return code 0. Every other outcome, including a
     * non-zero code with a description, closes the dialog without an alert.
     */
    public static void getBillData(final Activity context, BillRequest request, final IAnonymousCallback<Void, BillResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<BillResponse> call = zalbeRelApiClient.getBillData(request);

            call.enqueue(new Callback<BillResponse>() {
                @Override
                public void onResponse(Call<BillResponse> call, Response<BillResponse> response) {
                    Components.dismissProgressMessage(context);

                    BillResponse model = response.body();
                    if (model != null) {
                        // The && short-circuits, so getReturnCode is never called on a null
                        // dataResponse.
                        if (model.dataResponse != null && model.dataResponse.getReturnCode() == 0) {
                            callback.execute(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<BillResponse> call, Throwable t) {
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
     * Loads events with the same silent rule as getBillData: callback on return code 0, nothing
     * shown otherwise.
     */
    public static void getEvents(final Activity context, EventRequest request, final IAnonymousCallback<Void, EventResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<EventResponse> call = zalbeRelApiClient.getEvents(request);

            call.enqueue(new Callback<EventResponse>() {
                @Override
                public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                    Components.dismissProgressMessage(context);

                    EventResponse model = response.body();
                    if (model != null) {
                        if (model.dataResponse != null && model.dataResponse.getReturnCode() == 0) {
                            callback.execute(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<EventResponse> call, Throwable t) {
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
     * Computes charges from the request and the stored guest recharge token, with the same
     * four-level check and late dismissal as getTelrarexCitizenInfo.
     */
    public static void getChargeCalculation(final Activity context, ChargeCalculationRequest request, final IAnonymousCallback<Void, ChargeCalculationResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            // Read right before building the call, as in the other token-bearing helpers, and
            // passed to the endpoint as is.
            String token = SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<ChargeCalculationResponse> call = zalbeRelApiClient.getChargeCalculation(token,request);

            call.enqueue(new Callback<ChargeCalculationResponse>() {
                @Override
                public void onResponse(Call<ChargeCalculationResponse> call, Response<ChargeCalculationResponse> response) {

                    ChargeCalculationResponse model = response.body();
                    if (model != null) {
                        if (model.getDataResponse() != null) {
                            if (model.getData() != null) {
                                if (model.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                    // As in getTelrarexCitizenInfo, the progress dialog stays up until the callback
                    // or the alert call has returned.
                    Components.dismissProgressMessage(context);
                }

                @Override
                public void onFailure(Call<ChargeCalculationResponse> call, Throwable t) {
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
     * Submits a guest recharge transaction and payment with the stored token. The callback
     * receives the body only when dataResponse and data are both present and the return code is 0,
     * while a server rejection is shown as an alert with its description.
     */
    public static void telrarexGuestRechargeTransactionAndPayment(final Activity context, GuestRechargeTransactionAndPaymentRequest request, final IAnonymousCallback<Void, GuestRechargePaymentDataResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            String token = SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");
            Call<GuestRechargePaymentDataResponse> call = zalbeRelApiClient.guestRechargeTransactionAndPayment(token,request);

            call.enqueue(new Callback<GuestRechargePaymentDataResponse>() {
                @Override
                public void onResponse(Call<GuestRechargePaymentDataResponse> call, Response<GuestRechargePaymentDataResponse> response) {

                    GuestRechargePaymentDataResponse model = response.body();
                    if (model != null) {
                        if (model.getDataResponse() != null) {
                            if (model.getData() != null) {
                                if (model.getDataResponse().getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(context, model.getDataResponse().getDescription(), false);
                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                    Components.dismissProgressMessage(context);
                }

                // On a transport failure only the dialog is closed; the callback is not invoked,
                // so this helper does not report the outcome of the payment request.
                @Override
                public void onFailure(Call<GuestRechargePaymentDataResponse> call, Throwable t) {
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
     * Sends a complaint using the dataResponse-only check. Return code 0 calls back with the
     * submit response and any other code alerts with the server description. A missing
     * dataResponse alerts with the generic message, and a null body shows nothing.
     */
    public static void submitComplaint(final Activity context, ComplainSubmitReq req, final IAnonymousCallback<Void, ComplaintSubmitResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<ComplaintSubmitResponse> call = zalbeRelApiClient.submitComplaint(req);

            call.enqueue(new Callback<ComplaintSubmitResponse>() {
                @Override
                public void onResponse(Call<ComplaintSubmitResponse> call, Response<ComplaintSubmitResponse> response) {
                    Components.dismissProgressMessage(context);

                    ComplaintSubmitResponse model = response.body();
                    if (model != null) {
                        if (model.dataResponse != null) {
                            if (model.dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(context, model.dataResponse.getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);

                        }
                    }
                }

                @Override
                public void onFailure(Call<ComplaintSubmitResponse> call, Throwable t) {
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
     * Loads frequently asked questions. Return code 0 calls back and another code alerts with the
     * server description. A null body alerts with the generic retry text, and a body without
     * dataResponse ends with no alert and no callback.
     */
    public static void getFreqAskedQuestions(final Activity context, FAQRequest request, final IAnonymousCallback<Void, FAQResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<FAQResponse> call = zalbeRelApiClient.getFreqAskedQuestions(request);

            call.enqueue(new Callback<FAQResponse>() {
                @Override
                public void onResponse(Call<FAQResponse> call, Response<FAQResponse> response) {
                    Components.dismissProgressMessage(context);

                    FAQResponse model = response.body();
                    if (model != null) {
                        if (model.dataResponse != null) {
                            if (model.dataResponse != null) {
                                if (model.dataResponse.getReturnCode() == 0) {
                                    callback.execute(response.body());
                                } else {
                                    Components.showSimpleAlertDialog(context, model.dataResponse.getDescription(), false);
                                }
                            } else {
                                Components.showSimpleAlertDialog(context, model.dataResponse.getDescription(), false);

                            }
                        }
                    } else {
                        Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);
                    }
                }

                @Override
                public void onFailure(Call<FAQResponse> call, Throwable t) {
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
     * Loads the load profile and hands the body to the callback whenever dataResponse is present,
     * whatever the return code; callers must read getReturnCode to tell success from failure.
     */
    public static void getLoadProfile(final Activity context, LoadProfileRequest request, final IAnonymousCallback<Void, LoadProfileResponse> callback) {
        try {
            Components.showProgressMessage(context, context.getString(R.string.process_please_wait));
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<LoadProfileResponse> call = zalbeRelApiClient.getLoadProfile(request);

            call.enqueue(new Callback<LoadProfileResponse>() {
                @Override
                public void onResponse(Call<LoadProfileResponse> call, Response<LoadProfileResponse> response) {
                    Components.dismissProgressMessage(context);

                    LoadProfileResponse model = response.body();
                    if (model != null) {
                        if (model.getDataResponse() != null) {
                            // Both branches call back the same way, so a non-zero code never
                            // raises an alert here.
                            if (model.getDataResponse().getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                callback.execute(response.body());
                            }
                        } else {
                            // Only a body without dataResponse reaches this alert; a null body
                            // ends silently.
                            Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);

                        }
                    }
                }

                @Override
                public void onFailure(Call<LoadProfileResponse> call, Throwable t) {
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
     * Fetches complaint image data without a progress dialog, so nothing is shown while it runs
     * and nothing is dismissed on response. The result check is the dataResponse-only rule used by
     * getComplaint.
     */
    public static void getComplaintImage(final Activity context, GetImageData data, final IAnonymousCallback<Void, ComplainImageResponse> callback) {
        try {
            zalbeRelApiClient = ZalbeRelApiClient.getClient().create(IZalbeRelApi.class);
            SharedPreferenceHelper.getInstance(context).getValue("GUEST_RECHARGE_TOKEN");

            Call<ComplainImageResponse> call = zalbeRelApiClient.getComplaintImage(data);

            call.enqueue(new Callback<ComplainImageResponse>() {
                @Override
                public void onResponse(Call<ComplainImageResponse> call, Response<ComplainImageResponse> response) {

                    ComplainImageResponse model = response.body();
                    if (model != null) {
                        if (model.dataResponse != null) {
                            if (model.dataResponse.getReturnCode() == 0) {
                                callback.execute(response.body());
                            } else {
                                Components.showSimpleAlertDialog(context, model.dataResponse.getDescription(), false);
                            }
                        } else {
                            Components.showSimpleAlertDialog(context, context.getString(R.string.msg_please_try_again), false);

                        }
                    }
                }

                // A transport failure is ignored here: there is no dialog to close, no alert and
                // no callback.
                @Override
                public void onFailure(Call<ComplainImageResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Components.dismissProgressMessage(context);
            Log.d(">>> log >>> ", e.toString());
        }
    }
}
