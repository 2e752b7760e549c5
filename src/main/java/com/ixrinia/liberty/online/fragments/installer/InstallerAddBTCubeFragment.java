/*
 * Lets an installer pair a Bluetooth cube with a meter, or unpair it, after looking the meter up
 * on the server. The user enters or scans a meter number and a cube serial, picks an operation in
 * a radio group and presses Search. Search sends an AppMeterInfoRequest through GetBasicMeterInfo.
 * On success, successCallback stores the meter details locally with the service point and BLE keys
 * encrypted. One second later it reads the record back, derives the plain BLE key and starts a
 * BLEInitializer whose progress and outcome arrive in bleScanCallback. The radio selection, the
 * scanningMeterNo flag and the bleInitializer field are shared across these callbacks. When
 * another app launched the screen, the arguments preselect the operation, and the shared static
 * status fields carry the result back to that app.
 */
package com.ixrinia.liberty.online.fragments.installer;

import static com.ixrinia.liberty.online.activity.BaseSessionActivity.gFTAManagementStatus;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.gFTANumber;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.gMessage;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.getLoggedInUserInfo;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.isCalledFromAnotherApp;
import static com.ixrinia.liberty.online.common.Shared.dismissProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.getDescriptionByXStatusCode;
import static com.ixrinia.liberty.online.common.Shared.getPlainBleKey;
import static com.ixrinia.liberty.online.common.Shared.hideKeyBoard;
import static com.ixrinia.liberty.online.common.Shared.showAlertDialog;
import static com.ixrinia.liberty.online.common.Shared.showProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.showToastMsg;
import static com.ixrinia.liberty.online.controller.AppController.GetActiveAppRegistrationID;
import static com.ixrinia.liberty.online.controller.AppController.GetAppRequestIdForInstaller;
import static com.ixrinia.liberty.online.controller.AppController.GetBasicMeterInfo;
import static com.ixrinia.liberty.online.controller.AppController.GetInstallerConsumerByMeterNumber;
import static com.ixrinia.liberty.online.controller.AppController.InsertInstallerConsumerInfo;
import static com.ixrinia.liberty.online.utils.Utils.LogException;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums.ReturnCodes;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums.SupplyType;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Arrays;
import java.util.Objects;

import timber.log.Timber;

public class InstallerAddBTCubeFragment extends Fragment {
    /**
     * Bundle key under which newInstance(Bundle, page) stores the integer value of the secondary
     * task.
     */
    private static final String ARG_PARAM1 = "param1";
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreateView from the logged-in user's default installer session, and left unassigned
     * when getLoggedInUserInfo returns null; its phoneNo goes into every meter info request.
     */
    private InstallerAppDTO mInstallerAppDto;
    ImageView meterBarcodeScanButton, btCubeBarcodeScanButton;
    private SumoEditText textMeterNo, bTCubeNo;
    Button searchButton;
    RadioGroup operationGroup;
    RadioButton selectedOperationButton;
    LinearLayout btCubeLayout;
    /**
     * Passed as the failure path of GetBasicMeterInfo to dismiss the progress message; the finally
     * block calls dismiss again whether or not the first call threw.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
            }
        }
    };

    public InstallerAddBTCubeFragment() {
    }

    public static InstallerAddBTCubeFragment newInstance() {
        return new InstallerAddBTCubeFragment();
    }

    public static InstallerAddBTCubeFragment newInstance(String param1, String param2) {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the caller's Bundle, or a new one when it is null, so keys the caller put in it stay
     * visible to getArguments(). Examples are meter_no and fta_mgmt_operation_mode, which
     * onCreateView reads. The task value is added under ARG_PARAM1.
     */
    public static InstallerAddBTCubeFragment newInstance(Bundle args, Enums.InstallerSecondaryTask page) {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        if (args == null)
            args = new Bundle();
        args.putInt(ARG_PARAM1, page.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by the meter and cube scan buttons; the field that receives the result is chosen in
     * onActivityResult from scanningMeterNo. The scan window is 800 by 300 with orientation
     * locked. Any failure to launch is logged and shown as a generic alert.
     */
    private void scanMeterSerialNumber() {
        try {
            final Intent intent = new IntentIntegrator(getActivity()).createScanIntent();
            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            int width = 800, height = 300;
            intent.putExtra("SCAN_WIDTH", width);
            intent.putExtra("SCAN_HEIGHT", height);
            intent.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            LogException(e);
            showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }


    /**
     * Set to true only by the meter scan button and cleared only when a meter scan returns
     * contents; while false, scan results go to the cube serial field.
     */
    boolean scanningMeterNo = false;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        String contents = "";
        // A result with null contents, as when the scan is cancelled, leaves both text fields
        // unchanged and does not clear scanningMeterNo.
        if (scanResult.getContents() != null) {
            try {
                contents = scanResult.getContents();
                if (scanningMeterNo) {
                    scanningMeterNo = false;
                    textMeterNo.setText(contents);
                } else {
                    bTCubeNo.setText(contents);
                }
            } catch (Exception e) {
                showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Does nothing once onDetach has cleared mListener.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_add_bt_cube, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction("FTA Management");
        }

        meterBarcodeScanButton = view.findViewById(R.id.button_meter_barcode_scan);
        btCubeBarcodeScanButton = view.findViewById(R.id.button_bt_cube_barcode_scan);
        textMeterNo = view.findViewById(R.id.input_meter_serial_no);
        bTCubeNo = view.findViewById(R.id.input_bt_cube_serial_no);
        searchButton = view.findViewById(R.id.bt_cube_btnSearch);
        operationGroup = view.findViewById(R.id.groupradio);
        btCubeLayout = view.findViewById(R.id.ll_btCube);

        // Pre-fills from the launching app's arguments. The mode is matched case-insensitively:
        // "Pairing" checks child 0 of the group and "Unpairing" checks child 1. Any other mode
        // leaves the layout's default selection.
        if (isCalledFromAnotherApp && getArguments() != null) {
            String meterNo = getArguments().getString("meter_no");
            if (getArguments().containsKey("fta_mgmt_operation_mode")) {
                if ("Pairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                    RadioButton radioBtn = (RadioButton) operationGroup.getChildAt(0);
                    radioBtn.setChecked(true);

                } else if ("Unpairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                    RadioButton radioBtn = (RadioButton) operationGroup.getChildAt(1);
                    radioBtn.setChecked(true);
                    // Hidden here by hand because the checked-change listener is registered
                    // further down and so does not fire for this setChecked call.
                    btCubeLayout.setVisibility(View.GONE);
                }
            }
            textMeterNo.setText(meterNo);
        }

        // Captures the initial selection, since the listener only tracks later changes. When
        // nothing is checked the id is -1, findViewById returns null, and Search then asks the
        // user to select an operation.
        int selectedId = operationGroup.getCheckedRadioButtonId();
        selectedOperationButton = operationGroup.findViewById(selectedId);
        AppUserDTO appUserDTO = getLoggedInUserInfo();
        if (appUserDTO != null) {
            mInstallerAppDto = appUserDTO.getDefaultInstallerSession();
        }


        meterBarcodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching so that the result is routed to the meter number field.
                scanningMeterNo = true;
                scanMeterSerialNumber();
            }
        });

        btCubeBarcodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves scanningMeterNo untouched; with the flag false the scanned value fills
                // the cube serial field.
                scanMeterSerialNumber();
            }
        });


        operationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Later decisions compare the trimmed button text literally with "Pairing" and
                // "Unpairing", so the radio labels in the layout must read exactly so.
                selectedOperationButton = radioGroup.findViewById(i);
                if (i != -1) { // i is -1 when reset group check

                    if (selectedOperationButton.getText().toString().trim().equals("Unpairing")) {
                        btCubeLayout.setVisibility(View.GONE);
                    } else
                        btCubeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pairing needs a non-blank meter number and cube serial, while Unpairing needs
                // only the meter number. Both send the same request, and the cube serial is not
                // part of it; successCallback reads the field later instead.
                if (selectedOperationButton != null && !selectedOperationButton.getText().toString().trim().isEmpty()) {
                    if (selectedOperationButton.getText().toString().trim().equals("Pairing")) {
                        // If either getText() returns null, nothing happens and no message is
                        // shown.
                        if (textMeterNo.getText() != null && bTCubeNo.getText() != null) {
                            if (!textMeterNo.getText().toString().trim().isEmpty() && !bTCubeNo.getText().toString().trim().isEmpty()) {
                                try {
                                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                                    // The meter number is sent untrimmed, although only its
                                    // trimmed form is checked for blankness.
                                    appMeterInfoRequest.MeterNo = textMeterNo.getText().toString();
                                    appMeterInfoRequest.SupplyType = SupplyType.Electricity;
                                    appMeterInfoRequest.setAppRegistrationID(GetActiveAppRegistrationID());
                                    appMeterInfoRequest.setPhoneNo(mInstallerAppDto.phoneNo);
                                    // The outcome arrives through successCallback or
                                    // failureCallback, not as a return value.
                                    GetBasicMeterInfo(getActivity(), appMeterInfoRequest, successCallback, failureCallback);
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                    // Only an exception whose message is exactly "Invalid request"
                                    // produces a toast; every other one is only logged.
                                    if (Objects.equals(ex.getMessage(), "Invalid request"))
                                        showToastMsg(getActivity(), "Invalid request");
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedOperationButton.getText().toString().trim().equals("Unpairing")) {
                        // For Unpairing, a blank meter number shows no message; the toast below
                        // only runs when getText() returns null.
                        if (textMeterNo.getText() != null) {
                            if (!textMeterNo.getText().toString().trim().isEmpty()) {
                                try {
                                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                                    appMeterInfoRequest.MeterNo = textMeterNo.getText().toString();
                                    appMeterInfoRequest.SupplyType = SupplyType.Electricity;
                                    appMeterInfoRequest.setAppRegistrationID(GetActiveAppRegistrationID());
                                    appMeterInfoRequest.setPhoneNo(mInstallerAppDto.phoneNo);
                                    GetBasicMeterInfo(getActivity(), appMeterInfoRequest, successCallback, failureCallback);
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                    if (Objects.equals(ex.getMessage(), "Invalid request"))
                                        showToastMsg(getActivity(), "Invalid request");
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when the selected button's text is neither "Pairing" nor
                        // "Unpairing".
                        Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select one operation", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed stops calling into an activity the fragment has left.
        mListener = null;
    }

    /**
     * Created in the delayed step of successCallback and kept here so that the progress dialog's
     * cancel action can stop its scan.
     */
    private BLEInitializer bleInitializer;
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean cancellable, boolean dismissable) {
            // Empty or null notifications are ignored.
            if (Shared.isNullOrEmpty(message))
                return;

            // Cancellable notices appear as a progress message whose cancel button is offered only
            // when dismissable is true. Pressing it closes the message and force-stops the scan if
            // an initializer exists. Other notices appear as an alert.
            if (cancellable) {
                Shared.showProgressMessage(getContext(), message, null, dismissable ? getString(R.string.cancel) : null, false,
                        null, new Runnable() {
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

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // The response object itself is not inspected; any response counts as success for
                // whichever operation is selected now.
                if (selectedOperationButton.getText().toString().trim().equals("Pairing")) {
                    if (isCalledFromAnotherApp) {
                        // The shared status fields are set and the back-navigating pairingCallback
                        // is used only when another app launched the screen and its requested mode
                        // matches the selected operation. Otherwise a plain alert is shown.
                        if ("Pairing".equalsIgnoreCase(Objects.requireNonNull(getArguments()).getString("fta_mgmt_operation_mode"))) {
                            gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Success;
                            // Reports the cube serial typed or scanned in this fragment.
                            gFTANumber = Objects.requireNonNull(bTCubeNo.getText()).toString();
                            gMessage = "Pairing done successfully";
                            showAlertDialog(getActivity(), "Pairing done successfully", pairingCallback);
                            return;
                        }
                    }
                    showAlertDialog(getActivity(), "Pairing done successfully");

                } else if (selectedOperationButton.getText().toString().trim().equals("Unpairing")) {
                    if (isCalledFromAnotherApp) {
                        if ("Unpairing".equalsIgnoreCase(Objects.requireNonNull(getArguments()).getString("fta_mgmt_operation_mode"))) {
                            gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Success;
                            // "00000000" is the same serial that successCallback hands to
                            // BLEInitializer for Unpairing.
                            gFTANumber = "00000000";
                            gMessage = "Unpairing done successfully";
                            showAlertDialog(getActivity(), "Unpairing done Successfully", pairingCallback);
                            return;
                        }
                    }

                    showAlertDialog(getActivity(), "Unpairing done Successfully");
                }
            } catch (Exception exception) {
                // Covers failures such as requireNonNull on missing arguments, which end in a
                // generic try-again alert.
                exception.printStackTrace();
                showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Handles the meter lookup result. Only ReturnCodes.Success proceeds. Another return code is
     * shown using its code's description, a null return code falls back to XStatusCode, and a null
     * result shows the fetch error.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        // One Encryption instance encrypts the keys before the insert and decrypts the stored BLE
        // key when the record is read back.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse result) {
            try {
                if (result != null) {
                    if (result.getReturnCode() != null) {
                        Timber.v("Supported Features are : %s", Arrays.toString(result.SupportedFeatures));
                        Timber.v("get meter info Success callback :%s", result.getReturnCode().toString());
                        if (result.getReturnCode() == ReturnCodes.Success) {
                            InstallerConsumerInfoTable tableConsumerInfo = new InstallerConsumerInfoTable();
                            tableConsumerInfo.setAppRegistrationId(GetActiveAppRegistrationID());
                            tableConsumerInfo.setMeterNo(result.MeterNo);
                            tableConsumerInfo.setMeterProtocol(result.MeterProtocol.getValue());
                            tableConsumerInfo.setSupplyType(result.SupplyType.getValue());
                            // The service point number and BLE keys are stored only in encrypted
                            // form.
                            tableConsumerInfo.setServicePointNumber(encryption.encrypt(result.ServicePointNo));
                            tableConsumerInfo.setBleKey(encryption.encrypt(result.BLEKeys));
                            tableConsumerInfo.setMeterStatus(result.MeterStatus.getValue());
                            // A response without a Bluetooth protocol is stored as
                            // BluetoothProtocol.None.
                            if (result.BluetoothProtocol != null) {
                                tableConsumerInfo.setBluetoothProtocol(result.BluetoothProtocol.getValue());
                            } else {
                                tableConsumerInfo.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }

                            tableConsumerInfo.setIsMeterInfoCalled(true);
                            InsertInstallerConsumerInfo(tableConsumerInfo, true);
                            // The record is read back and BLE is started one second after posting.
                            // The radio selection and text fields are read when the runnable runs,
                            // so changes made during that second take effect.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long appId = GetActiveAppRegistrationID();
                                    // The lookup uses the meter number currently in the text
                                    // field, not result.MeterNo. If no record matches, bleKey is
                                    // left empty and is passed on as it is.
                                    InstallerConsumerInfoTable consumer = GetInstallerConsumerByMeterNumber(appId, Objects.requireNonNull(textMeterNo.getText()).toString());
                                    String bleKey = "";
                                    if (consumer != null) {
                                        long appRequestId = GetAppRequestIdForInstaller(appId);
                                        // The plain key comes from getPlainBleKey, fed with the
                                        // installer's app request id and the decrypted stored key.
                                        bleKey = getPlainBleKey(getActivity(), appRequestId, encryption.decrypt(consumer.getBleKey()));
                                    }

                                    // Unpairing sends "00000000" as the cube serial; Pairing sends
                                    // the cube field's text.
                                    String bTCubeSerialNo = "00000000";
                                    if (selectedOperationButton.getText().toString().trim().equals("Pairing")) {
                                        bTCubeSerialNo = Objects.requireNonNull(bTCubeNo.getText()).toString();
                                    }

                                    // Replaces any earlier initializer held in the field, so the
                                    // cancel action always targets the newest one.
                                    bleInitializer = new BLEInitializer(AdvertisingType.BTCUBE, textMeterNo.getText().toString(), bTCubeSerialNo, getActivity(), InstallerAddBTCubeFragment.this,
                                            bleScanCallback, bleKey, SupplyType.valueOf(SupplyType.Electricity.getValue()));
                                    bleInitializer.init();
                                }
                            }, 1000);
                            showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                        } else {
                            showAlertDialog(getContext(), getDescriptionByXStatusCode(getContext(), result.getReturnCode().getValue()));
                        }
                    } else {
                        showAlertDialog(getContext(), getDescriptionByXStatusCode(getContext(), result.XStatusCode));
                    }
                } else {
                    showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every path, including after a caught exception, because the catch block only
            // prints the stack trace.
            hideKeyBoard(getContext());
            dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * Used as the alert callback when another app launched the screen; the back press closes the
     * flow once the shared status fields have been set.
     */
    private final Runnable pairingCallback = new Runnable() {
        @Override
        public void run() {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    };

    /**
     * The host receives the screen title through this interface, both when the view is created and
     * from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
