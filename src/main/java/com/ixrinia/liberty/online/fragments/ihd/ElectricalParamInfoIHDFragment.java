/*
 * Shows the meter's supply-switch state and electrical readings, taken from the meter data that
 * DashboardIHDFragment holds statically, and lets the user reconnect the supply over Bluetooth
 * when the switch is in ARM state. onCreateView binds the views, then setSwitchData fills the
 * switch section and loads consumerAppDTO, then setElectricalInfoData fills load, energy, maximum
 * demand and voltages. The reconnect path runs from a confirmation dialog to BLEInitializer, then
 * Common.GetCommunicationHelper, then connectSupply. After a successful command the new meter data
 * is saved and relaunchIHDDashboard swaps in a fresh dashboard.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.ixrinia.liberty.online.appDTO.ihd.SupplyOffReason;
import com.ixrinia.liberty.online.appDTO.ihd.SwitchStatus;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ElectricalParamInfoIHDFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Default consumer session. setSwitchData reloads it whenever meter data exists, and
     * setElectricalInfoData loads it only if it is still null. connectSupply's success handler
     * reads its registration id, user type and meter number, so it must be set before a reconnect.
     */
    private ConsumerAppDTO consumerAppDTO;
    private TextView tvLastUpdateOn,tvSwitchStatus, tvOffReason, labelSwitchOffReason, tvLastUpdateOnSwitch;
    private TextView tvInstantaneousLoad, tvAccountingEnergyConsumption, tvAccountingEnergyConsumptionName,
            tvAccountingMD, tvAccountingMDDateTime;
    /**
     * cTvV2 and cTvV3 are the captions for V2 and V3. Each caption is hidden or shown together
     * with its value.
     */
    private TextView tvV1, tvV2, tvV3, cTvV2, cTvV3;
    private Button btnConnectSupply;

    public ElectricalParamInfoIHDFragment() {
        // Required empty public constructor
    }

    public static ElectricalParamInfoIHDFragment newInstance() {
        return new ElectricalParamInfoIHDFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_electrical_param_info_ihd, container, false);
        tvLastUpdateOnSwitch = (TextView) view.findViewById(R.id.label_last_updated_on_switch);
        tvSwitchStatus = (TextView) view.findViewById(R.id.tv_switch_status);
        labelSwitchOffReason = (TextView) view.findViewById(R.id.label_off_reason);
        tvOffReason = (TextView) view.findViewById(R.id.tv_off_reason);
        btnConnectSupply = (Button) view.findViewById(R.id.btn_connect_supply);

        tvLastUpdateOn = (TextView) view.findViewById(R.id.label_last_updated_on);
        tvInstantaneousLoad = (TextView) view.findViewById(R.id.tv_inst_load);
        tvAccountingEnergyConsumptionName = (TextView) view.findViewById(R.id.mains_reduced_load_limit_value);
        tvAccountingEnergyConsumption = (TextView) view.findViewById(R.id.tv_acc_energy_consump_value);

        tvAccountingMD = (TextView) view.findViewById(R.id.tv_acc_md);
        tvAccountingMDDateTime = (TextView) view.findViewById(R.id.tv_acc_md_date);

        tvV1 = (TextView) view.findViewById(R.id.v1_value);
        cTvV2 = (TextView) view.findViewById(R.id.v2_caption);
        tvV2 = (TextView) view.findViewById(R.id.v2_value);
        cTvV3 = (TextView) view.findViewById(R.id.v3_caption);
        tvV3 = (TextView) view.findViewById(R.id.v3_value);

        // Order matters: setSwitchData assigns consumerAppDTO first, and setElectricalInfoData
        // reuses it. If DashboardIHDFragment has no meter data, both return early and the views
        // keep their layout defaults.
        setSwitchData();
        setElectricalInfoData();
        return view;
    }

    /**
     * Replaces whatever is in online_container with a new DashboardIHDFragment.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, which can happen when this runs from a late communication callback. If the fragment
     * is detached, requireNonNull throws, and the catch only logs it.
     */
    private void relaunchIHDDashboard() {

        try {
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            DashboardIHDFragment ihdFragment = DashboardIHDFragment.newInstance();
            transaction.replace(R.id.online_container, ihdFragment);
            transaction.commitAllowingStateLoss();

        } catch (Exception ex) {
            Timber.e(ex);
        }

    }


    /**
     * Single relaunch action used both as the alert dialog's callback and as the direct path when
     * there is no status to show.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();

        }
    };

    /**
     * Sends the ConnectSupply command through an already built helper. Progress lines are logged
     * and shown in the progress dialog, and errors are turned into a readable message through
     * Shared.getCommunicationErrorMessage.
     */
    private void connectSupply(final CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void log(String logString) {
                Timber.v(logString);
                Shared.showProgressMessage(getContext(), logString);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String error) {
                // *** Generating Error message based on results ***


                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, error);
                Shared.showAlertDialog(getContext(),
                        errorMessage);
            }

            @Override
            public void onSuccess(Object responseObject) {
                if (responseObject != null) {
                    // A non-null success object is assumed to be a ConnectSupplyResponse; any
                    // other type throws ClassCastException here.
                    ConnectSupplyResponse connectSupplyResponse = (ConnectSupplyResponse) responseObject;
                    final IHDMasterMeterData ihdMasterMeterData = connectSupplyResponse.IHDMasterMeterData;

                    if (ihdMasterMeterData != null) {
                        // Persists the meter data returned with the command under this consumer's
                        // registration id, user type and meter number, before the dashboard is
                        // relaunched.
                        Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    }

                    // When a status is present, it is shown in an alert that runs
                    // connectSupplyCallback. The return keeps the dashboard from being relaunched
                    // a second time below.
                    if (connectSupplyResponse.ConnectSupplyStatus != null) {

                        Shared.showAlertDialog(getContext(), connectSupplyResponse.ConnectSupplyStatus.toString(), connectSupplyCallback);
                        return;
                    }

                    // With no status to report, the progress dialog is dismissed and the dashboard
                    // is relaunched at once.
                    Shared.dismissProgressMessage(getContext());
                    connectSupplyCallback.run();

                }

            }
        });

    }

    /**
     * Builds a numbered list with a line separator after each entry. For example, reasons A and B
     * give "1. A", newline, "2. B", newline. A null or empty list gives the "--" placeholder.
     */
    private String getSwitchOffReason(List<SupplyOffReason> reasonList) {
        String strReason = "--";
        if (reasonList != null && reasonList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int index = 1;
            for (SupplyOffReason reason : reasonList) {

                builder.append(index);
                builder.append(". ");
                builder.append(reason.toString());
                builder.append(System.getProperty("line.separator"));
                index++;
            }

            strReason = builder.toString();
        }
        return strReason;
    }

    private void setElectricalInfoData() {

        if (DashboardIHDFragment.getMeterDataRes() != null) {
            if (consumerAppDTO == null) {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            }


            MeterDataElectricalParameters meterDataElectricalParameters = DashboardIHDFragment.getMeterDataRes().ElectricalParameters;
            if (meterDataElectricalParameters != null) {

                // The timestamp is rendered as relative time using the fixed pattern and the
                // supplier's date-time format.
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(meterDataElectricalParameters.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                tvInstantaneousLoad.setText(MessageFormat.format("{0} {1}", meterDataElectricalParameters.getInstantaneous_load(), meterDataElectricalParameters.getInstantaneousLoadUnit()));
                tvAccountingEnergyConsumptionName.setText(meterDataElectricalParameters.getAccounting_energy_consumption_name());
                tvAccountingEnergyConsumption.setText(MessageFormat.format("{0} {1}", meterDataElectricalParameters.getAccounting_energy_consumption(), meterDataElectricalParameters.getAccounting_energy_consumption_unit()));

                tvAccountingMD.setText(meterDataElectricalParameters.getAccountingMDWithUnit());
                tvAccountingMDDateTime.setText(meterDataElectricalParameters.getAccounting_mD_datetime(consumerAppDTO.supplierDateTimeFormat));


                tvV1.setText(meterDataElectricalParameters.getV1WithUnit());

                // A value containing "--" means no reading, so the V2 caption and value are
                // removed from the layout with GONE. Otherwise both are made visible again, which
                // matters if the view is refreshed.
                if (meterDataElectricalParameters.getV2WithUnit().contains("--")) {
                    cTvV2.setVisibility(View.GONE);
                    tvV2.setVisibility(View.GONE);
                } else {
                    cTvV2.setVisibility(View.VISIBLE);
                    tvV2.setVisibility(View.VISIBLE);
                    tvV2.setText(meterDataElectricalParameters.getV2WithUnit());
                }

                // Same rule as V2, applied to the third voltage.
                if (meterDataElectricalParameters.getV3WithUnit().contains("--")) {
                    cTvV3.setVisibility(View.GONE);
                    tvV3.setVisibility(View.GONE);
                } else {
                    cTvV3.setVisibility(View.VISIBLE);
                    tvV3.setVisibility(View.VISIBLE);
                    tvV3.setText(meterDataElectricalParameters.getV3WithUnit());
                }


            }
        }

    }

    private void setSwitchData() {

        // consumerAppDTO is reloaded only when meter data exists, so with no data the field stays
        // as it was.
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            MeterDataSupplySwitchInformation supplySwitchInformation = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;
            if (supplySwitchInformation != null) {
                tvLastUpdateOnSwitch.setText(DateUtil.getRelativeTimeSpanString(supplySwitchInformation.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                tvSwitchStatus.setText(supplySwitchInformation.getSwitch_status());
                // For the "--" placeholder status, only the text is set; reason visibility, colour
                // and button stay as laid out.
                if (supplySwitchInformation.getSwitch_status().equalsIgnoreCase("--")) {
                    return;
                }

                // Status strings are matched case-insensitively against the SwitchStatus names.
                // Closed is shown in the success colour, with the off reason and the connect
                // button hidden.
                if (supplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchClosed.toString())) {
                    labelSwitchOffReason.setVisibility(View.GONE);
                    tvOffReason.setVisibility(View.GONE);
                    tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.successColor));
                    btnConnectSupply.setVisibility(View.GONE);

                } else if (supplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchOpen.toString())) {
                    labelSwitchOffReason.setVisibility(View.VISIBLE);
                    tvOffReason.setVisibility(View.VISIBLE);
                    tvOffReason.setText(getSwitchOffReason(supplySwitchInformation.getSwitchOffReason()));
                    tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.errorColor));
                    btnConnectSupply.setVisibility(View.GONE);

                } else if (supplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchARM.toString())) {
                    labelSwitchOffReason.setVisibility(View.VISIBLE);
                    tvOffReason.setVisibility(View.VISIBLE);
                    tvOffReason.setText(getSwitchOffReason(supplySwitchInformation.getSwitchOffReason()));
                    tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.errorColor));
                    btnConnectSupply.setVisibility(View.VISIBLE);
                    btnConnectSupply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Asks for confirmation first. The Runnable passed after the confirm
                            // and cancel labels starts the reconnect flow.
                            Shared.showAlertDialog(getContext(), getString(R.string.arm_mode_supply_confirmation), getString(R.string.alert_confirm), getString(R.string.cancel), true, false, new Runnable() {
                                @Override
                                public void run() {
                                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));

                                    // Captured as final so the nested scan and helper callbacks
                                    // read the same session.
                                    final ConsumerAppDTO selectedConsumer = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                                    // Set up for the IHD advertising type and the default
                                    // consumer's meter number, with this fragment as host.
                                    // ApiEnums.SupplyType.valueOf throws IllegalArgumentException
                                    // if the stored supply type matches no constant.
                                    BLEInitializer bleInitializer = new BLEInitializer(AdvertisingType.IHD, BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterNo, getContext(), ElectricalParamInfoIHDFragment.this, new IResponseCallback() {
                                        @Override
                                        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
                                            // Empty or null notifications are ignored.
                                            if (Shared.isNullOrEmpty(message)) {
                                                return;
                                            }

                                            if (isProgress) {
                                                // The authenticating step gets a progress dialog
                                                // with a Cancel button. Its action clears
                                                // Common.is_Gatt_connected and swaps in the retry
                                                // message instead of aborting.
                                                if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                                                    Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Clear the GATT connection flag before showing the retry message
                                                            Shared.dismissProgressMessage(getContext());
                                                            Common.is_Gatt_connected = false;
                                                            Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                                                        }
                                                    }, null, false);
                                                    return;
                                                }
                                                // Other progress messages use the cancellable flag
                                                // from the caller, and non-progress messages become
                                                // an alert.
                                                Shared.showProgressMessage(getContext(), message, isCancellable);
                                            } else {
                                                Shared.showAlertDialog(getContext(), message);
                                            }
                                        }

                                        @Override
                                        public void OnResponseReceived(Object response) {
                                            // The scan result supplies the Bluetooth device. The
                                            // helper is built from it together with the consumer's
                                            // request id, encrypted BLE key and protocol, plus the
                                            // result's IHD flag.
                                            BLEScanResponse scanResponse = (BLEScanResponse) response;
                                            BluetoothDevice device = scanResponse.device;
                                            FragmentActivity activity = getActivity();
                                            Common.GetCommunicationHelper(device, getContext(), selectedConsumer.appRequestId, selectedConsumer.encryptedBleKey, selectedConsumer.bluetoothProtocol, 0L, activity, new IResponseCallback() {
                                                @Override
                                                public void OnNotify(String message, boolean isProgress, boolean isCancellable) {

                                                    if (Shared.isNullOrEmpty(message)) {
                                                        return;
                                                    }

                                                    if (isProgress) {
                                                        Shared.showProgressMessage(getContext(), message, isCancellable);
                                                    } else {
                                                        Shared.showAlertDialog(getContext(), message);
                                                    }
                                                }

                                                @Override
                                                public void OnResponseReceived(Object response) {

                                                    // A null helper means no channel was set up, so no
                                                    // command is sent.
                                                    if (response == null) {
                                                        return;
                                                    }
                                                    connectSupply((CommunicationHelper) response);


                                                }
                                            }, scanResponse.isIHD);
                                        }

                                    }, ApiEnums.SupplyType.valueOf(selectedConsumer.supplyType));

                                    // Nothing above runs until init starts the Bluetooth process;
                                    // the callbacks fire from it.
                                    bleInitializer.init();
                                }
                            }, null);


                        }
                    });

                }
            }
        }


    }

    /**
     * Forwards the URI only when a listener is set, so it does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the departing host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
