/*
 * Signs a consumer in by service-point or meter number plus mobile number, then registers the
 * device and confirms it with a one-time code. loginAction validates the form and hands a
 * ConsumerLoginDTO to AppController. For a service-point login, sumoLoginCallback stores the
 * encrypted identifiers and starts the registration loop: userReg, then ixriniaUserLoginCallback,
 * then subIterate over fallback base URLs, ending in mHandlerIterateUserReg. On success the code
 * is either typed into a dialog or taken from the response, and verifyOTP persists the returned
 * profile and downloads a logo before StartupActivity opens. Network calls run on worker threads
 * and post back through mHandler. The fields response, jsonObject and IxriniaBaseURL carry state
 * from one step to the next.
 */
package com.telrarex.liberty.online.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.os.IBinder;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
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
import com.gartenix.liberty.online.StartupActivity;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrarex.fragments.FAQFragment;
import com.telrarex.fragments.HelpDeskFragment;
import com.telrarex.fragments.PaymentLocationFragment;
import com.telrarex.fragments.SelectLanguageFragment;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.ConsumerLoginDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.handler.SumoIntlPhoneInput;
import com.telrarex.liberty.online.telrarex.BillAndRechargeFragment;
import com.telrarex.liberty.online.telrarex.FragmentContainerActivity;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.telrarex.utility.Components;
import com.telrarex.utility.TelrarexEditText;
import com.telrarex.utility.TelrarexIntlPhoneInput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * Utils.isPackageZalbeRel picks one of two layouts, and that choice decides which fields get set.
 * phoneInputView and mInputText are bound only for the login_consumer layout. The Telrarex inputs,
 * drawer, toolbar and drawerToggle are bound only in setUITelrarexLogin, and the remaining views
 * are looked up by the same IDs in both.
 */
public class LoginConsumerActivitySumo extends BaseActivitySumo {
    /**
     * Phone field of the login_consumer layout. It stays null while the Telrarex layout is in use,
     * which is why sumoLoginCallback null-checks it before reading the number.
     */
    private SumoIntlPhoneInput phoneInputView;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView drawerBtn;
    private NavigationView nvDrawer;
    private TelrarexIntlPhoneInput phoneInputViewTelrarex;
    private SumoEditText mInputText;
    private TelrarexEditText mInputTextTelrarex;
    private Spinner mFuelSpinner;
    private CheckBox mSecondaryConsumerCheckBox;
    private RadioButton mRbMeterNo, mRbServicePoint;
    /**
     * Tag for every fragment that setFragment puts into R.id.fragment_view.
     */
    private static final String TAG_FRAGMENT = "HOME_FRAGMENT";

    /**
     * Holds the most recently started worker thread; each request overwrites it.
     */
    private Thread requestThread;
    /**
     * Connection opened by the latest request, assigned from the worker thread that opened it.
     */
    private HttpURLConnection urlConnection;
    /**
     * Raw body of the latest request, reset to "" before each one. The result handlers treat an
     * empty string as "server not responding".
     */
    private String response = "";
    /**
     * Shared between building requests and parsing replies. Each step replaces it, so it holds a
     * request body until the matching callback overwrites it with the parsed response.
     */
    private JSONObject jsonObject;
    /**
     * Set by userReg, so mHandlerIterateUserReg reports an error only after at least one
     * registration request has been made.
     */
    private boolean attemptForreg = false;
    /**
     * Becomes true when RegisterUser answers ReturnCode "0". That stops the fallback-URL loop and
     * suppresses the final error alert.
     */
    private boolean isRegistered = false;
    /**
     * Fallback base URLs, filled only from RegistrationSiteInfoList in the reply to the default
     * base URL; iterateUserReg empties it before each round.
     */
    private ArrayList<String> urlStr = new ArrayList<>();
    /**
     * Index of the next fallback in urlStr. A value of 0 in ixriniaUserLoginCallback means the
     * reply came from the default base URL.
     */
    private int urlIndex = 0;
    /**
     * The file helper, file-name holder and encryption helper are created in sumoLoginCallback.
     * userReg, verifyOTP and the callbacks use them, so that callback must have run first.
     */
    private FileOperation readWriteOperation;
    private FileNames fileNames;
    private Encryption encryption;
    /**
     * Working copy of the stored customer row. It is reloaded from DBHelper at several steps,
     * changed through setters holding encrypted values, and written back with
     * DBHelper.SaveCustomerInfo.
     */
    private IxriniaCustomerInfoTable customerInfoTable;
    private IxriniaSettingsTable settingsTable;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private EditText otpInput;
    private Common commonClassObject;
    /**
     * Content of the OTP dialog. Every status change removes resendOTPText and adds a new one, so
     * at most one status line is shown under the input.
     */
    private LinearLayout layout;
    private TextView resendOTP, resendOTPText;
    /**
     * Logo fetched by downloadUtilityLogo. When nothing is fetched it keeps its earlier value, and
     * downloadUtilityLogoCallback saves it only when non-null.
     */
    private Bitmap bitmap;
    /**
     * Plain values decrypted from the stored row. decryptedMobileNo is set by userReg and reused
     * by resendOTPFunc and verifyOTP, so registration must precede both.
     */
    private String decryptedAppID = "", decryptedMobileNo = "";
    private String otpEntered = "";
    /**
     * Mobile number taken from the login DTO; the OTP dialog shows it from index 6 on, after six
     * masking asterisks.
     */
    private String mobNumber = "";
    /**
     * True when RegisterUser returned the code itself and it was verified without the dialog. A
     * failed verification then shows an alert instead of a status line in the dialog.
     */
    private Boolean otpPresent = false;

    /**
     * Counts successful resends since the last login attempt; sumoLoginCallback resets it to 0 and
     * the resend link stops requesting at 5.
     */
    private int resendCount = 0;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so posted results run where views can be touched.
     */
    private final Handler mHandler = new Handler();
    /**
     * Base for the RegisterUser, ResendOTP and VerifyOTP calls; each endpoint name is appended
     * directly, so every base must end with "/". subIterate swaps in fallback entries, and the
     * base in use at verification is stored as the server URL.
     */
    private String IxriniaBaseURL = "https://registration.example:20443/api/";

    /**
     * HTTP Basic header: "Basic " followed by the Base64 of "user:password". NO_WRAP keeps the
     * encoded text free of line breaks, which a header value cannot contain.
     */
    private static String base64EncodedCredentials = "Basic "
            + Base64.encodeToString(
            ("API_USER" + ":" + "API_PASSWORD").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

    /**
     * Result handler passed to AppController.LoginConsumer. Only a non-null DTO with the
     * service-point radio checked and a non-empty servicePointNo starts registration. Anything
     * else, and any exception, ends in an alert.
     */
    private final IAnonymousCallback<Void, ConsumerLoginDTO> sumoLoginCallback = new IAnonymousCallback<Void, ConsumerLoginDTO>() {
        @Override
        public Void execute(ConsumerLoginDTO consumerLoginDTO) {
            try {

                // The meter-number path never registers here; with the meter radio checked the
                // user is asked to pick a service point.
                if (consumerLoginDTO != null && mRbServicePoint.isChecked() && !Shared.isNullOrEmpty(consumerLoginDTO.servicePointNo)) {
                    consumerLoginDTO.appVersionCode = Shared.getAppVersionCode();
                    Timber.v("App version code : %s", consumerLoginDTO.appVersionCode);
                    // Both branches read phoneInputView. With the Telrarex layout it is null, so
                    // mobileNo keeps the full number set in loginAction. Otherwise only the
                    // national part is kept, for example "+91 98765 43210" becomes "9876543210".
                    if (Utils.isPackageZalbeRel(LoginConsumerActivitySumo.this)) {
                        if (null != phoneInputView) {
                            if (phoneInputView != null && null != phoneInputView.getPhoneNumber() && phoneInputView.getPhoneNumber().hasCountryCode())
                                consumerLoginDTO.mobileNo = Long.toString(phoneInputView.getPhoneNumber().getNationalNumber());
                        }
                    } else {
                        if (phoneInputView != null && null != phoneInputView.getPhoneNumber() && phoneInputView.getPhoneNumber().hasCountryCode())
                            consumerLoginDTO.mobileNo = Long.toString(phoneInputView.getPhoneNumber().getNationalNumber());
                    }

                    // Fresh helpers and a non-cancelable progress dialog are made for each
                    // attempt, so the screen cannot be used while the requests run.
                    readWriteOperation = new FileOperation(LoginConsumerActivitySumo.this);
                    fileNames = new FileNames();
                    encryption = new Encryption();
                    commonClassObject = new Common();
                    commonClassObject.mProgressDlg = new ProgressDialog(LoginConsumerActivitySumo.this);
                    commonClassObject.mProgressDlg.setMessage(getString(R.string.plzWait));
                    commonClassObject.mProgressDlg.setCancelable(false);

                    // An existing row is reused so that values such as the app version survive; a
                    // new row is created only when none is stored.
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (customerInfoTable == null)
                        customerInfoTable = new IxriniaCustomerInfoTable();

                    // The service-point number is stored encrypted as the payment card id, and
                    // userReg reads it back as ConnectionNo.
                    String enteredNo = consumerLoginDTO.servicePointNo;
                    customerInfoTable.setPaymentcardId(encryption.encrypt(enteredNo));

                    mobNumber = consumerLoginDTO.mobileNo;
                    customerInfoTable.setUserMobileNumber(encryption.encrypt(mobNumber));
                    customerInfoTable.setUserEmailId("default@mail.example");
                    base64EncodedCredentials = "Basic "
                            + Base64.encodeToString(
                            ("API_USER" + ":" + "API_PASSWORD").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    // Each new login gets the full allowance of resends.
                    resendCount = 0;

                    // The row must be saved before iterateUserReg, because userReg reads the
                    // mobile and connection numbers back from the database rather than from
                    // fields.
                    DBHelper.SaveCustomerInfo(customerInfoTable);

                    iterateUserReg();
                } else {
                    // With the meter radio checked the user is told to choose a service point;
                    // otherwise the server's consumer-not-found message is shown.
                    String msg = mRbMeterNo.isChecked() ?
                            getString(R.string.hint_select_service_point)
                            : Shared.getDescriptionByXStatusCode(LoginConsumerActivitySumo.this, ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue());
                    Shared.showAlertDialog(LoginConsumerActivitySumo.this, msg);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(LoginConsumerActivitySumo.this, Shared.getDescriptionByXStatusCode(LoginConsumerActivitySumo.this, ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue()));
            }
            return null;
        }
    };

    /**
     * Decrypts the given meter number and asks DBHelper to delete the reading-code info stored
     * under it; ixriniaVerifyOTPCallback calls it after saving the profile.
     */
    private void deleteOtherMeterReadingCode(String encryptedMeterNo) {
        String meterNo = encryption.decrypt(encryptedMeterNo);
        DBHelper.DeleteMeterReadinCodeInfoByMeterNo(meterNo);
    }

    /**
     * Shows the progress dialog on the UI thread, then fetches and decodes the image on a new
     * thread. downloadUtilityLogoCallback is posted whether or not the fetch worked, so login
     * always continues to StartupActivity.
     */
    private void downloadUtilityLogo(final String url) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commonClassObject.mProgressDlg.setMessage("Please wait...");

                commonClassObject.mProgressDlg.show();
            }
        });
        new Thread() {
            public void run() {

                try {
                    // An empty URL skips the fetch, leaving bitmap unchanged.
                    if (!url.equals("")) {
                        InputStream in = new URL(url).openStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception ex) {
                    commonClassObject.mProgressDlg.dismiss();
                    ex.printStackTrace();
                }

                mHandler.post(downloadUtilityLogoCallback);
            }
        }.start();

    }

    /**
     * Sets Constants.IS_MOCK_API only when the service point matches one fixed value (ignoring
     * case) and the number, with all whitespace removed, matches one fixed number. A number typed
     * with spaces still matches. The flag is never cleared here.
     */
    private void isMockApi(String servicePointNo, String mobileNo) {
        if (servicePointNo.equalsIgnoreCase("00000000E01") && mobileNo.replaceAll("\\s", "").equals("+919999999999"))
            Constants.IS_MOCK_API = true;
    }


    /**
     * Starts a registration round from the default base URL. It clears the success flags, rewinds
     * urlIndex and empties urlStr, so fallbacks come only from this round's first reply.
     */
    private void iterateUserReg() {

        commonClassObject.mProgressDlg.show();

        isRegistered = false;
        attemptForreg = false;
        urlIndex = 0;
        IxriniaBaseURL = "https://registration.example:20443/api/";
        urlStr = new ArrayList<>();
        commonClassObject.mProgressDlg.setMessage(getString(R.string.plzWait));
        commonClassObject.mProgressDlg.show();
        userReg();
    }

    /**
     * Reads the entered number from whichever layout is active, checks it and the phone number,
     * and then either marks errors or sends a DTO to AppController. A secondary-consumer login
     * goes to LoginSecondaryConsumer without sumoLoginCallback, so the registration and OTP steps
     * here do not follow it.
     */
    private void loginAction() {
        hideKeyboard();
        String inputText;
        if (Utils.isPackageZalbeRel(this)) {
            mInputTextTelrarex.setError(null);
            inputText = Objects.requireNonNull(mInputTextTelrarex.getText()).toString();
        } else {
            mInputText.setError(null);
            inputText = Objects.requireNonNull(mInputText.getText()).toString();
        }

        // For an ArrayAdapter the item id is the position, so the first fuel entry gives 0, which
        // is passed to SupplyType.valueOf.
        long selectedSupplyType = mFuelSpinner.getSelectedItemId();

        boolean cancel = false;
        View focusView = null;

        // Both checks always run, so both errors can show at once. The phone check runs second and
        // therefore takes focus when both fail.
        if (Utils.isPackageZalbeRel(this)) {
            if (Utils.isServicePointNumberInValid(inputText)) {
                mInputTextTelrarex.setError(getString(R.string.error_invalid_input));
                focusView = mInputTextTelrarex;
                cancel = true;
            }
        } else {
            if (Utils.isServicePointNumberInValid(inputText)) {
                mInputText.setError(getString(R.string.error_invalid_input));
                focusView = mInputText;
                cancel = true;
            }
        }

        if (Utils.isPackageZalbeRel(this)) {
            if (Utils.isPhoneNumberInValid(phoneInputViewTelrarex.getNumber())) {
                Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
                focusView = phoneInputViewTelrarex;
                cancel = true;
            }
        } else {
            if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
                Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
                focusView = phoneInputView;
                cancel = true;
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            ConsumerLoginDTO consumerLoginDTO = new ConsumerLoginDTO();
            // Only one of meterNo and servicePointNo is filled, following the radio button.
            if (mRbMeterNo.isChecked()) {
                consumerLoginDTO.meterNo = inputText;
            } else if (mRbServicePoint.isChecked()) {
                consumerLoginDTO.servicePointNo = inputText;
            }
            consumerLoginDTO.supplyType = ApiEnums.SupplyType.valueOf(Integer.parseInt(Long.toString(selectedSupplyType)));
            if (Utils.isPackageZalbeRel(this)) {
                consumerLoginDTO.mobileNo = phoneInputViewTelrarex.getNumber();
                isMockApi(inputText, phoneInputViewTelrarex.getNumber());
            } else {
                consumerLoginDTO.mobileNo = phoneInputView.getNumber();
                isMockApi(inputText, phoneInputView.getNumber());
            }
            // Each DTO starts at list counter 0, with the default HES URL and no base-URL
            // override.
            consumerLoginDTO.sumoMobileApiUrlListCounter = 0;
            consumerLoginDTO.isResponseFromDefaultSumoHesUrl = true;
            consumerLoginDTO.overwriteBaseUrl = false;
            consumerLoginDTO.sumoHesUrl = "https://hes.example/mobileapi";
            if (mSecondaryConsumerCheckBox.isChecked()) {
                AppController.LoginSecondaryConsumer(LoginConsumerActivitySumo.this, consumerLoginDTO);
            } else {
                AppController.LoginConsumer(LoginConsumerActivitySumo.this, consumerLoginDTO, sumoLoginCallback);
            }
        }
    }

    /**
     * A guest user is inserted only when nobody is logged in. The activity then finishes so Back
     * does not return to the login form.
     */
    private void offlineModeLoginAction() {
        if (BaseSessionActivity.getLoggedInUserInfo() == null) {
            AppController.InsertGuestUser(LoginConsumerActivitySumo.this);
        }
        Intent intent = new Intent(this, OfflineConsumerDashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Clears both inputs, resets the phone country to "IN", unticks the secondary-consumer box and
     * reselects the service-point radio. It runs right after the OTP dialog opens, so the form
     * behind it is blank.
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
     * Posts ResendOTP with the stored AppId (decrypted), the mobile number kept by userReg, the
     * app version and device type "1". The body is collected in a local builder and assigned to
     * response on the main thread before ixriniaResendOtpCallback runs.
     */
    private void resendOTPFunc() {
        jsonObject = new JSONObject();
        IxriniaCustomerInfoTable dbCustomerTable = DBHelper.GetDBCostumerModel();
        decryptedAppID = encryption.decrypt(Objects.requireNonNull(dbCustomerTable).getAppId());
        try {
            jsonObject.put("AppId", decryptedAppID);
            jsonObject.put("MobileNo", decryptedMobileNo);
            jsonObject.put("AppVersion", customerInfoTable.getAppVersion());
            jsonObject.put("DeviceType", "1");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        response = "";
        // A final copy pins the body this thread sends, even if another step replaces jsonObject
        // meanwhile.
        final JSONObject requestBody = jsonObject;

        requestThread = new Thread() {
            public void run() {
                final StringBuilder body = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    try {
                        String reqURL = IxriniaBaseURL + "ResendOTP";
                        String reqMethodType = "POST";
                        String reqAuthKey = base64EncodedCredentials;
                        connection = (HttpURLConnection) Common.makeRequest(reqMethodType, reqURL, reqAuthKey,
                                "application/json", requestBody);
                        urlConnection = connection;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Non-200 replies are read from the error stream so a server ReturnCode can
                    // still be parsed. If no connection was made, the exception leaves body empty,
                    // and the callback sees a missing ReturnCode and shows the failure line.
                    InputStream responseStream = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                    reader.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                mHandler.post(() -> {
                    response = body.toString();
                    ixriniaResendOtpCallback.run();
                });
            }
        };
        // Start the thread
        requestThread.start();
    }

    /**
     * Sets up an offline profile: feature flag "0", encrypted offline user and company names, a
     * fixed menu list, Bluetooth "On" and auto-sync off. It then finishes and opens
     * AppLaunchActivity.
     */
    private void ixriniaOfflineModeLoginAction() {
        encryption = new Encryption();
        customerInfoTable = DBHelper.GetDBCostumerModel();
        if (customerInfoTable == null)
            customerInfoTable = new IxriniaCustomerInfoTable();
        customerInfoTable.setFeatureFlag("0");
        customerInfoTable.setUserName(encryption.encrypt(getString(R.string.offlineUserName)));
        customerInfoTable.setUtilityName(encryption.encrypt(getString(R.string.offlineCompanyName)));
        customerInfoTable.setDynamicMenuString("1,2,3,6,7,8");
        DBHelper.SaveCustomerInfo(customerInfoTable);
        settingsTable = DBHelper.GetSettingsModel();
        if (settingsTable == null)
            settingsTable = new IxriniaSettingsTable();
        settingsTable.setAutoBluetoothState("On");
        settingsTable.setAutoSyncFlag(false);
        DBHelper.SaveSettings(settingsTable);

        finish();
        Intent intent = new Intent(LoginConsumerActivitySumo.this, AppLaunchActivity.class);
        startActivity(intent);
    }

    /**
     * Final step of a registration round, run when no fallback URL remains. It dismisses both
     * progress indicators and, if an attempt failed, picks the alert from the reply. Because
     * optString returns "" for a missing key, a reply without ReturnCode falls to
     * Common.errorMeaning.
     */
    private final Runnable mHandlerIterateUserReg = new Runnable() {
        public void run() {
            Shared.dismissProgressMessage(LoginConsumerActivitySumo.this);
            commonClassObject.mProgressDlg.dismiss();
            if (attemptForreg) {
                if (!isRegistered) {
                    if (response.equals(""))
                        commonClassObject.showAlertDialog(getString(R.string.serverNotResponding), LoginConsumerActivitySumo.this);
                    else {
                        if (jsonObject == null) {
                            return;
                        }
                        String errorCode = jsonObject.optString("ReturnCode");
                        // ReturnCode "51" maps to consumer-not-found, and "973" or "974" share one
                        // message.
                        if (errorCode != null && errorCode.equals("51")) {
                            Shared.showAlertDialog(LoginConsumerActivitySumo.this, Shared.getDescriptionByXStatusCode(LoginConsumerActivitySumo.this, ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found.getValue()));
                        } else if (errorCode != null && (errorCode.equals("973") || errorCode.equals("974"))) {
                            commonClassObject.showAlertDialog(getString(R.string.message_973), LoginConsumerActivitySumo.this);
                        } else
                            commonClassObject.showAlertDialog(Common.errorMeaning(jsonObject.optString("ReturnCode"), LoginConsumerActivitySumo.this), LoginConsumerActivitySumo.this);
                    }
                }
            }
        }
    };

    /**
     * Takes urlStr[urlIndex] as the new base, shows it in the progress text in dev mode, and calls
     * userReg. An index outside urlStr is caught and only dismisses the progress dialog.
     */
    private void subIterate() {
        try {
            if (!isRegistered) {
                IxriniaBaseURL = urlStr.get(urlIndex);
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
        } catch (Exception ex) {
            ex.printStackTrace();
            commonClassObject.mProgressDlg.dismiss();
        }
    }

    /**
     * Marks an attempt, clears response and builds the RegisterUser body from the stored row:
     * decrypted ConnectionNo and MobileNo, device type "1" and the app version. Its worker appends
     * straight to response and sends the shared jsonObject, so neither may be replaced before
     * ixriniaUserLoginCallback runs.
     */
    private void userReg() {
        attemptForreg = true;
        response = "";
        jsonObject = new JSONObject();
        IxriniaCustomerInfoTable dbCustomerTable = DBHelper.GetDBCostumerModel();
        decryptedMobileNo = encryption.decrypt(Objects.requireNonNull(dbCustomerTable).getUserMobileNumber());
        String userConnectionNo = encryption.decrypt(dbCustomerTable.getPaymentcardId());

        try {
            jsonObject.put("ConnectionNo", userConnectionNo);
            jsonObject.put("MobileNo", decryptedMobileNo);
            jsonObject.put("DeviceType", "1");
            jsonObject.put("AppVersion", customerInfoTable.getAppVersion());
            try {
                Timber.v("Request : %s", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        requestThread = new Thread() {
            public void run() {
                try {
                    try {
                        // Endpoint name appended to the current base, for example a base ending in
                        // "/api/" gives ".../api/RegisterUser".
                        String reqURL = IxriniaBaseURL + "RegisterUser";
                        String reqMethodType = "POST";
                        String reqAuthKey = base64EncodedCredentials;
                        urlConnection = (HttpURLConnection) Common.makeRequest(reqMethodType, reqURL, reqAuthKey,
                                "application/json", jsonObject);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Error bodies are read too, because the callback needs their ReturnCode and
                    // RegistrationSiteInfoList.
                    InputStream responseStream = urlConnection.getResponseCode() == 200 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    reader.close();
                    urlConnection.disconnect();

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                mHandler.post(ixriniaUserLoginCallback);
            }
        };
        // Start the thread
        requestThread.start();
    }

    /**
     * Parses the RegisterUser reply; unparseable text leaves an empty object, whose ReturnCode
     * reads "". On "0", either an OTP dialog opens or a code sent in the reply is verified at
     * once. Then fallback URLs may be added, and the round either tries the next URL or ends in
     * mHandlerIterateUserReg.
     */
    private final Runnable ixriniaUserLoginCallback = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                try {
                    try {
                        // The body carries the OTP and app id, so only the return code is logged
                        Timber.v("Response return code : %s", jsonObject.optString("ReturnCode"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (jsonObject.optString("ReturnCode").equals("0")) {
                        isRegistered = true;
                        // Reloaded so it matches the row sumoLoginCallback saved.
                        customerInfoTable = DBHelper.GetDBCostumerModel();
                        // An empty OTP means the user must type the code, so the AppId is stored
                        // and the dialog is built.
                        if (jsonObject.optString("OTP").equals("")) {
                            String appID = jsonObject.optString("AppId");
                            String encAppId = encryption.encrypt(appID);
                            customerInfoTable.setAppId(encAppId);
                            DBHelper.SaveCustomerInfo(customerInfoTable);
                            alertDialogBuilder = new AlertDialog.Builder(LoginConsumerActivitySumo.this);
                            // Vertical dialog body: masked-number message, numeric code input,
                            // then the underlined resend link; status lines are added below later.
                            layout = new LinearLayout(LoginConsumerActivitySumo.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setLayoutParams(layoutParams);
                            layout.setGravity(Gravity.CLIP_VERTICAL);
                            layout.setPadding(2, 2, 2, 2);
                            TextView tvMsg = new TextView(LoginConsumerActivitySumo.this);
                            tvMsg.setText(getString(R.string.otpDialogHeading));
                            tvMsg.setPadding(20, 20, 20, 20);
                            tvMsg.setGravity(Gravity.CENTER);
                            tvMsg.setTextSize(20);
                            tvMsg.setTextColor(Color.parseColor("#000000"));
                            otpInput = new EditText(LoginConsumerActivitySumo.this);
                            otpInput.setHint("Enter OTP");
                            otpInput.setTextSize(15);
                            otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            TextView msgTV = new TextView(LoginConsumerActivitySumo.this);
                            // Example: mobNumber "9876543210" shows "******3210". A number shorter
                            // than six characters makes substring throw, and the outer catch then
                            // only dismisses the progress dialog.
                            msgTV.setText(MessageFormat.format("We have sent an OTP to ******{0}.\nPlease enter it to continue", mobNumber.substring(6)));
                            resendOTP = new TextView(LoginConsumerActivitySumo.this);
                            resendOTP.setText(Html.fromHtml("<p><u>Resend OTP</u></p>"));
                            resendOTP.setTextColor(Color.parseColor("#517087"));
                            resendOTP.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams layoutParamsForTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParamsForTV.bottomMargin = 5;
                            layoutParamsForTV.leftMargin = 14;
                            layoutParamsForTV.rightMargin = 14;
                            layout.addView(msgTV, layoutParamsForTV);
                            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lP.leftMargin = 14;
                            lP.rightMargin = 14;
                            layout.addView(otpInput, lP);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.topMargin = 7;
                            layout.addView(resendOTP, lp);
                            alertDialogBuilder.setView(layout);
                            alertDialogBuilder.setCustomTitle(tvMsg);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
                            // The real click handling is set on the shown button below
                            alertDialogBuilder.setPositiveButton("Verify", (dialog, id) -> {
                            });

                            // The click listener is set on the shown button rather than the
                            // builder, so a tap does not dismiss the dialog and wrong input can be
                            // corrected in place.
                            alertDialog = alertDialogBuilder.create();
                            try {
                                commonClassObject.mProgressDlg.dismiss();
                                // The positive button can be fetched only once the dialog is
                                // showing, so show comes before getButton.
                                alertDialog.show();
                                refreshUI();
                                Button btn = (Button) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty entry shows the red blank-code message and
                                        // sends nothing.
                                        if (otpInput.getText().toString().isEmpty()) {
                                            try {
                                                layout.removeView(resendOTPText);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                            resendOTPText.setText(getString(R.string.blankOTP));
                                            resendOTPText.setTextColor(Color.parseColor("#D10429"));
                                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            lp1.leftMargin = 14;
                                            lp1.bottomMargin = 10;
                                            layout.addView(resendOTPText, lp1);
                                            alertDialogBuilder.setView(layout);
                                        } else {
                                            // Exactly four characters are required, so "123" or
                                            // "12345" gets the blank-code message while "1234" is
                                            // verified. The dialog stays open until verification
                                            // succeeds.
                                            if (otpInput.getText().length() == 4) {
                                                otpEntered = otpInput.getText().toString();
                                                try {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                    if (imm != null && getCurrentFocus() != null)
                                                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    layout.removeView(resendOTPText);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                                resendOTPText.setText(getString(R.string.verifyOTP));
                                                resendOTPText.setTextColor(Color.parseColor("#5D6C46"));
                                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                lp1.leftMargin = 14;
                                                lp1.bottomMargin = 10;
                                                layout.addView(resendOTPText, lp1);
                                                alertDialogBuilder.setView(layout);
                                                verifyOTP(otpEntered);
                                            } else {
                                                try {
                                                    layout.removeView(resendOTPText);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                                resendOTPText.setText(getString(R.string.blankOTP));
                                                resendOTPText.setTextColor(Color.parseColor("#D10429"));
                                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                lp1.leftMargin = 14;
                                                lp1.bottomMargin = 10;
                                                layout.addView(resendOTPText, lp1);
                                                alertDialogBuilder.setView(layout);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            resendOTP.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // resendCount rises only in ixriniaResendOtpCallback on
                                    // ReturnCode "0". After five successful resends the sixth tap
                                    // shows the limit message without a request, while failed
                                    // resends do not count.
                                    if (resendCount == 5) {
                                        try {
                                            layout.removeView(resendOTPText);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                        resendOTPText.setText(getString(R.string.maxRetryCount));
                                        resendOTPText.setTextColor(Color.parseColor("#D10429"));
                                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        lp1.leftMargin = 14;
                                        lp1.bottomMargin = 10;
                                        layout.addView(resendOTPText, lp1);
                                        alertDialogBuilder.setView(layout);
                                    } else {
                                        try {
                                            layout.removeView(resendOTPText);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                        resendOTPText.setText(getString(R.string.requestOTP));
                                        resendOTPText.setTextColor(Color.parseColor("#5D6C46"));
                                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        lp1.leftMargin = 14;
                                        lp1.bottomMargin = 10;
                                        layout.addView(resendOTPText, lp1);
                                        alertDialogBuilder.setView(layout);
                                        resendOTPFunc();
                                    }
                                }
                            });
                        } else {
                            // The reply carried the code itself, so the dialog is skipped. The
                            // AppId is saved first because verifyOTP reads it back from the
                            // database.
                            otpPresent = true;
                            String appID = jsonObject.optString("AppId");
                            String encAppId = encryption.encrypt(appID);
                            customerInfoTable.setAppId(encAppId);
                            DBHelper.SaveCustomerInfo(customerInfoTable);
                            verifyOTP(jsonObject.optString("OTP"));
                        }
                    }
                } catch (Exception ex) {
                    commonClassObject.mProgressDlg.dismiss();
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if ((urlIndex == 0) && (jsonObject != null) && (!jsonObject.optString("ReturnCode").equals("0")) && (!jsonObject.optString("RegistrationSiteInfoList").equals(""))) {
                    List<String> siteInfoList = new Gson().fromJson(jsonObject.optString("RegistrationSiteInfoList"), new TypeToken<List<String>>() {
                    }.getType());
                    if (siteInfoList != null && siteInfoList.size() > 0) {
                        urlStr.addAll(siteInfoList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Trace: the default base fails and adds two URLs, so 0<2 tries the first and urlIndex
            // becomes 1; then 1<2 tries the second and it becomes 2; then 2<2 ends the round.
            // urlIndex rises after subIterate because the reply is posted later.
            if (!isRegistered && urlIndex < urlStr.size()) {
                subIterate();
                urlIndex++;
            } else {
                mHandlerIterateUserReg.run();
            }
        }
    };

    /**
     * Posts VerifyOTP to the base that registered, with the stored AppId (decrypted), the mobile
     * number from userReg, the code, the app version and device type "1". The reply lands in
     * ixriniaVerifyOTPCallback via mHandler.
     */
    private void verifyOTP(String otp) {
        IxriniaCustomerInfoTable dbCustomerTable = DBHelper.GetDBCostumerModel();
        decryptedAppID = encryption.decrypt(Objects.requireNonNull(dbCustomerTable).getAppId());
        jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", decryptedAppID);
            jsonObject.put("MobileNo", decryptedMobileNo);
            jsonObject.put("OTP", otp);
            jsonObject.put("AppVersion", customerInfoTable.getAppVersion());
            jsonObject.put("DeviceType", "1");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        response = "";
        final JSONObject requestBody = jsonObject;

        requestThread = new Thread() {
            public void run() {
                final StringBuilder body = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    try {
                        String reqURL = IxriniaBaseURL + "VerifyOTP";
                        String reqMethodType = "POST";
                        String reqAuthKey = base64EncodedCredentials;
                        connection = (HttpURLConnection) Common.makeRequest(reqMethodType, reqURL, reqAuthKey,
                                "application/json", requestBody);
                        urlConnection = connection;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream responseStream = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                    reader.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                mHandler.post(() -> {
                    response = body.toString();
                    ixriniaVerifyOTPCallback.run();
                });
            }
        };
        // Start the thread
        requestThread.start();
    }

    /**
     * On ReturnCode "0" it counts the resend, shows the sent message and recolors the link; any
     * other reply, including unparseable text, shows the unable-to-process line.
     */
    private final Runnable ixriniaResendOtpCallback = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                if ("0".equals(jsonObject.optString("ReturnCode"))) {
                    resendCount++;
                    try {
                        layout.removeView(resendOTPText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                    resendOTPText.setText(getString(R.string.otpSentSucc));
                    resendOTPText.setTextColor(Color.parseColor("#5D6C46"));
                    resendOTP.setTextColor(Color.parseColor("#5e9a8e"));
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp1.leftMargin = 14;
                    lp1.bottomMargin = 10;
                    layout.addView(resendOTPText, lp1);
                    alertDialogBuilder.setView(layout);
                } else {
                    try {
                        layout.removeView(resendOTPText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                    resendOTPText.setText(getString(R.string.unableToProcessRequest));
                    resendOTPText.setTextColor(Color.parseColor("#D10429"));
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp1.leftMargin = 14;
                    lp1.bottomMargin = 10;
                    layout.addView(resendOTPText, lp1);
                    alertDialogBuilder.setView(layout);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * On ReturnCode "0" it resets the app user and removes any offline user, copies the nested
     * Data profile into settings and the encrypted customer row, fetches the logo and closes the
     * OTP dialog. On failure it shows an alert for an automatic code, or a red line in the dialog
     * for a typed one.
     */
    private final Runnable ixriniaVerifyOTPCallback = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                    // The body carries the account password, so only the return code is logged
                    Timber.v("Verify OTP return code : %s", jsonObject.optString("ReturnCode"));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    commonClassObject.mProgressDlg.dismiss();
                }
                try {
                    if (jsonObject.optString("ReturnCode").equals("0")) {
                        try {
                            AppController.ResetAppUser(true);
                            AppController.DeleteOfflineUserIfAny();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // optString gives JSON text whether Data is a nested object or a
                            // string, so both forms parse into the new jsonObject.
                            String data = jsonObject.optString("Data");
                            jsonObject = new JSONObject(data);
                            customerInfoTable = DBHelper.GetDBCostumerModel();
                            settingsTable = DBHelper.GetSettingsModel();
                            if (settingsTable == null)
                                settingsTable = new IxriniaSettingsTable();
                            settingsTable.setAutoBluetoothState("On");
                            settingsTable.setAutoSyncFlag(false);
                            // A JSON null reads back from optString as "null", so both "null" and
                            // "" fall back to a low-credit limit of "1000".
                            if ((!jsonObject.optString("LowCreditThreshold").equals("null")) && (!jsonObject.optString("LowCreditThreshold").equals(""))) {
                                settingsTable.setLowCreditLimit(jsonObject.optString("LowCreditThreshold"));
                                DBHelper.SaveSettings(settingsTable);
                            } else {
                                settingsTable.setLowCreditLimit("1000");
                                DBHelper.SaveSettings(settingsTable);
                            }

                            customerInfoTable.setCurrencyMultiplier(encryption.encrypt(jsonObject.optString("mHighCurrency")));
                            customerInfoTable.setUtilityName(encryption.encrypt(jsonObject.optString("CompanyName")));
                            // Title, first and last names are joined with single spaces before
                            // title-casing; a missing part leaves an extra space.
                            String encCustomerUserName = encryption.encrypt(Common.titleCase(jsonObject.optString("Title") + " " + jsonObject.optString("FirstName") + " " + jsonObject.optString("LastName")));
                            customerInfoTable.setUserName(encCustomerUserName);
                            // The base that registered is stored, so a successful fallback site is
                            // the one remembered.
                            customerInfoTable.setServerURL(encryption.encrypt(IxriniaBaseURL));
                            customerInfoTable.setConnectionNumber(encryption.encrypt(jsonObject.optString("ConnectionNo")));
                            customerInfoTable.setSiteId(encryption.encrypt(jsonObject.optString("SiteId")));
                            customerInfoTable.setPassword(encryption.encrypt((jsonObject.optString("Password"))));
                            customerInfoTable.setDynamicMenuString((jsonObject.optString("MobileUserRights")));
                            customerInfoTable.setMeterNumber(encryption.encrypt((jsonObject.optString("MeterNo"))));
                            customerInfoTable.setUtilityRefNumber(encryption.encrypt((jsonObject.optString("UtilityRefNo"))));
                            customerInfoTable.setConnectionDesc(encryption.encrypt((jsonObject.optString("ConnectionDesc"))));

                            // The higher currency symbol is used when present, otherwise the
                            // currency description.
                            if ((!jsonObject.optString("CurrencySymbolHigher").equals("null")) && (!jsonObject.optString("CurrencySymbolHigher").equals("")))
                                customerInfoTable.setCurrencyDescription(encryption.encrypt((jsonObject.optString("CurrencySymbolHigher"))));
                            else
                                customerInfoTable.setCurrencyDescription(encryption.encrypt((jsonObject.optString("HighCurrencyDesc"))));

                            // Feature flag "2" marks a non-empty payment gateway list, which is
                            // stored encrypted; "null", "" or "[]" give flag "1".
                            if ((!jsonObject.optString("PaymentGatewayList").equals("null")) && (!jsonObject.optString("PaymentGatewayList").equals("")) && (!jsonObject.optString("PaymentGatewayList").equals("[]"))) {
                                customerInfoTable.setPgDetails(encryption.encrypt(jsonObject.optString("PaymentGatewayList")));
                                customerInfoTable.setFeatureFlag("2");
                            } else
                                customerInfoTable.setFeatureFlag("1");

                            try {
                                customerInfoTable.setIsDGSupport(Enumerators.DgSupport.NO_RESULT.getValue());
                                DBHelper.SaveCustomerInfo(customerInfoTable);
                                // The row is saved before the meter cleanup; the meter number is
                                // passed encrypted and decrypted inside.
                                deleteOtherMeterReadingCode(customerInfoTable.getMeterNumber());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                            }

                            try {
                                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(LoginConsumerActivitySumo.this.INPUT_METHOD_SERVICE));
                                if (imm != null) {
                                    if (getCurrentFocus() != null) {
                                        IBinder binder = getCurrentFocus().getWindowToken();
                                        if (binder != null)
                                            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            String updatedUrl = jsonObject.optString("UtilityMobileLogoUrl").split("\\.png")[0] + "_.png";
                            downloadUtilityLogo(updatedUrl);
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            commonClassObject.mProgressDlg.dismiss();
                            ex.printStackTrace();
                        }
                    } else {
                        // With an automatic code there is no dialog, so the failure is shown as an
                        // alert.
                        if (otpPresent) {
                            commonClassObject.mProgressDlg.dismiss();
                            if (response.equals(""))
                                commonClassObject.showAlertDialog(getString(R.string.serverNotResponding), LoginConsumerActivitySumo.this);
                            else
                                commonClassObject.showAlertDialog(Common.errorMeaning(jsonObject.optString("ReturnCode"), LoginConsumerActivitySumo.this), LoginConsumerActivitySumo.this);
                        } else {
                            // For a typed code the dialog stays open and shows the red blank-code
                            // line.
                            try {
                                layout.removeView(resendOTPText);
                                resendOTPText = new TextView(LoginConsumerActivitySumo.this);
                                resendOTPText.setText(getString(R.string.blankOTP));
                                resendOTPText.setTextColor(Color.parseColor("#D10429"));
                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp1.leftMargin = 14;
                                lp1.bottomMargin = 10;
                                layout.addView(resendOTPText, lp1);
                                alertDialogBuilder.setView(layout);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    commonClassObject.mProgressDlg.dismiss();
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Last step after verification. It dismisses progress, saves any fetched logo, and writes
     * FIRST_RUN=false to the "PREFS_NAME" preferences through the static
     * AppLaunchActivity.settings. It then finishes and opens StartupActivity.
     */
    private final Runnable downloadUtilityLogoCallback = new Runnable() {
        public void run() {
            try {
                commonClassObject.mProgressDlg.dismiss();
                if (bitmap != null)
                    readWriteOperation.saveImage(fileNames.STORE_UTILITY_LOGO, bitmap);
                AppLaunchActivity.settings = getSharedPreferences("PREFS_NAME", 0);
                SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                editor.putBoolean("FIRST_RUN", false);
                editor.apply();
                finish();
                Intent intent = new Intent(LoginConsumerActivitySumo.this, StartupActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                commonClassObject.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Binds the layout chosen by Utils.isPackageZalbeRel, then sets up the version label, the
     * radio hints, login on keyboard-done, the default phone country, the fuel spinner, the
     * other-login link and the login button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isPackageZalbeRel(this)) {
            setUITelrarexLogin();
        } else {
            setContentView(R.layout.login_consumer);
            phoneInputView = (SumoIntlPhoneInput) findViewById(R.id.input_phone);
            mInputText = (SumoEditText) findViewById(R.id.input_service_point_no);
        }
        mFuelSpinner = (Spinner) findViewById(R.id.fuel_spinner);
        mSecondaryConsumerCheckBox = (CheckBox) findViewById(R.id.checkbox_secondary_consumer);
        RadioGroup inputType = findViewById(R.id.rg_input);
        mRbMeterNo = findViewById(R.id.rb_meter_no);
        mRbServicePoint = findViewById(R.id.rb_service_point_no);
        ImageView iconHelpSecondaryConsumer = (ImageView) findViewById(R.id.iv_help_secondary_consumer);
        TextView labelAppVersion = (TextView) findViewById(R.id.label_app_version);

        String appVersion = Shared.getAppVersionName();

        // The suffixed label appears only when neither flavor name equals "production", ignoring
        // case; otherwise the plain version is shown if known. IS_MOCK_API is read only here, so a
        // trial flag set during login shows on the next creation.
        if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString()) &&
                !"production".equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {
            String patchNo = String.format("%s", "production".toUpperCase());
            StringBuilder versionText = new StringBuilder();
            versionText.append(getString(R.string.pl_app_version, appVersion));
            versionText.append(patchNo);
            if(Constants.IS_MOCK_API){
                versionText.append(" - Trial Version");
            }
            labelAppVersion.setText(versionText.toString());
        } else if (!Shared.isNullOrEmpty(appVersion)) {
            String appVer = getString(R.string.pl_app_version, appVersion);
            labelAppVersion.setText(appVer);
        }

        // In the Telrarex layout the radio listener does nothing and the label stays fixed; the
        // other layout swaps the input hint between meter and service-point wording.
        if (Utils.isPackageZalbeRel(this)) {
            mRbServicePoint.setText(getString(R.string.hint_service_consumer_no_only));
            inputType.setOnCheckedChangeListener((group, checkedId) -> {

            });
        } else {
            mRbServicePoint.setText(getString(R.string.hint_service_consumer_no));
            mInputText.setHint(getString(R.string.hint_service_consumer_no));
            inputType.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rb_meter_no:
                        mInputText.setHint(getString(R.string.hint_meter_no));
                        break;

                    case R.id.rb_service_point_no:
                        mInputText.setHint(getString(R.string.hint_service_consumer_no));
                        break;
                }
            });
        }

        // The keyboard's done action submits the form, and any exception from loginAction is
        // swallowed.
        if (Utils.isPackageZalbeRel(this)) {
            phoneInputViewTelrarex.setOnKeyboardDone((text, isValid) -> {
                try {
                    loginAction();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });
        } else {
            phoneInputView.setOnKeyboardDone((text, isValid) -> {
                try {
                    loginAction();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });
        }

        // An empty phone field defaults to country "IN"; a failure here is only logged.
        if (Utils.isPackageZalbeRel(this)) {
            try {
                phoneInputViewTelrarex.setEmptyDefault("IN");
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            try {
                phoneInputView.setEmptyDefault("IN");
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Spinner positions from fuel_array become SupplyType values in loginAction, so the array
        // order must match that enum's numbering.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.fuel_array, R.layout.spinner_item);
        mFuelSpinner.setAdapter(adapter);
        iconHelpSecondaryConsumer.setOnClickListener((v) -> {
            Shared.showAlertDialog(LoginConsumerActivitySumo.this, getString(R.string.tooltip_help_secondary_login));
        });
        // The Telrarex layout opens the recharge screen in FragmentContainerActivity; the other
        // layout logs in offline.
        View otherLogin = findViewById(R.id.link_offline);
        otherLogin.setOnClickListener(v -> {
            if (Utils.isPackageZalbeRel(this)) {
                Intent intent = new Intent(this, FragmentContainerActivity.class);
                intent.putExtra("fragment_navigation", "com.telrarex.recharge");
                startActivity(intent);
            }else {
                offlineModeLoginAction();
            }

        });
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(btnView -> loginAction());
        Log.d(">>>>>>>>>>>>>>", Shared.GetPlayStoreURI(this));

    }


    /**
     * The drawer toggle gets the first chance to handle the home icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Timber.v("onRestart method");
    }

    /**
     * Maps drawer entries to fragments shown via setFragment, opens the tariff PDF externally, and
     * returns to the login view for any other entry. The keyboard is hidden and the drawer closed
     * in every case.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Fragment fragment = null;

        switch (menuItem.getItemId()) {
            case R.id.nav_faq:
                fragment = FAQFragment.newInstance();
                setFragment(getString(R.string.faq), fragment);
                break;
            case R.id.nav_help_desk:
                fragment = HelpDeskFragment.newInstance();
                setFragment(getString(R.string.help_desk), fragment);
                break;
            case R.id.nav_guest_recharge:
                fragment = BillAndRechargeFragment.newInstance();
                setFragment(getString(R.string.quick_recharge_bill), fragment);
                break;
            case R.id.nav_payment_locations:
                fragment = PaymentLocationFragment.newInstance();
                setFragment(getString(R.string.payment_locations), fragment);
                setFragmentView();
                break;
            case R.id.nav_tariff:
                openURL("https://docs.example/assets/docs/new-tariff-rates.pdf");
                break;
            default:
                setHomeLoginView();
        }
        Components.hideKeyBoard(LoginConsumerActivitySumo.this);
        drawer.closeDrawers();
    }

    /**
     * Opens the URL with ACTION_VIEW so the system picks the app that handles it.
     */
    public void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Sets up the Telrarex layout: status bar color, both inputs, the navigation drawer with a
     * white toggle on the toolbar, a language button that opens SelectLanguageFragment, and a
     * quick-recharge button.
     */
    private void setUITelrarexLogin() {
        setContentView(R.layout.activity_telrarex_login);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusColor));
        phoneInputViewTelrarex = (TelrarexIntlPhoneInput) findViewById(R.id.input_phone);
        mInputTextTelrarex = (TelrarexEditText) findViewById(R.id.input_service_point_no);
        drawer = findViewById(R.id.drawer_layout_telrarex);
        nvDrawer = findViewById(R.id.nav_view);
        setupDrawerContent(nvDrawer);
        toolbar = findViewById(R.id.telrarex_toolbar);
        setSupportActionBar(toolbar);
        // An empty title keeps the toolbar plain over the login form.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.white));
        drawer.addDrawerListener(drawerToggle);
        findViewById(R.id.select_lang_btn).setOnClickListener(view -> {
            Fragment fragment = SelectLanguageFragment.newInstance();
            setFragment(getString(R.string.menu_title_change_language), fragment);
        });

        findViewById(R.id.quick_recharge).setOnClickListener(view -> {
            Intent intent = new Intent(this, FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.recharge");
            startActivity(intent);
        });
    }

    /**
     * Returning true marks the tapped item as selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    selectDrawerItem(menuItem);
                    return true;
                });
    }

    /**
     * Switches to the fragment view and replaces its content under TAG_FRAGMENT, adding the change
     * to the back stack so Back returns. It then sets the toolbar title and closes the drawer.
     */
    private void setFragment(String title, Fragment fragment) {
        setFragmentView();
        FragmentManager fragmentManager =
                getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_view, fragment, TAG_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(title);
        drawer.closeDrawers();
    }

    /**
     * Shows the fragment container and hides the login form, giving the toolbar a tinted
     * background, elevation and a grey arrow.
     */
    private void setFragmentView() {
        toolbar.setBackground(new ColorDrawable(0x0fffffff));
        toolbar.setElevation(5);
        findViewById(R.id.fragment_view).setVisibility(View.VISIBLE);
        findViewById(R.id.telrarex_login).setVisibility(View.GONE);
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.ux_grey));
    }

    /**
     * Reverses setFragmentView: shows the login form, hides the fragment container and restores
     * the clear toolbar with a white arrow.
     */
    private void setHomeLoginView() {
        getSupportActionBar().setTitle("");
        findViewById(R.id.telrarex_login).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_view).setVisibility(View.GONE);
        toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setElevation(0);
    }

    /**
     * Opens StartupActivity and finishes so Back does not return to this screen.
     */
    public void launchIxrinia(View view) {
        Intent intent = new Intent(this, StartupActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the installer login and finishes this activity.
     */
    public void callInstallerLogin(View view) {
        Intent intent = new Intent(this, LoginInstallerActivitySumo.class);
        startActivity(intent);
        finish();
    }
}
