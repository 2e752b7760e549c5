/*
 * Displays an in-home display's meter readings in four sections (general information, account,
 * supply switch and electrical parameters), all read from the meter data held statically by
 * DashboardIHDFragment. onCreateView binds the views, picks the consumer session for the meter's
 * registration id, sets which optional sections are visible, and then fills the sections. The
 * session in consumerAppDTO supplies captions, the date-time format and the connection details.
 * When the switch reports ARM, a button runs a chain: confirmation, BLE initialisation, a
 * communication helper, the connect-supply command, saving the returned meter data, and finally
 * replacing this screen with a new dashboard.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AccountingMeterState;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.ixrinia.liberty.online.appDTO.ihd.SupplyOffReason;
import com.ixrinia.liberty.online.appDTO.ihd.SwitchStatus;
import com.ixrinia.liberty.online.appDTO.ihd.TariffType;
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
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class AccountInfoIHDFragment extends Fragment {
    private TextView tvMeterSerialNo;
    private TextView tvMeterDateTime;
    private TextView tvCurrentTariffType;

    private TextView tvLastUpdateOnAccInfo;
    private TextView tvBalance;
    private TextView tvTotalCashAdded;
    private TextView tvEstDaysLeft;
    private TextView tvEstCostPerHour;
    private TextView tvPricePerEnergyUnit;
    private TextView tvPricePerEnergyUnitAux;
    private TextView tvDebtRemaining;
    private TextView tvDebtRemaining2;
    private TextView labletvDebtRemaining;
    private TextView labletvDebtRemaining2;

    private TextView tvLastUpdateOnSwitch;
    private TextView tvSwitchStatus;
    private TextView labelSwitchOffReason;
    private TextView tvOffReason;
    private Button btnConnectSupply;

    private TextView tvLastUpdateOnElecInfo;
    private TextView tvInstantaneousLoad;
    private TextView tvAccountingEnergyConsumptionName;
    private TextView tvAccountingEnergyConsumptionNameAux;
    private TextView tvAccountingEnergyConsumption;
    private TextView tvAccountingEnergyConsumptionAux;
    private TextView tvAccountingMD;
    private TextView tvAccountingMDAux;
    private TextView tvAccountingMDDateTime;
    private TextView tvAccountingMDDateTimeAux;
    private TextView tvV1;
    private TextView cTvV2;
    private TextView tvV2;
    private TextView cTvV3;
    private TextView tvV3;
    /**
     * Auxiliary and prepaid groups whose visibility onCreateView sets from the session's stored
     * meter data before any values are filled in.
     */
    RelativeLayout auxElectricalParams;
    RelativeLayout auxAccount;
    RelativeLayout prepaidValues;

    private MobileSupplierCaptions captions;
    /**
     * Session for the meter being shown. It is set in onCreateView, replaced by the default
     * session in the switch and electrical setters if still null, and read later by the
     * connect-supply flow.
     */
    private ConsumerAppDTO consumerAppDTO;

    /**
     * Sends the connect-supply command over an already-built helper and handles its three
     * callbacks. A null success response does nothing further, so any progress message stays up.
     */
    private void connectSupply(CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    // Assumes the helper always reports a ConnectSupplyResponse; any other type
                    // throws ClassCastException here.
                    ConnectSupplyResponse connectSupplyResponse = (ConnectSupplyResponse) response;

                    IHDMasterMeterData ihdMasterMeterData = connectSupplyResponse.IHDMasterMeterData;

                    if (ihdMasterMeterData != null) {
                        // Stores the returned master meter data under this session's registration
                        // id, user type and meter number, with 0 as the fourth argument. This runs
                        // before either branch below, so the data is stored before the dashboard
                        // is rebuilt.
                        Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    }

                    // A reported status is shown as its toString text, and the relaunch Runnable
                    // is handed to the dialog. Without a status, the progress message is dismissed
                    // and the dashboard is relaunched at once.
                    if (connectSupplyResponse.ConnectSupplyStatus != null) {
                        Shared.showAlertDialog(getContext(), connectSupplyResponse.ConnectSupplyStatus.toString(), connectSupplyCallback);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        connectSupplyCallback.run();
                    }
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Turns the error code and raw message into display text. Only an alert is shown,
                // so the screen is not relaunched after a failure.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode,
                        message);
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void log(String message) {
                // Each log line is written at verbose level and also replaces the visible progress
                // text, so the user sees the steps of the exchange.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }
        });
    }

    /**
     * Shared by both success branches of connectSupply, so either one ends by rebuilding the
     * dashboard.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();
        }
    };

    /**
     * Builds a numbered list with one line per reason, ending each line with the platform line
     * separator. For example, two reasons A and B give "1. A", a newline, "2. B", a newline. A
     * null or empty list gives "--".
     */
    private String getSwitchOffReason(List<SupplyOffReason> switchOffReason) {
        if (switchOffReason != null && switchOffReason.size() > 0) {
            int i = 1;
            StringBuilder offReasonStr = new StringBuilder();
            for (SupplyOffReason offReason : switchOffReason) {
                offReasonStr.append(i).append(". ").append(offReason.toString()).append(System.getProperty("line.separator"));
                i++;
            }
            return offReasonStr.toString();
        }
        return "--";
    }

    /**
     * Takes no arguments, because every value shown comes from DashboardIHDFragment's static meter
     * data and the logged-in user's sessions.
     */
    public static AccountInfoIHDFragment newInstance() {
        return new AccountInfoIHDFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_account_info_ihd, container, false);

        //General Information
        tvMeterSerialNo = (TextView) rootView.findViewById(R.id.tv_meter_s_no);
        tvMeterDateTime = (TextView) rootView.findViewById(R.id.tv_meter_date_time);
        tvCurrentTariffType = (TextView) rootView.findViewById(R.id.tv_tariff_type);

        //Account Information
        tvLastUpdateOnAccInfo = (TextView) rootView.findViewById(R.id.label_last_updated_on_acc);
        tvBalance = (TextView) rootView.findViewById(R.id.tv_balance);
        tvTotalCashAdded = (TextView) rootView.findViewById(R.id.tv_cash_added);
        tvEstDaysLeft = (TextView) rootView.findViewById(R.id.tv_days_left);
        tvEstCostPerHour = (TextView) rootView.findViewById(R.id.tv_cost_hour);
        tvPricePerEnergyUnit = (TextView) rootView.findViewById(R.id.tv_price_energy_unit);
        tvPricePerEnergyUnitAux = (TextView) rootView.findViewById(R.id.tv_price_energy_unit_aux);
        tvDebtRemaining = (TextView) rootView.findViewById(R.id.tv_debt_remaining);
        tvDebtRemaining2 = (TextView) rootView.findViewById(R.id.tv_debt_remaining_2);
        labletvDebtRemaining = (TextView) rootView.findViewById(R.id.label_debt_remaining);
        labletvDebtRemaining2 = (TextView) rootView.findViewById(R.id.label_debt_remaining_2);

        //Switch Information
        tvLastUpdateOnSwitch = (TextView) rootView.findViewById(R.id.label_last_updated_on_switch);
        tvSwitchStatus = (TextView) rootView.findViewById(R.id.tv_switch_status);
        labelSwitchOffReason = (TextView) rootView.findViewById(R.id.label_off_reason);
        tvOffReason = (TextView) rootView.findViewById(R.id.tv_off_reason);
        btnConnectSupply = (Button) rootView.findViewById(R.id.btn_connect_supply);

        // Electrical Parameters
        tvLastUpdateOnElecInfo = (TextView) rootView.findViewById(R.id.label_last_updated_on_elec_info);
        tvInstantaneousLoad = (TextView) rootView.findViewById(R.id.tv_inst_load);
        // Uses the generic findViewById, so no cast is needed; the view type is inferred from the
        // field.
        tvAccountingEnergyConsumptionName = rootView.findViewById(R.id.mains_reduced_load_limit_value);
        tvAccountingEnergyConsumptionNameAux = rootView.findViewById(R.id.label_acc_energy_consump_name_aux);
        tvAccountingEnergyConsumption = (TextView) rootView.findViewById(R.id.tv_acc_energy_consump_value);
        tvAccountingEnergyConsumptionAux = rootView.findViewById(R.id.tv_acc_energy_consump_value_aux);
        tvAccountingMD = (TextView) rootView.findViewById(R.id.tv_acc_md);
        tvAccountingMDAux = (TextView) rootView.findViewById(R.id.tv_acc_md_aux);
        tvAccountingMDDateTime = (TextView) rootView.findViewById(R.id.tv_acc_md_date);
        tvAccountingMDDateTimeAux = (TextView) rootView.findViewById(R.id.tv_acc_md_date_aux);
        tvV1 = (TextView) rootView.findViewById(R.id.v1_value);
        cTvV2 = (TextView) rootView.findViewById(R.id.v2_caption);
        tvV2 = (TextView) rootView.findViewById(R.id.v2_value);
        cTvV3 = (TextView) rootView.findViewById(R.id.v3_caption);
        tvV3 = (TextView) rootView.findViewById(R.id.v3_value);
        auxAccount = (RelativeLayout) rootView.findViewById(R.id.aux_account);
        auxElectricalParams = (RelativeLayout) rootView.findViewById(R.id.auxiliary_electrical_params);
        prepaidValues = rootView.findViewById(R.id.prepaid_values);


        // Without dashboard meter data, consumerAppDTO is not looked up here. The data setters
        // then either skip their work or fall back to the default session.
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            // This first lookup is used only for its captions. The debt labels keep their layout
            // text when a caption is null.
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerCaptions(DashboardIHDFragment.getMeterDataRes().AppRegId);

            if (consumerAppDTO != null && consumerAppDTO.getCaptions() != null) {
                if (consumerAppDTO.getCaptions().MeterDebtAccount1 != null) {
                    labletvDebtRemaining.setText(consumerAppDTO.getCaptions().MeterDebtAccount1);
                }
                if (consumerAppDTO.getCaptions().MeterDebtAccount2 != null) {
                    labletvDebtRemaining2.setText(consumerAppDTO.getCaptions().MeterDebtAccount2);
                }
            }
            // Reassigns the field to the session object for the same registration id. That session
            // is what every later step reads, and it may be null when no match exists.
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
        }

        try {
            // The auxiliary account and electrical groups are shown only when every link down to a
            // non-null supply source exists. Any missing link hides both.
            if (consumerAppDTO != null) {
                if (consumerAppDTO.meterData != null) {
                    if (consumerAppDTO.meterData.GeneralInformation != null) {
                        if (consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                            auxElectricalParams.setVisibility(View.VISIBLE);
                            auxAccount.setVisibility(View.VISIBLE);
                        } else {
                            auxElectricalParams.setVisibility(View.GONE);
                            auxAccount.setVisibility(View.GONE);
                        }
                    } else {
                        auxElectricalParams.setVisibility(View.GONE);
                        auxAccount.setVisibility(View.GONE);
                    }
                } else {
                    auxElectricalParams.setVisibility(View.GONE);
                    auxAccount.setVisibility(View.GONE);
                }
            } else {
                auxElectricalParams.setVisibility(View.GONE);
                auxAccount.setVisibility(View.GONE);
            }

            // The prepaid group is hidden only when a payment mode is present and differs from the
            // PrepaymentMode value. Missing session, meter data or mode all leave it visible.
            if (consumerAppDTO != null) {
                if (consumerAppDTO.meterData != null) {
                    if (consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getPaymentmode() != null) {
                        if (consumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())) {
                            prepaidValues.setVisibility(View.VISIBLE);
                        } else {
                            prepaidValues.setVisibility(View.GONE);
                        }
                    } else {
                        prepaidValues.setVisibility(View.VISIBLE);
                    }
                } else {
                    prepaidValues.setVisibility(View.VISIBLE);
                }
            } else {
                prepaidValues.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: setData runs first and skips account information when consumerAppDTO is
        // null. The default-session fallback is applied only later, by setSwitchData and
        // setElectricalInfoData.
        setData();
        setSwitchData();
        setElectricalInfoData();
        return rootView;
    }

    /**
     * Replaces the content of online_container with a fresh dashboard, which rereads the meter
     * data. commitAllowingStateLoss lets this commit even after the activity has saved its state.
     * A detached fragment (null activity) throws, and the exception is caught and logged.
     */
    private void relaunchIHDDashboard() {
        try {
            FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            DashboardIHDFragment dashboardIHDFragment = DashboardIHDFragment.newInstance();
            fragTransaction.replace(R.id.online_container, dashboardIHDFragment);
            fragTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Fills the general and account sections from the dashboard's meter data. Each section is
     * skipped when its object is null, and the account section also needs a session.
     */
    private void setData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            MeterDataGeneralInformation generalInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
            if (generalInformation != null) {
                tvMeterSerialNo.setText(generalInformation.getMeter_sr_no());
                // The meter date-time is formatted with the supplier's pattern, so without a
                // session or pattern the field keeps its layout text.
                if (consumerAppDTO != null && consumerAppDTO.supplierDateTimeFormat != null) {
                    tvMeterDateTime.setText(generalInformation.getMeter_date_time(consumerAppDTO.supplierDateTimeFormat));
                }
                TariffType tariffType = generalInformation.getTariff_type();
                if (tariffType == null) {
                    tvCurrentTariffType.setText("--");
                } else {
                    // Looks up a display description using the enum's simple class name and the
                    // constant's toString as keys.
                    tvCurrentTariffType.setText(Shared.getDescriptionByEnum(getContext(), TariffType.class.getSimpleName(), tariffType.toString()));
                }
            }


            MeterDataAccountInformation accountInformation = DashboardIHDFragment.getMeterDataRes().AccountInformation;
            if (accountInformation != null) {
                if (consumerAppDTO != null) {
                    // A currency of "--" is replaced by an empty prefix. The "{0} {1}" pattern
                    // then yields a leading space before the value instead of "-- value"; with a
                    // code such as EUR it yields "EUR value".
                    String curency = "";
                    if (!Objects.equals(accountInformation.getAccount_currency(), "--"))
                        curency = accountInformation.getAccount_currency();
                    // Shows how long ago the account data was read, using the fixed pattern
                    // together with the supplier's date-time format.
                    tvLastUpdateOnAccInfo.setText(DateUtil.getRelativeTimeSpanString(accountInformation.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                    tvBalance.setText(MessageFormat.format("{0} {1}", (curency),
                            Utils.getValueForDisplay(accountInformation.getAccount_balance())));
                    tvTotalCashAdded.setText(MessageFormat.format("{0} {1}", (curency),
                            Utils.getValueForDisplay(accountInformation.getTotal_cash_added())));
                    // Days left is shown as returned, with no currency or display formatting.
                    tvEstDaysLeft.setText(accountInformation.getEstimated_days_left());
                    tvEstCostPerHour.setText(MessageFormat.format("{0} {1}", (curency),
                            Utils.getValueForDisplay(accountInformation.getEstimated_cost_per_hour())));
                    // Unlike the balance, the per-unit price is passed straight to MessageFormat
                    // without getValueForDisplay.
                    tvPricePerEnergyUnit.setText(MessageFormat.format("{0} {1}",
                            (curency),
                            accountInformation.getCurrent_price_per_energyunit()));
                    // Uses the same supply-source test as the auxiliary visibility, so the
                    // auxiliary price is filled only when its group is shown.
                    if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                        tvPricePerEnergyUnitAux.setText(MessageFormat.format("{0} {1}",
                                (curency),
                                accountInformation.getCurrent_auxiliary_price_per_auxiliary_energy_unit()));
                    }
                    tvDebtRemaining.setText(MessageFormat.format("{0} {1}", (curency),
                            accountInformation.getDebt_remaining()));
                    // A second debt of "--" hides both the value and its label. Otherwise the text
                    // is set and the visibility is left as inflated.
                    if (accountInformation.getDebt_2_remaining().equals("--")) {
                        tvDebtRemaining2.setVisibility(View.GONE);
                        labletvDebtRemaining2.setVisibility(View.GONE);
                    } else {
                        tvDebtRemaining2.setText(MessageFormat.format("{0} {1}", (curency),
                                accountInformation.getDebt_2_remaining()));
                    }
                }
            }
        }
    }

    /**
     * Fills the electrical section. It falls back to the default session because the date-time
     * format is read from consumerAppDTO without a further null check.
     */
    private void setElectricalInfoData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            if (consumerAppDTO == null) {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            }
            MeterDataElectricalParameters ihdElecInfo = DashboardIHDFragment.getMeterDataRes().ElectricalParameters;
            if (ihdElecInfo != null) {
                // The timestamp is rendered relative to now, in the same way as the account and
                // switch sections.
                tvLastUpdateOnElecInfo.setText(DateUtil.getRelativeTimeSpanString(ihdElecInfo.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                tvInstantaneousLoad.setText(MessageFormat.format("{0} {1}",
                        Utils.getValueForDisplay(ihdElecInfo.getInstantaneous_load()),
                        ihdElecInfo.getInstantaneousLoadUnit()));
                tvAccountingEnergyConsumptionName.setText(ihdElecInfo.getAccounting_energy_consumption_name());
                tvAccountingEnergyConsumption.setText(MessageFormat.format("{0} {1}",
                        Utils.getValueForDisplay(ihdElecInfo.getAccounting_energy_consumption()),
                        ihdElecInfo.getAccounting_energy_consumption_unit()));
                tvAccountingMD.setText(ihdElecInfo.getAccountingMDWithUnit());
                tvAccountingMDDateTime.setText(ihdElecInfo.getAccounting_mD_datetime(consumerAppDTO.supplierDateTimeFormat));
                // The auxiliary consumption, maximum demand and its date are filled only when a
                // supply source exists, matching the auxiliary group's visibility.
                if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null
                        && consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                    tvAccountingEnergyConsumptionNameAux.setText(ihdElecInfo.getAuxiliaryAccountingEnergyConsumptionName());
                    tvAccountingEnergyConsumptionAux.setText(MessageFormat.format("{0} {1}",
                            Utils.getValueForDisplay(ihdElecInfo.getAuxiliary_accounting_energy_consumption()),
                            ihdElecInfo.getAuxiliaryAccountingEnergyConsumptionUnit()));
                    tvAccountingMDAux.setText(ihdElecInfo.getAuxiliaryAccountingMDWithUnit());
                    tvAccountingMDDateTimeAux.setText(ihdElecInfo.getAuxiliaryAccountingMDDateTime(consumerAppDTO.supplierDateTimeFormat));
                }
                // V1 is always shown. V2 and V3, together with their captions, are hidden whenever
                // their formatted text contains "--" and shown otherwise.
                tvV1.setText(ihdElecInfo.getV1WithUnit());
                if (ihdElecInfo.getV2WithUnit().contains("--")) {
                    cTvV2.setVisibility(View.GONE);
                    tvV2.setVisibility(View.GONE);
                } else {
                    cTvV2.setVisibility(View.VISIBLE);
                    tvV2.setVisibility(View.VISIBLE);
                    tvV2.setText(ihdElecInfo.getV2WithUnit());
                }
                if (ihdElecInfo.getV3WithUnit().contains("--")) {
                    cTvV3.setVisibility(View.GONE);
                    tvV3.setVisibility(View.GONE);
                } else {
                    cTvV3.setVisibility(View.VISIBLE);
                    tvV3.setVisibility(View.VISIBLE);
                    tvV3.setText(ihdElecInfo.getV3WithUnit());
                }
            }
        }
    }

    /**
     * Fills the switch section and chooses the colour and controls by status. The comparison
     * ignores case and matches against the SwitchStatus constants' toString. A status of "--" or
     * any unmatched text leaves the colour, off-reason and button as inflated.
     */
    private void setSwitchData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            if (consumerAppDTO == null) {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            }
            MeterDataSupplySwitchInformation ihdSwitchInfo = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;
            if (ihdSwitchInfo != null) {
                tvLastUpdateOnSwitch.setText(DateUtil.getRelativeTimeSpanString(ihdSwitchInfo.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                tvSwitchStatus.setText(ihdSwitchInfo.getSwitch_status());

                if (!ihdSwitchInfo.getSwitch_status().equalsIgnoreCase("--")) {
                    // Closed: no off-reason is shown, the status is coloured as success, and there
                    // is no button.
                    if (ihdSwitchInfo.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchClosed.toString())) {
                        labelSwitchOffReason.setVisibility(View.GONE);
                        tvOffReason.setVisibility(View.GONE);
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.successColor));
                        btnConnectSupply.setVisibility(View.GONE);
                    } else if (ihdSwitchInfo.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchOpen.toString())) {
                        labelSwitchOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(ihdSwitchInfo.getSwitchOffReason()));
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.errorColor));
                        btnConnectSupply.setVisibility(View.GONE);
                    } else if (ihdSwitchInfo.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchARM.toString())) {
                        labelSwitchOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(ihdSwitchInfo.getSwitchOffReason()));
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.errorColor));
                        btnConnectSupply.setVisibility(View.VISIBLE);
                        btnConnectSupply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Asks for confirmation first. The Runnable passed here is what
                                // starts the BLE connection.
                                Shared.showAlertDialog(getContext(), getString(R.string.arm_mode_supply_confirmation), getString(R.string.alert_confirm), getString(R.string.cancel), true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                        // This screen's session supplies the meter number, request
                                        // id, BLE key, protocol and supply type of the connection.
                                        ConsumerAppDTO consumerAppDTO = AccountInfoIHDFragment.this.consumerAppDTO;
                                        // Starts a BLE connection of the IHD advertising type to
                                        // the session's meter number. ApiEnums.SupplyType.valueOf
                                        // throws IllegalArgumentException if supplyType is not an
                                        // exact constant name.
                                        BLEInitializer bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                                                consumerAppDTO.meterNo, getContext(), AccountInfoIHDFragment.this,
                                                new IResponseCallback() {
                                                    @Override
                                                    public void OnNotify(String msg, boolean isProgress, boolean isCancelable) {
                                                        // Empty messages are ignored. Progress messages
                                                        // update the progress view, and any other message
                                                        // becomes an alert.
                                                        if (!Shared.isNullOrEmpty(msg)) {
                                                            if (isProgress) {
                                                                // Only the authenticating message gets a cancel
                                                                // button. Cancelling dismisses it, clears the shared
                                                                // GATT-connected flag and shows a non-cancelable
                                                                // retry message.
                                                                if (msg.equals(getString(R.string.progress_authenticating_ble_meter))) {
                                                                    Shared.showProgressMessage(getContext(), msg, getString(R.string.cancel), null, false, new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Shared.dismissProgressMessage(getContext());
                                                                            Common.is_Gatt_connected = false;
                                                                            Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                                                                        }
                                                                    }, null, false);
                                                                }
                                                                else
                                                                    Shared.showProgressMessage(getContext(), msg, isCancelable);
                                                            } else {
                                                                Shared.showAlertDialog(getContext(), msg);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void OnResponseReceived(Object response) {
                                                        // The scan result carries the device and an IHD
                                                        // flag. Both go into the helper together with the
                                                        // session's request id, encrypted BLE key and
                                                        // protocol, with 0 and the activity as the other
                                                        // arguments.
                                                        BLEScanResponse bleScanResponse = (BLEScanResponse) response;

                                                        BluetoothDevice device = bleScanResponse.device;
                                                        Common.GetCommunicationHelper(device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey,
                                                                consumerAppDTO.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                                                                    @Override
                                                                    public void OnNotify(String msg,boolean isProgress,boolean isCancelable) {
                                                                        if (!Shared.isNullOrEmpty(msg)) {
                                                                            if (isProgress) {
                                                                                Shared.showProgressMessage(getContext(), msg, isCancelable);
                                                                            } else {
                                                                                Shared.showAlertDialog(getContext(), msg);
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void OnResponseReceived(Object response) {
                                                                        // Once a non-null helper is returned, the
                                                                        // connect-supply command is sent over it, which
                                                                        // continues into connectSupply's callbacks.
                                                                        if (response != null) {
                                                                            connectSupply((CommunicationHelper) response);
                                                                        }
                                                                    }
                                                                }, bleScanResponse.isIHD);
                                                    }
                                                }, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                                        // Nothing is scanned or connected until init is called.
                                        bleInitializer.init();
                                    }
                                }, null);
                            }
                        });
                    }
                }
            }
        }
    }
}
