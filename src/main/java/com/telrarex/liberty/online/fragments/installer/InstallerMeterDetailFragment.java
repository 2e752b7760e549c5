/*
 * Shows one installer consumer's meter details, picked by the "local_id" argument: meter and
 * service point data, the stored account balance and the newest ABC token reading. From here the
 * installer can refresh the balance, open load limit configuration or resubmit an unsynced
 * reading. A balance refresh takes one of two routes. Classic Bluetooth goes through
 * InstallerMeterCommunication and ends in updateAccountBalance. BLE starts a BLEInitializer scan
 * whose bleScanCallback builds a CommunicationHelper and hands it to readMeter, which stores the
 * reading and redraws. The static meterDataRes decides whether load limit configuration may open,
 * and resubmission goes through syncMeterReading to AppController.SyncABC with the two callback
 * fields.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ABCSyncAppDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataRes;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Enums.CommunicationType;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunication;
import com.telrarex.liberty.online.communication.bluetooth.installer.InstallerMeterCommunication;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.BluetoothProtocol;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.SupplyType;
import com.telrarex.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Every view field is bound only inside onCreateView, and only when mLocalId is positive, so the
 * other methods assume that step has already run.
 */
public class InstallerMeterDetailFragment extends Fragment {

    /**
     * Read only by onButtonPressed and set to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Replaced on each BLE refresh and kept in a field so the cancel button of the scan progress
     * dialog can call forceStopScan on the scan that is running.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Static, so it outlives the fragment instance and keeps its last value until onCreateView or
     * a successful readMeter reassigns it; the load limit button reads it.
     */
    private static MeterDataRes meterDataRes;

    private TextView textServicePointNumber, textSupplyType, textMeterNo, textMeterState, textReadingType;
    private TextView textReadingMonth, textABCToken, textSyncStatus;
    private Button balanceRefreshButton, buttonSync;
    private ImageView ivSupplyType;
    private ImageView ivSyncStatus;
    private TextView accountBalanceTextView, balanceUpdatedOnTextView;
    private RelativeLayout rlABCHeader;
    private RelativeLayout cvABCInfo;
    /**
     * True when the logged-in user's app menu contains ABCCodeMobileAppTransaction;
     * displayConsumerABCInfo uses it to show or hide the whole ABC section.
     */
    private boolean displayABC;
    /**
     * Rebuilt from the stored device address on every Bluetooth balance refresh.
     */
    private InstallerMeterCommunication utilMeterCommunication;
    /**
     * Stays 0 when no arguments were set, and then onCreateView returns the bare layout with
     * nothing bound.
     */
    private long mLocalId;
    /**
     * Set only in displayConsumerMeterInformation from a non-null record; both refresh routes send
     * it to the meter.
     */
    private String mMeterNumber;
    /**
     * Fetched again from AppController after every balance read or stored reading, so the views
     * show what was saved rather than the raw response.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private InstallerAppDTO mInstallerAppDto;

    /**
     * Sets no arguments; the caller must call setArguments with a positive "local_id" before the
     * fragment is shown, or the screen stays empty.
     */
    public static InstallerMeterDetailFragment newInstance() {
        return new InstallerMeterDetailFragment();
    }

    /**
     * Bundle.getLong returns 0 when "local_id" is absent, which onCreateView treats as no
     * consumer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    /**
     * Loads the session and the consumer record, binds the views and wires the click handlers,
     * fills the labels, and then applies the supply type theme and loads the stored reading.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_meter_detail, container, false);
        // With a non-positive id none of the fields are assigned, so the handlers and display
        // methods below are never set up.
        if (mLocalId > 0) {
            // Session settings such as currency symbol, date format, app registration id and phone
            // number come from this DTO in every later method.
            mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            displayABC = BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.ABCCodeMobileAppTransaction);
            textServicePointNumber = (TextView) view.findViewById(R.id.text_view_service_point_no);
            textSupplyType = (TextView) view.findViewById(R.id.text_view_supply_type);
            textMeterNo = (TextView) view.findViewById(R.id.text_view_meter_no);
            textMeterState = (TextView) view.findViewById(R.id.text_view_meter_status);
            ivSupplyType = (ImageView) view.findViewById(R.id.image_view_supply_type);
            accountBalanceTextView = (TextView) view.findViewById(R.id.text_view_balance);
            balanceRefreshButton = (Button) view.findViewById(R.id.button_account_refresh);
            balanceUpdatedOnTextView = (TextView) view.findViewById(R.id.label_balance_updated_on);

            // Bound to R.id.button_load_limit_configuration; it is kept as a local because only
            // its click handler uses it.
            Button buttonWidth = view.findViewById(R.id.button_load_limit_configuration);

            rlABCHeader = (RelativeLayout) view.findViewById(R.id.header_abc_list);
            cvABCInfo = (RelativeLayout) view.findViewById(R.id.cv_abc_history);

            textReadingMonth = (TextView) view.findViewById(R.id.text_reading_month);
            textABCToken = (TextView) view.findViewById(R.id.text_abc_token);
            textSyncStatus = (TextView) view.findViewById(R.id.text_status);
            textReadingType = (TextView) view.findViewById(R.id.text_reading_type);
            buttonSync = (Button) view.findViewById(R.id.btn_sync);
            ivSyncStatus = (ImageView) view.findViewById(R.id.iv_sync_status);
            // The progress message appears at once, and getMeterBalance runs one second later
            // through a Handler on the main thread's looper; each later path either replaces or
            // dismisses that message.
            balanceRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMeterBalance();
                        }
                    }, 1000);
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                }
            });
            buttonWidth.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Load limit configuration needs a stored reading with GeneralInformation;
                    // without one the installer is asked to read the meter first.
                    if (meterDataRes == null || meterDataRes.GeneralInformation == null)
                    {
                        Shared.showAlertDialog(getContext(), "Please Read Meter First.");
                    } else {
                        // Only GeneralInformation.version 1 opens the configuration screen; every
                        // other version gets the not-supported alert.
                        if (meterDataRes.GeneralInformation.version == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("local_id", mLocalId);
                            FragmentManager fm;
                            // requireNonNull throws if the fragment is no longer attached to an
                            // activity.
                            fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Fragment fragment = InstallerLoadLimitConfigurationFragment.newInstance();
                            fragment.setArguments(bundle);
                            // The new fragment replaces this one in installer_container and gets
                            // the same local_id; the "installer_b" back stack entry lets Back
                            // return to this screen.
                            ft.replace(R.id.installer_container, fragment, "Load Limit Configuration");
                            ft.addToBackStack("installer_b");
                            ft.commit();
                        } else {
                            Shared.showAlertDialog(getContext(), "This feature is not supported for the meter type");
                        }
                    }
                }
            });

            // Both display calls run before meterDataRes is loaded, which is fine because neither
            // of them reads it.
            displayConsumerMeterInformation(mConsumerInfoTable);
            displayConsumerABCInfo();

            // Theme and stored reading need the record, so a missing consumer leaves the layout's
            // default colours and keeps the previous static meterDataRes.
            if(mConsumerInfoTable != null)
            {
                setColorTheme(SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                // The reading is looked up by the consumer's app registration id, not by mLocalId.
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());
            }
        }
        return view;
    }

    /**
     * Chooses the channel from the communication type stored for mLocalId; it is called only from
     * the delayed refresh runnable, and any exception dismisses the progress message and is
     * logged.
     */
    private void getMeterBalance() {

        try {
            if (AppController.GetInstallerCommunicationType(mLocalId) == Enums.CommunicationType.Bluetooth) {
                // Classic Bluetooth needs a previously connected device address; without one the
                // installer gets the connect-device dialog instead.
                if (mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                    utilMeterCommunication = null;
                    // A new communication object is built for each refresh from the adapter's
                    // remote device for the saved address, so nothing is reused from an earlier
                    // refresh.
                    utilMeterCommunication = new InstallerMeterCommunication(getActivity(), CommunicationType.Bluetooth, InstallerBluetoothCommunication.getBluetoothAdapter().getRemoteDevice(mConsumerInfoTable.getConnectedDeviceAddress()), mConsumerInfoTable.getLocalId());
                    try {
                        // The request is wrapped in a runnable so it can run either straight away
                        // or once the channel is open, with updateAccountBalance as its completion
                        // step.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                utilMeterCommunication.getAccountBalance(mMeterNumber, mLocalId, updateAccountBalance);
                            }
                        };
                        // An unconnected channel is given the runnable through connectChannel; an
                        // open one runs it directly.
                        if (!utilMeterCommunication.isConnected()) {
                            utilMeterCommunication.connectChannel(runnable);
                        } else {
                            runnable.run();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Shared.dismissProgressMessage(getActivity());
                    }
                } else {
                    Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                }
            } else if (AppController.GetInstallerCommunicationType(mLocalId) == Enums.CommunicationType.BLE) {
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterNumber, getActivity(), this, bleScanCallback, SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                bleInitializer.init();
            } else {
                Shared.showAlertDialog(getActivity(), "Unknown meter/bluetooth protocol");
            }
        } catch (Exception ex) {
            Shared.dismissProgressMessage(getActivity());
            Timber.e(ex);
        }
    }

    /**
     * Does nothing for a null record. The balance block reads the field mConsumerInfoTable instead
     * of the parameter; the only caller passes that same field.
     */
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable consumerInfoTable) {
        if (consumerInfoTable != null) {

            mMeterNumber = consumerInfoTable.getMeterNo();
            textMeterNo.setText(mMeterNumber);
            if (consumerInfoTable.getMeterStatus() != null) {
                // The stored status is turned into a DeviceStatus constant, and its name is used
                // to look up the text shown.
                String meterStatus = Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(consumerInfoTable.getMeterStatus()).name());
                textMeterState.setText(meterStatus);
            }

            if(consumerInfoTable.getServicePointNumber() != null){
                String servicePointNumber = consumerInfoTable.getServicePointNumber();
                textServicePointNumber.setText(servicePointNumber);
            }

            // Only Electricity, Gas and Heat set an icon; any other supply type keeps the layout's
            // default image and visibility.
            SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumerInfoTable.getSupplyType());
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
            // The balance is shown only for a non-empty stored value. The meter's own currency is
            // used when present, otherwise the session's highCurrencySymbol, and either one is
            // converted before display in the form "symbol value". The update time is parsed with
            // the pattern "dd MMM yyyy hh:mm:ss a" and shown as a relative span using the
            // supplier's date-time format.
            if (mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                String meterCurrencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency());
                String balanceValue = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                accountBalanceTextView.setText(MessageFormat.format("{0} {1}", meterCurrencySymbol, balanceValue));
                String relativeTime = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                balanceUpdatedOnTextView.setText(relativeTime);
            }
        }

    }

    /**
     * Shows the ABC card for the first stored reading of this consumer, but only when that reading
     * has a non-empty ABC token. It runs again after a successful meter read and after a sync is
     * confirmed, so each call queries readings again and replaces the sync listener.
     */
    private void displayConsumerABCInfo() {
        try {
            if (displayABC) {
                rlABCHeader.setVisibility(View.VISIBLE);
                cvABCInfo.setVisibility(View.VISIBLE);
                if (mConsumerInfoTable != null) {
                    // Only element 0 of this list is ever displayed or resubmitted.
                    final List<InstallerMeterReadingTable> readings = AppController.GetInstallerMeterReadingsByLocalId(mConsumerInfoTable.getAppRegistrationId(), mLocalId);

                    if (readings != null && readings.size() > 0 && !Shared.isNullOrEmpty(readings.get(0).getABCToken())) {
                        cvABCInfo.setVisibility(View.VISIBLE);
                        textReadingMonth.setText(readings.get(0).getMonth());
                        textABCToken.setText(Utils.getDisplayToken(readings.get(0).getABCToken()));
                        // The stored sync status is compared to NotSync ignoring case; an unsynced
                        // reading shows its reason, the pending icon and a visible sync button.
                        if (readings.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())) {
                            textSyncStatus.setText(readings.get(0).getReason());
                            textSyncStatus.setTextColor(Color.parseColor("#D10429"));
                            buttonSync.setVisibility(View.VISIBLE);
                            ivSyncStatus.setImageResource(R.drawable.ic_ux_pending);
                            // The listener holds the list fetched in this call, so a tap resubmits
                            // the reading that was on screen when it was drawn.
                            buttonSync.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        syncMeterReading(readings.get(0));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            textSyncStatus.setText(readings.get(0).getReason());
                            textSyncStatus.setTextColor(Color.parseColor("#5E9A8D"));
                            // INVISIBLE rather than GONE keeps the button's space in the layout.
                            buttonSync.setVisibility(View.INVISIBLE);
                            ivSyncStatus.setImageResource(R.drawable.ic_ux_accepted);
                        }
                        // The reading type is shown in brackets, for example "[X]", only when the
                        // consumer's DG support flag equals 1.
                        if (mConsumerInfoTable.getIsDGSupport() == 1) {
                            textReadingType.setText(String.format("[%s]", readings.get(0).getReadingType()));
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
                rlABCHeader.setVisibility(View.GONE);
                cvABCInfo.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Runs a CustomRead. Log messages replace the progress text, and errors are turned into a
     * readable prompt. A null success response is ignored without any prompt.
     */
    private void readMeter(CommunicationHelper helper) {
        helper.ReadMeter(DLMSReadType.CustomRead, new ICommunicationCallback() {

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        // Fetched again so the supply type check uses the current stored record.
                        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

                        // The response type depends on supply type: a Gas consumer's response is
                        // cast to FavSessionResponse and every other consumer's to
                        // IHDMasterMeterData; a mismatch throws and lands in the failure prompt
                        // below.
                        if (mConsumerInfoTable.getSupplyType() == SupplyType.Gas.getValue()) {
                            FavSessionResponse gasMeterSessionResponse = (FavSessionResponse) response;
                            AppController.InsertGasMeterReading(gasMeterSessionResponse);
                            // Billing history is stored only when the response has both historical
                            // snapshots and device information, and it is keyed by the device
                            // serial number.
                            if (gasMeterSessionResponse != null && gasMeterSessionResponse.historicalSnapshots != null && gasMeterSessionResponse.deviceInformation != null) {
                                AppController.InsertGasMeterBillingHistory(Arrays.asList(gasMeterSessionResponse.historicalSnapshots), gasMeterSessionResponse.deviceInformation.deviceSerialNumber, mInstallerAppDto.appRegistrationId);
                            }
                            // The gas balance comes from currentSnapshot.meterBalance and is saved
                            // with the session's highCurrencySymbol.
                            AppController.InstallerSaveAccountBalance(AppController.GetActiveAppRegistrationID(),
                                    mLocalId,
                                    mMeterNumber,
                                    String.valueOf(gasMeterSessionResponse.currentSnapshot.meterBalance),
                                    mInstallerAppDto.highCurrencySymbol);
                        } else {
                            Shared.saveIHDData((IHDMasterMeterData) response, mConsumerInfoTable.getAppRegistrationId(), Enums.AppUserType.Installer, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                        }
                        // Fetched again to pick up the balance just saved. Success is reported
                        // only when a non-empty balance is stored, and then the static reading and
                        // the ABC card are reloaded too.
                        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        if (mConsumerInfoTable != null && mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                            String meterCurrencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency());
                            String balanceValue = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                            accountBalanceTextView.setText(MessageFormat.format("{0} {1}", meterCurrencySymbol, balanceValue));
                            String relativeTime = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                            balanceUpdatedOnTextView.setText(relativeTime);
                            meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());
                            displayConsumerABCInfo();
                            Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                        } else {
                            Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        });
    }

    /**
     * Forwards the string only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Electricity and Gas each get a colour and an outline drawable for the refresh and sync
     * buttons and the ABC header; any other supply type returns early and keeps the layout
     * defaults.
     */
    private void setColorTheme(SupplyType supplyType) {
        if (supplyType == null)
            return;
        // Any exception here, such as a detached activity in requireNonNull, leaves the theme
        // partly applied or not applied at all.
        try {
            int supplyTypeColor;
            Drawable buttonBckg;
            switch (supplyType) {
                case Electricity:
                    supplyTypeColor = Color.parseColor("#4B8EAB");
                    buttonBckg = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_e);
                    break;
                case Gas:
                    supplyTypeColor = Color.parseColor("#DEAE2A");
                    buttonBckg = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_g);
                    break;
                default:
                    return;
            }
            //Set color for Button
            balanceRefreshButton.setBackground(buttonBckg);
            balanceRefreshButton.setTextColor(supplyTypeColor);
            rlABCHeader.setBackgroundColor(supplyTypeColor);

            // The same Drawable instance is set as the background of both buttons.
            buttonSync.setBackground(buttonBckg);
            buttonSync.setTextColor(supplyTypeColor);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the ABC request from the stored service point, the supply type and the reading's
     * token sent as UtrnCode, plus the session's registration id and phone number. Results go to
     * the two callback fields below.
     */
    private void syncMeterReading(InstallerMeterReadingTable installerMeterReading) {
        // A missing consumer record or reading shows the invalid-request alert and sends nothing.
        if (mConsumerInfoTable == null || installerMeterReading == null) {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
            return;
        }
        ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
        request.ServicePointNo = mConsumerInfoTable.getServicePointNumber();
        request.SupplyType = SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
        request.UtrnCode = installerMeterReading.getABCToken();
        request.Remarks = "Submitted from installer app";
        request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
        request.setPhoneNo(mInstallerAppDto.phoneNo);
        AppController.SyncABC(getActivity(), Enums.AppUserType.Installer, null, installerMeterReading, request, syncMeterReadingSuccessCallback, syncMeterReadingFailureCallback, false);
    }

    /**
     * Completion step for the classic Bluetooth balance read. It reads the balance back from the
     * database rather than from the meter reply, and it shows nothing when no balance is stored.
     * Its currency fallback differs from the other two displays: it uses
     * getVendDisplayCurrencySymbol unconverted and converts only a meter-supplied currency.
     */
    private final Runnable updateAccountBalance = new Runnable() {
        @Override
        public void run() {
            try {
                mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                if (mConsumerInfoTable != null && mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                    String meterCurrencySymbol = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.getVendDisplayCurrencySymbol() : Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(mConsumerInfoTable.getMeterCurrency());
                    String balanceValue = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                    accountBalanceTextView.setText(MessageFormat.format("{0} {1}", meterCurrencySymbol, balanceValue));
                    String relativeTime = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                    balanceUpdatedOnTextView.setText(relativeTime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Handles the ABC sync reply. A success marks the reading as synced, both status and reason,
     * and stores it. Every other return code shows the description for XStatusCode, and the card
     * is not redrawn.
     */
    private final IAnonymousCallback<Void, ABCSyncAppDTO> syncMeterReadingSuccessCallback = new IAnonymousCallback<Void, ABCSyncAppDTO>() {
        @Override
        public Void execute(ABCSyncAppDTO p1) {
            try {
                // When p1 or its apiResponse is null, a generic try again message is shown.
                // Only a response whose return code is null gets its XStatusCode described.
                if (p1 == null || p1.apiResponse == null || p1.apiResponse.getReturnCode() == null) {
                    Shared.showAlertDialog(getContext(), (p1 == null || p1.apiResponse == null) ? getString(R.string.error_try_again) : Shared.getDescriptionByXStatusCode(getContext(), p1.apiResponse.XStatusCode));
                } else {
                    // Runs when the success dialog is dismissed, so the card redraws from the
                    // updated row with the accepted icon and a hidden sync button.
                    final Runnable onDismissRunnable = new Runnable() {
                        @Override
                        public void run() {
                            displayConsumerABCInfo();
                        }
                    };
                    switch (p1.apiResponse.getReturnCode()) {
                        case Success:
                            if (p1.installerMeterReadingTable != null) {
                                p1.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                                p1.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                                AppController.InsertUpdateInstallerMeterReadInformation(p1.installerMeterReadingTable);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), onDismissRunnable);
                            break;

                        default:
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), p1.apiResponse.XStatusCode));
                            break;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null because the callback's result type is Void.
            return null;
        }
    };

    /**
     * Runs when SyncABC reports failure; the reading keeps its NotSync status, so the sync button
     * stays available.
     */
    private final Runnable syncMeterReadingFailureCallback = new Runnable() {
        @Override
        public void run() {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_try_again));
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Receives the BLE scan's progress and result. Empty messages are ignored, and progress
     * messages get a cancel button only when the scan says they are cancelable.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgressBar, final boolean cancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressBar) {
                    String cancelButtonText = null;
                    if (cancelable)
                        cancelButtonText = getString(R.string.cancel);
                    // The cancel action dismisses the progress message and stops the scan that is
                    // still running in bleInitializer.
                    Shared.showProgressMessage(getContext(), message, null, cancelButtonText, false, null, new Runnable() {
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

        // Casts the result to BLEScanResponse and asks Common for a CommunicationHelper built from
        // the found device, the session request id, the consumer's BLE key and Bluetooth protocol,
        // and the scan's isIHD flag.
        @Override
        public void OnResponseReceived(Object result) {
            try {
                BLEScanResponse response = (BLEScanResponse) result;
                // The inner callback shows connection messages and passes a non-null helper on to
                // readMeter, which performs the actual read.
                Common.GetCommunicationHelper(response.device, getContext(), mInstallerAppDto.appRequestId, mConsumerInfoTable.getBleKey(), BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), 0L, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean showProgressBar, boolean cancelable) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (showProgressBar) {
                                Shared.showProgressMessage(getContext(), message, cancelable);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        if (response != null) {
                            readMeter((CommunicationHelper) response);
                        }
                    }
                }, response.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

    };
}
