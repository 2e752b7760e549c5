/*
 * Launch activity that decides where the app goes first. onCreate sends a user with no chosen
 * language to the language screen and finishes; otherwise it applies the stored locale, sets up
 * push handling, records any notification text from the intent and requests runtime permissions.
 * Once permissions are settled, directly or through one of the four IPermissionResultCallback
 * methods, callNextActivity waits a second and runs callMainActivity. callMainActivity checks the
 * app version online or from cached settings. The result leads to the forced update screen, an
 * optional update dialog, or Shared.callModuleNextActivity with the static pushNotificationDTO.
 */
package com.ixrinia.liberty.online.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.PushNotificationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.IPermissionResultCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.PermissionUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

public class StartUpActivitySumo extends BaseActivitySumo implements IPermissionResultCallback {

    /**
     * Preferences file named after the package; onCreate reads is_language_selected and
     * selected_language from it, and setLocale writes both back.
     */
    private SharedPreferences prefs = null;

    //-------------------- Permission
    private PermissionUtils permissionUtils;

    /**
     * Static and rebuilt on each launch that gets past the language check; the callbacks below
     * pass it on when handing off to the next module screen.
     */
    private static PushNotificationDTO pushNotificationDTO = null;

    /**
     * Filled in onCreate on API 23 and above and handed to PermissionUtils.check_permission as the
     * list to request.
     */
    private final ArrayList<String> permissions = new ArrayList<>();
    //-------------------- End
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;

    /**
     * Receives the app status either from AppController.CheckAppStatusAtLaunch or, when offline,
     * as an object built in callMainActivity from cached settings. If checkResponse is false it
     * goes straight to appStatusFinalCallback. Otherwise it compares the running version with the
     * min and max range. An unknown, invalid or obsolete version opens the update screen, a newer
     * available version shows the optional dialog, and the latest version continues. Exceptions
     * are only printed, so a failure here leaves the user on the splash screen.
     */
    private final IAnonymousCallback<Void, AppStatusCallback> getAppStatusSuccessCallback = new IAnonymousCallback<Void, AppStatusCallback>() {
        @Override
        public Void execute(AppStatusCallback value) {
            try {
                if (value.checkResponse) {
                    String currentAppVersion = Shared.getAppVersion();

                    // validateAppVersion turns the min, max and current version strings into one
                    // status; any status not listed falls to the empty default and nothing further
                    // happens.
                    Enums.AppVersionStatus appVersionStatus = Utils.validateAppVersion(value.minAppVersion, value.maxAppVersion, currentAppVersion);
                    switch (appVersionStatus) {
                        case UnknownOrInvalidVersion:
                        case ObsoleteVersion:
                            Shared.callNextActivity(StartUpActivitySumo.this, AppVersionActivitySumo.class, true);
                            break;
                        case NewerVersionAvailable:
                            // value.callback is what the dialog's remind-me-later button runs; on
                            // the offline path it is appStatusFinalCallback.
                            optionalUpdate(StartUpActivitySumo.this, value.callback);
                            break;
                        case AppVersionLatest:
                            callback.run();
                            break;
                        default:
                    }
                } else {
                    appStatusFinalCallback.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Runs when the version is the latest. The new thread only posts back to the UI thread, so
     * callModuleNextActivity itself runs on the main thread.
     */
    private final Runnable callback = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Shared.callModuleNextActivity(StartUpActivitySumo.this, pushNotificationDTO);
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unlike callback, this calls Shared.callModuleNextActivity on the new background thread
     * itself rather than posting to the UI thread.
     */
    private final Runnable appStatusFinalCallback = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Shared.callModuleNextActivity(StartUpActivitySumo.this, pushNotificationDTO);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks the Remote Config object from BaseSessionActivity to fetch and activate values. The
     * outcome is only logged, and nothing waits for it. Because the listener is registered with
     * this activity, it is dropped when the activity stops.
     */
    private void FetchAndActivateRemoteConfig(){

        try {
        FirebaseRemoteConfig mFirebaseRemoteConfig = BaseSessionActivity.GetFirebaseRemoteConfigObject();

        if(mFirebaseRemoteConfig!=null){
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task!=null && task.isSuccessful()) {
                                // getResult is true when this call activated newly fetched values,
                                // and false when the active values were already current.
                                boolean updated = task.getResult();
                                Timber.v("Config params updated: %s", updated);
                            } else {
                                Timber.v("Config params Fetch failed");
                            }
                        }
                    });
        }
        } catch (Exception ex){
            Timber.e(ex);
        }
    }

    /**
     * With the mock API flag, all version checks are skipped. Online, the server is asked for the
     * app status. Offline, the cached AppSettingsTable stands in for it, and with no cached row
     * the user goes on unchecked.
     */
    private void callMainActivity() {
        FetchAndActivateRemoteConfig();
        AppController.FillTokenRejectionReasonTable(this);
        if (!Constants.IS_MOCK_API) {
            if (Utils.isNetworkAvailable(getApplicationContext())) {
                AppController.CheckAppStatusAtLaunch(this, appStatusFinalCallback, getAppStatusSuccessCallback);
            } else {
                AppSettingsTable appSettingsTable = DBHelper.GetAppSettings();

                if (appSettingsTable != null) {

                    ApiEnums.ReturnCodes statusCode = ApiEnums.ReturnCodes.valueOf(appSettingsTable.getAppStatus());
                    // The prompt appears when the cached status is neither Success nor optional
                    // upgrade, or when it is Success but no max version was stored. For example,
                    // Success with an empty max version prompts, while optional upgrade goes on to
                    // the cached version check.
                    if ((statusCode != ApiEnums.ReturnCodes.Success && statusCode != ApiEnums.ReturnCodes.MobileApp_Optional_Upgrade_New_Version) || (statusCode == ApiEnums.ReturnCodes.Success && Shared.isNullOrEmpty(appSettingsTable.getMaxAppVersion()))) {
                        Shared.displayErrorPrompt(this, getString(R.string.enable_internet), new Runnable() {
                            @Override
                            public void run() {
                                // The prompt's action checks online if a network has appeared
                                // since. Otherwise it re-enters callMainActivity, which reads the
                                // cache again and shows the prompt anew.
                                if (Utils.isNetworkAvailable(getApplicationContext())) {
                                    AppController.CheckAppStatusAtLaunch(StartUpActivitySumo.this, appStatusFinalCallback, getAppStatusSuccessCallback);
                                } else {
                                    callMainActivity();
                                }
                            }
                        });
                    } else {
                        // Builds the same shape of result the server path delivers, so the offline
                        // case goes through the same version switch; checkResponse true forces the
                        // comparison.
                        final AppStatusCallback appStatusCallback = new AppStatusCallback();
                        appStatusCallback.checkResponse = true;
                        appStatusCallback.maxAppVersion = appSettingsTable.getMaxAppVersion();
                        appStatusCallback.minAppVersion = appSettingsTable.getMinAppVersion();
                        appStatusCallback.callback = appStatusFinalCallback;

                        getAppStatusSuccessCallback.execute(appStatusCallback);
                    }
                } else {
                    Shared.callModuleNextActivity(this, pushNotificationDTO);
                }
            }
        } else {
            Shared.callModuleNextActivity(this, pushNotificationDTO);
        }
    }

    /**
     * Both branches wait 1000 ms, dismiss the progress message and then run callMainActivity. This
     * method is called from onCreate when every permission is already held, and from each
     * permission outcome callback.
     */
    private void callNextActivity(){
        if(Constants.IS_MOCK_API){
            Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Shared.dismissProgressMessage(getApplicationContext());
                    callMainActivity();
                }
            }, 1000);
        }
        else {
            Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Shared.dismissProgressMessage(getApplicationContext());
                    callMainActivity();
                }
            }, 1000);
        }

    }

    //region Optional Update
    private static void optionalUpdate(final Activity activity, @Nullable final Runnable callback) {
        // Shows a non-cancelable dialog, on the UI thread, offering an upgrade or a later
        // reminder; nothing is shown if the activity is null or finishing.
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(activity.getString(R.string.update_title));
                            builder.setMessage(activity.getString(R.string.optional_update));
                            builder.setPositiveButton(activity.getString(R.string.button_upgrade),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // When this check passes, the upgrade button opens the
                                            // store URI from Shared.GetPlayStoreURI with
                                            // ACTION_VIEW; otherwise it shows an alert telling the
                                            // user to contact the administrator.
                                            if ("production".equalsIgnoreCase(Enums.BuildFlavor.production.toString())) {
                                                Intent intent;
                                                intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(Shared.GetPlayStoreURI(activity)));
                                                activity.startActivity(intent);
                                            } else {
                                                // Non-production build
                                                Shared.showAlertDialog(activity, "Please contact system administrator for new app.");
                                            }
                                        }
                                    });

                            builder.setNeutralButton(activity.getString(R.string.remind_me_later),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // With a null callback, choosing remind-me-later only
                                            // closes the dialog and start-up goes no further.
                                            if (callback != null) {
                                                callback.run();
                                            }
                                        }
                                    }
                            );

                            AlertDialog dialogUpdate = builder.create();
                            // Not cancelable, so neither Back nor a touch outside closes it; the
                            // user must pick one of the two buttons.
                            dialogUpdate.setCancelable(false);
                            dialogUpdate.show();

                            // getButton returns the buttons only after show, so this step must
                            // come after it; a failure here is ignored and leaves the dialog as
                            // shown.
                            try {
                                // Setting buttons allcaps to false for text to be displayed properly
                                // (for language where default is alphabets are in uppercase)
                                dialogUpdate.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                                dialogUpdate.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                            } catch (java.lang.Exception ignored) { }
                        } catch (java.lang.Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    @Override
    void hideKeyboard() {
        // Called at the start of onCreate, before any layout is set.
        Shared.hideKeyBoard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.v("onCreate");
        super.onCreate(savedInstanceState);

        hideKeyboard();

        // PermissionUtils reports its outcome through the IPermissionResultCallback methods
        // implemented below.
        permissionUtils = new PermissionUtils(this);

        // The ZalbeRel package uses its own splash layout drawn edge to edge.
        if (Utils.isPackageZalbeRel(this)) {
            setContentView(R.layout.fragment_splash_screen);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            setContentView(R.layout.sumo_splashscreen);
        }

        // Runs on every launch, before the language check, so it also happens on the first launch
        // that goes to the language screen.
        AppController.UpdateFirebaseTokenToServer(getApplicationContext());

        BaseSessionActivity.clearExternalAppVariables();
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // On first launch the language screen opens with auto_redirect and this activity finishes.
        // onCreate returns right after finish(), so the steps below do not run.
        boolean isLanguageSelected = prefs.getBoolean("is_language_selected", false);
        if (!isLanguageSelected) {
            Intent chooseLanguage = new Intent(this, ChooseLanguageActivity.class);
            chooseLanguage.putExtra("auto_redirect", true);
            startActivity(chooseLanguage);
            finish();
            return;
        } else
            setLocale(prefs.getInt("selected_language", 0));

        // Only broadcasts matching the two filters in registerFCMReceiver arrive here, and each of
        // them has an action. requireNonNull would throw on a broadcast without one.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (Objects.requireNonNull(intent.getAction()).equals("registrationComplete")) {
                    // subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("value");
                    // The notification text comes from the value extra and is shown as a long
                    // toast.
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Also called in every onResume, so the token is uploaded again each time this screen
        // returns to the foreground.
        saveFCMToken();

        // Reset on each launch, so a title and message from an earlier notification launch are not
        // carried into this one.
        pushNotificationDTO = new PushNotificationDTO();
        pushNotificationDTO.isPushNotificationReceived = false;

        final Bundle extras = getIntent().getExtras();
        // Any extras at all mark the launch as coming from a notification; missing title or
        // message keys just leave those fields null.
        if (extras != null) {
            try {
                String title = extras.getString("title");
                String message = extras.getString("message");

                pushNotificationDTO.isPushNotificationReceived = true;
                pushNotificationDTO.title = title;
                pushNotificationDTO.message = message;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runtime permission requests apply from API 23 onwards.
        if (Build.VERSION.SDK_INT >= 23){
            String[] permissionItems = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE
            };

            permissions.addAll(Arrays.asList(permissionItems));

            // If any listed permission is missing, the request is made and onCreate stops here.
            // Start-up then resumes through PermissionGranted, PartialPermissionGranted,
            // PermissionDenied or NeverAskAgain. Each of them calls callNextActivity, so start-up
            // goes on whatever the user chooses.
            if(!Utils.hasPermissions(this, permissionItems)) {
                permissionUtils.check_permission(permissions, getString(R.string.some_permission_denied), 1);
                return;
            }
        } else {
            // Below API 23, permissions are granted at install time, so only storage is checked
            // before the app folder is created.
            if(Utils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Utils.createAppFolder();
            }
        }
        // Reached only when every listed permission is already held, or on API levels below 23.
        callNextActivity();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver listens only while this screen
        // is in the foreground.
        unregisterFCMReceiver();
    }

    @Override
    public void NeverAskAgain() {
        // The same step follows every permission outcome, including a denial, so permissions never
        // block start-up.
        callNextActivity();
        Timber.v("PERMISSION NEVER ASK AGAIN");
    }

    @Override
    public void PartialPermissionGranted() {
        callNextActivity();
        Timber.v("PERMISSION PARTIALLY GRANTED");
    }

    @Override
    public void PermissionDenied() {
        callNextActivity();
        Timber.v("PERMISSION DENIED");
    }

    @Override
    public void PermissionGranted() {
        callNextActivity();
        Timber.v("PERMISSION GRANTED");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Creates the app folder once storage permission is held after the request, whichever
        // outcome PermissionUtils reports.
        if(Utils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Utils.createAppFolder();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFCMReceiver();
        saveFCMToken();
    }

    //region FCM
    private void registerFCMReceiver(){
        // Registers the same receiver for both actions; the single unregister call in
        // unregisterFCMReceiver removes both registrations.
        if (mRegistrationBroadcastReceiver != null) {
            // register the push notification receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
        }
    }

    private void saveFCMToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    // The token is passed on only on success; a failure gets no listener, and the
                    // token is simply tried again on the next onResume.
                    AppController.InsertUpdateAppPushNotificationToken(token);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterFCMReceiver() {
        try {
            if (mRegistrationBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored id to a language and falls back to English when valueOf returns null or
     * throws. For example, an id with no definition logs a message, becomes English, and English's
     * id is what gets saved below.
     */
    private void setLocale(int langID) {
        Enums.AppSupportedLanguages language;

        try {
            language = Enums.AppSupportedLanguages.valueOf(langID);
            if (language == null) {
                Timber.v("AppSupportedLanguages does not contains definition for : %d", langID);
                language = Enums.AppSupportedLanguages.English;
                langID = language.getValue();
            }
        } catch (Exception ex){
            Timber.e(ex);
            language = Enums.AppSupportedLanguages.English;
            langID = language.getValue();
        }

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.getLanguageCode());
        // Changes the locale of this activity's Resources object, so later getString calls here
        // use the chosen language.
        res.updateConfiguration(conf, dm);

        // Saving both keys marks a language as chosen and stores the id actually applied, which
        // may be the English fallback rather than the one read.
        prefs.edit().putBoolean("is_language_selected", true).apply();
        prefs.edit().putInt("selected_language", langID).apply();
    }

    //endregion
}
