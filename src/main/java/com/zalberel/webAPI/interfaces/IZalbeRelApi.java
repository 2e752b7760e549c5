/*
 * Retrofit service interface that declares the web API's endpoints, each as a POST request with a
 * body. Retrofit's create() builds an implementation from it. Each @POST path is resolved against
 * the base URL, and each @Body argument is serialized into the request body by the converter the
 * Retrofit instance was built with. Every method returns an unexecuted Call, which the caller runs
 * synchronously with execute() or asynchronously with enqueue(). A Call can run only once, so a
 * retry needs clone(). Several request and response types are shared by more than one endpoint.
 */
package com.zalberel.webAPI.interfaces;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IZalbeRelApi {
    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant. Its
     * value is the standard HTTP header name for credentials such as a bearer token.
     */
    String authorization = "Authorization";

    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the base URL, which
     * must end in '/'. A leading slash would drop any path segment of the base URL.
     */
    @POST("authentication/gettoken")
    Call<AccessTokenResponse> telrarexGetAccessToken(@Body AccessTokenRequest tokenRequest);

    /**
     * Shares the LTCT path prefix with telrarexLTCTVerifyOTP further down.
     */
    @POST("LTCT/VerifyLoginDetails")
    Call<LoginResponse> telrarexLogin(@Body LoginRequest loginRequest);

    /**
     * Sends the same ConsumerDataRequest type as getCunsumPattern, so one filled request object
     * can be reused for both endpoints.
     */
    @POST("Consmob/SearchCustomer")
    Call<CustomerDetailsResponse> getCustomerDetails(@Body ConsumerDataRequest consumerData);

    @POST("Consmob/SearchConsumerPortal")
    Call<SearchConsumerPortalResponse> searchConsumerPortal(@Body SearchConsumerPortal searchData);

    /**
     * Retrofit sends paths exactly as written, so this path goes out with the 'ConsMob'
     * capitalisation, unlike the 'Consmob' prefix of most neighbours.
     */
    @POST("ConsMob/GetLoadProfileDataMobNew")
    Call<LoadProfileResponse> getLoadProfile(@Body LoadProfileRequest loadProfileData);

    @POST("Consmob/GetSpecificTrans")
    Call<SpecificTransResponse> getSpecificTrans(@Body SpecificTransRequest specificTransData);

    /**
     * Connection and meter history share HistoryRequest and HistoryResponse, and only the path
     * differs. A HistoryResponse alone therefore does not show which of the two endpoints produced
     * it.
     */
    @POST("Consmob/GetConnectionHistory")
    Call<HistoryResponse> getConnectionHistory(@Body HistoryRequest connectionHistoryData);

    @POST("Consmob/GetMeterHistory")
    Call<HistoryResponse> getMeterHistory(@Body HistoryRequest connectionHistoryData);

    @POST("Consmob/GetCitizenConfiguration")
    Call<CitizenInfoResponse> getCitizenInfo(@Body CitizenInfoRequest citizenInfoRequest);

    @POST("Consmob/GetConsumerBillDetails")
    Call<BillResponse> getBillData(@Body BillRequest billRequest);

    /**
     * Writes citizen preferences; getCitizenPreferences below uses its own request and response
     * types for the matching read.
     */
    @POST("Consmob/AddEditCitizen")
    Call<AddEditPreferenceResponse> editCitizenPreferences(@Body AddEditPreferenceRequest prefenceRequest);

    @POST("Consmob/GetCitizenPreferences")
    Call<GetPreferencesResponse> getCitizenPreferences(@Body GetPreferencesRequest prefencesRequest);

    @POST("LTCT/VerifyOTP")
    Call<LTCTVerifyOTPResponse> telrarexLTCTVerifyOTP(@Body LTCTVerifyOTPRequest ltctVerifyOTPRequest);

    @POST("Consmob/GetFreqAskedQuestions")
    Call<FAQResponse> getFreqAskedQuestions(@Body FAQRequest consumerData);

    @POST("Consmob/GetConsumPatternDataMobNew")
    Call<ConsumPatternResponse> getCunsumPattern(@Body ConsumerDataRequest consumerData);

    /**
     * This is the only endpoint here under the DEChargeCalc prefix; its body carries a
     * requestDateTime string beside the data payload.
     */
    @POST("DEChargeCalc/GetDailyenergychargecalculation")
    Call<ChargeCalculationResponse> getChargeCalculation(@Body ChargeCalculationRequest chargeCalculationData);

    /**
     * The method name and the path differ: updateDeviceToken posts to
     * PushNotificationRegistration.
     */
    @POST("Consmob/PushNotificationRegistration")
    Call<PushNotificationRegistrationRes> updateDeviceToken(@Body PushNotificationRegistrationReq pushNotificationData);

    /**
     * The five complaint endpoints from here down share the ComplaintMobile path prefix.
     */
    @POST("ComplaintMobile/GetComplaintTypeList")
    Call<ComplaintCategoryResponse> getComplaintCategory(@Body ComplaintCategoryRequest complaintCategoryRequest);
    @POST("ComplaintMobile/LogComplaint")
    Call<ComplaintSubmitResponse> submitComplaint(@Body ComplainSubmitReq complaintCategoryRequest);
    @POST("ComplaintMobile/TrackComplaintStatus")
    Call<TrackComplaintResponse> getComplaintTracker(@Body TrackComplaintReq trackComplaintReq);
    @POST("ComplaintMobile/GetLoggedComplaintList")
    Call<ComplaintListResponse> getComplaint(@Body GetComplaintRequest getComplaintRequest);
    @POST("ComplaintMobile/GetSavedComplaintImage")
    Call<ComplainImageResponse> getComplaintImage(@Body GetImageData imageData);

    /**
     * This method, GetGuestRechargeData and GetPushNotificationDetails start with a capital
     * letter, so callers must use the names exactly as declared.
     */
    @POST("Consmob/PaymentProcessing")
    Call<PaymentProcessResponse> StartPaymentProcessing(@Body PaymentProcessRequest paymentProcessRequest);

    @POST("Consmob/GuestRecharge")
    Call<GuestRechargePaymentDataResponse> guestRechargeTransactionAndPayment(@Body GuestRechargeTransactionAndPaymentRequest guestRechargeTransactionAndPaymentRequest);

    @POST("Consmob/GetGuestRechargeData")
    Call<GuestRechargeHistoryResponse> GetGuestRechargeData(@Body GuestRechargeHistoryRequest consumerData);
    @POST("Consmob/GetConsumerEventsData")
    Call<EventResponse> getEvents(@Body EventRequest eventRequest);
    /**
     * The list and detail calls both send GetNotification and receive GetNotificationData; only
     * the path tells them apart.
     */
    @POST("Consmob/GetPushNotificationList")
    Call<GetNotificationData> getPushNotificationList(@Body GetNotification getNotification);
    @POST("Consmob/GetPushNotification")
    Call<GetNotificationData> GetPushNotificationDetails(@Body GetNotification getNotification);
    /**
     * The unread-count and mark-as-read calls share the GetNotification body and the
     * MarkReadNotificationRes response type.
     */
    @POST("Consmob/GetUnreadNotificationsCount")
    Call<MarkReadNotificationRes> getUnreadNotificationsCount(@Body GetNotification getNotification);
    @POST("Consmob/MarkNotificationsAsRead")
    Call<MarkReadNotificationRes> markNotificationsAsRead(@Body GetNotification getNotification);

}
