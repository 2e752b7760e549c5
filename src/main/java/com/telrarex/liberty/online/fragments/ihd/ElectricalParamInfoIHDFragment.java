/*
 * Shows the supply switch state and the electrical parameters from the dashboard's shared meter
 * data, and lets the user reconnect the supply when the switch is armed. onCreateView binds the
 * views and then calls setSwitchData followed by setElectricalInfoData; both read the static
 * DashboardIHDFragment.getMeterDataRes() and share the consumerAppDTO field. Reconnection runs as
 * a chain of callbacks: a confirmation dialog, then a BLE scan through BLEInitializer, then
 * Common.GetCommunicationHelper, then connectSupply. On success, connectSupply saves any returned
 * IHD data, shows the status if there is one, and replaces the online container with a new
 * DashboardIHDFragment.
 */
package com.telrarex.liberty.online.fragments.ihd;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.telrarex.liberty.online.appDTO.ihd.SupplyOffReason;
import com.telrarex.liberty.online.appDTO.ihd.SwitchStatus;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ElectricalParamInfoIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private TextView tvLastUpdateOnSwitch;
    private TextView tvLastUpdateOn;
    private TextView tvSwitchStatus;
    private TextView labelSwitchOffReason;
    private TextView tvOffReason;
    private Button btnConnectSupply;
    /**
     * Set by setSwitchData, or by setElectricalInfoData if still null. connectSupply's success
     * handler reads its registration id, user type and meter number when saving returned data.
     */
    private ConsumerAppDTO consumerAppDTO;
    private TextView tvInstantaneousLoad;
    private TextView tvAccountingEnergyConsumptionName;
    private TextView tvAccountingEnergyConsumption;
    private TextView tvAccountingMD;
    private TextView tvAccountingMDDateTime;
    private TextView tvV1;
    /**
     * The caption views cTvV2 and cTvV3 are always hidden or shown together with their value views
     * tvV2 and tvV3.
     */
    private TextView cTvV2;
    private TextView tvV2;
    private TextView cTvV3;
    private TextView tvV3;

    public ElectricalParamInfoIHDFragment() {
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
        View view = inflater.inflate(R.layout.fragment_electrical_param_info_ihd, container, false);

        tvLastUpdateOnSwitch = view.findViewById(R.id.label_last_updated_on_switch);
        tvSwitchStatus = view.findViewById(R.id.tv_switch_status);
        labelSwitchOffReason = view.findViewById(R.id.label_off_reason);
        tvOffReason = view.findViewById(R.id.tv_off_reason);
        btnConnectSupply = view.findViewById(R.id.btn_connect_supply);
        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvInstantaneousLoad = view.findViewById(R.id.tv_inst_load);
        tvAccountingEnergyConsumptionName = view.findViewById(R.id.mains_reduced_load_limit_value);
        tvAccountingEnergyConsumption = view.findViewById(R.id.tv_acc_energy_consump_value);
        tvAccountingMD = view.findViewById(R.id.tv_acc_md);
        tvAccountingMDDateTime = view.findViewById(R.id.tv_acc_md_date);
        tvV1 = view.findViewById(R.id.v1_value);
        cTvV2 = view.findViewById(R.id.v2_caption);
        tvV2 = view.findViewById(R.id.v2_value);
        cTvV3 = view.findViewById(R.id.v3_caption);
        tvV3 = view.findViewById(R.id.v3_value);

        // setSwitchData runs first and assigns consumerAppDTO, which setElectricalInfoData then
        // reuses for its date formats.
        setSwitchData();
        setElectricalInfoData();

        return view;
    }


    private void setSwitchData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            // Uses the default consumer session, not the session matching the response's AppRegId
            // that the other IHD fragments use.
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

            MeterDataSupplySwitchInformation meterDataSupplySwitchInformation = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;
            if (meterDataSupplySwitchInformation != null) {
                tvLastUpdateOnSwitch.setText(DateUtil.getRelativeTimeSpanString(meterDataSupplySwitchInformation.timestamp,
                        "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));

                // The raw status text is shown first; the branches below only choose its colour
                // and what else is visible.
                tvSwitchStatus.setText(meterDataSupplySwitchInformation.getSwitch_status());

                // A "--" status gets its text set, but the reason label, the reason text, the
                // button and the colour are left as the layout defines them.
                if (!meterDataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase("--")) {
                    // Status matching ignores case and compares against each SwitchStatus
                    // constant's toString. A closed switch hides the off reason and the button and
                    // colours the status with successColor. requireNonNull throws if the fragment
                    // has no context at this point.
                    if (meterDataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchClosed.toString())) {
                        labelSwitchOffReason.setVisibility(View.GONE);
                        tvOffReason.setVisibility(View.GONE);
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.successColor));
                        btnConnectSupply.setVisibility(View.GONE);
                    } else if (meterDataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchOpen.toString())) {
                        labelSwitchOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(meterDataSupplySwitchInformation.getSwitchOffReason()));
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.errorColor));
                        btnConnectSupply.setVisibility(View.GONE);
                    } else if (meterDataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchARM.toString())) {
                        labelSwitchOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(meterDataSupplySwitchInformation.getSwitchOffReason()));
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.errorColor));
                        btnConnectSupply.setVisibility(View.VISIBLE);
                        btnConnectSupply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every step of the connect flow lives inside this Runnable, so
                                // nothing reaches the meter until the confirmation dialog runs it.
                                Shared.showAlertDialog(getContext(), getString(R.string.arm_mode_supply_confirmation), getString(R.string.alert_confirm), getString(R.string.cancel), true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress message is shown before the BLE channel
                                        // starts; later OnNotify calls update or replace it.
                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                        // This local session shadows the field and is the one the
                                        // nested callbacks read for the request id, key, protocol
                                        // and supply type.
                                        ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                        // init() starts the IHD-type BLE initializer for the
                                        // default session's meter number.
                                        // ApiEnums.SupplyType.valueOf throws
                                        // IllegalArgumentException if supplyType does not exactly
                                        // match a constant name.
                                        new BLEInitializer(AdvertisingType.IHD, BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterNo,
                                                getContext(), ElectricalParamInfoIHDFragment.this, new IResponseCallback() {
                                            @Override
                                            public void OnNotify(String message, boolean isLoader, boolean cancelable) {
                                                // Empty or null messages are ignored. isLoader
                                                // decides between a progress message, which may be
                                                // cancelable, and an alert.
                                                if (!Shared.isNullOrEmpty(message)) {
                                                    if (isLoader) {
                                                        Shared.showProgressMessage(getContext(), message, cancelable);
                                                    } else {
                                                        Shared.showAlertDialog(getContext(), message);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void OnResponseReceived(Object response) {
                                                // The scan result carries the device that the helper
                                                // connects to and the isIHD flag that is passed
                                                // through as the last argument.
                                                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                                                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId,
                                                        consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                                                            @Override
                                                            public void OnNotify(String message, boolean isLoader, boolean cancelable) {
                                                                if (!Shared.isNullOrEmpty(message)) {
                                                                    if (isLoader) {
                                                                        Shared.showProgressMessage(getContext(), message, cancelable);
                                                                    } else {
                                                                        Shared.showAlertDialog(getContext(), message);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void OnResponseReceived(Object response) {
                                                                // Only a non-null response is treated as a
                                                                // CommunicationHelper and passed on to
                                                                // connectSupply.
                                                                if (response != null) {
                                                                    connectSupply((CommunicationHelper) response);
                                                                }
                                                            }
                                                        }, bleScanResponse.isIHD);
                                            }

                                        }, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)).init();
                                    }
                                }, null);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds a numbered list, one reason per line. For example, reasons A and B give "1. A", a
     * line separator, "2. B", and a trailing line separator after the last entry. A null or empty
     * list gives "--".
     */
    private String getSwitchOffReason(List<SupplyOffReason> switchOffReason) {
        String msg = "--";
        if (switchOffReason != null && switchOffReason.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int i = 1;
            for (SupplyOffReason supplyOffReason : switchOffReason) {
                // Each reason is shown through its toString, followed by the platform line
                // separator.
                builder.append(i).append(". ").append(supplyOffReason.toString()).append(System.getProperty("line.separator"));
                i = i + 1;
            }
            msg = builder.toString();
        }
        return msg;
    }

    private void setElectricalInfoData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            // Fallback for the case where this method runs without setSwitchData having assigned
            // the session first.
            if (consumerAppDTO == null) {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            }

            MeterDataElectricalParameters meterDataElectricalParameters = DashboardIHDFragment.getMeterDataRes().ElectricalParameters;
            if (meterDataElectricalParameters != null) {
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(meterDataElectricalParameters.timestamp,
                        "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                // MessageFormat joins the value and the unit with one space. For example, "1.5"
                // and "kW" become "1.5 kW"; numeric arguments are formatted with the locale's
                // grouping.
                tvInstantaneousLoad.setText(MessageFormat.format("{0} {1}", meterDataElectricalParameters.getInstantaneous_load(), meterDataElectricalParameters.getInstantaneousLoadUnit()));
                tvAccountingEnergyConsumptionName.setText(meterDataElectricalParameters.getAccounting_energy_consumption_name());
                tvAccountingEnergyConsumption.setText(MessageFormat.format("{0} {1}",
                        meterDataElectricalParameters.getAccounting_energy_consumption(),
                        meterDataElectricalParameters.getAccounting_energy_consumption_unit()));
                tvAccountingMD.setText(meterDataElectricalParameters.getAccountingMDWithUnit());
                // The maximum demand date and time are formatted by the getter using the
                // consumer's supplier date format.
                tvAccountingMDDateTime.setText(meterDataElectricalParameters.getAccounting_mD_datetime(consumerAppDTO.supplierDateTimeFormat));
                tvV1.setText(meterDataElectricalParameters.getV1WithUnit());
                // Any "--" inside the V2 text hides both the caption and the value. Both views are
                // set in each branch, so a reused view switches correctly in either direction.
                if (meterDataElectricalParameters.getV2WithUnit().contains("--")) {
                    cTvV2.setVisibility(View.GONE);
                    tvV2.setVisibility(View.GONE);
                } else {
                    cTvV2.setVisibility(View.VISIBLE);
                    tvV2.setVisibility(View.VISIBLE);
                    tvV2.setText(meterDataElectricalParameters.getV2WithUnit());
                }
                // V3 follows the same "--" rule as V2.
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

    /**
     * Runs ConnectSupply on the helper that the BLE chain produced. Each log line also replaces
     * the progress message, and errors are converted to a user message through
     * Shared.getCommunicationErrorMessage and shown as an alert.
     */
    private void connectSupply(CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void log(String msg) {
                Timber.v(msg);
                Shared.showProgressMessage(getContext(), msg);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCodes, String errorMsg) {
                errorMsg = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCodes, errorMsg);
                Shared.showAlertDialog(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(Object data) {
                // A null result does nothing, so the dashboard is not relaunched.
                if (data != null) {
                    ConnectSupplyResponse connectSupplyResponse = (ConnectSupplyResponse) data;
                    // Returned meter data is saved before the dashboard is relaunched, using the
                    // fields of the consumerAppDTO field.
                    if (connectSupplyResponse.IHDMasterMeterData != null) {
                        Shared.saveIHDData(connectSupplyResponse.IHDMasterMeterData, consumerAppDTO.appRegistrationId,
                                consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    }
                    // With a status, the dashboard is relaunched through the alert's callback
                    // after the user sees the result. Without one, the progress message is
                    // dismissed and the relaunch happens at once.
                    if (connectSupplyResponse.ConnectSupplyStatus != null) {
                        Shared.showAlertDialog(getContext(), connectSupplyResponse.ConnectSupplyStatus.toString(), connectSupplyCallback);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        connectSupplyCallback.run();
                    }
                }
            }
        });
    }

    /**
     * Kept as a field so both success branches share the same relaunch action.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();
        }
    };

    private void relaunchIHDDashboard() {
        try {
            // If the fragment is detached, requireNonNull throws; that exception and any other are
            // logged and the relaunch is skipped. commitAllowingStateLoss lets the replace go
            // through even if the callback arrives after the activity has saved its state.
            FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.online_container, DashboardIHDFragment.newInstance());
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, onButtonPressed no longer reaches the previous host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
