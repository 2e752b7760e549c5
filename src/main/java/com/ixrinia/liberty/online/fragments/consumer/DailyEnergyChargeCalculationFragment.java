/*
 * Lists the logged-in user's electricity connections in a RecyclerView, or shows an empty
 * placeholder when there are none. Tapping a row's connect button replaces this screen with a
 * details fragment that receives the connection name and service point number as arguments. The
 * list is built in onCreateView and rebuilt on every onResume from the user held by
 * BaseSessionActivity. The host activity must implement OnFragmentInteractionListener, which
 * receives the screen title when the view is created. Options menu creation sends the app to the
 * login screen when no user is logged in.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.fragments.DailyEnergyChargeCalculationDetailsFragment;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerDailyChargeCalculationAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DailyEnergyChargeCalculationFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DailyEnergyChargeCalculationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DailyEnergyChargeCalculationFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is null outside that window, so
     * every use is null-checked.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Stays 0 unless the arguments carry a "meter_no" that the logged-in user can map to a
     * registration id.
     */
    private long appRegistrationId = 0;
    private RelativeLayout emptyLayout;
    private RecyclerView connectionRecyclerView;
    /**
     * Cached logged-in user, re-read in onCreateView and onResume, and read in onCreateOptionsMenu
     * only when still null.
     */
    private AppUserDTO appUserDTO;
    private ConsumerAppDTO consumerAppDTO;

    public DailyEnergyChargeCalculationFragment() {
        // Required empty public constructor
    }

    public static DailyEnergyChargeCalculationFragment newInstance() {
        return new DailyEnergyChargeCalculationFragment();
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one. It needs emptyLayout
     * and connectionRecyclerView to be bound already, so it must only run after onCreateView has
     * found them. With no logged-in user it changes nothing, and the previous visibility stays.
     */
    private void refreshRecyclerView() {
        AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();

        if (loggedInUser != null) {
            List<ConsumerAppDTO> connections = loggedInUser.getFuelSpecificConsumers(ApiEnums.SupplyType.Electricity);

            // A null list and an empty list both show the placeholder.
            if (connections != null && connections.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                connectionRecyclerView.setVisibility(View.VISIBLE);

                // requireNonNull throws if the fragment is not attached to a context when the list
                // is built.
                ConsumerDailyChargeCalculationAdapter consumerDailyChargeCalculationAdapter = new ConsumerDailyChargeCalculationAdapter(Objects.requireNonNull(getContext()), getActivity(), connections, false);
                consumerDailyChargeCalculationAdapter.setListener(new ConsumerDailyChargeCalculationAdapter.ClickListener() {
                    @Override
                    public void onConnectDeviceButtonClick(ConsumerAppDTO dto) {
                        Bundle bundle = new Bundle();
                        // These two keys carry the tapped connection's name and service point
                        // number to the details screen.
                        bundle.putString("CHARGE_CALCULATION_SerialNumber", dto.connectionName);
                        bundle.putString("CHARGE_CALCULATION_K_NO", dto.servicePointNumber);

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Fragment calculationDetailsFragment = DailyEnergyChargeCalculationDetailsFragment.newInstance();
                        calculationDetailsFragment.setArguments(bundle);
                        // replace removes this list from online_container, so coming back
                        // recreates its view and rebuilds the list.
                        fragmentTransaction.replace(R.id.online_container, calculationDetailsFragment);
                        // Allows the commit even after the activity has saved its state; the
                        // transaction may then be lost if the activity is restored.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
                connectionRecyclerView.setAdapter(consumerDailyChargeCalculationAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                connectionRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time rather than later, when the title callback would otherwise have
            // no receiver.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String tag) {
        if (mListener != null) {
            mListener.onFragmentInteraction(tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked, and the missing-login redirect
        // below would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (appUserDTO == null)
            appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        // No session means there is nothing to show, so control moves to the login activity.
        if (appUserDTO == null) {
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        } else {
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_energy_charge_calculation, container, false);

        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();


        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_charge_calculation));
        }

        // The meter lookup runs only when arguments, a user and a "meter_no" string are all
        // present; otherwise appRegistrationId keeps its previous value.
        if (getArguments() != null){
            if (getArguments() != null && appUserDTO != null && getArguments().getString("meter_no") != null)
                appRegistrationId = appUserDTO.getAppRegistrationIdByMeterNumber(getArguments().getString("meter_no"));
        }


        emptyLayout = view.findViewById(R.id.empty_layout);
        connectionRecyclerView = view.findViewById(R.id.connection_recycler_view);

        // The vertical layout manager is set once here; refreshRecyclerView only swaps adapters.
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshRecyclerView();

        Shared.checkBeaconService(getContext());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the user on resume lets the list reflect session changes made while the
        // screen was paused. When no one is logged in, the list is not refreshed.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        if (appUserDTO != null) {
            refreshRecyclerView();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag);
    }
}
