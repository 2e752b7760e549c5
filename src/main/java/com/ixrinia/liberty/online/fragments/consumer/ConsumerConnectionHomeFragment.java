/*
 * Shows the home screen for the logged-in consumer's default connection: its status, name, supply
 * icon, account balance, last recharge, menu shortcuts and, for BLE users with the IHD menu, live
 * meter tiles. onCreateView binds the views and either draws the screen through setupUI or, when a
 * "current_task" argument is set, replaces the container with another fragment. setupUI is the
 * shared redraw path. It runs from onCreateView, from onResume and again after a meter read. When
 * no device is recorded as connected, it offers a connect button that leads to getMeterBalance.
 * That method uses Bluetooth through BluetoothCommunicationHelper or BLE through BLEInitializer.
 * On the BLE path, bleScanCallback turns a scan result into a CommunicationHelper, and readMeter
 * saves the reading. The appUserDTO and consumerAppDTO fields are reloaded by several methods and
 * read by these callbacks when they fire. The host activity must implement
 * OnFragmentInteractionListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.ixrinia.liberty.online.fragments.ihd.UsageHistoryIHDFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerConnectionHomeFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; used only to pass a title or tag up to the host
     * activity.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Session data cached from BaseSessionActivity and reloaded at onCreateView, onResume and in
     * the display helpers; setupUI and the callbacks read whichever value was stored last.
     */
    private AppUserDTO appUserDTO;
    /**
     * Taken from appUserDTO.getDefaultConsumerSession() in setupUI and the display helpers;
     * displayLastRechargeDetails, setMeterData and the BLE callbacks rely on it already being set.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Replaced with a new instance on every setupUI call, so getMeterBalance always works with the
     * helper from the most recent redraw.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private TextView tvConnectionState, tvCurrencyBalance, tvBalance, tvLastRechargeOn, tvLastRechargeAmount,
            tvCurrencyLastRecharge, tvConnectionName, tvEstDaysLeft, tvEstCostPerHour, tvCurrencyCostPerHour,
            tvInstLoad, tvMeterAlertCount, tvV1, tvV2, tvV3;
    private ImageView ivSupplyType, ivAlertSign;
    private RelativeLayout rlConnectMeter, rlLastRecharge, cvInstLoad, cvMeterAlerts, cvVoltageInfo,
            cvEstDaysLeft, cvEstCostPerHour;
    private LinearLayout llConnectionName, llVerticalMenu, llEnterToken, llHistory, llV2, llV3,
            llUsage;
    /**
     * Raw balance text from the session; a value containing "--" is treated as unavailable and not
     * shown.
     */
    private String lastAccountBalance;
    private Button btnConnectDevice;
    /**
     * Stays null until the BLE branch of getMeterBalance creates it, which is why the scan cancel
     * action checks for null before stopping the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Original text colours captured in onCreateView, so the low-credit red can be undone when the
     * balance recovers.
     */
    private ColorStateList defaultCurrencyBalanceColors, defaultBalanceColors;

    public ConsumerConnectionHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments, so onCreateView finds getArguments() null and goes
     * straight to setupUI.
     */
    public static ConsumerConnectionHomeFragment newInstance() {
        return new ConsumerConnectionHomeFragment();
    }

    /**
     * Reloads the session and shows the balance only when the stored text is non-null, non-empty
     * and free of "--"; in that case it must parse as a Double for the low-credit check. In either
     * branch any open progress message is closed at the end.
     */
    private void displayAccountBalance() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        lastAccountBalance = consumerAppDTO.lastAccountBalance;
        // The low-credit threshold is stored per app registration, so each connection can have its
        // own limit.
        Double lowCreditAmount = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);
        if (lastAccountBalance != null && !lastAccountBalance.isEmpty() && !lastAccountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(lastAccountBalance));
            // In low credit, both the symbol and the amount turn red. Otherwise they return to
            // the default colour.
            if (Shared.IsLowCredit(lowCreditAmount, Double.valueOf(lastAccountBalance), consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier)) {
                tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
                tvBalance.setTextColor(Color.parseColor("#D10429"));
            } else {
                tvCurrencyBalance.setTextColor(defaultCurrencyBalanceColors);
                tvBalance.setTextColor(defaultBalanceColors);
            }
            // The currency symbol comes from the session's MeterBalance currency and is set after
            // colouring, so the symbol and the amount always match in colour.
            tvCurrencyBalance.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));

        } else {
            tvCurrencyBalance.setVisibility(View.GONE);
        }
        // Closing the progress message here covers the connect flow, which opened one before
        // reading the balance.
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Overwrites the name only when the session has a non-empty one; otherwise the view keeps
     * whatever text it already had.
     */
    private void displayConnectionName() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        if (!Shared.isNullOrEmpty(consumerAppDTO.connectionName))
            tvConnectionName.setText(consumerAppDTO.connectionName);
    }

    /**
     * Uses the consumerAppDTO field set by the caller. The panel is shown only when a successful
     * recharge log exists for this registration, with the date formatted using the supplier's
     * date-time pattern.
     */
    private void displayLastRechargeDetails() {
        ConsumerLastRechargeDTO consumerLastRechargeDTO = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if (consumerLastRechargeDTO != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            tvLastRechargeOn.setText(Utils.formatDateTime(consumerLastRechargeDTO.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(consumerLastRechargeDTO.Amount));
            tvCurrencyLastRecharge.setText(consumerLastRechargeDTO.Currency);
        } else
            rlLastRecharge.setVisibility(View.GONE);
    }

    /**
     * Maps the three known supply types to their icons; any other value returns without touching
     * the current image.
     */
    private void displaySupplyType(ApiEnums.SupplyType type) {
        switch (type) {
            case Electricity:
                ivSupplyType.setImageResource(R.drawable.ux_electricity);
                return;
            case Heat:
                ivSupplyType.setImageResource(R.drawable.ic_heat);
                return;
            case Gas:
                ivSupplyType.setImageResource(R.drawable.ux_gas);
                return;
        }
    }

    /**
     * Branches on the configured communication type. Bluetooth needs the MAC address of the last
     * connected meter; when it has one, it starts a connection for the GetAccountBalance task. BLE
     * starts an IHD scan for this meter and reports through bleScanCallback. Any other type does
     * nothing.
     */
    private void getMeterBalance() {
        try {
            switch (AppController.GetCommunicationType()) {
                case Bluetooth:
                    final MeterConnectionInfoTable lastMeterConnectionInfo = AppController.GetLastConnectedMeterInformation();
                    if (lastMeterConnectionInfo != null && lastMeterConnectionInfo.getDeviceMacID() != null && !lastMeterConnectionInfo.getDeviceMacID().isEmpty()) {
                        // The non-cancellable dialog is stored on the helper before
                        // makeConnection, so it is in place when the connection starts.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // The task is passed as the enum ordinal, so reordering
                        // Enums.FreedomTaskType changes the number the helper receives.
                        bluetoothCommunicationHelper.makeConnection(null, null, lastMeterConnectionInfo.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                        return;
                    }
                    // With no stored MAC address, the user is asked to connect a device rather
                    // than a connection being attempted.
                    Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    return;
                case BLE:
                    // SupplyType.valueOf throws IllegalArgumentException for a name outside the
                    // enum; that exception lands in the catch below and ends in the error prompt.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                    return;
                default:
                    return;
            }

        } catch (Exception ex) {
            // Exceptions are printed and not rethrown. Any progress message already shown by the
            // caller is closed and an error is shown.
            ex.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.displayErrorPrompt(getContext(), getString(R.string.error_try_again));
        }
    }

    /**
     * Requests a full DLMS read. On a non-null result it saves the IHD data under this
     * registration, user type and meter number, closes the progress message and redraws the
     * screen, then shows a prompt that depends on ReadingStatus. A null result is ignored.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    IHDMasterMeterData iHDMasterMeterData = (IHDMasterMeterData) data;
                    Shared.saveIHDData(iHDMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    // The redraw happens after the save and before the prompt, so the screen is
                    // already updated when the success or failure message appears.
                    setupUI();
                    if (iHDMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (iHDMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (iHDMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }

                }

            }

            @Override
            public void onError(Enums.CommunicationErrorCodes error, String exception) {
                // The error code and the exception text are turned into one user-facing message.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), error, exception);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            // Each step reported by the helper is logged at verbose level and also shown as the
            // current progress text, so the user sees the read advance.
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }
        });
    }

    /**
     * Forwards the tag to the host; does nothing once the fragment is detached.
     */
    public void onButtonPressed(String tag) {
        if (mListener != null) {
            mListener.onFragmentInteraction(tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called; the override below only delegates to the
        // superclass and adds no items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_consumer_connection_home, container, false);
        // The home title is reported to the host before any redirect below, so it is sent even
        // when another fragment replaces this one.
        if (this.mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_home));
        }
        llConnectionName = (LinearLayout) view.findViewById(R.id.ll_connection);
        tvConnectionName = (TextView) view.findViewById(R.id.tvConnectionName);
        ivSupplyType = (ImageView) view.findViewById(R.id.iv_supply_type);
        tvConnectionState = (TextView) view.findViewById(R.id.tvConnectionState);
        tvCurrencyBalance = (TextView) view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = (TextView) view.findViewById(R.id.tvBalance);
        // Captured right after binding and before any display call can recolour the balance.
        defaultCurrencyBalanceColors = tvCurrencyBalance.getTextColors();
        defaultBalanceColors = tvBalance.getTextColors();
        cvEstDaysLeft = (RelativeLayout) view.findViewById(R.id.rl_account);
        cvEstCostPerHour = (RelativeLayout) view.findViewById(R.id.rl_cost_info);
        tvEstDaysLeft = (TextView) view.findViewById(R.id.tv_est_days_left);
        tvEstCostPerHour = (TextView) view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerHour = (TextView) view.findViewById(R.id.tv_cost_unit);
        tvLastRechargeOn = (TextView) view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = (TextView) view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = (TextView) view.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = (RelativeLayout) view.findViewById(R.id.rl_last_recharge);
        llVerticalMenu = (LinearLayout) view.findViewById(R.id.vertical_menu);
        rlConnectMeter = (RelativeLayout) view.findViewById(R.id.rl_connect_meter);
        btnConnectDevice = (Button) view.findViewById(R.id.btn_connect_device);

        cvInstLoad = (RelativeLayout) view.findViewById(R.id.rl_electric_info);
        tvInstLoad = (TextView) view.findViewById(R.id.tv_inst_load);

        ivAlertSign = (ImageView) view.findViewById(R.id.iv_alert);
        tvMeterAlertCount = (TextView) view.findViewById(R.id.tv_alert_count);
        cvMeterAlerts = (RelativeLayout) view.findViewById(R.id.rl_alert_info);

        cvVoltageInfo = (RelativeLayout) view.findViewById(R.id.rl_voltage);
        tvV1 = (TextView) view.findViewById(R.id.v1_value);
        llV2 = (LinearLayout) view.findViewById(R.id.ll_v2);
        tvV2 = (TextView) view.findViewById(R.id.v2_value);
        llV3 = (LinearLayout) view.findViewById(R.id.ll_v3);
        tvV3 = (TextView) view.findViewById(R.id.v3_value);


        llEnterToken = (LinearLayout) view.findViewById(R.id.ll_enter_token);
        llHistory = (LinearLayout) view.findViewById(R.id.ll_history);
        llUsage = (LinearLayout) view.findViewById(R.id.ll_usage_history);

        // Without a logged-in user the login activity is opened and the screen is not filled in.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            List<Enums.AppMenu> appMenu = appUserDTO.getAppMenu();
            // A missing argument bundle or a "current_task" of 0 means a plain home screen.
            if (getArguments() == null || getArguments().getInt("current_task") == 0) {
                setupUI();
            } else {
                Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
                // Offline consumers use R.id.container and every other user type uses
                // R.id.online_container, the same rule setupUI applies.
                int containerId = 0;
                if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    containerId = R.id.container;
                } else {
                    containerId = R.id.online_container;
                }

                if (currentTask == Enums.CurrentTask.PushNotification) {
                    redirectToNotificationFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Online && (appMenu != null && appMenu.contains(Enums.AppMenu.VendingOnMobileApp))) {
                    redirectToBuyTokenFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Alerts && (appMenu != null && appMenu.contains(Enums.AppMenu.AppIHDConnect))) {
                    redirectToIHDFragment(containerId);
                } else {
                    setupUI();
                }
            }
        } else {
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }
        // The view is returned even after a redirect; the pending replace transaction is what
        // removes this fragment.
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed cannot call into an activity that is going away.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws each time the fragment becomes visible, including when it is shown again from
        // the back stack; on first display setupUI therefore runs from both onCreateView and here.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null)
            setupUI();
    }

    /**
     * The redirect helpers replace the container without adding to the back stack, unlike the
     * click handlers in setListeners; requireNonNull throws if the fragment has no activity.
     */
    private void redirectToBuyTokenFragment(int containerId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, ConsumerOnlineRechargeFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToEnterTokenFragment(int containerId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, ConsumerEnterTokenFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToIHDFragment(int containerId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, DashboardIHDFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToNotificationFragment(int containerId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, ConsumerNotificationFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * A containerId of 0 means the user type matched neither branch in setupUI, and then no
     * listeners are set. Each handler replaces the container, tags the fragment "dialog" and
     * pushes the back-stack entry "reg_user_b", so Back returns to this screen.
     */
    private void setListeners(int containerId) {
        if (containerId != 0) {
            // The alerts tile opens the IHD dashboard without arguments, while the load, cost,
            // days-left and voltage tiles pass AccountInfo as their target.
            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, new DashboardIHDFragment(), "dialog").addToBackStack("reg_user_b").commit();
                }
            });

            llEnterToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, new ConsumerEnterTokenFragment(), "dialog").addToBackStack("reg_user_b").commit();
                }
            });

            llHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // History depends on the session's user type: registered and secondary
                    // consumers get token history, offline consumers get recharge history, and any
                    // other type ignores the click.
                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                        final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                        transaction.replace(containerId, new ConsumerTokenHistoryFragment(), "dialog").addToBackStack("reg_user_b").commit();
                    } else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
                        final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                        transaction.replace(containerId, new ConsumerRechargeHistoryFragment(), "dialog").addToBackStack("reg_user_b").commit();
                    }
                }
            });

            llUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, new UsageHistoryIHDFragment(), "dialog").addToBackStack("reg_user_b").commit();
                }
            });

            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The target is passed as the enum constant's string form under
                    // "TARGET_FRAGMENT_ID", so the receiving fragment must read it with the same
                    // key.
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, fragment, "dialog").addToBackStack("reg_user_b").commit();
                }
            });

            cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, fragment, "dialog").addToBackStack("reg_user_b").commit();
                }
            });

            cvEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, fragment, "dialog").addToBackStack("reg_user_b").commit();
                }
            });

            cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    final FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(containerId, fragment, "dialog").addToBackStack("reg_user_b").commit();
                }
            });
        }
    }

    /**
     * Acts only when the menu list is non-null and non-empty; otherwise every shortcut and tile
     * keeps the visibility it already had.
     */
    private void setMenu() {
        List<Enums.AppMenu> appMenu = appUserDTO.getAppMenu();
        if (appMenu != null && appMenu.size() > 0) {

            // Meter tiles are filled only for BLE with the IHD menu entry; in every other case all
            // five tiles are hidden. setMeterData never makes them visible, so they rely on their
            // layout or earlier state.
            if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE && appMenu.contains(Enums.AppMenu.AppIHDConnect)) {
                setMeterData();
            } else {
                cvEstDaysLeft.setVisibility(View.GONE);
                cvEstCostPerHour.setVisibility(View.GONE);
                cvInstLoad.setVisibility(View.GONE);
                cvMeterAlerts.setVisibility(View.GONE);
                cvVoltageInfo.setVisibility(View.GONE);
            }

            if (appMenu.contains(Enums.AppMenu.OfflineRecharge))
                llEnterToken.setVisibility(View.VISIBLE);
            else llEnterToken.setVisibility(View.GONE);

            // History is offered if any one of the three history-related menu entries is granted.
            if (appMenu.contains(Enums.AppMenu.ReissueVendTokenConsumerApp) || appMenu.contains(Enums.AppMenu.MeterRechargeHistory) || appMenu.contains(Enums.AppMenu.ABCCodeMobileAppTransaction))
                llHistory.setVisibility(View.VISIBLE);
            else llHistory.setVisibility(View.GONE);

            if (appMenu.contains(Enums.AppMenu.AppIHDConnect))
                llUsage.setVisibility(View.VISIBLE);
            else llUsage.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the IHD tiles from the session's cached meter data. Each section is skipped when its
     * part is null, leaving the previous text. "--" marks a missing value: cost and load are then
     * shown raw without currency or unit, and the V2 and V3 rows are hidden.
     */
    private void setMeterData() {
        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.AccountInformation != null) {
            tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());
            if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {
                tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
            } else {
                tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
            }
        }

        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.ElectricalParameters != null) {

            if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                // MessageFormat joins the formatted load and its unit with one space, for example
                // a load of 1.25 and a unit of kW would read "1.25 kW" if getValueForDisplay
                // leaves the number unchanged.
                tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
            } else {
                tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
            }
            // V1 is always shown; only V2 and V3 rows hide, which fits single-phase meters that
            // report "--" for the other phases.
            tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());

            if (consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--"))
                llV2.setVisibility(View.GONE);
            else {
                llV2.setVisibility(View.VISIBLE);
                tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
            }

            if (consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--"))
                llV3.setVisibility(View.GONE);
            else {
                llV3.setVisibility(View.VISIBLE);
                tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
            }

        }

        // The alert count is the number of events parsed from the active event id CSV for this
        // meter. For example, three parsed events show "3" and the alert icon, while no record or
        // an empty list shows "0" and hides the icon.
        MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
        if (meterEventsTable != null) {
            List<Enums.Event> events = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            if (events != null && events.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", events.size()));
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
     * Main redraw. It does nothing when there is no default session. containerId stays 0 for user
     * types outside the two branches below, which turns setListeners into a no-op.
     */
    private void setupUI() {
        int containerId = 0;
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        if (consumerAppDTO != null) {

            // The status banner appears only for a known status other than Active; a null status
            // hides it.
            if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(),consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            }else{
                tvConnectionState.setVisibility(View.GONE);
            }
            // Whether a device is recorded as connected for this registration decides between the
            // balance view and the connect panel.
            boolean connected = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
            lastAccountBalance = consumerAppDTO.lastAccountBalance;
            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

            // Registered consumers are matched on the DTO's user type and secondary consumers on
            // the session's user type.
            if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                llConnectionName.setVisibility(View.VISIBLE);
                displaySupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                displayConnectionName();
                containerId = R.id.online_container;
            } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                displayConnectionName();
                // The vertical menu is hidden for offline consumers here, but the connected branch
                // below sets it visible again, so it stays hidden only while no device is
                // connected.
                llVerticalMenu.setVisibility(View.GONE);
                containerId = R.id.container;
            }

            // Menu visibility is applied after the user-type setup and before the balance, so the
            // tiles are decided even when the meter is not connected.
            setMenu();

            if (connected) {
                rlConnectMeter.setVisibility(View.GONE);
                displayAccountBalance();
                displayLastRechargeDetails();

                setListeners(containerId);
                llVerticalMenu.setVisibility(View.VISIBLE);
            } else {
                // Without a connection, the balance symbol and recharge panel are hidden, while
                // the balance number keeps its previous text.
                tvCurrencyBalance.setVisibility(View.GONE);
                rlLastRecharge.setVisibility(View.GONE);
                rlConnectMeter.setVisibility(View.VISIBLE);
                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The progress message is shown at once and getMeterBalance runs 1000 ms
                        // later on the main thread; if getMeterBalance fails, its catch closes
                        // this message.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                getMeterBalance();
                            }
                        }, 1000);
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    }
                });
                // Listeners are attached in both branches, so the shortcuts work before a meter is
                // connected.
                setListeners(containerId);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at attach time with a
        // RuntimeException instead of later at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Receives progress and results from the BLE scan started in getMeterBalance; a message shown
     * with inProgress false becomes a plain alert, and an empty or null message is ignored.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean inProgress, boolean cancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (inProgress) {
                    // The authentication step is recognised by comparing the text with the string
                    // resource. Its action closes the dialog, resets Common.is_Gatt_connected and
                    // shows the retry message.
                    if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                            }
                        }, null, false);
                    } else {
                        // Other progress messages get a cancel caption only when the sender marks
                        // them cancellable; the runnable passed closes the dialog and stops the
                        // BLE scan if one was started.
                        String cancelCaption = null;
                        if (cancellable) {
                            cancelCaption = getString(R.string.cancel);
                        }

                        Shared.showProgressMessage(getContext(), message, null, cancelCaption, false, null, new Runnable() {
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
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        // Casts the result to BLEScanResponse and asks Common for a CommunicationHelper for the
        // found device, using this session's request id, encrypted BLE key and protocol. Any
        // exception, including a failed cast, ends in an error alert.
        @Override
        public void OnResponseReceived(Object response) {
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;

                Common.GetCommunicationHelper(bleScanResponse.device,
                        getContext(),
                        consumerAppDTO.appRequestId,
                        consumerAppDTO.encryptedBleKey,
                        consumerAppDTO.bluetoothProtocol,
                        0L,
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showDialog, boolean cancelable) {

                                if (!Shared.isNullOrEmpty(message)) {
                                    // Here the flag selects a progress message, which can be
                                    // cancelled when the sender allows it, or a plain alert.
                                    if (showDialog) {
                                        Shared.showProgressMessage(getActivity(), message, cancelable);
                                    } else {
                                        Shared.showAlertDialog(getActivity(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object responseData) {
                                // A non-null result is the ready CommunicationHelper, which is
                                // handed to readMeter to start the full meter read.
                                if (responseData != null) {
                                    readMeter((CommunicationHelper) responseData);
                                }
                            }
                        },
                        bleScanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Must be implemented by the host activity; it receives screen titles from onCreateView and
     * tags from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
