/*
 * Shows the in-home display's latest meter readings in three sections: account, supply switch and
 * electrical parameters. The readings come from the meter data held statically by
 * DashboardIHDFragment. When the supply switch is in ARM state, the user can also ask the meter to
 * reconnect supply. onCreateView binds the views, decides from the session's stored meter data
 * whether the auxiliary and prepaid sections show, then runs the three fill methods. Those methods
 * share the consumerAppDTO field and may replace it with the default session. Reconnecting runs in
 * this order: confirmation dialog, BLE scan, communication helper, ConnectSupply command, saving
 * the returned data, then swapping in a fresh dashboard.
 */
package com.telrarex.liberty.online.fragments.ihd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ihd.AccountingMeterState;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.telrarex.liberty.online.appDTO.ihd.SupplyOffReason;
import com.telrarex.liberty.online.appDTO.ihd.SwitchStatus;
import com.telrarex.liberty.online.appDTO.ihd.TariffType;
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
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Holds no readings of its own. Every fill method re-reads DashboardIHDFragment.getMeterDataRes()
 * and returns early when it is null, leaving the layout's default text.
 */
public class AccountInfoIHDFragment extends Fragment {

    /**
     * Runs after a connect-supply reply, either as the action of the status alert or directly when
     * there is no status. Rebuilding the dashboard is how the screen leaves the ARM state view
     * after reconnecting.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {

            relaunchIHDDashboard();
        }
    };
    /**
     * Session of the meter on screen. It supplies the date format for every timestamp, the meter
     * number and the BLE credentials for reconnecting. It stays null if no session matched, until
     * a fill method falls back to the default session.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Bound in onCreateView, so the fill methods must only run after inflation. cTvV2 and cTvV3
     * are the captions hidden together with the V2 and V3 values.
     */
    private TextView tvLastUpdateOnAccInfo, tvLastUpdateOnSwitch, tvSwitchStatus, labelSwitchOffReason, tvOffReason, tvLastUpdateOnElecInfo, tvMeterSerialNo,
            tvMeterDateTime, tvCurrentTariffType, tvBalance, tvTotalCashAdded, tvEstDaysLeft, tvEstCostPerHour, tvPricePerEnergyUnit, tvPricePerEnergyUnitAux,
            tvDebtRemaining, tvInstantaneousLoad, tvAccountingEnergyConsumptionName, cTvV2, cTvV3, tvV1, tvV2, tvV3, tvAccountingEnergyConsumption,
            tvAccountingMD, tvAccountingMDDateTime, tvAccountingEnergyConsumptionAux, tvAccountingMDAux, tvAccountingMDDateTimeAux,
            tvAccountingEnergyConsumptionNameAux;
    private Button btnConnectSupply;
    /**
     * Section containers whose visibility is set once in onCreateView, from the supply source and
     * payment mode.
     */
    RelativeLayout auxAccount;
    RelativeLayout auxiliaryElectricalParams;
    RelativeLayout prepaidValues;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountInfoIHDFragment.
     */
    public static AccountInfoIHDFragment newInstance() {
        // No arguments bundle is set, because all data is read from DashboardIHDFragment's static
        // meter data when the view is created.
        AccountInfoIHDFragment fragment = new AccountInfoIHDFragment();
        return fragment;
    }

    /**
     * Swaps the content of online_container for a new dashboard, which removes this fragment. It
     * is reached from BLE callbacks that can fire after the activity has saved its state, hence
     * commitAllowingStateLoss. If the fragment is detached, requireNonNull throws, the exception
     * is only logged, and no navigation happens.
     */
    private void relaunchIHDDashboard() {

        try {

            FragmentActivity activity = Objects.requireNonNull(getActivity());
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.online_container, DashboardIHDFragment.newInstance());

            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_info_ihd, container, false);

        // The view ids do not always match the field names (tvAccountingEnergyConsumptionName
        // binds mains_reduced_load_limit_value), so check the id before changing a binding.
        tvMeterSerialNo = view.findViewById(R.id.tv_meter_s_no);
        tvMeterDateTime = view.findViewById(R.id.tv_meter_date_time);
        tvCurrentTariffType = view.findViewById(R.id.tv_tariff_type);
        tvLastUpdateOnAccInfo = view.findViewById(R.id.label_last_updated_on_acc);
        tvBalance = view.findViewById(R.id.tv_balance);
        tvTotalCashAdded = view.findViewById(R.id.tv_cash_added);
        tvEstDaysLeft = view.findViewById(R.id.tv_days_left);
        tvEstCostPerHour = view.findViewById(R.id.tv_cost_hour);
        tvPricePerEnergyUnit = view.findViewById(R.id.tv_price_energy_unit);
        tvPricePerEnergyUnitAux = view.findViewById(R.id.tv_price_energy_unit_aux);
        tvDebtRemaining = view.findViewById(R.id.tv_debt_remaining);
        // switch info
        tvLastUpdateOnSwitch = view.findViewById(R.id.label_last_updated_on_switch);
        tvSwitchStatus = view.findViewById(R.id.tv_switch_status);
        labelSwitchOffReason = view.findViewById(R.id.label_off_reason);
        tvOffReason = view.findViewById(R.id.tv_off_reason);
        btnConnectSupply = view.findViewById(R.id.btn_connect_supply);
        // electrical info
        tvLastUpdateOnElecInfo = view.findViewById(R.id.label_last_updated_on_elec_info);
        tvInstantaneousLoad = view.findViewById(R.id.tv_inst_load);
        tvAccountingEnergyConsumptionName = view.findViewById(R.id.mains_reduced_load_limit_value);
        tvAccountingEnergyConsumptionNameAux = view.findViewById(R.id.label_acc_energy_consump_name_aux);
        tvAccountingEnergyConsumption = view.findViewById(R.id.tv_acc_energy_consump_value);
        tvAccountingEnergyConsumptionAux = view.findViewById(R.id.tv_acc_energy_consump_value_aux);
        tvAccountingMD = view.findViewById(R.id.tv_acc_md);
        tvAccountingMDAux = view.findViewById(R.id.tv_acc_md_aux);
        tvAccountingMDDateTime = view.findViewById(R.id.tv_acc_md_date);
        tvAccountingMDDateTimeAux = view.findViewById(R.id.tv_acc_md_date_aux);
        tvV1 = view.findViewById(R.id.v1_value);
        cTvV2 = view.findViewById(R.id.v2_caption);
        tvV2 = view.findViewById(R.id.v2_value);
        cTvV3 = view.findViewById(R.id.v3_caption);
        tvV3 = view.findViewById(R.id.v3_value);

        auxAccount = view.findViewById(R.id.aux_account);
        auxiliaryElectricalParams = view.findViewById(R.id.auxiliary_electrical_params);
        prepaidValues = view.findViewById(R.id.prepaid_values);


        // Looks up the session whose registration matches the dashboard's AppRegId. With no
        // dashboard data it stays null, and the fill methods then return before they touch it.
        consumerAppDTO = DashboardIHDFragment.getMeterDataRes() == null ? null : BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);

        try {
            // Visibility is decided from the session's own stored meterData, not from the
            // dashboard data that fills the text. For example, a non-null supply source shows both
            // auxiliary sections, while a missing session, meterData or GeneralInformation hides
            // them.
            if (consumerAppDTO != null && consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null) {

                if (consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                    auxiliaryElectricalParams.setVisibility(View.VISIBLE);
                    auxAccount.setVisibility(View.VISIBLE);
                } else {
                    auxiliaryElectricalParams.setVisibility(View.GONE);
                    auxAccount.setVisibility(View.GONE);
                }
            } else {
                auxiliaryElectricalParams.setVisibility(View.GONE);
                auxAccount.setVisibility(View.GONE);
            }
            // The prepaid block is hidden only when the payment mode is known and differs from
            // PrepaymentMode's value. Any missing link in the chain defaults to showing it.
            if (consumerAppDTO != null && consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getPaymentmode() != null) {
                if (!consumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())) {
                    prepaidValues.setVisibility(View.GONE);
                } else {
                    prepaidValues.setVisibility(View.VISIBLE);
                }
            } else {
                prepaidValues.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            // A failure here leaves the section visibility as the layout defines it, but the fill
            // methods below still run.
            ex.printStackTrace();
        }

        // Order matters only for consumerAppDTO: whichever fill method first finds it null swaps
        // in the default session, and the later ones reuse it.
        setData();
        setSwitchData();
        setElectricalInfoData();

        return view;
    }

    /**
     * Fills meter identity, tariff and account figures. Each block is skipped when its part of the
     * dashboard data is null.
     */
    private void setData() {
        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;
        if (consumerAppDTO == null)
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        MeterDataGeneralInformation meterDataGeneralInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
        if (meterDataGeneralInformation != null) {
            tvMeterSerialNo.setText(meterDataGeneralInformation.getMeter_sr_no());
            // Meter time is formatted with the session's supplier date-time format, as are the
            // "last updated" labels.
            tvMeterDateTime.setText(meterDataGeneralInformation.getMeter_date_time(consumerAppDTO.supplierDateTimeFormat));
            Enum tariffType = meterDataGeneralInformation.getTariff_type();
            if (tariffType == null) {
                tvCurrentTariffType.setText("--");
            } else {
                // The tariff enum's name is turned into display text through Shared's description
                // lookup, keyed by the TariffType class name.
                String description = Shared.getDescriptionByEnum(getContext(), TariffType.class.getSimpleName(), tariffType.toString());

                tvCurrentTariffType.setText(description);
            }
        }
        MeterDataAccountInformation meterDataAccountInformation = DashboardIHDFragment.getMeterDataRes().AccountInformation;
        if (meterDataAccountInformation != null) {

            // The "--" currency placeholder is dropped so amounts do not read as "-- value". With
            // an empty currency, the "{0} {1}" pattern still gives a leading space before the
            // amount.
            String accountCurrency = "";
            if (!Objects.equals(meterDataAccountInformation.getAccount_currency(), "--"))
                accountCurrency = meterDataAccountInformation.getAccount_currency();

            // The timestamp is rendered as relative time. The fixed pattern and the supplier
            // format are both handed to DateUtil.
            tvLastUpdateOnAccInfo.setText(DateUtil.getRelativeTimeSpanString(meterDataAccountInformation.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
            tvBalance.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(meterDataAccountInformation.getAccount_balance())));
            tvTotalCashAdded.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(meterDataAccountInformation.getTotal_cash_added())));
            // Days left carries no currency and is shown as returned.
            tvEstDaysLeft.setText(meterDataAccountInformation.getEstimated_days_left());
            tvEstCostPerHour.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(meterDataAccountInformation.getEstimated_cost_per_hour())));
            // Price per unit and debt skip Utils.getValueForDisplay, unlike balance, cash added
            // and cost per hour, so they show exactly as the getters return them.
            tvPricePerEnergyUnit.setText(MessageFormat.format("{0} {1}", accountCurrency, meterDataAccountInformation.getCurrent_price_per_energyunit()));

            // The auxiliary price is only written when a supply source is set, the same test that
            // made its section visible. Otherwise the hidden view keeps its layout text.
            if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                tvPricePerEnergyUnitAux.setText(MessageFormat.format("{0} {1}", accountCurrency, meterDataAccountInformation.getCurrent_auxiliary_price_per_auxiliary_energy_unit()));
            }
            tvDebtRemaining.setText(MessageFormat.format("{0} {1}", accountCurrency, meterDataAccountInformation.getDebt_remaining()));
        }
    }

    /**
     * Fills load, accounting energy, maximum demand and phase voltages. The auxiliary readings are
     * written only under the same supply-source test used in onCreateView.
     */
    private void setElectricalInfoData() {
        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;
        if (consumerAppDTO == null)
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        MeterDataElectricalParameters meterDataElectricalParameters = DashboardIHDFragment.getMeterDataRes().ElectricalParameters;
        if (meterDataElectricalParameters != null) {
            // Same relative-time rendering as the account section, but from the electrical
            // parameters' own timestamp.
            tvLastUpdateOnElecInfo.setText(DateUtil.getRelativeTimeSpanString(meterDataElectricalParameters.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
            tvInstantaneousLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataElectricalParameters.getInstantaneous_load()), meterDataElectricalParameters.getInstantaneousLoadUnit()));
            tvAccountingEnergyConsumptionName.setText(meterDataElectricalParameters.getAccounting_energy_consumption_name());
            tvAccountingEnergyConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataElectricalParameters.getAccounting_energy_consumption()), meterDataElectricalParameters.getAccounting_energy_consumption_unit()));
            // MD value and its date-time come from getters that already append the unit or apply
            // the supplier format.
            tvAccountingMD.setText(meterDataElectricalParameters.getAccountingMDWithUnit());

            tvAccountingMDDateTime.setText(meterDataElectricalParameters.getAccounting_mD_datetime(consumerAppDTO.supplierDateTimeFormat));
            if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                tvAccountingEnergyConsumptionNameAux.setText(meterDataElectricalParameters.getAuxiliaryAccountingEnergyConsumptionName());
                tvAccountingEnergyConsumptionAux.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(meterDataElectricalParameters.getAuxiliary_accounting_energy_consumption()), meterDataElectricalParameters.getAuxiliaryAccountingEnergyConsumptionUnit()));
                tvAccountingMDAux.setText(meterDataElectricalParameters.getAuxiliaryAccountingMDWithUnit());
                tvAccountingMDDateTimeAux.setText(meterDataElectricalParameters.getAuxiliaryAccountingMDDateTime(consumerAppDTO.supplierDateTimeFormat));
            }
            // V1 is always shown. V2 and V3 each hide along with their caption when their
            // formatted value contains "--", so a single-phase reading shows only V1.
            tvV1.setText(meterDataElectricalParameters.getV1WithUnit());
            if (meterDataElectricalParameters.getV2WithUnit().contains("--")) {
                cTvV2.setVisibility(View.GONE);
                tvV2.setVisibility(View.GONE);
            } else {
                cTvV2.setVisibility(View.VISIBLE);
                tvV2.setVisibility(View.VISIBLE);
                tvV2.setText(meterDataElectricalParameters.getV2WithUnit());
            }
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

    /**
     * Shows the switch state and sets the status colour, the off-reason rows and the reconnect
     * button to match it.
     */
    private void setSwitchData() {
        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;
        if (consumerAppDTO == null)
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        MeterDataSupplySwitchInformation meterDataSupplySwitchInformation = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;

        if (meterDataSupplySwitchInformation != null) {
            // This label is updated whenever switch data exists, even if the status is unknown.
            tvLastUpdateOnSwitch.setText(DateUtil.getRelativeTimeSpanString(meterDataSupplySwitchInformation.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
            tvSwitchStatus.setText(meterDataSupplySwitchInformation.getSwitch_status());
            // "--" marks an unknown status. The text is still shown, but colour, off-reason rows
            // and button keep their layout defaults. Matching against the SwitchStatus names
            // ignores case.
            if (!meterDataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase("--")) {
                // Closed switch: supply is on, so it gets the success colour, no off reasons and
                // no reconnect button.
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
                            // Asks for confirmation first. The Runnable given here holds the whole
                            // reconnect flow, and the trailing null is passed as the dialog's last
                            // argument.
                            Shared.showAlertDialog(getContext(), getString(R.string.arm_mode_supply_confirmation), getString(R.string.alert_confirm), getString(R.string.cancel), true, false, new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is shown before the scan starts. Later steps
                                    // replace this message through their OnNotify callbacks.
                                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                    // This screen's session supplies the request id, encrypted BLE
                                    // key, protocol and supply type for the link. The scan below
                                    // also targets this session's meter number.
                                    ConsumerAppDTO bleDataCollection = consumerAppDTO;
                                    // Starts an IHD-type BLE scan for this session's meter number,
                                    // with the fragment passed to the initializer.
                                    // ApiEnums.SupplyType.valueOf throws IllegalArgumentException
                                    // if the stored supply type matches no constant, and then init
                                    // is never reached.
                                    BLEInitializer bleInitializer = new BLEInitializer(AdvertisingType.IHD, bleDataCollection.meterNo, getContext(), AccountInfoIHDFragment.this, new IResponseCallback() {
                                        @Override
                                        public void OnNotify(String message, boolean displayProgress, boolean cancellable) {
                                            // Empty messages are ignored. Otherwise
                                            // displayProgress chooses between a progress message,
                                            // with its cancellable flag, and a plain alert.
                                            if (!Shared.isNullOrEmpty(message))
                                                if (displayProgress)
                                                    Shared.showProgressMessage(AccountInfoIHDFragment.this.getContext(), message, cancellable);
                                                else
                                                    Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), message);
                                        }

                                        @Override
                                        public void OnResponseReceived(Object obj) {
                                            // The scan result carries the found device and an
                                            // isIHD flag, and both go into building the
                                            // communication helper.
                                            BLEScanResponse bleScanResponse = (BLEScanResponse) obj;
                                            // Builds the link with the session's request id,
                                            // encrypted BLE key and Bluetooth protocol. The helper
                                            // arrives in the callback below rather than as a
                                            // return value.
                                            Common.GetCommunicationHelper(bleScanResponse.device, AccountInfoIHDFragment.this.getContext(), bleDataCollection.appRequestId, bleDataCollection.encryptedBleKey, bleDataCollection.bluetoothProtocol, 0, AccountInfoIHDFragment.this.getActivity(), new IResponseCallback() {
                                                @Override
                                                public void OnNotify(String message, boolean displayProgress, boolean cancellable) {
                                                    if (!Shared.isNullOrEmpty(message))
                                                        if (displayProgress)
                                                            Shared.showProgressMessage(AccountInfoIHDFragment.this.getContext(), message, cancellable);
                                                        else
                                                            Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), message);
                                                }

                                                @Override
                                                public void OnResponseReceived(Object obj) {
                                                    // A null result means no helper was made. Nothing
                                                    // further is sent, and any message reaches the user
                                                    // only through OnNotify.
                                                    if (obj != null) {
                                                        CommunicationHelper communicationHelper = (CommunicationHelper) obj;

                                                        connectSupply(communicationHelper);
                                                    }
                                                }
                                            }, bleScanResponse.isIHD);
                                        }
                                    }, ApiEnums.SupplyType.valueOf(bleDataCollection.supplyType));
                                    // init starts the scan. Nothing else in this flow runs until
                                    // the initializer's callbacks fire.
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
     * Sends the connect-supply command over an already set-up helper. Its callbacks report
     * progress and errors and, on success, save the returned data and return to the dashboard.
     */
    private void connectSupply(CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                // Each log line is also shown to the user as the current progress message.
                Shared.showProgressMessage(AccountInfoIHDFragment.this.getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String attemptCount) {

                // The error code and attempt count are turned into a localized message and shown
                // as an alert.
                String message = Shared.getCommunicationErrorMessage(AccountInfoIHDFragment.this.getContext(), errorCode, attemptCount);
                Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {
                // A null response leaves the screen unchanged, with no alert and no navigation.
                if (response != null) {
                    ConnectSupplyResponse connectSupplyResponse = (ConnectSupplyResponse) response;
                    IHDMasterMeterData ihdMasterMeterData = connectSupplyResponse.IHDMasterMeterData;

                    if (ihdMasterMeterData != null) {
                        // Stores the returned master meter data under this session's registration
                        // id, user type and meter number.
                        Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    }

                    // When the meter reports a status, the alert shows it and its dismiss action
                    // relaunches the dashboard. Without a status, the progress is dismissed and
                    // the relaunch happens at once.
                    if (connectSupplyResponse.ConnectSupplyStatus != null) {
                        Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), connectSupplyResponse.ConnectSupplyStatus.toString(), connectSupplyCallback);
                    } else {
                        Shared.dismissProgressMessage(AccountInfoIHDFragment.this.getContext());
                        connectSupplyCallback.run();
                    }
                }
            }
        });
    }

    /**
     * Builds a numbered list with the line separator after every entry, the last one included. For
     * example, [A, B] gives "1. A", a separator, "2. B", a separator. A null or empty list gives
     * "--".
     */
    private String getSwitchOffReason(List<SupplyOffReason> supplyOffReasonList) {
        if (supplyOffReasonList != null && supplyOffReasonList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            int count = 1;
            for (SupplyOffReason supplyOffReason : supplyOffReasonList) {
                // The count starts at 1 and goes up once per reason, so the numbers follow list
                // order.
                stringBuilder.append(count);
                stringBuilder.append(". ");
                stringBuilder.append(supplyOffReason.toString());

                String lineSeperator = System.getProperty("line.separator");// get line separator.
                stringBuilder.append(lineSeperator);
                count++;
            }
            return stringBuilder.toString();
        } else {
            return "--";
        }
    }
}
