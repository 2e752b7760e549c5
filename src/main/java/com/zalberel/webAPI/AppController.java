/*
 * Holds no state: each static method passes its activity or context, request and callback to an
 * APIClientWorker method, and that worker decides when and how the callback runs. The only work
 * done here is in fetchGuestRechargeHistory, which builds its request from plain arguments before
 * handing it on. In every other method the request and callback go through unchanged, so a screen
 * must fill the request object itself before calling. Most methods forward to a worker method of
 * the same name. A few forward to a worker method with a different name, noted where it happens.
 */
package com.zalberel.webAPI;

import android.app.Activity;
import android.content.Context;

import com.zalberel.utility.TelrarexEnums;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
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
import com.zalberel.webAPI.model.GuestRechargeHistoryRequestData;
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
import com.zalberel.webAPI.model.PushNotificationRegistrationReq;
import com.zalberel.webAPI.model.PushNotificationRegistrationRes;
import com.zalberel.webAPI.model.SearchConsumerPortal;
import com.zalberel.webAPI.model.SearchConsumerPortalResponse;
import com.zalberel.webAPI.model.SpecificTransRequest;
import com.zalberel.webAPI.model.SpecificTransResponse;
import com.zalberel.webAPI.model.TrackComplaintReq;
import com.zalberel.webAPI.model.TrackComplaintResponse;

/**
 * The screens' entry to the portal API: each call hands on to its APIClientWorker wrapper.
 */
public class AppController {

    /**
     * Sends the filled LoginRequest through the worker, and the worker later hands a LoginResponse
     * to the callback.
     */
    public static void telrarexLogin(Activity activity, LoginRequest request, TelrarexAnonymousCallback<Void, LoginResponse> callback) {
        APIClientWorker.telrarexLogin(activity, request, callback);
    }

    /**
     * Passes the LTCTVerifyOTPRequest on as given, with the reply typed as LTCTVerifyOTPResponse.
     */
    public static void telrarexLTCTVerifyOTP(Activity activity, LTCTVerifyOTPRequest request, TelrarexAnonymousCallback<Void, LTCTVerifyOTPResponse> callback) {
        APIClientWorker.telrarexLTCTVerifyOTP(activity, request, callback);
    }

    public static void getBillData(Activity activity, BillRequest request, TelrarexAnonymousCallback<Void, BillResponse> callback) {
        APIClientWorker.getBillData(activity, request, callback);
    }

    /**
     * Forwards to telrarexGuestRechargeTransactionAndPayment, the worker name with the prefix. The
     * callback's input is GuestRechargePaymentDataResponse, not a history response.
     */
    public static void guestRechargeTransactionAndPayment(Activity activity, GuestRechargeTransactionAndPaymentRequest request, TelrarexAnonymousCallback<Void, GuestRechargePaymentDataResponse> callback) {
        APIClientWorker.telrarexGuestRechargeTransactionAndPayment(activity, request, callback);
    }

    /**
     * Forwards to getTelrarexCitizenInfo, whose name differs from this one.
     */
    public static void getCitizenInfo(Activity activity, CitizenInfoRequest request, TelrarexAnonymousCallback<Void, CitizenInfoResponse> callback) {
        APIClientWorker.getTelrarexCitizenInfo(activity, request, callback);
    }

    /**
     * Forwards to getSpecificTransApi, whose name differs from this one.
     */
    public static void getSpecificTransController(Activity activity, SpecificTransRequest request, TelrarexAnonymousCallback<Void, SpecificTransResponse> callback) {
        APIClientWorker.getSpecificTransApi(activity, request, callback);
    }

    /**
     * Looks the history up by consumer number or by meter number, for one payment type.
     */
    public static void fetchGuestRechargeHistory(Context context, String searchText, boolean useConsumerNumber, TelrarexEnums.PaymentType paymentType, TelrarexAnonymousCallback<Void, GuestRechargeHistoryResponse> callback) {
        // The only method that builds its request here. The caller gives plain values, and this
        // method wraps them in the data and request objects the worker expects.
        GuestRechargeHistoryRequestData data = new GuestRechargeHistoryRequestData();
        // Turns the enum into the value it carries before it goes into the request.
        data.paymentType = paymentType.getValue();
        // The flag chooses the search field. For example, ("123", false, type) sends searchby
        // "meterno" and searchtext "123", while true would send "consumerno".
        data.searchby = useConsumerNumber ? "consumerno" : "meterno";
        data.searchtext = searchText;
        GuestRechargeHistoryRequest request = new GuestRechargeHistoryRequest();
        request.data = data;
        // Takes a Context rather than an Activity, unlike the other methods, and passes it to
        // getGuestRechargeData.
        APIClientWorker.getGuestRechargeData(context, request, callback);
    }

    public static void getComplaint(Activity activity, GetComplaintRequest request, TelrarexAnonymousCallback<Void, ComplaintListResponse> callback) {
        APIClientWorker.getComplaint(activity, request, callback);
    }

    public static void getComplaintImage(Activity activity, GetImageData request, TelrarexAnonymousCallback<Void, ComplainImageResponse> callback) {
        APIClientWorker.getComplaintImage(activity, request, callback);
    }

    public static void getComplaintCategory(Activity activity, ComplaintCategoryRequest request, TelrarexAnonymousCallback<Void, ComplaintCategoryResponse> callback) {
        APIClientWorker.getComplaintCategory(activity, request, callback);
    }

    public static void submitComplaint(Activity activity, ComplainSubmitReq request, TelrarexAnonymousCallback<Void, ComplaintSubmitResponse> callback) {
        APIClientWorker.submitComplaint(activity, request, callback);
    }

    public static void getComplaintTracker(Activity activity, TrackComplaintReq request, TelrarexAnonymousCallback<Void, TrackComplaintResponse> callback) {
        APIClientWorker.getComplaintTracker(activity, request, callback);
    }

    /**
     * isDefaultApi goes to the worker unchanged, and this class does not read it. Any effect it
     * has comes from the worker.
     */
    public static void getCustomerDetails(Activity activity, ConsumerDataRequest request, TelrarexAnonymousCallback<Void, CustomerDetailsResponse> callback, boolean isDefaultApi) {
        APIClientWorker.getCustomerDetails(activity, request, callback, isDefaultApi);
    }

    public static void getCitizenPreferences(Activity activity, GetPreferencesRequest request, TelrarexAnonymousCallback<Void, GetPreferencesResponse> callback) {
        APIClientWorker.getCitizenPreferences(activity, request, callback);
    }

    public static void searchConsumerPortal(Activity activity, SearchConsumerPortal request, TelrarexAnonymousCallback<Void, SearchConsumerPortalResponse> callback) {
        APIClientWorker.searchConsumerPortal(activity, request, callback);
    }

    public static void markNotificationsAsRead(Activity activity, GetNotification request, TelrarexAnonymousCallback<Void, MarkReadNotificationRes> callback) {
        // Uses the same request and response types as getUnreadNotificationsCount, so the two
        // differ only in the worker method they call.
        APIClientWorker.markNotificationsAsRead(activity, request, callback);
    }

    public static void getUnreadNotificationsCount(Activity activity, GetNotification request, TelrarexAnonymousCallback<Void, MarkReadNotificationRes> callback) {
        APIClientWorker.getUnreadNotificationsCount(activity, request, callback);
    }

    public static void getPushNotificationDetails(Activity activity, GetNotification request, TelrarexAnonymousCallback<Void, GetNotificationData> callback) {
        // Forwards to GetPushNotificationDetails, written with a capital first letter in the
        // worker.
        APIClientWorker.GetPushNotificationDetails(activity, request, callback);
    }

    public static void getPushNotificationList(Activity activity, GetNotification request, TelrarexAnonymousCallback<Void, GetNotificationData> callback) {
        // Uses the same GetNotification request and GetNotificationData reply as
        // getPushNotificationDetails, but calls a different worker method.
        APIClientWorker.getPushNotificationList(activity, request, callback);
    }

    public static void updateDeviceToken(Activity activity, PushNotificationRegistrationReq request, TelrarexAnonymousCallback<Void, PushNotificationRegistrationRes> callback) {
        APIClientWorker.updateDeviceToken(activity, request, callback);
    }

    public static void getLoadProfile(Activity activity, LoadProfileRequest request, TelrarexAnonymousCallback<Void, LoadProfileResponse> callback) {
        APIClientWorker.getLoadProfile(activity, request, callback);
    }

    public static void getConnectionHistory(Activity activity, HistoryRequest request, TelrarexAnonymousCallback<Void, HistoryResponse> callback) {
        // Connection and meter history share HistoryRequest and HistoryResponse. Which history
        // comes back depends only on which of these two methods a screen calls.
        APIClientWorker.getConnectionHistory(activity, request, callback);
    }

    public static void getMeterHistory(Activity activity, HistoryRequest request, TelrarexAnonymousCallback<Void, HistoryResponse> callback) {
        APIClientWorker.getMeterHistory(activity, request, callback);
    }

    public static void getFreqAskedQuestions(Activity activity, FAQRequest request, TelrarexAnonymousCallback<Void, FAQResponse> callback) {
        // FAQFragment calls this with a request whose tenantId is 1.
        APIClientWorker.getFreqAskedQuestions(activity, request, callback);
    }

    public static void getEvents(Activity activity, EventRequest request, TelrarexAnonymousCallback<Void, EventResponse> callback) {
        APIClientWorker.getEvents(activity, request, callback);
    }

    public static void getChargeCalculation(Activity activity, ChargeCalculationRequest request, TelrarexAnonymousCallback<Void, ChargeCalculationResponse> callback) {
        APIClientWorker.getChargeCalculation(activity, request, callback);
    }

    public static void getConsumptionPattern(Activity activity, ConsumerDataRequest request, TelrarexAnonymousCallback<Void, ConsumPatternResponse> callback) {
        // Takes the same ConsumerDataRequest as getCustomerDetails but expects a
        // ConsumPatternResponse back.
        APIClientWorker.getConsumptionPattern(activity, request, callback);
    }
}
