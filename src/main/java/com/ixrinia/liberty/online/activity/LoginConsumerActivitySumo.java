/*
 * Drives the consumer sign-in screen, which takes one of two forms chosen by
 * Utils.isPackageZalbeRel: a drawer-based layout whose login goes on to the Telrarex API and the
 * OTP activity, or a plain layout whose login goes on to a RegisterUser, VerifyOTP and ResendOTP
 * exchange run by this class. In the plain form, registration is tried first against the default
 * service URL and then, one at a time, against any alternative server URLs listed in the first
 * failed reply, until one returns ReturnCode "0". Network calls run on plain background threads
 * and hand their replies back to the UI thread through mHandler. The shared fields response,
 * jsonObject, IxriniaBaseURL, i and isRegistered carry state between each request method and its
 * callback. A successful verification stores the returned profile, encrypted, in the customer and
 * settings tables, downloads the utility logo, marks the first run as done and restarts at
 * AppLaunchActivity.
 */
package com.ixrinia.liberty.online.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberel.fragments.FAQFragment;
import com.zalberel.fragments.HelpDeskFragment;
import com.zalberel.fragments.PaymentLocationFragment;
import com.zalberel.fragments.SelectLanguageFragment;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEditText;
import com.zalberel.utility.TelrarexIntlPhoneInput;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.LoginRequest;
import com.zalberel.webAPI.model.LoginRequestData;
import com.zalberel.webAPI.model.LoginResponse;
import com.ixrinia.liberty.online.BuildConfig;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ShareLogFragment;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;
import com.ixrinia.liberty.online.telrarex.FragmentContainerActivity;
import com.ixrinia.liberty.online.utils.FirebaseUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginConsumerActivitySumo extends BaseActivitySumo {

    /**
     * Drawer, toolbar and toggle are assigned only by setUITelrarexLogin, so they stay null in the
     * plain layout; the lifecycle overrides that touch drawerToggle check it for null first.
     */
    private Toolbar toolbar;
    private NavigationView nvDrawer;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Input views of the Telrarex layout. The plain layout uses mInputText and phoneInputView
     * instead, and whichever pair is not inflated stays null.
     */
    private TelrarexEditText mInputTextTelrarex;
    private TelrarexIntlPhoneInput phoneInputViewTelrarex;


    /**
     * HTTP Basic Authorization value, built by Base64-encoding "user:password" in UTF-8 with
     * NO_WRAP so that the header stays on one line. It is sent with every RegisterUser, VerifyOTP
     * and ResendOTP request, and sumoLoginCallback rebuilds it from the same text.
     */
    private static String base64EncodedCredentials  = "Basic " + Base64.encodeToString(("0000000000" + ":" + "APP_USER_PASSWORD").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    /**
     * Tag given to each fragment that setFragment places in the fragment_view container; every
     * replace uses this same tag.
     */
    private static final String TAG_FRAGMENT = "HOME_FRAGMENT";
    private ImageView drawerBtn;

    /**
     * Telrarex-form login, reached from sumoLoginCallback when the package check matches. It fills
     * a LoginRequestData with tenant 1 and either the meter serial or the K number, depending on
     * which radio button is checked, and sends it through the Telrarex AppController with
     * telrarexLogin as the reply handler.
     */
    private void TelrarexLogin() {
        LoginRequestData data = new LoginRequestData();
        LoginRequest request = new LoginRequest();
        data.tenantId = 1;
        if (mRbMeterNo.isChecked()) {
            data.meterSerial = Objects.requireNonNull(mInputTextTelrarex.getText()).toString();
        } else if (mRbServicePoint.isChecked()) {
            data.kNumber = Objects.requireNonNull(mInputTextTelrarex.getText()).toString();
        }
        // substring(3) drops the first three characters of the number returned by the phone view,
        // so that number must carry a three-character prefix, such as a plus sign and a two-digit
        // country code. A shorter string throws StringIndexOutOfBoundsException.
        data.mobileNo = phoneInputViewTelrarex.getNumber().substring(3);
        request.data = data;
        com.zalberel.webAPI.AppController.telrarexLogin(this, request, telrarexLogin);
    }

    /**
     * Takes the encrypted meter number exactly as it is stored in the customer row, decrypts it,
     * and passes the plain value to DBHelper's delete-by-meter-number call. The verify callback
     * passes getMeterNumber() straight from the row.
     */
    private void deleteOtherMeterReadingCode(String meterNo) {
        String decryptedMeterNo = encryption.decrypt(meterNo);
        DBHelper.DeleteMeterReadinCodeInfoByMeterNo(decryptedMeterNo);
    }

    /**
     * Handler to download Utility Logo
     */
    private void downloadUtilityLogo(final String utilityLogoURL) {


        // runOnUiThread runs the block at once when the caller is already on the UI thread and
        // posts it otherwise, so the progress dialog is always touched from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Showing the progress dialog
                commonClassObject.mProgressDlg.setMessage("Please wait...");
                commonClassObject.mProgressDlg.show();
            }
        });

        // The download runs on its own thread because Android does not allow network I/O on the
        // main thread. The decoded image goes into the bitmap field, and
        // downloadUtilityLogoCallback is posted whether or not the download worked, so the screen
        // always moves on.
        new Thread() {
            @Override
            public void run() {
                try {
                    // An empty URL skips the download and leaves bitmap unchanged. The verify
                    // callback builds the URL as name plus "_.png", so an empty server value
                    // arrives here as "_.png"; the URL constructor then throws, and the catch
                    // below handles it.
                    if (!utilityLogoURL.equals("")) {
                        try (InputStream in = new URL(utilityLogoURL).openStream()) {
                            // decodeStream returns null for data it cannot decode, and in that
                            // case the callback skips saving the logo.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                }
                catch (Exception e) {
                    commonClassObject.mProgressDlg.dismiss();
                    e.printStackTrace();
                }
                // Posted outside the try, so the callback runs after both a success and a failure.
                mHandler.post(downloadUtilityLogoCallback);
            }
        }.start();
    }

    /**
     * Reply handler for AppController.LoginConsumer on a primary login. Registration in this class
     * goes ahead only when a reply exists, the service point option is checked, the reply carries
     * a service point number and the package check is false. Otherwise the Telrarex form goes on
     * to TelrarexLogin and the plain form shows the consumer-not-found message, so in the plain
     * form a meter-number login always ends in that message.
     */
    private final IAnonymousCallback<Void, ConsumerLoginDTO> sumoLoginCallback = new IAnonymousCallback<Void, ConsumerLoginDTO>() {
        @Override
        public Void execute(ConsumerLoginDTO param) {
            try {
                // Clears the progress message shown while AppController's call was running, before
                // any branch below opens a dialog of its own.
                Shared.dismissProgressMessage(LoginConsumerActivitySumo.this);
                if (param != null && mRbServicePoint.isChecked() && !Shared.isNullOrEmpty(param.servicePointNo) && !Utils.isPackageZalbeRel(LoginConsumerActivitySumo.this)) {
                    param.appVersionCode = Shared.getAppVersionCode();
                    Timber.v("App version code : %s", param.appVersionCode);
                    // Both branches set the mobile number the same way. When the phone view parsed
                    // a country code, only the national number is kept, written out as digits, so
                    // the registration request carries the number without its country code.
                    if (Utils.isPackageZalbeRel(LoginConsumerActivitySumo.this)) {
                        if (phoneInputView != null && phoneInputView.getPhoneNumber() != null && phoneInputView.getPhoneNumber().hasCountryCode()) {
                            param.mobileNo = Long.toString(phoneInputView.getPhoneNumber().getNationalNumber());
                        }
                    } else {
                        if (phoneInputView != null && phoneInputView.getPhoneNumber() != null && phoneInputView.getPhoneNumber().hasCountryCode()) {
                            param.mobileNo = Long.toString(phoneInputView.getPhoneNumber().getNationalNumber());
                        }
                    }

                    // The helpers are created here because the registration, verification and logo
                    // steps that follow all read these fields.
                    readWriteOperation = new FileOperation(LoginConsumerActivitySumo.this);

                    fileNames = new FileNames();

                    encryption = new Encryption();

                    commonClassObject = new Common();

                    // Non-cancelable progress dialog shared by the whole registration flow.
                    // userReg, the reply callbacks and downloadUtilityLogo all show and dismiss
                    // this same instance.
                    commonClassObject.mProgressDlg = new ProgressDialog(LoginConsumerActivitySumo.this);
                    commonClassObject.mProgressDlg.setMessage(getString(R.string.plzWait));
                    commonClassObject.mProgressDlg.setCancelable(false);

                    /**
                     * Code to read Customer Info DB table row
                     */
                    customerInfoTable = DBHelper.GetDBCostumerModel();

                    // With no stored customer row yet, a fresh table object is used, and
                    // SaveCustomerInfo below persists it.
                    if (customerInfoTable == null) {
                        customerInfoTable = new IxriniaCustomerInfoTable();
                    }

                    String serviceConsumerNo = param.servicePointNo;
                    // The service point number and the mobile number are stored encrypted. userReg
                    // reads them back from the database and decrypts them, so this save must
                    // happen before iterateUserReg.
                    customerInfoTable.setPaymentcardId(encryption.encrypt(serviceConsumerNo));

                    mobNumber = param.mobileNo;
                    customerInfoTable.setUserMobileNumber(encryption.encrypt(mobNumber));
                    // A fixed placeholder e-mail address is stored, because this login collects
                    // none.
                    customerInfoTable.setUserEmailId("default@mail.example");

                    // Basic auth header for the app user
                    base64EncodedCredentials = "Basic " + Base64.encodeToString(("0000000000" + ":" + "APP_USER_PASSWORD").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP  );

                    // Each new login starts the resend limit over. The OTP dialog allows resends
                    // until this count reaches 5.
                    resendCount = 0;
                    DBHelper.SaveCustomerInfo(customerInfoTable);

                    iterateUserReg();


                } else if (Utils.isPackageZalbeRel(LoginConsumerActivitySumo.this))
                    TelrarexLogin();
                else
                    Shared.showAlertDialog(LoginConsumerActivitySumo.this, Shared.getDescriptionByXStatusCode(LoginConsumerActivitySumo.this, ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue()));

            } catch (Exception e) {
                // Any exception in the steps above ends here with the same consumer-not-found
                // message. This includes requireNonNull in userReg failing when no row was stored.
                e.printStackTrace();
                Shared.showAlertDialog(LoginConsumerActivitySumo.this, Shared.getDescriptionByXStatusCode(LoginConsumerActivitySumo.this, ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue()));
            }
            return null;
        }
    };
    /**
     * Handler for the Telrarex login reply. It does not read the response itself. When a network
     * is available, it hands the phone number and the typed identifier to OTPActivitySumo through
     * that class's static fields and opens it. meterNo and kNumber both receive the same typed
     * text, whichever radio button is checked.
     */
    private final TelrarexAnonymousCallback<Void, LoginResponse> telrarexLogin = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(LoginConsumerActivitySumo.this)) {
                OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
                AppUserDTO dto = new AppUserDTO();
                // Uses the same substring(3) as TelrarexLogin, so the OTP screen sees the same
                // mobile number that the login request sent.
                dto.phoneNo = phoneInputViewTelrarex.getNumber().substring(3);
                dto.appUserType = Enums.AppUserType.LTCTMeterLogin;
                dto.meterNo = Objects.requireNonNull(mInputTextTelrarex.getText()).toString();
                dto.kNumber = Objects.requireNonNull(mInputTextTelrarex.getText()).toString();
                OTPActivitySumo.appUserDTO = dto;
                Shared.callNextActivity(LoginConsumerActivitySumo.this, OTPActivitySumo.class, true);

            } else
                Components.showSimpleAlertDialog(LoginConsumerActivitySumo.this, getString(R.string.noInternet), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };


    /**
     * Resets the retry state and starts registration against the default online service URL.
     * isRegistered and attemptForreg start false, i goes to 0 and urlStr is emptied, so the only
     * alternative servers tried are those collected from this round's first reply.
     */
    private void iterateUserReg() {
        commonClassObject.mProgressDlg.show();
        isRegistered = false;
        attemptForreg = false;

        i = 0;

        // Going back to the default URL means a new round never starts from an alternative server
        // left over from the previous one.
        IxriniaBaseURL = Constants.getOnlineServiceUrl();
        urlStr = new ArrayList<>();
        commonClassObject.mProgressDlg.setMessage(getString(R.string.plzWait));
        commonClassObject.mProgressDlg.show();
        userReg();


    }
    /**
     * Set by userReg once a registration request has been sent. mHandlerIterateUserReg shows an
     * error only when this is true and isRegistered is still false.
     */
    private boolean attemptForreg = false;

    /**
     * Turns true as soon as a RegisterUser reply has ReturnCode "0". From then on,
     * ixriniaUserLoginCallback and subIterate stop trying further URLs.
     */
    private boolean isRegistered = false;

    /**
     * Connection of the latest RegisterUser request, written from its background thread. VerifyOTP
     * and ResendOTP use local connections instead.
     */
    private HttpURLConnection urlConnection;


    /**
     * Alternative registration server URLs taken from the first failed reply. Trace: the default
     * URL fails with a list of two, so urlStr[0] is tried and i becomes 1; that fails, so
     * urlStr[1] is tried and i becomes 2; that fails, 2 < 2 is false, and the error handler runs.
     */
    private ArrayList<String> urlStr = new ArrayList<>();
    /**
     * Index of the next alternative URL. It is 0 only while the default URL's reply is handled,
     * because subIterate is always followed by i += 1 before the next reply reaches the UI thread.
     * That is what limits URL collection to the first reply.
     */
    private int i = 0;

    /**
     * Holds the request body and then the parsed reply of whichever call is current. Each request
     * method and each callback replaces it, so a callback has to finish reading it before it
     * starts the next request.
     */
    private JSONObject jsonObject;
    private CheckBox mSecondaryConsumerCheckBox;
    private TextView caseSensitivecheck;
    private RadioButton mRbMeterNo, mRbServicePoint;
    private Spinner mFuelSpinner;
    /**
     * Plain values decrypted from the stored row. decryptedMobileNo is set only by userReg and is
     * reused by verifyOTP and resendOTPFunc, so registration must run before either of them.
     */
    private String decryptedAppID = "";
    private String decryptedMobileNo = "";

    /**
     * Logo decoded by downloadUtilityLogo's thread and read by downloadUtilityLogoCallback after
     * the post.
     */
    private Bitmap bitmap;

    private String otpEntered = "";
    /**
     * Views of the OTP dialog. resendOTPText is the single status line under the input; it is
     * removed and recreated each time the message changes.
     */
    private TextView resendOTP, resendOTPText;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private LinearLayout layout;
    private EditText et;

    /**
     * Raw reply text of the latest call. userReg's thread appends to it directly, while verifyOTP
     * and resendOTPFunc build their replies locally and copy them in from the posted runnable. An
     * empty value is read as the server not responding.
     */
    private String response = "";

    private SumoEditText mInputText;
    private SumoIntlPhoneInput phoneInputView;
    private IxriniaCustomerInfoTable customerInfoTable;

    private Common commonClassObject;

    private Encryption encryption;

    private FileNames fileNames;

    private FileOperation readWriteOperation;

    private IxriniaSettingsTable settingsTable;

    /**
     * Most recently started request thread; each request method overwrites it.
     */
    private Thread t;

    /**
     * Mobile number of the current login as sent to the server. The OTP dialog shows six stars
     * followed by this text from index 6 onward, so it must be at least six characters long.
     */
    private String mobNumber = "";

    /**
     * Set when the RegisterUser reply already carried the OTP. The verify callback then reports
     * errors in an alert instead of inside an OTP dialog, because no dialog was built.
     */
    private Boolean otpPresent = false;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * activity, which is the main thread. Background threads post their callbacks through it to
     * get back onto the UI thread.
     */
    private final Handler mHandler = new Handler();


    /**
     * End of a registration round, run when no URL is left to try or registration has succeeded.
     * Both progress indicators are closed in every case; the message is chosen only for a failed
     * round. An empty reply means no server answer, ReturnCode 51 is consumer not found, 973 and
     * 974 share one message, and any other code goes through Common.errorMeaning.
     */
    private final Runnable mHandlerIterateUserReg = new Runnable() {
        @Override
        public void run() {
            Shared.dismissProgressMessage(LoginConsumerActivitySumo.this);
            // Shared.dismissProgressMessage closes the message from AppController's call, and
            // mProgressDlg closes the dialog this class showed; both are closed whatever the
            // outcome.
            commonClassObject.mProgressDlg.dismiss();

            if (attemptForreg && !isRegistered) {
                if (response.equals("")) {
                    commonClassObject.showAlertDialog(getString(R.string.serverNotResponding), LoginConsumerActivitySumo.this);
                } else {
                    // A reply that was not valid JSON leaves jsonObject as an empty object, so
                    // ReturnCode reads as empty and the message comes from Common.errorMeaning.
                    if (jsonObject != null) {
                        String returnCode = jsonObject.optString("ReturnCode");
                        if (returnCode != null && returnCode.equals("51")) {
                            Shared.showAlertDialog(LoginConsumerActivitySumo.this, Shared.getDescriptionByXStatusCode(LoginConsumerActivitySumo.this, ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue()));
                        } else if (returnCode != null && (returnCode.equals("973") || returnCode.equals("974"))) {
                            commonClassObject.showAlertDialog(getString(R.string.message_973), LoginConsumerActivitySumo.this);
                        } else {
                            commonClassObject.showAlertDialog(Common.errorMeaning(jsonObject.optString("ReturnCode"), LoginConsumerActivitySumo.this), LoginConsumerActivitySumo.this);
                        }
                    }
                }
            }
        }
    };



    /**
     * Moves the registration round to urlStr.get(i) and sends RegisterUser there. The caller
     * increments i only after this returns, so the index read here is always the one not yet
     * tried.
     */
    private void subIterate() {
        try {
            if (!isRegistered) {
                // Throws IndexOutOfBoundsException if i is past the end of the list; the caller
                // checks i < urlStr.size() before calling.
                IxriniaBaseURL = urlStr.get(i);

                // In dev mode, the progress dialog shows which server is being tried.
                if (com.gartenix.liberty.online.Shared.Constants.IS_DEV_MODE) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commonClassObject.mProgressDlg.setMessage("Registration with server: " + IxriniaBaseURL);
                            commonClassObject.mProgressDlg.show();
                        }
                    });
                }

                userReg();
            }
        } catch (Exception e) {
            e.printStackTrace();
            commonClassObject.mProgressDlg.dismiss();
        }
    }

    /**
     * Sends one RegisterUser request to the current IxriniaBaseURL. The connection number and the
     * mobile number come from the stored customer row, decrypted, so sumoLoginCallback must have
     * saved that row first; requireNonNull throws when no row exists. The reply text is collected
     * into response, and ixriniaUserLoginCallback is posted to the UI thread whether or not the
     * call worked.
     */
    private void userReg() {

        // Set before the request is sent so that a failed reply is reported by
        // mHandlerIterateUserReg.
        attemptForreg = true;

        // Cleared before the thread starts, so a failed call leaves an empty reply instead of the
        // previous one.
        response = "";
        jsonObject = new JSONObject();
        IxriniaCustomerInfoTable storedCustomerInfo = DBHelper.GetDBCostumerModel();
        Objects.requireNonNull(storedCustomerInfo);
        decryptedMobileNo = encryption.decrypt(storedCustomerInfo.getUserMobileNumber());
        String decryptedPaymentCardNumber = encryption.decrypt(storedCustomerInfo.getPaymentcardId());
        try {
            jsonObject.put("ConnectionNo", decryptedPaymentCardNumber);
            jsonObject.put("MobileNo", decryptedMobileNo);
            jsonObject.put("DeviceType", "1");
            // AppVersion comes from the in-memory customerInfoTable, not from the row just read
            // from the database.
            jsonObject.put("AppVersion", customerInfoTable.getAppVersion());
            try {
                Timber.v("Request : %s", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        t = new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                BufferedReader in = null;
                try {
                    // Each server URL is a base address, and the operation name is appended to it,
                    // as is also done for /VerifyOTP and /ResendOTP.
                    String url = IxriniaBaseURL + "/RegisterUser";

                    try {
                        urlConnection = (HttpURLConnection) Common.makeRequest("POST", url, base64EncodedCredentials, "application/json", jsonObject);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so that the outer catch skips reading the reply; response then
                        // stays empty.
                        throw e;
                    }
                    // A non-200 reply is read from the error stream, so a server error body and
                    // its ReturnCode still reach the callback.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }

                    in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        // Lines are joined with no separator. JSON parsing is not affected,
                        // because line breaks between JSON tokens are only whitespace.
                        response += line;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Posted outside the try, so the reply handler runs after every attempt, whether
                // it succeeded or failed.
                mHandler.post(ixriniaUserLoginCallback);
            }
        };

        t.start();
    }

    /**
     * Handles each RegisterUser reply on the UI thread. On ReturnCode "0" the AppId is stored, and
     * then either the OTP dialog is built so the user can type the code, or, when the reply
     * already holds an OTP, that OTP is verified at once. After that, a failed first reply may add
     * alternative server URLs, and the round either moves on to the next URL or ends in
     * mHandlerIterateUserReg.
     */
    private final Runnable ixriniaUserLoginCallback = new Runnable() {
        public void run() {
            try {
                try {
                    jsonObject = new JSONObject();
                    try {
                        // A reply that is not JSON, including an empty one, leaves the empty
                        // object from the line above, so every optString below reads as empty.
                        jsonObject = new JSONObject(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        Timber.v("Response received, length : %d", response.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Only ReturnCode "0" counts as registered. Any other code falls through to
                    // the URL step after this block.
                    if (jsonObject.optString("ReturnCode").equals("0")) {

                        isRegistered = true;

                        // Re-read so that the AppId is written onto the stored row, which holds
                        // the values saved by sumoLoginCallback.
                        customerInfoTable = DBHelper.GetDBCostumerModel();

                        // An empty OTP field means the code was sent to the phone, so the user has
                        // to type it in.
                        if (jsonObject.optString("OTP").equals("")) {

                            String appId = jsonObject.optString("AppId");
                            String encryptedAppId = encryption.encrypt(appId);
                            // Saved before verifyOTP runs, because verifyOTP and resendOTPFunc
                            // read the AppId back from the database.
                            customerInfoTable.setAppId(encryptedAppId);
                            DBHelper.SaveCustomerInfo(customerInfoTable);

                            // The dialog is built in code: a message naming the masked number, a
                            // numeric input and a Resend OTP link. Status lines are added under
                            // them as the user acts.
                            alertDialogBuilder = new AlertDialog.Builder(LoginConsumerActivitySumo.this);
                            layout = new LinearLayout(LoginConsumerActivitySumo.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setLayoutParams(layoutParams);
                            layout.setGravity(Gravity.CLIP_VERTICAL);
                            layout.setPadding(2, 2, 2, 2);

                            TextView tv = new TextView(LoginConsumerActivitySumo.this);
                            tv.setText(getString(R.string.otpDialogHeading));
                            tv.setPadding(20, 20, 20, 20);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(20);
                            tv.setTextColor(Color.parseColor("#000000"));

                            et = new EditText(LoginConsumerActivitySumo.this);
                            et.setHint("Enter OTP");
                            et.setTextSize(15);
                            et.setInputType(InputType.TYPE_CLASS_NUMBER);

                            TextView text = new TextView(LoginConsumerActivitySumo.this);
                            // Shows six stars and then mobNumber from index 6 onward; for a
                            // 10-digit number, that is its last 4 digits.
                            text.setText(MessageFormat.format("We have sent an OTP to ******{0}.\nPlease enter it to continue", mobNumber.substring(6)));


                            resendOTP = new TextView(LoginConsumerActivitySumo.this);
                            resendOTP.setText(Html.fromHtml("<p><u>Resend OTP</u></p>"));
                            resendOTP.setTextColor(Color.parseColor("#517087"));
                            resendOTP.setGravity(Gravity.CENTER);

                            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            p2.bottomMargin = 5;
                            p2.leftMargin = 14;
                            p2.rightMargin = 14;

                            layout.addView(text, p2);

                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams1.leftMargin = 14;
                            layoutParams1.rightMargin = 14;

                            layout.addView(et, layoutParams1);

                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.topMargin = 7;
                            layout.addView(resendOTP, layoutParams2);

                            alertDialogBuilder.setView(layout);
                            alertDialogBuilder.setCustomTitle(tv);
                            alertDialogBuilder.setCancelable(false);
                            // Cancel closes only the dialog. The registration result and the
                            // stored AppId stay as they are.
                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });


                            // Click handling is set on the shown dialog's button below
                            alertDialogBuilder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            // The empty Verify listener is there only to create the button.
                            // AlertDialog dismisses itself after a click on a button set through
                            // the builder, so the real handler is attached to the button after
                            // show() below, which keeps the dialog open while the code is checked.
                            alertDialog = alertDialogBuilder.create();

                            try {
                                commonClassObject.mProgressDlg.dismiss();
                                // getButton returns null before show(), so the positive button's
                                // listener can only be replaced after this call.
                                alertDialog.show();

                                // The login fields are cleared while the dialog is open, so
                                // cancelling the dialog returns to an empty form.
                                refreshUI();

                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // There are three cases: an empty input and any length
                                        // other than 4 both show the blankOTP message, and exactly
                                        // 4 characters is sent to verifyOTP.
                                        if (et.getText().toString().isEmpty()) {

                                            try {
                                                // The previous status line is removed first so that
                                                // only one message shows at a time; the first time,
                                                // there is none to remove.
                                                layout.removeView(resendOTPText);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                            resendOTPText.setText(getString(R.string.blankOTP));
                                            resendOTPText.setTextColor(Color.parseColor("#D10429"));

                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.leftMargin = 14;
                                            layoutParams.bottomMargin = 10;
                                            layout.addView(resendOTPText, layoutParams);

                                            alertDialogBuilder.setView(layout);
                                        } else if (et.getText().length() != 4) {

                                            try {
                                                layout.removeView(resendOTPText);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                            resendOTPText.setText(getString(R.string.blankOTP));
                                            resendOTPText.setTextColor(Color.parseColor("#D10429"));

                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.leftMargin = 14;
                                            layoutParams.bottomMargin = 10;
                                            layout.addView(resendOTPText, layoutParams);

                                            alertDialogBuilder.setView(layout);
                                        } else {
                                            // Stored in otpEntered before the call; verifyOTP
                                            // sends this value.
                                            otpEntered = et.getText().toString();

                                            //Hiding the keyboard if it is visible
                                            try {
                                                // The keyboard is hidden so it does not cover the
                                                // status line and the buttons.
                                                InputMethodManager inputMethodManager = (InputMethodManager) LoginConsumerActivitySumo.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                                                if (inputMethodManager != null && getCurrentFocus() != null) {
                                                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                layout.removeView(resendOTPText);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Shows the verifying status while the request runs.
                                            // The verify callback then either replaces it with an
                                            // error line or dismisses the dialog.
                                            resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                            resendOTPText.setText(getString(R.string.verifyOTP));
                                            resendOTPText.setTextColor(Color.parseColor("#5D6C46"));

                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.leftMargin = 14;
                                            layoutParams.bottomMargin = 10;
                                            layout.addView(resendOTPText, layoutParams);

                                            alertDialogBuilder.setView(layout);

                                            verifyOTP(otpEntered);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Resend link. resendCount rises only when ResendOTP returns
                            // ReturnCode 0, and at 5 any further tap shows the max-retry message
                            // without sending anything. Example: taps at counts 0 to 4 each send a
                            // request; the fifth success makes the count 5, and the next tap is
                            // refused.
                            resendOTP.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (resendCount == 5) {

                                        try {
                                            layout.removeView(resendOTPText);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                        resendOTPText.setText(getString(R.string.maxRetryCount));
                                        resendOTPText.setTextColor(Color.parseColor("#D10429"));
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.leftMargin = 14;
                                        layoutParams.bottomMargin = 10;
                                        layout.addView(resendOTPText, layoutParams);
                                        alertDialogBuilder.setView(layout);
                                    } else {
                                        try {
                                            layout.removeView(resendOTPText);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                        // The requestOTP status shows while the request runs;
                                        // ixriniaResendOtpCallback replaces it.
                                        resendOTPText.setText(getString(R.string.requestOTP));
                                        resendOTPText.setTextColor(Color.parseColor("#5D6C46"));
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.leftMargin = 14;
                                        layoutParams.bottomMargin = 10;
                                        layout.addView(resendOTPText, layoutParams);
                                        alertDialogBuilder.setView(layout);

                                        resendOTPFunc();
                                    }
                                }
                            });
                        } else {
                            // The server returned the code itself, so no dialog is built, and
                            // verification errors go to an alert.
                            otpPresent = true;

                            String appId = jsonObject.optString("AppId");
                            String encryptedAppId = encryption.encrypt(appId);
                            customerInfoTable.setAppId(encryptedAppId);
                            DBHelper.SaveCustomerInfo(customerInfoTable);

                            verifyOTP(jsonObject.optString("OTP"));
                        }
                    }

                } catch (Exception e) {
                    commonClassObject.mProgressDlg.dismiss();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On the first failed attempt, collect the alternative registration servers
            try {
                // Alternative servers are collected only from the reply to the default URL, while
                // i is still 0, and only when that reply is not a success.
                // RegistrationSiteInfoList is read through Gson as a JSON array of strings. An
                // absent field or an empty list adds nothing, so the round ends after the default
                // URL.
                if (i == 0 && jsonObject != null && !jsonObject.optString("ReturnCode").equals("0")) {
                    if (!jsonObject.optString("RegistrationSiteInfoList").equals("")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> urlList = gson.fromJson(jsonObject.optString("RegistrationSiteInfoList"), type);

                        if (urlList != null && urlList.size() > 0) {
                            urlStr.addAll(urlList);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Makes the next attempt while the user is still unregistered and URLs remain; i is
            // raised after subIterate has read urlStr.get(i). When nothing is left, or
            // registration succeeded, the round ends in mHandlerIterateUserReg, which reports only
            // failures.
            if (!isRegistered && i < urlStr.size()) {
                subIterate();
                i += 1;
            } else {
                mHandlerIterateUserReg.run();
            }
        }
    };

    /**
     * Sends the OTP to VerifyOTP on the server that accepted registration; IxriniaBaseURL still
     * points there because the round stopped at that server. The AppId is read back from the
     * stored row, so it must have been saved first, and the mobile number is userReg's
     * decryptedMobileNo. The reply is gathered on a background thread and handed to
     * ixriniaVerifyOTPCallback through mHandler.
     */
    private void verifyOTP(String OTP) {

        IxriniaCustomerInfoTable storedCustomerInfo = DBHelper.GetDBCostumerModel();
        Objects.requireNonNull(storedCustomerInfo);
        decryptedAppID = encryption.decrypt(storedCustomerInfo.getAppId());
        jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", decryptedAppID);
            jsonObject.put("MobileNo", decryptedMobileNo);
            jsonObject.put("OTP", OTP);
            jsonObject.put("AppVersion", customerInfoTable.getAppVersion());
            jsonObject.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response = "";
        // The request body is captured in a final local, so the thread sends this body even if
        // jsonObject is replaced on the UI thread before the thread runs.
        final JSONObject requestJson = jsonObject;

        t = new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                BufferedReader in = null;
                HttpURLConnection connection = null;
                // The reply is built in a local buffer and copied into response only inside the
                // posted runnable, so the shared field is written on the UI thread.
                StringBuilder reply = new StringBuilder();
                try {
                    String url = IxriniaBaseURL + "/VerifyOTP";
                    // A failure to open the request is only logged here. Any exception after that
                    // ends in the outer catch with an empty reply, which the callback treats as a
                    // failed verification.
                    try {
                        connection = (HttpURLConnection) Common.makeRequest("POST", url, base64EncodedCredentials, "application/json", requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }

                    in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        reply.append(line);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final String result = reply.toString();
                mHandler.post(() -> {
                    response = result;
                    ixriniaVerifyOTPCallback.run();
                });
            }
        };

        t.start();
    }

    /**
     * Handles the VerifyOTP reply. On ReturnCode "0" it clears the previous app user and any
     * offline user, stores the profile from the Data field encrypted in the customer row along
     * with a few defaults in the settings row, and then starts the logo download that finishes the
     * sign-in. Any other reply is shown in an alert when the OTP came from the server, or as a
     * status line inside the OTP dialog otherwise.
     */
    private final Runnable ixriniaVerifyOTPCallback = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                    Timber.v("VerifyOTP response received");
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonClassObject.mProgressDlg.dismiss();
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {

                    try {
                        // The previous app user and any offline guest user are cleared before the
                        // new profile is written. A failure here is only logged, and the profile
                        // is still saved.
                        AppController.ResetAppUser(true);
                        AppController.DeleteOfflineUserIfAny();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String jsonDataString = jsonObject.optString("Data");

                        // Data holds a JSON object encoded as a string, so it is parsed a second
                        // time; from here on, jsonObject refers to that inner object.
                        jsonObject = new JSONObject(jsonDataString);

                        /**
                         * Code to read Customer Info DB table row
                         */
                        customerInfoTable = DBHelper.GetDBCostumerModel();
                        settingsTable = DBHelper.GetSettingsModel();

                        if (settingsTable == null)
                            settingsTable = new IxriniaSettingsTable();

                        settingsTable.setAutoBluetoothState("On");
                        settingsTable.setAutoSyncFlag(false);

                        // The low credit threshold defaults to "1000" when the field reads as an
                        // empty string or as the text "null"; otherwise the server's value is
                        // stored. The settings are saved in both branches.
                        if (jsonObject.optString("LowCreditThreshold").equals("null") || jsonObject.optString("LowCreditThreshold").equals("")) {
                            settingsTable.setLowCreditLimit("1000");
                            DBHelper.SaveSettings(settingsTable);
                        } else {
                            settingsTable.setLowCreditLimit(jsonObject.optString("LowCreditThreshold"));
                            DBHelper.SaveSettings(settingsTable);
                        }

                        // Each profile value is encrypted before it is stored, except
                        // MobileUserRights, which goes into the dynamic menu string as plain text.
                        customerInfoTable.setCurrencyMultiplier(encryption.encrypt(jsonObject.optString("mHighCurrency")));
                        customerInfoTable.setUtilityName(encryption.encrypt(jsonObject.optString("CompanyName")));
                        // The user name joins Title, FirstName and LastName with single spaces
                        // before title-casing, so a missing part leaves an extra space.
                        customerInfoTable.setUserName(encryption.encrypt(Common.titleCase(jsonObject.optString("Title") + " " + jsonObject.optString("FirstName") + " " + jsonObject.optString("LastName"))));
                        // Stores, encrypted, the server URL that accepted both registration and
                        // verification.
                        customerInfoTable.setServerURL(encryption.encrypt(IxriniaBaseURL));
                        customerInfoTable.setConnectionNumber(encryption.encrypt(jsonObject.optString("ConnectionNo")));
                        customerInfoTable.setSiteId(encryption.encrypt(jsonObject.optString("SiteId")));
                        customerInfoTable.setPassword(encryption.encrypt(jsonObject.optString("Password")));
                        customerInfoTable.setDynamicMenuString(jsonObject.optString("MobileUserRights"));
                        customerInfoTable.setMeterNumber(encryption.encrypt(jsonObject.optString("MeterNo")));
                        customerInfoTable.setUtilityRefNumber(encryption.encrypt(jsonObject.optString("UtilityRefNo")));
                        customerInfoTable.setConnectionDesc(encryption.encrypt(jsonObject.optString("ConnectionDesc")));

                        // The currency label prefers CurrencySymbolHigher and falls back to
                        // HighCurrencyDesc when that field is empty or reads "null".
                        if (jsonObject.optString("CurrencySymbolHigher").equals("null") || jsonObject.optString("CurrencySymbolHigher").equals(""))
                            customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("HighCurrencyDesc")));
                        else
                            customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("CurrencySymbolHigher")));

                        // The feature flag is "1" when no payment gateway list came back ("null",
                        // empty, or the empty array "[]"). Otherwise the list is stored encrypted
                        // and the flag is "2". The offline path uses "0".
                        if (jsonObject.optString("PaymentGatewayList").equals("null") || jsonObject.optString("PaymentGatewayList").equals("") || jsonObject.optString("PaymentGatewayList").equals("[]"))
                            customerInfoTable.setFeatureFlag("1");
                        else {
                            customerInfoTable.setPgDetails(encryption.encrypt(jsonObject.optString("PaymentGatewayList")));
                            customerInfoTable.setFeatureFlag("2");
                        }

                        try {
                            // DG support starts at NO_RESULT. The row is saved before the meter
                            // reading codes for its meter number are deleted, and a failure in
                            // either step is logged without stopping the sign-in.
                            customerInfoTable.setIsDGSupport(Enumerators.DgSupport.NO_RESULT.getValue());
                            DBHelper.SaveCustomerInfo(customerInfoTable);
                            deleteOtherMeterReadingCode(customerInfoTable.getMeterNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Hiding the keyboard if it is visible
                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
                            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The logo URL is rebuilt by cutting at the first ".png" and appending
                        // "_.png". Example: "…/logo.png" becomes "…/logo_.png", a name with no
                        // ".png" gets "_.png" added at the end, and an empty value becomes
                        // "_.png".
                        String utilityImageUrl = jsonObject.optString("UtilityMobileLogoUrl").split("\\.png")[0] + "_" + ".png";

                        // The logo download's callback is what finishes this activity, so it is
                        // started last, and the OTP dialog is dismissed right after it.
                        downloadUtilityLogo(utilityImageUrl);

                        if (alertDialog != null)
                            alertDialog.dismiss();

                    } catch (Exception e) {
                        commonClassObject.mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                } else {

                    try {
                        // With otpPresent there is no dialog, so a failure goes to an alert: an
                        // empty reply means no server answer, and otherwise the code is translated
                        // by Common.errorMeaning.
                        if (otpPresent) {
                            commonClassObject.mProgressDlg.dismiss();

                            if (response.equals(""))
                                commonClassObject.showAlertDialog(getString(R.string.serverNotResponding), LoginConsumerActivitySumo.this);
                            else
                                commonClassObject.showAlertDialog(Common.errorMeaning(jsonObject.optString("ReturnCode"), LoginConsumerActivitySumo.this), LoginConsumerActivitySumo.this);
                        } else {
                            // In the dialog flow, the status line is replaced with the blankOTP
                            // message and the dialog stays open, so the user can type the code
                            // again.
                            try {
                                layout.removeView(resendOTPText);
                                resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                resendOTPText.setText(getString(R.string.blankOTP));
                                resendOTPText.setTextColor(Color.parseColor("#D10429"));

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.leftMargin = 14;
                                layoutParams.bottomMargin = 10;
                                layout.addView(resendOTPText, layoutParams);

                                alertDialogBuilder.setView(layout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        commonClassObject.mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                commonClassObject.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };
    /**
     * Number of successful resends in the current login. The Resend link compares it against 5,
     * and sumoLoginCallback resets it.
     */
    private int resendCount = 0;

    /**
     * Asks the server at the current IxriniaBaseURL to send the OTP again, using the stored AppId
     * and userReg's decrypted mobile number. It follows the same thread and reply pattern as
     * verifyOTP and passes the reply to ixriniaResendOtpCallback on the UI thread.
     */
    private void resendOTPFunc() {
        jsonObject = new JSONObject();
        IxriniaCustomerInfoTable storedCustomerInfo = DBHelper.GetDBCostumerModel();
        Objects.requireNonNull(storedCustomerInfo);
        decryptedAppID = encryption.decrypt(storedCustomerInfo.getAppId());
        try {
            jsonObject.put("AppId", decryptedAppID);
            jsonObject.put("MobileNo", decryptedMobileNo);
            jsonObject.put("AppVersion", customerInfoTable.getAppVersion());
            jsonObject.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response = "";
        // Captured as a final local so that the thread sends this exact body.
        final JSONObject requestJson = jsonObject;

        t = new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                BufferedReader in = null;
                HttpURLConnection connection = null;
                StringBuilder reply = new StringBuilder();
                try {
                    String url = IxriniaBaseURL + "/ResendOTP";

                    try {
                        connection = (HttpURLConnection) Common.makeRequest("POST", url, base64EncodedCredentials, "application/json", requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }

                    in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        reply.append(line);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final String result = reply.toString();
                mHandler.post(() -> {
                    response = result;
                    ixriniaResendOtpCallback.run();
                });
            }
        };

        t.start();
    }

    /**
     * Updates the OTP dialog after a resend. ReturnCode "0" raises resendCount, shows the sent
     * message and recolours the Resend link. Any other reply, including an empty or non-JSON one,
     * shows the unable-to-process message.
     */
    private final Runnable ixriniaResendOtpCallback = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {

                    try {
                        resendCount += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        layout.removeView(resendOTPText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                        resendOTPText.setText(getString(R.string.otpSentSucc));
                        resendOTPText.setTextColor(Color.parseColor("#5D6C46"));
                        resendOTP.setTextColor(Color.parseColor("#5e9a8e"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = 14;
                        layoutParams.bottomMargin = 10;
                        layout.addView(resendOTPText, layoutParams);
                        alertDialogBuilder.setView(layout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        layout.removeView(resendOTPText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                        resendOTPText.setText(getString(R.string.unableToProcessRequest));
                        resendOTPText.setTextColor(Color.parseColor("#D10429"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = 14;
                        layoutParams.bottomMargin = 10;
                        layout.addView(resendOTPText, layoutParams);
                        alertDialogBuilder.setView(layout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Server base URL for the current attempt. It starts at the default online service URL, is
     * reset to it by iterateUserReg, switched to each alternative by subIterate, and stored
     * encrypted in the customer row after verification.
     */
    private String IxriniaBaseURL = Constants.getOnlineServiceUrl();

    /**
     * Last step of sign-in, run on the UI thread after the logo thread ends. It saves the logo
     * only when one was decoded, records in the PREFS_NAME preferences that the first run is over,
     * points the shared AppLaunchActivity.settings at those preferences, and replaces this
     * activity with AppLaunchActivity.
     */
    private final Runnable downloadUtilityLogoCallback = new Runnable() {
        public void run() {
            try{
                commonClassObject.mProgressDlg.dismiss();

                if (bitmap != null) {
                    readWriteOperation.saveImage(fileNames.STORE_UTILITY_LOGO, bitmap);
                }

                // Note it's called settings.edit() not settings.Editor()
                AppLaunchActivity.settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();

                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // false by the time AppLaunchActivity starts.
                editor.putBoolean("FIRST_RUN", false);

                // Apply edits!
                editor.apply();

                finish();

                Intent intent = new Intent(LoginConsumerActivitySumo.this, AppLaunchActivity.class);

                startActivity(intent);

            } catch (Exception e) {
                commonClassObject.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets the form of whichever layout is in use: empty fields, the default region, an
     * unchecked secondary box and the service point option. Called after the OTP dialog opens.
     */
    private void refreshUI() {
        Timber.v("In refresh method");
        if (Utils.isPackageZalbeRel(this)) {
            Objects.requireNonNull(mInputTextTelrarex.getText()).clear();
            phoneInputViewTelrarex.setEmptyDefault("IN");
            phoneInputViewTelrarex.mPhoneEdit.getText().clear();
        } else {
            Objects.requireNonNull(mInputText.getText()).clear();
            phoneInputView.setEmptyDefault("IN");
            phoneInputView.mPhoneEdit.getText().clear();
        }
        mSecondaryConsumerCheckBox.setChecked(false);
        mRbServicePoint.setChecked(true);
    }

    /**
     * Opens the installer login screen and closes this one.
     */
    public void callInstallerLogin(View v) {
        Intent intent = new Intent(this, LoginInstallerActivitySumo.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens AppLaunchActivity and closes this screen.
     */
    public void launchIxrinia(View v) {
        Intent intent = new Intent(this, AppLaunchActivity.class);
        startActivity(intent);
        finish();
    }



    /**
     * drawerToggle exists only in the Telrarex layout, hence the null check.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Pass any configuration change to the drawer toggles
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(config);
    }
    /**
     * Builds one of two layouts based on the package check and then wires the views they share.
     * Views that exist in only one layout stay null in the other: mInputText, phoneInputView and
     * caseSensitivecheck on one side, the drawer and the Telrarex inputs on the other. That is why
     * later code checks them for null. Both the login button and the phone keyboard's done action
     * lead to loginAction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isPackageZalbeRel(this))
            setUITelrarexLogin();
        else {
            setContentView(R.layout.login_consumer);
            caseSensitivecheck = findViewById(R.id.caseSensitivecheck);
            mInputText = findViewById(R.id.input_service_point_no);
            phoneInputView = findViewById(R.id.input_phone);
        }
        // These views are looked up after either setContentView, so both layouts must contain
        // these ids; only link_offline is null-checked before use.
        mFuelSpinner = findViewById(R.id.fuel_spinner);
        TextView telrarexLoginBtn = findViewById(R.id.link_offline);
        mSecondaryConsumerCheckBox = findViewById(R.id.checkbox_secondary_consumer);
        RadioGroup radioGroup = findViewById(R.id.rg_input);
        mRbMeterNo = findViewById(R.id.rb_meter_no);
        mRbServicePoint = findViewById(R.id.rb_service_point_no);
        ImageView imageViewHelp = findViewById(R.id.iv_help_secondary_consumer);



        TextView labelVersion = findViewById(R.id.label_app_version);
        String versionName = Shared.getAppVersionName();
        TextView txtView = findViewById(R.id.pipe_symbol);
        TextView labelOfflineNote = findViewById(R.id.label_offline_note);
        // Version label. Any flavor other than the four listed gets its name added in upper case,
        // plus a trial suffix when the mock API is on. The listed flavors show only the version,
        // or nothing when the version name is empty.
        if (!Enums.BuildFlavor.production.toString().equalsIgnoreCase(BuildConfig.FLAVOR) && !Enums.BuildFlavor.productionsugam.toString().equalsIgnoreCase(BuildConfig.FLAVOR) && !Enums.BuildFlavor.mesvds.toString().equalsIgnoreCase(BuildConfig.FLAVOR) && !Enums.BuildFlavor.mestvs.toString().equalsIgnoreCase(BuildConfig.FLAVOR)) {
            StringBuilder flavorName = new StringBuilder();
            flavorName.append(getString(R.string.pl_app_version, versionName));
            flavorName.append(String.format(" %s", BuildConfig.FLAVOR.toUpperCase()));
            if (Constants.IS_MOCK_API) flavorName.append(" - Trial Version");
            labelVersion.setText(flavorName.toString());
        } else if (!Shared.isNullOrEmpty(versionName)) {
            labelVersion.setText(getString(R.string.pl_app_version, versionName));
        }



        if (Utils.isPackageZalbeRel(this)) {
            mRbServicePoint.setText(getString(R.string.hint_service_consumer_no_only));

            // Switching the identifier type caps the field at 10 characters for a meter number or
            // 14 for a service point number, and clears it, so text typed for one type does not
            // carry over to the other.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_meter_no) {
                    InputFilter[] inputFilters = new InputFilter[1];
                    inputFilters[0] = new InputFilter.LengthFilter(10);

                    mInputTextTelrarex.setFilters(inputFilters);
                    // Please don't remove below empty value
                    mInputTextTelrarex.setText("");
                } else if (checkedId == R.id.rb_service_point_no) {
                    InputFilter[] inputFilters = new InputFilter[1];
                    inputFilters[0] = new InputFilter.LengthFilter(14);
                    mInputTextTelrarex.setFilters(inputFilters);
                    // Please don't remove below empty value
                    mInputTextTelrarex.setText("");
                }
            });
            // The keyboard's done action on the phone field submits the form. Exceptions are only
            // logged, so a failed submit does not close the screen.
            phoneInputViewTelrarex.setOnKeyboardDone((s, b) -> {
                try {
                    loginAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            try {
                phoneInputViewTelrarex.setEmptyDefault("IN");
            } catch (Exception e) {
                Timber.e(e);
            }

        } else {
            mRbServicePoint.setText(getString(R.string.hint_service_consumer_no));
            mInputText.setHint(getString(R.string.hint_service_consumer_no));


            // In the plain layout, switching the identifier type changes only the hint.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_meter_no) {
                    mInputText.setHint(getString(R.string.hint_meter_no));
                } else if (checkedId == R.id.rb_service_point_no) {
                    mInputText.setHint(getString(R.string.hint_service_consumer_no));
                }
            });
            phoneInputView.setOnKeyboardDone((s, b) -> {
                try {
                    loginAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            try {
                phoneInputView.setEmptyDefault("IN");
            } catch (Exception e) {
                Timber.e(e);
            }

        }




        // Spinner entries come from the fuel_array resource, and their positions double as supply
        // type ids in loginAction.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(LoginConsumerActivitySumo.this, R.array.fuel_array, R.layout.spinner_item);
        mFuelSpinner.setAdapter(adapter);

        SharedPreferences app_prefs = getSharedPreferences("Bihar Telrarex Smart Meter", Context.MODE_PRIVATE);

        if (app_prefs != null) {
            // Preselects the last saved supply type. The stored long (0 when absent) is narrowed
            // to int, mapped to the enum, and selected by matching its toString against the
            // adapter entries.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf((int) app_prefs.getLong("SupplyType", 0));
            mFuelSpinner.setSelection(adapter.getPosition(supplyType.toString()));
        }

        // Shows the case-sensitivity hint only while the consumer number field has focus; that
        // field exists only in the plain layout.
        if (mInputText != null)
            mInputText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus)
                    caseSensitivecheck.setVisibility(View.VISIBLE);
                else
                    caseSensitivecheck.setVisibility(View.GONE);
            });

        try {
            if (phoneInputView != null) {
                phoneInputView.setEmptyDefault("IN");
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        imageViewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shared.showAlertDialog(LoginConsumerActivitySumo.this, getString(R.string.tooltip_help_secondary_login));
            }
        });

        Button btLogin = findViewById(R.id.btn_login);
        // link_offline may not exist in the layout. In the Telrarex form it opens the guest
        // payment screen; in the plain form it opens the offline guest dashboard.
        if (telrarexLoginBtn != null) {
            telrarexLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isPackageZalbeRel(LoginConsumerActivitySumo.this)) {
                        // Launch Guest Payment screen
                        Intent intent = new Intent(LoginConsumerActivitySumo.this, FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.telrarex.payment");
                        startActivity(intent);
                    } else {
                        offlineModeLoginAction();
                    }
                }
            });
        }
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAction();
            }
        });
    }



    /**
     * Validates the form, builds a ConsumerLoginDTO and starts a secondary or a primary login
     * through AppController. The identifier and the phone are both checked before anything is
     * cancelled, so every invalid field is marked; when both fail, focus goes to the phone field
     * because it is checked last. Only the primary login gets a reply handler here,
     * sumoLoginCallback.
     */
    private void loginAction() {
        hideKeyboard();
        View focusView = null;
        String consumerNo;

        boolean cancel = false;

        if (Utils.isPackageZalbeRel(this)) {
            mInputTextTelrarex.setError(null);
            consumerNo = Objects.requireNonNull(mInputTextTelrarex.getText()).toString();

        } else {
            mInputText.setError(null);
            consumerNo = Objects.requireNonNull(mInputText.getText()).toString();

        }

        // For an ArrayAdapter, the item id is the position, so supplyTypeId is the spinner index.
        long supplyTypeId = mFuelSpinner.getSelectedItemId();

        if (Utils.isPackageZalbeRel(this)) {
            // The same validator checks the input whether the meter number or the service point
            // option is chosen.
            if (Utils.isServicePointNumberInValid(consumerNo)) {
                mInputTextTelrarex.setError(getString(R.string.error_invalid_input));
                focusView = mInputTextTelrarex;
                cancel = true;
            }
            if (Utils.isPhoneNumberInValid(phoneInputViewTelrarex.getNumber())) {
                Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
                focusView = phoneInputViewTelrarex;
                cancel = true;
            }
        } else {
            if (Utils.isServicePointNumberInValid(consumerNo)) {
                mInputText.setError(getString(R.string.error_invalid_input));
                focusView = mInputText;
                cancel = true;
            }
            if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
                Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
                focusView = phoneInputView;
                cancel = true;
            }
        }

        // focusView is non-null whenever cancel is true, because each check that sets cancel also
        // sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Setup ConsumerLoginDTO object to call API
            ConsumerLoginDTO parameter = new ConsumerLoginDTO();

            // Only the field for the checked option is set; the other keeps its default.
            if (mRbMeterNo.isChecked()) {
                parameter.meterNo = consumerNo; // Meter No.
            } else if (mRbServicePoint.isChecked()) {
                parameter.servicePointNo = consumerNo; // Service point no.
            }

            // Maps the spinner position to the supply type by going through its decimal text; for
            // example, position 2 gives the enum value for 2.
            parameter.supplyType = ApiEnums.SupplyType.valueOf(Integer.parseInt(Long.toString(supplyTypeId)));

            if (Utils.isPackageZalbeRel(this)) {
                parameter.mobileNo = phoneInputViewTelrarex.getNumber();
                // Runs before the login call, so a matching trial account has switched to the mock
                // API by the time the request is made.
                isMockApi(consumerNo, phoneInputViewTelrarex.getNumber());
            } else {
                parameter.mobileNo = phoneInputView.getNumber();
                isMockApi(consumerNo, phoneInputView.getNumber());
            }

            // Starting state for the login: list counter 0, reply expected from the default HES
            // URL, and base URL not overwritten.
            parameter.sumoMobileApiUrlListCounter = 0;
            parameter.isResponseFromDefaultSumoHesUrl = true;
            parameter.overwriteBaseUrl = false;
            parameter.sumoHesUrl = Constants.getSumoHesUrl();

            // The secondary login is given no reply handler from this class.
            if (mSecondaryConsumerCheckBox.isChecked()) {
                // Secondary consumer login
                AppController.LoginSecondaryConsumer(LoginConsumerActivitySumo.this, parameter);
            } else {
                // Primary consumer login
                AppController.LoginConsumer(LoginConsumerActivitySumo.this, parameter, sumoLoginCallback);
            }

        }
    }

    // Switches to the mock API for the trial account
    private void isMockApi(String consumerNo, String mobileNo) {
        // Turns the mock API on only when the consumer number matches, ignoring case, and the
        // mobile number matches once all whitespace is removed; it never turns the mock API off.
        if (consumerNo.equalsIgnoreCase("00000000E01") && mobileNo.replaceAll("\\s", "").equals("+919999999999")) {
            Constants.IS_MOCK_API = true;
        }
    }

    /**
     * Opens the address in whichever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when no app does.
     */
    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Syncs the toggle icon with the drawer state after the activity is restored; this is skipped
     * in the plain layout, which has no toggle.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) drawerToggle.syncState();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Timber.v("onRestart method");
    }

    /**
     * Handles a click on a drawer menu item and shows the matching screen
     *
     * @param menuItem MenuItem object generated when user clicks drawer menu item
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Each case opens a web page, shows a fragment inside this activity, or starts the guest
        // payment screen; the default returns to the login view. The keyboard is then hidden and
        // the drawer closed for every item.
        switch (menuItem.getItemId()) {
            case R.id.nav_tariff:
                openURL("https://portal.example/assets/docs/new-tariff-rates.pdf");
                break;

            case R.id.nav_faq:
                setFragment(getString(R.string.faq), FAQFragment.newInstance());
                break;
            case R.id.nav_guest_recharge:
                // The login view is restored first, so returning from the payment screen shows the
                // form rather than a fragment.
                setHomeLoginView();
                Intent intent = new Intent(LoginConsumerActivitySumo.this, FragmentContainerActivity.class);
                intent.putExtra("fragment_navigation", "com.telrarex.payment");
                intent.putExtra("payment_type", "payment_type_all_guest");
                startActivity(intent);
                break;
            case R.id.nav_help_desk:
                setFragment(getString(R.string.help_desk), HelpDeskFragment.newInstance());
                break;
            case R.id.nav_payment_locations:
                setFragment(getString(R.string.payment_locations), PaymentLocationFragment.newInstance());
                setFragmentView();
                break;
            case R.id.nav_send_log:
                setFragment(getString(R.string.send_app_log), ShareLogFragment.newInstance());
                setFragmentView();
                break;

            default:
                setHomeLoginView();
        }
        Components.hideKeyBoard(this);
        drawer.closeDrawers();
    }

    /**
     * Shows the fragment container, replaces its content with the given fragment under
     * TAG_FRAGMENT, and adds the change to the back stack so that Back removes the fragment. The
     * title bar shows the given title.
     */
    private void setFragment(String title, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        setFragmentView();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_view, fragment, TAG_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // getSupportActionBar is set only by setUITelrarexLogin, so this method is meant for the
        // Telrarex layout.
        getSupportActionBar().setTitle(title);
        drawer.closeDrawers();
    }

    /**
     * Hides the login form behind the fragment container, gives the toolbar a background and
     * elevation 5, and greys the drawer arrow; setHomeLoginView undoes each of these.
     */
    private void setFragmentView() {
        toolbar.setBackground(new ColorDrawable(0x0FFFFFFF));
        toolbar.setElevation(5);
        findViewById(R.id.fragment_view).setVisibility(View.VISIBLE);
        findViewById(R.id.telrarex_login).setVisibility(View.GONE);
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(LoginConsumerActivitySumo.this, R.color.ux_grey));
    }

    /**
     * Shows the login form again with a transparent toolbar, a white drawer arrow and no
     * elevation, and clears the title.
     */
    private void setHomeLoginView() {
        getSupportActionBar().setTitle("");
        findViewById(R.id.telrarex_login).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_view).setVisibility(View.GONE);
        toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(LoginConsumerActivitySumo.this, android.R.color.transparent)));
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(LoginConsumerActivitySumo.this, R.color.white));
        toolbar.setElevation(0);
    }

    /**
     * Creates a guest user only when no user is logged in, then opens the offline dashboard and
     * closes this screen.
     */
    private void offlineModeLoginAction() {
        if (BaseSessionActivity.getLoggedInUserInfo() == null)
            AppController.InsertGuestUser(LoginConsumerActivitySumo.this);

        Intent intent = new Intent(LoginConsumerActivitySumo.this, OfflineConsumerDashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Writes an offline profile to the customer row: feature flag "0", encrypted offline user and
     * company names, and a fixed menu string. It then applies the same settings defaults as the
     * verify callback and restarts at AppLaunchActivity.
     */
    private void ixriniaOfflineModeLoginAction() {
        encryption = new Encryption();

        customerInfoTable = DBHelper.GetDBCostumerModel();

        if (customerInfoTable == null) {
            customerInfoTable = new IxriniaCustomerInfoTable();
        }

        customerInfoTable.setFeatureFlag("0");
        customerInfoTable.setUserName((encryption.encrypt(getString(R.string.offlineUserName))));
        customerInfoTable.setUtilityName((encryption.encrypt(getString(R.string.offlineCompanyName))));
        customerInfoTable.setDynamicMenuString("1,2,3,6,7,8");
        DBHelper.SaveCustomerInfo(customerInfoTable);

        settingsTable = DBHelper.GetSettingsModel();

        if (settingsTable == null)
            settingsTable = new IxriniaSettingsTable();

        settingsTable.setAutoBluetoothState("On");
        settingsTable.setAutoSyncFlag(false);

        DBHelper.SaveSettings(settingsTable);

        finish();


        Intent in = new Intent(LoginConsumerActivitySumo.this, AppLaunchActivity.class);

        startActivity(in);
    }

    /**
     * Inflates the drawer layout and wires its toolbar, drawer, buttons and links.
     * setSupportActionBar must run before getSupportActionBar, which setFragment and
     * setHomeLoginView also rely on.
     */
    private void setUITelrarexLogin() {
        setContentView(R.layout.activity_telrarex_login);
        // setStatusBarColor takes effect only when the window draws system bar backgrounds and the
        // status bar is not translucent, hence the two flag changes before it.
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusColor));


        phoneInputViewTelrarex = findViewById(R.id.input_phone);
        mInputTextTelrarex = findViewById(R.id.input_service_point_no);

        drawer = findViewById(R.id.drawer_layout_telrarex);
        nvDrawer = findViewById(R.id.nav_view);
        setupDrawerContent(nvDrawer);

        toolbar = findViewById(R.id.telrarex_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toggle subclass hides the keyboard when the drawer opens, so the keyboard does not
        // stay over the menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                Components.hideKeyBoard(LoginConsumerActivitySumo.this);
                super.onDrawerOpened(drawerView);
            }
        };

        // syncState sets the menu icon at once, and the arrow is made white to match the login
        // view.
        drawerToggle.setDrawerIndicatorEnabled(true);

        drawerToggle.syncState();
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.white));
        // Set the drawer toggle as the DrawerListener
        drawer.addDrawerListener(drawerToggle);

        // The language picker opens as a fragment inside this activity.
        findViewById(R.id.select_lang_btn).setOnClickListener(view -> {
            SelectLanguageFragment fragment = SelectLanguageFragment.newInstance();
            setFragment(getString(R.string.menu_title_change_language), fragment);
        });

        findViewById(R.id.quick_recharge).setOnClickListener(v -> {
            Intent intent = new Intent(LoginConsumerActivitySumo.this, FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.payment");
            intent.putExtra("payment_type", "payment_type_all_guest");
            startActivity(intent);
        });

        findViewById(R.id.terms_and_conditions).setOnClickListener(v -> {
            openURL("https://portal.example/pages/terms-conditions");
        });
        findViewById(R.id.privacy_policy).setOnClickListener(v -> {
            openURL("https://portal.example/pages/privacyPolicy");
        });

        // A failure to get the FCM token is ignored; a retrieved token is only logged.
        FirebaseUtil.getFCMDeviceToken(new FirebaseUtil.TokenRetrievalListener() {
            @Override
            public void onTokenRetrievalFailed(Exception e) {
                // Ignored
            }

            @Override
            public void onTokenRetrieved(String token) {
                Timber.tag("token >>>>>>> ").d(token);
            }
        });


    }

    /**
     * Returning true marks the tapped item as selected in the NavigationView.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    selectDrawerItem(menuItem);
                    return true;
                });
    }

    /**
     * The toggle consumes the home button tap to open or close the drawer. Without a toggle, as in
     * the plain layout, the event goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }









}
