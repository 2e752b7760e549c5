package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerConnectionRecyclerViewAdapterGas;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The consumer's gas connections, one card each. A card's actions make its connection the
 * default session and then open that connection's screens; get balance reads the meter over BLE,
 * stores the reading and billing history, and redraws the list.
 */
public class ConsumerDashboardGasFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private RecyclerView connectionRecyclerView;
    private TextView tvNoConnection;
    private ConsumerConnectionRecyclerViewAdapterGas adapter;
    private ConsumerAppDTO consumerAppDTO;
    private BLEInitializer bleInitializer = null;

    public ConsumerDashboardGasFragment() {
        // Required empty public constructor
    }

    public static ConsumerDashboardGasFragment newInstance() {
        return new ConsumerDashboardGasFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_gas, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }
        connectionRecyclerView = view.findViewById(R.id.connection_recycler_view);
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvNoConnection = view.findViewById(R.id.tv_no_connection);
        refreshConnectionList();
        return view;
    }

    /**
     * Rebuilds the list from the logged-in user's electricity sessions. No user or no session
     * shows the empty text instead.
     */
    private void refreshConnectionList() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        List<ConsumerAppDTO> connections = appUserDTO != null ? appUserDTO.getFuelSpecificConsumers(ApiEnums.SupplyType.Gas) : null;
        if (connections == null || connections.isEmpty()) {
            tvNoConnection.setVisibility(View.VISIBLE);
            connectionRecyclerView.setVisibility(View.GONE);
            return;
        }
        tvNoConnection.setVisibility(View.GONE);
        connectionRecyclerView.setVisibility(View.VISIBLE);
        adapter = new ConsumerConnectionRecyclerViewAdapterGas(getContext(), getActivity(), connections);
        adapter.setListener(new ConsumerConnectionRecyclerViewAdapterGas.ClickListener() {
            @Override
            public void onClickEvent(long id, Enums.CurrentTask currentTask) {
                setDefaultSession(id);
                showConnectionHome(currentTask);
            }

            @Override
            public void onGetBalanceButtonClick(long id) {
                setDefaultSession(id);
                readBalance();
            }

            @Override
            public void onConnectDeviceButtonClick(long id) {
                setDefaultSession(id);
                showFragment(ConsumerConnectDeviceFragment.newInstance());
            }

            @Override
            public void onConnectionHeaderClick(long id) {
                setDefaultSession(id);
                showConnectionHome(null);
            }
        });
        connectionRecyclerView.setAdapter(adapter);
    }

    /**
     * Stores the chosen registration as the default one and reloads the user, so the screens
     * opened next work on it.
     */
    private void setDefaultSession(long appRegistrationId) {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            ConsumerAppDTO selected = appUserDTO.getSpecificConsumerSession(appRegistrationId);
            if (selected != null) {
                AppController.UpdateAppInfo(selected.appUserType, appRegistrationId);
                BaseSessionActivity.clearLoggedInUserInfo(true);
            }
        }
        AppUserDTO reloaded = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = reloaded != null ? reloaded.getDefaultConsumerSession() : null;
    }

    /**
     * Opens the connection's home tabs; a task is handed on as "current_task".
     */
    private void showConnectionHome(Enums.CurrentTask currentTask) {
        Fragment fragment = ConsumerHomeGasFragment.newInstance();
        if (currentTask != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("current_task", currentTask.getValue());
            fragment.setArguments(bundle);
        }
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.online_container, fragment);
        // Back pops the entries named "reg_user_b", which returns to this dashboard.
        transaction.addToBackStack("reg_user_b");
        transaction.commit();
    }

    private void readBalance() {
        if (consumerAppDTO == null) {
            Shared.dismissProgressMessage(getContext());
            return;
        }
        // Results arrive through bleScanCallback, which builds the communication helper and
        // reads the meter.
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
        bleInitializer.init();
    }

    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    FavSessionResponse response = (FavSessionResponse) data;
                    AppController.InsertGasMeterReading(response);
                    // Billing history needs the device information, which holds the serial
                    // number the rows are stored under.
                    if (response.historicalSnapshots != null && response.deviceInformation != null) {
                        AppController.InsertGasMeterBillingHistory(Arrays.asList(response.historicalSnapshots), response.deviceInformation.deviceSerialNumber, consumerAppDTO.appRegistrationId);
                    }
                    Shared.dismissProgressMessage(getContext());
                    // The user is reloaded so the cards show the reading just stored.
                    BaseSessionActivity.clearLoggedInUserInfo(true);
                    refreshConnectionList();
                    Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                }
                if (adapter != null) {
                    adapter.setFlag(true);
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes error, String exception) {
                if (adapter != null) {
                    adapter.setFlag(true);
                }
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), error, exception);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }
        });
    }

    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean inProgress, boolean cancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (inProgress) {
                    String cancelCaption = cancellable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelCaption, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                            if (adapter != null) {
                                adapter.setFlag(true);
                            }
                        }
                    }, false);
                } else {
                    if (adapter != null) {
                        adapter.setFlag(true);
                    }
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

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
                                    if (showDialog) {
                                        Shared.showProgressMessage(getActivity(), message, cancelable);
                                    } else {
                                        Shared.showAlertDialog(getActivity(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object responseData) {
                                if (responseData != null) {
                                    readMeter((CommunicationHelper) responseData);
                                }
                            }
                        },
                        bleScanResponse.isIHD);
            } catch (Exception ex) {
                Timber.e(ex);
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
