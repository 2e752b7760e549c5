/*
 * Runs the screen for pairing a meter with a BT cube, or unpairing it. The user picks an operation
 * from a radio group, types or barcode-scans the meter serial and, for pairing, the cube serial,
 * then taps search. Search sends a meter-info request through AppController. successCallback
 * stores the returned meter details, then after one second reads them back, derives the plain BLE
 * key and starts a BLEInitializer. bleScanCallback shows progress and alerts during the BLE work
 * and reports success; when another app launched the screen, it also writes the outcome to static
 * fields on BaseSessionActivity and navigates back. selectedOperationRadio and scanningMeterNo are
 * shared by every listener and callback.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Arrays;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 */
public class InstallerAddBTCubeFragment extends Fragment {

    /**
     * Reuses the caller's bundle when one is given, so extras such as meter_no and
     * fta_mgmt_operation_mode, which onCreateView reads, travel together with ARG_PARAM1. A null
     * bundle is replaced by an empty one, but param1 must not be null because getValue is called
     * on it.
     */
    public static InstallerAddBTCubeFragment newInstance(Bundle bundle, Enums.InstallerSecondaryTask param1) {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        if (bundle == null)
            bundle = new Bundle();

        // The task is stored as its int value, not as the enum.
        bundle.putInt(ARG_PARAM1, param1.getValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String ARG_PARAM1 = "param1";
    /**
     * Created anew in successCallback's delayed runnable after each successful lookup, so it is
     * null until the first one. The progress dialog's cancel action uses it to stop a running
     * scan.
     */
    private BLEInitializer bleInitializer;
    RadioGroup operationRadioGroup;
    RadioButton selectedOperationRadio;
    Button searchButton;
    ImageView meterBarcodeScanButton;
    ImageView btCubeBarcodeScanButton;
    LinearLayout btCubeLayout;
    private SumoEditText textMeterNo;
    private SumoEditText bTCubeNo;
    private OnFragmentInteractionListener mListener;

    private InstallerAppDTO mInstallerAppDto;

    public InstallerAddBTCubeFragment() {
        // Required empty public constructor
    }

    public static InstallerAddBTCubeFragment newInstance() {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        return fragment;
    }

    /**
     * Attaches an empty argument bundle, so an externally launched screen built this way finds no
     * meter_no or operation mode.
     */
    public static InstallerAddBTCubeFragment newInstance(String param1, String param2) {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Launches a ZXing scan with an 800 by 300 viewfinder and locked orientation; the text comes
     * back through onActivityResult. Meter and cube scans both use this method, and
     * scanningMeterNo, set before the call, decides which field receives the result. If launching
     * fails, the exception is logged and a generic alert is shown.
     */
    private void scanMeterSerialNumber() {
        try
        {
            Intent scanIntegrator = IntentIntegrator.createScanIntent(getActivity());
            scanIntegrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));

            scanIntegrator.putExtra("SCAN_WIDTH", 800);
            scanIntegrator.putExtra("SCAN_HEIGHT", 300);
            scanIntegrator.putExtra("ORIENTATION_LOCKED", true);

            // Started from the fragment rather than the activity, so the result is delivered to
            // this fragment's onActivityResult.
            startActivityForResult(scanIntegrator, IntentIntegrator.REQUEST_CODE);
        }
        catch (Exception e)
        {

            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // Contents are null when the user cancels the scan; in that case neither field changes.
        if (scanResult.getContents() != null) {

            try {
                String contents = scanResult.getContents();
                EditText editText = null;
                // The flag is cleared after a meter result because only the meter button sets it.
                // For example, a meter tap sets it to true, the result fills textMeterNo and
                // resets it to false; a later cube tap leaves it false, so that result fills
                // bTCubeNo.
                if (scanningMeterNo) {
                    scanningMeterNo = false;
                    editText = textMeterNo;
                } else
                    editText = bTCubeNo;

                editText.setText(contents);
            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    /**
     * True only from a meter-scan button tap until that scan's result is handled.
     */
    boolean scanningMeterNo = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws and the
        // fragment cannot be shown.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so onButtonPressed and onCreateView skip the callback when no host is
        // attached.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View lView = inflater.inflate(R.layout.fragment_installer_add_bt_cube, container, false);

        // Sends the host the fixed message "FTA Management" each time the view is created.
        if (mListener != null) {
            mListener.onFragmentInteraction("FTA Management");
        }

        meterBarcodeScanButton = lView.findViewById(R.id.button_meter_barcode_scan);
        btCubeBarcodeScanButton = lView.findViewById(R.id.button_bt_cube_barcode_scan);
        textMeterNo = lView.findViewById(R.id.input_meter_serial_no);
        bTCubeNo = lView.findViewById(R.id.input_bt_cube_serial_no);
        searchButton = lView.findViewById(R.id.bt_cube_btnSearch);
        operationRadioGroup = lView.findViewById(R.id.groupradio);
        btCubeLayout = lView.findViewById(R.id.ll_btCube);

        // Prefills the form for an external caller. fta_mgmt_operation_mode is matched
        // case-insensitively: Pairing checks child 0 and Unpairing checks child 1 and hides the
        // cube input, so this depends on the children's order in the layout. Any other mode leaves
        // the layout's default selection. meter_no fills the meter field even when it is absent
        // and therefore null.
        if (BaseSessionActivity.isCalledFromAnotherApp && getArguments() != null) {
            String meterNumber = getArguments().getString("meter_no");
            if (getArguments().containsKey("fta_mgmt_operation_mode")) {
                if ("Pairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                    RadioButton radioPairing = (RadioButton) operationRadioGroup.getChildAt(0);
                    radioPairing.setChecked(true);
                } else if ("Unpairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                    RadioButton radioUnPairing = (RadioButton) operationRadioGroup.getChildAt(1);
                    radioUnPairing.setChecked(true);
                    btCubeLayout.setVisibility(View.GONE);
                }
            }

            textMeterNo.setText(meterNumber);
        }
        // Captures the initial selection here because the prefill's setChecked runs before the
        // change listener below is registered. With nothing checked the id is -1, the lookup
        // returns null, and search then asks the user to select an operation.
        int selectedOperationId = operationRadioGroup.getCheckedRadioButtonId();
        selectedOperationRadio = (RadioButton) operationRadioGroup.findViewById(selectedOperationId);
        AppUserDTO lUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        // Stays null when nobody is logged in; the session's phone number is sent with every
        // meter-info request.
        if (lUserDTO != null)
            mInstallerAppDto = lUserDTO.getDefaultInstallerSession();
        meterBarcodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanningMeterNo = true;
                scanMeterSerialNumber();
            }
        });

        // Does not set scanningMeterNo, so this scan's result goes to bTCubeNo.
        btCubeBarcodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scanMeterSerialNumber();
            }
        });

        // Routes on the button's displayed text: "Unpairing" hides the cube input and any other
        // option shows it. An id of -1, which occurs when the group is cleared, leaves the
        // visibility unchanged.
        operationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                selectedOperationRadio = (RadioButton) group.findViewById(checkId);
                if (checkId != -1) {
                    if (selectedOperationRadio.getText().toString().trim().equals("Unpairing")) {
                        btCubeLayout.setVisibility(View.GONE);
                    } else {
                        btCubeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairing requires both fields to be non-blank and otherwise shows "Please enter
                // all the details". Unpairing requires only the meter number, and a blank one does
                // nothing with no message. Both operations send the same request; the chosen
                // operation is read again from selectedOperationRadio later, when the BLE step
                // starts and when the response arrives.
                if (selectedOperationRadio != null && !selectedOperationRadio.getText().toString().trim().isEmpty()) {
                    if (selectedOperationRadio.getText().toString().trim().equals("Pairing")) {
                        if (textMeterNo.getText() == null || bTCubeNo.getText() == null) {
                            return;
                        }
                        if (!textMeterNo.getText().toString().trim().isEmpty() && !bTCubeNo.getText().toString().trim().isEmpty()) {
                            try {
                                AppMeterInfoRequest meterinfoObj = new AppMeterInfoRequest();
                                // The blank check trims the text, but the untrimmed text is what
                                // gets sent.
                                meterinfoObj.MeterNo = textMeterNo.getText().toString();
                                meterinfoObj.SupplyType = ApiEnums.SupplyType.Electricity;
                                meterinfoObj.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                                meterinfoObj.setPhoneNo(mInstallerAppDto.phoneNo);
                                // The request finishes through successCallback when a response
                                // arrives or through failureCallback when it fails.
                                AppController.GetBasicMeterInfo(getActivity(), meterinfoObj, successCallback, failureCallback);
                            } catch (Exception e) {
                                Timber.e(e);
                                // Only an exception whose message is exactly "Invalid request"
                                // shows a toast; any other exception is only logged.
                                if (Objects.equals(e.getMessage(), "Invalid request")) {
                                    Shared.showToastMsg(getActivity(), "Invalid request");
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                        }
                    } else if (selectedOperationRadio.getText().toString().trim().equals("Unpairing") && textMeterNo.getText() != null) {
                        if (!textMeterNo.getText().toString().trim().isEmpty()) {
                            try {
                                AppMeterInfoRequest meterinfoObj = new AppMeterInfoRequest();
                                meterinfoObj.MeterNo = textMeterNo.getText().toString();
                                meterinfoObj.SupplyType = ApiEnums.SupplyType.Electricity;
                                meterinfoObj.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                                meterinfoObj.setPhoneNo(mInstallerAppDto.phoneNo);
                                AppController.GetBasicMeterInfo(getActivity(), meterinfoObj, successCallback, failureCallback);
                            } catch (Exception e) {
                                Timber.e(e);
                                if (Objects.equals(e.getMessage(), "Invalid request")) {
                                    Shared.showToastMsg(getActivity(), "Invalid request");
                                }
                            }
                        }
                    } else {
                        // Reached when the selected text is neither Pairing nor Unpairing, or when
                        // the Unpairing meter text is null.
                        Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(getActivity(), "Please select one operation", Toast.LENGTH_SHORT).show();

                }
            }
        });
        return lView;
    }

    /**
     * On failure this only closes the progress dialog; no alert is shown to the user.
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

    /**
     * Receives notifications from BLEInitializer. In OnNotify, empty messages are ignored. Loader
     * messages open a progress dialog whose cancel action closes it and forces the scan to stop.
     * Other messages are shown as alerts.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {


        @Override
        public void OnNotify(String message, boolean isLoader, boolean showCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isLoader) {
                    // A null cancel label is passed when showCancel is false.
                    String cancel = showCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancel, false, null
                            , new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null)
                                        bleInitializer.forceStopScan();
                                }
                            }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }


        @Override
        public void OnResponseReceived(Object body) {
            try {
                if (selectedOperationRadio.getText().toString().trim().equals("Pairing")) {
                    if (BaseSessionActivity.isCalledFromAnotherApp && "Pairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                        BaseSessionActivity.gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Success;
                        BaseSessionActivity.gFTANumber = bTCubeNo.getText().toString();
                        BaseSessionActivity.gMessage = "Pairing done successfully";
                        Shared.showAlertDialog(getActivity(), "Pairing done successfully", pairingCallback);
                    } else {
                        Shared.showAlertDialog(getActivity(), "Pairing done successfully");
                    }


                } else if (selectedOperationRadio.getText().toString().trim().equals("Unpairing")) {
                    if (BaseSessionActivity.isCalledFromAnotherApp && "Unpairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                        BaseSessionActivity.gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Success;
                        // Unpairing reports "00000000" as the FTA number, the same value that was
                        // passed to BLEInitializer for unpairing.
                        BaseSessionActivity.gFTANumber = "00000000";
                        BaseSessionActivity.gMessage = "Unpairing done successfully";
                        Shared.showAlertDialog(getActivity(), "Unpairing done Successfully", pairingCallback);
                    } else {
                        Shared.showAlertDialog(getActivity(), "Unpairing done Successfully");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // requireNonNull throws here if the fragment is already detached when the error
                // occurs.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * A Success return code saves the meter details, shows the channel-initialising progress and
     * schedules the BLE start. Any other code shows its description; a null code falls back to
     * XStatusCode; a null response shows the fetch error. After every path, including a swallowed
     * exception, the keyboard is hidden and a progress dismissal is requested.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(AppMeterInfoResponse obj) {
            try {
                if (obj != null) {
                    if (obj.getReturnCode() != null) {
                        Timber.v("Supported Features are : %s", Arrays.toString(obj.SupportedFeatures));
                        Timber.v("get meter info Success callback :%s", obj.getReturnCode().toString());

                        if (obj.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            InstallerConsumerInfoTable meterDetatils = new InstallerConsumerInfoTable();
                            meterDetatils.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            meterDetatils.setMeterNo(obj.MeterNo);
                            meterDetatils.setMeterProtocol(obj.MeterProtocol.getValue());
                            meterDetatils.setSupplyType(obj.SupplyType.getValue());
                            meterDetatils.setServicePointNumber(obj.ServicePointNo);
                            meterDetatils.setBleKey(obj.BLEKeys);
                            meterDetatils.setMeterStatus(obj.MeterStatus.getValue());
                            // A missing Bluetooth protocol is stored as None rather than null.
                            meterDetatils.setBluetoothProtocol(obj.BluetoothProtocol != null ? obj.BluetoothProtocol.getValue() : ApiEnums.BluetoothProtocol.None.getValue());
                            meterDetatils.setIsMeterInfoCalled(true);
                            AppController.InsertInstallerConsumerInfo(meterDetatils, true);

                            // new Handler() binds to the calling thread's Looper, so this callback
                            // must run on a thread that has one. The runnable fires after 1000 ms,
                            // after the row above has been inserted.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long registrationId = AppController.GetActiveAppRegistrationID();
                                    // The meter number is taken from the text field when the
                                    // runnable runs, not from obj.MeterNo, so editing the field
                                    // during that second changes which stored row is looked up.
                                    String meterNo = Objects.requireNonNull(textMeterNo.getText()).toString();
                                    InstallerConsumerInfoTable newmeterDetatils = AppController.GetInstallerConsumerByMeterNumber(registrationId, meterNo);
                                    // If no stored row is found, BLEInitializer gets an empty key.
                                    String plainKey = "";
                                    if (newmeterDetatils != null)
                                        plainKey = Shared.getPlainBleKey(getActivity(), AppController.GetAppRequestIdForInstaller(registrationId), newmeterDetatils.getBleKey());

                                    // Pairing sends the cube number typed or scanned into
                                    // bTCubeNo; any other selection sends "00000000".
                                    String ftaNumber = selectedOperationRadio.getText().toString().trim().equals("Pairing") ? Objects.requireNonNull(bTCubeNo.getText()).toString() : "00000000";

                                    // Replaces any earlier initializer. The fragment is passed in
                                    // along with bleScanCallback, which receives all later
                                    // notifications and the final response.
                                    bleInitializer = new BLEInitializer(AdvertisingType.BTCUBE, textMeterNo.getText().toString(), ftaNumber, getActivity(), InstallerAddBTCubeFragment.this, bleScanCallback, plainKey, ApiEnums.SupplyType.valueOf(ApiEnums.SupplyType.Electricity.getValue()));
                                    bleInitializer.init();
                                }
                            }, 1000);


                            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));

                        } else {
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), obj.getReturnCode().getValue()));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), obj.XStatusCode));
                    }
                } else
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            return null;
        }

    };

    /**
     * Runs when the external-app success alert is closed. It triggers the activity's back
     * navigation after the BaseSessionActivity status fields have already been set.
     */
    private final Runnable pairingCallback = new Runnable() {
        @Override
        public void run() {
            getActivity().onBackPressed();
        }
    };

    /**
     * Implemented by the host activity; onAttach enforces this, and the fragment calls it with
     * plain string messages.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }

}
