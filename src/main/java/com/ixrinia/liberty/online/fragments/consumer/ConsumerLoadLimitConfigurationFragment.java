/*
 * Shows a meter's load-limit settings from the dashboard's cached meter data and lets the user
 * edit the mains and DG reduced-supply limits and the reduced-supply start and end times, then
 * sends them to the meter as a token. onCreateView binds the views and looks up the consumer
 * session, and setUpUI fills the values and wires the edit and save listeners. Saving validates
 * the limits and, after a short delay, builds pendingTokenList and a random transactionId, then
 * hands off to sendToken. That method takes either the classic Bluetooth path, which reports
 * through tokenTransferCallback, or the BLE path: scan, then bleScanCallback, then connection,
 * then bleConnectionCallback, then submitToken. The callbacks share pendingTokenList,
 * transactionId, isIHD and bleCommunicationHelper across these steps.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.common.TimePickerDialogs;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import timber.log.Timber;

public class ConsumerLoadLimitConfigurationFragment extends Fragment {

    /**
     * Limit values are shown as "<value> kW or KVA" and times as "HH : MM". validateLimits,
     * showBottomNavigation and the time pickers parse those exact shapes back, so changing the
     * display format breaks them.
     */
    private TextView mainsMaximumLoadLimitValue, dgMaximumLoadLimitValue, mainsReducedLoadLimitValue, dgReducedLoadLimitValue, reducedLoadLimitStartTimeValue, reducedLoadLimitEndTimeValue, editStartTime, editEndTime, editMains, editAuxiliary;
    private Button saveLoadConfiguration;
    private Context mContext;
    /**
     * Token text from getTokens, set on each save. It stays null until the first save, and
     * sendAllPendingTokens does nothing while it is null.
     */
    private String pendingTokenList = null;
    /**
     * A random id drawn per save. sendToken stores it in the reissue record and submitToken passes
     * it to InitConfiguration.
     */
    private int transactionId = 0;
    /**
     * Held as a field so the Cancel action on the scan progress dialog can stop the scan in
     * progress.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Replaced by the InitConfiguration result in submitToken. sendToken reuses it when forceComms
     * is false.
     */
    private CommunicationHelper bleCommunicationHelper;
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    /**
     * Taken from the last scan result and passed to SendToken, so it reflects the device found by
     * the most recent scan.
     */
    private boolean isIHD = false;

    private ConsumerAppDTO consumerAppDTO;
    /**
     * Seed values for the time pickers. They are zero until a picker parses the shown text or the
     * user picks a time. getTokens reads the text views, not these fields.
     */
    private int startHour, startMinute, endHour, endMinute;
    /**
     * Handles the classic Bluetooth send result. A non-empty message is shown as an error or
     * success prompt by its flag. With no message, the progress is dismissed and refreshUI puts
     * the cached meter values back. A null result is ignored, and exceptions are printed and
     * swallowed.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback result) {
            if (result != null) {
                try {
                    if (!Shared.isNullOrEmpty(result.message)) {
                        if (result.isErrorMessage) {
                            Shared.displayErrorPrompt(getContext(), result.message);
                        } else {
                            Shared.displaySuccessPrompt(getContext(), result.message);
                        }
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        refreshUI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Reports BLE connection progress and hands a connected helper to submitToken. Empty messages
     * and a null response are ignored.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean cancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    Shared.showProgressMessage(getContext(), message, cancelable);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            if (response != null) {
                // Both flags are true because this helper comes from a fresh scan and connection.
                submitToken((CommunicationHelper) response, true, true);
            }
        }
    };

    /**
     * Builds the token from the on-screen reduced limits and times, so whatever the edit dialog
     * and time pickers last wrote is what gets sent.
     */
    private String getTokens() {

        return Common.getLoadLimitToken(mainsReducedLoadLimitValue, dgReducedLoadLimitValue, reducedLoadLimitStartTimeValue, reducedLoadLimitEndTimeValue);

    }

    /**
     * Reports scan progress and receives the device the scan found.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean cancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // A Cancel button is offered only for cancelable progress. Its action closes
                    // the dialog and forces the scan to stop.
                    String titleText = cancelable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, titleText,
                            false, null, new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            }, false);

                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            // A wrong response type, or a null consumerAppDTO, throws inside this try and falls to
            // the generic error alert.
            try {
                BLEScanResponse bleScanResponse = ((BLEScanResponse) response);
                isIHD = bleScanResponse.isIHD;
                Common.GetBleConnection(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, getActivity(), bleConnectionCallback, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }

        }
    };

    /**
     * Takes no arguments. All state comes from the cached meter data and the session once the view
     * is created.
     */
    public static ConsumerLoadLimitConfigurationFragment newInstance() {
        return new ConsumerLoadLimitConfigurationFragment();
    }

    /**
     * Always sends with forceComms true, so the BLE path starts a new scan every time. The toast
     * appears only for a non-empty message, and the caller in this file passes null.
     */
    private void sendAllPendingTokens(String message) {
        if (pendingTokenList != null) {
            sendToken(pendingTokenList, true, true);
            if (!Shared.isNullOrEmpty(message)) {
                Shared.showToastMsg(getContext(), message);
            }
        }
    }

    /**
     * Picks the transport from the app's communication type and does nothing when no consumer
     * session was found. The classic Bluetooth path has no user-type check, while BLE requires a
     * registered or secondary consumer. Any other combination sends nothing.
     */
    private void sendToken(String command, boolean forceComms, boolean showFieldDataPrompt) {
        try {
            if (consumerAppDTO != null) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    Shared.dismissProgressMessage(getContext());
                    // The token is carried as a reissue record. Amount, meter serial, currency and
                    // service point are left empty, the supply type is 0, and the command text
                    // goes into the reissued-token field.
                    ReissueTokenInfoTable reissueTokenInfoTable = new ReissueTokenInfoTable();
                    reissueTokenInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    reissueTokenInfoTable.setAmount("");
                    reissueTokenInfoTable.setMeterSerialNo("");
                    reissueTokenInfoTable.setCurrencyDescription("");
                    reissueTokenInfoTable.setTransactionID(transactionId);
                    reissueTokenInfoTable.setDateTime(String.valueOf(Calendar.getInstance().getTime()));
                    reissueTokenInfoTable.setReissuedToken(command);
                    reissueTokenInfoTable.setSupplyType(0);
                    reissueTokenInfoTable.setServicePointNo("");
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                    // Needs a last-connected meter with a non-empty MAC id; otherwise the user is
                    // asked to connect a device.
                    if (meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
                        if (bluetoothCommunicationHelper == null) {
                            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        }
                        // A new non-cancelable progress dialog is attached for each send, while
                        // the helper object itself is reused across sends.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, reissueTokenInfoTable, meterConnectionInfoTable.getDeviceMacID(), getContext(), Enums.FreedomTaskType.Reissue.ordinal(), getString(R.string.pl_sendToken), tokenTransferCallback, true, forceComms);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                } else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    if (forceComms) {
                        // Starts an IHD-type scan for this meter and supply type. The flow
                        // continues in bleScanCallback, then bleConnectionCallback, then
                        // submitToken.
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                        bleInitializer.init();
                    } else {
                        // Reuses the helper from the previous connection. submitToken shows a
                        // comms error if there is none yet.
                        submitToken(bleCommunicationHelper, showFieldDataPrompt, false);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
            Shared.dismissProgressMessage(getContext());
            Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
        }
    }

    private void setUpUI() {

        // Without cached meter data the views keep their layout defaults, but the listeners below
        // are still wired.
        if (DashboardIHDFragment.getMeterDataRes() != null && DashboardIHDFragment.getMeterDataRes().GeneralInformation != null) {
            MeterDataGeneralInformation generalInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
                // The maximum limits are shown only here. validateLimits later reads them back as
                // upper bounds for the reduced limits.
                mainsMaximumLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(generalInformation.getMains_maximum_load_limit()), "kW or KVA"));
                dgMaximumLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(generalInformation.getAuxiliary_maximum_load_limit()), "kW or KVA"));
                mainsReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(generalInformation.getMains_reduced_supply_load_limit()), "kW or KVA"));
                dgReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(generalInformation.getAuxiliary_reduced_supply_load_limit()), "kW or KVA"));
                // start/end times are half-hour slot indices: slot / 2 is the hour, slot % 2 the half hour
                reducedLoadLimitStartTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", generalInformation.getReduced_supply_load_start_time() / 2), ":", String.format(Locale.getDefault(), "%02d", ((generalInformation.getReduced_supply_load_start_time() % 2) * 30))));
                // The end slot uses the same mapping. For example, slot 37 gives 37 / 2 = 18 and
                // (37 % 2) * 30 = 30, shown as "18 : 30", the shape the pickers parse.
                reducedLoadLimitEndTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", generalInformation.getReduced_supply_load_end_time() / 2), ":", String.format(Locale.getDefault(), "%02d", ((generalInformation.getReduced_supply_load_end_time() % 2) * 30))));
        }

        // The "Mains" and "DG" keys passed below are matched by exact string in validateLimits and
        // showBottomNavigation.
        editMains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomNavigation(mainsReducedLoadLimitValue, "Edit mains reduced supply load limit", "Mains");
            }
        });

        editAuxiliary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomNavigation(dgReducedLoadLimitValue, "Edit DG reduced supply load limit", "DG");
            }
        });

        editStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popStartTimePicker(reducedLoadLimitStartTimeValue);
            }
        });

        editEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popEndTimePicker(reducedLoadLimitEndTimeValue);
            }
        });

        saveLoadConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the two reduced limits are validated; the start and end times are sent as
                // shown.
                if (validateValues()) {
                    final Handler handler = new Handler();
                    // The send runs 1500 ms later on this thread's looper. The progress message
                    // below is shown first, because postDelayed returns at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingTokenList = getTokens();
                            if (pendingTokenList != null) {
                                Random rand = new Random();
                                // nextInt(Integer.MAX_VALUE) yields 0 up to Integer.MAX_VALUE - 1.
                                // If getTokens returns null, the old id is kept and nothing is
                                // sent.
                                transactionId = rand.nextInt(Integer.MAX_VALUE);
                            }
                            sendAllPendingTokens(null);
                        }
                    }, (long) 1500);
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                }

            }
        });

    }

    /**
     * Sends pendingTokenList over BLE and reports the outcome. A null helper only shows a comms
     * error.
     */
    private void submitToken(CommunicationHelper communicationHelper, boolean sendNotification, boolean isFromScanResult) {
        if (communicationHelper != null) {
            // The configured helper is stored so that a later send with forceComms false can reuse
            // the connection.
            bleCommunicationHelper = communicationHelper.InitConfiguration(transactionId, communicationHelper, sendNotification, isFromScanResult);
            bleCommunicationHelper.SendToken(pendingTokenList, new ICommunicationCallback() {
                @Override
                public void log(String message) {
                    Timber.v(message);
                    // Each log line replaces the current progress text, so the user sees the
                    // latest step.
                    Shared.showProgressMessage(getContext(), message);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                    // On failure the edited values are reverted by refreshUI to the cached meter
                    // values.
                    String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                    Shared.showAlertDialog(getContext(), errorMessage);
                    refreshUI();
                }

                @Override
                public void onSuccess(Object response) {
                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) response;
                    // A response without meter data counts as a failed execution and reverts the
                    // screen.
                    if (multipleTokenSendStatusDTO.IHDData == null) {
                        Shared.showAlertDialog(getContext(), "Token Execution Failed");
                        refreshUI();
                    }
                    IHDMasterMeterData ihdData = multipleTokenSendStatusDTO.IHDData;
                    if (ihdData != null) {
                        // The returned meter data is persisted for this consumer. On success the
                        // screen keeps the edited values, since refreshUI is not called.
                        String masterInstantValueDTO = Shared.saveIHDData(ihdData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                        Shared.showAlertDialog(getContext(), "Token Send Successfully.");
                        Timber.v("Updated account balance ==%s", masterInstantValueDTO);
                    }

                }
            }, isIHD);
        } else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    //validate method
    private String validateLimits(String limitType, TextView currentAmount) {
        String errorMessage = "";


        if (currentAmount.getText().toString().equals("")) {
            errorMessage = getString(R.string.invalidValue);
        } else if ((currentAmount.getText().toString().contains("kW or KVA") ? Common.getValueWithoutUnit(currentAmount) : Double.parseDouble(currentAmount.getText().toString())) < 0) {
            errorMessage = getString(R.string.minimumValue);
        } else if (Objects.equals(limitType, "Mains") && Common.getValueWithoutUnit(mainsMaximumLoadLimitValue) < (currentAmount.getText().toString().contains("kW or KVA") ? Common.getValueWithoutUnit(currentAmount) : Double.parseDouble(currentAmount.getText().toString()))) {
            errorMessage = getString(R.string.mainsMaximumloadValue);
        } else if (Objects.equals(limitType, "DG") && Common.getValueWithoutUnit(dgMaximumLoadLimitValue) < (currentAmount.getText().toString().contains("kW or KVA") ? Common.getValueWithoutUnit(currentAmount) : Double.parseDouble(currentAmount.getText().toString()))) {
            errorMessage = getString(R.string.dgMaximumloadValue);
        }

        return errorMessage;
    }

    //validate all data before sending request
    private boolean validateValues() {
         String errorMessageMains =validateLimits("Mains", mainsReducedLoadLimitValue);
        if (!Objects.equals(errorMessageMains, "")) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setMessage(errorMessageMains);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return false;
        }
       String errorMessageDG= validateLimits("DG", dgReducedLoadLimitValue);
        if (!(Objects.equals(errorMessageDG, ""))){
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setMessage(errorMessageDG);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
            return false;

        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All views must be bound before setUpUI, which both reads and wires them.
        View roots = inflater.inflate(R.layout.fragment_consumer_load_limit_configuration, container, false);

        mainsMaximumLoadLimitValue = roots.findViewById(R.id.mains_maximum_load_limit_value);
        dgMaximumLoadLimitValue = roots.findViewById(R.id.dg_maximum_load_limit_value);
        editMains = roots.findViewById(R.id.edit_mains);
        editAuxiliary = roots.findViewById(R.id.edit_auxiliary);
        mainsReducedLoadLimitValue = roots.findViewById(R.id.mains_reduced_load_limit_value);
        dgReducedLoadLimitValue = roots.findViewById(R.id.dg_reduced_load_limit_value);
        reducedLoadLimitStartTimeValue = roots.findViewById(R.id.load_limit_start_time_value);
        reducedLoadLimitEndTimeValue = roots.findViewById(R.id.load_limit_end_time_value);
        editStartTime = roots.findViewById(R.id.edit_start_time);
        editEndTime = roots.findViewById(R.id.edit_end_time);
        saveLoadConfiguration = roots.findViewById(R.id.save_changes);

        // The session is looked up by the registration id in the cached meter data. Without that
        // data it stays null and sendToken sends nothing.
        consumerAppDTO = DashboardIHDFragment.getMeterDataRes() != null ? BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId) : null;

        setUpUI();

        return roots;
    }

    /**
     * Seeds the picker from text shaped "HH : MM". For "07 : 30", indexOf(":") is 3, so
     * substring(0, 2) gives 07 and substring(5) gives 30. Empty text keeps the previous hour and
     * minute.
     */
    public void popEndTimePicker(TextView title) {
        if (!Objects.equals(title.getText().toString(), "")) {
            endHour = Integer.parseInt(title.getText().toString().substring(0, title.getText().toString().indexOf(":") - 1));
            endMinute = Integer.parseInt(title.getText().toString().substring(title.getText().toString().indexOf(":") + 2));

        }
        com.ixrinia.liberty.online.common.TimePickerDialogs mTimePicker = new TimePickerDialogs(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                StringBuilder hh = new StringBuilder();
                hh.append(String.format(Locale.getDefault(), "%02d", selectedHour)).append(" : ").append(String.format(Locale.getDefault(), "%02d", selectedMinute));
                endHour = selectedHour;
                endMinute = selectedMinute;
                reducedLoadLimitEndTimeValue.setText(hh);
            }
        }, endHour, endMinute, true);
        mTimePicker.show();
    }

    /**
     * Mirrors popEndTimePicker for the start time, using the same "HH : MM" parsing and the
     * startHour and startMinute seeds.
     */
    public void popStartTimePicker(TextView title) {
        if (!Objects.equals(title.getText().toString(), "")) {
            startHour = Integer.parseInt(title.getText().toString().substring(0, title.getText().toString().indexOf(":") - 1));
            startMinute = Integer.parseInt(title.getText().toString().substring(title.getText().toString().indexOf(":") + 2));
        }
        com.ixrinia.liberty.online.common.TimePickerDialogs mTimePicker = new TimePickerDialogs(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                StringBuilder hh = new StringBuilder();
                hh.append(String.format(Locale.getDefault(), "%02d", selectedHour)).append(" : ").append(String.format(Locale.getDefault(), "%02d", selectedMinute));
                startHour = selectedHour;
                startMinute = selectedMinute;
                reducedLoadLimitStartTimeValue.setText(hh);
            }
        }, startHour, startMinute, true);
        mTimePicker.show();
    }

    /**
     * Discards unsaved edits by reloading the reduced limits and times from the cached meter data.
     * The maximum limits are left as they are.
     */
    public void refreshUI() {
        if (DashboardIHDFragment.getMeterDataRes() != null && DashboardIHDFragment.getMeterDataRes().GeneralInformation != null) {
            MeterDataGeneralInformation generalInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
            mainsReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(generalInformation.getMains_reduced_supply_load_limit()), "kW or KVA"));
            dgReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(generalInformation.getAuxiliary_reduced_supply_load_limit()), "kW or KVA"));
            reducedLoadLimitStartTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", generalInformation.getReduced_supply_load_start_time() / 2), ":", String.format(Locale.getDefault(), "%02d", ((generalInformation.getReduced_supply_load_start_time() % 2) * 30))));
            reducedLoadLimitEndTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", generalInformation.getReduced_supply_load_end_time() / 2), ":", String.format(Locale.getDefault(), "%02d", ((generalInformation.getReduced_supply_load_end_time() % 2) * 30))));
        }
    }

    /**
     * Opens an edit dialog for one reduced limit and writes the accepted value back into the
     * matching field.
     */
    public void showBottomNavigation(TextView paymentAmount, String heading, final String limitType) {

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_select_value, null);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.heading);
        final SumoEditText amount = dialogView.findViewById(R.id.edit_value);
        final TextView amountUnit = dialogView.findViewById(R.id.load_unit);
        amountUnit.setText("kW or KVA");
        amount.setHint(Objects.equals(limitType, "Mains") ? "Mains Reduced Supply Load Limit" : "DG Reduced Supply Load Limit");

        title.setText(heading);
        if (!(paymentAmount.getText() == "") && !(paymentAmount.getText() == null)) {
            // Strips the " kW or KVA" suffix for pre-filling. For "5.5 kW or KVA", the unit starts
            // at index 4, so substring(0, 3) gives "5.5".
            amount.setText(paymentAmount.getText().toString().substring(0, paymentAmount.getText().toString().indexOf(amountUnit.getText().toString()) - 1));
        }

        // The empty listener only creates the OK button. Its real handler is attached after show
        // so that invalid input does not close the dialog.
        dialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        dialogBuilder.setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // getButton returns the button only after show. Overriding its click listener here keeps
        // the dialog open until validation passes.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String errorMessage = validateLimits(limitType, amount);
                if (!(errorMessage.equals(""))) {
                    amount.setError(errorMessage);
                } else {
                    String localAmount = Utils.getValueForDisplay(Objects.requireNonNull(amount.getText()).toString());
                    // A formatted value with nothing before the decimal point gets a leading zero,
                    // so ".5" becomes "0.5".
                    if (Objects.requireNonNull(localAmount).substring(0, localAmount.indexOf(".")).equals("")) {
                        localAmount = "0".concat(localAmount);
                    }
                    if (Objects.equals(limitType, "Mains")) {
                        // The value is written back with the unit suffix, so getTokens and
                        // validateValues read it in the same form as the cached values.
                        mainsReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", localAmount, amountUnit.getText().toString()));
                    } else {
                        dgReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", localAmount, amountUnit.getText().toString()));
                    }

                    // The dialog closes only on valid input; invalid input stays open with the
                    // error shown on the field.
                    alertDialog.cancel();
                }
            }
        });

        // Only styling happens here, so any failure is ignored and the dialog stays usable.
        try {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }

    }

}
