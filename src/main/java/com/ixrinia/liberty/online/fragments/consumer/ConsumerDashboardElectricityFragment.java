/*
 * Fills the base class's hooks for electricity: its sessions, its home tabs and IHD master meter
 * data. onCreate reads the background_scan flag. onCreateView sets the title through the host,
 * builds the list and, when the flag is set, registers the meters with the beacon service again.
 * Each card action first makes that registration the default session, then opens alerts, the home
 * tabs or the device connect screen, or starts a balance read. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerConnectionRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

/**
 * The consumer's electricity connections, one card each. A card's actions make its connection
 * the default session and then open that connection's screens; get balance reads the meter over
 * BLE and redraws the list from the stored reading.
 */
public class ConsumerDashboardElectricityFragment extends ConsumerDashboardBaseFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach. It is used only to set the page
     * title.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView connectionRecyclerView;
    private TextView tvNoConnection;
    /**
     * Rebuilt on every refreshConnectionList. It stays null until a refresh finds at least one
     * connection, which is why enableCards checks it.
     */
    private ConsumerConnectionRecyclerViewAdapter adapter;
    /**
     * Set by the host when a push message reported that background listening for meter alerts
     * stopped. The alert service is then started again for the connections that run it.
     */
    private boolean backgroundScan = false;

    public ConsumerDashboardElectricityFragment() {
        // Required empty public constructor
    }

    public static ConsumerDashboardElectricityFragment newInstance() {
        return new ConsumerDashboardElectricityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as false.
            backgroundScan = getArguments().getBoolean("background_scan");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_electricity, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }
        connectionRecyclerView = view.findViewById(R.id.connection_recycler_view);
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvNoConnection = view.findViewById(R.id.tv_no_connection);
        // Must come after both views are looked up, since the refresh sets their visibility.
        refreshConnectionList();

        // The flag stays set, so this runs again each time the view is recreated, such as when
        // returning from a screen opened with showFragment.
        if (backgroundScan) {
            restartAlertService();
        }
        return view;
    }

    /**
     * Rebuilds the list from the logged-in user's electricity sessions. No user or no session
     * shows the empty text instead.
     */
    @Override
    protected void refreshConnectionList() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        List<ConsumerAppDTO> connections = appUserDTO != null ? appUserDTO.getFuelSpecificConsumers(ApiEnums.SupplyType.Electricity) : null;
        if (connections == null || connections.isEmpty()) {
            tvNoConnection.setVisibility(View.VISIBLE);
            connectionRecyclerView.setVisibility(View.GONE);
            return;
        }
        tvNoConnection.setVisibility(View.GONE);
        connectionRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter replaces the old one on every refresh, including the one after a balance
        // read.
        adapter = new ConsumerConnectionRecyclerViewAdapter(getContext(), getActivity(), connections, true);
        adapter.setListener(new ConsumerConnectionRecyclerViewAdapter.ClickListener() {
            @Override
            public void onClickEvent(long id, Enums.CurrentTask currentTask) {
                // Each action sets the default session first, because the screens it opens and
                // readBalance all work on consumerAppDTO.
                setDefaultSession(id);
                // Alerts open the IHD dashboard aimed at its alert info page instead of the home
                // tabs. Any other task is passed to the home tabs as current_task.
                if (currentTask == Enums.CurrentTask.Alerts) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AlertInfo.toString());
                    Fragment fragment = DashboardIHDFragment.newInstance();
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                } else {
                    showConnectionHome(currentTask);
                }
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

    private void restartAlertService() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        List<ConsumerAppDTO> connections = appUserDTO != null ? appUserDTO.getFuelSpecificConsumers(ApiEnums.SupplyType.Electricity) : null;
        if (connections != null) {
            for (ConsumerAppDTO connection : connections) {
                // Only connections flagged for the alert service are added. With no user, no
                // connections or none flagged, nothing happens.
                if (connection.runAlertService) {
                    Shared.addMeterToBeaconService(getContext(), connection.meterNo);
                }
            }
        }
    }

    @Override
    protected Fragment newConnectionHome() {
        return ConsumerHomeElectricityFragment.newInstance();
    }

    @Override
    protected void enableCards() {
        // This check matters when no refresh has yet found a connection, because no adapter has
        // been built then.
        if (adapter != null) {
            adapter.setFlag(true);
        }
    }

    @Override
    protected Enums.IHDReadingStatus storeReading(Object data) {
        // The cast requires IHDMasterMeterData. The reading is saved under the default session's
        // registration id, user type and meter number, so setDefaultSession must have run first.
        IHDMasterMeterData meterData = (IHDMasterMeterData) data;
        Shared.saveIHDData(meterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
        return meterData.ReadingStatus;
    }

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
        // Cleared so the detached fragment keeps no reference to the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
