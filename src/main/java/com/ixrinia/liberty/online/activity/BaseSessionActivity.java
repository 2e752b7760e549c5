/*
 * Abstract base activity that holds app-wide session state in static fields and gives its
 * subclasses Bluetooth, GPS and permission prompts plus back-button handling. A task started by
 * another app records its outcome in the static g* fields. On back press, setResultForExternalApp
 * turns those fields into result extras, and clearExternalAppVariables resets them. startBluetooth
 * and enableDeviceBluetooth save their arguments in instance fields, set bluetooth_intent_api33
 * and launch the system Bluetooth-enable request. onActivityResult then reads those saved fields
 * to decide which connection or screen to open. The instance registers with EventBus in onStart
 * and unregisters in onDestroy, so any posted event triggers a data sync while it is registered.
 */
package com.ixrinia.liberty.online.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.InstallerParametersDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Enums.AppUserType;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.IPermissionResultCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerHomeFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterDetailFragment;
import com.ixrinia.liberty.online.services.DataSync;
import com.ixrinia.liberty.online.services.SyncABCCode;
import com.ixrinia.liberty.online.utils.PermissionUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums.JobWorkflowStatus;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums.SupplyType;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Implements IPermissionResultCallback, whose four callbacks here only log. Subclasses are
 * expected to lay out one of the container ids that onBackPressed looks up (container,
 * online_container or installer_container); otherwise back press only shows a toast.
 */
public abstract class BaseSessionActivity extends AppCompatActivity implements IPermissionResultCallback {
    public static final String TAG = "DELTA LOG";
    @SuppressLint("StaticFieldLeak")
    private static Activity activity = null;
    /**
     * Both colours stay 0 until the first onCreate parses them, so GetSupplyTypeColor returns 0 if
     * called before any instance exists.
     */
    private static int gColor;
    private static int eColor;
    /**
     * Its Task picks which extras setResultForExternalApp writes. When it or its Task is null, the
     * caller gets RESULT_CANCELED.
     */
    static InstallerParametersDTO externalAppCallInfo;
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * When true, back press returns a result to the calling app and finishes, instead of using the
     * double-back logic.
     */
    public static boolean isCalledFromAnotherApp = false;
    /**
     * The g* fields below collect the outcome of a task run for another app.
     * setResultForExternalApp reads them, and clearExternalAppVariables resets them to these
     * initial values. "NA", "" and Unknown mark a value that was never set.
     */
    public static int gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();
    public static int gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown.getValue();
    public static String gMessage = "NA";
    public static boolean isAddMore;
    /**
     * Static, so the count carries across activity instances. check_app_permissions adds one each
     * time it asks for fine location, and from the second time on it may offer the settings
     * dialog.
     */
    public static int check_permission_counter;
    public static ExternalAppEnums.TokenSendToMeterStatus gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
    public static ExternalAppEnums.MeterRemovalStatus gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Unknown;
    public static ExternalAppEnums.FTAManagementStatus gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Unknown;
    public static String gFTANumber = "";
    public static String gDecommissionToken = "NA";
    public static int gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
    public static String gSettlementToken = "NA";

    public static Long gJobId = 0L;
    public static ExternalAppEnums.TokenSendToMeterStatus gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
    public static int gTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
    public static Double gRefundAmount = null;
    public static Double gConsumerCreditAccountBalance = null;
    public static ExternalAppEnums.TokenSendToMeterStatus gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
    public static ExternalAppEnums.TokenSendToMeterStatus gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
    /**
     * Set just before the Bluetooth-enable request is launched. onActivityResult acts only while
     * it is true and clears it on every call, whatever the request code.
     */
    public static boolean bluetooth_intent_api33;
    /**
     * Shared by the location and Bluetooth permission requests. PermissionUtils handles the
     * replies through onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_CODE_LOCATION_BL = 1;
    /**
     * This field and the ones below, through responseCallback, are saved by enableDeviceBluetooth
     * or startBluetooth. They are read back in onActivityResult once the user has answered the
     * Bluetooth-enable prompt.
     */
    private IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;
    private boolean isDisconnectFreedom;
    private RechargeInfoTable rechargeInfoTable;
    private ReissueTokenInfoTable reissueTable;
    private String storedBluetoothDeviceAdd;
    private Context context;
    private int toDoFlag;
    private String msg;
    private boolean initBle;
    /**
     * A value of -1 sends the fallback branch of onActivityResult to
     * InstallerConnectDeviceFragment.PairAndConnect.
     */
    private long mlocalid;
    /**
     * Set on the first back press and cleared 2000 ms later by a delayed runnable. A second press
     * inside that window closes the app.
     */
    private boolean doubleBackToExitPressedOnce;
    private boolean isInstallerCallback;
    private IResponseCallback responseCallback;
    /**
     * When non-null it takes priority in onActivityResult. It must then hold "advertisingType" and
     * "supplyType" as Serializable values and "meterNo" as a String for BLEInitializer.
     */
    public Bundle bundle = null;
    /**
     * Replaced by each new permission request, so onRequestPermissionsResult forwards replies only
     * to the latest PermissionUtils.
     */
    private PermissionUtils permissionUtils;
    /**
     * Configures the object on first use. For installers and offline consumers
     * configureRemoteConfigObject leaves it null, so those users get null on every call and each
     * call tries again.
     */
    public static FirebaseRemoteConfig GetFirebaseRemoteConfigObject() {
        if (mFirebaseRemoteConfig == null) {
            configureRemoteConfigObject();
        }
        return mFirebaseRemoteConfig;
    }
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Gas maps to gColor. Null or any other supply type falls back to eColor; for example, a null
     * type and a non-gas type return the same colour.
     */
    public static int GetSupplyTypeColor(SupplyType supplyType) {
        if (supplyType == null)
            return eColor;

        if (supplyType == SupplyType.Gas)
            return gColor;

        return eColor;
    }
    /**
     * Puts each g* result field and isCalledFromAnotherApp back to its declared starting value.
     * externalAppCallInfo, isAddMore and check_permission_counter are not changed.
     */
    public static void clearExternalAppVariables() {
        BaseSessionActivity.isCalledFromAnotherApp = false;

        BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();
        BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown.getValue();
        BaseSessionActivity.gDecommissionToken = "NA";
        BaseSessionActivity.gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
        BaseSessionActivity.gSettlementToken = "NA";
        BaseSessionActivity.gMessage = "NA";
        BaseSessionActivity.gJobId = 0L;

        BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
        BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Unknown;

        BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
        BaseSessionActivity.gTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
        BaseSessionActivity.gRefundAmount = null;
        BaseSessionActivity.gConsumerCreditAccountBalance = null;

        BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;

        BaseSessionActivity.gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Unknown;
        BaseSessionActivity.gFTANumber = "";
        BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown;
    }
    public static void clearLoggedInUserInfo(boolean onLogout) {
        AppController.ResetAppUser(onLogout);
    }
    /**
     * Only RegisteredConsumer, SecondaryConsumer and Unknown users get a config object. A minimum
     * fetch interval of 0 lets every fetch reach the server, and in-app defaults come from the
     * remote_config_defaults XML resource.
     */
    private static void configureRemoteConfigObject() {
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.Unknown) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
    }
    /**
     * Package-private, so only classes in this package can set the caller's task parameters.
     */
    static void setExternalAppCallInfo(InstallerParametersDTO appParam) {
        BaseSessionActivity.externalAppCallInfo = appParam;
    }
    public static Activity getActivity() {
        return BaseSessionActivity.activity;
    }
    public static AppUserDTO getLoggedInUserInfo() {
        return AppController.GetAppUser();
    }
    /**
     * With no logged-in user the type is Unknown, which configureRemoteConfigObject treats like a
     * consumer.
     */
    public static AppUserType getAppUserType() {
        if (BaseSessionActivity.getLoggedInUserInfo() != null)
            return BaseSessionActivity.getLoggedInUserInfo().appUserType;
        else
            return AppUserType.Unknown;
    }
    public static InstallerParametersDTO getExternalAppCallInfo() {
        return BaseSessionActivity.externalAppCallInfo;
    }
    /**
     * Builds the result Intent for the calling app from the g* fields, keyed by the requested
     * Task. Any exception is logged, and RESULT_OK is still set with whatever extras were added
     * before it. A Task with no case also gets RESULT_OK but no extras.
     */
    private void setResultForExternalApp() {
        Intent returnIntent = new Intent();
        if (BaseSessionActivity.externalAppCallInfo == null || BaseSessionActivity.externalAppCallInfo.Task == null)
            setResult(RESULT_CANCELED, returnIntent);
        else {
            try {
                switch (externalAppCallInfo.Task) {
                    // JOB_STATUS and JOB_ID go out before the enum lookup below. That lookup is
                    // only for logging and is wrapped in its own try, so a bad status value cannot
                    // drop these extras.
                    case Installation: {
                        returnIntent.putExtra("JOB_STATUS", BaseSessionActivity.gInstallationJobSubmitStatus);
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);
                        returnIntent.putExtra("JOB_ID", BaseSessionActivity.gJobId);

                        try {
                            // valueOf here takes the stored int and is the enum's own lookup, used
                            // only to log a readable name.
                            if (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus) != null) {
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                            }
                        } catch (Exception ex2) {
                            Timber.e(ex2);
                        }
                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case MeterRemoval: {
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);
                        returnIntent.putExtra("DECOM_TOKEN", BaseSessionActivity.gDecommissionToken);
                        returnIntent.putExtra("DECOM_TOKEN_STATUS", BaseSessionActivity.gDecommissionTokenSendToMeterStatus);
                        returnIntent.putExtra("SETTLEMENT_TOKEN", BaseSessionActivity.gSettlementToken);
                        returnIntent.putExtra("SETTLEMENT_TOKEN_STATUS", BaseSessionActivity.gSettlementTokenSyncStatus);
                        // The enum status can be null, and in that case METER_REMOVAL_STATUS is
                        // left out of the result rather than causing an exception.
                        if (gMeterRemovalStatus != null) {
                            returnIntent.putExtra("METER_REMOVAL_STATUS", gMeterRemovalStatus.getValue());
                        }

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    // Sends the same three extras as Installation, but logs the status as a
                    // JobWorkflowStatus name instead.
                    case CheckInstallationStatus: {
                        returnIntent.putExtra("JOB_STATUS", BaseSessionActivity.gInstallationJobSubmitStatus);
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);
                        returnIntent.putExtra("JOB_ID", BaseSessionActivity.gJobId);

                        try {
                            // The same int is read as a JobWorkflowStatus here, so the logged name
                            // comes from that enum even though the extra holds the installation
                            // submit status.
                            JobWorkflowStatus jobTypeEnum = JobWorkflowStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus);
                            if (jobTypeEnum != null) {
                                Timber.v("%s : %s", "JOB_STATUS", jobTypeEnum.toString());
                            }
                        } catch (Exception ex2) {
                            Timber.e(ex2);
                        }

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case SearchMeter: {
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);
                        // JOB_STATUS is sent only when the initial token status is non-null.
                        // Otherwise the caller gets just TASK_MESSAGE.
                        if (gInitTokenSendToMeterStatus != null) {
                            returnIntent.putExtra("JOB_STATUS", gInitTokenSendToMeterStatus.getValue());
                            Timber.v("%s : %s", "JOB_STATUS", gInitTokenSendToMeterStatus.toString());
                        }

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    // gRefundAmount and gConsumerCreditAccountBalance are Double objects, so Java
                    // binds them to the Serializable overload of putExtra. A null amount is stored
                    // as a null extra instead of being unboxed.
                    case RetainRefundTransaction: {
                        if (gSendTokenToMeterStatus != null) {
                            returnIntent.putExtra("RETAIN_TOKEN_STATUS", gSendTokenToMeterStatus.getValue());
                            Timber.v("RETAIN_TOKEN_STATUS" + " : " + gSendTokenToMeterStatus.getValue());
                        }
                        returnIntent.putExtra("REFUND_TOKEN_STATUS", BaseSessionActivity.gTokenSyncStatus);
                        returnIntent.putExtra("REFUND_AMOUNT", BaseSessionActivity.gRefundAmount);
                        returnIntent.putExtra("CREDIT_BALANCE", BaseSessionActivity.gConsumerCreditAccountBalance);
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);

                        Timber.v("REFUND_TOKEN_STATUS" + " : " + BaseSessionActivity.gTokenSyncStatus);
                        Timber.v("REFUND_AMOUNT" + " : " + BaseSessionActivity.gRefundAmount);
                        Timber.v("CREDIT_BALANCE" + " : " + BaseSessionActivity.gConsumerCreditAccountBalance);
                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case SupplyControlTransaction: {
                        if (gSupplyControlTokenStatus != null) {
                            returnIntent.putExtra("SUPPLY_CONTROL_TOKEN_STATUS", gSupplyControlTokenStatus.getValue());
                            Timber.v("SUPPLY_CONTROL_TOKEN_STATUS" + " : " + BaseSessionActivity.gSupplyControlTokenStatus.getValue());
                        }
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case MeterResetTransaction: {
                        if (gMeterResetTokenStatus != null) {
                            // Reports the meter reset token status under the
                            // SUPPLY_CONTROL_TOKEN_STATUS key, so the caller reads it the same way
                            // as for a supply control task.
                            returnIntent.putExtra("SUPPLY_CONTROL_TOKEN_STATUS", gMeterResetTokenStatus.getValue());
                            Timber.v("SUPPLY_CONTROL_TOKEN_STATUS" + " : " + BaseSessionActivity.gMeterResetTokenStatus.getValue());
                        }
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    // Pairing and unpairing share one result shape. FTA_NUMBER is sent only
                    // together with a non-null JOB_STATUS.
                    case FTAPairing:
                    case FTAUnpairing: {
                        returnIntent.putExtra("TASK_MESSAGE", BaseSessionActivity.gMessage);
                        if (gFTAManagementStatus != null) {
                            returnIntent.putExtra("JOB_STATUS", gFTAManagementStatus.getValue());
                            returnIntent.putExtra("FTA_NUMBER", BaseSessionActivity.gFTANumber);
                        }

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
            // Reached even after a caught exception, so a partial set of extras is returned as
            // RESULT_OK.
            setResult(RESULT_OK, returnIntent);
        }
    }
    /**
     * Same structure as setResultForExternalApp, but it writes fixed success values and "Test"
     * messages while the log lines still print the real g* fields. Tasks without a case here, such
     * as MeterResetTransaction and the FTA tasks, get RESULT_OK with no extras.
     */
    private void setResultForExternalAppForTesting() {
        Intent returnIntent = new Intent();
        if (BaseSessionActivity.externalAppCallInfo == null || BaseSessionActivity.externalAppCallInfo.Task == null)
            setResult(RESULT_CANCELED, returnIntent);
        else {
            try {
                switch (externalAppCallInfo.Task) {
                    case Installation: {
                        returnIntent.putExtra("JOB_STATUS", ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue());
                        returnIntent.putExtra("TASK_MESSAGE", "Test");
                        returnIntent.putExtra("JOB_ID", 0L);

                        try {
                            if (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus) != null) {
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                            }
                        } catch (Exception ex2) {
                            Timber.e(ex2);
                        }
                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case MeterRemoval: {
                        returnIntent.putExtra("TASK_MESSAGE", "Test");
                        returnIntent.putExtra("DECOM_TOKEN", "Test");
                        returnIntent.putExtra("DECOM_TOKEN_STATUS", ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue());
                        returnIntent.putExtra("SETTLEMENT_TOKEN", "Test");
                        returnIntent.putExtra("SETTLEMENT_TOKEN_STATUS", ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue());
                        if (gMeterRemovalStatus != null) {
                            returnIntent.putExtra("METER_REMOVAL_STATUS", ExternalAppEnums.MeterRemovalStatus.Success.getValue());
                        }

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case CheckInstallationStatus: {
                        returnIntent.putExtra("JOB_STATUS", ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue());
                        returnIntent.putExtra("TASK_MESSAGE", "Test");

                        try {
                            JobWorkflowStatus jobTypeEnum = JobWorkflowStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus);
                            if (jobTypeEnum != null) {
                                Timber.v("%s : %s", "JOB_STATUS", jobTypeEnum.toString());
                            }
                        } catch (Exception ex2) {
                            Timber.e(ex2);
                        }

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case SearchMeter: {
                        returnIntent.putExtra("TASK_MESSAGE", "Test");
                        if (gInitTokenSendToMeterStatus != null) {
                            returnIntent.putExtra("JOB_STATUS", ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue());
                            Timber.v("%s : %s", "JOB_STATUS", gInitTokenSendToMeterStatus.toString());
                        }
                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case RetainRefundTransaction: {
                        if (gSendTokenToMeterStatus != null) {
                            returnIntent.putExtra("RETAIN_TOKEN_STATUS", ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue());
                            Timber.v("RETAIN_TOKEN_STATUS" + " : " + gInitTokenSendToMeterStatus.getValue());
                        }
                        returnIntent.putExtra("REFUND_TOKEN_STATUS", ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue());
                        returnIntent.putExtra("REFUND_AMOUNT", 0L);
                        returnIntent.putExtra("CREDIT_BALANCE", 0L);
                        returnIntent.putExtra("TASK_MESSAGE", "Test");

                        Timber.v("REFUND_TOKEN_STATUS" + " : " + BaseSessionActivity.gTokenSyncStatus);
                        Timber.v("REFUND_AMOUNT" + " : " + BaseSessionActivity.gRefundAmount);
                        Timber.v("CREDIT_BALANCE" + " : " + BaseSessionActivity.gConsumerCreditAccountBalance);
                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    case SupplyControlTransaction: {
                        if (gSupplyControlTokenStatus != null) {
                            returnIntent.putExtra("SUPPLY_CONTROL_TOKEN_STATUS", ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue());
                            Timber.v("SUPPLY_CONTROL_TOKEN_STATUS" + " : " + BaseSessionActivity.gSupplyControlTokenStatus.getValue());
                        }
                        returnIntent.putExtra("TASK_MESSAGE", "Test");

                        Timber.v("%s : %s", "TASK_MESSAGE", BaseSessionActivity.gMessage);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
            setResult(RESULT_OK, returnIntent);
        }
    }
    /**
     * The four IPermissionResultCallback outcomes only write a log line. Any reaction to a grant
     * or denial has to come from subclasses or callers.
     */
    @Override
    public void NeverAskAgain() {
        Timber.v("PERMISSION NEVER ASK AGAIN");
    }
    @Override
    public void PartialPermissionGranted() {
        Timber.v("PERMISSION PARTIALLY GRANTED");
    }
    @Override
    public void PermissionDenied() {
        Timber.v("PERMISSION DENIED");
    }
    @Override
    public void PermissionGranted() {
        Timber.v("PERMISSION GRANTED");
    }
    /**
     * Checks fine location only on API levels above R; lower levels return true at once. When the
     * permission is missing it asks for it, counts the attempt and always returns false, so
     * callers must call again after the user replies.
     */
    public boolean check_app_permissions() {
        ArrayList<String> permissions_required = new ArrayList<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(BaseSessionActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {permission.ACCESS_FINE_LOCATION};
                permissions_required.addAll(Arrays.asList(permissions));
                if (!Utils.hasPermissions(this, permissions)) {
                    permissionUtils = new PermissionUtils(this);
                    permissionUtils.check_permission(permissions_required, getString(R.string.location_permission_denied), PERMISSION_REQUEST_CODE_LOCATION_BL);
                    check_permission_counter++;
                }
                // Example: the first denied call raises the counter to 1 and shows no dialog. A
                // second call raises it to 2, and if Android no longer shows a rationale
                // (typically after "don't ask again"), the user is offered the app's settings page
                // instead.
                if (check_permission_counter > 1 && !ActivityCompat.shouldShowRequestPermissionRationale(BaseSessionActivity.getActivity(), permissions_required.get(0))) {
                    Shared.showAlertDialog(this,
                            getString(R.string.location_permission_denied),
                            getString(R.string.open_setting),
                            getString(R.string.cancel),
                            true,
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // First tries this app's own details screen in system
                                    // settings. If no activity handles that, the catch opens the
                                    // general list of apps.
                                    try {
                                        //Open the specific App Info page:
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", BaseSessionActivity.this.getPackageName(), null));
                                        BaseSessionActivity.getActivity().startActivity(intent);

                                    } catch (ActivityNotFoundException e) {
                                        //Open the generic Apps page:
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        BaseSessionActivity.getActivity().startActivity(intent);
                                    }
                                }
                            },
                            null);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Saves every argument for onActivityResult and always launches the system enable request,
     * without checking whether Bluetooth is already on. bundle is not touched here, so a bundle
     * left by an earlier startBluetooth still takes priority in onActivityResult.
     */
    public void enableDeviceBluetooth(RechargeInfoTable recharge_table, ReissueTokenInfoTable reissueTable, String storedBluetoothDeviceAdd, Context context, int toDoFlag, String msg, IAnonymousCallback<Void, FreedomTokenResponseCallback> nulliAnonymousCallback, boolean isDisconnectFreedom, boolean initBle, long localId, boolean isInstaler) {
        this.rechargeInfoTable = recharge_table;
        this.reissueTable = reissueTable;
        this.storedBluetoothDeviceAdd = storedBluetoothDeviceAdd;
        this.context = context;
        this.toDoFlag = toDoFlag;
        this.msg = msg;
        this.freedomCallback = nulliAnonymousCallback;
        this.isDisconnectFreedom = isDisconnectFreedom;
        this.initBle = initBle;
        this.mlocalid = localId;
        this.isInstallerCallback = isInstaler;

        BluetoothSocket bluetoothSocket = BluetoothCommunicationHelper.bluetoothSocket;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        bluetooth_intent_api33 = true;
        // Request code 0 is not checked later; onActivityResult relies on bluetooth_intent_api33
        // instead.
        startActivityForResult(enableBtIntent, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (bluetooth_intent_api33) {
            if (BluetoothCommunicationHelper.getBluetoothAdapter() != null) {
                if (resultCode == -1 && BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    // Records that Bluetooth was switched on through this app's prompt.
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    if (bundle != null) {
                        AdvertisingType advertisingType = (AdvertisingType) bundle.getSerializable("advertisingType");
                        String meterNo = bundle.getString("meterNo");
                        SupplyType supplyType = (SupplyType) bundle.getSerializable("supplyType");
                        // Uses the context and responseCallback saved by startBluetooth, and
                        // passes null for the fourth argument.
                        new BLEInitializer(advertisingType, meterNo, context, null, responseCallback, supplyType).init();
                    } else if (freedomCallback != null&&!isInstallerCallback) {

                        BluetoothCommunicationHelper bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

                        // The consumer helper receives the freedom callback and the disconnect and
                        // BLE flags. The installer branch below passes the local id instead and no
                        // callback.
                        bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, reissueTable, storedBluetoothDeviceAdd, context, toDoFlag, msg, freedomCallback, isDisconnectFreedom, initBle);
                    }
                    else if(freedomCallback != null&&isInstallerCallback)
                    {
                        InstallerBluetoothCommunicationHelper installerBluetoothCommunicationHelper=new InstallerBluetoothCommunicationHelper();
                        installerBluetoothCommunicationHelper.makeConnection(rechargeInfoTable, reissueTable, storedBluetoothDeviceAdd, context, toDoFlag, msg,mlocalid);
                    }
                    else if (toDoFlag == Enums.BluetoothFragmentType.OnlineConsumerDashboardActivity.getValue()) {
                        OnlineConsumerDashboardActivity.showConnectDeviceFragment(BaseSessionActivity.this.getSupportFragmentManager());
                    } else if (toDoFlag == Enums.BluetoothFragmentType.InstallerDashboardActivity.getValue()) {
                        InstallerDashboardActivity.showConnectDeviceFragment(BaseSessionActivity.this.getSupportFragmentManager(), mlocalid);
                    } else if (toDoFlag == Enums.BluetoothFragmentType.InstallerMeterDetailFragment.getValue()) {
                        // Relies on the fragment's static instance, which must already exist when
                        // this flag is used.
                        InstallerMeterDetailFragment.getInstance().getMeterBalance();
                    } else {
                        if (mlocalid == -1) {
                            InstallerConnectDeviceFragment.getInstance().PairAndConnect(toDoFlag);
                        }
                    }
                } else {
                    // Covers a refused prompt and an adapter that is still off. The user is
                    // offered the system Bluetooth settings screen instead.
                    Shared.showAlertDialog(this,
                            getString(R.string.bluetooth_permission_reason),
                            getString(R.string.open_setting),
                            getString(R.string.cancel),
                            true,
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    startActivity(intent);
                                }
                            },
                            null);
                }
            }
        }
        // Cleared after every result, including results from other requests, so a later unrelated
        // result is not treated as a Bluetooth reply.
        bluetooth_intent_api33 = false;
    }
    @Override
    public void onBackPressed() {
        try {
            Shared.hideKeyBoard(this);
            Timber.v("onBackPressed");
            Timber.v("isCalledFromAnotherApp : %s", BaseSessionActivity.isCalledFromAnotherApp);

            // if called from another app
            // clear the app data and finish current activity
            if (BaseSessionActivity.isCalledFromAnotherApp) {
                // The result must be built before clearExternalAppVariables resets the fields it
                // reads.
                setResultForExternalApp();
                BaseSessionActivity.clearExternalAppVariables();
                super.onBackPressed();
                return;
            }

            // from now onwards it is not called from external app

            // if double back pressed close the app
            if (this.doubleBackToExitPressedOnce) {
                Timber.v("doubleBackToExitPressedOnce : %s", true);
                Shared.closeApp(this);
                return;
            }

            // if double back not pressed
            // show the toast message and navigate to dashboard
            Timber.v("doubleBackToExitPressedOnce : %s", false);
            // Set before the switch, so even users who get a fragment instead of a toast close the
            // app with a second press inside 2000 ms.
            this.doubleBackToExitPressedOnce = true;

            // get the app user type
            Timber.v("getAppUserType() : %s", BaseSessionActivity.getAppUserType());
            // An AppUserType with no case here gets neither a toast nor a fragment, but the
            // double-back window is still opened.
            switch (BaseSessionActivity.getAppUserType()) {
                case Unknown:
                    Shared.showToastMsg(this, getString(R.string.backPressMsg));
                    break;
                case OfflineConsumer:
                    if (findViewById(R.id.container) != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ConsumerConnectionHomeFragment()).commit();
                    } else {
                        Shared.showToastMsg(this, getString(R.string.backPressMsg));
                    }
                    break;
                case SecondaryConsumer:
                case RegisteredConsumer:
                    if (findViewById(R.id.online_container) != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.online_container, new ConsumerDashboardFragment()).commit();
                    } else {
                        Shared.showToastMsg(this, getString(R.string.backPressMsg));
                    }
                    break;
                case Installer:
                    if (findViewById(R.id.installer_container) != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallerHomeFragment()).commit();
                    } else {
                        Shared.showToastMsg(this, getString(R.string.backPressMsg));
                    }
                    break;
            }

            // double back button press will wait for this much time
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        BaseSessionActivity.this.doubleBackToExitPressedOnce = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 2000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared.setGUI(true);
        BaseSessionActivity.activity = this;
        try {
            eColor = Color.parseColor("#" + "4B8EAB");
            gColor = Color.parseColor("#" + "DEAE2A");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Because the parameter type is Object and EventBus matches event supertypes by default, any
     * event posted on the default bus runs this on the main thread. Each call starts a new
     * DataSync with SyncABCCode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleEvent(Object test) {
        DataSync dataSync = new DataSync();
        dataSync.executeSync(new SyncABCCode());
        Log.d("test", "ABC Code call.");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtils != null) {
            permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            Timber.v("Exception%s", ex.getMessage());
        }
    }
    /**
     * Nothing checks for a handler first: startActivity throws ActivityNotFoundException when no
     * app can open the URI, and that exception reaches the caller.
     */
    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
    /**
     * Saves bundle, callback and context for onActivityResult. From API S it requests any missing
     * scan, connect or advertise permission and also shows the Bluetooth-settings dialog. Example:
     * on API 34 with all permissions granted and Bluetooth off, it sets the flag, launches the
     * enable prompt and returns false; the BLE start then happens in onActivityResult.
     */
    public boolean startBluetooth(Bundle bundle, IResponseCallback responseCallback, Context context) {
        this.bundle = bundle;
        this.responseCallback = responseCallback;
        this.context = context;
        boolean isPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ArrayList<String> permissions_required = new ArrayList<>();
            if (!hasPermission(permission.BLUETOOTH_SCAN)) {
                permissions_required.add(permission.BLUETOOTH_SCAN);
            }
            if (!hasPermission(permission.BLUETOOTH_CONNECT)) {
                permissions_required.add(permission.BLUETOOTH_CONNECT);
            }
            if (!hasPermission(permission.BLUETOOTH_ADVERTISE)) {
                permissions_required.add(permission.BLUETOOTH_ADVERTISE);
            }

            if (!permissions_required.isEmpty()) {
                isPermissionGranted = false;
                permissionUtils = new PermissionUtils(this);
                permissionUtils.check_permission(permissions_required, getString(R.string.bluetooth_permission_reason), PERMISSION_REQUEST_CODE_LOCATION_BL);
            }
        }
        if (!isPermissionGranted) {
            Shared.showAlertDialog(this,
                    getString(R.string.bluetooth_permission_reason),
                    getString(R.string.open_setting),
                    getString(R.string.cancel),
                    true,
                    true,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                        }
                    },
                    null);
        }
        // From API 33 the method returns true only when an adapter exists and is on. It can show
        // the enable prompt only when BLUETOOTH_CONNECT is already granted. Up to API 32 the
        // result is just the permission outcome, so on API 30 it returns true even when Bluetooth
        // is off.
        if (Build.VERSION.SDK_INT > 32) {
            if(BluetoothCommunicationHelper.getBluetoothAdapter()!=null&&BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                if (BluetoothCommunicationHelper.getBluetoothAdapter() != null && BluetoothCommunicationHelper.bluetoothAdapter.isEnabled())
                    return true;
            }
            else if (hasPermission(permission.BLUETOOTH_CONNECT)) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                bluetooth_intent_api33 = true;
                startActivityForResult(enableBtIntent, 0);
            }
            return false;
        } else {
            return isPermissionGranted;
        }
    }
    /**
     * Returns true only when the GPS provider is on and check_app_permissions passes. It requests
     * both location permissions when neither is granted. When GPS is off it offers the location
     * settings screen and returns false without calling check_app_permissions, so
     * check_permission_counter is not increased.
     */
    public boolean startGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);// calling to check gps enabled or disabled
        boolean gps_enabled = false;
        // If there is no LocationManager, gps_enabled stays false. The method then shows the
        // settings dialog and returns false.
        if (locationManager != null) {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};
                if (!Utils.hasPermissions(this, permissions)) {
                    ArrayList<String> permissions_required = new ArrayList<String>(Arrays.asList(permissions));
                    permissionUtils = new PermissionUtils(this);
                    permissionUtils.check_permission(permissions_required, getString(R.string.location_permission_reason), PERMISSION_REQUEST_CODE_LOCATION_BL);
                }
            }
        }

        if (!gps_enabled) {
            Shared.showAlertDialog(this,
                    getString(R.string.location_permission_reason),
                    getString(R.string.open_setting),
                    getString(R.string.cancel),
                    true,
                    true,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    },
                    null);
        }
        // Evaluated with short-circuit AND, so check_app_permissions, which may start its own
        // fine-location request on API 31 and up, runs only when GPS is on.
        return gps_enabled && check_app_permissions();
    }
}
