/*
 * Static helpers shared by the consumer and installer screens. They cover rules for meter token
 * results, builders that turn server logs and locally parsed tokens into database rows, and
 * storing and reloading meter readings received from the device. They also handle dialogs,
 * progress and toasts, navigation between activities and fragments, log file cleanup and sharing,
 * and starting or stopping the meter alert service. saveIHDData encrypts most reading sections
 * into one IHDMeterReadingTable row, and getMeterReadingFromAppDb decrypts and parses those same
 * sections back, so the two must agree on which fields are encrypted. The alert helpers share one
 * tracked alertDialog and one mProgressDlg: a new alert replaces the previous one and dismisses
 * the progress dialog, and a new progress dialog dismisses the tracked alert. Every tracked dialog
 * and toast is skipped until isGUI is switched on by the constructor or by setGUI.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OfflineConsumerDashboardActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.adapter.consumer.VendAmountRangeAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.AppVendAmountRangeDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerParametersDTO;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.appDTO.PushNotificationDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AppVendAmountInfoDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryAccountingEnergyConsumptionData;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryConsumptionCostInformation;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.ConsumerLoadLimitConfiguration;
import com.ixrinia.liberty.online.appDTO.ihd.CounterDetails;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountingEnergyConsumption;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataConsumptionCost;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataHanDiagnosticInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataMeterGeneratedUtrn;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterListFragment;
import com.ixrinia.liberty.online.logger.ReleaseTree;
import com.ixrinia.liberty.online.services.MeterAlertService;
import com.ixrinia.liberty.online.telrarex.FingerAuthenticationActivity;
import com.ixrinia.liberty.online.telrarex.TelrarexDashboardActivity;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.MeterRemovalJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetLog;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlLog;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import timber.log.Timber;

/**
 * Holds only static state and helpers. Constructing an instance matters only for its side effect
 * of turning on isGUI and isShowToast for the whole process.
 */
public final class Shared {
    /**
     * Shared builder, rebuilt by showAlert, showAlertDialog and the single-choice pickers. Each
     * caller overwrites it, so it only ever refers to the last dialog being built. Dialogs that
     * the pickers create from it are kept in locals and never stored in alertDialog.
     */
    static AlertDialog.Builder alertDialogBuilder;
    public static AppInstallationHistoryResponse appInstallationHistoryResponse;
    /**
     * The one alert these helpers track. showAlert and showAlertDialog dismiss it before building
     * the next one, and showProgressMessage dismisses it once the progress dialog is up. Prompts
     * built by displayErrorPrompt, displaySuccessPrompt, displayCriticalConfirmation and the
     * detail dialogs use their own local dialogs and are never dismissed through this field.
     */
    private static AlertDialog alertDialog;
    /**
     * Gates showAlert, showAlertDialog, showProgressMessage, dismissProgressMessage and
     * showToastMsg. As a static boolean it starts false, so those calls do nothing until the
     * constructor runs or setGUI(true) is called.
     */
    private static boolean isGUI;
    /**
     * Gates only showToastMsg. The constructor and setGUI always set it to the same value as
     * isGUI.
     */
    private static boolean isShowToast;
    /**
     * The single progress dialog. showProgressMessage dismisses and replaces it.
     * dismissProgressMessage dismisses it but keeps the reference, and the next
     * showProgressMessage overwrites that reference.
     */
    private static ProgressDialog mProgressDlg;
    /**
     * Last user record fetched by callModuleNextActivity, getCurrencyMultiplier or
     * getDisplayVendCurrencySymbol. Each of them overwrites it before reading it, so no value is
     * carried from one call to the next.
     */
    private static AppUserDTO appUserDTO;
    /**
     * Token types that checkAndSyncTokenAcceptanceStatusWithServer reports to the server. Only
     * vend tokens qualify, and the singleton list cannot be changed at run time.
     */
    private static final List<Integer> allowSyncingForTokenType
            = Collections.singletonList(ApiEnums.TaskUtrnCodeType.Vend_Utrn.getValue());
    /**
     * Callback for the progress dialog's negative button. It is read when the button is tapped, so
     * it holds whatever the latest full showProgressMessage call stored, including null.
     */
    private static Runnable _cancelCallback;
    /**
     * Intent of the alert service, set only when startBeaconService actually starts the service.
     * removeMeterFromBeaconService needs it non-null to stop the service. If the service is
     * running but was not started through this class, the field stays null and no stop happens.
     */
    private static Intent beaconServiceIntent;

    /**
     * Turns on dialogs and toasts for the whole process, because both flags are static.
     */
    public Shared() {
        isGUI = true;
        isShowToast = true;
    }

    /**
     * Decides whether the next queued token may be sent after this transfer result. The result is
     * true only for a non-null status with a blank ErrorMessage whose list contains success or
     * either duplicate flag, so a token the meter already holds does not block the queue. For
     * example, a list of [Duplicate_Transaction_Engineering] gives true, and an empty or null list
     * gives false. An ErrorMessage made only of spaces counts as blank because isNullOrEmpty
     * trims.
     */
    public static boolean AllowNextToken(SendTokenStatus sendTokenStatus) {
        if (sendTokenStatus == null) {
            return false;
        }
        if (!isNullOrEmpty(sendTokenStatus.ErrorMessage)) {
            return false;
        }
        if (sendTokenStatus.StatusDescriptionList != null
                && sendTokenStatus.StatusDescriptionList.size() > 0) {
            return sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)
                    || sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering)
                    || sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering);
        }
        return false;
    }

    /**
     * True only for a Temporary connection that is still Active after its end time has passed,
     * which means the local status is out of date and the check-status API must be called again. A
     * null DTO, a null end time, any other mode or any other status gives false.
     */
    public static boolean ConsumerCallCheckStatusApi(ConsumerAppDTO consumerAppDTO) {
        if (consumerAppDTO == null) {
            return false;
        }
        if (consumerAppDTO.connectionMode == ApiEnums.ConnectionMode.Temporary
                && consumerAppDTO.connectionStatus == ApiEnums.ConnectionStatus.Active) {
            if (consumerAppDTO.tempConnectionEndDateTime != null
                    && DateUtil.isGreater(new Date(), consumerAppDTO.tempConnectionEndDateTime)) {
                Timber.v("Need to call check app status API again");
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes files whose name contains "log-" and whose last-modified time is before the cutoff,
     * anywhere under the SUMO log folder including subfolders. The cutoff keeps the current time of
     * day: with 7 days at 10:00, a file last modified 7 days ago at 09:59 is deleted.
     */
    public static void DeleteOlderLogFiles(int noOfDaysOlder) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The cutoff keeps the current time of day. A value of 0 puts the cutoff at now, so
            // every log file modified before this moment qualifies. A negative value moves the
            // cutoff into the future.
            calendar.add(Calendar.DATE, -noOfDaysOlder);
            Date selectedDate = calendar.getTime();
            // Android 11 (VERSION_CODES.R) and later use the app's own external files folder, and
            // older versions use the public Documents folder. GetLogFilePathCollection makes the
            // same choice, so cleanup and sharing look in the same log folder.
            File folder2All = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    SumoProgram.getAppContext1.getExternalFilesDir(null) :
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            // getAllFilesInDir throws when the log folder, or any folder inside it, cannot be
            // listed, for example when it does not exist yet. The catch below then logs the
            // exception and nothing is deleted.
            ArrayList<File> allFiles = getAllFilesInDir(new File(folder2All, "SUMO"));
            // Matches are collected first and deleted in a second pass. A file that disappears in
            // between is skipped by the exists check.
            List<String> oldPaths = new ArrayList<>();
            if (allFiles != null && allFiles.size() > 0) {
                for (File file : allFiles) {
                    Date lastModifiedDate = new Date(file.lastModified());
                    // before() is strict, so a file modified exactly at the cutoff is kept.
                    if (lastModifiedDate.before(selectedDate)) {
                        // Only names containing log- are deleted. Other files in the log folder
                        // are kept whatever their age.
                        if (file.getName().contains("log-")) {
                            oldPaths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
            for (int i = 0; i < oldPaths.size(); i++) {
                File file = new File(oldPaths.get(i));
                if (file.exists()) {
                    Timber.v("Deleting %s", file.getName());
                    boolean del = file.delete();
                    Timber.v("File deleted : %s", del);
                }
            }
        } catch (Exception ex) {
            Timber.v("Unable to delete log files.");
            Timber.e(ex);
        }
    }

    /**
     * Maps each commissioning result to fixed English text; the context is only checked for null
     * and is not used to look up strings. A null context or status, or a value with no case,
     * returns an empty string. GetConnectionStatusDescription returns null in the same situations.
     */
    public static String GetCommissioningStatusDescription(Context context, CommissioningStatus commissioningStatus) {
        String description = "";
        if (context == null) {
            return description;
        }
        if (commissioningStatus == null) {
            return description;
        }
        switch (commissioningStatus) {
            case AntennaChanged:
                description = "Antenna successfully switched.";
                break;
            case CancelledByUser:
                description = "Commissioning process cancelled by user.";
                break;
            case DeviceAlreadyCommissioned:
                description = "Device already commissioned." + "Please retry after 2 mins or enter meter reset token if it is already not entered.";
                break;
            case InvalidAntennaType:
                description = "Invalid Antenna detected";
                break;
            case MeterResestTokenRequired:
                description = "Meter and gateway are already commissioned";
                break;
            case ModuleNotReadyForCommissioning:
                description = "Module is not ready for commissioning.";
                break;
            case ModuleReadyForCommissioning:
                description = "Module is ready for commissioning.";
                break;
            case StartCommissioningSuccess:
                description = "Meter acknowledged start commissioning command.";
                break;
            case Success:
                description = "Meter commissioning is successful";
                break;
            case Unknown:
                description = "Unable to commission meter. We recommend to check sim card & gateway communication";
                break;
            case UnableToEndCommissioning:
                description = "Unable to end commissioning.";
                break;
            case UnableToStartCommissioning:
                description = "Meter unable to start commissioning.";
                break;
            case UnableToSwitchAntenna:
                description = "Meter unable to switch antenna.";
                break;
        }
        return description;
    }

    /**
     * The default is used only for a null DTO. A DTO whose connectionName is null returns null.
     */
    public static String GetConnectionName(ConsumerAppDTO consumerAppDTO, String defaultValue) {
        if (consumerAppDTO != null) {
            return consumerAppDTO.connectionName;
        }
        return defaultValue;
    }

    /**
     * Resolves the localized label for a connection status. A null context or status returns null,
     * and a status without its own case falls to the not-available label.
     */
    public static String GetConnectionStatusDescription(Context context, ApiEnums.ConnectionStatus connectionStatus) {
        String description = null;
        if (context == null) {
            return description;
        }
        if (connectionStatus == null) {
            return description;
        }
        switch (connectionStatus) {
            case Active:
                description = context.getString(R.string.connection_active);
                break;
            case Decommissioned:
                description = context.getString(R.string.connection_decommissioned);
                break;
            case InActive:
                description = context.getString(R.string.connection_in_active);
                break;
            case PremiseVacate:
                description = context.getString(R.string.connection_premise_vacate);
                break;
            case RegistrationLost:
                description = context.getString(R.string.connection_registration_lost);
                break;
            case TempConnectionExpired:
                description = context.getString(R.string.temp_connection_expired);
                break;
            default:
                description = context.getString(R.string.label_not_available);
                break;
        }
        return description;
    }

    /**
     * Low-credit threshold: 100.00 unless the consumer's settings hold a non-empty amount. The
     * stored text is parsed as it is, so a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static Double GetConsumerLowCreditThresholdAmount(long appRegistrationId) {
        Double amount = 100.00;
        ConsumerSettingsTable consumerSettingsTable = AppController.GetConsumerSettings(appRegistrationId);
        if (consumerSettingsTable != null) {
            if (consumerSettingsTable.getLowCreditAmount() != null
                    && !consumerSettingsTable.getLowCreditAmount().isEmpty()) {
                amount = Double.parseDouble(consumerSettingsTable.getLowCreditAmount());
            }
        }
        return amount;
    }

    /**
     * Builds the FAQ file name from three fields joined by hyphens, plus .pdf. With the values XY,
     * Gas and Consumer it gives XY-Gas-Consumer.pdf. A null field appears as the text null, and a
     * null request returns null.
     */
    public static String GetFAQFileName(FAQRequestVO faqRequestVO) {
        if (faqRequestVO == null) {
            return null;
        }
        return faqRequestVO.utilityShortCode + "-" + faqRequestVO.supplyType + "-" + faqRequestVO.userType + ".pdf";
    }

    /**
     * Returns the moment exactly one calendar day before date, keeping the time of day; for
     * example, 10:30 on one day gives 10:30 on the previous day. A null date gives null.
     */
    public static Date GetFromDateForVendingHistory(Date date) {
        try {
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, -1);
                return calendar.getTime();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    private static String GetLogFileName() {
        return ReleaseTree.getFileName();
    }

    /**
     * Collects the absolute paths of today's log file, named by ReleaseTree, and optionally
     * yesterday's log-<formatted date>.txt. Only files that exist are added, with today's first.
     * Because the return sits in finally, the method returns the list built so far even after an
     * exception, so callers never get null.
     */
    private static List<String> GetLogFilePathCollection(boolean includeYesterdayLogFile) {
        List<String> paths = new ArrayList<>();
        try {
            File filePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    SumoProgram.getAppContext1.getExternalFilesDir(null) :
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File sumoFolder = new File(filePath, "SUMO");
            String logFilePathTime = GetLogFileName();
            // Yesterday's name is rebuilt from Constants.LOG_FILE_NAME_FORMAT, so it finds
            // ReleaseTree's files only while both produce the same log-<date>.txt form.
            String yesterdayFileName = "log-" + Constants.LOG_FILE_NAME_FORMAT.
                    format(DateUtil.getYesterday()) + ".txt";
            File file = new File(sumoFolder, logFilePathTime);
            if (file.exists()) {
                paths.add(file.getAbsolutePath());
            }
            // Yesterday's file is skipped when today's name is blank or already equals yesterday's
            // name ignoring case, so the same file is never attached twice.
            if (includeYesterdayLogFile
                    && !isNullOrEmpty(logFilePathTime)
                    && !logFilePathTime.equalsIgnoreCase(yesterdayFileName)) {
                file = new File(sumoFolder, yesterdayFileName);
                if (file.exists()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        } finally {
            return paths;
        }
    }

    /**
     * Returns null when meterList is null or empty, or when no connected meters are stored.
     * Otherwise it returns a list, possibly empty, of the MAC IDs of stored meters whose serial
     * number appears in meterList, in stored order. Two stored rows with the same serial number
     * both contribute their MAC IDs.
     */
    public static List<String> GetMacIdListByMeterNumber(List<String> meterList) {
        List<String> macIdList = null;
        if (meterList == null || meterList.size() <= 0) {
            return macIdList;
        }
        List<MeterConnectionInfoTable> allMeters = AppController.GetAllConnectedMeterInformation();
        if (allMeters == null || allMeters.size() <= 0) {
            return macIdList;
        }
        macIdList = new ArrayList<>();
        for (MeterConnectionInfoTable meter : allMeters) {
            if (meterList.contains(meter.getMeterSerialNumber())) {
                macIdList.add(meter.getDeviceMacID());
            }
        }
        return macIdList;
    }

    /**
     * Asks for a day count in a non-cancelable dialog prefilled with 1, built on the UI thread; a
     * null or finishing activity shows nothing. OK passes the parsed count when it is above zero,
     * and 0 for zero, negative or unparseable input, so callers must treat 0 as no valid answer.
     * Cancel closes the dialog without calling back.
     */
    public static void GetNumberOfDaysFromUser(Activity activity, String strMessage, IAnonymousCallback<Void, Integer> callback) {
        try {
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View promptsView = LayoutInflater.from(activity).inflate(R.layout.prompt_get_no_days_layout, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setView(promptsView);
                            TextView tvMessage = (TextView) promptsView.findViewById(R.id.tv_message);
                            tvMessage.setText(strMessage);
                            final AppCompatEditText daysInput = (AppCompatEditText) promptsView.findViewById(R.id.edit_days);
                            daysInput.setText("1");
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        // Empty or non-numeric text throws here, and the
                                                        // catch reports 0.
                                                        int noOfDays = Integer.parseInt(Objects.requireNonNull(daysInput.getText()).toString());
                                                        if (noOfDays > 0) {
                                                            // The keyboard is hidden only for a valid count; the
                                                            // paths that report 0 leave it as it is.
                                                            Shared.hideKeyBoard(activity);
                                                            callback.execute(noOfDays);
                                                        } else {
                                                            callback.execute(0);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        callback.execute(0);
                                                    }
                                                }
                                            })
                                    .setNegativeButton(activity.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();

                            // Dialog buttons exist only after show(), so their caps setting is
                            // changed here. A missing button is ignored by the empty catch.
                            try {
                                Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button bnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                bnPositive.setAllCaps(false);
                                bnNegative.setAllCaps(false);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Store link built from the runtime package name, so it follows the installed application ID.
     */
    public static String GetPlayStoreURI(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    /**
     * Reads the currency multiplier text of the session for appRegId, from the installer session
     * for installer users and from the consumer session for everyone else, and parses it to a
     * Double. Returns null when no user or session is found, or when parsing fails and the
     * exception is logged. InsertTokenInfo divides by this value and
     * checkAndSyncTokenAcceptanceStatusWithServer multiplies by it, so they convert balances in
     * opposite directions.
     */
    private static Double GetSupplierCurrencyMultiplierByAppRegId(long appRegId) {
        try {
            AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
            if (loggedInUser != null) {
                if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                    InstallerAppDTO installerAppDTO = loggedInUser.getSpecificInstallerSession(appRegId);
                    if (installerAppDTO != null) {
                        return Double.valueOf(installerAppDTO.currencyMultiplier);
                    }
                } else {
                    ConsumerAppDTO consumerAppDTO = loggedInUser.getSpecificConsumerSession(appRegId);
                    if (consumerAppDTO != null) {
                        return Double.valueOf(consumerAppDTO.currencyMultiplier);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.v("GetSupplierCurrencyMultiplierByAppRegId : %s", ex.getMessage());
        }
        return null;
    }

    /**
     * Looks up the supplier's default currency mode for appRegId in the session that matches the
     * user type. A missing user or session returns null. Any exception, such as a null
     * supplierCurrencyInfoDTO, is logged and also gives null, and callers then store or send no
     * converted balance.
     */
    private static ApiEnums.CurrencyMode GetSupplierDefaultCurrencyModeByAppRegId(long appRegId) {
        try {
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
                if (loggedInUser != null) {
                    InstallerAppDTO installerAppDTO = loggedInUser.getSpecificInstallerSession(appRegId);
                    if (installerAppDTO != null) {
                        return ApiEnums.CurrencyMode.valueOf(installerAppDTO.supplierCurrencyInfoDTO.Default);
                    }
                }
            } else {
                AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
                if (loggedInUser != null) {
                    ConsumerAppDTO consumerAppDTO = loggedInUser.getSpecificConsumerSession(appRegId);
                    if (consumerAppDTO != null) {
                        return ApiEnums.CurrencyMode.valueOf(consumerAppDTO.supplierCurrencyInfoDTO.Default);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.v("GetSupplierDefaultCurrencyModeByAppRegId : %s", ex.getMessage());
        }
        return null;
    }

    /**
     * Turns a supply-control operation code and mode code into the accepted message.
     * ConnectDisconnect picks connected or disconnected according to the mode, while ForceConnect
     * always reports connected whatever the mode. Unknown codes, other operations, other modes and
     * a null context return null.
     */
    public static String GetSupplyControlTokenAcceptedString(Context context, int supplyControlOpType, int supplyControlMode) {
        if (context == null) {
            return null;
        }
        try {
            ApiEnums.SupplyControlOperationType operation = ApiEnums.SupplyControlOperationType.valueOf(supplyControlOpType);
            if (operation != null) {
                switch (operation) {
                    case ConnectDisconnect:
                        ApiEnums.SupplyControlMode mode = ApiEnums.SupplyControlMode.valueOf(supplyControlMode);
                        if (mode != null) {
                            switch (mode) {
                                case Connect:
                                    return context.getString(R.string.supply_connected);
                                case Disconnect:
                                    return context.getString(R.string.supply_disconnected);
                            }
                        }
                        break;
                    case ForceConnect:
                        return context.getString(R.string.supply_connected);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return null;
    }

    /**
     * Builds the expiry notice for a temporary connection. An end time earlier today gives the
     * expired-yesterday text, and an end on an earlier day gives the expired text with
     * daysBetweenTwoDates(end, now) + 1. A future end gives expire-today for 0 days, or
     * will-expire with days + 1 while that is at most 7. For example, a future end for which
     * daysBetweenTwoDates returns 3 shows 4, and one that returns 7 gives null. Null inputs, a
     * non-temporary mode or a missing end time also return null.
     */
    public static String GetTempConnectionExpiryString(ConsumerAppDTO consumerAppDTO, Context context) {
        String displayString = null;
        if (consumerAppDTO == null || context == null) {
            return null;
        }
        if (consumerAppDTO.connectionMode != ApiEnums.ConnectionMode.Temporary) {
            return null;
        }
        if (consumerAppDTO.tempConnectionEndDateTime == null) {
            return null;
        }
        if (DateUtil.isToday(consumerAppDTO.tempConnectionEndDateTime) && DateUtil.isGreater(new Date(), consumerAppDTO.tempConnectionEndDateTime)) {
            displayString = context.getString(R.string.temp_connection_expired_yesterday);
        } else {
            if (DateUtil.isGreater(new Date(), consumerAppDTO.tempConnectionEndDateTime)) {
                displayString = context.getString(R.string.pl_temp_connection_expired,
                        DateUtil.daysBetweenTwoDates(consumerAppDTO.tempConnectionEndDateTime, new Date()) + 1);
            } else {
                int days = DateUtil.daysBetweenTwoDates(new Date(), consumerAppDTO.tempConnectionEndDateTime);
                if (days == 0) {
                    displayString = context.getString(R.string.temp_connection_expire_today);
                } else if (days + 1 <= 7) {
                    displayString = context.getString(R.string.pl_temp_connection_will_expire, days + 1);
                }
            }
        }
        return displayString;
    }

    /**
     * Stores a token typed or pasted by the user. The text must pass Utils.isValidNumericToken;
     * whitespace is then removed and the row is saved as a pending, unsynced Copy token with
     * counter 0. An invalid format returns InvalidFormat without touching the database; otherwise
     * the result is whatever AppController.InsertManualTokenInfo returns.
     */
    public static Enums.TokenParseStatus InsertManualToken(long appRegId, String tokenText, String meterNo) {
        Encryption encryption = new Encryption();
        if (Utils.isValidNumericToken(tokenText)) {
            tokenText = Utils.removeWhiteSpacesFromToken(tokenText);
            TokenInfoTable tokenInfoTable = new TokenInfoTable();
            tokenInfoTable.setAppRegistrationId(appRegId);
            tokenInfoTable.setTokenString(tokenText);
            // Both the status text and the numeric transaction status are set to pending. Display
            // code reads the number, while the sync code compares the text.
            tokenInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
            tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
            tokenInfoTable.setMeterSerialNo(meterNo);
            tokenInfoTable.setTokenCounter(0);
            tokenInfoTable.setTokenReceiveDateTime(Utils.getCurrentDate());
            tokenInfoTable.setTokenSource(Enums.TokenSource.Copy.getValue());
            tokenInfoTable.setIsTokenStatusSyncedToServer(false);
            return AppController.InsertManualTokenInfo(tokenInfoTable);
        } else return Enums.TokenParseStatus.InvalidFormat;
    }

    /**
     * Maps a meter-reset log to a pending MeterResetTokenInfoTable row and hands it to
     * AppController to insert or update. SupplyType must be non-null because its value is read
     * directly. Unlike the retain and supply-control builders, this one stores no service point
     * number.
     */
    public static void InsertMeterResetTokenInfo(@NonNull MeterResetLog resetLog, long appRegId, Long localId) {
        Encryption encryption = new Encryption();
        MeterResetTokenInfoTable resetTokenInfo = new MeterResetTokenInfoTable();
        resetTokenInfo.setLocalId(localId);
        resetTokenInfo.setAppRegistrationId(appRegId);
        resetTokenInfo.setJobId(resetLog.JobID);
        resetTokenInfo.setTransactionId(resetLog.TransactionID);
        resetTokenInfo.setToken(resetLog.UtrnCode);
        resetTokenInfo.setIssueDate(resetLog.IssueDate);
        resetTokenInfo.setMeterNo(resetLog.MeterNo);
        resetTokenInfo.setSupplyType(resetLog.SupplyType.getValue());
        resetTokenInfo.setMeterVariantId(resetLog.MeterVariantID);
        resetTokenInfo.setRemark(resetLog.Remarks);
        resetTokenInfo.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        resetTokenInfo.setLastUpdatedOn(Utils.getDate());
        AppController.InsertUpdateMeterResetTokenInfo(resetTokenInfo);
    }

    /**
     * Maps a retain-credit log to a pending row. The service point number is encrypted before
     * storage, as in the other builders here that store it. ConnectionMode is optional and is left
     * unset when null.
     */
    public static void InsertRetainTokenInfo(@NonNull RetainCreditLog retainCreditLog, long appRegId, Long localId) {
        Encryption encryption = new Encryption();
        RetainTokenInfoTable retainTokenInfo = new RetainTokenInfoTable();
        retainTokenInfo.setLocalId(localId);
        retainTokenInfo.setAppRegistrationId(appRegId);
        retainTokenInfo.setJobId(retainCreditLog.JobID);
        retainTokenInfo.setRetainAmount(retainCreditLog.Amount);
        retainTokenInfo.setTransactionId(retainCreditLog.TransactionID);
        retainTokenInfo.setToken(retainCreditLog.UtrnCode);
        retainTokenInfo.setIssueDate(retainCreditLog.IssueDate);
        retainTokenInfo.setMeterNo(retainCreditLog.MeterNo);
        retainTokenInfo.setServicePointNo(encryption.encrypt(retainCreditLog.ServicePointNo));
        retainTokenInfo.setSupplyType(retainCreditLog.SupplyType.getValue());
        retainTokenInfo.setMeterVariantId(retainCreditLog.MeterVariantID);
        if (retainCreditLog.ConnectionMode != null) {
            retainTokenInfo.setConnectionMode(retainCreditLog.ConnectionMode.getValue());
        }
        retainTokenInfo.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        retainTokenInfo.setLastUpdatedOn(Utils.getDate());
        AppController.InsertUpdateRetainTokenInfo(retainTokenInfo);
    }

    /**
     * Maps a supply-control log to a pending row with an encrypted service point number.
     * ConnectionMode, operation type and mode are optional and keep the table's defaults when
     * null. displaySupplyControlTokenDetails later turns the stored operation and mode codes back
     * into labels.
     */
    public static void InsertSupplyControlTokenInfo(@NonNull SupplyControlLog supplyControlLog, long appRegId, Long localId) {
        Encryption encryption = new Encryption();
        SupplyControlTokenInfoTable supplyControlTokenInfo = new SupplyControlTokenInfoTable();
        supplyControlTokenInfo.setLocalId(localId);
        supplyControlTokenInfo.setAppRegistrationId(appRegId);
        supplyControlTokenInfo.setJobId(supplyControlLog.JobID);
        supplyControlTokenInfo.setTransactionId(supplyControlLog.TransactionID);
        supplyControlTokenInfo.setToken(supplyControlLog.UtrnCode);
        supplyControlTokenInfo.setIssueDate(supplyControlLog.IssueDate);
        supplyControlTokenInfo.setMeterNo(supplyControlLog.MeterNo);
        supplyControlTokenInfo.setServicePointNo(encryption.encrypt(supplyControlLog.ServicePointNo));
        supplyControlTokenInfo.setSupplyType(supplyControlLog.SupplyType.getValue());
        supplyControlTokenInfo.setMeterVariantId(supplyControlLog.MeterVariantID);
        if (supplyControlLog.ConnectionMode != null) {
            supplyControlTokenInfo.setConnectionMode(supplyControlLog.ConnectionMode.getValue());
        }
        if (supplyControlLog.SupplyControlOpType != null) {
            supplyControlTokenInfo.setOperationType(supplyControlLog.SupplyControlOpType.getValue());
        }
        if (supplyControlLog.SupplyControlMode != null) {
            supplyControlTokenInfo.setMode(supplyControlLog.SupplyControlMode.getValue());
        }
        supplyControlTokenInfo.setRemark(supplyControlLog.Remarks);
        supplyControlTokenInfo.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        supplyControlTokenInfo.setLastUpdatedOn(Utils.getDate());
        AppController.InsertUpdateSupplyControlTokenInfo(supplyControlTokenInfo);
    }

    /**
     * Saves a vend token received from the server and returns AppController's insert result. With
     * no UtrnStatus the row is stored as pending with false as the second argument, and the method
     * returns early. Every other path stores with true, including a status that matches none of
     * the branches. Accepted tokens are marked synced and get a success status, a converted
     * balance and a transfer time, while rejected and pending tokens are left marked unsynced.
     */
    public static boolean InsertTokenInfo(@NonNull VendingHistoryLog vendingHistoryLog,
                                          long appRegId,
                                          String currencyDescription,
                                          @NonNull Enums.TokenSource tokenSource,
                                          Long localId) {
        TokenInfoTable tokenInfoTable = new TokenInfoTable();
        tokenInfoTable.setLocalId(localId);
        tokenInfoTable.setAppRegistrationId(appRegId);
        if (vendingHistoryLog.VendAmount != null) {
            // toPlainString avoids exponent notation: a Double of 1.0E7 is stored as 10000000, not
            // 1.0E7.
            tokenInfoTable.setAmount(BigDecimal.valueOf(vendingHistoryLog.VendAmount).toPlainString());
        }
        if (vendingHistoryLog.MerchantTransId != null) {
            tokenInfoTable.setMerchantTransId(vendingHistoryLog.MerchantTransId);
        }
        tokenInfoTable.setTransactionNumber(vendingHistoryLog.TransactionID);
        tokenInfoTable.setTokenString(vendingHistoryLog.UtrnCode);
        tokenInfoTable.setTokenReceiveDateTime(Utils.getCurrentDate());
        tokenInfoTable.setTokenSource(tokenSource.getValue());
        tokenInfoTable.setTokenIssueDate(vendingHistoryLog.IssueDate);
        tokenInfoTable.setMarkedToBeDeleted(false);
        if (vendingHistoryLog.MeterCreditAmount != null) {
            tokenInfoTable.setBalanceCredit(vendingHistoryLog.MeterCreditAmount);
        }
        if (vendingHistoryLog.DebtDeduction != null) {
            tokenInfoTable.setDebtDeduction(vendingHistoryLog.DebtDeduction);
        }
        Encryption encryption = new Encryption();
        tokenInfoTable.setConnectionRefNo(vendingHistoryLog.ConnectionRefNo);
        tokenInfoTable.setMeterSerialNo(vendingHistoryLog.MeterNo);
        // Only the service point number is encrypted. The meter number and connection reference
        // are stored as plain text.
        tokenInfoTable.setServicePointNumber(encryption.encrypt(vendingHistoryLog.ServicePointNo));
        tokenInfoTable.setSupplyType(vendingHistoryLog.SupplyType.getValue());
        if (!isNullOrEmpty(currencyDescription)) {
            tokenInfoTable.setCurrencyDescription(currencyDescription);
        }
        tokenInfoTable.setTokenType(ApiEnums.TaskUtrnCodeType.Vend_Utrn.getValue());
        // A missing status returns here, so the balance conversion and the time formatting below
        // apply only to tokens the server has already decided on.
        if (vendingHistoryLog.UtrnStatus == null) {
            tokenInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
            return AppController.InsertTokenInfo(tokenInfoTable, false);
        } else if (vendingHistoryLog.UtrnStatus == ApiEnums.UtrnTransferStatus.Accepted) {
            tokenInfoTable.setIsTokenStatusSyncedToServer(true);
            tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
            // The status holds the toString text of Transaction_Successful, one of the values that
            // checkAndSyncTokenAcceptanceStatusWithServer compares against to report a token as
            // accepted.
            tokenInfoTable.setStatus(TokenTransferBitMask.Transaction_Successful.toString());
            if (vendingHistoryLog.AccountBalance != null) {
                try {
                    // In LowerCurrency mode the server balance is divided by the multiplier before
                    // storage; for example, 12345 with multiplier 100 becomes 123.45. In
                    // HigherCurrency mode it is stored unchanged. When the mode or multiplier is
                    // unknown, no balance is stored.
                    ApiEnums.CurrencyMode currencyMode = GetSupplierDefaultCurrencyModeByAppRegId(appRegId);
                    Double currencyMultiplier = GetSupplierCurrencyMultiplierByAppRegId(appRegId);
                    if (currencyMode != null) {
                        if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency) {
                            if (currencyMultiplier != null) {
                                double amt = vendingHistoryLog.AccountBalance / currencyMultiplier;
                                tokenInfoTable.setUpdatedAccountBalance(BigDecimal.valueOf(amt).toPlainString());
                            }
                        } else if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency) {
                            tokenInfoTable.setUpdatedAccountBalance(BigDecimal.valueOf(vendingHistoryLog.AccountBalance).toPlainString());
                        }
                    }
                } catch (Exception ex) {
                    Timber.v(ex);
                }
            }
            if (vendingHistoryLog.UtrnTransferTime != null) {
                // Stored with the dd MMM yyyy hh:mm:ss a pattern, which displayTokenDetails and
                // checkAndSyncTokenAcceptanceStatusWithServer use to parse it back. A change to
                // the pattern must be made in all three places.
                tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(vendingHistoryLog.UtrnTransferTime, "dd MMM yyyy hh:mm:ss a"));
            }
        } else if (vendingHistoryLog.UtrnStatus == ApiEnums.UtrnTransferStatus.Rejected) {
            // Rejected tokens are left unsynced. Without a reason, the reject code and the status
            // text keep their defaults.
            tokenInfoTable.setIsTokenStatusSyncedToServer(false);
            tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
            if (vendingHistoryLog.RejectionReason != null) {
                tokenInfoTable.setApiRejectCode(vendingHistoryLog.RejectionReason.getValue());
                // The status text is looked up from a string resource named after the rejection
                // enum, such as UTRNREJECTIONREASON_<NAME>. A missing resource yields Message
                // [...] text instead.
                tokenInfoTable.setStatus(getDescriptionByEnum(ApiEnums.UtrnRejectionReason.class.getSimpleName(), vendingHistoryLog.RejectionReason.name()));
            }
        } else if (vendingHistoryLog.UtrnStatus == ApiEnums.UtrnTransferStatus.Pending) {
            tokenInfoTable.setIsTokenStatusSyncedToServer(false);
            tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
            tokenInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
        }
        return AppController.InsertTokenInfo(tokenInfoTable, true);
    }

    /**
     * Saves a locally parsed token as pending and unsynced with counter 0. Amount and currency are
     * copied as given, dateTime becomes the received time, and this path uses the single-argument
     * AppController.InsertTokenInfo, unlike InsertTokenInfo above.
     */
    public static boolean InsertTokenInfoFromParsedTokenDto(@NonNull ParsedTokenDTO parsedTokenDTO, long appRegId, Enums.TokenSource tokenSource, String dateTime, Long localId) {
        Encryption encryption = new Encryption();
        TokenInfoTable tokenInfoTable = new TokenInfoTable();
        tokenInfoTable.setAppRegistrationId(appRegId);
        tokenInfoTable.setLocalId(localId);
        tokenInfoTable.setAmount(parsedTokenDTO.Amount);
        tokenInfoTable.setCurrencyDescription(parsedTokenDTO.Currency);
        tokenInfoTable.setTransactionNumber(parsedTokenDTO.TransactionId);
        tokenInfoTable.setTokenString(parsedTokenDTO.RawToken);
        tokenInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
        tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        tokenInfoTable.setMeterSerialNo(parsedTokenDTO.MeterNo);
        tokenInfoTable.setTokenIssueDate(parsedTokenDTO.IssueDate);
        tokenInfoTable.setSupplyType(parsedTokenDTO.SupplyType);
        tokenInfoTable.setTokenCounter(0);
        tokenInfoTable.setTokenReceiveDateTime(dateTime);
        tokenInfoTable.setTokenSource(tokenSource.getValue());
        tokenInfoTable.setIsTokenStatusSyncedToServer(false);
        tokenInfoTable.setTokenType(parsedTokenDTO.TokenType);
        return AppController.InsertTokenInfo(tokenInfoTable);
    }

    /**
     * Saves or updates an installer's meter-removal job as pending, with the service point number
     * encrypted. A null job is ignored. Status, JobState and SupplyType must be non-null because
     * their values are read directly.
     */
    public static void InsertUpdateMeterRemovalJob(MeterRemovalJob meterRemovalJob, long appRegId, long localId) {
        Encryption encryption = new Encryption();
        if (meterRemovalJob != null) {
            InstallerMeterRemovalTable installerMeterRemoval = new InstallerMeterRemovalTable();
            installerMeterRemoval.setAppRegistrationId(appRegId);
            installerMeterRemoval.setDecommissionUTRN(meterRemovalJob.DecommissionUtrnCode);
            installerMeterRemoval.setJobId(meterRemovalJob.JobID);
            installerMeterRemoval.setJobStatus(meterRemovalJob.Status.getValue());
            installerMeterRemoval.setLastModifiedServerDate(Utils.formatDateTime(meterRemovalJob.LastModifiedDate));
            installerMeterRemoval.setMeterNo(meterRemovalJob.OldMeterNo);
            installerMeterRemoval.setMeterRemovalState(meterRemovalJob.JobState.getValue());
            installerMeterRemoval.setServicePointNo(encryption.encrypt(meterRemovalJob.ServicePointNo));
            installerMeterRemoval.setSettlementUTRN(meterRemovalJob.SettlementUtrnCode);
            installerMeterRemoval.setSupplyType(meterRemovalJob.SupplyType.getValue());
            installerMeterRemoval.setTCN(meterRemovalJob.TCN);
            installerMeterRemoval.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
            installerMeterRemoval.setLocalId(localId);
            AppController.InsertUpdateMeterRemovalJob(installerMeterRemoval);
        }
    }

    /**
     * Saves a refund code issued by the server and marks it processed; saveMeterGeneratedReading
     * stores refund codes read from the meter with this flag false. SupplyType and PaymentMode are
     * optional.
     */
    public static void InsertUpdateRefundTokenInfo(@NonNull RefundCodeLog refundCodeLog, long appRegId, Long localId) {
        Encryption encryption = new Encryption();
        RefundTokenInfoTable refundTokenInfo = new RefundTokenInfoTable();
        refundTokenInfo.setLocalId(localId);
        refundTokenInfo.setAppRegistrationId(appRegId);
        refundTokenInfo.setJobId(refundCodeLog.JobID);
        refundTokenInfo.setRefundAmount(refundCodeLog.Amount);
        refundTokenInfo.setTransactionId(refundCodeLog.TransactionID);
        refundTokenInfo.setToken(refundCodeLog.UtrnCode);
        refundTokenInfo.setRefundIssueDate(refundCodeLog.IssueDate);
        refundTokenInfo.setTransactionDate(refundCodeLog.TransactionDate);
        refundTokenInfo.setMeterNo(refundCodeLog.MeterNo);
        refundTokenInfo.setServicePointNo(encryption.encrypt(refundCodeLog.ServicePointNo));
        refundTokenInfo.setMeterVariantId(refundCodeLog.MeterVariantID);
        if (refundCodeLog.SupplyType != null) {
            refundTokenInfo.setSupplyType(refundCodeLog.SupplyType.getValue());
        }
        if (refundCodeLog.PaymentMode != null) {
            refundTokenInfo.setPaymentMode(refundCodeLog.PaymentMode.getValue());
        }
        refundTokenInfo.setRemarks(refundCodeLog.Remarks);
        refundTokenInfo.setCreditAccountBalance(refundCodeLog.CreditAccountBalance);
        refundTokenInfo.setIsRefundProcessed(true);
        refundTokenInfo.setLastUpdatedOn(Utils.getDate());
        AppController.InsertUpdateRefundTokenInfo(refundTokenInfo);
    }

    /**
     * Compares the balance with the threshold. In HigherCurrency mode they are compared directly.
     * In LowerCurrency mode the balance is first multiplied by the multiplier: for example, 0.75
     * times 100 gives 75, which is at or below a threshold of 100, so the result is true. A null
     * or unmapped mode, any other mode, a null balance or threshold, or unparseable multiplier
     * text all end in false.
     */
    public static boolean IsLowCredit(Double lowCreditThresholdAmt, Double accountBalance, Integer currencyMode, String multiplier) {
        try {
            Timber.v("IsLowCredit");
            if (currencyMode == null) {
                return false;
            }
            ApiEnums.CurrencyMode mode = ApiEnums.CurrencyMode.valueOf(currencyMode);
            Timber.v("currencyMode : %s", mode.name());
            if (mode == ApiEnums.CurrencyMode.HigherCurrency) {
                Timber.v("currentBalance : %s", accountBalance);
                Timber.v("lowCreditAmount : %s", lowCreditThresholdAmt);
                return (accountBalance <= lowCreditThresholdAmt);
            } else if (mode == ApiEnums.CurrencyMode.LowerCurrency) {
                Timber.v("currentBalance : %s", (accountBalance * Double.parseDouble(multiplier)));
                Timber.v("lowCreditAmount : %s", lowCreditThresholdAmt);
                return (accountBalance * Double.parseDouble(multiplier) <= lowCreditThresholdAmt);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return false;
    }

    /**
     * True only when the code equals the value of one of the nine rejection reasons listed here.
     * Any other code, such as the one for an authentication failure, gives false.
     */
    public static boolean IsRejectedTokenAllowedForReEnable(int utrnRejectReasonCode) {
        Integer[] allowedRejectCodes = {ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded.getValue(),
                ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund.getValue(),
                ApiEnums.UtrnRejectionReason.Meter_is_Dormant.getValue(),
                ApiEnums.UtrnRejectionReason.Meter_Is_Already_In_Active_Connection.getValue(),
                ApiEnums.UtrnRejectionReason.Meter_Is_In_Bad_Time_State.getValue(),
                ApiEnums.UtrnRejectionReason.Transaction_Out_Of_Window.getValue(),
                ApiEnums.UtrnRejectionReason.Resource_Busy.getValue(),
                ApiEnums.UtrnRejectionReason.Invalid_MeterTime.getValue(),
                ApiEnums.UtrnRejectionReason.Max_Vend_Limit_Exceeded.getValue()};
        return new ArrayList<>(Arrays.asList(allowedRejectCodes)).contains(utrnRejectReasonCode);
    }

    /**
     * Lower-cases the first letter while keeping any leading non-letters. For example, _Abc
     * appends _ to the result, stops at A with i at 1, then joins a with the rest from index 2 to
     * give _abc. A string whose first letter is already lower case is returned as given. An empty
     * string throws StringIndexOutOfBoundsException at charAt(0).
     */
    public static String LowerCaseFirstLetter(String line) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        char c = line.charAt(i);
        int len = line.length();
        // The loop never moves past the last character, so a string of only non-letters ends with
        // c on its last character. Character.toLowerCase leaves a digit unchanged, so 123 comes
        // back as 123.
        while (i < len - 1 && !Character.isLetter(c)) {
            result.append(c);
            c = line.charAt(++i);
        }
        if (!Character.isLowerCase(c)) {
            c = Character.toLowerCase(c);
            line = result.append(modifyString(c, line, ++i)).toString();
        }
        return line;
    }

    /**
     * i is the index just after the changed letter. At the end of the string, only the letter is
     * returned.
     */
    private static String modifyString(char c, String line, int i) {
        String subLine = "";
        if (i < line.length()) {
            subLine = line.substring(i);
            return c + subLine;
        } else {
            return String.valueOf(c);
        }
    }

    /**
     * Shows the token history for the supply type inside R.id.online_container, so the host
     * activity must contain that view. Electricity uses the token history fragment. Gas opens the
     * gas home fragment with current_task set to Reissue. Any other supply type, like a null
     * input, changes nothing.
     */
    public static void RedirectToTokenHistoryFragment(FragmentActivity context, ApiEnums.SupplyType supplyType) {
        if (context == null || supplyType == null) {
            return;
        }
        switch (supplyType) {
            case Electricity:
                FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.online_container, ConsumerTokenHistoryFragment.newInstance());
                transaction.commit();
                break;
            case Gas:
                transaction = context.getSupportFragmentManager().beginTransaction();
                Fragment tokenHistoryFragment = ConsumerHomeGasFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("current_task", Enums.CurrentTask.Reissue.getValue());
                tokenHistoryFragment.setArguments(bundle);
                transaction.replace(R.id.online_container, tokenHistoryFragment);
                transaction.commit();
                break;
        }
    }

    /**
     * Opens a send-multiple mail intent carrying a device and app summary plus today's and
     * yesterday's log files. When no log file exists, an alert is shown instead. Any failure, such
     * as the FileProvider rejecting a path, is logged and shown as an error prompt.
     */
    public static void ShareLogFiles(Activity context, String userName, String phoneNo) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, " Acme Power App Logs");
            StringBuffer buffer = new StringBuffer();
            buffer.append("-----------------------------------\n");
            buffer.append("Android version: ").append(Build.VERSION.RELEASE).append("\n");
            buffer.append("Device: ").append(Build.DEVICE).append("\n");
            buffer.append("Product: ").append(Build.PRODUCT).append("\n");
            buffer.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
            buffer.append("Brand: ").append(Build.BRAND).append("\n");
            buffer.append("Model: ").append(Build.MODEL).append("\n");
            buffer.append("App Code: ").append(getAppVersionCode()).append("\n");
            buffer.append("App version: ").append(getAppVersionName()).append("\n");
            buffer.append("Environment: ").append("productionTelrarex".toUpperCase()).append("\n");
            if (Constants.IS_MOCK_API) {
                buffer.append("Trial Version: ").append("This app is ONLY for TESTING purpose.").append("\n");
            }
            buffer.append("-----------------------------------\n\n\n");
            buffer.append("\n").append("Sent by Acme Power user ").
                    append(userName).append(" with mobile number: ").append(phoneNo);
            emailIntent.putExtra(Intent.EXTRA_TEXT, (Serializable) buffer);
            emailIntent.setType("message/rfc822");

            List<String> filePathCollection = GetLogFilePathCollection(true);
            if (filePathCollection != null && filePathCollection.size() > 0) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < filePathCollection.size(); i++) {
                    File fileIn = new File(filePathCollection.get(i));
                    if (fileIn.exists()) {
                        // setReadable(true, false) grants read permission to everyone, not only
                        // the owner. The result is only logged, so a false value does not stop the
                        // attachment.
                        boolean readable = fileIn.setReadable(true, false);
                        Timber.v("Is file readable : %s", readable);
                        // The authority must match a FileProvider declared in the manifest whose
                        // paths cover the log folder. Otherwise getUriForFile throws
                        // IllegalArgumentException, and the catch shows the share error.
                        Uri u = FileProvider.getUriForFile(
                                context,
                                "com.zalberel.nbpdcl.provider",
                                fileIn);
                        uris.add(u);
                    }
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(emailIntent, 0);
                ResolveInfo resolveInfo = null;
                // Keeps the last activity whose package or class name matches the strings below
                // and pins the intent to it. With no match, the chooser offers every app that
                // accepts the intent.
                for (ResolveInfo info : resInfoList) {
                    if (info.activityInfo.packageName.contains(".gm.") ||
                            info.activityInfo.name.toLowerCase().contains("gmail")) {
                        resolveInfo = info;
                    }
                }
                if (resolveInfo != null) {
                    emailIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } else {
                Shared.showAlertDialog(context, context.getString(R.string.error_no_log_files));
            }
        } catch (Exception ex) {
            Timber.e(ex);
            Shared.displayErrorPrompt(context, context.getString(R.string.error_share_log));
        }
    }

    /**
     * Checks installer launch parameters. A Task is required, while a blank meter number or a
     * blank service point number is accepted. A non-blank meter number must make
     * isMeterSerialNumberValid true, and a non-blank service point number must make
     * isServicePointNumberInValid false; the two helpers test in opposite senses.
     */
    public static boolean ValidateInstallerParameters(InstallerParametersDTO installerParametersDTO) {
        if (installerParametersDTO == null) {
            return false;
        }
        if (installerParametersDTO.Task == null) {
            return false;
        }
        if (!isNullOrEmpty(installerParametersDTO.MeterNo) && !Utils.isMeterSerialNumberValid(installerParametersDTO.MeterNo)) {
            return false;
        }
        if (!isNullOrEmpty(installerParametersDTO.ServicePointNo) && Utils.isServicePointNumberInValid(installerParametersDTO.ServicePointNo)) {
            return false;
        }
        return true;
    }

    /**
     * Adds a meter to the running alert service's pending list unless it is already listed. When
     * the service is not running, startBeaconService starts it with every registered consumer
     * whose RunAlertService flag is set. meterNo itself is not passed on, so it is included only
     * if its stored consumer has that flag.
     */
    public static void addMeterToBeaconService(Context context, String meterNo) {
        if (isNullOrEmpty(meterNo)) {
            return;
        }
        if (isBeaconServiceRunning(MeterAlertService.class, context)) {
            if (MeterAlertService.getMeterNumberList() != null && MeterAlertService.getMeterNumberList().contains(meterNo)) {
                Timber.v("%s is already in the beacon service list", meterNo);
            } else {
                MeterAlertService.modifyPendingMeterList(meterNo, true);
            }
        } else {
            startBeaconService(context);
        }
    }

    /**
     * Chooses the first screen after launch and clears the task behind it. A stored app user
     * selects a dashboard by user type. With no stored app user, a stored LTCT consumer with a
     * nonzero consumerid goes to fingerprint authentication or to its dashboard, depending on the
     * TOUCH_ID_FLAG preference. Otherwise, a stored customer with a user name goes to
     * AppLaunchActivity, and anyone else goes to the login screen.
     */
    public static void callModuleNextActivity(Activity activity, PushNotificationDTO pushNotificationDTO) {
        Intent intent = null;
        appUserDTO = DBHelper.GetAppUser();
        if (appUserDTO != null) {
            switch (appUserDTO.appUserType) {
                case Installer:
                    intent = new Intent(activity, InstallerDashboardActivity.class);
                    // Push title and message are forwarded only when isPushNotificationReceived is
                    // set. Offline consumers and the login screen never receive them.
                    if (pushNotificationDTO != null && pushNotificationDTO.isPushNotificationReceived) {
                        intent.putExtra("title", pushNotificationDTO.title);
                        intent.putExtra("message", pushNotificationDTO.message);
                    }
                    break;
                case OfflineConsumer:
                    intent = new Intent(activity, OfflineConsumerDashboardActivity.class);
                    break;
                case RegisteredConsumer:
                case SecondaryConsumer:
                    // For the ZalbeRel package, fingerprint authentication comes first when
                    // TOUCH_ID_FLAG is set.
                    if (Utils.isPackageZalbeRel(activity)) {
                        if (TelrarexSharedPreferenceHelper.getInstance(activity)
                                .getValueBoolean("TOUCH_ID_FLAG")) {
                            intent = new Intent(activity, FingerAuthenticationActivity.class);
                        } else {
                            intent = new Intent(activity, TelrarexDashboardActivity.class);
                        }
                    } else {
                        intent = new Intent(activity, OnlineConsumerDashboardActivity.class);
                    }
                    if (pushNotificationDTO != null && pushNotificationDTO.isPushNotificationReceived) {
                        intent.putExtra("title", pushNotificationDTO.title);
                        intent.putExtra("message", pushNotificationDTO.message);
                    }
                    break;
                case Unknown:
                    intent = new Intent(activity, LoginConsumerActivitySumo.class);
                    break;
                default:
                    intent = null;
                    break;
            }
        } else if (TelrarexSharedPreferenceHelper.getInstance(activity)
                .getLTCTUser("LTCT_CONSUMER_INFO") != null &&
                TelrarexSharedPreferenceHelper.getInstance(activity)
                        .getLTCTUser("LTCT_CONSUMER_INFO").consumerid != 0) {
            if (TelrarexSharedPreferenceHelper.getInstance(activity)
                    .getValueBoolean("TOUCH_ID_FLAG")) {
                intent = new Intent(activity, FingerAuthenticationActivity.class);
            } else {
                intent = new Intent(activity, TelrarexDashboardActivity.class);
            }
        } else {
            IxriniaCustomerInfoTable ixriniaCustomerInfoTable = com.gartenix.liberty.online.Comms.DBHelper.GetDBCostumerModel();

            if (ixriniaCustomerInfoTable != null
                    && ixriniaCustomerInfoTable.getUserName() != null
                    && !ixriniaCustomerInfoTable.getUserName().isEmpty()) {
                // parseInt throws NumberFormatException for a missing or non-numeric feature flag,
                // and nothing here catches it.
                if (Integer.parseInt(ixriniaCustomerInfoTable.getFeatureFlag()) == Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                    intent = new Intent(activity, AppLaunchActivity.class);
                } else {
                    intent = new Intent(activity, AppLaunchActivity.class);
                }
            } else {
                intent = new Intent(activity, LoginConsumerActivitySumo.class);
            }
        }
        // setFlags first replaces any existing flags. NEW_TASK with CLEAR_TASK removes every
        // activity in the task, so the target becomes its root, and finish() below closes the
        // caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts the target on top of the current task without extras and leaves the caller running.
     */
    public static void callNextActivity(Activity activity, Class<?> targetClass) {
        callNextActivity(activity, targetClass, false, null);
    }

    /**
     * On a new background thread, reports to the server whether each pending vend token was
     * accepted by the meter. A token is sent only if its type is in allowSyncingForTokenType and
     * it has an issue date. Each request carries the transaction number and issue date, the
     * transfer time for accepted tokens, and any stored updated balance converted by the currency
     * mode. One exception anywhere ends the whole loop, so the remaining tokens are not sent in
     * that call.
     */
    public static void checkAndSyncTokenAcceptanceStatusWithServer(final Context context,
                                                                   final long appRegId,
                                                                   final String phoneNo,
                                                                   final boolean showErrorMessage) {
        new Thread() {
            public void run() {
                try {
                    List<TokenInfoTable> pendingSyncTokenList = AppController.GetPendingRecordFoundForTokenStatusSyncingToServer(appRegId);
                    Timber.v("in checkAndSyncTokenAcceptanceStatusWithServer");
                    if (pendingSyncTokenList != null && pendingSyncTokenList.size() > 0) {
                        Timber.v("Pending List size is===" + pendingSyncTokenList.size());
                        for (TokenInfoTable token : pendingSyncTokenList) {
                            // Tokens of other types, or without an issue date, are skipped without
                            // any log entry.
                            if (token.getTokenType() != null && allowSyncingForTokenType.contains(token.getTokenType())
                                    && token.getTokenIssueDate() != null) {
                                AppUtrnTransferStatusRequest vendUtrnCodeTransferRequest = new AppUtrnTransferStatusRequest();
                                vendUtrnCodeTransferRequest.setAppRegistrationID(appRegId);
                                vendUtrnCodeTransferRequest.setPhoneNo(phoneNo);
                                vendUtrnCodeTransferRequest.TransactionID = token.getTransactionNumber();
                                vendUtrnCodeTransferRequest.IssueDate = token.getTokenIssueDate();
                                if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                                    Timber.v("Token is accepted by meter");
                                    if (!Shared.isNullOrEmpty(token.getTransactionDateTime())) {
                                        // Parsed with the same pattern that InsertTokenInfo uses
                                        // to store TransactionDateTime.
                                        vendUtrnCodeTransferRequest.UtrnTransferTime = DateUtil.stringToDate(token.getTransactionDateTime(), "dd MMM yyyy hh:mm:ss a");
                                    }
                                }
                                if (!Shared.isNullOrEmpty(token.getUpdatedAccountBalance())) {
                                    ApiEnums.CurrencyMode currencyMode = GetSupplierDefaultCurrencyModeByAppRegId(appRegId);
                                    if (currencyMode != null && currencyMode == ApiEnums.CurrencyMode.LowerCurrency) {
                                        Double currencyMultiplier = GetSupplierCurrencyMultiplierByAppRegId(appRegId);
                                        if (currencyMultiplier != null) {
                                            // Reverses the division in InsertTokenInfo: a stored
                                            // 123.45 with multiplier 100 is sent as 12345.0, up to
                                            // floating-point rounding. HigherCurrency sends the
                                            // stored value, and an unknown mode or multiplier
                                            // sends no balance.
                                            vendUtrnCodeTransferRequest.AccountBalance = Double.valueOf(token.getUpdatedAccountBalance()) * currencyMultiplier;
                                        }
                                    } else if (currencyMode != null && currencyMode == ApiEnums.CurrencyMode.HigherCurrency) {
                                        vendUtrnCodeTransferRequest.AccountBalance = Double.valueOf(token.getUpdatedAccountBalance());
                                    }
                                }
                                // Acceptance covers two fixed message texts and the toString text
                                // of the success flag and both duplicate flags, in line with
                                // AllowNextToken, where a duplicate counts as delivered. Any other
                                // status, including null, is reported as rejected.
                                if ("Token(s) accepted.".equals(token.getStatus())
                                        || "Token(s) rejected due to duplicate token.".equals(token.getStatus())
                                        || TokenTransferBitMask.Transaction_Successful.toString().equals(token.getStatus())
                                        || TokenTransferBitMask.Duplicate_Transaction_Engineering.toString().equals(token.getStatus())
                                        || TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString().equals(token.getStatus())) {
                                    vendUtrnCodeTransferRequest.IsUtrnAcceptedByMeter = true;
                                } else {
                                    // The stored reject code is mapped first. A status containing
                                    // the localized comms_error text overrides it with
                                    // Communication_Error.
                                    vendUtrnCodeTransferRequest.RejectionReason = ApiEnums.UtrnRejectionReason.valueOf(token.getApiRejectCode());
                                    if (token.getStatus() != null && token.getStatus().contains(context.getString(R.string.comms_error))) {
                                        vendUtrnCodeTransferRequest.RejectionReason = ApiEnums.UtrnRejectionReason.Communication_Error;
                                    }
                                    vendUtrnCodeTransferRequest.IsUtrnAcceptedByMeter = false;
                                }
                                Timber.v("SubmitVendUtrnCodeTransferResponse : %s", vendUtrnCodeTransferRequest.TransactionID);
                                // Each token is submitted with its own request, in list order.
                                AppController.SubmitVendUtrnCodeTransferResponse(context, vendUtrnCodeTransferRequest, showErrorMessage);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }.start();
    }

    /**
     * Starts the alert service if needed. startBeaconService itself skips the start when the
     * service is already running.
     */
    public static void checkBeaconService(Context context) {
        startBeaconService(context);
    }

    /**
     * Asks for confirmation before closing. On yes, for an Activity context, the keyboard is
     * hidden, the task is removed, the affinity is finished and the process ends with
     * System.exit(0); a non-Activity context does nothing. No only closes the dialog.
     */
    public static void closeApp(final Context context) {
        Runnable positiveCallback = new Runnable() {
            public void run() {
                try {
                    if (context instanceof Activity) {
                        hideKeyBoard(context);
                        Timber.v("finishAndRemoveTask()");
                        ((Activity) context).finishAndRemoveTask();
                        Timber.v("System.exit()");
                        ((Activity) context).finishAffinity();
                        System.exit(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Yes and No labels, with the negative button shown and the dialog not cancelable. No has
        // no callback.
        Shared.showAlertDialog(context, context.getString(R.string.closeAppPrompt), context.getString(R.string.yes), context.getString(R.string.no),
                true, false, positiveCallback, null);
    }

    /**
     * Reads a token rejection from a raw meter response held as hex text. The result starts with
     * the generic rejection text and a null reason. Codes 101 to 114 and 121 get their reason from
     * getRejectionReasonByFreedomReasonCode and keep the generic text, and code 255 means the
     * reason is text inside buffer that must be searched for. Any other code, and any exception
     * such as a too-short initialString, leaves the defaults.
     */
    public static UtrnRejectionDTO computeReasonCode(String initialString, String buffer, Context context) {
        UtrnRejectionDTO dto = new UtrnRejectionDTO();
        dto.RejectionReasonString = context.getString(R.string.rejectedReasonGeneric) + ".";
        dto.UtrnRejectionReason = null;
        try {
            // Status code is the second byte of the response
            int reason = (int) Utils.hexToDecimal(initialString.substring(2, 4));

            // Only these codes are interpreted. Any other response code returns the generic text
            // with a null reason.
            if (((reason >= 101 && reason <= 114) || reason == 121 || reason == 255)) {
                if (reason == 255) {
                    // The reason text follows the header in the buffer and is terminated by 0D
                    boolean found = false;

                    // Each pass reads the text starting ten hex characters after the start of the
                    // last copy of initialString. The loop stops once a known phrase is found, the
                    // buffer is empty, or no copy of initialString is left.
                    while (!found && !buffer.isEmpty() && buffer.lastIndexOf(initialString) >= 0) {
                        String reasonStr = buffer.substring(buffer.lastIndexOf(initialString) + 10);
                        // The hex before the first 0D is decoded, reversed and trimmed; for
                        // example, decoded text etacilpud reverses to duplicate.
                        // returnReasonStringFromBufferValue keeps the text only if it is one of
                        // four known phrases, and otherwise returns it empty.
                        if (reasonStr.contains("0D")) {
                            int startIndex = 0;
                            int endIndex = reasonStr.indexOf("0D");
                            String reasonHex = reasonStr.substring(startIndex, endIndex);
                            reasonStr = Utils.HexToString(reasonHex);
                            reasonStr = Utils.reverseString(reasonStr);
                            reasonStr = reasonStr.trim();

                            reasonStr = returnReasonStringFromBufferValue(reasonStr);
                            dto.RejectionReasonString = reasonStr;

                            if (dto.RejectionReasonString.isEmpty()) {
                                // No known phrase: every copy of that hex plus 0D is removed, and
                                // when nothing follows the last header any more, the buffer is cut
                                // before that header so the next pass reads the previous copy.
                                // replaceAll takes a regex, but hex digits contain no special
                                // characters, so the match is literal.
                                buffer = buffer.replaceAll(reasonHex + "0D", "");
                                String subStrg = buffer.substring(buffer.lastIndexOf(initialString) + 10);
                                if (subStrg.isEmpty()) {
                                    buffer = buffer.substring(0, buffer.lastIndexOf(initialString));
                                }
                            } else {
                                found = true;
                            }
                        } else {
                            // Without 0D the remaining text is removed in the same way, trimming
                            // the buffer back toward earlier responses.
                            buffer = buffer.replaceAll(reasonStr, "");
                            String subStrg = buffer.substring(buffer.lastIndexOf(initialString) + 10);
                            if (subStrg.isEmpty()) {
                                buffer = buffer.substring(0, buffer.lastIndexOf(initialString));
                            }
                        }
                    }

                    if (found) {
                        // convertOnlyASCII filters the found phrase. Duplicate and CREDIT HI get
                        // their own messages and reasons. Other phrases, such as incorrect, give
                        // the generic wording plus the lower-case phrase and token., with a null
                        // reason. A phrase emptied by the filter falls back to the generic text
                        // with reason Unknown.
                        dto.RejectionReasonString = Utils.convertOnlyASCII(dto.RejectionReasonString);
                        if (!dto.RejectionReasonString.isEmpty()) {
                            if (dto.RejectionReasonString.equalsIgnoreCase("duplicate")) {
                                dto.RejectionReasonString = context.getString(R.string.reason102);
                                dto.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed;
                            } else if (dto.RejectionReasonString.equalsIgnoreCase("CREDIT HI")) {
                                dto.RejectionReasonString = context.getString(R.string.reason107);
                                dto.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
                            } else {
                                dto.RejectionReasonString = context.getString(R.string.reasonGeneric) + " " + dto.RejectionReasonString.toLowerCase() + " token.";
                            }
                        } else {
                            dto.RejectionReasonString = context.getString(R.string.rejectedReasonGeneric) + ".";
                            dto.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Unknown;
                        }
                    }
                } else {
                    // Codes other than 255 keep the generic rejection text; only the reason enum
                    // is set.
                    dto.UtrnRejectionReason = getRejectionReasonByFreedomReasonCode(reason);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Replaces the currency code INR, ignoring case and surrounding spaces, with the single
     * character given in the escape. Any other value, including null, is returned unchanged.
     */
    public static String convertCurrencySymbolToUniversalSymbolicRepresentation(String currencySymbol) {
        if (!isNullOrEmpty(currencySymbol) && currencySymbol.trim().equalsIgnoreCase("INR")) {
            return "\u20B9";
        } else return currencySymbol;
    }

    /**
     * Dismisses the progress dialog on the UI thread when dialogs are enabled and the Activity is
     * not finishing. The field keeps pointing at the dismissed dialog until the next
     * showProgressMessage replaces it.
     */
    public static void dismissProgressMessage(final Context context) {
        try {
            if (isGUI && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to fetch meter details. The positive button shows progress and calls
     * AppController.FetchCurrentConsumerDetailsFromServer with the given callback, or shows a
     * no-internet alert when offline. Cancel does nothing more.
     */
    public static void displayConsumerAlertDialogWithGetMeterInfo(final Activity activity, String title, final IAnonymousCallback<Boolean, MobileAppData> callback) {
        Shared.showAlertDialog(activity, title, activity.getString(R.string.get_meter_key),
                activity.getString(R.string.cancel), true, false, new Runnable() {
                    public void run() {
                        if (Utils.isNetworkAvailable(activity)) {
                            Shared.showProgressMessage(activity, activity.getString(R.string.progress_get_meter_info));
                            AppController.FetchCurrentConsumerDetailsFromServer(activity, callback);
                        } else {
                            Shared.showAlertDialog(activity, activity.getString(R.string.no_internet_meter_details));
                        }
                    }
                }, null);
    }

    /**
     * Shows an OK/Cancel confirmation in its own local dialog, so showAlert does not replace it
     * and isGUI does not gate it. It does not post to the UI thread, so callers must already be on
     * it. Both buttons dismiss the progress dialog, but only OK calls back, passing null. An empty
     * message keeps the layout's default text.
     */
    public static void displayCriticalConfirmation(final Context context, String message, final IAnonymousCallback<Void, Void> callback) {
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.prompt_critical_confirmation, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            TextView tvMessage = (TextView) promptsView.findViewById(R.id.tv_message);
            if (message != null && !message.isEmpty()) {
                tvMessage.setText(message);
            }
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Shared.dismissProgressMessage(context);
                                    callback.execute(null);
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Shared.dismissProgressMessage(context);
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            try {
                Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button bnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                bnPositive.setAllCaps(false);
                bnNegative.setAllCaps(false);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Error prompt with no action after OK.
     */
    public static void displayErrorPrompt(final Context context, String message) {
        displayErrorPrompt(context, message, null);
    }

    /**
     * Asks for a refund code. Process passes the entered text, which may be empty, to
     * refundCallback, and Cancel closes without calling back. The view text_refund_token must be a
     * SumoEditText, or the cast throws before any dialog is shown.
     */
    public static void displayManualRefundCodePopup(final Activity activity, final IAnonymousCallback<Void, String> refundCallback) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.prompt_enter_refund_code, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        SumoEditText etRefundToken = (SumoEditText) promptsView.findViewById(R.id.text_refund_token);
        alertDialogBuilder
                .setTitle(activity.getString(R.string.label_manual_refund_token))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.btn_process),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                refundCallback.execute(Objects.requireNonNull(etRefundToken.getText()).toString());
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        try {
            Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button bnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            bnPositive.setAllCaps(false);
            bnNegative.setAllCaps(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a meter-reset token's issue time, display token and status. A null currentUtility
     * throws in the first switch and the catch logs it, so no dialog appears. The status code
     * picks the section. Accepted shows the accept message and the sent-to-meter time, and Clear
     * and Pending hide the details. Rejected shows the reason text when its code is nonzero, and
     * Partially_Accepted only sets the color.
     */
    public static void displayMeterResetTokenDetails(Context context, MeterResetTokenInfoTable meterResetTokenInfoTable, String dateFormatString, ApiEnums.SupplyType currentUtility) {
        if (meterResetTokenInfoTable != null) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_meterreset_token_details, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                LinearLayout llHeader = (LinearLayout) promptsView.findViewById(R.id.ll_header);
                TextView tvTimestamp = (TextView) promptsView.findViewById(R.id.text_issued_timestamp);
                TextView tvVend = (TextView) promptsView.findViewById(R.id.text_vend);
                RelativeLayout rlRechargeDetails = (RelativeLayout) promptsView.findViewById(R.id.rl_recharge_history);
                TextView tvRechargeTimestamp = (TextView) promptsView.findViewById(R.id.text_recharge_timestamp);
                TextView tvStatus = (TextView) promptsView.findViewById(R.id.text_status);


                switch (currentUtility) {
                    case Electricity:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_e));
                        break;
                    case Gas:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_g));
                        break;
                }

                if (meterResetTokenInfoTable.getIssueDate() != null) {
                    tvTimestamp.setText(Utils.formatDateTime(meterResetTokenInfoTable.getIssueDate(), dateFormatString));
                }
                tvVend.setText(Utils.getDisplayToken(meterResetTokenInfoTable.getToken()));

                switch (Enums.TokenTransactionStatus.valueOf(meterResetTokenInfoTable.getTransactionStatus())) {
                    case Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        tvStatus.setText(context.getString(R.string.tokenAcceptMsg));
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.successColor));
                        if (meterResetTokenInfoTable.getSentToMeterDate() != null) {
                            tvRechargeTimestamp.setText(Utils.formatDateTime(meterResetTokenInfoTable.getSentToMeterDate(), dateFormatString));
                        }
                        break;
                    case Clear:
                    case Pending:
                        rlRechargeDetails.setVisibility(View.GONE);
                        break;
                    case Rejected:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        if (meterResetTokenInfoTable.getTokenRejectCode() != 0) {
                            try {
                                tvStatus.setText(getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(),
                                        ApiEnums.UtrnRejectionReason.valueOf(meterResetTokenInfoTable.getTokenRejectCode()).name()));
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                        }
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                        break;
                    case Partially_Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
                        break;
                }

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Shows the allowed vend amount: the caption, minimum and maximum, a resolution row when
     * resolution is set, and a range table when the list is non-empty. getVendLimits fills only
     * one of the last two. The minimum text, which is empty when minLimit is null, is also passed
     * to VendAmountRangeAdapter. OK also dismisses the progress dialog.
     */
    public static void displayNumericRangeInfoPrompt(final Context context, AppVendAmountInfoDTO appVendAmountInfoDTO) {
        if (appVendAmountInfoDTO != null && context != null) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.prompt_numeric_range, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                TextView tvCaption = (TextView) promptsView.findViewById(R.id.tv_caption);
                TextView tvMinValue = (TextView) promptsView.findViewById(R.id.tv_min_value);
                TextView tvMaxValue = (TextView) promptsView.findViewById(R.id.tv_max_value);
                TextView tvResValue = (TextView) promptsView.findViewById(R.id.tv_res_value);
                TableRow tbResRow = (TableRow) promptsView.findViewById(R.id.tr_res);
                LinearLayout llHeaderRange = (LinearLayout) promptsView.findViewById(R.id.ll_header_range);
                RecyclerView rvAmountRange = (RecyclerView) promptsView.findViewById(R.id.range_recycler_view);

                if (!Shared.isNullOrEmpty(appVendAmountInfoDTO.caption)) {
                    tvCaption.setText(appVendAmountInfoDTO.caption);
                }
                String minLimitStr = "";
                if (appVendAmountInfoDTO.minLimit != null) {
                    minLimitStr = BigDecimal.valueOf(appVendAmountInfoDTO.minLimit).toPlainString();
                    tvMinValue.setText(minLimitStr);
                }
                if (appVendAmountInfoDTO.maxLimit != null) {
                    tvMaxValue.setText(BigDecimal.valueOf(appVendAmountInfoDTO.maxLimit).toPlainString());
                }
                if (appVendAmountInfoDTO.resolution == null) {
                    tbResRow.setVisibility(View.GONE);
                } else {
                    tbResRow.setVisibility(View.VISIBLE);
                    tvResValue.setText(BigDecimal.valueOf(appVendAmountInfoDTO.resolution).toPlainString());
                }

                if (appVendAmountInfoDTO.appVendAmountRangeDTOList != null && appVendAmountInfoDTO.appVendAmountRangeDTOList.size() > 0) {
                    llHeaderRange.setVisibility(View.VISIBLE);
                    rvAmountRange.setVisibility(View.VISIBLE);
                    rvAmountRange.setLayoutManager(new LinearLayoutManager(context));
                    rvAmountRange.setAdapter(new VendAmountRangeAdapter(appVendAmountInfoDTO.appVendAmountRangeDTOList, minLimitStr));
                } else {
                    llHeaderRange.setVisibility(View.GONE);
                    rvAmountRange.setVisibility(View.GONE);
                }

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Shared.dismissProgressMessage(context);
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Shows a recharge record. The status color is the success color for an accepted code, or for
     * a status equal to the accept message ignoring case. It is the error color for a rejected
     * code or a status containing rejected, and the secondary orange for partial acceptance. In
     * every other case the layout's default color stays.
     */
    public static void displayRechargeDetails(Context context, RechargeInfoTable rechargeInfoTable, String dateFormatString) {
        if (rechargeInfoTable != null) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_recharge_history, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                TextView tvVend = (TextView) promptsView.findViewById(R.id.text_vend);
                TextView tvTimestamp = (TextView) promptsView.findViewById(R.id.text_timestamp);
                TextView tvStatus = (TextView) promptsView.findViewById(R.id.text_status);
                tvVend.setText(Utils.getDisplayToken(rechargeInfoTable.getToken()));

                if (rechargeInfoTable.getTokenSentDateTime() != null) {
                    tvTimestamp.setText(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), dateFormatString));
                }
                tvStatus.setText(rechargeInfoTable.getStatus());
                if (rechargeInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()
                        || rechargeInfoTable.getStatus().equalsIgnoreCase(context.getString(R.string.tokenAcceptMsg))) {
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.successColor));
                } else if (rechargeInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                        || (!isNullOrEmpty(rechargeInfoTable.getStatus()) && rechargeInfoTable.getStatus().toLowerCase().contains("rejected"))) {
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                } else if (rechargeInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
                }
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Picks how a refund is paid. A null or empty list calls back with null, and a single mode
     * calls back with that mode, both without a dialog. Several modes show a list labelled from
     * TRANSACTIONPAYMENTMODE_<NAME> resources with the first row checked. Tapping any row, even
     * the checked one, closes the list and calls back at once. Cancel dismisses the progress
     * dialog and never calls back.
     */
    public static void displayRefundCodePaymentOptions(final Activity activity,
                                                       final List<ApiEnums.TransactionPaymentMode> supportedPaymentMode,
                                                       final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> callback) {
        try {
            if (supportedPaymentMode == null) {
                callback.execute(null);
            } else if (supportedPaymentMode.size() > 1) {
                String[] data = new String[supportedPaymentMode.size()];
                int i = 0;
                for (ApiEnums.TransactionPaymentMode p : supportedPaymentMode) {
                    data[i] = getDescriptionByEnum(activity, ApiEnums.TransactionPaymentMode.class.getSimpleName(), p.toString());
                    i++;
                }
                alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(activity.getString(R.string.select_refund_payment_mode));
                alertDialogBuilder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                        callback.execute(supportedPaymentMode.get(position));
                    }
                });
                alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Shared.dismissProgressMessage(activity);
                    }
                });
                Dialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else if (supportedPaymentMode.size() == 1) {
                callback.execute(supportedPaymentMode.get(0));
            } else {
                callback.execute(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same status handling as displayMeterResetTokenDetails, but with the token history layout and
     * no sent-to-meter time.
     */
    public static void displayRetainRefundTokenDetails(Context context, RetainTokenInfoTable retainTokenInfoTable, String dateFormatString, ApiEnums.SupplyType currentUtility) {
        if (retainTokenInfoTable != null) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_token_history, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                LinearLayout llHeader = (LinearLayout) promptsView.findViewById(R.id.ll_header);
                TextView tvTimestamp = (TextView) promptsView.findViewById(R.id.text_issued_timestamp);
                TextView tvVend = (TextView) promptsView.findViewById(R.id.text_vend);
                RelativeLayout rlRechargeDetails = (RelativeLayout) promptsView.findViewById(R.id.rl_recharge_history);
                TextView tvStatus = (TextView) promptsView.findViewById(R.id.text_status);


                switch (currentUtility) {
                    case Electricity:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_e));
                        break;
                    case Gas:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_g));
                        break;
                }

                if (retainTokenInfoTable.getIssueDate() != null) {
                    tvTimestamp.setText(Utils.formatDateTime(retainTokenInfoTable.getIssueDate(), dateFormatString));
                }
                tvVend.setText(Utils.getDisplayToken(retainTokenInfoTable.getToken()));

                switch (Enums.TokenTransactionStatus.valueOf(retainTokenInfoTable.getTransactionStatus())) {
                    case Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        tvStatus.setText(context.getString(R.string.tokenAcceptMsg));
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.successColor));
                        break;
                    case Clear:
                    case Pending:
                        rlRechargeDetails.setVisibility(View.GONE);
                        break;
                    case Rejected:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        if (retainTokenInfoTable.getTokenRejectCode() != 0) {
                            try {
                                tvStatus.setText(getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(),
                                        ApiEnums.UtrnRejectionReason.valueOf(retainTokenInfoTable.getTokenRejectCode()).name()));
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                        }
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                        break;
                    case Partially_Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
                        break;
                }

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Success prompt with no action after OK.
     */
    public static void displaySuccessPrompt(final Context context, String message) {
        displaySuccessPrompt(context, message, null);
    }

    /**
     * Lists each consumer session by display title, on the UI thread. Unlike the payment and
     * supply-type pickers, it shows the list even for a single entry, and an empty input shows an
     * empty list. Tapping a row closes the dialog and calls back with that session. Cancel
     * dismisses the progress dialog without calling back.
     */
    public static void displaySupplierAndSupplyTypeOptions(final Activity activity,
                                                           final List<ConsumerAppDTO> consumerAppDTOList,
                                                           final IAnonymousCallback<Void, ConsumerAppDTO> callback) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String[] data = new String[consumerAppDTOList.size()];
                            int i = 0;
                            for (ConsumerAppDTO p : consumerAppDTOList) {
                                data[i] = p.getDisplayTitle();
                                i++;
                            }
                            alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle(activity.getString(R.string.select_supplier_supply_type));
                            alertDialogBuilder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    dialog.dismiss();
                                    callback.execute(consumerAppDTOList.get(position));
                                }
                            });
                            alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Shared.dismissProgressMessage(activity);
                                }
                            });
                            Dialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same picker as displaySupplierAndSupplyTypeOptions, labelled by SupplierName and returning
     * the chosen ConsumerAppUserInfo.
     */
    public static void displaySupplierOptions(final Activity activity,
                                              final List<ConsumerAppUserInfo> appUserInfoList,
                                              final IAnonymousCallback<Void, ConsumerAppUserInfo> callback) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String[] data = new String[appUserInfoList.size()];
                            int i = 0;
                            for (ConsumerAppUserInfo p : appUserInfoList) {
                                data[i] = p.SupplierName;
                                i++;
                            }
                            alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle(activity.getString(R.string.select_supplier));
                            alertDialogBuilder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    dialog.dismiss();
                                    callback.execute(appUserInfoList.get(position));
                                }
                            });
                            alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Shared.dismissProgressMessage(activity);
                                }
                            });
                            Dialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a supply-control token the way displayMeterResetTokenDetails shows a reset token, and
     * adds labels for its operation and mode.
     */
    public static void displaySupplyControlTokenDetails(Context context, SupplyControlTokenInfoTable supplyControlTokenInfo, String dateFormatString, ApiEnums.SupplyType currentUtility) {
        if (supplyControlTokenInfo != null) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_supply_control_token_details, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                LinearLayout llHeader = (LinearLayout) promptsView.findViewById(R.id.ll_header);
                TextView tvTimestamp = (TextView) promptsView.findViewById(R.id.text_issued_timestamp);
                TextView tvVend = (TextView) promptsView.findViewById(R.id.text_vend);
                TextView tvOpType = (TextView) promptsView.findViewById(R.id.text_op_type);
                TextView tvMode = (TextView) promptsView.findViewById(R.id.text_mode);
                RelativeLayout rlRechargeDetails = (RelativeLayout) promptsView.findViewById(R.id.rl_recharge_history);
                TextView tvRechargeTimestamp = (TextView) promptsView.findViewById(R.id.text_recharge_timestamp);
                TextView tvStatus = (TextView) promptsView.findViewById(R.id.text_status);


                switch (currentUtility) {
                    case Electricity:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_e));
                        break;
                    case Gas:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_g));
                        break;
                }

                if (supplyControlTokenInfo.getIssueDate() != null) {
                    tvTimestamp.setText(Utils.formatDateTime(supplyControlTokenInfo.getIssueDate(), dateFormatString));
                }
                tvVend.setText(Utils.getDisplayToken(supplyControlTokenInfo.getToken()));
                // The labels sit in their own try, so an operation or mode code that cannot be
                // labelled leaves the remaining label fields as laid out, while the dialog still
                // opens.
                try {
                    ApiEnums.SupplyControlOperationType supplyControlOpType = ApiEnums.SupplyControlOperationType.valueOf(supplyControlTokenInfo.getOperationType());
                    tvOpType.setText(getDescriptionByEnum(context, ApiEnums.SupplyControlOperationType.class.getSimpleName(), supplyControlOpType.toString()));
                    ApiEnums.SupplyControlMode supplyControlMode = ApiEnums.SupplyControlMode.valueOf(supplyControlTokenInfo.getMode());
                    tvMode.setText(getDescriptionByEnum(context, ApiEnums.SupplyControlMode.class.getSimpleName(), supplyControlMode.toString()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                switch (Enums.TokenTransactionStatus.valueOf(supplyControlTokenInfo.getTransactionStatus())) {
                    case Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        tvStatus.setText(context.getString(R.string.tokenAcceptMsg));
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.successColor));
                        if (supplyControlTokenInfo.getSentToMeterDate() != null) {
                            tvRechargeTimestamp.setText(Utils.formatDateTime(supplyControlTokenInfo.getSentToMeterDate(), dateFormatString));
                        }
                        break;
                    case Clear:
                    case Pending:
                        rlRechargeDetails.setVisibility(View.GONE);
                        break;
                    case Rejected:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        if (supplyControlTokenInfo.getTokenRejectCode() != 0) {
                            try {
                                tvStatus.setText(getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(),
                                        ApiEnums.UtrnRejectionReason.valueOf(supplyControlTokenInfo.getTokenRejectCode()).name()));
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                        }
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                        break;
                    case Partially_Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
                        break;
                }

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Builds the supply type names allowed by supportedSupply and hands them to the list overload
     * on the UI thread. A null or finishing activity shows nothing.
     */
    public static void displaySupplyTypeOptions(final Activity activity,
                                                final ApiEnums.SupportedSupply supportedSupply,
                                                final IAnonymousCallback<Void, ApiEnums.SupplyType> callback) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            List<String> supplyTypeNames = getSupportedSupplyTypeList(supportedSupply);
                            Shared.displaySupplyTypeOptions(activity, supplyTypeNames, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a vend token's details. Blank currency texts become empty strings, so they print as
     * nothing. Received and transaction times are stored with the dd MMM yyyy hh:mm:ss a pattern
     * and are reformatted to dateFormatString here. Rejected tokens show their reason text, and
     * partially accepted tokens show the stored status.
     */
    public static void displayTokenDetails(Context context, TokenInfoTable tokenInfoTable,
                                           String dateFormatString,
                                           ApiEnums.SupplyType currentUtility,
                                           String currency,
                                           String currencyDescription) {
        if (tokenInfoTable != null) {
            try {
                if (isNullOrEmpty(currency)) {
                    currency = "";
                }
                if (isNullOrEmpty(currencyDescription)) {
                    currencyDescription = "";
                }
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_token_history, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                LinearLayout llHeader = (LinearLayout) promptsView.findViewById(R.id.ll_header);
                TextView tvTimestamp = (TextView) promptsView.findViewById(R.id.text_issued_timestamp);
                TextView tvReceivedTimestamp = (TextView) promptsView.findViewById(R.id.text_received_timestamp);
                TextView tvVend = (TextView) promptsView.findViewById(R.id.text_vend);
                TextView tvDebtDeduction = (TextView) promptsView.findViewById(R.id.text_debt_deduction);
                TextView tvMeterCredit = (TextView) promptsView.findViewById(R.id.text_meter_credit);
                RelativeLayout rlRechargeDetails = (RelativeLayout) promptsView.findViewById(R.id.rl_recharge_history);
                TextView tvRechargeTimestamp = (TextView) promptsView.findViewById(R.id.text_recharge_timestamp);
                TextView tvStatus = (TextView) promptsView.findViewById(R.id.text_status);
                TextView tvUpdatedAccBalance = (TextView) promptsView.findViewById(R.id.text_updated_acc_balance);


                switch (currentUtility) {
                    case Electricity:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_e));
                        break;
                    case Gas:
                        llHeader.setBackgroundColor(context.getColor(R.color.ux_g));
                        break;
                }

                if (tokenInfoTable.getTokenIssueDate() != null) {
                    tvTimestamp.setText(Utils.formatDateTime(tokenInfoTable.getTokenIssueDate(), dateFormatString));
                }
                tvReceivedTimestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTokenReceiveDateTime(),
                        "dd MMM yyyy hh:mm:ss a", dateFormatString));
                tvVend.setText(Utils.getDisplayToken(tokenInfoTable.getTokenString()));
                // Only tokens with a transaction number above zero that came Online or by Reissue
                // show debt deduction and meter credit. Tokens from other sources, such as manual
                // Copy tokens, leave those fields as laid out.
                if (tokenInfoTable.getTransactionNumber() > 0) {
                    if (tokenInfoTable.getTokenSource() == Enums.TokenSource.Online.getValue()
                            || tokenInfoTable.getTokenSource() == Enums.TokenSource.Reissue.getValue()) {
                        tvDebtDeduction.setText(String.format("%s %s", currency,
                                Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfoTable.getDebtDeduction()).toPlainString())));
                        tvMeterCredit.setText(String.format("%s %s", currency,
                                Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfoTable.getBalanceCredit()).toPlainString())));
                    }
                }

                switch (Enums.TokenTransactionStatus.valueOf(tokenInfoTable.getTransactionStatus())) {
                    case Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        if (tokenInfoTable.getTransactionDateTime() != null) {
                            tvRechargeTimestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTransactionDateTime(),
                                    "dd MMM yyyy hh:mm:ss a", dateFormatString));
                        }
                        tvStatus.setText(context.getString(R.string.tokenAcceptMsg));
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.successColor));
                        if (!isNullOrEmpty(tokenInfoTable.getUpdatedAccountBalance())) {
                            try {
                                // The currency description passes through
                                // convertCurrencySymbolToUniversalSymbolicRepresentation, so INR
                                // appears as a symbol.
                                tvUpdatedAccBalance.setText(context.getString(R.string.pl_balance, convertCurrencySymbolToUniversalSymbolicRepresentation(currencyDescription),
                                        Utils.getValueForDisplay(tokenInfoTable.getUpdatedAccountBalance())));
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                        }
                        break;
                    case Clear:
                    case Pending:
                        rlRechargeDetails.setVisibility(View.GONE);
                        break;
                    case Rejected:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        if (tokenInfoTable.getTransactionDateTime() != null) {
                            tvRechargeTimestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTransactionDateTime(),
                                    "dd MMM yyyy hh:mm:ss a", dateFormatString));
                        }
                        // A nonzero API code is shown as its resource text. A code that cannot be
                        // mapped, or a zero code, shows the stored status text instead.
                        if (tokenInfoTable.getApiRejectCode() != 0) {
                            try {
                                tvStatus.setText(getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(),
                                        ApiEnums.UtrnRejectionReason.valueOf(tokenInfoTable.getApiRejectCode()).name()));
                            } catch (Exception ex) {
                                Timber.e(ex);
                                tvStatus.setText(tokenInfoTable.getStatus());
                            }
                        } else {
                            tvStatus.setText(tokenInfoTable.getStatus());
                        }
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                        break;
                    case Partially_Accepted:
                        rlRechargeDetails.setVisibility(View.VISIBLE);
                        if (tokenInfoTable.getTransactionDateTime() != null) {
                            tvRechargeTimestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTransactionDateTime(),
                                    "dd MMM yyyy hh:mm:ss a", dateFormatString));
                        }
                        tvStatus.setText(tokenInfoTable.getStatus());
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
                        break;
                }

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Lists every file under root, depth first through an explicit stack rather than recursion, in
     * no sorted order. Folders are walked but not returned, and a null root gives null.
     * Objects.requireNonNull throws NullPointerException when a folder cannot be listed, including
     * a root that does not exist.
     */
    private static ArrayList<File> getAllFilesInDir(File root) {
        if (root == null) {
            return null;
        }
        ArrayList<File> list = new ArrayList<>();
        Stack<File> stack = new Stack<>();
        stack.clear();
        stack.push(root);
        while (!stack.isEmpty()) {
            File child = stack.pop();
            for (File f : Objects.requireNonNull(child.listFiles())) {
                if (f.isDirectory()) {
                    stack.push(f);
                } else {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * Maps the meter's token transfer flag to the reason reported to the server. Success returns
     * null, meaning no rejection, and both duplicate flags become Duplicate_OR_Already_Processed.
     * A null flag or an unlisted flag becomes Unknown.
     */
    public static ApiEnums.UtrnRejectionReason getApiTokenRejectionReason(TokenTransferBitMask status) {
        try {
            if (status != null) {
                switch (status) {
                    case Transaction_Successful:
                        return null;
                    case Authentication_Fail:
                        return ApiEnums.UtrnRejectionReason.Authentication_Failure;
                    case Duplicate_Transaction_Engineering:
                    case Duplicate_Transaction_Non_Engineering:
                        return ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed;
                    case Invalid_Parameter_Value:
                        return ApiEnums.UtrnRejectionReason.Invalid_Parametric_Value;
                    case Invalid_Tariff_Class:
                        return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Class;
                    case Invalid_Tariff_Index:
                        return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Index;
                    case Max_Credit_Limit_Exceeded:
                        return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
                    case Invalid_Transaction_Type:
                        return ApiEnums.UtrnRejectionReason.Invalid_Transaction_Type;
                    case Over_Debt:
                        return ApiEnums.UtrnRejectionReason.Over_Debt;
                    case In_Sufficient_Balance_for_Refund:
                        return ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund;
                    case Old_Transaction_Time_Seed:
                        return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_Old;
                    case Invalid_Transaction_Time_Seed:
                        return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_New;
                    case Reserved_by_IPD00102:
                        return ApiEnums.UtrnRejectionReason.Unknown;
                    case Invalid_Meter_Mode:
                        return ApiEnums.UtrnRejectionReason.Invalid_Meter_Mode;
                    case Invalid_Change_Limit_and_Flags:
                        return ApiEnums.UtrnRejectionReason.Invalid_Change_Limits_And_Flags;
                    case Meter_is_Dormant:
                        return ApiEnums.UtrnRejectionReason.Meter_is_Dormant;
                    case Insufficient_Digits:
                        return ApiEnums.UtrnRejectionReason.Invalid_UTRN;
                    default:
                        return ApiEnums.UtrnRejectionReason.Unknown;
                }
            } else {
                return ApiEnums.UtrnRejectionReason.Unknown;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return ApiEnums.UtrnRejectionReason.Unknown;
    }

    /**
     * Returns the version code, a dot, then the version name; for example, code 42 with name 1.2.3
     * gives 42.1.2.3. getAppVersionName joins them in the other order. A failed package lookup is
     * thrown to the caller.
     */
    public static String getAppVersion() throws Exception {
        Context context = SumoProgram.getInstance().getApplicationContext();
        long versionCode = context.getPackageManager().
                getPackageInfo(context.getPackageName(), 0).versionCode;
        String versionName = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
        return String.format("%s.%s", versionCode, versionName);
    }

    /**
     * Returns 0 when the lookup fails. The return inside finally also discards any exception.
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            Context context = SumoProgram.getInstance().getApplicationContext();
            versionCode = context.getPackageManager().
                    getPackageInfo(SumoProgram.getInstance().getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return versionCode;
        }
    }

    /**
     * Returns the name, a dot, then the code, such as 1.2.3.42. If the first lookup fails the
     * result is empty, and if only the second fails the plain name is returned.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = SumoProgram.getInstance().getApplicationContext().getPackageManager()
                    .getPackageInfo(SumoProgram.getInstance().getApplicationContext().getPackageName(), 0).versionName;
            int versionCode = SumoProgram.getInstance().getApplicationContext().getPackageManager().
                    getPackageInfo(SumoProgram.getInstance().getApplicationContext().getPackageName(), 0).versionCode;
            versionName = versionName + "." + versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return versionName;
        }

    }

    /**
     * Looks only among bonded devices and compares addresses ignoring case, returning null when
     * none matches. BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth,
     * and the getBondedDevices call then throws.
     */
    public static BluetoothDevice getBluetoothDeviceFromAddress(String macAddress) {
        Set<BluetoothDevice> bluetoothDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        BluetoothDevice selectedDevice = null;
        if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
            for (BluetoothDevice device : bluetoothDevices) {
                if (device.getAddress().equalsIgnoreCase(macAddress)) {
                    selectedDevice = device;
                }
            }
        }
        return selectedDevice;
    }

    /**
     * A non-blank message passes through untouched; only a blank one is replaced with text for the
     * error code. BLEDisconnected and MeterNotResponding share one localized text, while the other
     * codes use fixed English. A null code with a blank message throws NullPointerException in the
     * switch.
     */
    public static String getCommunicationErrorMessage(Context context, Enums.CommunicationErrorCodes communicationErrorCodes, String message) {
        if (isNullOrEmpty(message)) {
            switch (communicationErrorCodes) {
                case BLEDisconnected:
                    message = context.getString(R.string.ble_disconnected);
                    break;
                case InternalError:
                    message = "Internal error";
                    break;
                case InvalidCommand:
                    message = "Invalid command";
                    break;
                case InvalidProtocol:
                    message = "Invalid protocol";
                    break;
                case InvalidUTRN:
                    message = "Invalid token";
                    break;
                case MeterNotResponding:
                    message = context.getString(R.string.ble_disconnected);
                    break;
                default:
                    message = "Unknown error";
                    break;
            }
        }
        return message;
    }

    /**
     * Returns the multiplier text of the logged-in user's default session: the installer session
     * for installers and the consumer session for everyone else. Without a user or session the
     * result is the text 100. A session whose multiplier is null returns null.
     */
    public static String getCurrencyMultiplier() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        String currencyMultiplier = "100";
        if (appUserDTO != null) {
            if (appUserDTO.appUserType != Enums.AppUserType.Installer) {
                ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
                if (consumerAppDTO != null) {
                    currencyMultiplier = consumerAppDTO.currencyMultiplier;
                }
            } else {
                InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
                if (installerAppDTO != null) {
                    currencyMultiplier = installerAppDTO.currencyMultiplier;
                }
            }
        }
        return currencyMultiplier;
    }

    /**
     * Looks up a string resource named TYPE_LABEL in upper case; for example, UtrnRejectionReason
     * with Meter_is_Dormant looks up UTRNREJECTIONREASON_METER_IS_DORMANT. A missing resource
     * returns Message [that name]. A null type name ends in the catch and returns the label.
     */
    public static String getDescriptionByEnum(Context context, String enumTypeName, String enumLabel) {
        try {
            String resourceName = String.format("%s_%s", enumTypeName.toUpperCase(), enumLabel.toUpperCase());
            return getStringResourceByName(context, resourceName);
        } catch (Exception ex) {
            Timber.e(ex);
            return enumLabel;
        }
    }

    /**
     * Looks up the resource rc_ followed by the code, for example rc_7 for code 7. A missing
     * resource returns Message [rc_7], and an exception returns an empty string.
     */
    public static String getDescriptionByXStatusCode(Context context, int xStatusCode) {
        try {
            String resourceName = "rc_" + xStatusCode;
            return getStringResourceByName(context, resourceName);
        } catch (Exception ex) {
            Timber.e(ex);
            return "";
        }
    }

    /**
     * Returns the vend currency symbol for appRegId's session, or Rs. when no session matches. A
     * logged-in user is required, because the user type is read without a null check.
     */
    public static String getDisplayVendCurrencySymbol(long appRegId) {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        String currencySymbol = "Rs." ;
        if (appUserDTO.appUserType != Enums.AppUserType.Installer) {
            ConsumerAppDTO consumerAppDTO = appUserDTO.getSpecificConsumerSession(appRegId);
            if (consumerAppDTO != null) {
                currencySymbol = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
            }
        } else {
            InstallerAppDTO install = appUserDTO.getSpecificInstallerSession(appRegId);
            if (install != null) {
                currencySymbol = install.getVendDisplayCurrencySymbol();
            }
        }
        return currencySymbol;
    }

    /**
     * Returns a new list of the installer's consumers, or null when there are none.
     */
    public static ArrayList<InstallerConsumerInfoTable> getInstallerServicePointList(long appRegId) {
        List<InstallerConsumerInfoTable> installerConsumers = AppController.GetInstallerSpecificConsumers(appRegId);
        if (installerConsumers != null && installerConsumers.size() > 0) {
            return new ArrayList<>(installerConsumers);
        }
        return null;
    }

    /**
     * Names the last connected meter for the active registration: the decrypted stored device name
     * if there is one, then the serial number, and otherwise the text Not available.
     */
    public static String getLastConnectedDevice() {
        Encryption encryption = new Encryption();
        long appRegId = AppController.GetActiveAppRegistrationID();
        MeterConnectionInfoTable lastConnectedMeter = DBHelper.GetLastConnectedMeterInformation(appRegId);
        if (lastConnectedMeter != null) {
            if (!isNullOrEmpty(lastConnectedMeter.getDeviceName())) {
                // Device names are read back through decrypt. Serial numbers are used exactly as
                // stored.
                return encryption.decrypt(lastConnectedMeter.getDeviceName());
            }
            if (!isNullOrEmpty(lastConnectedMeter.getMeterSerialNumber())) {
                return lastConnectedMeter.getMeterSerialNumber();
            }
        }
        return "Not available";
    }

    /**
     * Reads a stored load-limit configuration for one meter and parses only its general
     * information JSON. Unlike getMeterReadingFromAppDb, this parses the stored text without
     * decrypting it. Returns null when no row exists. A parse failure is caught, and the object is
     * returned without general information.
     */
    public static MeterDataRes getLoadLimitConfigurationFromAppDb(long appRegId, String meterNo, long localId) {
        MeterDataRes meterDataRes = null;
        Encryption encryption = new Encryption();
        try {
            InstallerLoadLimitConfigurationTable dbLoadLimit = null;
            dbLoadLimit = AppController.GetLoadLimitConfigurationDetails(appRegId, meterNo, localId);
            if (dbLoadLimit != null) {
                meterDataRes = new MeterDataRes();
                String generalInfo = dbLoadLimit.getGeneralInfo();
                // Dates in the stored JSON are read with the pattern yyyy-MM-dd'T'HH:mm:ss, and
                // byte arrays are read as Base64 text.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .registerTypeHierarchyAdapter(byte[].class, new DashboardIHDFragment.ByteArrayToBase64TypeAdapter()).create();
                if (generalInfo != null && !generalInfo.isEmpty()) {
                    meterDataRes.GeneralInformation = gson.fromJson(generalInfo, new TypeToken<MeterDataGeneralInformation>() {
                    }.getType());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return meterDataRes;
    }

    /**
     * Splits comma-separated event IDs and maps each one through Enums.Event.valueOf; for example,
     * 3,5 gives two events in that order. Null or empty input gives null. Entries are not trimmed,
     * so 3, 5 throws NumberFormatException on the space, and the exception reaches the caller.
     */
    public static List<Enums.Event> getMeterEvent(String eventTypesCsv) {
        if (eventTypesCsv != null && !eventTypesCsv.isEmpty()) {
            List<String> eventTypeIds = Lists.newArrayList(Splitter.on(",").split(eventTypesCsv));
            List<Enums.Event> eventTypes = new ArrayList<>();
            for (String eventTypeId : eventTypeIds) {
                eventTypes.add(Enums.Event.valueOf(Integer.parseInt(eventTypeId)));
            }
            return eventTypes;
        }
        return null;
    }

    /**
     * Rebuilds the last stored meter readings for a registration. Sections that saveIHDData
     * encrypted are decrypted here. UTRN history, meter-generated UTRN, account balance,
     * outstanding debt and counter information were stored as plain text and are read as they are.
     * Each parsed section gets its own stored timestamp. Returns null when no row is stored. On
     * any exception, the object built so far is returned without the later sections.
     */
    public static MeterDataRes getMeterReadingFromAppDb(long appRegId) {
        MeterDataRes meterDataRes = null;
        Encryption encryption = new Encryption();
        try {
            IHDMeterReadingTable dbIHDMeterReadingTable = null;
            dbIHDMeterReadingTable = AppController.GetIHDMeterReadingsByAppRegistrationId(appRegId);
            if (dbIHDMeterReadingTable != null) {
                meterDataRes = new MeterDataRes();
                meterDataRes.AppRegId = appRegId;
                String generalInfo = encryption.decrypt(dbIHDMeterReadingTable.getGeneralInfo());
                String electricalInfo = encryption.decrypt(dbIHDMeterReadingTable.getElectricalInfo());
                String accountInfo = encryption.decrypt(dbIHDMeterReadingTable.getAccountInfo());
                String utrnHistory = dbIHDMeterReadingTable.getUTRNHistory();
                String supplySwitch = encryption.decrypt(dbIHDMeterReadingTable.getSupplySwitchInfo());
                String meterGeneratedUtrn = dbIHDMeterReadingTable.getMeterGeneratedUTRN();
                String handInfo = encryption.decrypt(dbIHDMeterReadingTable.getHANDiagnosticInfo());
                String consumptionInfo = encryption.decrypt(dbIHDMeterReadingTable.getConsumptionInfo());
                String costInfo = encryption.decrypt(dbIHDMeterReadingTable.getCostInfo());
                String accountBalance = dbIHDMeterReadingTable.getAccountBalance();
                String outStandingBalance = dbIHDMeterReadingTable.getOutstandingDebt();
                String counterInformation = dbIHDMeterReadingTable.getCounterInformation();
                String auxiliaryAccountingEnergyConsumptionData = encryption.decrypt(dbIHDMeterReadingTable.getAuxiliaryAccountingEnergyConsumptionData());
                String auxiliaryCostOfConsumptionInformation = encryption.decrypt(dbIHDMeterReadingTable.getAuxiliaryCostOfConsumptionInformation());
                String consumerLoadLimitConfiguration = encryption.decrypt(dbIHDMeterReadingTable.getConsumerLoadLimitConfiguration());
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .registerTypeHierarchyAdapter(byte[].class, new DashboardIHDFragment.ByteArrayToBase64TypeAdapter()).create();
                // A section whose JSON is the literal null parses to null. Setting its timestamp
                // then throws into the catch, which ends the rebuild at that section.
                if (generalInfo != null && !generalInfo.isEmpty()) {
                    meterDataRes.GeneralInformation = gson.fromJson(generalInfo, new TypeToken<MeterDataGeneralInformation>() {
                    }.getType());
                    meterDataRes.GeneralInformation.timestamp = dbIHDMeterReadingTable.getGeneralInfoTimestamp();
                }
                if (electricalInfo != null && !electricalInfo.isEmpty()) {
                    meterDataRes.ElectricalParameters = gson.fromJson(electricalInfo, new TypeToken<MeterDataElectricalParameters>() {
                    }.getType());
                    meterDataRes.ElectricalParameters.timestamp = dbIHDMeterReadingTable.getElectricalInfoTimestamp();
                }
                if (accountInfo != null && !accountInfo.isEmpty()) {
                    meterDataRes.AccountInformation = gson.fromJson(accountInfo, new TypeToken<MeterDataAccountInformation>() {
                    }.getType());
                    meterDataRes.AccountInformation.timestamp = dbIHDMeterReadingTable.getAccountInfoTimestamp();
                }
                if (utrnHistory != null && !utrnHistory.isEmpty()) {
                    meterDataRes.UTRNHistory = gson.fromJson(utrnHistory, new TypeToken<MeterDataUtrnHistory>() {
                    }.getType());
                    meterDataRes.UTRNHistory.timestamp = dbIHDMeterReadingTable.getUTRNHistoryTimestamp();
                }
                if (supplySwitch != null && !supplySwitch.isEmpty()) {
                    meterDataRes.SupplySwitchInformation = gson.fromJson(supplySwitch, new TypeToken<MeterDataSupplySwitchInformation>() {
                    }.getType());
                    meterDataRes.SupplySwitchInformation.timestamp = dbIHDMeterReadingTable.getSupplySwitchInfoTimestamp();
                }
                if (meterGeneratedUtrn != null && !meterGeneratedUtrn.isEmpty()) {
                    meterDataRes.MeterGeneratedUTRN = gson.fromJson(meterGeneratedUtrn, new TypeToken<MeterDataMeterGeneratedUtrn>() {
                    }.getType());
                    meterDataRes.MeterGeneratedUTRN.timestamp = dbIHDMeterReadingTable.getMeterGeneratedUTRNTimestamp();
                }
                if (handInfo != null && !handInfo.isEmpty()) {
                    meterDataRes.HANDiagnosticInformation = gson.fromJson(handInfo, new TypeToken<MeterDataHanDiagnosticInformation>() {
                    }.getType());
                    meterDataRes.HANDiagnosticInformation.timestamp = dbIHDMeterReadingTable.getHANDiagnosticInfoTimestamp();
                }

                if (!isNullOrEmpty(consumptionInfo)) {
                    meterDataRes.AccountingEnergyConsumption = gson.fromJson(consumptionInfo, new TypeToken<MeterDataAccountingEnergyConsumption>() {
                    }.getType());
                    meterDataRes.AccountingEnergyConsumption.timestamp = dbIHDMeterReadingTable.getConsumptionInfoTimestamp();
                }

                if (!isNullOrEmpty(costInfo)) {
                    meterDataRes.ConsumptionCost = gson.fromJson(costInfo, new TypeToken<MeterDataConsumptionCost>() {
                    }.getType());
                    meterDataRes.ConsumptionCost.timestamp = dbIHDMeterReadingTable.getCostInfoTimestamp();
                }
                if (!isNullOrEmpty(accountBalance)) {
                    // Balance and debt are stored as bare JSON numbers and parsed to Long, so 1250
                    // becomes 1250L. A fractional value such as 12.5 does not parse as a Long and
                    // ends the rebuild.
                    meterDataRes.accountBalance = gson.fromJson(accountBalance, new TypeToken<Long>() {
                    }.getType());
                }
                if (!isNullOrEmpty(outStandingBalance)) {
                    meterDataRes.outStandingDebt = gson.fromJson(outStandingBalance, new TypeToken<Long>() {
                    }.getType());
                }
                if (!isNullOrEmpty(counterInformation)) {
                    // Counter information is a JSON array, parsed to CounterDetails[].
                    meterDataRes.counterInformation = (CounterDetails[]) gson.fromJson(counterInformation, new TypeToken<CounterDetails[]>() {
                    }.getType());
                }
                if (!isNullOrEmpty(auxiliaryAccountingEnergyConsumptionData)) {
                    meterDataRes.auxiliaryAccountingEnergyConsumptionData = gson.fromJson(auxiliaryAccountingEnergyConsumptionData, new TypeToken<AuxiliaryAccountingEnergyConsumptionData>() {
                    }.getType());
                }
                if (!isNullOrEmpty(auxiliaryCostOfConsumptionInformation)) {
                    meterDataRes.auxiliaryConsumptionCostInformation = gson.fromJson(auxiliaryCostOfConsumptionInformation, new TypeToken<AuxiliaryConsumptionCostInformation>() {
                    }.getType());
                }
                if (!isNullOrEmpty(consumerLoadLimitConfiguration)) {
                    meterDataRes.consumerLoadLimitConfiguration = gson.fromJson(consumerLoadLimitConfiguration, new TypeToken<ConsumerLoadLimitConfiguration>() {
                    }.getType());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return meterDataRes;
    }

    /**
     * Maps the payment codes DC, CC, NB and WALLET to payment modes. Matching is case-sensitive,
     * so dc falls to Online_PaymentGateway, as does any other value. A null code throws inside the
     * switch and also yields Online_PaymentGateway.
     */
    public static ApiEnums.TransactionPaymentMode getPaymentMode(String paymentMethod) {

        try {
            Timber.v("User selected payment mode : %s", paymentMethod);
            switch (paymentMethod) {
                case "DC":
                    return ApiEnums.TransactionPaymentMode.Debit_Card;
                case "CC":
                    return ApiEnums.TransactionPaymentMode.Credit_Card;
                case "NB":
                    return ApiEnums.TransactionPaymentMode.NetBanking;
                case "WALLET":
                    return ApiEnums.TransactionPaymentMode.Wallet;
                default:
                    return ApiEnums.TransactionPaymentMode.Online_PaymentGateway;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return ApiEnums.TransactionPaymentMode.Online_PaymentGateway;
    }

    /**
     * Returns the plain BLE key for a registration, or null for an empty input or a failed
     * decryption. Mock API builds return a fixed placeholder with spaces removed. Other builds
     * RSA-decrypt the encoded key through CryptoUtil for that registration.
     */
    public static String getPlainBleKey(Context context, long appRegistrationId, String encodedBleKey) {
        if (encodedBleKey == null || encodedBleKey.isEmpty()) {
            return null;
        }
        try {
            if (Constants.IS_MOCK_API) {
                return "MOCK_BLE_KEY_PLACEHOLDER".replace(" ", "");
            }
            encodedBleKey = CryptoUtil.rsaDecrypt(encodedBleKey, context, appRegistrationId);
            return encodedBleKey;
        } catch (Exception ex) {
            Timber.e(ex, "getPlainBleKey");
        }
        return null;
    }

    /**
     * Maps the numeric rejection codes read by computeReasonCode. 102 and 103 both mean duplicate,
     * 121 means a dormant meter, and every code outside 101 to 114 and 121 becomes Unknown.
     */
    public static ApiEnums.UtrnRejectionReason getRejectionReasonByFreedomReasonCode(int freedomReasonCode) {
        switch (freedomReasonCode) {
            case 101:
                return ApiEnums.UtrnRejectionReason.Authentication_Failure;
            case 102:
            case 103:
                return ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed;
            case 104:
                return ApiEnums.UtrnRejectionReason.Invalid_Parametric_Value;
            case 105:
                return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Class;
            case 106:
                return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Index;
            case 107:
                return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
            case 108:
                return ApiEnums.UtrnRejectionReason.Invalid_Transaction_Type;
            case 109:
                return ApiEnums.UtrnRejectionReason.Over_Debt;
            case 110:
                return ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund;
            case 111:
                return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_Old;
            case 112:
                return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_New;
            case 113:
                return ApiEnums.UtrnRejectionReason.Invalid_Meter_Mode;
            case 114:
                return ApiEnums.UtrnRejectionReason.Invalid_Change_Limits_And_Flags;
            case 121:
                return ApiEnums.UtrnRejectionReason.Meter_is_Dormant;
            default:
                return ApiEnums.UtrnRejectionReason.Unknown;
        }
    }

    /**
     * Turns comma lists of range boundaries and resolutions into bands, all scaled by multiplier.
     * Band i runs from boundary i-1 to boundary i with resolution i-1. For example, range
     * 0,100,1000 with resolutions 5,50 gives 0 to 100 in steps of 5 and 100 to 1000 in steps of
     * 50. Fewer resolutions than bands throws IndexOutOfBoundsException, and a non-numeric entry
     * throws NumberFormatException. A null table or blank lists give null.
     */
    private static List<AppVendAmountRangeDTO> getResolutionTable(NumericParamInfoTable numericParamInfoTable, double multiplier) {
        if (numericParamInfoTable == null) {
            return null;
        }
        List<AppVendAmountRangeDTO> appVendAmountRangeDTOList = null;
        if (!isNullOrEmpty(numericParamInfoTable.getRangeCsv()) && !isNullOrEmpty(numericParamInfoTable.getResolutionCsv())) {
            List<String> rangeList = Lists.newArrayList(Splitter.on(",").split(numericParamInfoTable.getRangeCsv()));
            List<String> resList = Lists.newArrayList(Splitter.on(",").split(numericParamInfoTable.getResolutionCsv()));
            if (rangeList.size() > 0 && resList.size() > 0) {
                appVendAmountRangeDTOList = new ArrayList<>();
                // Starting at i = 1 pairs each boundary with the one before it, so N boundaries
                // give N-1 bands and a single boundary gives an empty list, not null.
                for (int i = 1; i < rangeList.size(); i++) {
                    AppVendAmountRangeDTO appVendAmountRangeDTO = new AppVendAmountRangeDTO();
                    appVendAmountRangeDTO.minValue = Double.parseDouble(rangeList.get(i - 1)) * multiplier;
                    appVendAmountRangeDTO.maxValue = Double.parseDouble(rangeList.get(i)) * multiplier;
                    appVendAmountRangeDTO.resolution = Double.parseDouble(resList.get(i - 1)) * multiplier;
                    // Worked case: a minimum of 7 with resolution 5 leaves a remainder of 2, so
                    // (int)(7 / 5) + 1 = 2 steps of 5 give a minimum of 10. An exact multiple such
                    // as 10 is kept.
                    if ((appVendAmountRangeDTO.minValue % appVendAmountRangeDTO.resolution) != 0) {
                        // Round the minimum up to the next multiple of the resolution
                        appVendAmountRangeDTO.minValue = (BigDecimal.valueOf((int) (appVendAmountRangeDTO.minValue / appVendAmountRangeDTO.resolution) + 1).
                                multiply(BigDecimal.valueOf(appVendAmountRangeDTO.resolution))).doubleValue();
                    }
                    appVendAmountRangeDTOList.add(appVendAmountRangeDTO);
                }
            }
        }
        return appVendAmountRangeDTOList;
    }

    /**
     * Finds a string resource by name in the app's package. An unknown name returns Message
     * [name], and an exception returns the somethingWrong text.
     */
    private static String getStringResourceByName(Context context, String aString) {
        try {
            String packageName = context.getPackageName();
            int resId = context.getResources()
                    .getIdentifier(aString, "string", packageName);
            if (resId != 0) {
                return context.getString(resId);
            } else {
                return "Message [" + aString + "]";
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return context.getString(R.string.somethingWrong);
    }

    /**
     * Lists the supply type names for a supported-supply setting, always in the order Electricity,
     * Gas, Heat. Null or an unlisted value gives an empty list. The names come from the enum's
     * toString and are turned back by SupplyType.valueOf(String) in the list picker, so the two
     * must stay compatible.
     */
    public static List<String> getSupportedSupplyTypeList(ApiEnums.SupportedSupply supportedSupply) {
        List<String> supplyTypes = new ArrayList<>();
        if (supportedSupply != null) {
            switch (supportedSupply) {
                case Electricity_Only:
                    supplyTypes.add(ApiEnums.SupplyType.Electricity.toString());
                    break;
                case Gas_Only:
                    supplyTypes.add(ApiEnums.SupplyType.Gas.toString());
                    break;
                case Electricity_Gas:
                    supplyTypes.add(ApiEnums.SupplyType.Electricity.toString());
                    supplyTypes.add(ApiEnums.SupplyType.Gas.toString());
                    break;
                case Heat_Only:
                    supplyTypes.add(ApiEnums.SupplyType.Heat.toString());
                    break;
                case Electricity_Heat:
                    supplyTypes.add(ApiEnums.SupplyType.Electricity.toString());
                    supplyTypes.add(ApiEnums.SupplyType.Heat.toString());
                    break;
                case Gas_Heat:
                    supplyTypes.add(ApiEnums.SupplyType.Gas.toString());
                    supplyTypes.add(ApiEnums.SupplyType.Heat.toString());
                    break;
                case Electricity_Gas_Heat:
                    supplyTypes.add(ApiEnums.SupplyType.Electricity.toString());
                    supplyTypes.add(ApiEnums.SupplyType.Gas.toString());
                    supplyTypes.add(ApiEnums.SupplyType.Heat.toString());
                    break;
            }
        }
        return supplyTypes;
    }

    /**
     * Returns the resource text for a nonzero rejection code. Code 0, or a code whose lookup
     * throws, returns defaultMessage. A missing resource returns Message [...] text instead of the
     * default.
     */
    public static String getTokenRejectionReasonForDisplay(Context context, int utrnRejectReasonCode, String defaultMessage) {
        try {
            if (utrnRejectReasonCode != 0) {
                return getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), ApiEnums.UtrnRejectionReason.valueOf(utrnRejectReasonCode).name());
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return defaultMessage;
    }

    /**
     * Scales a numeric parameter's limits by a multiplier chosen from two stored currency modes.
     * The multiplier is 1 when both modes match or the meter mode is NotApplicable. It is 1 /
     * currencyMultiplier when the in/out mode is HigherCurrency and currencyMultiplier when it is
     * LowerCurrency. For example, a minimum of 1000 with multiplier 100 and an in/out mode of
     * HigherCurrency becomes 10.0. currencyMultiplier must be non-null when the modes differ.
     */
    public static AppVendAmountInfoDTO getVendLimits(NumericParamInfoTable numericParamInfoTable, Double currencyMultiplier) {
        if (numericParamInfoTable == null) {
            return null;
        }
        AppVendAmountInfoDTO appVendAmountInfoDTO = new AppVendAmountInfoDTO();
        double multiplier = 1;
        // Objects.equals handles null modes: two nulls count as equal and keep the multiplier at
        // 1.
        if (!Objects.equals(numericParamInfoTable.getMeterCurrencyMode(), numericParamInfoTable.getInOutCurrencyMode())) {
            if (ApiEnums.CurrencyMode.valueOf(numericParamInfoTable.getMeterCurrencyMode()) != ApiEnums.CurrencyMode.NotApplicable) {
                if (ApiEnums.CurrencyMode.valueOf(numericParamInfoTable.getInOutCurrencyMode()) == ApiEnums.CurrencyMode.HigherCurrency) {
                    multiplier = 1 / currencyMultiplier;
                } else if (ApiEnums.CurrencyMode.valueOf(numericParamInfoTable.getInOutCurrencyMode()) == ApiEnums.CurrencyMode.LowerCurrency) {
                    multiplier = currencyMultiplier;
                }
            }
        }
        StringBuilder caption = new StringBuilder();
        caption.append(numericParamInfoTable.getParameterName());
        if (!isNullOrEmpty(numericParamInfoTable.getUnit())) {
            caption.append(" (").append(numericParamInfoTable.getUnit()).append(")");
        }
        appVendAmountInfoDTO.caption = caption.toString();
        appVendAmountInfoDTO.minLimit = numericParamInfoTable.getMinValue() * multiplier;
        appVendAmountInfoDTO.maxLimit = numericParamInfoTable.getMaxValue() * multiplier;
        // Ranged parameters get a band table. Other parameters get a single scaled resolution when
        // one is set, so only one of the two is ever filled.
        if (numericParamInfoTable.getIsRangeApplicable()) {
            appVendAmountInfoDTO.appVendAmountRangeDTOList = getResolutionTable(numericParamInfoTable, multiplier);
        } else if (numericParamInfoTable.getResolution() != null) {
            appVendAmountInfoDTO.resolution = numericParamInfoTable.getResolution() * multiplier;
        }
        return appVendAmountInfoDTO;
    }

    /**
     * Replaces R.id.installer_container with the meter list for the given secondary task, so the
     * host activity must contain that view. A failed transaction is only logged.
     */
    public static void goToInstallerMeterListFragment(FragmentActivity activity, Enums.InstallerSecondaryTask installerSecondaryTask) {
        if (activity != null) {
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, installerSecondaryTask));
                transaction.commit();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view. A non-Activity context, or no focused view,
     * does nothing.
     */
    public static void hideKeyBoard(Context context) {
        try {
            if (context instanceof Activity) {
                if (((Activity) context).getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = ((Activity) context).getCurrentFocus();
                    if (view != null) {
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks by class name whether the service appears among running services. From Android 8,
     * getRunningServices reports only the caller's own services. A null context gives false.
     */
    public static boolean isBeaconServiceRunning(Class<?> serviceClass, Context context) {
        boolean status = false;
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asking for up to Integer.MAX_VALUE entries means no running service is left out of
            // the check.
            if (Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE) != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (service != null && service.service != null) {
                        if (serviceClass.getName().equals(service.service.getClassName())) {
                            status = true;
                            Timber.tag("isBeaconServiceRunning?").v("%s", status);
                            return status;
                        }
                    }
                }
            }
        }
        Timber.tag("isBeaconServiceRunning?").v("%s", status);
        return status;
    }

    /**
     * One choice of a supply type list: the supply type's text, then the meter number on its own
     * line.
     */
    public static String prepareSupplyTypeMessage(Context context, int supplyType, String meterNo) {
        ApiEnums.SupplyType type = ApiEnums.SupplyType.valueOf(supplyType);
        // When SupplyType.valueOf gives null, the supply type text is empty, and the meter line is
        // still added.
        String supplyTypeText = type != null ? getDescriptionByEnum(context, ApiEnums.SupplyType.class.getSimpleName(), type.name()) : "";
        return supplyTypeText + "\n" + context.getString(R.string.meter_no_message) + meterNo;
    }

    /**
     * Null, empty and whitespace-only strings all count as empty, so three spaces give true, and a
     * letter surrounded by spaces gives false.
     */
    public static boolean isNullOrEmpty(String value) {
        if (value == null) return true;
        if (value.isEmpty()) return true;
        if (value.trim().isEmpty()) return true;
        return false;
    }

    /**
     * True when the code equals one of the three duplicate reasons: engineering, non-engineering,
     * or already processed.
     */
    public static boolean isTokenRejectedDueToDuplicateToken(int rejectReasonCode) {
        Integer[] duplicateCodes = {ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction.getValue(),
                ApiEnums.UtrnRejectionReason.Duplicate_Non_Enggineering_Transaction.getValue(),
                ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed.getValue()};
        return new ArrayList<>(Arrays.asList(duplicateCodes)).contains(rejectReasonCode);
    }

    /**
     * Drops a meter from the alert service by restarting the service rather than editing its list.
     * A restart is posted for two seconds later, MeterAlertService.isServiceStoppedIntentionally
     * is set, and the service is stopped. startBeaconService then rebuilds the list from consumers
     * whose RunAlertService flag is set, so the meter is left out only if its stored flag is
     * already off.
     */
    public static void removeMeterFromBeaconService(final Context context, String meterNo) {
        if (isNullOrEmpty(meterNo)) {
            return;
        }
        if (isBeaconServiceRunning(MeterAlertService.class, context)) {
            if (MeterAlertService.getMeterNumberList() != null && MeterAlertService.getMeterNumberList().contains(meterNo)) {
                try {
                    if (beaconServiceIntent != null) {
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one. Otherwise it throws, and the catch logs the
                        // exception.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                startBeaconService(context);
                            }
                        }, 2000);
                        MeterAlertService.isServiceStoppedIntentionally = true;
                        context.stopService(beaconServiceIntent);
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            } else {
                Timber.v("%s is not in the beacon service list", meterNo);
            }
        } else {
            Timber.v("Beacon service is not running");
        }
    }

    /**
     * Keeps only four known phrases, compared ignoring case: incorrect and duplicate must match
     * whole, while wrong tar and credit hi may appear anywhere in the text. Anything else,
     * including null, returns an empty string, which computeReasonCode treats as not found.
     */
    private static String returnReasonStringFromBufferValue(String reasonPhrase) {
        String value = "";
        try {
            String lowerPhrase = reasonPhrase.toLowerCase();
            if (lowerPhrase.equalsIgnoreCase("incorrect")) {
                value = reasonPhrase;
            } else if (lowerPhrase.contains("wrong tar")) {
                value = reasonPhrase;
            } else if (lowerPhrase.equalsIgnoreCase("duplicate")) {
                value = reasonPhrase;
            } else if (lowerPhrase.contains("credit hi")) {
                value = reasonPhrase;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Parses account information JSON and saves its balance. Consumer users store the encrypted
     * balance and update time in the active registration's consumer row. Installers pass the
     * balance to AppController with both the active registration ID and the given ID, which
     * saveIHDData fills with its localId. Returns the balance, or an empty string when there is no
     * balance or any step fails.
     */
    private static String saveAccountBalance(String abcKey, Enums.AppUserType appUserType,
                                             long appRegistrationId, String meterNo) {
        try {
            if (abcKey != null && !abcKey.isEmpty()) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                        .create();
                MeterDataAccountInformation info = gson.fromJson(abcKey, new TypeToken<MeterDataAccountInformation>() {
                }.getType());
                // When the parsed data has no balance, nothing is saved and the empty string is
                // returned.
                if (info != null && info.getAccount_balance() != null) {
                    switch (appUserType) {
                        case OfflineConsumer:
                        case RegisteredConsumer:
                        case SecondaryConsumer:
                            // All consumer user types share this path, which updates the row of
                            // the active registration rather than one chosen by appRegistrationId.
                            ConsumerInfoTable consumerInfoTable =
                                    DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                            Encryption encryption = new Encryption();
                            String accountBalance = info.getAccount_balance();
                            consumerInfoTable.setAccountBalance(encryption.encrypt(accountBalance));
                            consumerInfoTable.setAccountBalanceUpdatedOn(encryption.encrypt(Utils.getCurrentDate()));
                            DBHelper.UpdateConsumerInfoTable(consumerInfoTable);
                            return accountBalance;
                        case Installer:
                            accountBalance = info.getAccount_balance();
                            long activeAppRegistrationId = AppController.GetActiveAppRegistrationID();
                            AppController.InstallerSaveAccountBalance(activeAppRegistrationId,
                                    appRegistrationId, meterNo, accountBalance, info.getAccount_currency());
                            return accountBalance;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "BLE Executor SaveAccountBalance");
        }
        return "";
    }

    /**
     * Stores a push notification as unread, with the message encrypted and the title in plain
     * text. A null message, or one of zero or one characters, is not stored.
     */
    public static void saveDataPartOfPushNotification(String title, String message, Date timestamp, long appRegistrationId, String meterNo) {
        Encryption encryption = new Encryption();
        if (message != null && message.length() > 1) {
            NotificationTable notificationTable = new NotificationTable();
            Timber.v("Title : %s", title);
            Timber.v("Message : %s", message);
            Timber.v("Meter : %s", meterNo);
            notificationTable.setAppRegistrationID(appRegistrationId);
            notificationTable.setTitle(title);
            notificationTable.setMessage(encryption.encrypt(message));
            notificationTable.setTimestamp(timestamp);
            notificationTable.setMarkAsRead(false);
            notificationTable.setMeterNumber(meterNo);
            DBHelper.InsertNotification(notificationTable);
        }
    }

    /**
     * Stores every non-blank section of a device reading in one row. The general, electrical,
     * account, switch, HAN, consumption, cost, auxiliary and load-limit sections are encrypted;
     * the rest are stored as received, matching what getMeterReadingFromAppDb decrypts. General
     * information also updates meter events, account information updates the saved balance, and
     * meter-generated codes update readings and refunds. The row is written only if at least one
     * section was present. The return value is the balance from account information, or empty.
     */
    public static String saveIHDData(IHDMasterMeterData ihdMasterMeterData,
                                     long appRegistrationId,
                                     Enums.AppUserType appUserType,
                                     long localId, String meterNo) {
        String accountBalance = "";
        Encryption encryption = new Encryption();
        if (ihdMasterMeterData != null) {
            boolean isAnyDataReceived = false;
            // One timestamp covers every section of this read, so their times always agree.
            String dateTime = Utils.getCurrentDate();
            IHDMeterReadingTable ihdMeterReadingTable = new IHDMeterReadingTable();
            ihdMeterReadingTable.setAppRegistrationId(appRegistrationId);
            if (!isNullOrEmpty(ihdMasterMeterData.GeneralInfo)) {
                ihdMeterReadingTable.setGeneralInfo(encryption.encrypt((ihdMasterMeterData.GeneralInfo)));
                ihdMeterReadingTable.setGeneralInfoTimestamp(dateTime);
                // Events are saved from the plain JSON straight away, before the row is written by
                // InsertUpdateIHDMeterReadings at the end.
                saveMeterEvents(ihdMasterMeterData.GeneralInfo);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.ElectricalInfo)) {
                ihdMeterReadingTable.setElectricalInfo((encryption.encrypt(ihdMasterMeterData.ElectricalInfo)));
                ihdMeterReadingTable.setElectricalInfoTimestamp(dateTime);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.AccountInfo)) {
                ihdMeterReadingTable.setAccountInfo((encryption.encrypt(ihdMasterMeterData.AccountInfo)));
                ihdMeterReadingTable.setAccountInfoTimestamp(dateTime);
                // localId, not appRegistrationId, is passed as the helper's appRegistrationId
                // parameter; the same holds for saveMeterGeneratedReading below.
                accountBalance = saveAccountBalance(ihdMasterMeterData.AccountInfo, appUserType, localId, meterNo);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.UTRNHistoryInfo)) {
                ihdMeterReadingTable.setUTRNHistory(ihdMasterMeterData.UTRNHistoryInfo);
                ihdMeterReadingTable.setUTRNHistoryTimestamp(dateTime);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.SwitchInfo)) {
                ihdMeterReadingTable.setSupplySwitchInfo((encryption.encrypt(ihdMasterMeterData.SwitchInfo)));
                ihdMeterReadingTable.setSupplySwitchInfoTimestamp(dateTime);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.MeterGeneratedUTRNInfo)) {
                ihdMeterReadingTable.setMeterGeneratedUTRN(ihdMasterMeterData.MeterGeneratedUTRNInfo);
                ihdMeterReadingTable.setMeterGeneratedUTRNTimestamp(dateTime);
                isAnyDataReceived = true;
                saveMeterGeneratedReading(ihdMasterMeterData.MeterGeneratedUTRNInfo, appUserType, localId,meterNo);
            }
            if (!isNullOrEmpty(ihdMasterMeterData.HANInfo)) {
                ihdMeterReadingTable.setHANDiagnosticInfo((encryption.encrypt(ihdMasterMeterData.HANInfo)));
                ihdMeterReadingTable.setHANDiagnosticInfoTimestamp(dateTime);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.AccountingEnergyConsumptionInfo)) {
                ihdMeterReadingTable.setConsumptionInfo((encryption.encrypt(ihdMasterMeterData.AccountingEnergyConsumptionInfo)));
                ihdMeterReadingTable.setConsumptionInfoTimestamp(dateTime);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.CostOfConsumptionInfo)) {
                ihdMeterReadingTable.setCostInfo(encryption.encrypt(ihdMasterMeterData.CostOfConsumptionInfo));
                ihdMeterReadingTable.setCostInfoTimestamp(dateTime);
                isAnyDataReceived = true;
            }

            // Balance, debt, counter information and the auxiliary and load-limit sections get no
            // timestamp of their own.
            if (!isNullOrEmpty(ihdMasterMeterData.AccountBalance)) {
                ihdMeterReadingTable.setAccountBalance(ihdMasterMeterData.AccountBalance);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.OutstandingDebt)) {
                ihdMeterReadingTable.setOutstandingDebt(ihdMasterMeterData.OutstandingDebt);
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.CounterInformation)) {
                ihdMeterReadingTable.setCounterInformation(ihdMasterMeterData.CounterInformation);
                isAnyDataReceived = true;
            }

            if (!isNullOrEmpty(ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData)) {
                ihdMeterReadingTable.setAuxiliaryAccountingEnergyConsumptionData(encryption.encrypt(ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData));
                isAnyDataReceived = true;
            }
            if (!isNullOrEmpty(ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation)) {
                ihdMeterReadingTable.setAuxiliaryCostOfConsumptionInformation(encryption.encrypt(ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation));
                isAnyDataReceived = true;
            }

            if (!isNullOrEmpty(ihdMasterMeterData.ConsumerLoadLimitConfiguration)) {
                ihdMeterReadingTable.setConsumerLoadLimitConfiguration(encryption.encrypt(ihdMasterMeterData.ConsumerLoadLimitConfiguration));
                isAnyDataReceived = true;
            }

            // No row is written when no section was present.
            if (isAnyDataReceived) {
                AppController.InsertUpdateIHDMeterReadings(ihdMeterReadingTable);
            }
        }
        return accountBalance;
    }


    /**
     * Saves the meter's event list from general information with counter 0 and the current date.
     * When the list is null or empty, the stored events for that meter serial are cleared instead.
     * Failures are logged and ignored.
     */
    private static void saveMeterEvents(String generalJson) {
        try {
            if (generalJson != null && !generalJson.isEmpty()) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").
                        registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
                MeterDataGeneralInformation information = gson.fromJson(generalJson, new TypeToken<MeterDataGeneralInformation>() {
                }.getType());
                Timber.v("Meter data General Information in Meter Events :%s", generalJson);
                if (information != null) {
                    if (information.getEventList() != null && information.getEventList().size() > 0) {
                        AppController.InsertUpdateMeterEventRecord(information.getMeter_sr_no(),
                                0, information.getEventList(), Utils.getDate(), false);
                    } else {
                        AppController.ClearEvents(information.getMeter_sr_no());
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "BLE Executor SaveMeterEvents");
        }
    }

    /**
     * Handles the billing, settlement and refund codes generated by the meter. Consumer users save
     * any codes present as a Delta reading. Installers build an unsynced installer reading row
     * that holds only the codes present, with the month in MMM-yyyy form. In both cases a refund
     * code also becomes an unprocessed electricity refund record, whose local ID is the passed
     * appRegistrationId and whose registration ID is the active one.
     */
    private static void saveMeterGeneratedReading(String meterGeneratedUTRNJson, Enums.AppUserType appUserType,
                                                  long appRegistrationId, String meterNo) {
        try {
            if (meterGeneratedUTRNJson != null && !meterGeneratedUTRNJson.isEmpty()) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").
                        registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
                MeterDataMeterGeneratedUtrn meterDataMeterGeneratedUtrn = gson.fromJson(meterGeneratedUTRNJson,
                        new TypeToken<MeterDataMeterGeneratedUtrn>() {
                        }.getType());
                if (meterDataMeterGeneratedUtrn != null) {
                    switch (appUserType) {

                        case OfflineConsumer:
                        case RegisteredConsumer:
                        case SecondaryConsumer:
                            if (!isNullOrEmpty(meterDataMeterGeneratedUtrn.getAuthenticated_billing_utrn()) ||
                                    !isNullOrEmpty(meterDataMeterGeneratedUtrn.getSettlement_utrn()) ||
                                    !isNullOrEmpty(meterDataMeterGeneratedUtrn.getRefund_utrn())) {
                                AppController.SaveMeterReadInformation(meterNo, meterDataMeterGeneratedUtrn.getAuthenticated_billing_utrn(), meterDataMeterGeneratedUtrn.getRefund_utrn(), meterDataMeterGeneratedUtrn.getSettlement_utrn(), Enums.MeterReadingType.Delta);
                            }
                            if (!isNullOrEmpty(meterDataMeterGeneratedUtrn.getRefund_utrn())) {
                                RefundTokenInfoTable refundTokenInfo = new RefundTokenInfoTable();
                                refundTokenInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                refundTokenInfo.setLocalId(appRegistrationId);
                                refundTokenInfo.setMeterNo(meterNo);
                                refundTokenInfo.setToken(meterDataMeterGeneratedUtrn.getRefund_utrn());
                                refundTokenInfo.setIsRefundProcessed(false);
                                refundTokenInfo.setLastUpdatedOn(DateUtil.getCurrentDate());
                                // Refund records created from meter data are always marked as
                                // electricity here, whatever the meter's supply.
                                refundTokenInfo.setSupplyType(ApiEnums.SupplyType.Electricity.getValue());
                                AppController.InsertUpdateRefundTokenInfo(refundTokenInfo);
                            }
                            break;
                        case Installer:
                            if (!isNullOrEmpty(meterDataMeterGeneratedUtrn.getAuthenticated_billing_utrn()) ||
                                    !isNullOrEmpty(meterDataMeterGeneratedUtrn.getSettlement_utrn()) ||
                                    !isNullOrEmpty(meterDataMeterGeneratedUtrn.getRefund_utrn())) {
                                InstallerMeterReadingTable installerMeterReadingTable = new InstallerMeterReadingTable();
                                if (!isNullOrEmpty(meterDataMeterGeneratedUtrn.getAuthenticated_billing_utrn())) {
                                    installerMeterReadingTable.setABCToken(meterDataMeterGeneratedUtrn.getAuthenticated_billing_utrn());
                                }
                                if (!isNullOrEmpty(meterDataMeterGeneratedUtrn.getSettlement_utrn())) {
                                    installerMeterReadingTable.setSettlementToken(meterDataMeterGeneratedUtrn.getSettlement_utrn());
                                }
                                if (!isNullOrEmpty(meterDataMeterGeneratedUtrn.getRefund_utrn())) {
                                    installerMeterReadingTable.setRefundToken(meterDataMeterGeneratedUtrn.getRefund_utrn());
                                    RefundTokenInfoTable refundTokenInfo = new RefundTokenInfoTable();
                                    refundTokenInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    refundTokenInfo.setLocalId(appRegistrationId);
                                    refundTokenInfo.setMeterNo(meterNo);
                                    refundTokenInfo.setToken(meterDataMeterGeneratedUtrn.getRefund_utrn());
                                    refundTokenInfo.setIsRefundProcessed(false);
                                    refundTokenInfo.setLastUpdatedOn(DateUtil.getCurrentDate());
                                    refundTokenInfo.setSupplyType(ApiEnums.SupplyType.Electricity.getValue());
                                    AppController.InsertUpdateRefundTokenInfo(refundTokenInfo);
                                }
                                installerMeterReadingTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                installerMeterReadingTable.setLocalId(appRegistrationId);
                                installerMeterReadingTable.setMeterSerialNumber(meterNo);
                                installerMeterReadingTable.setReadingType(Enums.MeterReadingType.Delta.toString());
                                installerMeterReadingTable.setMonth(Utils.formatDateTime(new Date(), "MMM-yyyy"));
                                installerMeterReadingTable.setReadingDate(Utils.getCurrentDate());
                                // Reason and SyncStatus are both set to the text of NotSync.
                                installerMeterReadingTable.setReason(Enums.SyncStatus.NotSync.toString());
                                installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                                AppController.InsertUpdateInstallerMeterReadInformation(installerMeterReadingTable);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "BLE Executor SaveMeterReading");
        }
    }

    /**
     * Gson adapter that writes byte arrays as single-line Base64 text and reads them back. NO_WRAP
     * keeps line breaks out of the JSON string. It is registered by the Gson builders in
     * saveAccountBalance, saveMeterEvents and saveMeterGeneratedReading.
     */
    static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsString throws for an element that is not a primitive, and Gson reports that
            // while parsing.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    /**
     * Switches dialogs and toasts on or off together.
     */
    public static void setGUI(boolean gui) {
        isGUI = gui;
        isShowToast = gui;
    }

    /**
     * Behaves like showAlertDialog without the ZalbeRel layout and without a neutral button, and
     * shares the same single alert.
     */
    public static void showAlert(final Context context,
                                 final String message,
                                 @Nullable final String positiveButtonName,
                                 @Nullable final String negativeButtonName,
                                 final boolean isShowNegativeButton,
                                 final boolean isCancelable,
                                 @Nullable final Runnable positiveCallback,
                                 @Nullable final Runnable negativeCallback) {
        try {
            if (isGUI && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).runOnUiThread(() -> {
                        try {
                            String strPositive = Utils.nullToReplaceString(positiveButtonName,
                                    context.getString(R.string.ok));
                            String strNegative = Utils.nullToReplaceString(negativeButtonName,
                                    context.getString(R.string.cancel));

                            // Dismissing the tracked alert first keeps only the newest message on
                            // screen. A failed dismiss is ignored.
                            if (alertDialog != null) {
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception ex) {
                                }
                                alertDialog = null;
                            }
                            if (alertDialogBuilder != null) {
                                alertDialogBuilder = null;
                            }
                            alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(message);
                            alertDialogBuilder.setCancelable(isCancelable);
                            alertDialogBuilder.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if (positiveCallback != null) {
                                        positiveCallback.run();
                                    }
                                }
                            });
                            if (isShowNegativeButton) {
                                alertDialogBuilder.setNegativeButton(strNegative,
                                        new DialogInterface.OnClickListener() {@Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                if (negativeCallback != null) {
                                                    negativeCallback.run();
                                                }
                                            }
                                        });
                            }
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            try {
                                Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                bnPositive.setAllCaps(false);
                                if (isShowNegativeButton) {
                                    Button bnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    bnNegative.setAllCaps(false);
                                }
                            } catch (Exception ex) {
                            }
                            // The progress dialog is dismissed after the alert appears, so showing
                            // an alert also ends any progress shown.
                            Shared.dismissProgressMessage(context);
                            Timber.tag("Progress/Alert").v(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK-only alert that the back button or an outside tap cannot cancel.
     */
    public static void showAlertDialog(Context context, String strMessage) {
        showAlertDialog(context, strMessage, null);
    }

    /**
     * Prompts the user to connect the meter device. When a previous meter with a MAC ID is on
     * record but BluetoothCommunicationHelper holds no device, the unpaired message is shown
     * instead. The connect button opens the connect-device fragment of the dashboard for the user
     * type and casts context to that dashboard activity, so context must be that activity. Cancel
     * runs an empty callback.
     */
    public static void showAlertDialogWithConnectDevice(final Context context, final long appRegistrationId) {
        String message = context.getString(R.string.connectFreedom);
        MeterConnectionInfoTable infoTable = AppController.GetLastConnectedMeterInformation();
        if (infoTable != null && infoTable.getDeviceMacID() != null && BluetoothCommunicationHelper.bluetoothDevice == null) {
            message = context.getString(R.string.deviceUnpaired);
        }

        showAlertDialog(context,
                message,
                context.getString(R.string.title_connect_device),
                context.getString(R.string.cancel),
                true, false, new Runnable() {
                    public void run() {
                        switch (BaseSessionActivity.getAppUserType()) {
                            case Installer:
                                InstallerDashboardActivity.showConnectDeviceFragment(((InstallerDashboardActivity) context).getSupportFragmentManager(), appRegistrationId);
                                break;
                            case RegisteredConsumer:
                            case SecondaryConsumer:
                                OnlineConsumerDashboardActivity.showConnectDeviceFragment(((OnlineConsumerDashboardActivity) context).getSupportFragmentManager());
                                break;
                            case OfflineConsumer:
                                OfflineConsumerDashboardActivity.showConnectDeviceFragment(((OfflineConsumerDashboardActivity) context).getSupportFragmentManager());
                                break;
                        }
                    }
                }, new Runnable() {
                    public void run() {

                    }
                });
    }

    /**
     * Progress dialog with no buttons that cannot be cancelled.
     */
    public static void showProgressMessage(Context context, String message) {
        showProgressMessage(context, message, null);
    }

    /**
     * Short toast shown on the UI thread. It is skipped when either flag is off, the context is
     * not an Activity, or the Activity is finishing.
     */
    public static void showToastMsg(final Context context, final String message) {
        try {
            if (isGUI && isShowToast && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Timber.tag("Toast").v(message);
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the alert service with the meters of registered consumers whose RunAlertService flag
     * is set, unless it is already running. The meter list reaches the service only through the
     * MeterAlertService constructor call, because the intent carries no extras. On Android 8 and
     * later the service is started with startForegroundService, after which it must promote itself
     * to the foreground. No flagged meter means no start, and a failed start shows a toast.
     */
    private static void startBeaconService(Context context) {
        List<ConsumerInfoTable> consumerInfoTables = AppController.GetRegisteredConsumerList();
        if (consumerInfoTables != null && consumerInfoTables.size() > 0) {
            Encryption encryption = new Encryption();
            List<String> meterNoList = new ArrayList<>();
            for (ConsumerInfoTable table : consumerInfoTables) {
                if (table.getRunAlertService()) {
                    meterNoList.add(table.getMeterNo());
                }
            }
            if (meterNoList.size() > 0) {
                try {
                    if (!isBeaconServiceRunning(MeterAlertService.class, context)) {
                        new MeterAlertService(context, meterNoList);
                        beaconServiceIntent = new Intent(context, MeterAlertService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Timber.v("Beacon service - shared - foreground service");
                            context.startForegroundService(beaconServiceIntent);
                        } else {
                            Timber.v("Beacon service - shared - background service");
                            context.startService(beaconServiceIntent);
                        }
                    } else {
                        Timber.v("Beacon service is running");
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                    Shared.showToastMsg(context, "Unable to start alert service");
                }
            } else {
                Timber.v("No meter(s) set to receive alerts");
            }
        }
    }

    /**
     * When the network is available, sends each unsynced ABC reading to the server, with the
     * service point, supply type and phone number taken from the registration's consumer session.
     * A logged-in user with that session is required; otherwise the exception is printed and
     * nothing is sent.
     */
    public static void syncConsumerABCReadingToServer(long appRegistrationId, Activity activity) {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
                ConsumerAppDTO consumerAppDTO = appUserDTO.getSpecificConsumerSession(appRegistrationId);
                List<MeterReadingTable> meterReadingTableList = AppController.GetUnSyncedMeterReadings(appRegistrationId);
                if (meterReadingTableList != null && meterReadingTableList.size() > 0) {
                    Timber.v("%s un-synced ABC transaction(s) found", meterReadingTableList.size());
                    for (MeterReadingTable readingTable : meterReadingTableList) {
                        ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
                        request.ServicePointNo = consumerAppDTO.servicePointNumber;
                        request.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                        request.UtrnCode = readingTable.getABCToken();
                        request.Remarks = "Auto-synced from consumer app";
                        request.setAppRegistrationID(appRegistrationId);
                        request.setPhoneNo(consumerAppDTO.phoneNo);
                        AppController.SyncABC(activity, consumerAppDTO.appUserType, readingTable, null, request, null, null, true);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like the two-argument form, except that clearTask true clears the task and finishes the
     * caller.
     */
    public static void callNextActivity(Activity activity, Class<?> targetClass, boolean clearTask) {
        callNextActivity(activity, targetClass, clearTask, null);
    }

    /**
     * Shows an error prompt in its own local dialog, which is neither tracked nor gated by isGUI,
     * so callers must be on the UI thread. OK dismisses the progress dialog and then runs
     * onSuccess when one is given.
     */
    public static void displayErrorPrompt(final Context context, String message, final Runnable onSuccess) {
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.prompt_error, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            TextView tvMessage = (TextView) promptsView.findViewById(R.id.tv_message);
            if (message != null && !message.isEmpty()) {
                tvMessage.setText(message);
            }
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Shared.dismissProgressMessage(context);
                                    if (onSuccess != null) {
                                        onSuccess.run();
                                    }
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            try {
                Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                bnPositive.setAllCaps(false);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Same behavior as displayErrorPrompt, using the success layout.
     */
    public static void displaySuccessPrompt(final Context context, String message, final Runnable onSuccess) {
        try {
            Timber.v("In displaySuccessPrompt");
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptsView = layoutInflater.inflate(R.layout.prompt_success, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            TextView tvMessage = (TextView) promptsView.findViewById(R.id.tv_message);
            if (message != null && !message.isEmpty()) {
                tvMessage.setText(message);
            }
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Shared.dismissProgressMessage(context);
                                    if (onSuccess != null) {
                                        onSuccess.run();
                                    }
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            try {
                Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                bnPositive.setAllCaps(false);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * OK-only alert that runs callback after OK and cannot be cancelled.
     */
    public static void showAlertDialog(Context context, String message, @Nullable Runnable callback) {
        showAlertDialog(context, message,
                null, null, false, false,
                callback, null, false, null);
    }

    /**
     * Progress dialog without buttons; the caller chooses whether it can be cancelled.
     */
    public static void showProgressMessage(Context context, String message, boolean isCancellable) {
        showProgressMessage(context, message, null, null, isCancellable, null, null, false);
    }

    /**
     * Starts targetClass, adding the bundle's extras only when the bundle holds something. With
     * clearTask, the new activity becomes the root of a fresh task without animation, and the
     * caller is finished. Without it, the caller stays on the back stack.
     */
    public static void callNextActivity(Activity activity, Class<?> targetClass,
                                        boolean clearTask, Bundle bundle) {
        Intent intent = new Intent(activity, targetClass);
        Timber.tag("callNextActivity").v("from : " + activity.getClass().getSimpleName() + " to : " + targetClass.getSimpleName());
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(intent);
        if (clearTask) {
            activity.finish();
        }
    }

    /**
     * Form of getDescriptionByEnum that uses the application context. A missing resource still
     * returns Message [...]; only an exception returns the label.
     */
    public static String getDescriptionByEnum(String enumTypeName, String enumLabel) {
        try {
            Context context = SumoProgram.getInstance().getApplicationContext();
            String resourceName = String.format("%s_%s", enumTypeName.toUpperCase(), enumLabel.toUpperCase());
            return getStringResourceByName(context, resourceName);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return enumLabel;
    }

    /**
     * Alert without a neutral button, forwarded to the full form.
     */
    public static void showAlertDialog(Context context, String message,
                                       @Nullable String positiveButtonName, @Nullable String negativeButtonName,
                                       boolean isShowNegativeButton,
                                       boolean isCancelable,
                                       @Nullable Runnable callback,
                                       @Nullable Runnable negativeCallback) {
        // The false and null arguments leave out the neutral button.
        showAlertDialog(context, message, positiveButtonName, negativeButtonName, isShowNegativeButton,
                isCancelable, callback, negativeCallback, false, null);
    }

    private static void showProgressMessage(Context context, String message, @Nullable Runnable positiveCallback) {
        showProgressMessage(context, message, positiveCallback, false);
    }

    /**
     * Offers supply type names for picking and turns the choice back into a SupplyType by name.
     * Several names show a list where a tap picks at once, and a single name calls back directly.
     * An empty list gives no callback at all. Cancel dismisses the progress dialog. Unlike the
     * SupportedSupply overload, this one does not post to the UI thread itself.
     */
    public static void displaySupplyTypeOptions(final Activity activity, final List<String> supplyTypeNames, final IAnonymousCallback<Void, ApiEnums.SupplyType> callback) {
        try {
            if (supplyTypeNames.size() > 1) {
                String[] data = new String[supplyTypeNames.size()];
                int i = 0;
                for (String p : supplyTypeNames) {
                    data[i] = p;
                    i++;
                }
                alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(activity.getString(R.string.select_supply_type));
                alertDialogBuilder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                        callback.execute(ApiEnums.SupplyType.valueOf(supplyTypeNames.get(position)));
                    }
                });
                alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Shared.dismissProgressMessage(activity);
                    }
                });
                Dialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else if (supplyTypeNames.size() == 1) {
                callback.execute(ApiEnums.SupplyType.valueOf(supplyTypeNames.get(0)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Full alert used by the other overloads. On the UI thread, and only when isGUI is on and the
     * Activity is not finishing, it dismisses the tracked alert, builds a new one and stores it in
     * alertDialog. It then shows the alert and dismisses the progress dialog. isCancelable decides
     * whether back or an outside tap may close the alert, which then runs no callback.
     */
    public static void showAlertDialog(Context context, String message, @Nullable String positiveButtonName, @Nullable String negativeButtonName,
                                       boolean isShowNegativeButton,
                                       boolean isCancelable,
                                       @Nullable Runnable callback,
                                       @Nullable Runnable negativeCallback,
                                       boolean isShowNeutralButton,
                                       String neutralButtonName) {
        try {
            if (isGUI && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    // The ZalbeRel package uses its own layout. Its close view runs
                    // negativeCallback and its OK view runs callback; the positive and negative
                    // button names passed in are not applied on this path.
                    if (Utils.isPackageZalbeRel(context)) {
                        // Custom dialog layout for the ZalbeRel package
                        ((Activity) context).runOnUiThread(() -> {
                            try {
                                Utils.nullToReplaceString(neutralButtonName, context.getString(R.string.cancel));
                                // The previous tracked alert is dismissed so only one is on
                                // screen.
                                if (alertDialog != null) {
                                    try {
                                        alertDialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                    alertDialog = null;
                                }
                                if (alertDialogBuilder != null) {
                                    alertDialogBuilder = null;
                                }
                                alertDialogBuilder = new AlertDialog.Builder(context);
                                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.layout_dialog_box, null);
                                alertDialogBuilder.setView(dialogView);
                                ((TextView) dialogView.findViewById(R.id.dialog_msg)).setText(message);
                                // The close and OK views dismiss the dialog stored in alertDialog
                                // at the moment of the tap.
                                dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {@Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    if (negativeCallback != null) {
                                        negativeCallback.run();
                                    }
                                }
                                });
                                dialogView.findViewById(R.id.telrarex_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {@Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                                });

                                // On this path the neutral button is added to the builder
                                // alongside the custom layout, and it only cancels the dialog.
                                if (isShowNeutralButton) {
                                    alertDialogBuilder.setNeutralButton(neutralButtonName, new DialogInterface.OnClickListener() {@Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                }
                                alertDialog = alertDialogBuilder.create();
                                // A transparent window background leaves only the inflated layout
                                // visible.
                                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                alertDialog.setCancelable(isCancelable);
                                alertDialog.show();
                                try {
                                    Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    bnPositive.setAllCaps(false);
                                    if (isShowNegativeButton) {
                                        Button bnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                        bnNegative.setAllCaps(false);
                                    }
                                    if (isShowNeutralButton) {
                                        Button bnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                        bnNeutral.setAllCaps(false);
                                    }
                                } catch (Exception ex) {
                                }
                                Shared.dismissProgressMessage(context);
                                Timber.tag("Progress/Alert").v(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(() -> {
                            // Standard path: unnamed buttons fall back to OK and Cancel. The
                            // positive and negative buttons cancel the dialog before running their
                            // callbacks.
                            try {
                                String strPositive = Utils.nullToReplaceString(positiveButtonName,
                                        context.getString(R.string.ok));
                                String strNegative = Utils.nullToReplaceString(negativeButtonName,
                                        context.getString(R.string.cancel));
                                Utils.nullToReplaceString(neutralButtonName,
                                        context.getString(R.string.cancel));

                                if (alertDialog != null) {
                                    try {
                                        alertDialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                    alertDialog = null;
                                }
                                if (alertDialogBuilder != null) {
                                    alertDialogBuilder = null;
                                }
                                alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setMessage(message);
                                alertDialogBuilder.setCancelable(isCancelable);
                                alertDialogBuilder.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        if (callback != null) {
                                            callback.run();
                                        }
                                    }
                                });
                                if (isShowNegativeButton) {
                                    alertDialogBuilder.setNegativeButton(strNegative, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            if (negativeCallback != null) {
                                                negativeCallback.run();
                                            }
                                        }
                                    });
                                }
                                // The neutral button only cancels the dialog and runs no callback.
                                if (isShowNeutralButton) {
                                    alertDialogBuilder.setNeutralButton(neutralButtonName, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                }
                                alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                                try {
                                    Button bnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    bnPositive.setAllCaps(false);
                                    if (isShowNegativeButton) {
                                        Button bnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                        bnNegative.setAllCaps(false);
                                    }
                                    if (isShowNeutralButton) {
                                        Button bnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                        bnNeutral.setAllCaps(false);
                                    }
                                } catch (Exception ex) {
                                }
                                Shared.dismissProgressMessage(context);
                                Timber.tag("Progress/Alert").v(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards with no buttons and no cancel.
     */
    private static void showProgressMessage(Context context, String message, @Nullable Runnable positiveCallback, boolean verticalCenter) {
        showProgressMessage(context, message, null, null, false, positiveCallback, null, verticalCenter);
    }

    /**
     * Shows the single progress dialog on the UI thread, replacing any earlier one. Positive and
     * negative buttons appear only for names that are not empty. The negative button runs
     * _cancelCallback as it is stored when tapped. After showing, the dialog dismisses the tracked
     * alert, so a progress dialog always takes over from an alert.
     */
    public static void showProgressMessage(final Context context, final String message,
                                           @Nullable final String positiveButtonName, @Nullable final String negativeButtonName,
                                           final boolean isCancelable,
                                           @Nullable final Runnable positiveCallback,
                                           @Nullable final Runnable negativeCallback,
                                           final boolean verticalCenter) {
        try {
            if (isGUI && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (mProgressDlg != null) {
                                    try {
                                        mProgressDlg.dismiss();
                                    } catch (Exception ex) {
                                    }
                                    mProgressDlg = null;
                                }
                                mProgressDlg = new ProgressDialog(context);
                                mProgressDlg.setCancelable(isCancelable);
                                mProgressDlg.setMessage(message);
                                // Stored before the buttons are set, so the negative button runs
                                // this call's callback unless a later call replaces it first.
                                _cancelCallback = negativeCallback;
                                if (!Utils.nullToReplaceString(positiveButtonName).isEmpty()) {
                                    mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                                            positiveButtonName, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (positiveCallback != null) {
                                                        positiveCallback.run();
                                                    }
                                                }
                                            });
                                }
                                if (!Utils.nullToReplaceString(negativeButtonName).isEmpty()) {
                                    mProgressDlg.setButton(
                                            DialogInterface.BUTTON_NEGATIVE,
                                            negativeButtonName, new DialogInterface.OnClickListener() {@Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (_cancelCallback != null) {
                                                        _cancelCallback.run();
                                                    }
                                                }
                                            });
                                }
                                Timber.tag("Progress/Alert").v(message);
                                mProgressDlg.show();
                                try {
                                    // Only the negative button gets normal case here; a missing
                                    // button is ignored.
                                    Button negativeButton = mProgressDlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    negativeButton.setAllCaps(false);
                                } catch (Exception ex) {
                                }
                                if (alertDialog != null) {
                                    try {
                                        alertDialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                    alertDialog = null;
                                }
                                // With an empty message, only the spinner shows on a transparent
                                // window.
                                if (message.isEmpty()) {
                                    Objects.requireNonNull(mProgressDlg.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                }
                                // With verticalCenter set, the window gravity is bottom and
                                // horizontally centered.
                                if (verticalCenter) {
                                    Objects.requireNonNull(mProgressDlg.getWindow()).setGravity(Gravity.BOTTOM | Gravity.CENTER);
                                }
                                // Only a message containing this exact commissioning text moves
                                // the dialog to the bottom center, raised from the bottom edge by
                                // a y offset of 140.
                                if (message.contains("Commissioning is in process. Please wait")) {
                                    Window window = mProgressDlg.getWindow();
                                    WindowManager.LayoutParams wlp = Objects.requireNonNull(window).getAttributes();
                                    wlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                                    wlp.y = 140;
                                    window.setAttributes(wlp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the last connected meter for appRegId is on record with a non-blank device name or
     * serial number. Unlike the form without arguments, this one does not decrypt the name.
     */
    public static boolean getLastConnectedDevice(long appRegId) {
        boolean validDevice = false;
        MeterConnectionInfoTable lastConnectedMeter = DBHelper.GetLastConnectedMeterInformation(appRegId);
        if (lastConnectedMeter != null) {
            if (!isNullOrEmpty(lastConnectedMeter.getDeviceName())
                    || !isNullOrEmpty(lastConnectedMeter.getMeterSerialNumber())) {
                validDevice = true;
            }
        }
        return validDevice;
    }
}
