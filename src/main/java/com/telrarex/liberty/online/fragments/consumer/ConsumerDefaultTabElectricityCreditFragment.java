/*
 * Shows the default tab of a consumer's dashboard: service point, connection state, supply source,
 * last recharge and, for BLE meters with the IHD menu, estimated cost per hour, instantaneous
 * load, voltages and an active alert count. onCreateView binds every view, then either hands the
 * container to another fragment according to a "current_task" argument or calls setupUI. setupUI
 * reloads the logged-in user's default consumer session and fills the screen from it. When no last
 * connected device is recorded, it offers a connect button that starts getMeterBalance. On the BLE
 * path, the scan callback builds a communication helper, readMeter stores the reading and calls
 * setupUI again to redraw. The user and session objects are shared fields that several methods
 * refetch from BaseSessionActivity.
 */
package com.telrarex.liberty.online.fragments.consumer;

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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.LoginConsumerActivitySumo;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataRes;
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
 * Hosting activities must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise.
 */
public class ConsumerDefaultTabElectricityCreditFragment extends Fragment {

    /**
     * Fetched again from BaseSessionActivity in onCreate, setupUI and displayAccountBalance. It
     * can be null in onCreate, and onCreateView then sends the user to the login activity instead
     * of building the screen.
     */
    private AppUserDTO appUserDTO;
    /**
     * Created anew on every setupUI call. The Bluetooth branch of getMeterBalance dereferences it,
     * so setupUI must have run before the connect button can be used.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    /**
     * Default consumer session of the logged-in user. Nearly every display method and both BLE
     * callbacks read meter number, registration id, keys and formats from it.
     */
    private ConsumerAppDTO consumerAppDTO;

    private LinearLayout llV2;
    private LinearLayout llV3;
    private LinearLayout llVerticalMenu;

    private TextView tvConnectionState;
    private TextView tvCaptionKNumber;
    private TextView tvKNumber;
    private TextView tvSupplySourceType;
    private TextView tvSupplySourceTypeValue;
    private TextView tvLastRechargeOn;
    private TextView tvLastRechargeAmount;
    private TextView tvCurrencyLastRecharge;
    private TextView tvEstCostPerHour;
    private TextView tvCurrencyCostPerHour;
    private TextView tvInstLoad;
    private TextView tvMeterAlertCount;
    private TextView tvV1;
    private TextView tvV2;
    private TextView tvV3;

    private Button btnRecharge;
    private Button btnConnectDevice;

    private RelativeLayout rlConnectMeter;

    private RelativeLayout cvMeterAlerts;
    private RelativeLayout cvInstLoad;
    private RelativeLayout rlLastRecharge;
    private RelativeLayout cvEstCostPerHour;
    private RelativeLayout cvVoltageInfo;
    private ImageView ivAlertSign;

    /**
     * Stays null until the BLE branch of getMeterBalance runs. The scan's cancel action checks for
     * null before stopping the scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    private String lastAccountBalance;

    public ConsumerDefaultTabElectricityCreditFragment() {
        // Required empty public constructor
    }

    /**
     * Refreshes the user and session fields and copies the session's last account balance. It then
     * closes any progress message still open from a connection attempt. The logged-in user is
     * dereferenced without a check, so it must exist when this runs. setupUI calls this only when
     * a last connected device is found.
     */
    private void displayAccountBalance() {

        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        lastAccountBalance = consumerAppDTO.lastAccountBalance;
        Shared.dismissProgressMessage(getContext());
    }

    private void displayLastRechargeDetails() {
        // Looks up the most recent successful recharge logged for this app registration. When none
        // exists, the block keeps whatever visibility the layout gives it.
        ConsumerLastRechargeDTO lastRecharge = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);

        if (lastRecharge != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            // The send time is formatted with the supplier's own date-time pattern taken from the
            // session, and the amount goes through Utils.getValueForDisplay before display.
            tvLastRechargeOn.setText(Utils.formatDateTime(lastRecharge.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(lastRecharge.Amount));
            tvCurrencyLastRecharge.setText(lastRecharge.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses how to reach the meter from the app's configured communication type. Classic
     * Bluetooth reconnects to the last meter stored in the database, and BLE starts an IHD scan
     * for this meter number. Any other type matches neither case, so nothing runs. Any exception
     * thrown in either branch is printed and the progress message is closed.
     */
    private void getMeterBalance() {
        try {
            switch (AppController.GetCommunicationType()) {
                case Bluetooth:
                    // Initialise A New Progress Dialog Instance
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                    // A stored MAC address is required for the classic Bluetooth path. If the
                    // record, its MAC or the MAC text is missing or empty, the user is asked to
                    // connect a device instead.
                    if (meterConnectionInfoTable != null && meterConnectionInfoTable.getDeviceMacID() != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
                        // The dialog is attached to the helper before makeConnection so that the
                        // helper has it when connecting. The task type is passed as the ordinal of
                        // GetAccountBalance, so the helper must decode the same enum order.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, null, meterConnectionInfoTable.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                    } else {
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                    break;
                case BLE:
                    // ApiEnums.SupplyType.valueOf throws IllegalArgumentException when the
                    // session's supply type matches no constant. That exception lands in the catch
                    // below, which closes the progress message.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the progress message that the connect button opened before calling this
            // method.
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Receives progress text and the final scan result from BLEInitializer. Notifications with
     * null or empty text are ignored. Progress text opens a progress message, which gets a cancel
     * button when requested. Any other text is shown as an alert.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String msg, boolean isProgress, boolean showCancelButton) {
            if (!Shared.isNullOrEmpty(msg)) {
                if (isProgress) {
                    String cancelButtonText = null;
                    if (showCancelButton) {
                        cancelButtonText = getString(R.string.cancel);
                    }

                    Shared.showProgressMessage(getContext(), msg, null, cancelButtonText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null)
                                bleInitializer.forceStopScan();
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), msg);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                Common.GetCommunicationHelper(((BLEScanResponse) response).device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String msg, boolean isProgress, boolean showCancelButton) {
                        if (!Shared.isNullOrEmpty(msg)) {
                            if (isProgress) {
                                // This nested callback uses the activity as context and the
                                // three-argument progress overload, so the cancel flag is passed
                                // straight through.
                                Shared.showProgressMessage(getActivity(), msg, showCancelButton);
                            } else {
                                Shared.showAlertDialog(getActivity(), msg);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        if (response != null) {
                            // A null result from helper creation is ignored, and no reading
                            // starts.
                            readMeter((CommunicationHelper) response);
                        }
                    }
                }, ((BLEScanResponse) response).isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Reads every DLMS group from the meter. Errors are turned into a message from their code and
     * shown as an error prompt. Log lines go to Timber and also replace the progress text. On
     * success, the data is saved under the session's registration id, user type and meter number,
     * and the progress message is closed. setupUI then redraws from a freshly fetched session, and
     * the user is told the outcome.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    // The success object is cast without a check, so ReadMeter must deliver an
                    // IHDMasterMeterData for DLMSReadType.All.
                    IHDMasterMeterData master = (IHDMasterMeterData) response;
                    Shared.saveIHDData(master, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    setupUI();
                    Timber.v("Reading Status in ConsumerDefaultTabElectricityCreditFragment :%s", master.ReadingStatus);
                    // Success and PartiallyRead each show their own success prompt, and Failure
                    // shows an error prompt. Any other status shows no prompt, though the data is
                    // still saved and the screen redrawn.
                    if (master.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (master.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (master.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        });

    }

    /**
     * This and the two redirect methods below each replace the given container with a new fragment
     * and commit without adding to the back stack. Objects.requireNonNull throws
     * NullPointerException if the fragment is no longer attached to an activity.
     */
    private void redirectToBuyTokenFragment(int containerViewId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerViewId, ConsumerOnlineRechargeFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToEnterTokenFragment(int containerViewId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerViewId, ConsumerEnterTokenFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToIHDFragment(int containerViewId) {
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerViewId, DashboardIHDFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * A container id of 0 means setupUI matched none of the known user types, and then no card or
     * button gets a click handler. Otherwise the alert card opens the IHD dashboard with no
     * arguments, and the recharge button opens token entry. The load, cost and voltage cards open
     * the IHD dashboard with AccountInfo as target. Every replacement is tagged "dialog" and is
     * not added to the back stack.
     */
    private void setListeners(final int container_id) {
        if (container_id != 0) {
            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    Fragment newFragment = new DashboardIHDFragment();
                    ft.replace(container_id, newFragment, "dialog");
                    ft.commit();
                }
            });

            btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    Fragment newFragment = new ConsumerEnterTokenFragment();
                    ft.replace(container_id, newFragment, "dialog");
                    ft.commit();
                }
            });

            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // DashboardIHDFragment receives the target section under this key as the enum
                    // constant's name.
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(container_id, fragment, "dialog");
                    ft.commit();
                }
            });

            cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(container_id, fragment, "dialog");
                    ft.commit();
                }
            });

            cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(container_id, fragment, "dialog");
                    ft.commit();
                }
            });
        }
    }

    /**
     * Does nothing when the user's menu list is null or empty, so the layout's default
     * visibilities stand. The IHD cards are filled only when the app uses BLE and the menu grants
     * AppIHDConnect, and otherwise all four cards are hidden. The recharge button shows if either
     * OfflineRecharge or VendingOnMobileApp is granted.
     */
    private void setMenu() {
        List<Enums.AppMenu> appMenuList = appUserDTO.getAppMenu();

        if (appMenuList != null && appMenuList.size() > 0) {
            if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE && appMenuList.contains(Enums.AppMenu.AppIHDConnect)) {
                setMeterData();
            } else {
                cvEstCostPerHour.setVisibility(View.GONE);
                cvInstLoad.setVisibility(View.GONE);
                cvMeterAlerts.setVisibility(View.GONE);
                cvVoltageInfo.setVisibility(View.GONE);
            }

            btnRecharge.setVisibility(appMenuList.contains(Enums.AppMenu.OfflineRecharge) || appMenuList.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the IHD cards from the session's stored meter data. The text "--" marks a missing
     * value and is shown as is, with no number formatting or currency and unit. For example, a
     * cost of "--" sets the cost text to "--" and leaves the currency label unchanged. Every
     * getter compared with "--" must return non-null, because equalsIgnoreCase and contains are
     * called on the result directly.
     */
    private void setMeterData() {
        if (consumerAppDTO.meterData != null) {
            if (consumerAppDTO.meterData.AccountInformation != null) {
                if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {
                    tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                    tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                } else {
                    tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
                }
            }

            if (consumerAppDTO.meterData.ElectricalParameters != null) {
                if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                    // Joins the formatted load and its unit with one space, for example "2.5" and
                    // "kW" give "2.5 kW".
                    tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
                } else {
                    tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
                }

                // V1 is always shown. V2 and V3 rows are hidden when their text contains "--",
                // which lets single-phase readings show one voltage only.
                tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());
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
        }

        // The alert count comes from the meter's active event record, whose CSV of event ids is
        // parsed into a list. No record, or an empty or null list, gives "0" and hides the alert
        // icon.
        MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
        if (meterEventsTable != null) {
            List<Enums.Event> meterEventList = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            if (meterEventList != null && meterEventList.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the digits in ASCII whatever the device locale is. For
                // example, three events show "3".
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", meterEventList.size()));
            } else {
                ivAlertSign.setVisibility(View.GONE);
                tvMeterAlertCount.setText("0");
            }
        } else {
            ivAlertSign.setVisibility(View.GONE);
            tvMeterAlertCount.setText("0");
        }
    }


    public static ConsumerDefaultTabElectricityCreditFragment newInstance() {
        return new ConsumerDefaultTabElectricityCreditFragment();
    }

    /**
     * Refreshes the user and session, then does nothing more if the session is null. For service
     * points, connection state, user type and supply source, it sets or hides the matching views.
     * It then applies the menu and shows either the connected view or the connect-meter panel. The
     * container id is online_container for a registered consumer, or when BaseSessionActivity
     * reports a secondary consumer. It is container for an offline consumer and 0 otherwise.
     * readMeter calls this again after a successful read.
     */
    private void setupUI() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();

        if (consumerAppDTO != null) {
            // If a service point description is set, display it
            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                // Both fields are set only when a description exists, and otherwise they keep
                // their layout text.
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                tvKNumber.setText(consumerAppDTO.servicePointNumber);
            }

            // If ConnectionState is not Active, then display the message
            if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            } else {
                tvConnectionState.setVisibility(View.GONE);
            }

            // Queried by the session's app registration id. The result decides between showing the
            // dashboard data and the connect-meter panel.
            boolean isConnected = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
            int container_id = 0;
            lastAccountBalance = consumerAppDTO.lastAccountBalance;
            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

            if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                container_id = R.id.online_container;
            } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                container_id = R.id.container;
                llVerticalMenu.setVisibility(View.GONE);
            }

            // Supply source is shown only for general information of version 1, where 0 means main
            // supply and any other value means generator supply. When meterData is non-null, its
            // GeneralInformation is dereferenced without a check, so it must be present.
            if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation.version == 1) {
                tvSupplySourceTypeValue.setText(consumerAppDTO.meterData.GeneralInformation.supply_source == 0 ? "Main Supply" : "DG Supply");
            } else {
                tvSupplySourceType.setVisibility(View.GONE);
                tvSupplySourceTypeValue.setVisibility(View.GONE);
            }

            setMenu();

            if (isConnected) {
                rlConnectMeter.setVisibility(View.GONE);
                displayAccountBalance();
                displayLastRechargeDetails();
                setListeners(container_id);
                // The menu stays hidden for offline consumers, as set a few lines above.
                if (appUserDTO.appUserType != Enums.AppUserType.OfflineConsumer) {
                    llVerticalMenu.setVisibility(View.VISIBLE);
                }
            } else {
                rlConnectMeter.setVisibility(View.VISIBLE);

                // The click opens the initialising progress message at once. After 1000 ms it
                // calls getMeterBalance through a Handler on the thread that handled the click,
                // the main thread. Every branch of getMeterBalance either closes or replaces that
                // message.
                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int SPLASH_TIME_OUT = 1000;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMeterBalance();
                            }
                        }, SPLASH_TIME_OUT);

                        Shared.showProgressMessage(getContext(), ConsumerDefaultTabElectricityCreditFragment.this.getString(R.string.progress_initialize_channel));
                    }
                });
                // Listeners are attached in both branches, so the cards respond even before a
                // meter is connected. Each call replaces the previous listeners, because a view
                // holds only one click listener.
                setListeners(container_id);
            }
        }
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement the interaction
     * interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the given value to the host activity, and does nothing once detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Turns on options menu callbacks and caches the user and session. If no user is logged in,
     * both stay unset and onCreateView redirects to login.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as the framework adds it
        // itself.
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

        if (appUserDTO != null) {
            List<Enums.AppMenu> appMenuList = appUserDTO.getAppMenu();

            // getInt returns 0 for a missing key, so 0 means no pending task and the normal screen
            // is built.
            if (getArguments() != null && getArguments().getInt("current_task") != 0) {
                Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
                int container_id;

                // Unlike setupUI, any user type other than offline consumer gets online_container
                // here.
                if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    container_id = R.id.container;
                } else {
                    container_id = R.id.online_container;
                }

                // An offline task always redirects to token entry. An online task needs
                // VendingOnMobileApp, and an alerts task needs AppIHDConnect. When the required
                // menu is missing, control falls through to setupUI. Each redirect returns early,
                // so setupUI is skipped and the view's fields stay unfilled.
                if (currentTask == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(container_id);
                    return view;
                } else if (currentTask == Enums.CurrentTask.Online) {
                    if (appMenuList != null && appMenuList.contains(Enums.AppMenu.VendingOnMobileApp)) {
                        redirectToBuyTokenFragment(container_id);
                        return view;
                    }
                } else if (currentTask == Enums.CurrentTask.Alerts) {
                    if (appMenuList != null && appMenuList.contains(Enums.AppMenu.AppIHDConnect)) {
                        redirectToIHDFragment(container_id);
                        return view;
                    }
                }
            }

            setupUI();
        } else {
            // Without a logged-in user, the screen is not set up and the user is sent to the login
            // activity. The inflated but empty view is still returned.
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }
        return view;
    }

    /**
     * Drops the host reference so the detached fragment no longer calls into the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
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
