/*
 * Lets an installer view a meter's maximum and reduced supply load limits, edit the reduced mains
 * and DG limits and the reduced-supply start and end times, and send them to the meter as a token.
 * Values are first filled in from the meter data cached by InstallerMeterDetailFragment. Edits
 * change only the on-screen labels, and the token is later built from those labels. Saving
 * validates the labels, builds the token and a random transaction ID, and routes it by the
 * consumer's communication type: classic Bluetooth through InstallerBluetoothCommunicationHelper,
 * or BLE through a scan, a connection and a CommunicationHelper. Results come back through the
 * callback fields, which show prompts and, on failure, reset the labels from the cached meter
 * data.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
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
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import timber.log.Timber;

public class InstallerLoadLimitConfigurationFragment extends Fragment {

    /**
     * The maximum-limit labels are filled only in setUpUI and are never edited here.
     * validateLimits reads them as the upper bound for the reduced values.
     */
    private TextView mainsMaximumLoadLimitValue, dgMaximumLoadLimitValue;
    TextView editMains;
    private TextView editAuxiliary;
    /**
     * These four labels hold the values the installer edits, and getTokens builds the token from
     * them. Each load label ends with the unit text "kW or KVA". Each time label has the form "HH
     * : MM", which the time pickers parse back.
     */
    private TextView mainsReducedLoadLimitValue, dgReducedLoadLimitValue, reducedLoadLimitStartTimeValue,
            reducedLoadLimitEndTimeValue;
    private TextView editStartTime, editEndTime;
    private AppUserDTO mAppUserDTO;
    private Button saveLoadConfiguration;
    /**
     * These hold the hour and minute last read from a time label or picked in a dialog, and they
     * seed the next picker. They stay 0 until a label is parsed or a time is picked.
     */
    private int startHour, startMinute, endHour, endMinute;
    private Context mContext;
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Set from the "local_id" argument in onCreate and used in onCreateView to look up the
     * consumer record. It stays 0 when no arguments are given.
     */
    private long mLocalId;
    /**
     * The token string built on save. It is sent by sendAllPendingTokens and submitToken, and
     * nothing is sent while it is null.
     */
    private String pendingTokenList = null;
    /**
     * Set to a random non-negative int on each save that yields a token. It is written into the
     * Bluetooth reissue record and passed to CommunicationHelper.InitConfiguration.
     */
    private int transactionId = 0;
    /**
     * Holds the helper returned by InitConfiguration in submitToken. sendToken reuses it when BLE
     * is not re-initialised, so that path needs an earlier successful BLE connection.
     */
    private CommunicationHelper bleCommunicationHelper;
    private BLEInitializer bleInitializer = null;
    /**
     * Created lazily on the first Bluetooth send and kept for later sends. Each send gives it a
     * fresh progress dialog.
     */
    private InstallerBluetoothCommunicationHelper installerBluetoothCommunicationHelper;

    /**
     * Receives the result of the classic Bluetooth send started in sendToken. A null response is
     * ignored.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback =
            new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback response) {
            try {
                if (response != null) {
                    // A non-empty message is shown as an error or a success prompt, depending on
                    // isErrorMessage. An empty message means there is nothing to report, so the
                    // progress is dismissed and the labels are reset from the cached meter data.
                    if (!Shared.isNullOrEmpty(response.message)) {
                        if (response.isErrorMessage) {
                            Shared.displayErrorPrompt(InstallerLoadLimitConfigurationFragment.this.getContext(), response.message);
                        } else {
                            Shared.displaySuccessPrompt(InstallerLoadLimitConfigurationFragment.this.getContext(), response.message);
                        }
                    } else {
                        Shared.dismissProgressMessage(InstallerLoadLimitConfigurationFragment.this.getContext());
                        refreshUI();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    // region BLE Callbacks

    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    Shared.showProgressMessage(InstallerLoadLimitConfigurationFragment.this.getContext(), message, isCancelable);
                } else {
                    Shared.showAlertDialog(InstallerLoadLimitConfigurationFragment.this.getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            if (response != null) {
                // Both flags are true: the helper disconnects after sending and is marked as
                // coming from a scan.
                submitToken((CommunicationHelper) response,true, true);
            }
        }
    };

    /**
     * Receives events from the BLE scan started in sendToken. Its OnResponseReceived is the next
     * step in the chain scan → connection → token send.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // A Cancel button label is passed only when the progress is cancelable. The
                    // Runnable passed with it closes the progress and force-stops any running
                    // scan.
                    String yesText = isCancelable ? InstallerLoadLimitConfigurationFragment.this.getString(R.string.cancel) : null;
                    Shared.showProgressMessage(InstallerLoadLimitConfigurationFragment.this.getContext(), message, null, yesText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(InstallerLoadLimitConfigurationFragment.this.getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(InstallerLoadLimitConfigurationFragment.this.getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // The response is cast to BLEScanResponse. Any failure here is caught below,
                // including the cast, decrypting the stored BLE key, or an unknown protocol name
                // in valueOf, and is shown as a generic retry alert.
                BLEScanResponse res = (BLEScanResponse) response;
                // Connects to the scanned device with the installer session's request ID, the
                // decrypted BLE key and the consumer's Bluetooth protocol. It reports back through
                // bleConnectionCallback, and res.isIHD is passed through unchanged.
                Common.GetBleConnection(res.device,
                        InstallerLoadLimitConfigurationFragment.this.getContext(),
                        mInstallerAppDto.appRequestId, new Encryption().decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        InstallerLoadLimitConfigurationFragment.this.getActivity(),
                        bleConnectionCallback, res.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(InstallerLoadLimitConfigurationFragment.this.getContext(), Objects.requireNonNull(InstallerLoadLimitConfigurationFragment.this.getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Builds the token only from the four editable labels: reduced mains, reduced DG, start time
     * and end time. The maximum limits are not part of it.
     */
    private String getTokens() {
        return (Common.getLoadLimitToken(mainsReducedLoadLimitValue, dgReducedLoadLimitValue,
                reducedLoadLimitStartTimeValue,
                reducedLoadLimitEndTimeValue));
    }

    // endregion

    // region Helper Methods

    public static InstallerLoadLimitConfigurationFragment newInstance() {
        return new InstallerLoadLimitConfigurationFragment();
    }

    /**
     * Sends the token only when one was built. The flags are true, true, so a BLE consumer always
     * goes through a new scan rather than a stored helper.
     */
    private void sendAllPendingTokens(String customDisplayedMessage) {
        if (pendingTokenList != null) {
            Timber.v("sendAllPendingTokens : disconnectBleAfterSendToken :%s", true);
            sendToken(pendingTokenList, true, true);
            // The toast appears only for a non-empty message. The save handler passes null, so
            // saving shows no toast.
            if (!Shared.isNullOrEmpty(customDisplayedMessage)) {
                Shared.showToastMsg(getContext(), customDisplayedMessage);
            }
        }
    }

    private void sendToken(String token, boolean initializeBLE, boolean disconnectBleAfterSendToken) {
        try {
            if (mConsumerInfoTable != null) {
                long consumerInfoId = mConsumerInfoTable.getLocalId();
                // The consumer's communication type picks the route. For any type other than
                // Bluetooth or BLE, nothing is sent.
                if (AppController.GetInstallerCommunicationType(consumerInfoId) == Enums.CommunicationType.Bluetooth) {
                    // Classic Bluetooth needs a stored connected-device address. Without one, this
                    // branch does nothing.
                    if (mConsumerInfoTable != null && mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {

                        // The token travels as a reissue record. Amount, meter serial, currency
                        // and service point are blank, the supply type is 0, and only the
                        // registration ID, transaction ID, current time and token carry data.
                        ReissueTokenInfoTable tokenInfoTable = new ReissueTokenInfoTable();
                         tokenInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                         tokenInfoTable.setAmount("");
                         tokenInfoTable.setMeterSerialNo("");
                         tokenInfoTable.setCurrencyDescription("");
                         tokenInfoTable.setTransactionID(transactionId);
                         tokenInfoTable.setDateTime(String.valueOf(Calendar.getInstance().getTime()));
                         tokenInfoTable.setReissuedToken(token);
                         tokenInfoTable.setSupplyType(0);
                         tokenInfoTable.setServicePointNo("");

                        if (mConsumerInfoTable != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                            if (installerBluetoothCommunicationHelper == null) {
                                installerBluetoothCommunicationHelper = new InstallerBluetoothCommunicationHelper();
                            }
                            // A new non-cancelable progress dialog is attached for every send,
                            // tied to the current activity.
                            installerBluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                            installerBluetoothCommunicationHelper.mProgressDlg.setCancelable(false);

                            // Sends the record as a Reissue task to the stored device address. The
                            // result comes back in tokenTransferCallback, which resets the labels
                            // when no message is returned.
                            installerBluetoothCommunicationHelper.makeConnection(null, tokenInfoTable,
                                    mConsumerInfoTable.getConnectedDeviceAddress(), getContext(),
                                    Enums.FreedomTaskType.Reissue.ordinal(),
                                    getString(R.string.pl_sendToken), tokenTransferCallback,
                                    true, initializeBLE, consumerInfoId);
                        }
                    }

                } else if (AppController.GetInstallerCommunicationType(consumerInfoId) == Enums.CommunicationType.BLE) {
                    // The progress is shown first on both BLE branches. The scan or send callbacks
                    // later replace or dismiss it.
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    if (initializeBLE) {
                        // Starts a scan for the consumer's meter as an IHD advertiser, with the
                        // consumer's supply type. A supply type name that is not in
                        // ApiEnums.SupplyType throws, and that is caught and logged below.
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, mConsumerInfoTable.getMeterNo(),
                                getContext(), this, bleScanCallback,
                                ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                        bleInitializer.init();
                    } else {
                        // Sends straight through the helper kept from an earlier connection and
                        // passes on the caller's disconnect flag. If no helper is stored,
                        // submitToken shows a communication error.
                        submitToken(bleCommunicationHelper, disconnectBleAfterSendToken, false);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Must run after the views are bound in onCreateView. It fills the labels from cached meter
     * data, if there is any, and wires the edit and save buttons.
     */
    private void setUpUI() {
        if (InstallerMeterDetailFragment.getMeterDataRes() != null) {
            MeterDataGeneralInformation meterDataGeneralInformation = InstallerMeterDetailFragment.getMeterDataRes().GeneralInformation;
            if (meterDataGeneralInformation != null) {
                // Every load value gets the fixed suffix "kW or KVA". showBottomNavigation and
                // validateLimits look for that exact text to strip the unit.
                mainsMaximumLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataGeneralInformation.getMains_maximum_load_limit()),"kW or KVA"));
                dgMaximumLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataGeneralInformation.getAuxiliary_maximum_load_limit()), "kW or KVA"));
                mainsReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataGeneralInformation.getMains_reduced_supply_load_limit()), "kW or KVA"));
                dgReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataGeneralInformation.getAuxiliary_reduced_supply_load_limit()), "kW or KVA"));
                // Start and end times are stored as half-hour slot counts. Hours are slot / 2 and
                // minutes are slot % 2 * 30; for example, slot 15 gives 15 / 2 = 7 and 15 % 2 * 30
                // = 30, shown as "07 : 30".
                reducedLoadLimitStartTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_start_time() / 2),
                        ":", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_start_time() % 2 * 30)));
                reducedLoadLimitEndTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_end_time() / 2),
                        ":", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_end_time() % 2 * 30)));
            }
        }

        editMains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomNavigation(mainsReducedLoadLimitValue,"Edit mains reduced supply load limit",
                        "Mains");
            }
        });
        editAuxiliary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomNavigation(dgReducedLoadLimitValue,"Edit DG reduced supply load limit","DG");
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
                // The delayed work runs only if both reduced limits pass validation. If either
                // fails, an alert is shown and nothing is sent.
                if (validateValues()) {
                    // Runs 1.5 seconds after the click. The progress message below is shown at
                    // once, so it is already visible while the token is built and routed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingTokenList = getTokens();
                            if (pendingTokenList != null) {
                                Random rand = new Random();
                                // The transaction ID changes only when a token was built. A null
                                // token keeps the earlier ID, and then sendAllPendingTokens sends
                                // nothing.
                                transactionId = rand.nextInt(Integer.MAX_VALUE);
                            }
                            sendAllPendingTokens(null);
                        }
                    }, 1500);
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                }
            }
        });

    }

    /**
     * Opens a dialog to edit one reduced load limit. activityType must be "Mains" or "DG", and it
     * picks the hint, the bound checked and the label updated.
     */
    private void showBottomNavigation(TextView textView, String title, String activityType) {
        final View customLayout = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_select_value, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(customLayout);
        TextView heading = customLayout.findViewById(R.id.heading);
        final SumoEditText editText = customLayout.findViewById(R.id.edit_value);
        TextView loadUnit = customLayout.findViewById(R.id.load_unit);
        loadUnit.setText("kW or KVA");
        editText.setHint(Objects.equals(activityType, "Mains") ?
                "Mains Reduced Supply Load Limit" : "DG Reduced Supply Load Limit");
        heading.setText(title);

        // Prefills the editor with the label's number. For "12.5 kW or KVA", the unit starts at
        // index 5, so substring(0, 4) gives "12.5". The minus one drops the separating space.
        if (textView.getText() != null && !textView.getText().toString().equals("")) {
            String value = textView.getText().toString().substring(0, textView.getText().toString().indexOf(loadUnit.getText().toString()) - 1);
            editText.setText(value);
        }

        // The OK listener here is a placeholder. The real handler is set on the button after show,
        // so a click no longer closes the dialog by default and an invalid entry keeps it open.
        alertDialog.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialog.setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = alertDialog.create();
        alert.show();

        // Sets the error on the field and keeps the dialog open until validateLimits returns an
        // empty string.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isValidateValue = validateLimits(activityType, editText);
                if (!Objects.equals(isValidateValue, "")) {
                    editText.setError(isValidateValue);
                } else {
                    String value = Utils.getValueForDisplay(Objects.requireNonNull(editText.getText()).toString());
                    // When the formatted value starts with the decimal point, a zero is put in
                    // front; for example, ".5" has "." at index 0, the prefix is empty, and "0.5"
                    // is shown.
                    String displayedValue = value.substring(0, value.indexOf(".")).equals("") ? "0".concat(value) : value;

                    if (Objects.equals(activityType, "Mains")) {
                        mainsReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", displayedValue, loadUnit.getText().toString()));
                    } else {
                        dgReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", displayedValue, loadUnit.getText().toString()));
                    }

                    // Closes only after a valid value is written to the label. That label is what
                    // getTokens reads on save.
                    alert.cancel();

                }
            }
        });
        try {
            // Sets both buttons to show their text as written. Any exception here is ignored, so
            // the dialog stays up.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception e) {

        }
    }

    /**
     * Sends pendingTokenList over a connected BLE helper. The helper returned by InitConfiguration
     * replaces the stored one, so a later sendToken with initializeBLE false uses this connection.
     */
    private void submitToken(CommunicationHelper cHelper, boolean disconnect, boolean isScan) {
        if (cHelper != null) {
            bleCommunicationHelper = cHelper.InitConfiguration(transactionId, cHelper, disconnect, isScan);

            bleCommunicationHelper.SendToken(pendingTokenList, new ICommunicationCallback() {
                @Override
                public void log(String msg) {
                    // Each progress line from the helper is logged and also replaces the on-screen
                    // progress message.
                    Timber.v(msg);
                    Shared.showProgressMessage(InstallerLoadLimitConfigurationFragment.this.getContext(), msg);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                    // Maps the error code and message to display text, then resets the labels to
                    // the meter's cached values, because the meter did not take the edits.
                    String error = Shared.getCommunicationErrorMessage(InstallerLoadLimitConfigurationFragment.this.getContext(), errorCode, message);
                    Shared.showAlertDialog(InstallerLoadLimitConfigurationFragment.this.getContext(), error);
                    refreshUI();
                }

                @Override
                public void onSuccess(Object response) {
                    MultipleTokenSendStatusDTO res = (MultipleTokenSendStatusDTO) response;
                    // A response without IHD data counts as a failed execution, and the labels are
                    // reset from the cached meter data.
                    if (res.IHDData == null) {
                        Shared.showAlertDialog(InstallerLoadLimitConfigurationFragment.this.getContext(), "Token Execution Failed");
                        refreshUI();
                    }
                    IHDMasterMeterData ihdMasterMeterData = res.IHDData;
                    if (ihdMasterMeterData != null) {

                        // Store the latest IHD data
                        String isNewMeterData = Shared.saveIHDData(ihdMasterMeterData,
                                mConsumerInfoTable.getAppRegistrationId(),
                                mAppUserDTO.appUserType,
                                mConsumerInfoTable.getLocalId(),
                                mConsumerInfoTable.getMeterNo());
                        // The balance returned by saveIHDData is only logged. The success alert is
                        // shown regardless of its value.
                        Timber.v("Updated account balance==%s", isNewMeterData);

                        // Shown only when IHD data came back and was saved.
                        Shared.showAlertDialog(InstallerLoadLimitConfigurationFragment.this.getContext(), "Token Send Successfully.");
                    }
                }
            });
        } else {
            // A missing helper means no connection was made, so only a communication error is
            // shown.
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * Returns an empty string when the value is valid; otherwise it returns the first matching
     * error text. Checks run in order: empty text, below zero, above the mains maximum (Mains
     * only), above the DG maximum (DG only). Text that contains the unit is read through
     * Common.getValueWithoutUnit, and other text is parsed directly. For example, a mains maximum
     * of "10 kW or KVA" and an entry of "12" gives 10 < 12, so the mains maximum error is
     * returned.
     */
    private String validateLimits(String activityType, TextView editText) {
        String strError = "";
        if (editText.getText().toString().equals(""))
            strError = getString(R.string.invalidValue);
        else if ((editText.getText().toString().contains("kW or KVA") ? Common.getValueWithoutUnit(editText) : Double.parseDouble(editText.getText().toString())) < 0)
            strError = getString(R.string.minimumValue);
        else if ((activityType.equals("Mains") &&
                Common.getValueWithoutUnit(mainsMaximumLoadLimitValue) < (editText.getText().toString().contains("kW or KVA") ? Common.getValueWithoutUnit(editText) : Double.parseDouble(editText.getText().toString()))))
            strError = getString(R.string.mainsMaximumloadValue);
        else if (Objects.equals(activityType, "DG") && (Common.getValueWithoutUnit(dgMaximumLoadLimitValue) < (editText.getText().toString().contains("kW or KVA") ? Common.getValueWithoutUnit(editText) : Double.parseDouble(editText.getText().toString()))))
            strError = getString(R.string.dgMaximumloadValue);
        return strError;
    }

    /**
     * Mains is checked first. DG is checked only if Mains passes, so at most one alert is shown,
     * and true is returned only when both checks return an empty string.
     */
    private boolean validateValues() {
        String isValidateMainsError = validateLimits("Mains", mainsReducedLoadLimitValue);
        if(Objects.equals(isValidateMainsError, "")){
            String isValidateDGError = validateLimits("DG", dgReducedLoadLimitValue);
            if(Objects.equals(isValidateDGError, "")){
                return true;
            }
            else{
                // Both alert branches close on their single button and return false, so the save
                // handler stops before any token is built.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage(isValidateDGError);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return false;
        }
        }
        else{
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setMessage(isValidateMainsError);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return false;
        }
    }
    // endregion

    //region Lifecycle Methods
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the time picker dialogs, which use this context rather than getContext().
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-in user is read once here. onCreateView uses it for the installer session,
        // and submitToken uses its user type when saving IHD data.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, and that ID is then used for the consumer
            // lookup.
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_load_limit_configuration, container, false);
        // The consumer record drives routing, the BLE key and protocol, and IHD saving. Most later
        // steps use it, and the BLE steps also need mInstallerAppDto, which is set only when a
        // user is logged in.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }
        mainsMaximumLoadLimitValue = view.findViewById(R.id.mains_maximum_load_limit_value);
        dgMaximumLoadLimitValue = view.findViewById(R.id.dg_maximum_load_limit_value);
        editMains = view.findViewById(R.id.edit_mains);
        editAuxiliary = view.findViewById(R.id.edit_auxiliary);
        mainsReducedLoadLimitValue = view.findViewById(R.id.mains_reduced_load_limit_value);
        dgReducedLoadLimitValue = view.findViewById(R.id.dg_reduced_load_limit_value);
        reducedLoadLimitStartTimeValue = view.findViewById(R.id.load_limit_start_time_value);
        reducedLoadLimitEndTimeValue = view.findViewById(R.id.load_limit_end_time_value);
        editStartTime = view.findViewById(R.id.edit_start_time);
        editEndTime = view.findViewById(R.id.edit_end_time);
        saveLoadConfiguration = view.findViewById(R.id.save_changes);
        // Called only after every view is bound, because it writes labels and sets listeners on
        // them.
        setUpUI();
        return view;
    }

    /**
     * Seeds the picker from the label before opening it. For "07 : 30", ":" is at index 3,
     * substring(0, 2) gives "07" and substring(5) gives "30". An empty label keeps the last hour
     * and minute.
     */
    public void popEndTimePicker(TextView endTime) {

        if (!endTime.getText().toString().equals("") && endTime.getText().toString() != null) {
            endHour = Integer.parseInt(endTime.getText().toString().substring(0, endTime.getText().toString().indexOf(":") - 1));
            endMinute = Integer.parseInt(endTime.getText().toString().substring(endTime.getText().toString().indexOf(":") + 2));
        }
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialogs(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Writes the same "HH : MM" form that the parse above and the token builder read.
                // The final true is TimePickerDialog's 24-hour flag, so hours run from 0 to 23.
                StringBuilder displayedTime =
                        new StringBuilder().append(String.format(Locale.getDefault(), "%02d", selectedHour)).append(" : ")
                                .append(String.format(Locale.getDefault(), "%02d", selectedMinute));
                endHour = selectedHour;
                endMinute = selectedMinute;
                // The result always goes to the end-time label, whatever view was passed in.
                reducedLoadLimitEndTimeValue.setText(displayedTime);
            }
        }, endHour, endMinute, true);
        mTimePicker.show();
    }

    /**
     * Works like popEndTimePicker, but for the start time. It parses the label and keeps startHour
     * and startMinute as the seed for the next picker.
     */
    public void popStartTimePicker(TextView startTime) {
        if (!startTime.getText().toString().equals("") && startTime.getText().toString() != null) {
            startHour = Integer.parseInt(startTime.getText().toString().substring(0, startTime.getText().toString().indexOf(":") - 1));
            startMinute = Integer.parseInt(startTime.getText().toString().substring(startTime.getText().toString().indexOf(":") + 2));
        }
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialogs(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                StringBuilder displayedTime =
                        new StringBuilder().append(String.format(Locale.getDefault(), "%02d", selectedHour)).append(" : ")
                                .append(String.format(Locale.getDefault(), "%02d", selectedMinute));
                startHour = selectedHour;
                startMinute = selectedMinute;
                // The result always goes to the start-time label, whatever view was passed in.
                reducedLoadLimitStartTimeValue.setText(displayedTime);

            }
        }, startHour, startMinute, true);
        mTimePicker.show();
    }

    @SuppressLint("SetTextI18n")
    public void refreshUI() {
        if (InstallerMeterDetailFragment.getMeterDataRes() != null) {
            MeterDataGeneralInformation meterDataGeneralInformation = InstallerMeterDetailFragment.getMeterDataRes().GeneralInformation;
            if (meterDataGeneralInformation != null) {
                mainsReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataGeneralInformation.getMains_reduced_supply_load_limit()), "kW or KVA"));
                dgReducedLoadLimitValue.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataGeneralInformation.getAuxiliary_reduced_supply_load_limit()), "kW or KVA"));
                reducedLoadLimitStartTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_start_time() / 2),
                        ":", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_start_time() % 2 * 30)));
                reducedLoadLimitEndTimeValue.setText(MessageFormat.format("{0} {1} {2}", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_end_time() / 2),
                        ":", String.format(Locale.getDefault(), "%02d", meterDataGeneralInformation.getReduced_supply_load_end_time() % 2 * 30)));
            }
        }
    }
    //endregion
}
