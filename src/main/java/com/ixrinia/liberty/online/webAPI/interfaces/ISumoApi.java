/*
 * Declares the web API's endpoints as a Retrofit service. Each method describes one request
 * through its annotations and returns a Call, which the caller runs with execute or enqueue. Every
 * endpoint except getFAQ is a POST to a path relative to the base URL: the request object is
 * serialized as the JSON body, and the reply is parsed into the declared response type. The
 * registration, OTP resend and verify, and CheckAppForUpdate calls send both an Authorization and
 * a MobileAuthorization header; every other call sends only MobileAuthorization. Endpoints typed
 * Call<Void> parse no body, so their outcome lies in the HTTP status and headers.
 */
package com.ixrinia.liberty.online.webAPI.interfaces;

import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.BillDeskUserCardHashResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationJobRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppSupplyControlRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequestNew;
import com.ixrinia.liberty.online.webAPI.vo.BillDeskUserCardHashRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.PaymentNotifyRequest;
import com.ixrinia.liberty.online.webAPI.vo.PushDeviceRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.ResendOtpRequest;
import com.ixrinia.liberty.online.webAPI.vo.VerifyOtpRequest;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface ISumoApi {

    /**
     * Sent only by the calls that take two credentials; Retrofit omits a header whose argument is
     * null.
     */
    String authorizationHeaderKey = "Authorization";
    /**
     * Every method carries this header, so changing the string renames it on the wire for all
     * endpoints.
     */
    String mobileAuthorizationHeaderKey = "MobileAuthorization";

    /**
     * Creates a consumer app user from both credentials and the registration body; the reply
     * parses into RegisterMobileUserResponse.
     */
    @POST("RegisterConsumerAppUser")
    Call<RegisterMobileUserResponse> registerConsumer(@Header(authorizationHeaderKey) String basicAuthorization,
                                                      @Header(mobileAuthorizationHeaderKey) String authorization,
                                                      @Body RegisterMobileUserRequest request);

    /**
     * Same request and response types as registerConsumer, but posted to the
     * RegisterSlaveConsumerUser path.
     */
    @POST("RegisterSlaveConsumerUser")
    Call<RegisterMobileUserResponse> loginSecondaryConsumer(@Header(authorizationHeaderKey) String basicAuthorization,
                                                            @Header(mobileAuthorizationHeaderKey) String authorization,
                                                            @Body RegisterMobileUserRequest request);

    /**
     * Identifies the caller only by the mobile credential and the MobileAppRequest body.
     */
    @POST("ViewConsumerSlaves")
    Call<ViewConsumerSlaveResponse> listSecondaryConsumers(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                           @Body MobileAppRequest request);

    /**
     * Sends only the mobile credential, unlike the secondary registration and OTP calls, which
     * send both.
     */
    @POST("AddConsumerSlaveUser")
    Call<AddSlaveConsumerResponse> addSecondaryConsumer(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                        @Body AddSlaveConsumerRequest request);

    /**
     * The Void reply means the caller learns the outcome only from the response status and
     * headers.
     */
    @POST("ResendSlaveConsumerAppUserOtp")
    Call<Void> resendSecondaryConsumerOTP(@Header(authorizationHeaderKey) String basicAuthorization,
                                          @Header(mobileAuthorizationHeaderKey) String authorization,
                                          @Body ResendOtpRequest request);

    /**
     * The verification result arrives as a parsed VerifyOtpResponse, not only as a status code.
     */
    @POST("VerifySlaveConsumerAppUserOtp")
    Call<VerifyOtpResponse> verifySecondaryConsumerOTP(@Header(authorizationHeaderKey) String basicAuthorization,
                                                       @Header(mobileAuthorizationHeaderKey) String authorization,
                                                       @Body VerifyOtpRequest request);

    /**
     * Same shape as registerConsumer, differing only in the path.
     */
    @POST("RegisterInstallerAppUser")
    Call<RegisterMobileUserResponse> registerInstaller(@Header(authorizationHeaderKey) String basicAuthorization,
                                                       @Header(mobileAuthorizationHeaderKey) String authorization,
                                                       @Body RegisterMobileUserRequest request);

    /**
     * The consumer, installer and secondary OTP resends share one signature and differ only in
     * path.
     */
    @POST("ResendConsumerAppUserOtp")
    Call<Void> resendConsumerOTP(@Header(authorizationHeaderKey) String basicAuthorization,
                                 @Header(mobileAuthorizationHeaderKey) String authorization,
                                 @Body ResendOtpRequest request);

    @POST("ResendInstallerAppUserOtp")
    Call<Void> resendInstallerOTP(@Header(authorizationHeaderKey) String basicAuthorization,
                                  @Header(mobileAuthorizationHeaderKey) String authorization,
                                  @Body ResendOtpRequest request);

    /**
     * Consumer counterpart of verifyInstallerOTP; the two differ only in path.
     */
    @POST("VerifyConsumerAppUserOtp")
    Call<VerifyOtpResponse> verifyConsumerOTP(@Header(authorizationHeaderKey) String basicAuthorization,
                                              @Header(mobileAuthorizationHeaderKey) String authorization,
                                              @Body VerifyOtpRequest request);

    @POST("VerifyInstallerAppUserOtp")
    Call<VerifyOtpResponse> verifyInstallerOTP(@Header(authorizationHeaderKey) String basicAuthorization,
                                               @Header(mobileAuthorizationHeaderKey) String authorization,
                                               @Body VerifyOtpRequest request);

    /**
     * Removal takes just the mobile credential and the shared MobileAppRequest body, and returns
     * no parsed data.
     */
    @POST("DeregisterConsumerAppUser")
    Call<Void> deRegisterConsumer(@Header(mobileAuthorizationHeaderKey) String authorization,
                                  @Body MobileAppRequest request);

    @POST("DeregisterInstallerAppUser")
    Call<Void> deRegisterInstaller(@Header(mobileAuthorizationHeaderKey) String authorization,
                                   @Body MobileAppRequest request);

    /**
     * Unlike the two deregister calls, it needs its own request type naming the user to remove.
     */
    @POST("DeleteConsumerSlave")
    Call<Void> deregisterSecondaryConsumer(@Header(mobileAuthorizationHeaderKey) String authorization,
                                           @Body DeleteConsumerSlaveUserRequest request);

    /**
     * This method and the next post to the same GetVendingHistory path with different body
     * classes. The server receives whichever JSON shape the chosen type serializes to, and both
     * replies parse into AppVendHistoryResponse.
     */
    @POST("GetVendingHistory")
    Call<AppVendHistoryResponse> getVendingHistoryForConsumer(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                              @Body AppVendingHistoryRequest request);

    @POST("GetVendingHistory")
    Call<AppVendHistoryResponse> getVendingHistoryForConsumerNew(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                                 @Body AppVendingHistoryRequestNew request);

    /**
     * Uses a different path and request type but the same response type as the consumer history
     * calls.
     */
    @POST("GetInstallerAppVendingHistory")
    Call<AppVendHistoryResponse> getVendingHistoryForInstaller(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                               @Body InstallerAppVendHistoryRequest request);

    /**
     * AppTransHistoryRequest is the common body here and for the retain-credit and refund-code
     * histories.
     */
    @POST("GetSupplyControlHistory")
    Call<SupplyControlHistoryResponse> getSupplyControlHistory(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                               @Body AppTransHistoryRequest request);

    /**
     * Returns Void, so a successful settlement shows up only in the HTTP status.
     */
    @POST("ProcessInstallerMeterRemovalSettlement")
    Call<Void> processInstallerMeterRemovalSettlement(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                      @Body AppMeterSettlementRequest request);

    /**
     * The history reply type is AppMeterRemovalResponse, whereas the job call below returns
     * AppMeterRemovalJobResponse.
     */
    @POST("GetInstallerMeterRemovalHistory")
    Call<AppMeterRemovalResponse> getInstallerMeterRemovalHistory(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                                  @Body AppMeterRemovalHistoryRequest request);

    @POST("ProcessInstallerMeterRemovalJob")
    Call<AppMeterRemovalJobResponse> processInstallerMeterRemovalJob(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                                     @Body AppMeterRemovalRequest request);

    /**
     * Posts a reset transaction to MeterResetTransaction and returns its MeterResetResponse.
     */
    @POST("MeterResetTransaction")
    Call<MeterResetResponse> getMeterReset(@Header(mobileAuthorizationHeaderKey) String authorization,
                                           @Body AppMeterResetRequest request);

    /**
     * Takes AppMeterTransHistoryRequest, a different body type from the one the other history
     * calls share.
     */
    @POST("GetMeterResetHistory")
    Call<MeterResetHistoryResponse> getMeterResetHistory(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                         @Body AppMeterTransHistoryRequest request);

    @POST("GetRetainCreditHistory")
    Call<RetainCreditHistoryResponse> getRetainCreditHistory(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                             @Body AppTransHistoryRequest request);

    @POST("GetRefundCodeHistory")
    Call<RefundCodeHistoryResponse> getRefundCodeHistory(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                         @Body AppTransHistoryRequest request);

    /**
     * One call both processes and pays the refund code, and returns the resulting
     * RefundCodeResponse.
     */
    @POST("ProcessAndPayRefundCode")
    Call<RefundCodeResponse> processAndPayRefundCode(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                     @Body AppRefundCodeRequest request);

    /**
     * Void reply; the outcome is carried by the status code.
     */
    @POST("ProcessNoWanReInstallation")
    Call<Void> processNoWanReInstallation(@Header(mobileAuthorizationHeaderKey) String authorization,
                                          @Body AppNoWanReInstallationRequest request);

    /**
     * Posts the supply action and returns its SupplyControlResponse.
     */
    @POST("SupplyControlTransaction")
    Call<SupplyControlResponse> supplyControlTransaction(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                         @Body AppSupplyControlRequest request);

    /**
     * Retrofit ignores Java method names, so the capitalised name has no effect on the request.
     */
    @POST("SaveGatewayAntennaInformation")
    Call<Void> SaveGatewayAntennaInformation(@Header(mobileAuthorizationHeaderKey) String authorization,
                                             @Body AppGatewayAntennaRequest request);

    /**
     * Posts to ABCCodeMobileAppTransaction and returns ABCCodeMobileAppResponse.
     */
    @POST("ABCCodeMobileAppTransaction")
    Call<ABCCodeMobileAppResponse> syncAbc(@Header(mobileAuthorizationHeaderKey) String authorization,
                                           @Body ABCCodeMobileAppRequest request);

    /**
     * The consumer and installer push-id updates share PushDeviceRequest and differ only in path.
     */
    @POST("UpdateConsumerPushDeviceId")
    Call<Void> pushConsumerNotificationIdToServer(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                  @Body PushDeviceRequest request);

    @POST("UpdateInstallerPushDeviceId")
    Call<Void> pushInstallerNotificationIdToServer(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                   @Body PushDeviceRequest request);

    /**
     * Looks up a single job through the MobileAppJobIDRequest body.
     */
    @POST("GetInstallationJobInfo")
    Call<AppInstallationJobResponse> getInstallationJobInfo(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                            @Body MobileAppJobIDRequest request);

    @POST("GetInstallerMeterInformation")
    Call<AppMeterInfoResponse> getMeterInfo(@Header(mobileAuthorizationHeaderKey) String authorization,
                                            @Body AppMeterInfoRequest request);

    /**
     * Lists installation jobs under the criteria in the AppInstallationHistoryRequest body.
     */
    @POST("GetMobileAppInstallationList")
    Call<AppInstallationHistoryResponse> getPendingInstallationJob(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                                   @Body AppInstallationHistoryRequest request);

    /**
     * Void reply; a change counts as accepted only through the HTTP status.
     */
    @POST("ModifyMobileAppInstallationJob")
    Call<Void> modifyInstallationJob(@Header(mobileAuthorizationHeaderKey) String authorization,
                                     @Body AppInstallationJobRequest request);

    /**
     * Its reply type is the same AppStatusResponse that GetCurrentConsumerDetails returns.
     */
    @POST("CheckAppStatus")
    Call<AppStatusResponse> checkAppStatus(@Header(mobileAuthorizationHeaderKey) String authorization,
                                           @Body MobileAppRequest request);

    /**
     * The parameter named authorizationHeaderKey carries the header value, while the annotation's
     * constant names the header.
     */
    @POST("CheckAppForUpdate")
    Call<MobileAppVersionResponse> checkAppVersionForGuestUser(@Header(ISumoApi.authorizationHeaderKey) String authorizationHeaderKey,
                                                               @Header(mobileAuthorizationHeaderKey) String authorization,
                                                               @Body MobileAppRequest request);

    /**
     * Checks for a consumer transaction left unfinished and returns
     * CheckAppIncompleteVendResponse.
     */
    @POST("CheckConsumerIncompleteTransaction")
    Call<CheckAppIncompleteVendResponse> checkIncompleteVendTransaction(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                                        @Body CheckAppIncompleteVendRequest request);

    /**
     * Shares MobileAppVendResponse with getNewVend, so both replies can be handled by the same
     * code.
     */
    @POST("CancelRegisterVendRequest")
    Call<MobileAppVendResponse> cancelRegisterVendRequest(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                          @Body CancelAppVendRequest request);

    @POST("GetNewVend")
    Call<MobileAppVendResponse> getNewVend(@Header(mobileAuthorizationHeaderKey) String authorization,
                                           @Body MobileAppVendRequest request);

    /**
     * Registers a vend and returns RegisterVendResponse.
     */
    @POST("RegisterVendRequest")
    Call<RegisterVendResponse> registerVendRequest(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                   @Body RegisterVendRequest request);

    /**
     * Reports the UTRN transfer result to the server; the reply has no body to parse.
     */
    @POST("SubmitVendUtrnCodeTransferResponse")
    Call<Void> submitVendUtrnCodeTransferResponse(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                  @Body AppUtrnTransferStatusRequest request);

    @Streaming
    @GET("/App/Download/faq")
    Call<ResponseBody> getFAQ(@Header(mobileAuthorizationHeaderKey) String authorization,
                              @QueryMap Map<String, String> options);

    /**
     * Void reply; success is visible only in the HTTP status.
     */
    @POST("SaveFavouriteSessionAppReading")
    Call<Void> saveFavouriteSessionAppReading(@Header(mobileAuthorizationHeaderKey) String authorization,
                                              @Body MobileAppFavSessionRequest request);

    /**
     * Answers Success for an active installer account and Authentication_User_AC_Expired for an
     * expired one, in X-StatusCode.
     */
    @POST("CheckInstallerAccountExpiredStatus")
    Call<Void> checkInstallerAccountExpiredStatus(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                  @Body MobileAppRequest request);

    /**
     * The consumer's current app data, in the same reply as CheckAppStatus.
     */
    @POST("GetCurrentConsumerDetails")
    Call<AppStatusResponse> fetchCurrentConsumerDetails(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                        @Body MobileAppRequest request);

    /**
     * Forwards the payment gateway's result to the server and returns no parsed body.
     */
    @POST("NotifyPaymentGatewayResponse")
    Call<Void> notifyPaymentGatewayResponse(@Header(mobileAuthorizationHeaderKey) String authorization,
                                            @Body PaymentNotifyRequest request);

    /**
     * Returns the card hash as a parsed BillDeskUserCardHashResponse.
     */
    @POST("GetBillDeskUserCardHash")
    Call<BillDeskUserCardHashResponse> getUserCardHashFromBillDesk(@Header(mobileAuthorizationHeaderKey) String authorization,
                                                                   @Body BillDeskUserCardHashRequest request);
}

