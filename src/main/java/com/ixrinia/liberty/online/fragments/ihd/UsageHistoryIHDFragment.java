/*
 * Shows a screen of energy consumption and cost for the mains supply and, when present, an
 * auxiliary supply, using a meter reading stored in the app database, and lets the user refresh
 * that reading over Bluetooth. When the view is created, the fragment loads the stored
 * MeterDataRes, shows or hides the auxiliary sections by supply source, and fills the text views
 * and two billing-history lists through setupUI. The refresh icon waits one second and then calls
 * readHistory, which starts a BLEInitializer scan. bleScanCallback turns the scan result into a
 * CommunicationHelper, and readMeter reads all DLMS data, saves it, reloads meterDataRes from the
 * database and runs setupUI again. mConsumerAppDTO and meterDataRes are the shared state, and
 * setupUI needs the view fields bound in onCreateView before it runs.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.ihd.UsageHistoryAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryAccountingEnergyConsumptionData;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryConsumptionCostInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountingEnergyConsumption;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataConsumptionCost;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, otherwise onAttach throws and
 * the fragment cannot be attached.
 */
public class UsageHistoryIHDFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Default consumer session of the logged-in user, taken in onCreate or retried in onResume. It
     * supplies the registration id, meter number, BLE key, protocol, supply type, currency and
     * date format. While it is null, readHistory and getMeterReadingFromAppDb do nothing.
     */
    private ConsumerAppDTO mConsumerAppDTO;

    /**
     * Last reading loaded from the app database and the only data setupUI reads; while it is null,
     * setupUI leaves every view as inflated.
     */
    private MeterDataRes meterDataRes;
    /**
     * Mains views bound in onCreateView; each period has a consumption view and a cost view.
     */
    private TextView tvLastUpdatedOn;
    private TextView tvTodayConsumption;
    private TextView tvTodayCost;
    private TextView tvYesterdayConsumption;
    private TextView tvYesterdayCost;
    private TextView tvLast7DaysConsumption;
    private TextView tvLast7DaysCost;
    private TextView tvThisMonthConsumption;
    private TextView tvThisMonthCost;
    private RelativeLayout rlBillingHistoryHeader;
    private RecyclerView rvUsageHistory;
    private TextView tvNoBillingHistory;
    private TextView tvNote;
    /**
     * Auxiliary views that mirror the mains fields one for one and are filled from the auxiliary
     * DTOs.
     */
    private TextView auxTvTodayConsumption;
    private TextView auxTvTodayCost;
    private TextView auxTvYesterdayConsumption;
    private TextView auxTvYesterdayCost;
    private TextView auxTvLast7DaysConsumption;
    private TextView auxTvLast7DaysCost;
    private TextView auxTvThisMonthConsumption;
    private TextView auxTvThisMonthCost;
    private RelativeLayout auxRlBillingHistoryHeader;
    private RecyclerView auxRvUsageHistory;
    private TextView auxTvNoBillingHistory;
    private TextView auxTvNote;

    /**
     * Created anew on each refresh and kept in a field so the Cancel action in the scan progress
     * dialog can stop the scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Looks the reading up by appRegistrationId. Any exception is printed and swallowed, and a
     * null session skips the lookup; in both cases meterDataRes keeps its previous value.
     */
    private void getMeterReadingFromAppDb() {
        try {
            if (mConsumerAppDTO != null) {
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerAppDTO.appRegistrationId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UsageHistoryIHDFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, because all state comes from the logged-in session and the app database.
     */
    public static UsageHistoryIHDFragment newInstance() {
        return new UsageHistoryIHDFragment();
    }

    /**
     * Runs from the delayed refresh task after the progress message is shown. Without a session it
     * dismisses that message, so the dialog is not left open.
     */
    private void readHistory() {
        if (mConsumerAppDTO == null) {
            Shared.dismissProgressMessage(getContext());
            return;
        }
        // Start BLE Scanning and initialization
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, mConsumerAppDTO.meterNo, getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(mConsumerAppDTO.supplyType));
        // Starts scanning; results and progress text arrive at bleScanCallback. The supply type
        // string must match an ApiEnums.SupplyType constant name, because valueOf throws
        // otherwise.
        bleInitializer.init();
    }

    /**
     * Reads every DLMS object from the connected meter. log, onError and onSuccess report
     * progress, failure and the final IHDMasterMeterData.
     */
    private void readMeter(final CommunicationHelper communication) {
        communication.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                // Each step goes both to the verbose log and to the on-screen progress message.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Builds a readable message from the error code and the raw text before prompting.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object result) {

                // A null result does nothing.
                if (result != null) {
                    IHDMasterMeterData meterData = (IHDMasterMeterData) result;
                    // The data is saved before getMeterReadingFromAppDb runs, so the reload reads
                    // the new reading; the screen then shows what was persisted, not the raw meter
                    // object.
                    Shared.saveIHDData(meterData, mConsumerAppDTO.appRegistrationId, mConsumerAppDTO.appUserType, 0, mConsumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());

                    // Get Meter Reading from App Db
                    getMeterReadingFromAppDb();

                    setupUI();

                    // The prompt follows ReadingStatus: Success and PartiallyRead give different
                    // success texts, Failure gives an error prompt, and any other status shows no
                    // prompt, although the UI has already been refreshed.
                    if (meterData.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (meterData.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (meterData.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        });
    }

    /**
     * Fills the consumption and cost cards for mains and auxiliary, then both billing lists. Each
     * value that equals "--" (ignoring case) is shown as "--" alone. Any other value is passed
     * through Utils.getValueForDisplay and joined with a space: value then unit for consumption,
     * currency then value for cost.
     */
    private void setupUI() {

        // With no stored reading, nothing below runs and the billing headers stay as inflated.
        if (meterDataRes != null) {
            // region Show consumption card

            String accountingEnergyConsumptionUnit = "";
            String auxAccountingEnergyConsumptionUnit = "";

            // Units stay empty when ElectricalParameters is null. MessageFormat still inserts the
            // space, so a value v shows as "v " with no unit.
            if (meterDataRes.ElectricalParameters != null) {
                accountingEnergyConsumptionUnit = meterDataRes.ElectricalParameters.getAccounting_energy_consumption_unit();
                auxAccountingEnergyConsumptionUnit = meterDataRes.ElectricalParameters.getAuxiliaryAccountingEnergyConsumptionUnit();
            }

            MeterDataAccountingEnergyConsumption accountingEnergyConsumption = meterDataRes.AccountingEnergyConsumption;
            if (accountingEnergyConsumption != null) {

                // The getter result is dereferenced directly, so each period getter must return a
                // string.
                if (accountingEnergyConsumption.getToday_Energy_Consumption().equalsIgnoreCase("--"))
                    tvTodayConsumption.setText("--");
                else
                    tvTodayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(accountingEnergyConsumption.getToday_Energy_Consumption()), accountingEnergyConsumptionUnit));

                if (accountingEnergyConsumption.getYesterday_Energy_Consumption().equalsIgnoreCase("--"))
                    tvYesterdayConsumption.setText("--");
                else
                    tvYesterdayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(accountingEnergyConsumption.getYesterday_Energy_Consumption()), accountingEnergyConsumptionUnit));

                if (accountingEnergyConsumption.getPrevious_7_Days_Energy_Consumption().equalsIgnoreCase("--"))
                    tvLast7DaysConsumption.setText("--");
                else
                    tvLast7DaysConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(accountingEnergyConsumption.getPrevious_7_Days_Energy_Consumption()), accountingEnergyConsumptionUnit));

                if (accountingEnergyConsumption.getThis_Month_Energy_Consumption().equalsIgnoreCase("--"))
                    tvThisMonthConsumption.setText("--");
                else
                    tvThisMonthConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(accountingEnergyConsumption.getThis_Month_Energy_Consumption()), accountingEnergyConsumptionUnit));

                // The last-updated label uses the reading timestamp, this pattern and the
                // supplier's date format.
                tvLastUpdatedOn.setText(DateUtil.getRelativeTimeSpanString(accountingEnergyConsumption.timestamp, "dd MMM yyyy hh:mm:ss a", mConsumerAppDTO.supplierDateTimeFormat));
            }

            AuxiliaryAccountingEnergyConsumptionData auxiliaryAccountingEnergyConsumptionData = meterDataRes.auxiliaryAccountingEnergyConsumptionData;
            if (auxiliaryAccountingEnergyConsumptionData != null) {

                // The auxiliary card uses the auxiliary unit from ElectricalParameters, not the
                // mains unit.
                if (auxiliaryAccountingEnergyConsumptionData.getToday_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvTodayConsumption.setText("--");
                else
                    auxTvTodayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getToday_Auxiliary_Energy_Consumption()), auxAccountingEnergyConsumptionUnit));

                if (auxiliaryAccountingEnergyConsumptionData.getYesterday_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvYesterdayConsumption.setText("--");
                else
                    auxTvYesterdayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getYesterday_Auxiliary_Energy_Consumption()), auxAccountingEnergyConsumptionUnit));

                if (auxiliaryAccountingEnergyConsumptionData.getPrevious_7_Days_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvLast7DaysConsumption.setText("--");
                else
                    auxTvLast7DaysConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getPrevious_7_Days_Auxiliary_Energy_Consumption()), auxAccountingEnergyConsumptionUnit));

                if (auxiliaryAccountingEnergyConsumptionData.getThis_Month_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvThisMonthConsumption.setText("--");
                else
                    auxTvThisMonthConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getThis_Month_Auxiliary_Energy_Consumption()), auxAccountingEnergyConsumptionUnit));

            }
            // endregion

            // region Show cost card
            String currency = "";

            // The meter's account currency wins unless it contains "--" anywhere. In that case, or
            // when AccountInformation is null, the session's MeterBalance currency is used. The
            // value is chosen once and shared by the mains and auxiliary costs and both billing
            // lists.
            if (meterDataRes.AccountInformation != null) {
                currency = meterDataRes.AccountInformation.getAccount_currency();

                if (currency.contains("--")) {
                    currency = mConsumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
                }
            } else
                currency = mConsumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);

            MeterDataConsumptionCost consumptionCost = meterDataRes.ConsumptionCost;
            if (consumptionCost != null) {

                // Cost puts the currency first; for example, currency C and amount 5 give "C "
                // followed by the display form of 5.
                if (consumptionCost.getToday_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvTodayCost.setText("--");
                else
                    tvTodayCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(consumptionCost.getToday_Cost_of_Consumption())));

                if (consumptionCost.getYesterday_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvYesterdayCost.setText("--");
                else
                    tvYesterdayCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(consumptionCost.getYesterday_Cost_of_Consumption())));

                if (consumptionCost.getPrevious_7_Days_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvLast7DaysCost.setText("--");
                else
                    tvLast7DaysCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(consumptionCost.getPrevious_7_Days_Cost_of_Consumption())));

                if (consumptionCost.getThis_Month_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvThisMonthCost.setText("--");
                else
                    tvThisMonthCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(consumptionCost.getThis_Month_Cost_of_Consumption())));

            }

            AuxiliaryConsumptionCostInformation auxiliaryConsumptionCostInformation = meterDataRes.auxiliaryConsumptionCostInformation;
            if (auxiliaryConsumptionCostInformation != null) {

                // Auxiliary costs reuse the currency chosen above; there is no separate auxiliary
                // currency.
                if (auxiliaryConsumptionCostInformation.getToday_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvTodayCost.setText("--");
                else
                    auxTvTodayCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getToday_Auxiliary_Cost_of_Consumption())));

                if (auxiliaryConsumptionCostInformation.getYesterday_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvYesterdayCost.setText("--");
                else
                    auxTvYesterdayCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getYesterday_Auxiliary_Cost_of_Consumption())));

                if (auxiliaryConsumptionCostInformation.getPrevious_7_Days_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvLast7DaysCost.setText("--");
                else
                    auxTvLast7DaysCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getPrevious_7_Days_Auxiliary_Cost_of_Consumption())));

                if (auxiliaryConsumptionCostInformation.getThis_Month_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvThisMonthCost.setText("--");
                else
                    auxTvThisMonthCost.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getThis_Month_Auxiliary_Cost_of_Consumption())));

            }

            // endregion

            // Show billing history

            String[] lastBillingConsumptionInfo = null;
            // Each array stays null when its source DTO is absent, and the adapter then receives
            // null for that column.
            String[] lastBillingCostInfo = null;
            String[] lastBillingDate = null;

            if (accountingEnergyConsumption != null) {
                lastBillingConsumptionInfo = accountingEnergyConsumption.getLastBillConsumptionInformationWithUnit();
            }

            if (consumptionCost != null) {
                // Cost info is copied only when non-null, so a null getter result leaves the array
                // null.
                if (consumptionCost.getLastBillCostInformationWithoutUnit() != null)
                    lastBillingCostInfo = consumptionCost.getLastBillCostInformationWithoutUnit();
            }

            // The billing date array decides below whether the note or the empty-history text is
            // shown.
            if (accountingEnergyConsumption != null) {
                lastBillingDate = accountingEnergyConsumption.getLastBillingDate();
            }

            // Show Last Updated on
            if (accountingEnergyConsumption != null)
                tvLastUpdatedOn.setText(DateUtil.getRelativeTimeSpanString(accountingEnergyConsumption.timestamp, "dd MMM yyyy hh:mm:ss a", mConsumerAppDTO.supplierDateTimeFormat));

            // One adapter per list. Each gets the consumption, cost and date arrays, the shared
            // currency and a light grey row colour.
            UsageHistoryAdapter usageHistoryAdapter = new UsageHistoryAdapter(lastBillingConsumptionInfo, lastBillingCostInfo, currency, lastBillingDate, getResources().getColor(R.color.lightest_grey));
            rvUsageHistory.setAdapter(usageHistoryAdapter);
            // The mains billing header is shown whenever a reading exists, even if every array is
            // null.
            rlBillingHistoryHeader.setVisibility(View.VISIBLE);

            // A non-null date array shows the note and hides the empty text. A null one shows the
            // empty text and leaves the note as it was.
            if (lastBillingDate != null) {
                tvNote.setVisibility(View.VISIBLE);
                tvNoBillingHistory.setVisibility(View.GONE);
            } else {
                tvNoBillingHistory.setVisibility(View.VISIBLE);
            }

            // Auxiliary billing history

            lastBillingConsumptionInfo = null;
            // Reset so the auxiliary list does not inherit mains arrays when an auxiliary DTO is
            // missing.
            lastBillingCostInfo = null;
            lastBillingDate = null;

            if (auxiliaryAccountingEnergyConsumptionData != null) {
                lastBillingConsumptionInfo = auxiliaryAccountingEnergyConsumptionData.getLastBillConsumptionInformationWithUnit();
            }

            if (auxiliaryConsumptionCostInformation != null) {
                if (auxiliaryConsumptionCostInformation.getLastBillCostInformationWithoutUnit() != null)
                    lastBillingCostInfo = auxiliaryConsumptionCostInformation.getLastBillCostInformationWithoutUnit();
            }

            if (auxiliaryAccountingEnergyConsumptionData != null) {
                lastBillingDate = auxiliaryAccountingEnergyConsumptionData.getLastBillingDate();
            }

            // Show Last Updated on
            if (auxiliaryAccountingEnergyConsumptionData != null && accountingEnergyConsumption != null)
                tvLastUpdatedOn.setText(DateUtil.getRelativeTimeSpanString(Objects.requireNonNull(accountingEnergyConsumption).timestamp, "dd MMM yyyy hh:mm:ss a", mConsumerAppDTO.supplierDateTimeFormat));

            // The auxiliary list is built exactly like the mains list, with the same currency and
            // row colour.
            UsageHistoryAdapter auxUsageHistoryAdapter = new UsageHistoryAdapter(lastBillingConsumptionInfo, lastBillingCostInfo, currency, lastBillingDate, getResources().getColor(R.color.lightest_grey));
            auxRvUsageHistory.setAdapter(auxUsageHistoryAdapter);
            auxRlBillingHistoryHeader.setVisibility(View.VISIBLE);

            // Same note and empty-text rule as the mains list, applied to the auxiliary views.
            if (lastBillingDate != null) {
                auxTvNote.setVisibility(View.VISIBLE);
                auxTvNoBillingHistory.setVisibility(View.GONE);
            } else {
                auxTvNoBillingHistory.setVisibility(View.VISIBLE);
            }

            // Hide auxiliary billing header when there is no auxiliary data
            if (auxiliaryAccountingEnergyConsumptionData == null && auxiliaryConsumptionCostInformation == null) {
                // Runs after the header was made visible above. It hides the header only when both
                // auxiliary consumption and auxiliary cost are absent; one of them is enough to
                // keep it.
                auxRlBillingHistoryHeader.setVisibility(View.GONE);
            }

        }


    }

    /// region Communication methods

    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        // Called with the scan result, which is cast to BLEScanResponse. Its device and isIHD
        // flag, plus the session's request id, encrypted key and protocol, go to
        // Common.GetCommunicationHelper. The inner callback relays connection messages and hands
        // the resulting helper to readMeter.
        @Override
        public void OnResponseReceived(final Object result) {

            try {

                Common.GetCommunicationHelper(
                        ((BLEScanResponse) result).device,
                        getContext(),
                        mConsumerAppDTO.appRequestId,
                        mConsumerAppDTO.encryptedBleKey,
                        mConsumerAppDTO.bluetoothProtocol,
                        0, getActivity(),
                        new IResponseCallback() {// callback to pass BLE connection message to UI
                            // Connection messages: empty ones are ignored, progress ones go to the
                            // progress dialog with an optional cancel button, and others show as
                            // an alert.
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean showCancelBtn) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress)
                                        Shared.showProgressMessage(getContext(), message, showCancelBtn);
                                    else
                                        Shared.showAlertDialog(getContext(), message);
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object result) {
                                // A non-null result is the connected CommunicationHelper; a null
                                // result ends the flow without reading.
                                if (result != null)
                                    readMeter((CommunicationHelper) result);
                            }
                        },
                        ((BLEScanResponse) result).isIHD);

            } catch (Exception ex) {
                // Any exception is printed and shown as a retry alert, including a failed cast or
                // a null session. requireNonNull throws if the fragment is no longer attached to a
                // context.
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }

        }

        // Scan messages: empty ones are ignored, progress ones open a dialog whose optional Cancel
        // runs the runnable below, and others show as an alert.
        @Override
        public void OnNotify(final String message, final boolean showProgress, final boolean showCancelBtn) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    // A Cancel label is passed only when showCancelBtn is set; otherwise null is
                    // passed in its place.
                    Shared.showProgressMessage(
                            getContext(),
                            message,
                            null,
                            showCancelBtn ? getString(R.string.cancel) : null,
                            false,
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Cancel closes the dialog first and then stops the running
                                    // scan.
                                    Shared.dismissProgressMessage(getContext());
                                    // Guards against a cancel arriving before any refresh has
                                    // created the initializer.
                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            },
                            false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }
    };
    /// endregion


    /// region DefaultLifeCycleMethods
    @Override
    public void onAttach(Context context) {
        // The host is checked once at attach time; a non-implementing context fails fast with a
        // RuntimeException naming it.
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /// endregion

    public void onButtonPressed(String uri) {
        // Forwards the string to the host only while attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu and loads the session. mConsumerAppDTO stays null when no user
        // is logged in, and onResume retries.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null)
            mConsumerAppDTO = appUserDTO.getDefaultConsumerSession();

    }

    /**
     * Binds every view field, wires the refresh icon, loads the stored reading, chooses mains-only
     * or mains-plus-auxiliary layout, then calls setupUI. The binding must come first because
     * setupUI writes to these fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_usage_history_ihd, container, false);

        // Kept as locals because only their visibility and text are set here.
        LinearLayout llAuxConsumptionHistory;
        LinearLayout llAuxBillingHistory;
        TextView tvMainsConsumptionHistory;
        TextView tvMainsBillingHistory;

        // region Initialize views
        tvMainsConsumptionHistory = view.findViewById(R.id.tv_mains_consumption_history);
        tvMainsBillingHistory = view.findViewById(R.id.tv_mains_billing_history);
        tvLastUpdatedOn = view.findViewById(R.id.label_last_updated_on);
        ImageView ivRefresh = view.findViewById(R.id.iv_refresh);

        tvTodayConsumption = view.findViewById(R.id.today_consumption);
        tvTodayCost = view.findViewById(R.id.today_cost);

        tvYesterdayConsumption = view.findViewById(R.id.yesterday_consumption);
        tvYesterdayCost = view.findViewById(R.id.yesterday_cost);

        tvLast7DaysConsumption = view.findViewById(R.id.last_7_days_consumption);
        tvLast7DaysCost = view.findViewById(R.id.last_7_days_cost);

        tvThisMonthConsumption = view.findViewById(R.id.this_month_consumption);
        tvThisMonthCost = view.findViewById(R.id.this_month_cost);

        llAuxConsumptionHistory = view.findViewById(R.id.ll_aux_consumption);
        auxTvTodayConsumption = view.findViewById(R.id.aux_today_consumption);
        auxTvTodayCost = view.findViewById(R.id.aux_today_cost);

        auxTvYesterdayConsumption = view.findViewById(R.id.aux_yesterday_consumption);
        auxTvYesterdayCost = view.findViewById(R.id.aux_yesterday_cost);

        auxTvLast7DaysConsumption = view.findViewById(R.id.aux_last_7_days_consumption);
        auxTvLast7DaysCost = view.findViewById(R.id.aux_last_7_days_cost);

        auxTvThisMonthConsumption = view.findViewById(R.id.aux_this_month_consumption);
        auxTvThisMonthCost = view.findViewById(R.id.aux_this_month_cost);

        rlBillingHistoryHeader = view.findViewById(R.id.header_billing_history);
        rvUsageHistory = view.findViewById(R.id.usage_recycler_view);
        // The layout manager is set at bind time; setupUI only swaps adapters.
        rvUsageHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        tvNoBillingHistory = view.findViewById(R.id.no_billing_history);
        tvNote = view.findViewById(R.id.note);

        llAuxBillingHistory = view.findViewById(R.id.aux_billing_history);
        auxRlBillingHistoryHeader = view.findViewById(R.id.aux_header_billing_history);
        auxRvUsageHistory = view.findViewById(R.id.aux_usage_recycler_view);
        auxRvUsageHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        auxTvNoBillingHistory = view.findViewById(R.id.aux_no_billing_history);
        auxTvNote = view.findViewById(R.id.aux_note);
        // endregion

        // region Refresh button
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created with no arguments on the click thread, so the posted runnable runs on
                // that thread's looper.
                Handler handler = new Handler();

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        readHistory();
                    }
                };

                // readHistory runs 1000 ms after the click, while the progress message posted
                // below is already visible.
                handler.postDelayed(runnable, 1000);

                // Shown at once, before the delayed read; readHistory or later callbacks dismiss
                // or replace it.
                Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
            }
        });
        // endregion

        // Get MeterDataRes from App Db
        getMeterReadingFromAppDb();

        // Auxiliary sections appear only when a stored reading has a non-null supply source, and
        // the headings then switch to mains labels. This is decided once here, so a later refresh
        // does not change the layout.
        if (meterDataRes != null && meterDataRes.GeneralInformation != null) {
            if (meterDataRes.GeneralInformation.getSupply_source() != null) {
                llAuxConsumptionHistory.setVisibility(View.VISIBLE);
                llAuxBillingHistory.setVisibility(View.VISIBLE);
                tvMainsConsumptionHistory.setText(R.string.label_mains_consumption_history);
                tvMainsBillingHistory.setText(R.string.label_mains_billing_history);
            } else {
                llAuxConsumptionHistory.setVisibility(View.GONE);
                llAuxBillingHistory.setVisibility(View.GONE);
                tvMainsConsumptionHistory.setText(R.string.label_consumption_history);
                tvMainsBillingHistory.setText(R.string.label_billing_history);
            }
        } else {
            llAuxConsumptionHistory.setVisibility(View.GONE);
            llAuxBillingHistory.setVisibility(View.GONE);
            tvMainsConsumptionHistory.setText(R.string.label_consumption_history);
            tvMainsBillingHistory.setText(R.string.label_billing_history);
        }

        // Setup UI
        setupUI();


        return view;
    }

    @Override
    public void onDetach() {
        // Drops the host reference so onButtonPressed stops forwarding after detach.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Retries loading the session when onCreate found no logged-in user, so a later refresh
        // can proceed.
        super.onResume();

        if (mConsumerAppDTO == null) {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            if (appUserDTO != null)
                mConsumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the string passed to onButtonPressed.
         */
        void onFragmentInteraction(String uri);
    }
}
