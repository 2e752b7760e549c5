/*
 * Shows the logged-in user's consumer connections for one supply type and lets the user open a
 * connection, remove one, or start adding another account. onCreateView reads the "supply_type"
 * argument, binds and tints the "add more" row, and then calls refreshRecyclerView. That method
 * builds the list adapter from the session user held by BaseSessionActivity. Adapter clicks come
 * back to showManageConnectionFragment, or to deregisterSession, which picks the primary or
 * secondary removal dialog. mSupplyType is shared state: a null value is defaulted to Electricity
 * when the list is filled, and that value later decides which management screen opens. The host
 * must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerManageConnectionRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import java.util.List;
import java.util.Objects;

/**
 * A simple [Fragment] subclass.
 */
public class ConsumerManageConnectionListFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it receives the screen title.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Captured once in onCreate; onCreateView reads its user type and showHideMenu reads its menu,
     * so both depend on onCreate having run first.
     */
    private AppUserDTO mAppUserDTO;
    /**
     * Null until onCreateView finds a "supply_type" argument; refreshRecyclerView replaces null
     * with Electricity, but only when the list has rows.
     */
    private ApiEnums.SupplyType mSupplyType;
    private RelativeLayout emptyLayout, addMoreMeterLayout;
    private RecyclerView connectionRecyclerView;

    /**
     * Contract the host activity must fulfil; onAttach rejects any context that does not implement
     * it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Asks for confirmation, and has no cancel action. On "yes" it stores the "PREFS_NAME"
     * preferences in PostStartUpActivity.settings and writes FIRST_RUN as false. It then finishes
     * the host activity and starts the add-account activity.
     */
    private void addAnotherAccount() {

        Shared.showAlertDialog(getContext(), getString(R.string.add_another_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false,
                new Runnable() {


                    @Override
                    public void run() {
                        // requireNonNull throws NullPointerException if the fragment is no longer
                        // attached when the user confirms.
                        PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();
                        // The host is finished before the new activity starts, so Back from the
                        // add-account screen does not return to it.
                        getActivity().finish();
                        Intent consumerSignUpIntent = new Intent(getActivity(), AddMoreConsumerAccountActivitySumo.class);

                        if (mSupplyType != null) {
                            // Sends the enum's int value, the same form this fragment reads from
                            // its own "supply_type" argument; with no type set, no extra is added.
                            consumerSignUpIntent.putExtra("supply_type", mSupplyType.getValue());
                        }

                        startActivity(consumerSignUpIntent);

                    }
                }, null);
    }

    /**
     * Chooses the removal dialog by user type; any other user type does nothing.
     */
    private void deregisterSession(long appRegId, Enums.AppUserType appUserType) {
        if (appUserType == Enums.AppUserType.RegisteredConsumer) {
            removePrimaryAccount(appRegId);
        } else if (appUserType == Enums.AppUserType.SecondaryConsumer) {
            removeSecondaryAccount(appRegId);
        }
    }

    public static ConsumerManageConnectionListFragment newInstance() {
        ConsumerManageConnectionListFragment fragment = new ConsumerManageConnectionListFragment();
        return fragment;
    }

    /**
     * Rebuilds the list from the current session each time it is called. With no logged-in user,
     * the views stay as they are. With no connections for the supply type, the empty layout is
     * shown instead of the list. Otherwise a new adapter is attached, tinted with the gas light
     * colour for Gas and with the electricity light colour for any other type.
     */
    private void refreshRecyclerView() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {

            List<ConsumerAppDTO> response = appUserDTO.getFuelSpecificConsumers(mSupplyType);

            if (response != null && response.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                connectionRecyclerView.setVisibility(View.VISIBLE);
                int color = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e_light);
                if (mSupplyType != null) {
                    switch (mSupplyType) {
                        case Electricity:

                            break;
                        case Gas:
                            color = ContextCompat.getColor(getContext(), R.color.ux_g_light);
                            break;
                    }
                } else {
                    // Defaults the type so the adapter and the later showManageConnectionFragment
                    // call both have a value.
                    mSupplyType = ApiEnums.SupplyType.Electricity;
                }
                ConsumerManageConnectionRecyclerViewAdapter adapter =
                        new ConsumerManageConnectionRecyclerViewAdapter(color, response, getContext(), mSupplyType);
                // Header taps open the connection's management screen, and delete taps go through
                // deregisterSession.
                adapter.setListener(new ConsumerManageConnectionRecyclerViewAdapter.ClickListener() {
                    @Override
                    public void onConnectionHeaderClick(long appRegId) {
                        showManageConnectionFragment(appRegId);
                    }

                    @Override
                    public void onDeleteConnectionClick(long appRegId, Enums.AppUserType appUserType) {
                        deregisterSession(appRegId, appUserType);
                    }


                });
                // A new adapter replaces any earlier one, so repeated calls do not stack
                // listeners.
                connectionRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                connectionRecyclerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * After confirmation, asks AppController to deregister the connection as a RegisteredConsumer.
     * The request carries the registration id and the phone number from that connection's session.
     */
    private void removePrimaryAccount(long appRegId) {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_primary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false,
                new Runnable() {


                    @Override
                    public void run() {
                        MobileAppRequest request = new MobileAppRequest();
                        request.setAppRegistrationID(appRegId);
                        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegId).phoneNo);
                        AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.RegisteredConsumer, request);

                    }
                }, null);
    }

    /**
     * Same flow as removePrimaryAccount, with the secondary confirmation text and the
     * SecondaryConsumer user type.
     */
    private void removeSecondaryAccount(long appRegId) {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false,
                new Runnable() {


                    @Override
                    public void run() {
                        MobileAppRequest request = new MobileAppRequest();
                        request.setAppRegistrationID(appRegId);
                        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegId).phoneNo);
                        AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.SecondaryConsumer, request);

                    }
                }, null);
    }

    /**
     * The row is shown only when the user's menu includes AppManageAccount.
     */
    private void showHideMenu() {
        if (mAppUserDTO.getAppMenu().contains(Enums.AppMenu.AppManageAccount)) {
            addMoreMeterLayout.setVisibility(View.VISIBLE);
        } else {
            addMoreMeterLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the electricity or gas management fragment with the id under "appregid". It replaces
     * R.id.online_container in the activity's fragment manager, not a child one, so this list
     * leaves the container. Any other supply type opens nothing.
     */
    private void showManageConnectionFragment(long appRegId) {
        Bundle args = new Bundle();
        args.putLong("appregid", appRegId);

        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        switch (mSupplyType) {
            case Electricity:
                Fragment electricityFragment = ConsumerManageElectricityConnectionFragment.newInstance();
                electricityFragment.setArguments(args);
                transaction.replace(R.id.online_container, electricityFragment);
                transaction.commit();
                break;
            case Gas:
                Fragment gasFragment = ConsumerManageGasConnectionFragment.newInstance();
                gasFragment.setArguments(args);
                transaction.replace(R.id.online_container, gasFragment);
                transaction.commit();
                break;
        }
    }

    public ConsumerManageConnectionListFragment() {
        // Required empty public constructor
    }

    /**
     * Throws RuntimeException when the host does not implement OnFragmentInteractionListener, so a
     * wrong host fails at attach time instead of silently losing titles.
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Forwards the title only while attached; after onDetach the call is ignored.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read here, before any view exists, so later view setup can use the user type and menu.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_manage_connection_list, container, false);
        // Announces the screen title to the host on every view creation.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }

        if (getArguments() != null) {
            // The int stored by getValue() is mapped back through ApiEnums.SupplyType.valueOf;
            // with no arguments, mSupplyType keeps its current value.
            mSupplyType = ApiEnums.SupplyType.valueOf(getArguments().getInt("supply_type"));

        }

        emptyLayout = view.findViewById(R.id.empty_layout);
        connectionRecyclerView = (RecyclerView) view.findViewById(R.id.connection_recycler_view);
        // The layout manager is set here, before refreshRecyclerView attaches an adapter.
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        addMoreMeterLayout = view.findViewById(R.id.add_more_layout);
        TextView labelAddMoreAccount = view.findViewById(R.id.label_add_more_account);
        ImageView icon = view.findViewById(R.id.iv_add_more_account);

        // For secondary consumers in the ZalbeRel package only the label and icon are hidden; the
        // row's own visibility is decided in showHideMenu.
        if (Utils.isPackageZalbeRel(getContext()) && mAppUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
            labelAddMoreAccount.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        } else {
            labelAddMoreAccount.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
        // With a null type, the label and icon keep their layout colours; a type with no case here
        // does the same.
        if (null != mSupplyType) {
            switch (mSupplyType) {
                case Electricity:
                    labelAddMoreAccount.setTextColor(Color.parseColor("#4B8EAB"));
                    icon.setColorFilter(Objects.requireNonNull(getActivity()).getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                    break;
                case Gas:
                    labelAddMoreAccount.setTextColor(Color.parseColor("#DEAE2A"));
                    icon.setColorFilter(Objects.requireNonNull(getActivity()).getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
        // The click handler and showHideMenu are applied only when the layout contains the row.
        if (addMoreMeterLayout != null) {
            addMoreMeterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the network before the confirmation dialog; offline, only the
                    // noInternet alert is shown.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        addAnotherAccount();
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            });

            showHideMenu();
        }
        // Fills the list each time the view is created, so a recreated view reflects the current
        // session.
        refreshRecyclerView();
        return view;
    }


}
