/*
 * Shows one installer consumer's meter details, loaded from the local app database by the
 * "local_id" argument: meter number, status, decrypted service point number, supply type, stored
 * account balance and the latest ABC reading with its sync state. The refresh button reads the
 * meter in one of two ways. Over classic Bluetooth, InstallerMeterCommunication fetches the
 * balance and updateAccountBalance redraws. Over BLE, BLEInitializer scans, bleScanCallback builds
 * a CommunicationHelper, and readMeter saves the reading and redraws. The static meterDataRes
 * holds the last reading parsed from the database and gates the load-limit screen. The sync button
 * sends the latest token through AppController.SyncABC, and a successful sync marks that row as
 * synced.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunication;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Views and consumer data are bound only when the arguments carry a positive local id; otherwise
 * onCreateView returns the inflated layout with every view field left null.
 */
public class InstallerMeterDetailFragment extends Fragment {

    /**
     * Set in onCreate to the instance created most recently; getInstance returns it, or null
     * before any instance has been created.
     */
    private static InstallerMeterDetailFragment installerMeterDetailFragment;
    /**
     * Cleared in onDetach; onButtonPressed forwards only while this is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Row id of the consumer shown here, read from the "local_id" argument; it stays 0 when no
     * arguments are set, which skips all loading in onCreateView.
     */
    private long mLocalId;
    private InstallerAppDTO mInstallerAppDto;
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private TextView textServicePointNumber;
    private TextView textSupplyType;
    private TextView textMeterNo;
    private TextView textMeterState;
    private ImageView ivSupplyType;
    private TextView accountBalanceTextView;
    private TextView balanceUpdatedOnTextView;
    /**
     * Filled by displayConsumerMeterInformation and used as the meter to target for balance
     * requests and the BLE scan.
     */
    private String mMeterNumber;
    private InstallerMeterCommunication utilMeterCommunication;
    /**
     * Kept as a field so the cancel action of the scan progress dialog can stop the running scan.
     */
    private BLEInitializer bleInitializer = null;
    private Button balanceRefreshButton;

    /**
     * Static, so it is shared by every instance and outlives view recreation; reloaded from the
     * database in onCreateView and after a successful non-gas read.
     */
    private static MeterDataRes meterDataRes;

    private RelativeLayout rlABCHeader;
    private RelativeLayout cvABCInfo;

    private TextView textReadingMonth;
    private TextView textABCToken;
    private TextView textSyncStatus;
    private TextView textReadingType;

    private Button buttonSync;
    private ImageView ivSyncStatus;
    /**
     * True when the logged-in user's app menu contains the ABCCodeMobileAppTransaction entry;
     * decides whether the ABC header and card are shown at all.
     */
    private boolean displayABC;

    public InstallerMeterDetailFragment() {
        // Required empty public constructor
    }

    /**
     * May return null, or an instance whose view no longer exists, since only onCreate updates the
     * static reference.
     */
    public static InstallerMeterDetailFragment getInstance() {
        return installerMeterDetailFragment;
    }

    public static MeterDataRes getMeterDataRes() {
        return meterDataRes;
    }

    /**
     * The caller must set a "local_id" long argument before the fragment is attached, or the
     * screen shows no data.
     */
    public static InstallerMeterDetailFragment newInstance() {
        return new InstallerMeterDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // Published in onCreate, before any view exists, so static callers can reach this instance
        // as soon as it is created.
        installerMeterDetailFragment = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_meter_detail, container, false);
        // Every lookup and view binding below depends on a valid consumer row, so all of it sits
        // behind this check.
        if (mLocalId > 0) {
            mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
            // Looks up the consumer by the active registration id and the local id; this may yield
            // null, which the display methods check for.
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            displayABC = BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.ABCCodeMobileAppTransaction);

            textServicePointNumber = view.findViewById(R.id.text_view_service_point_no);
            textSupplyType = view.findViewById(R.id.text_view_supply_type);
            textMeterNo = view.findViewById(R.id.text_view_meter_no);
            textMeterState = view.findViewById(R.id.text_view_meter_status);
            ivSupplyType = view.findViewById(R.id.image_view_supply_type);

            accountBalanceTextView = view.findViewById(R.id.text_view_balance);
            balanceRefreshButton = view.findViewById(R.id.button_account_refresh);
            balanceUpdatedOnTextView = view.findViewById(R.id.label_balance_updated_on);

            Button loadLimitConfigurationButton = view.findViewById(R.id.button_load_limit_configuration);

            rlABCHeader = view.findViewById(R.id.header_abc_list);
            cvABCInfo = view.findViewById(R.id.cv_abc_history);
            textReadingMonth = view.findViewById(R.id.text_reading_month);
            textABCToken = view.findViewById(R.id.text_abc_token);
            textSyncStatus = view.findViewById(R.id.text_status);
            textReadingType = view.findViewById(R.id.text_reading_type);
            buttonSync = view.findViewById(R.id.btn_sync);
            ivSyncStatus = view.findViewById(R.id.iv_sync_status);

            // Runs on the main thread. The progress dialog appears at once (the line after the
            // post), and the meter read starts 1000 ms later, so a click at time t opens the
            // dialog at t and calls getMeterBalance at t + 1000 ms.
            balanceRefreshButton.setOnClickListener(v -> {
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    getMeterBalance();
                }, 1000);
                Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
            });

            loadLimitConfigurationButton.setOnClickListener(v -> {
                // Three things must exist before the load-limit screen opens: a stored load-limit
                // configuration for this meter, a parsed reading held in meterDataRes, and that
                // reading's GeneralInformation. The configuration row is written only by readMeter
                // for version 1 readings.
                InstallerLoadLimitConfigurationTable installerLoadLimitConfigurationTable = AppController.GetLoadLimitConfigurationDetails(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), mLocalId);
                if (meterDataRes != null && meterDataRes.GeneralInformation != null && installerLoadLimitConfigurationTable != null) {

                    // Only GeneralInformation version 1 opens the configuration screen; any other
                    // version gets the "not supported" alert instead.
                    if (meterDataRes.GeneralInformation.version == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("local_id", mLocalId);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Fragment fragment = InstallerLoadLimitConfigurationFragment.newInstance();
                        fragment.setArguments(bundle);

                        fragmentTransaction.replace(R.id.installer_container, fragment, "Load Limit Configuration");
                        // Kept on the back stack so pressing back returns to this detail screen.
                        fragmentTransaction.addToBackStack("installer_b").commit();
                    } else
                        Shared.showAlertDialog(getContext(), "This feature is not supported for the meter type");

                } else {
                    Shared.showAlertDialog(getContext(), "Please Read Meter First.");
                }
            });

            // The text fields are filled first and the theme applied after. setColorTheme runs
            // only for a non-null consumer, because it derives the supply type from the row.
            displayConsumerMeterInformation(mConsumerInfoTable);
            displayConsumerABCInfo();
            if (mConsumerInfoTable != null) {
                setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                // Loaded by the consumer's app registration id, not by the local id, so the
                // load-limit check uses whatever reading is stored under that registration.
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());

            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Passes the string to the listener only while one is attached; otherwise the call does
     * nothing.
     */
    public void onButtonPressed(String Uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(Uri);
        }
    }

    /**
     * Electricity and Gas each get their own button drawable and text colour on the refresh and
     * sync buttons, and the same colour on the ABC header. Heat and null leave the layout
     * defaults. Any exception, such as a null activity, is swallowed, so the theme is then simply
     * not applied.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        if (supplyType != null) {
            try {
                Drawable buttonDrawable;
                switch (supplyType) {
                    case Electricity:
                        int colorE = Color.parseColor("#4B8EAB");
                        buttonDrawable = getActivity().getDrawable(R.drawable.style_no_fill_button_e);
                        balanceRefreshButton.setBackground(buttonDrawable);
                        balanceRefreshButton.setTextColor(colorE);

                        //DG
                        rlABCHeader.setBackgroundColor(colorE);
                        buttonSync.setBackground(buttonDrawable);
                        buttonSync.setTextColor(colorE);


                        break;
                    case Gas:
                        int colorG = Color.parseColor("#DEAE2A");
                        buttonDrawable = getActivity().getDrawable(R.drawable.style_no_fill_button_g);
                        balanceRefreshButton.setBackground(buttonDrawable);
                        balanceRefreshButton.setTextColor(colorG);

                        //DG
                        rlABCHeader.setBackgroundColor(colorG);
                        buttonSync.setBackground(buttonDrawable);
                        buttonSync.setTextColor(colorG);

                        break;
                    case Heat:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The service point number is stored encrypted and decrypted only for display. The balance
     * block reads mConsumerInfoTable rather than the parameter; onCreateView passes that same
     * object in, so both refer to one row there. A null row leaves every field untouched.
     */
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable installerConsumerInfoTable) {
        Encryption encryption = new Encryption();
        if (installerConsumerInfoTable != null) {
            mMeterNumber = installerConsumerInfoTable.getMeterNo();
            textMeterNo.setText(mMeterNumber);

            // The status text is shown only when a stored status exists. It is mapped through the
            // DeviceStatus enum name to its description text.
            if (installerConsumerInfoTable.getMeterStatus() != null) {
                textMeterState.setText(Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(installerConsumerInfoTable.getMeterStatus()).name()));
            }


            if (installerConsumerInfoTable.getServicePointNumber() != null) {
                String servicePointNum = encryption.decrypt(installerConsumerInfoTable.getServicePointNumber());
                textServicePointNumber.setText(servicePointNum);
            }

            // The stored supply type code is turned into the enum; its toString is the label
            // shown, and the switch below picks the matching icon.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType());
            textSupplyType.setText(supplyType.toString());

            switch (supplyType) {

                case Electricity:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;

                case Gas:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
            }

            // The balance and its time are shown only for a non-empty stored balance. When the
            // meter has no currency of its own, the installer session's high currency symbol is
            // used before conversion to its display form.
            if (mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                String balSymbol = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ?
                        mInstallerAppDto.highCurrencySymbol
                        : mConsumerInfoTable.getMeterCurrency();
                balSymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(balSymbol);
                String accountBalance = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                accountBalanceTextView.setText(MessageFormat.format("{0} {1}", balSymbol, accountBalance));

                // Hands the stored update time to DateUtil together with the fixed pattern and the
                // supplier's date-time format, and shows the relative time span it returns.
                String timeStamp = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                balanceUpdatedOnTextView.setText(timeStamp);

            }
        }
    }

    /**
     * Only the first reading returned for this consumer is shown. The ABC card is hidden when the
     * consumer is null, the list is empty, or that reading has no token. It is called again after
     * balance updates, successful reads and successful syncs, so the card reflects the database
     * each time. Exceptions are logged with Timber.
     */
    private void displayConsumerABCInfo() {

        try {
            if (displayABC) {
                rlABCHeader.setVisibility(View.VISIBLE);
                cvABCInfo.setVisibility(View.VISIBLE);
                if (mConsumerInfoTable != null) {
                    List<InstallerMeterReadingTable> readingTableList = AppController.GetInstallerMeterReadingsByLocalId(mConsumerInfoTable.getAppRegistrationId(), mLocalId);
                    if (readingTableList != null && readingTableList.size() > 0) {
                        if (!Shared.isNullOrEmpty(readingTableList.get(0).getABCToken())) {
                            cvABCInfo.setVisibility(View.VISIBLE);
                            textReadingMonth.setText(readingTableList.get(0).getMonth());
                            textABCToken.setText(Utils.getDisplayToken(readingTableList.get(0).getABCToken()));

                            // Compared case-insensitively with the NotSync text. Any other status
                            // value takes the synced branch, which hides the sync button and shows
                            // the accepted icon.
                            if (readingTableList.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())) {
                                textSyncStatus.setText(readingTableList.get(0).getReason());
                                textSyncStatus.setTextColor(Color.parseColor("#D10429"));
                                buttonSync.setVisibility(View.VISIBLE);
                                ivSyncStatus.setImageResource(R.drawable.ic_ux_pending);
                                // Each redraw sets a new listener, replacing the earlier one, so
                                // the button always syncs the reading fetched in the current pass.
                                buttonSync.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            syncMeterReading(readingTableList.get(0));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                textSyncStatus.setText(readingTableList.get(0).getReason());
                                textSyncStatus.setTextColor(Color.parseColor("#5E9A8D"));
                                buttonSync.setVisibility(View.INVISIBLE);
                                ivSyncStatus.setImageResource(R.drawable.ic_ux_accepted);
                            }

                            // Shown only when the DG support flag equals 1; a reading type T
                            // appears as "[T]". Any other flag value hides the field entirely.
                            if (mConsumerInfoTable.getIsDGSupport() == 1) {
                                textReadingType.setText(String.format("[%s]", readingTableList.get(0).getReadingType()));
                            } else {
                                textReadingType.setVisibility(View.GONE);
                            }
                        } else {
                            cvABCInfo.setVisibility(View.GONE);
                        }
                    } else {
                        cvABCInfo.setVisibility(View.GONE);
                    }
                } else {
                    cvABCInfo.setVisibility(View.GONE);
                }
            } else {
                rlABCHeader.setVisibility(View.GONE);
                cvABCInfo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Branches on the communication type stored for this local id. Bluetooth reads the balance
     * through a direct channel to the stored device address. BLE starts an IHD advertising scan
     * for mMeterNumber, and results arrive in bleScanCallback. Any other type only gets an alert.
     * An exception anywhere dismisses the progress dialog that the refresh click opened.
     */
    public void getMeterBalance() {
        try {
            if (AppController.GetInstallerCommunicationType(mLocalId) == Enums.CommunicationType.Bluetooth) {
                // On Android 13 (TIRAMISU) and later, a present but disabled adapter makes the
                // activity ask to enable Bluetooth instead of reading. On earlier versions this
                // check is skipped entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && InstallerBluetoothCommunication.getBluetoothAdapter() != null
                        && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                    ((BaseSessionActivity) getContext()).enableDeviceBluetooth(null, null, null, null, Enums.BluetoothFragmentType.InstallerMeterDetailFragment.getValue()
                            , null, null, false, false, 0, false);
                } else if (mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                    // A new communication object is built on every call, so the request always
                    // targets the address currently stored for the consumer.
                    utilMeterCommunication = null;
                    utilMeterCommunication = new InstallerMeterCommunication(getActivity(), Enums.CommunicationType.Bluetooth, InstallerBluetoothCommunication.getBluetoothAdapter().getRemoteDevice(mConsumerInfoTable.getConnectedDeviceAddress()), mConsumerInfoTable.getLocalId());
                    try {
                        // updateAccountBalance is passed as the completion callback. When the
                        // channel is not yet connected, the request runs only after connectChannel
                        // succeeds; otherwise it runs immediately.
                        Runnable postConnectTask = () -> utilMeterCommunication.getAccountBalance(mMeterNumber, mLocalId, updateAccountBalance);
                        if (!utilMeterCommunication.isConnected()) {
                            utilMeterCommunication.connectChannel(postConnectTask);
                        } else {
                            postConnectTask.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.dismissProgressMessage(getActivity());
                    }
                } else {
                    // With no stored device address there is nothing to connect to, so the user is
                    // prompted to pair a device for this local id.
                    Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                }
            } else if (AppController.GetInstallerCommunicationType(mLocalId) == Enums.CommunicationType.BLE) {
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                // The scan is keyed by meter number and supply type. Scan notifications and the
                // found device come back through bleScanCallback.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterNumber, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                bleInitializer.init();
            } else {
                Shared.showAlertDialog(getActivity(), "Unknown meter/bluetooth protocol");
            }
        } catch (Exception e) {
            Shared.dismissProgressMessage(getActivity());
            Timber.e(e);
        }
    }

    /**
     * Re-reads the consumer row so the balance shown comes from the database, not from the raw
     * response. An empty meter currency uses the session's vend display symbol as given; otherwise
     * the meter's currency is converted. A missing balance leaves the screen unchanged, including
     * the ABC card.
     */
    private final Runnable updateAccountBalance = () -> {
        try {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            if (mConsumerInfoTable != null && mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                String balSymbol = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.getVendDisplayCurrencySymbol() : Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(mConsumerInfoTable.getMeterCurrency());
                String accountBalance = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                accountBalanceTextView.setText(MessageFormat.format("{0} {1}", balSymbol, accountBalance));
                String timeStamp = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                balanceUpdatedOnTextView.setText(timeStamp);
                displayConsumerABCInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Receives scan notifications and the scan result. Its own Encryption instance decrypts the
     * consumer's BLE key when a device is found.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean isProgress, boolean isDismissible) {
            // Empty messages are ignored. Progress messages get a cancel button only when
            // dismissible, and that button both closes the dialog and stops the scan. Other
            // messages show as alerts.
            if (!Shared.isNullOrEmpty(message)) {

                if (isProgress) {

                    String cancelButtonText = null;
                    if (isDismissible) cancelButtonText = getString(R.string.cancel);

                    Shared.showProgressMessage(getContext(), message, null, cancelButtonText, false, null
                            , () -> {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null)
                                    bleInitializer.forceStopScan();

                            }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // Casts the result to BLEScanResponse, then builds a CommunicationHelper for the
                // found device. It uses the session's app request id, the decrypted BLE key and
                // the consumer's stored Bluetooth protocol. A failed cast or setup error shows the
                // generic retry alert.
                BLEScanResponse scanResult = (BLEScanResponse) response;
                Common.GetCommunicationHelper(scanResult.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(mConsumerInfoTable.getBleKey())
                        , ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), 0, getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean isDismissible) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isProgress) {
                                        Shared.showProgressMessage(getContext(), message, isDismissible);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {
                                // A non-null response is the ready CommunicationHelper, and the
                                // meter read starts only then.
                                if (response != null) {
                                    readMeter((CommunicationHelper) response);
                                }
                            }
                        }, scanResult.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Runs a CustomRead. Log lines are both logged and shown as progress, and errors are mapped to
     * a user message. On success the reading is stored, the consumer row is re-read, and the
     * balance is shown with a success prompt. A stored balance that is still empty gives a failure
     * prompt. A null response does nothing.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.CustomRead, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes code, String message) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), code, message);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        // The stored supply type code is compared with Gas's value. Gas responses
                        // are FavSessionResponse; every other supply type is treated as
                        // IHDMasterMeterData.
                        if (mConsumerInfoTable.getSupplyType() == ApiEnums.SupplyType.Gas.getValue()) {
                            FavSessionResponse res = ((FavSessionResponse) response);
                            AppController.InsertGasMeterReading(res);
                            // Billing history is written only when both the historical snapshots
                            // and the device information are present. The device serial number
                            // keys the history rows.
                            if (res.historicalSnapshots != null && res.deviceInformation != null) {
                                AppController.InsertGasMeterBillingHistory(Arrays.asList(res.historicalSnapshots), res.deviceInformation.deviceSerialNumber, mInstallerAppDto.appRegistrationId);
                            }
                            // The current snapshot's balance is stored as text with the session's
                            // high currency symbol, which the re-read below then displays.
                            AppController.InstallerSaveAccountBalance(AppController.GetActiveAppRegistrationID(), mLocalId,
                                    mMeterNumber, String.valueOf(res.currentSnapshot.meterBalance), mInstallerAppDto.highCurrencySymbol);
                        } else {

                            Shared.saveIHDData((IHDMasterMeterData) response, mConsumerInfoTable.getAppRegistrationId(), Enums.AppUserType.Installer, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                            meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());

                            // The load-limit configuration is stored only for version 1 readings.
                            // That row is what later lets the load-limit button open its screen.
                            if (meterDataRes != null && meterDataRes.GeneralInformation != null && meterDataRes.GeneralInformation.version == 1) {
                                AppController.InsertLoadLimitConfiguration(mConsumerInfoTable.getMeterNo(), mConsumerInfoTable.getAppRegistrationId(), mLocalId, ((IHDMasterMeterData) response).GeneralInfo);
                            }
                        }
                        // Reloaded after the saves above so the balance check and display see what
                        // was just written.
                        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        if (mConsumerInfoTable != null && mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                            String balSymbol = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ?
                                    mInstallerAppDto.highCurrencySymbol
                                    : mConsumerInfoTable.getMeterCurrency();
                            balSymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(balSymbol);
                            String accountBalance = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                            accountBalanceTextView.setText(MessageFormat.format("{0} {1}", balSymbol, accountBalance));
                            String timeStamp = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                            balanceUpdatedOnTextView.setText(timeStamp);

                            meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());
                            displayConsumerABCInfo();
                            Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                        } else {
                            Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        });
    }

    /**
     * On a Success return code, the reading row gets "Sync" as both its status and its reason and
     * is written back. The confirmation alert then redraws the ABC card once dismissed. Other
     * return codes show the XStatusCode description. Without a return code, it shows that
     * description when a response exists, else the retry message. It always returns null for the
     * Void result.
     */
    private final IAnonymousCallback<Void, ABCSyncAppDTO> syncMeterReadingSuccessCallback = result -> {
        try {
            if (result != null && result.apiResponse != null && result.apiResponse.getReturnCode() != null) {
                Runnable postClickAction = () -> displayConsumerABCInfo();
                if (result.apiResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                    if (result.installerMeterReadingTable != null) {
                        result.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                        result.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                        AppController.InsertUpdateInstallerMeterReadInformation(result.installerMeterReadingTable);
                    }
                    Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), postClickAction);
                } else {
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), result.apiResponse.XStatusCode));
                }
            } else {
                Shared.showAlertDialog(getContext(), result != null && result.apiResponse != null ? Shared.getDescriptionByXStatusCode(getContext(), result.apiResponse.XStatusCode) : getString(R.string.error_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Shows the generic retry alert when the sync request fails, passed to SyncABC alongside the
     * success callback.
     */
    private final Runnable syncMeterReadingFailureCallback = () -> Shared.showAlertDialog(getActivity(), getString(R.string.error_try_again));

    /**
     * Builds the sync request from the consumer and the chosen reading. It sends the decrypted
     * service point number, the supply type, the reading's token as UtrnCode and fixed remarks,
     * plus the session's registration id and phone number. A null consumer or reading shows the
     * invalid-request alert instead.
     */
    private void syncMeterReading(InstallerMeterReadingTable installerMeterReadingTable) {
        if (mConsumerInfoTable != null && installerMeterReadingTable != null) {
            Encryption encryption = new Encryption();

            ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
            request.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
            request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            request.UtrnCode = installerMeterReadingTable.getABCToken();
            request.Remarks = "Submitted from installer app";

            request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
            request.setPhoneNo(mInstallerAppDto.phoneNo);
            AppController.SyncABC(getActivity(), Enums.AppUserType.Installer, null, installerMeterReadingTable, request, syncMeterReadingSuccessCallback, syncMeterReadingFailureCallback, false);
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
        }
    }

    /**
     * Host activities would implement this to receive strings from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);


    }
}
