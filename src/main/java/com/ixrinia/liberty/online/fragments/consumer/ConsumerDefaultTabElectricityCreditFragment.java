/*
 * Shows the default consumer's electricity credit dashboard and lets the user read the meter or
 * move to recharge and IHD screens. The dashboard covers service point, connection status, supply
 * source and last recharge, plus cost, load, voltage and alert cards when the meter is reached
 * over BLE with IHD access. onCreate loads the logged-in user and default session. onCreateView
 * binds views, then either jumps to another fragment according to a "current_task" argument or
 * calls setupUI, which fills the screen through setMenu and setMeterData and picks the container
 * every navigation listener replaces into. When no device was last connected, a connect button
 * starts a delayed Bluetooth or BLE read; the BLE path runs through bleScanCallback, a
 * communication helper and readMeter, which saves the reading and calls setupUI again.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerDefaultTabElectricityCreditFragment extends Fragment {

    private TextView tvConnectionState;
    private TextView tvCaptionKNumber;
    private TextView tvKNumber;

    private TextView tvSupplySourceType;
    private TextView tvSupplySourceTypeValue;

    private TextView tvLastRechargeOn;
    private TextView tvCurrencyLastRecharge;
    private TextView tvLastRechargeAmount;

    private TextView tvEstCostPerHour;
    private TextView tvCurrencyCostPerHour;
    private TextView tvInstLoad;
    private TextView tvMeterAlertCount;
    private TextView tvV1;
    private TextView tvV2;
    private TextView tvV3;

    private RelativeLayout rlLastRecharge;
    private RelativeLayout cvEstCostPerHour;
    private RelativeLayout cvInstLoad;
    private RelativeLayout cvMeterAlerts;
    private RelativeLayout cvVoltageInfo;

    private RelativeLayout rlConnectMeter;
    private ImageView ivAlertSign;
    private LinearLayout llVerticalMenu;
    private LinearLayout llV2;
    private LinearLayout llV3;
    private Button btnRecharge;
    private Button btnConnectDevice;

    /**
     * Created anew on every setupUI call; getMeterBalance hangs its progress dialog on it before
     * opening a Bluetooth connection.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private ConsumerAppDTO consumerAppDTO;
    private AppUserDTO appUserDTO;
    /**
     * Kept in a field so the cancel action in bleScanCallback can stop the scan that
     * getMeterBalance started; stays null until a BLE read is requested.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Written from the session in setupUI and displayAccountBalance; the shown code does not read
     * it back.
     */
    private String lastAccountBalance;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * configuration changes or process death.
     */
    public ConsumerDefaultTabElectricityCreditFragment() {

    }

    /**
     * Sets no arguments, so onCreateView sees getArguments() as null and always goes to setupUI
     * for instances made here.
     */
    public static ConsumerDefaultTabElectricityCreditFragment newInstance() {
        return new ConsumerDefaultTabElectricityCreditFragment();
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to a host that implements the interface.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for option menu callbacks, but onCreateOptionsMenu only calls super, so no
        // items are added.
        setHasOptionsMenu(true);
        // May be null when no session exists; onCreateView then sends the user to the login
        // activity instead of building the UI.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null){
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_default_tab_electricity_credit, container, false);
        btnRecharge = view.findViewById(R.id.btn_recharge);
        tvConnectionState = view.findViewById(R.id.tvConnectionState);
        tvCaptionKNumber = view.findViewById(R.id.tvCaptionServicePointNo);
        tvKNumber = view.findViewById(R.id.tvServicePointNo);
        tvSupplySourceType = view.findViewById(R.id.tvSourceSupplyType);
        tvSupplySourceTypeValue = view.findViewById(R.id.tvSourceSupplyTypeValue);
        tvLastRechargeOn = view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = view.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = view.findViewById(R.id.rl_last_recharge);
        cvEstCostPerHour = view.findViewById(R.id.rl_cost_info);
        tvEstCostPerHour = view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerHour = view.findViewById(R.id.tv_cost_unit);
        llVerticalMenu = view.findViewById(R.id.vertical_menu);
        rlConnectMeter = view.findViewById(R.id.rl_connect_meter);
        btnConnectDevice = view.findViewById(R.id.btn_connect_device);
        cvInstLoad = view.findViewById(R.id.rl_electric_info);
        tvInstLoad = view.findViewById(R.id.tv_inst_load);
        ivAlertSign = view.findViewById(R.id.iv_alert);
        tvMeterAlertCount = view.findViewById(R.id.tv_alert_count);
        cvMeterAlerts = view.findViewById(R.id.rl_alert_info);
        cvVoltageInfo = view.findViewById(R.id.rl_voltage);
        tvV1 = view.findViewById(R.id.v1_value);
        llV2 = view.findViewById(R.id.ll_v2);
        tvV2 = view.findViewById(R.id.v2_value);
        llV3 = view.findViewById(R.id.ll_v3);
        tvV3 = view.findViewById(R.id.v3_value);
        // The user is checked here because setupUI dereferences appUserDTO without a null check.
        if (appUserDTO != null) {
            final List<Enums.AppMenu> menu = appUserDTO.getAppMenu();
            // getInt returns 0 when the key is absent, so 0 is treated as "no task" and the normal
            // dashboard is built.
            if (getArguments() != null && getArguments().getInt("current_task") != 0) {
                // Offline consumers are hosted in R.id.container and every other user type in
                // R.id.online_container; the redirect replaces whatever occupies that container.
                int containerId = appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer ? R.id.container : R.id.online_container;
                // The stored int is mapped back to an enum through CurrentTask.valueOf; Offline
                // opens token entry, Online needs VendingOnMobileApp in the menu, and Alerts needs
                // AppIHDConnect, otherwise the normal dashboard is shown.
                Enums.CurrentTask task = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
                if (task == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(containerId);
                } else if (task == Enums.CurrentTask.Online && menu != null && menu.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    redirectToBuyTokenFragment(containerId);
                } else if (task == Enums.CurrentTask.Alerts && menu != null && menu.contains(Enums.AppMenu.AppIHDConnect)) {
                    redirectToIHDFragment(containerId);
                } else {
                    setupUI();
                }
            } else {
                setupUI();
            }
        } else {
            // The inflated view is still returned below, even though the activity is switched to
            // login.
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }
        return view;
    }


    private void setupUI(){
        // Re-reads the session on every call so a repeat call from readMeter picks up whatever the
        // session holds after the meter data was saved.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        if (consumerAppDTO != null) {
            // Caption and number are only overwritten when a description exists; otherwise the
            // layout's defaults stay.
            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                tvKNumber.setText(consumerAppDTO.servicePointNumber);
            }
            // Decides which of the two layouts below is used: the connected dashboard or the
            // "connect meter" panel.
            final boolean isConnected = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
            // A null status is treated like Active, so the status label is shown only for a known
            // non-active state.
            if(consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            }else {
                tvConnectionState.setVisibility(View.GONE);
            }
            lastAccountBalance = consumerAppDTO.lastAccountBalance;
            final int containerId;
            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
            // The secondary-consumer check reads the user type from BaseSessionActivity rather
            // than from appUserDTO. A type matching neither branch gets containerId 0, and
            // setListeners then attaches no navigation at all.
            if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                containerId = R.id.online_container;
            } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                containerId = R.id.container;
                llVerticalMenu.setVisibility(View.GONE);
            } else {
                containerId = 0;
            }
            // Supply source is shown only for version-1 general information; supply_source 0 shows
            // "Main Supply", and any other value, e.g. 1, shows "DG Supply".
            if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation.version == 1) {
                tvSupplySourceTypeValue.setText(consumerAppDTO.meterData.GeneralInformation.supply_source == 0 ? "Main Supply" : "DG Supply");
                tvSupplySourceType.setVisibility(View.VISIBLE);
                tvSupplySourceTypeValue.setVisibility(View.VISIBLE);
            } else {
                tvSupplySourceType.setVisibility(View.GONE);
                tvSupplySourceTypeValue.setVisibility(View.GONE);
            }
            // This runs before the connected branch below, which keeps llVerticalMenu hidden for
            // offline consumers.
            setMenu();

            if (isConnected) {
                rlConnectMeter.setVisibility(View.GONE);
                // displayAccountBalance also dismisses any progress message still on screen, e.g.
                // the one left from a meter read.
                displayAccountBalance();
                displayLastRechargeDetails();
                setListeners(containerId);
                if (appUserDTO.appUserType != Enums.AppUserType.OfflineConsumer) {
                    llVerticalMenu.setVisibility(View.VISIBLE);
                }
            } else {
                rlConnectMeter.setVisibility(View.VISIBLE);
                // Each setupUI call replaces the previous click listener on the same button, so
                // repeat calls do not stack handlers.
                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Handler is created on the main thread where onClick runs, so
                        // getMeterBalance also runs there, about one second after the tap.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMeterBalance();
                            }
                        }, 1000);
                        // The progress message appears at once, before the delayed read begins,
                        // and stays up until a later step dismisses it.
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    }
                });
                // Navigation is wired in the disconnected state too, so cards and the recharge
                // button still work without a live meter.
                setListeners(containerId);
            }
        }
    }

    /**
     * Attaches navigation to the alert, recharge, load, cost and voltage views; each click
     * replaces the fragment in containerId, tagged "dialog" and without adding to the back stack.
     */
    private void setListeners(final int containerId){
        // containerId 0 means an unrecognised user type; replacing into container 0 would fail, so
        // no listeners are set.
        if (containerId != 0) {

            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the IHD dashboard without arguments, unlike the three cards below,
                    // which target the AccountInfo screen.
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(containerId, new DashboardIHDFragment(), "dialog").commit();
                }
            });
            btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Always opens manual token entry, whichever of OfflineRecharge or
                    // VendingOnMobileApp made the button visible.
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(containerId, new ConsumerEnterTokenFragment(), "dialog").commit();
                }
            });
            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The enum's toString value travels as a string argument for
                    // DashboardIHDFragment to read back.
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    // set Fragment class Arguments
                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(containerId, ihdFragment, "dialog").commit();
                }
            });
            cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    // set Fragment class Arguments
                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(containerId, ihdFragment, "dialog").commit();
                }
            });
            cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    // set Fragment class Arguments
                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(containerId, ihdFragment, "dialog").commit();
                }
            });

        }
    }

    /**
     * Commits a replacement with no tag and no back-stack entry; commit is scheduled, so it takes
     * effect after onCreateView returns.
     */
    private void redirectToIHDFragment(int containerId){
        FragmentTransaction fTrx = getActivity().getSupportFragmentManager().beginTransaction();
        fTrx.replace(containerId, DashboardIHDFragment.newInstance());
        fTrx.commit();
    }

    private void redirectToEnterTokenFragment(int containerId) {
        FragmentTransaction fTrx = getActivity().getSupportFragmentManager().beginTransaction();
        fTrx.replace(containerId, ConsumerEnterTokenFragment.newInstance());
        fTrx.commit();
    }

    private void redirectToBuyTokenFragment(int containerId) {
        FragmentTransaction fTrx = getActivity().getSupportFragmentManager().beginTransaction();
        fTrx.replace(containerId, ConsumerOnlineRechargeFragment.newInstance());
        fTrx.commit();
    }

    /**
     * Shows the last-recharge block only when a successful recharge log exists for this
     * registration; otherwise its visibility is left as the layout sets it.
     */
    private void displayLastRechargeDetails(){
        ConsumerLastRechargeDTO consumerLastRechargeDTO = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if(consumerLastRechargeDTO != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            // The date is formatted using the supplier's own date-time pattern from the session.
            tvLastRechargeOn.setText(Utils.formatDateTime(consumerLastRechargeDTO.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(consumerLastRechargeDTO.Amount));
            tvCurrencyLastRecharge.setText(consumerLastRechargeDTO.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a null or empty menu nothing changes, so the cards and recharge button keep their
     * layout visibility.
     */
    private void setMenu() {
        final List<Enums.AppMenu> menu = appUserDTO.getAppMenu();
        if (menu != null && menu.size() > 0) {
            // Meter cards are filled only when the app talks BLE and the user has IHD access; in
            // every other case all four cards are hidden.
            if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE && menu.contains(Enums.AppMenu.AppIHDConnect)) {
                setMeterData();
            } else {
                cvEstCostPerHour.setVisibility(View.GONE);
                cvInstLoad.setVisibility(View.GONE);
                cvMeterAlerts.setVisibility(View.GONE);
                cvVoltageInfo.setVisibility(View.GONE);
            }
            // The recharge button needs either offline recharge or mobile vending rights; the
            // first match is enough.
            btnRecharge.setVisibility(menu.contains(Enums.AppMenu.OfflineRecharge) || menu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the cost, load, voltage and alert views from the meter data cached in the session. The
     * string "--" marks a missing reading and is shown as is, without formatting or unit.
     */
    private void setMeterData() {
        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.AccountInformation != null) {
            // When the cost is "--" the currency label is left untouched, so it may still show an
            // earlier currency or the layout default.
            if(!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {
                tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
            }else{
                tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
            }
        }
        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.ElectricalParameters != null) {
            if(!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                // Joins the formatted load and its unit with one space, e.g. a formatted value
                // "1.25" and unit "kW" give "1.25 kW".
                tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
            } else {
                tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
            }
            // V1 is always shown, while the V2 and V3 rows are hidden whenever their text contains
            // "--" anywhere, e.g. for a single-phase meter that reports no second or third phase.
            tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());
            if(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--")){
                llV2.setVisibility(View.GONE);
            }else {
                llV2.setVisibility(View.VISIBLE);
                tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
            }
            if(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--")){
                llV3.setVisibility(View.GONE);
            }else {
                llV3.setVisibility(View.VISIBLE);
                tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
            }
        }
        // Active events are looked up by meter number, not by registration id like the recharge
        // log.
        MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
        if (meterEventsTable != null) {
            // The events table keeps event ids as comma-separated text, which Shared.getMeterEvent
            // turns into a list.
            final List<Enums.Event> lstActiveMeterEvents = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            if (lstActiveMeterEvents != null && lstActiveMeterEvents.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale, e.g.
                // 3 events show "3" with the alert icon visible.
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", lstActiveMeterEvents.size()));
            } else {
                // An empty list and a missing table both end in a hidden icon and a count of "0".
                ivAlertSign.setVisibility(View.GONE);
                tvMeterAlertCount.setText("0");
            }
        } else {
            ivAlertSign.setVisibility(View.GONE);
            tvMeterAlertCount.setText("0");
        }
    }

    /**
     * Does nothing when the fragment is detached, since mListener is then null.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive interaction events, rather than
        // failing later at the first onButtonPressed call.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the detached activity be collected and stops events from
        // reaching it.
        mListener = null;
    }

    private void displayAccountBalance(){
        // Reloads the session so the balance reflects what was stored after the last read, then
        // closes the progress message left from the connect flow.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        lastAccountBalance = consumerAppDTO.lastAccountBalance;
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Bluetooth needs a stored MAC of the last connected meter and prompts to connect without one.
     * BLE starts a scan whose results arrive in bleScanCallback. Other types do nothing.
     * An exception closes the progress message and shows an error.
     */
    private void getMeterBalance(){
        try {
            final Enums.CommunicationType communicationType = AppController.GetCommunicationType();
            switch (communicationType) {
                case Bluetooth:
                    MeterConnectionInfoTable table = AppController.GetLastConnectedMeterInformation();
                    if (table != null && table.getDeviceMacID() != null && !table.getDeviceMacID().isEmpty()) {
                        // The dialog is created here and handed to the helper; makeConnection
                        // receives the stored MAC and the GetAccountBalance task passed as its
                        // ordinal.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, null, table.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                    } else {
                        // With no stored MAC the user is asked to connect a device instead of
                        // starting a connection.
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                    break;
                case BLE:
                    // Scans for the IHD advertisement of this meter number; results and status
                    // messages arrive in bleScanCallback. An unknown supply type makes valueOf
                    // throw, which the catch below reports as an error.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
        }
    }

    /**
     * Handles BLE scan progress and results; on a result it builds a communication helper for the
     * found device and hands it to readMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean showButton) {
            // Empty or null messages are ignored; messages without progress are shown as plain
            // alerts.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    // Matched by exact equality with the resource text, so the scanner must send
                    // that same string for this branch to be taken.
                    if(message.equals(getString(R.string.progress_authenticating_ble_meter))){
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                // Cancelling authentication clears the shared GATT flag and
                                // switches the progress text to the retry message rather than
                                // closing it.
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                            }
                        }, null, false);
                    }
                    else {
                        // A cancel label is offered only when showButton is true; its action
                        // closes the progress and stops any running scan.
                        String cancelMessage = showButton ? getString(R.string.cancel) : null;
                        Shared.showProgressMessage(getContext(), message, null, cancelMessage, false,
                                null, new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.dismissProgressMessage(getContext());
                                        if (bleInitializer != null)
                                            bleInitializer.forceStopScan();
                                    }
                                }, false);
                    }

                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object Data) {
            try {
                // A cast failure here is caught below and shown as a generic error.
                final BLEScanResponse response = (BLEScanResponse) Data;
                // Passes the session's request id, encrypted BLE key and protocol with the found
                // device; isIHD from the scan result is forwarded unchanged.
                Common.GetCommunicationHelper(response.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean showProgress, boolean showButton) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (showProgress) {
                                // This nested callback uses the activity as context, while the
                                // outer one uses getContext().
                                Shared.showProgressMessage(getActivity(), message, showButton);
                            } else {
                                Shared.showAlertDialog(getActivity(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object Data) {
                        // A null helper means no connection was made, and nothing further happens.
                        if(Data != null) {
                            readMeter((CommunicationHelper) Data);
                        }
                    }
                }, response.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Reads all DLMS data through the given helper and saves it; success rebuilds the screen and
     * shows a prompt that matches the reading status.
     */
    private void readMeter(final CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    final IHDMasterMeterData meterData = (IHDMasterMeterData) o;
                    // Saved before setupUI runs, so the rebuilt screen can show the new reading.
                    Shared.saveIHDData(meterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    setupUI();
                    Timber.v("Reading Status in ConsumerDefaultTabElectricityCreditFragment :%s", meterData.ReadingStatus);
                    // Success and partial reads both get a success prompt with different texts;
                    // Failure gets an error prompt, and any other status gets none.
                    if (meterData.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (meterData.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (meterData.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }

            @Override
            public void log(String s) {
                Timber.v(s);
                // Each log line from the read replaces the text of the progress message, so the
                // user sees each step as it happens.
                Shared.showProgressMessage(getContext(), s);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Maps the error code and raw message to display text before showing it.
                errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }
        });
    }


    /**
     * The host activity must implement this; onAttach throws otherwise, and onButtonPressed passes
     * its uri string through unchanged.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
