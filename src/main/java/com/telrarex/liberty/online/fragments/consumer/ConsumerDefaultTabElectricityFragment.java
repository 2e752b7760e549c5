/*
 * Shows the logged-in consumer's electricity tab. When the view is created it either forwards to
 * the token-entry, online-recharge or IHD dashboard fragment, or it builds the dashboard through
 * setupUI. The forward target comes from the "current_task" argument and the user's allowed menus.
 * setupUI fills the service point, connection state, supply source and menu-driven cards from the
 * session's ConsumerAppDTO. It then shows the balance and last recharge when a last connected
 * device is recorded, or offers a connect button that reads the meter over classic Bluetooth or a
 * BLE scan. A successful BLE read saves the data and runs setupUI again, which re-reads appUserDTO
 * and consumerAppDTO from BaseSessionActivity; all handlers share these two fields.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.LoginConsumerActivitySumo;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsumerDefaultTabElectricityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerDefaultTabElectricityFragment extends Fragment {
    /**
     * Scans for the meter over BLE to read IHD data.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Logged-in user from BaseSessionActivity; when it is null, onCreateView sends the user to the
     * consumer login screen instead of building the dashboard.
     */
    private AppUserDTO appUserDTO = null;
    /**
     * Default consumer session of appUserDTO. It supplies the meter number, registration id, BLE
     * key, currency and cached meter data that every display and read step uses.
     */
    private ConsumerAppDTO consumerAppDTO = null;
    /**
     * Balance string copied from the session; displayAccountBalance treats null, empty or any
     * value containing "--" as unavailable.
     */
    private String lastAccountBalance;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so onButtonPressed only
     * forwards while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    private Button btnRecharge;
    private RelativeLayout rlLastRecharge;
    private RelativeLayout rlConnectMeter;
    private TextView tvConnectionState;
    private TextView tvSupplySourceType;
    private TextView tvSupplySourceTypeValue;
    private TextView tvCaptionKNumber;
    private TextView tvKNumber;

    private LinearLayout llVerticalMenu;
    private TextView tvBalance;
    private TextView tvCurrencyBalance;

    private TextView tvEstDaysLeft;
    private TextView tvEstCostPerHour;
    private TextView tvCurrencyCostPerHour;
    /**
     * setMenu hides these cards unless the communication type is BLE and the AppIHDConnect menu is
     * allowed. With a non-zero container id, setListeners makes each of them open the IHD
     * dashboard.
     */
    private RelativeLayout cvEstDaysLeft;
    private RelativeLayout cvEstCostPerHour;
    private TextView tvLastRechargeOn;
    private TextView tvLastRechargeAmount;
    private TextView tvCurrencyLastRecharge;
    private Button btnConnectDevice;

    private RelativeLayout cvInstLoad;
    private TextView tvInstLoad;
    private ImageView ivAlertSign;
    private TextView tvMeterAlertCount;
    private RelativeLayout cvMeterAlerts;
    private RelativeLayout cvVoltageInfo;
    private TextView tvV1;
    /**
     * Rows for the second and third voltage; setMeterData hides each one when its value contains
     * "--".
     */
    private LinearLayout llV2;
    private TextView tvV2;
    private LinearLayout llV3;
    private TextView tvV3;

    /**
     * Created fresh on every setupUI call and used only by getMeterBalance for the classic
     * Bluetooth balance read.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;

    public ConsumerDefaultTabElectricityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerDefaultTabElectricityFragment.
     */
    public static ConsumerDefaultTabElectricityFragment newInstance() {
        // No arguments are set here, so unless a caller adds a "current_task" int to the
        // arguments, onCreateView skips every redirect and builds the dashboard.
        ConsumerDefaultTabElectricityFragment fragment = new ConsumerDefaultTabElectricityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu; onCreateOptionsMenu adds no items of
        // its own.
        setHasOptionsMenu(true);

        // User and default session are loaded before the view exists, because onCreateView picks
        // between redirect, dashboard and login from them.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null)
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_default_tab_electricity, container, false);

        // Every view is bound before any branch below, because setupUI, setMenu, setMeterData and
        // the listeners use these fields directly.
        btnRecharge = (Button) view.findViewById(R.id.btn_recharge);
        tvConnectionState = view.findViewById(R.id.tvConnectionState);
        tvCaptionKNumber = view.findViewById(R.id.tvCaptionServicePointNo);
        tvKNumber = view.findViewById(R.id.tvServicePointNo);
        tvCurrencyBalance = view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = view.findViewById(R.id.tvBalance);
        tvSupplySourceType = view.findViewById(R.id.tvSourceSupplyType);
        tvSupplySourceTypeValue = view.findViewById(R.id.tvSourceSupplyTypeValue);

        cvEstDaysLeft = view.findViewById(R.id.rl_account);
        cvEstCostPerHour = view.findViewById(R.id.rl_cost_info);
        tvEstDaysLeft = view.findViewById(R.id.tv_est_days_left);
        tvEstCostPerHour = view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerHour = view.findViewById(R.id.tv_cost_unit);
        tvLastRechargeOn = view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = view.findViewById(R.id.tvLastRechargeCurrency);

        rlLastRecharge = view.findViewById(R.id.rl_last_recharge);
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

        if (appUserDTO != null) {
            List<Enums.AppMenu> lstAllowedMenus = appUserDTO.getAppMenu();
            int nCurrentTask = 0;
            // A missing argument bundle and a stored 0 both leave nCurrentTask at 0. That skips
            // every redirect and builds the normal dashboard.
            if (getArguments() != null && getArguments().getInt("current_task") != 0)
                nCurrentTask = getArguments().getInt("current_task");

            if (nCurrentTask != 0) {
                // The enum is looked up from the same int again. Offline consumers host the next
                // fragment in R.id.container and every other user type in R.id.online_container.
                Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
                int containerId = appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer ? R.id.container : R.id.online_container;

                // Offline redirects with no menu check, Online needs VendingOnMobileApp and Alerts
                // needs AppIHDConnect. Example: current_task Online with a menu list lacking
                // VendingOnMobileApp fails all three tests, so setupUI builds the dashboard
                // instead.
                if (currentTask == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(containerId);
                    // Returning early leaves this inflated view unpopulated, because the
                    // replacement fragment takes over the container.
                    return view;
                } else if (currentTask == Enums.CurrentTask.Online &&
                        lstAllowedMenus != null &&
                        lstAllowedMenus.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    redirectToBuyTokenFragment(containerId);
                    return view;
                } else if (currentTask == Enums.CurrentTask.Alerts &&
                        lstAllowedMenus != null &&
                        lstAllowedMenus.contains(Enums.AppMenu.AppIHDConnect)) {
                    redirectToIHDFragment(containerId);
                    return view;
                }
            }
            // Reached when no task was given or the task was not permitted by the allowed menus.
            setupUI();
        } else {
            //Let's show user the login page.
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }

        return view;
    }

    /**
     * Forwards a string to the host activity; it does nothing once the fragment is detached and
     * mListener is null.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host must implement OnFragmentInteractionListener; attaching to any other context
        // throws a RuntimeException right away.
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
        mListener = null;
    }

    /**
     * Each redirect helper replaces whatever occupies containerID with a fresh fragment and
     * commits at once. requireNonNull throws if the fragment is no longer attached to an activity.
     */
    private void redirectToBuyTokenFragment(int containerID) {
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        ConsumerOnlineRechargeFragment consumerOnlineRechargeFragment = ConsumerOnlineRechargeFragment.newInstance();

        ft.replace(containerID, consumerOnlineRechargeFragment);
        ft.commit();
    }

    /**
     * Opens the token-entry screen; onCreateView uses it for the Offline task.
     */
    private void redirectToEnterTokenFragment(int containerID) {
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        ConsumerEnterTokenFragment consumerEnterTokenFragment = ConsumerEnterTokenFragment.newInstance();

        ft.replace(containerID, consumerEnterTokenFragment);
        ft.commit();
    }

    /**
     * Opens the IHD dashboard without arguments, unlike the card handlers that pass a target page;
     * onCreateView uses it for the Alerts task.
     */
    private void redirectToIHDFragment(int containerID) {
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        DashboardIHDFragment dashboardIHDFragment = DashboardIHDFragment.newInstance();

        ft.replace(containerID, dashboardIHDFragment);
        ft.commit();
    }

    /**
     * Re-reads the session so the balance shown is whatever was last stored, then shows it with
     * the balance currency. The string is parsed with Double.valueOf, so a non-numeric value that
     * passes the "--" test throws NumberFormatException.
     */
    private void displayAccountBalance() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();

        lastAccountBalance = consumerAppDTO.lastAccountBalance;
        // The threshold is stored per registration id. Shared.IsLowCredit compares it with the
        // parsed balance, also taking the vend currency mode and currency multiplier into account.
        Double doubleLastAccountBalThresholdAmount = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);

        if (lastAccountBalance != null && !lastAccountBalance.isEmpty() && !lastAccountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(lastAccountBalance));

            if (Shared.IsLowCredit(doubleLastAccountBalThresholdAmount, Double.valueOf(lastAccountBalance), consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier)) {
                // Low credit gives both the balance and its currency symbol the same fixed colour.
                tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
                tvBalance.setTextColor(Color.parseColor("#D10429"));
            }

            String strCurrency = consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
            tvCurrencyBalance.setText(strCurrency);
        } else {
            // An unavailable balance hides only the currency symbol; tvBalance keeps whatever text
            // the layout or an earlier call gave it.
            tvCurrencyBalance.setVisibility(View.GONE);
        }

        // Closes any progress message that is showing, including one left up before setupUI runs
        // after a meter read.
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Shows the date, amount and currency of the last successful recharge logged for this
     * registration, with the date in the supplier's format. When no recharge is logged, the
     * section keeps its layout visibility.
     */
    private void displayLastRechargeDetails() {
        ConsumerLastRechargeDTO consumerLastRechargeDTO = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if (consumerLastRechargeDTO != null) {
            //Have to show the data.
            rlLastRecharge.setVisibility(View.VISIBLE);
            tvLastRechargeOn.setText(Utils.formatDateTime(consumerLastRechargeDTO.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(consumerLastRechargeDTO.Amount));
            tvCurrencyLastRecharge.setText(consumerLastRechargeDTO.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Builds the dashboard from the current session. It runs from onCreateView and again after
     * each successful BLE meter read, so it re-reads the user and session first rather than
     * trusting the fields.
     */
    private void setupUI() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();

        if (consumerAppDTO != null) {
            final int containerID;
            // The caption and number are replaced only when a service point description exists;
            // otherwise the layout's own text stays.
            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                tvKNumber.setText(consumerAppDTO.servicePointNumber);
            }
            // The connection state label shows only for a known status other than Active; a null
            // status is hidden, as Active is.
            if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            } else {
                tvConnectionState.setVisibility(View.GONE);
            }

            // Whether a device was last connected for this registration decides, further down,
            // between showing the balance and offering the connect button.
            boolean isLastConnectedDeviceExist = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
            lastAccountBalance = consumerAppDTO.lastAccountBalance;

            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

            // Picks the host container for the click handlers. Registered consumers, or a
            // secondary user type reported by the activity, get online_container. Offline
            // consumers get container and have the vertical menu hidden, though it is shown again
            // if a last device exists. Any other type gets 0, so setListeners attaches nothing.
            if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                containerID = R.id.online_container;
            } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                containerID = R.id.container;
                llVerticalMenu.setVisibility(View.GONE);
            } else {
                containerID = 0;
            }

            // Supply source is shown only for general information version 1: supply_source 0 reads
            // "Main Supply" and any other value "DG Supply". With no data or another version, both
            // labels are hidden.
            if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null &&
                    consumerAppDTO.meterData.GeneralInformation.version.shortValue() == 1) {
                tvSupplySourceTypeValue.setText(consumerAppDTO.meterData.GeneralInformation.supply_source == 0 ? "Main Supply" : "DG Supply");
            } else {
                tvSupplySourceType.setVisibility(View.GONE);
                tvSupplySourceTypeValue.setVisibility(View.GONE);
            }

            // setMenu reads appUserDTO, which was refreshed at the top of this method.
            setMenu();

            // With a known device, the cached balance and last recharge show at once. Without one,
            // the connect card appears and the balance waits for a meter read.
            if (isLastConnectedDeviceExist) {
                rlConnectMeter.setVisibility(View.GONE);
                displayAccountBalance();
                displayLastRechargeDetails();
                setListeners(containerID);
                llVerticalMenu.setVisibility(View.VISIBLE);
            } else {
                tvCurrencyBalance.setVisibility(View.GONE);
                rlConnectMeter.setVisibility(View.VISIBLE);
                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Handler is created on the main thread inside the click callback, so
                        // the read starts there one second after the tap. The progress message is
                        // shown right after posting, covering that delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMeterBalance();
                            }
                        }, 1000);

                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    }
                });
                // Listeners are attached in both branches, so the cards and recharge button work
                // before any device has been connected.
                setListeners(containerID);
            }
        }
    }

    /**
     * Attaches click handlers that replace the fragment in containerID, each tagged "dialog"; a
     * containerID of 0 skips them all. Four cards open DashboardIHDFragment with
     * TARGET_FRAGMENT_ID set to AccountInfo. The alerts card opens it without arguments, and the
     * recharge button opens token entry.
     */
    private void setListeners(final int containerID) {
        if (containerID != 0) {
            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    // No arguments are set, so the dashboard gets no target page, unlike the four
                    // account-info cards below.
                    Fragment dialogFragment = new DashboardIHDFragment();
                    ft.replace(containerID, dialogFragment, "dialog").commit();
                }
            });

            btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    // Whichever of OfflineRecharge or VendingOnMobileApp made the button visible,
                    // this click opens the token-entry screen.
                    Fragment dialogFragment = new ConsumerEnterTokenFragment();
                    ft.replace(containerID, dialogFragment, "dialog").commit();
                }
            });

            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The target page is passed as the enum's name string under the
                    // TARGET_FRAGMENT_ID key.
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());

                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(containerID, ihdFragment, "dialog").commit();
                }
            });

            cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());

                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(containerID, ihdFragment, "dialog").commit();
                }
            });

            cvEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());

                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(containerID, ihdFragment, "dialog").commit();
                }
            });

            cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());

                    Fragment ihdFragment = new DashboardIHDFragment();
                    ihdFragment.setArguments(args);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(containerID, ihdFragment, "dialog").commit();
                }
            });

        }
    }

    /**
     * Fills the meter cards through setMeterData only when the communication type is BLE and
     * AppIHDConnect is allowed; otherwise all five cards are hidden. A null or empty menu list
     * changes nothing, so the layout's visibility stays as it is.
     */
    private void setMenu() {
        List<Enums.AppMenu> lstAllowedMenus = appUserDTO.getAppMenu();
        if (lstAllowedMenus != null) {
            if (lstAllowedMenus.size() > 0) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE && lstAllowedMenus.contains(Enums.AppMenu.AppIHDConnect)) {
                    setMeterData();
                } else {
                    cvEstDaysLeft.setVisibility(View.GONE);
                    cvEstCostPerHour.setVisibility(View.GONE);
                    cvInstLoad.setVisibility(View.GONE);
                    cvMeterAlerts.setVisibility(View.GONE);
                    cvVoltageInfo.setVisibility(View.GONE);
                }

                // The recharge button starts hidden and is shown only if OfflineRecharge or
                // VendingOnMobileApp is allowed.
                btnRecharge.setVisibility(View.GONE);
                if (lstAllowedMenus.contains(Enums.AppMenu.OfflineRecharge) ||
                        lstAllowedMenus.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    btnRecharge.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Receives progress text and the scan result from BLEInitializer. A found device becomes a
     * CommunicationHelper built from the session's request id, encrypted BLE key and protocol, and
     * that helper goes on to readMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(final String message, boolean showProgressBar, boolean canCancelProgressBar) {
            // Empty messages are ignored; showProgressBar chooses a progress dialog over a plain
            // alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressBar) {
                    String strBtnCancel = null;
                    // A cancel button is offered only when the notifier allows cancelling.
                    // Pressing it closes the dialog and stops the scan.
                    if (canCancelProgressBar)
                        strBtnCancel = getString(R.string.cancel);

                    Shared.showProgressMessage(
                            getContext(),
                            message,
                            null,
                            strBtnCancel,
                            false,
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    // Stopping the scan is skipped when no BLEInitializer has been
                                    // created.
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
        public void OnResponseReceived(Object response) {
            try {
                // A failed cast, or any exception while building the helper, is caught below and
                // shown as a generic try-again error.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;

                Common.GetCommunicationHelper(bleScanResponse.device, getContext(),
                        consumerAppDTO.appRequestId,
                        consumerAppDTO.encryptedBleKey,
                        consumerAppDTO.bluetoothProtocol,
                        0, getActivity(), new
                                IResponseCallback() {
                                    @Override
                                    public void OnNotify(String message, boolean showProgressBar, boolean canCancelProgressBar) {
                                        if (!Shared.isNullOrEmpty(message)) {
                                            if (showProgressBar) {
                                                Shared.showProgressMessage(getActivity(), message, canCancelProgressBar);
                                            } else {
                                                Shared.showAlertDialog(getActivity(), message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnResponseReceived(Object response) {
                                        // A null helper triggers no read.
                                        if (response != null) {
                                            readMeter((CommunicationHelper) response);
                                        }
                                    }
                                }, bleScanResponse.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Starts a balance read over the configured channel. Classic Bluetooth needs a remembered MAC
     * address and hands the read to bluetoothCommunicationHelper; without an address the user is
     * asked to connect a device. BLE starts a scan for the meter number, and its results arrive in
     * bleScanCallback. Other communication types do nothing.
     */
    private void getMeterBalance() {
        try {
            switch (AppController.GetCommunicationType()) {
                case Bluetooth:
                    MeterConnectionInfoTable lastConnectionInfo = AppController.GetLastConnectedMeterInformation();
                    if (lastConnectionInfo != null && lastConnectionInfo.getDeviceMacID() != null && !lastConnectionInfo.getDeviceMacID().isEmpty()) {
                        // The non-cancellable dialog is set before makeConnection, which receives
                        // the GetAccountBalance task as its ordinal.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, null, lastConnectionInfo.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));

                    } else {
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                    break;

                case BLE:
                    // Kept in a field so the scan dialog's cancel action can call forceStopScan on
                    // it.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this,
                            bleScanCallback,
                            ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                    break;
            }
        } catch (Exception e) {
            // Any failure closes the progress message shown by the click handler and shows a
            // try-again error.
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
        }
    }

    /**
     * Reads all DLMS data through the connected helper. Log updates replace the progress text and
     * errors show an error prompt. Read data is saved for this registration and meter, then
     * setupUI redraws the tab and a prompt reports a full, partial or failed reading.
     */
    private void readMeter(CommunicationHelper helper) {
        helper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String status) {
                Timber.v(status);
                Shared.showProgressMessage(getContext(), status);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorDetails) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorDetails);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                // With null data, none of the saving, redrawing or prompting below runs.
                if (data != null) {
                    //Save read data to db.
                    IHDMasterMeterData meterData = (IHDMasterMeterData) data;
                    // Saving comes before the progress message is closed and setupUI redraws, so
                    // the reading is stored first.
                    Shared.saveIHDData(meterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    setupUI();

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
     * Fills the meter cards from the session's cached meter data. A value of "--" marks it as
     * unavailable and is shown as is, without formatting, unit or currency.
     */
    private void setMeterData() {
        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.AccountInformation != null) {
            tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());
            // Example: a cost of "--" is written straight to the label and the currency label
            // keeps its earlier text. Any other value is formatted by Utils.getValueForDisplay,
            // with the balance currency beside it.
            if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {
                tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
            } else {
                tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
            }
        }

        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.ElectricalParameters != null) {
            if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                // Load is shown as the formatted value, a space, then the load unit from the same
                // parameters.
                tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
            } else {
                tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
            }

            tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());
            // Voltage 1 is set with no check; phases 2 and 3 are hidden when their text contains
            // "--" and shown otherwise.
            if (consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--")) {
                llV2.setVisibility(View.GONE);
            } else {
                llV2.setVisibility(View.VISIBLE);
                tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
            }
            if (consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--")) {
                llV3.setVisibility(View.GONE);
            } else {
                llV3.setVisibility(View.VISIBLE);
                tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
            }

        }


        // The alert count comes from the active events stored for this meter. The CSV of event ids
        // becomes a list, and a non-empty list shows the alert sign with its size, so three events
        // show "3". A missing table or empty list hides the sign and shows "0".
        MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
        if (meterEventsTable != null) {
            List<Enums.Event> meterEvents = null;
            meterEvents = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            if (meterEvents != null && meterEvents.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the count in Western digits whatever the device locale.
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", meterEvents.size()));
            } else {
                ivAlertSign.setVisibility(View.GONE);
                tvMeterAlertCount.setText("0");
            }
        } else {
            ivAlertSign.setVisibility(View.GONE);
            tvMeterAlertCount.setText("0");
        }


    }
}
