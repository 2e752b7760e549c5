/*
 * Shows the logged-in user's gas connections as cards and hands each card action to the steps
 * inherited from the base fragment. onCreateView finds the list and empty-text views and then
 * calls refreshConnectionList, which needs both views to be set already. Each click handler calls
 * setDefaultSession with the card's id before its action, so the action comes after the switch to
 * the clicked connection. storeReading is the gas-specific step that saves a meter response.
 * enableCards passes true to the adapter's setFlag.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerConnectionRecyclerViewAdapterGas;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Arrays;
import java.util.List;

/**
 * The consumer's gas connections, one card each. A card's actions make its connection the
 * default session and then open that connection's screens; get balance reads the meter over BLE,
 * stores the reading and billing history, and redraws the list.
 */
public class ConsumerDashboardGasFragment extends ConsumerDashboardBaseFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach. It is used only to send the screen
     * title.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView connectionRecyclerView;
    private TextView tvNoConnection;
    /**
     * Built only when the list has connections. It stays null until the first non-empty refresh,
     * and until then enableCards does nothing.
     */
    private ConsumerConnectionRecyclerViewAdapterGas adapter;

    public ConsumerDashboardGasFragment() {
        // Required empty public constructor
    }

    public static ConsumerDashboardGasFragment newInstance() {
        return new ConsumerDashboardGasFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_gas, container, false);
        // In the fragment lifecycle onAttach runs before onCreateView and sets the listener, so
        // the title reaches the host here.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }
        connectionRecyclerView = view.findViewById(R.id.connection_recycler_view);
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvNoConnection = view.findViewById(R.id.tv_no_connection);
        // Runs after both views are found, because refreshConnectionList sets their visibility.
        refreshConnectionList();
        return view;
    }

    /**
     * Rebuilds the list from the logged-in user's gas sessions. No user or no session
     * shows the empty text instead.
     */
    @Override
    protected void refreshConnectionList() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        // A missing user gives null, which takes the same empty-text path as an empty list.
        List<ConsumerAppDTO> connections = appUserDTO != null ? appUserDTO.getFuelSpecificConsumers(ApiEnums.SupplyType.Gas) : null;
        if (connections == null || connections.isEmpty()) {
            tvNoConnection.setVisibility(View.VISIBLE);
            connectionRecyclerView.setVisibility(View.GONE);
            return;
        }
        tvNoConnection.setVisibility(View.GONE);
        connectionRecyclerView.setVisibility(View.VISIBLE);
        // Each refresh builds a new adapter with a new listener, so the old cards are replaced,
        // not updated.
        adapter = new ConsumerConnectionRecyclerViewAdapterGas(getContext(), getActivity(), connections);
        adapter.setListener(new ConsumerConnectionRecyclerViewAdapterGas.ClickListener() {
            @Override
            public void onClickEvent(long id, Enums.CurrentTask currentTask) {
                // In every handler setDefaultSession(id) comes first, so the action after it
                // follows the switch to the clicked card's connection.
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
                // The header passes a null task, while a click on the card body passes the
                // adapter's current task.
                showConnectionHome(null);
            }
        });
        connectionRecyclerView.setAdapter(adapter);
    }

    @Override
    protected Fragment newConnectionHome() {
        // The gas home screen that this dashboard supplies to the base class.
        return ConsumerHomeGasFragment.newInstance();
    }

    @Override
    protected void enableCards() {
        if (adapter != null) {
            adapter.setFlag(true);
        }
    }

    @Override
    protected Enums.IHDReadingStatus storeReading(Object data) {
        // The cast throws ClassCastException if data is not a FavSessionResponse.
        FavSessionResponse response = (FavSessionResponse) data;
        // The reading is always stored, even when the billing history step below is skipped.
        AppController.InsertGasMeterReading(response);
        // Billing history needs the device information, which holds the serial
        // number the rows are stored under.
        if (response.historicalSnapshots != null && response.deviceInformation != null) {
            // Arrays.asList wraps the snapshot array as a fixed-size list. The rows are stored
            // under the registration id of consumerAppDTO, which is the id the usage tab reads
            // them back by.
            AppController.InsertGasMeterBillingHistory(Arrays.asList(response.historicalSnapshots), response.deviceInformation.deviceSerialNumber, consumerAppDTO.appRegistrationId);
        }
        // The gas meter gives no reading status: a stored reading counts as read in full.
        return Enums.IHDReadingStatus.Success;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, onAttach throws, so this screen can only
        // be placed in such an activity.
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
