/*
 * Shows the electricity account summary for the logged-in user's default consumer session: service
 * point, connection state, balance, last recharge and, when enabled, live meter figures and an
 * alert count. onCreateView finds every view, then either hands the container to another fragment
 * named by the "current_task" argument or calls setupUI to fill the screen. When no meter has been
 * connected yet, the connect button starts getMeterBalance, which uses either the classic
 * Bluetooth helper or a BLE scan. On the BLE path the data flows from bleScanCallback to a
 * communication helper, then to readMeter, which saves the reading and reruns setupUI. appUserDTO
 * and consumerAppDTO are shared state, reloaded from BaseSessionActivity by onCreate, setupUI and
 * displayAccountBalance.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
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
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * ConsumerDefaultTabElectricityFragment - Account overview info for electricity
 *
 **/
public class ConsumerDefaultTabElectricityFragment extends Fragment {

    /**
     * Host callback, set in onAttach and cleared in onDetach, so onButtonPressed forwards only
     * while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private RelativeLayout rlConnectMeter;
    private RelativeLayout cvEstCostPerHour;
    private RelativeLayout cvInstLoad;
    private RelativeLayout cvMeterAlerts;
    private RelativeLayout cvVoltageInfo;
    private RelativeLayout cvEstDaysLeft;
    private RelativeLayout rlLastRecharge;
    private TextView tvCaptionKNumber;
    private TextView tvKNumber;
    private TextView tvCurrencyBalance;
    private TextView tvBalance;
    private TextView tvLastUpdatedOn;
    private Button btnConnectDevice;
    private Button btnRecharge;
    private TextView tvConnectionState;
    private TextView tvSupplySourceTypeValue;
    private TextView tvSupplySourceType;
    private ImageView ivDetails;
    private ImageView ivDetails1;
    private ImageView ivAlertSign;
    private TextView tvEstDaysLeft;
    private TextView tvEstCostPerHour;
    private TextView tvCurrencyCostPerHour;
    private TextView tvCurrencyLastRecharge;
    private TextView tvLastRechargeAmount;
    private TextView tvLastRechargeOn;
    private TextView tvMeterAlertCount;
    private TextView tvInstLoad;
    private TextView tvV1;
    private TextView tvV2;
    private TextView tvV3;
    private LinearLayout llV2;
    private LinearLayout llV3;
    private LinearLayout llVerticalMenu;
    /**
     * Session objects. setupUI and displayAccountBalance reload them before use;
     * displayLastRechargeDetails, setMeterData and the BLE callbacks read the fields as last
     * loaded.
     */
    private AppUserDTO appUserDTO;
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Recreated on every setupUI run, so the Bluetooth branch of getMeterBalance depends on
     * setupUI having run first.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    /**
     * Stays null until the BLE branch of getMeterBalance creates it; the scan cancel action checks
     * for null before stopping the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Balance kept as text. A null, empty or "--" value means no reading is available to display.
     */
    private String lastAccountBalance;
    /**
     * Text colours captured from the inflated layout before any low-credit colour is applied, so
     * displayAccountBalance can restore them later.
     */
    private ColorStateList defaultBalanceColors;
    private ColorStateList defaultCurrencyBalanceColors;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; use
     * newInstance or this constructor and pass data only through arguments.
     */
    public ConsumerDefaultTabElectricityFragment () {

    }

    /**
     * Reloads the session, shows the stored balance with its currency and low-credit colouring,
     * and finally dismisses any progress message. That dismissal also closes a progress message
     * left open by the connection flow.
     */
    private void displayAccountBalance(){
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        lastAccountBalance = consumerAppDTO.lastAccountBalance;
        // The low-credit threshold is stored separately for each app registration.
        Double lowCreditAmount = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);

        // Skips null, empty and "--" values. Any other text has to parse as a double, because
        // Double.valueOf in the low-credit check below throws on non-numeric input.
        if (lastAccountBalance != null && !lastAccountBalance.isEmpty() && !lastAccountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(lastAccountBalance));

            // The red low-credit colour is applied here. Otherwise the layout colours are
            // restored.
            if (Shared.IsLowCredit(lowCreditAmount,
                    Double.valueOf(lastAccountBalance),
                    consumerAppDTO.getVendCurrencyMode(),
                    consumerAppDTO.currencyMultiplier)) {
                tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
                tvBalance.setTextColor(Color.parseColor("#D10429"));
            } else if (defaultBalanceColors != null && defaultCurrencyBalanceColors != null) {
                tvCurrencyBalance.setTextColor(defaultCurrencyBalanceColors);
                tvBalance.setTextColor(defaultBalanceColors);
            }

            tvCurrencyBalance.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));

        } else {
            // Only the currency symbol is hidden; tvBalance keeps whatever text it already had.
            tvCurrencyBalance.setVisibility(View.GONE);
        }

        // Runs on both branches, so the progress message closes even when there is no balance to
        // show.
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Shows the last successful recharge for the current registration. Call it after
     * consumerAppDTO has been loaded. When there is no record, the section keeps its existing
     * visibility.
     */
    private void displayLastRechargeDetails(){
        //Display last successful recharge information

        ConsumerLastRechargeDTO consumerLastRecharge = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if(consumerLastRecharge != null){
            rlLastRecharge.setVisibility(View.VISIBLE);
            // The send time is formatted with the supplier's date-time format taken from the
            // session.
            tvLastRechargeOn.setText(Utils.formatDateTime(consumerLastRecharge.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(consumerLastRecharge.Amount));
            tvCurrencyLastRecharge.setText(consumerLastRecharge.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts a meter connection by transport type; types other than Bluetooth and BLE do nothing.
     * Any exception dismisses the progress message and shows a generic retry alert. The connect
     * button calls this after a one-second delay.
     */
    private void getMeterBalance(){
        try {
            switch (AppController.GetCommunicationType())
            {
                case Bluetooth: {
                    MeterConnectionInfoTable selectedDevice = AppController.GetLastConnectedMeterInformation();
                    // With no saved meter or no MAC address, the user is asked to connect a device
                    // instead of a connection being attempted.
                    if (selectedDevice == null || selectedDevice.getDeviceMacID() == null || selectedDevice.getDeviceMacID().isEmpty())
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    else {

                        // A non-cancellable progress dialog is attached to the helper before
                        // makeConnection is called, which is given the MAC and the
                        // GetAccountBalance task ordinal.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, null, selectedDevice.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                    }

                    break;
                }
                case BLE:
                {
                    // ApiEnums.SupplyType.valueOf throws IllegalArgumentException for a supplyType
                    // that is not an exact constant name. That exception is caught below.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    // The scan outcome comes back through bleScanCallback below.
                    bleInitializer.init();
                    break;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
        }
    }

    /**
     * BLE scan listener. OnNotify turns scan messages into progress messages or alerts;
     * OnResponseReceived takes the found device and builds a communication helper for it, which
     * then goes on to readMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // The authenticating message gets its own Cancel action. It clears
                    // Common.is_Gatt_connected and replaces the dialog with the retry message.
                    if(message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                            }
                        }, null, false);
                    }
                    else {
                        // Other progress messages show a Cancel button only when the caller marks
                        // them cancellable; pressing it stops the BLE scan.
                        String actionButtonText = isCancellable ? getString(R.string.cancel) : null;
                        Shared.showProgressMessage(getContext(), message, null, actionButtonText, false, null, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null) {
                                    bleInitializer.forceStopScan();
                                }
                            }
                        }, false);
                    }
                } else {
                    // Non-progress messages appear as alerts; a null or empty message shows
                    // nothing.
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object messageId) {
            try {
                // The response is cast to BLEScanResponse; a wrong type throws and is caught below
                // as a generic error. The session's request id, encrypted BLE key, protocol and
                // the device's isIHD flag configure the helper.
                Common.GetCommunicationHelper(((BLEScanResponse) messageId).device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol,
                        0L, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
                                if(!Shared.isNullOrEmpty(message)) {
                                    if (isProgress) {
                                        Shared.showProgressMessage(getActivity(), message, isCancellable);
                                    }
                                    else {
                                        Shared.showAlertDialog(getActivity(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object messageId) {
                                // A null helper means no read starts and nothing further is shown.
                                if (messageId != null) {
                                    CommunicationHelper communicationHelper = (CommunicationHelper)messageId;
                                    readMeter(communicationHelper);
                                }
                            }
                        }, ((BLEScanResponse) messageId).isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Creates the fragment without arguments, so onCreateView takes the plain setupUI path.
     */
    public static ConsumerDefaultTabElectricityFragment newInstance() {
        ConsumerDefaultTabElectricityFragment fragment = new ConsumerDefaultTabElectricityFragment();
        return fragment;
    }

    /**
     * Reads every DLMS value group from the meter. Log messages are written to Timber and update
     * the progress text; errors become an error prompt. On success the data is saved under the
     * session's registration, user type and meter number, the progress message is dismissed and
     * setupUI redraws the screen before the status prompt appears.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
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
            public void onSuccess(Object result) {
                if (result != null) {
                    IHDMasterMeterData ihdMasterMeterData = (IHDMasterMeterData)result;
                    Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    setupUI();
                    Enums.IHDReadingStatus readingStatus = ihdMasterMeterData.ReadingStatus;
                    // Only Success, PartiallyRead and Failure produce a prompt; any other status
                    // shows nothing after the redraw.
                    if (readingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (readingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (readingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }

                }
            }
        });
    }

    /**
     * Replaces the given container with a new online recharge fragment. The transaction is not
     * added to the back stack.
     */
    private void redirectToBuyTokenFragment(int containerId){
        FragmentTransaction activeFragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

        activeFragmentTransaction.replace(containerId, ConsumerOnlineRechargeFragment.newInstance());
        activeFragmentTransaction.commit();
    }

    /**
     * Same as above, but for the token entry screen.
     */
    private void redirectToEnterTokenFragment(int containerId){
        FragmentTransaction activeFragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

        activeFragmentTransaction.replace(containerId, ConsumerEnterTokenFragment.newInstance());
        activeFragmentTransaction.commit();
    }

    /**
     * Same pattern, opening the IHD dashboard with no target argument.
     */
    private void redirectToIHDFragment(int containerId){
        FragmentTransaction activeFragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

        DashboardIHDFragment mDashboardIHDFragment =  DashboardIHDFragment.newInstance();
        activeFragmentTransaction.replace(containerId, mDashboardIHDFragment);
        activeFragmentTransaction.commit();
    }

    /**
     * Same pattern, opening the consumer notification list.
     */
    private void redirectToNotificationFragment(int containerId){
        FragmentTransaction activeFragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

        ConsumerNotificationFragment mConsumerNotificationFragment =  ConsumerNotificationFragment.newInstance();
        activeFragmentTransaction.replace(containerId, mConsumerNotificationFragment);
        activeFragmentTransaction.commit();
    }

    /**
     * Wires the tile and recharge clicks to replace the container. A containerId of 0 means the
     * user type matched neither container in setupUI, so no listeners are attached.
     * setOnClickListener replaces earlier listeners, so reruns of setupUI do not stack them.
     */
    private void setListeners(int containerId) {
        if (containerId != 0) {

            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alerts tile opens the IHD dashboard without a TARGET_FRAGMENT_ID, unlike
                    // the other tiles.
                    DashboardIHDFragment dialogFragment = new DashboardIHDFragment();
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(containerId, dialogFragment, "dialog").commit();
                }
            });

            btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Recharge always opens token entry here, even when the menu enabled the
                    // button through VendingOnMobileApp only.
                    ConsumerEnterTokenFragment consumerEnterTokenFragment = new ConsumerEnterTokenFragment();
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(containerId, consumerEnterTokenFragment, "dialog").commit();

                }
            });

            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The load, cost, days-left and voltage tiles all pass AccountInfo as
                    // TARGET_FRAGMENT_ID, so they open the same dashboard page.
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    DashboardIHDFragment dialogFragment = new DashboardIHDFragment();
                    dialogFragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(containerId, dialogFragment, "dialog").commit();

                }
            });

            cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    DashboardIHDFragment dialogFragment = new DashboardIHDFragment();
                    dialogFragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(containerId, dialogFragment, "dialog").commit();

                }
            });

            cvEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    DashboardIHDFragment dialogFragment = new DashboardIHDFragment();
                    dialogFragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(containerId, dialogFragment, "dialog").commit();

                }
            });

            cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    DashboardIHDFragment dialogFragment = new DashboardIHDFragment();
                    dialogFragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(containerId, dialogFragment, "dialog").commit();

                }
            });
        }
    }


    /**
     * Shows or hides the meter tiles and the recharge button according to the user's app menu. A
     * null or empty menu leaves all of them in their layout state.
     */
    private void setMenu(){
        List<Enums.AppMenu> appMenu = appUserDTO.getAppMenu();
        if (appMenu != null && appMenu.size()>0) {

            // Meter tiles are filled only for BLE users whose menu includes AppIHDConnect;
            // everyone else gets all five tiles hidden.
            if(AppController.GetCommunicationType() == Enums.CommunicationType.BLE && appMenu.contains(Enums.AppMenu.AppIHDConnect)){
                setMeterData();
            }
            else{
                cvEstDaysLeft.setVisibility(View.GONE);
                cvEstCostPerHour.setVisibility(View.GONE);
                cvInstLoad.setVisibility(View.GONE);
                cvMeterAlerts.setVisibility(View.GONE);
                cvVoltageInfo.setVisibility(View.GONE);
            }

            // Either offline recharge or mobile vending is enough to show the recharge button.
            if (appMenu.contains(Enums.AppMenu.OfflineRecharge) || appMenu.contains(Enums.AppMenu.VendingOnMobileApp)) {
                btnRecharge.setVisibility(View.VISIBLE);
            } else {
                btnRecharge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the meter tiles from the session's last meter data and counts active meter events.
     * "--" is the no-value marker: a cost of "--" is shown as is, without a currency, while any
     * other value is formatted and followed by the balance currency.
     */
    private void setMeterData(){

        if(consumerAppDTO.meterData != null) {
            if (consumerAppDTO.meterData.AccountInformation != null) {
                // The getters are called directly, so they must return non-null strings for the
                // equalsIgnoreCase and contains checks below.
                tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());
                if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {

                    tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                    tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                }
                else
                    tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
            }

            if (consumerAppDTO.meterData.ElectricalParameters != null) {

                if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                    // Shows the formatted load value, a space, then the unit from the meter data.
                    tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
                }

                else
                    tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());

                tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());
                // Each of the V2 and V3 rows is hidden when its text contains "--" and shown again
                // otherwise, so a later reading can bring a hidden row back.
                if(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--")){
                    llV2.setVisibility(View.GONE);
                }
                else {
                    llV2.setVisibility(View.VISIBLE);
                    tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
                }
                if(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--")){
                    llV3.setVisibility(View.GONE);
                }
                else {
                    llV3.setVisibility(View.VISIBLE);
                    tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
                }
            }
        }

        //Show alerts count
        MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);

        // The badge and count are reset to hidden and "0" both when there is no event record and
        // when it yields no events, so stale counts do not remain.
        if (meterEventsTable != null) {

            // Event ids are stored as a CSV string and converted to the event list by
            // Shared.getMeterEvent.
            List<Enums.Event> eventCodeList = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());

            if (eventCodeList != null && eventCodeList.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // For a list of three events the count reads "3"; Locale.ENGLISH fixes the digit
                // format whatever the device locale is.
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", eventCodeList.size()));
            } else {
                ivAlertSign.setVisibility(View.GONE);
                tvMeterAlertCount.setText("0");
            }
        } else {
            ivAlertSign.setVisibility(View.GONE);
            tvMeterAlertCount.setText("0");
        }
    }

    /**
     * Rebuilds the whole screen from the session. It assumes a logged-in user, and with no default
     * consumer session it leaves the views untouched. The meter-connected flag chooses between the
     * balance view and the connect prompt; listeners are wired in both cases.
     */
    private void setupUI(){
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        int containerId = 0;

        if (consumerAppDTO != null) {

            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                tvKNumber.setText(consumerAppDTO.servicePointNumber);
            }

            if(consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active){
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            }
            else
                tvConnectionState.setVisibility(View.GONE);

            // Per-registration flag that decides which of the two layouts below is used.
            boolean isLastConnectedMeter = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
            lastAccountBalance = consumerAppDTO.lastAccountBalance;
            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

            // Registered and Secondary consumers use online_container, and Offline consumers use
            // container with the vertical menu hidden. The secondary check reads
            // BaseSessionActivity.getAppUserType instead of appUserDTO.
            if(appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer){
                containerId = R.id.online_container;
            }
            else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer){
                containerId = R.id.container;
                llVerticalMenu.setVisibility(View.GONE);
            }

            // The supply source row appears only when the meter's general information reports
            // version 1. supply_source 0 shows "Main Supply" and any other value shows "DG
            // Supply".
            if(consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.version == 1) {
                tvSupplySourceTypeValue.setText((consumerAppDTO.meterData.GeneralInformation.supply_source == 0) ? "Main Supply" : "DG Supply");
                tvSupplySourceType.setVisibility(View.VISIBLE);
                tvSupplySourceTypeValue.setVisibility(View.VISIBLE);
            }
            else {
                tvSupplySourceType.setVisibility(View.GONE);
                tvSupplySourceTypeValue.setVisibility(View.GONE);
            }

            // setMenu and displayLastRechargeDetails run before the branch below, so both layouts
            // get the tiles and the recharge section.
            setMenu();
            displayLastRechargeDetails();

            if(isLastConnectedMeter) {
                rlConnectMeter.setVisibility(View.GONE);

                // The stored update time is read with the pattern "dd MMM yyyy hh:mm:ss a" and
                // shown as relative time in the supplier's format.
                String lastUpdatedOn = DateUtil.getRelativeTimeSpanString(consumerAppDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat);
                tvLastUpdatedOn.setText(lastUpdatedOn);

                // Also dismisses any open progress message; see displayAccountBalance.
                displayAccountBalance();

                setListeners(containerId);

                // This runs after the offline-consumer branch above, so the vertical menu becomes
                // visible again for offline users with a connected meter.
                llVerticalMenu.setVisibility(View.VISIBLE);

                //display the animation for opening/closing menu options
                Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                        R.anim.fadein);
                // The fade-in animation is attached to ivDetails and the fade-out to ivDetails1.
                ivDetails.setAnimation(slideUp);


                Animation slideDown = AnimationUtils.loadAnimation(getContext(),
                        R.anim.fadeout);
                ivDetails1.setAnimation(slideDown);

            }
            else {
                // With no connected meter, only the connect prompt is shown and the currency
                // symbol is hidden.
                tvCurrencyBalance.setVisibility(View.GONE);
                rlConnectMeter.setVisibility(View.VISIBLE);

                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress message is shown straight away, and getMeterBalance runs
                        // one second later on the same thread; its error path or a later
                        // displayAccountBalance dismisses that message.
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

                // Tile listeners are wired here too, so tiles made visible by setMenu remain
                // clickable without a connected meter.
                setListeners(containerId);

            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_consumer_default_tab_electricity, container, false);

        btnRecharge = (Button) v.findViewById(R.id.btn_recharge);
        tvConnectionState = (TextView) v.findViewById(R.id.tvConnectionState);
        tvCaptionKNumber = (TextView) v.findViewById(R.id.tvCaptionServicePointNo);
        tvKNumber = (TextView) v.findViewById(R.id.tvServicePointNo);
        tvCurrencyBalance = (TextView) v.findViewById(R.id.tvCurrencySymbol);
        tvBalance = (TextView) v.findViewById(R.id.tvBalance);
        // Captured immediately after lookup, while the colours are still the layout's own, before
        // displayAccountBalance can recolour them.
        defaultBalanceColors = tvBalance.getTextColors();
        defaultCurrencyBalanceColors = tvCurrencyBalance.getTextColors();
        tvLastUpdatedOn = (TextView) v.findViewById(R.id.tvLastUpdatedOn);
        tvSupplySourceType = (TextView) v.findViewById(R.id.tvSourceSupplyType);
        tvSupplySourceTypeValue = (TextView) v.findViewById(R.id.tvSourceSupplyTypeValue);
        cvEstDaysLeft = (RelativeLayout) v.findViewById(R.id.rl_account);
        cvEstCostPerHour = (RelativeLayout) v.findViewById(R.id.rl_cost_info);
        tvEstDaysLeft = (TextView) v.findViewById(R.id.tv_est_days_left);
        tvEstCostPerHour = (TextView) v.findViewById(R.id.tv_cost);
        tvCurrencyCostPerHour = (TextView) v.findViewById(R.id.tv_cost_unit);
        tvLastRechargeOn = (TextView) v.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = (TextView) v.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = (TextView) v.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = (RelativeLayout) v.findViewById(R.id.rl_last_recharge);
        llVerticalMenu = (LinearLayout) v.findViewById(R.id.vertical_menu);

        rlConnectMeter = (RelativeLayout) v.findViewById(R.id.rl_connect_meter);
        btnConnectDevice = (Button)v.findViewById(R.id.btn_connect_device);
        ivDetails = (ImageView) v.findViewById(R.id.iv_details);
        ivDetails1 = (ImageView) v.findViewById(R.id.iv_details_1);


        cvInstLoad = (RelativeLayout) v.findViewById(R.id.rl_electric_info);
        tvInstLoad = (TextView) v.findViewById(R.id.tv_inst_load);
        ivAlertSign = (ImageView)v.findViewById(R.id.iv_alert);
        tvMeterAlertCount = (TextView)v.findViewById(R.id.tv_alert_count);
        cvMeterAlerts = (RelativeLayout)v.findViewById(R.id.rl_alert_info);

        cvVoltageInfo = (RelativeLayout) v.findViewById(R.id.rl_voltage);
        tvV1 = (TextView) v.findViewById(R.id.v1_value);
        llV2 = (LinearLayout)v.findViewById(R.id.ll_v2);
        tvV2 = (TextView) v.findViewById(R.id.v2_value);
        llV3 = (LinearLayout)v.findViewById(R.id.ll_v3);
        tvV3 = (TextView) v.findViewById(R.id.v3_value);

        if(appUserDTO != null) {
            List<Enums.AppMenu> appMenu = appUserDTO.getAppMenu();
            int containerId;

            // A missing "current_task" reads as 0 from getInt, so 0 and absent both mean no task
            // and lead straight to setupUI.
            if (getArguments() != null && getArguments().getInt("current_task") != 0) {
                Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));

                // The container follows the same user-type rule as setupUI, except that every
                // non-offline type uses online_container here.
                if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    containerId = R.id.container;
                } else {
                    containerId = R.id.online_container;
                }

                // Push notifications and offline tasks always redirect. Online needs
                // VendingOnMobileApp and Alerts needs AppIHDConnect in the menu; a task whose menu
                // entry is missing falls through to setupUI.
                if (currentTask == Enums.CurrentTask.PushNotification) {
                    redirectToNotificationFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Online && appMenu != null && appMenu.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    redirectToBuyTokenFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Alerts && appMenu != null && appMenu.contains(Enums.AppMenu.AppIHDConnect)) {
                    redirectToIHDFragment(containerId);
                } else {
                    setupUI();
                }
            }

            else {
                setupUI();
            }
        }
        else{
            // Without a logged-in user no view is filled; the login activity is opened instead.
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }

        return v;
    }

    /**
     * Passes the given string to the host activity; ignored when the fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops onButtonPressed from reaching an activity that is no longer
        // attached.
        mListener = null;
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
