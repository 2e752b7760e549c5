/*
 * Tests the APIClientWorker flows against a MockWebServer whose root URL is put in the
 * Constants.SERVER_PROPERTY system property. The flows are consumer login followed by OTP
 * verification, a consumer-not-found reply, an unsupported-version reply, and an installer vend
 * history request that hits a 500. Each test enqueues the reply, calls a static worker method with
 * a Robolectric activity, and pumps the main looper through waitFor until a screen starts or a
 * callback fires. It then checks the recorded request, the started intent, the static fields on
 * OTPActivitySumo and what was stored through DBHelper and AppController.
 */
package com.ixrinia.liberty.online.webAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Drives APIClientWorker against a local MockWebServer: the server's return code travels in the
 * X-StatusCode header, as the callbacks read it.
 */
@RunWith(RobolectricTestRunner.class)
public class APIClientWorkerTest {
    private MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        server = new MockWebServer();
        server.start();
        // The property is global to the JVM, so tearDown clears it again before the server shuts
        // down, and no later test sees this server's address.
        System.setProperty(Constants.SERVER_PROPERTY, server.url("/").toString());
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Gives the bare activity an AppCompat theme for any AppCompat views or dialogs the worker
        // builds on it.
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(Constants.SERVER_PROPERTY);
        server.shutdown();
    }

    private MockResponse reply(int xStatusCode, String body) {
        // Only the header carries the return code; the HTTP status stays at MockResponse's default
        // of 200.
        return new MockResponse().setHeader("X-StatusCode", xStatusCode).setBody(body);
    }

    /** Replies arrive on OkHttp's threads and the screens post to the main looper: run it until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds, before the final assert fails;
        // sleeping before each idle gives work posted from OkHttp's threads time to reach the
        // looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    private ConsumerLoginDTO consumerLogin() {
        ConsumerLoginDTO login = new ConsumerLoginDTO();
        login.mobileNo = "9000000001";
        login.supplyType = ApiEnums.SupplyType.Electricity;
        login.servicePointNo = "SP-100";
        // Login requests go to this URL, which is why every recorded path starts with /mobileapi.
        login.sumoHesUrl = server.url("/mobileapi").toString();
        return login;
    }

    @Test
    public void loginRegistersThenVerifiesTheOtpAndStoresTheConsumer() throws Exception {
        // The first reply says the OTP was sent, with request id 55 and one consumer, and is the
        // reply the assertions after the login read back.
        server.enqueue(reply(ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent.getValue(),
                "{\"AppRequestID\":55,\"ListConsumerInfo\":[{\"ServicePointNo\":\"SP-100\",\"MeterNo\":\"M-1\",\"SupplyType\":\"0\"}]}"));
        // The response is kept in a static field, so it is cleared first and the check on
        // AppRequestID 55 can only see what this login stored.
        OTPActivitySumo.registerMobileUserResponse = null;

        APIClientWorker.loginConsumer(activity, consumerLogin(), null);
        // A successful login shows as a started activity; peek leaves the intent in place for the
        // getNextStartedActivity check below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // takeRequest hands back requests in the order they arrived, so this is the registration
        // call.
        RecordedRequest register = server.takeRequest();
        assertEquals("/mobileapi/RegisterConsumerAppUser", register.getPath());
        assertTrue(register.getBody().readUtf8().contains("\"PhoneNo\":\"9000000001\""));
        assertEquals(55, OTPActivitySumo.registerMobileUserResponse.AppRequestID);
        assertEquals("M-1", OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo.get(0).getMeterNo());
        assertEquals(OTPActivitySumo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        server.enqueue(reply(ApiEnums.ReturnCodes.Success.getValue(),
                "{\"AppRegistrationId\":77,\"ConsumerInfo\":{\"ServicePointNo\":\"SP-100\",\"MeterNo\":\"M-1\",\"FirstName\":\"Asha\",\"EmailId\":\"asha@example.com\",\"BLEKey\":\"K1\",\"MeterProtocol\":\"1\",\"SupplyType\":\"0\"}}"));
        // The login left this user in a static field of OTPActivitySumo; verification sends it
        // with the OTP added and the stored response, whose AppRequestID 55 must appear in the
        // request.
        AppUserDTO user = OTPActivitySumo.appUserDTO;
        user.otp = "123456";
        // A fresh activity, so its started-activity queue holds only what verification starts.
        Activity otpScreen = Robolectric.buildActivity(Activity.class).create().get();

        APIClientWorker.verifyOTPConsumer(otpScreen, user, OTPActivitySumo.registerMobileUserResponse);
        waitFor(() -> shadowOf(otpScreen).peekNextStartedActivity() != null);

        RecordedRequest verify = server.takeRequest();
        assertEquals("/mobileapi/VerifyConsumerAppUserOtp", verify.getPath());
        String body = verify.getBody().readUtf8();
        assertTrue(body.contains("\"AppRequestID\":55"));
        assertTrue(body.contains("\"OTP\":\"123456\""));
        Intent next = shadowOf(otpScreen).getNextStartedActivity();
        assertEquals(OnlineConsumerDashboardActivity.class.getName(), next.getComponent().getClassName());
        // The verify reply's AppRegistrationId 77 and meter M-1 end up in the single stored
        // consumer row.
        List<ConsumerInfoTable> consumers = AppController.GetRegisteredConsumerList();
        assertEquals(1, consumers.size());
        assertEquals(77L, consumers.get(0).getAppRegistrationID());
        assertEquals("M-1", consumers.get(0).getMeterNo());
    }

    @Test
    public void consumerNotFoundOnEveryServerReachesTheCallersErrorCallback() throws Exception {
        // One not-found reply is the only response the server has.
        server.enqueue(reply(ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue(), "{}"));
        ConsumerLoginDTO login = consumerLogin();
        AtomicReference<Object> failed = new AtomicReference<>();

        // The callback returns a value, so the lambda returns null after recording what it got.
        APIClientWorker.loginConsumer(activity, login, result -> {
            failed.set(result);
            return null;
        });
        waitFor(() -> failed.get() != null);

        // The error callback receives the very ConsumerLoginDTO passed in, and no screen is
        // started.
        assertSame(login, failed.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unsupportedVersionOpensTheVersionScreenAndReportsNoStatus() throws Exception {
        // The reply reports the version as unsupported and gives a version range and an update
        // prompt.
        server.enqueue(reply(ApiEnums.ReturnCodes.MobileApp_Version_Not_Supported.getValue(),
                "{\"MinAppVersion\":\"9.0.0\",\"MaxAppVersion\":\"9.1.0\",\"ShowUpdatePrompt\":true}"));
        AtomicReference<Object> status = new AtomicReference<>();

        APIClientWorker.checkAppVersionForGuestUser(activity, null, result -> {
            status.set(result);
            return null;
        });
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("/mobileapi/CheckAppForUpdate", server.takeRequest().getPath());
        assertEquals(AppVersionActivitySumo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The status callback is never called; the reply's return code is saved as the app status
        // in the app settings instead.
        assertNull(status.get());
        assertNotNull(DBHelper.GetAppSettings());
        assertEquals(ApiEnums.ReturnCodes.MobileApp_Version_Not_Supported.getValue(), DBHelper.GetAppSettings().getAppStatus());
    }

    @Test
    public void silentInstallerVendHistoryOnAServerErrorRunsTheErrorCallbackWithoutAnAlert() throws Exception {
        // A plain 500 with no X-StatusCode header.
        server.enqueue(new MockResponse().setResponseCode(500));
        Shared.setGUI(true);
        AtomicBoolean failed = new AtomicBoolean();
        // No registration of its own, so the request goes to the default server whoever logged in.
        InstallerAppVendHistoryRequest request = new InstallerAppVendHistoryRequest();
        // Registration id 0 stands for having no registration of its own.
        request.setAppRegistrationID(0);

        APIClientWorker.getInstallerVendingHistory(activity, request, null, () -> failed.set(true), false);
        waitFor(failed::get);

        // The error callback ran and no dialog is shown; the false last argument is what this test
        // ties to the silent behaviour while the GUI flag is on.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
