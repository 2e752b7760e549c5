/*
 * Shows the logged-in user's consumer connections for one supply type as a RecyclerView list, or
 * an empty layout when there are none; the type comes from the "supply_type" argument read in
 * onCreateView. A row header click opens a supply-specific manage fragment in the activity's
 * online_container, and a delete click goes by user type to a confirmation dialog that sends a
 * deregistration request through AppController.DeRegisterConsumer. An add-more row, visible only
 * when the user's menu holds AppManageAccount, checks the network and, after confirmation,
 * finishes the host activity and starts AddMoreConsumerAccountActivitySumo. The host must
 * implement OnFragmentInteractionListener, which receives the screen title, and onCreate must run
 * before onCreateView because the cached user is read there.
 */
package com.telrarex.liberty.online.fragments.consumer;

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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.PostStartUpActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerManageConnectionRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.MobileAppRequest;

import java.util.List;
import java.util.Objects;

public class ConsumerManageConnectionListFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null first.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView connectionRecyclerView;
    private RelativeLayout emptyLayout;
    /**
     * Stays null when the fragment has no arguments; addAnotherAccount then omits the extra and
     * onCreateView skips the add-more tint.
     */
    private ApiEnums.SupplyType mSupplyType;
    private RelativeLayout addMoreMeterLayout;
    /**
     * Snapshot of the logged-in user taken in onCreate, read by showHideMenu and the package check
     * in onCreateView; refreshRecyclerView fetches the user again instead.
     */
    private AppUserDTO mAppUserDTO;

    public ConsumerManageConnectionListFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments; callers attach "supply_type" through setArguments before showing it, as
     * ConsumerManageConnectionsFragment does for a single supply type.
     */
    public static ConsumerManageConnectionListFragment newInstance() {
        ConsumerManageConnectionListFragment fragment = new ConsumerManageConnectionListFragment();
        return fragment;
    }

    /**
     * Runs the confirmation dialog; only the positive action does any work, and the preference
     * write is applied before the host activity is finished and the new one started.
     */
    private void addAnotherAccount() {
        String message = getString(R.string.add_another_account_confirmation);
        Shared.showAlertDialog(getContext(), message, getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
            @Override
            public void run() {
                // Replaces the shared static PostStartUpActivity.settings with the "PREFS_NAME"
                // store opened in mode 0, so any code reading that static afterwards sees this
                // store.
                PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", 0);
                SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                editor.putBoolean("FIRST_RUN", false);
                editor.apply();
                getActivity().finish();
                Intent intent = new Intent(getActivity(), AddMoreConsumerAccountActivitySumo.class);
                // The supply type travels as its int value under "supply_type", the same key this
                // fragment reads from its own arguments.
                if (mSupplyType != null)
                    intent.putExtra("supply_type", mSupplyType.getValue());

                startActivity(intent);
            }
        }, null);


    }

    /**
     * Only RegisteredConsumer and SecondaryConsumer reach a removal dialog; any other user type
     * makes the delete click do nothing.
     */
    private void deregisterSession(long appRegistrationId, Enums.AppUserType appUserType) {
        if (appUserType == Enums.AppUserType.RegisteredConsumer) {
            removePrimaryAccount(appRegistrationId);
        } else if (appUserType == Enums.AppUserType.SecondaryConsumer) {
            removeSecondaryAccount(appRegistrationId);
        }

    }

    /**
     * Looks up the logged-in user on each call and builds a new adapter each time; when there is
     * no user, the views stay as they were inflated.
     */
    private void refreshRecyclerView() {
        AppUserDTO uDto = BaseSessionActivity.getLoggedInUserInfo();
        if (uDto != null) {
            List<ConsumerAppDTO> consumerAppDTOList = uDto.getFuelSpecificConsumers(mSupplyType);
            if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                connectionRecyclerView.setVisibility(View.VISIBLE);
                // Defaults to the light electricity color, and only Gas overrides it, so
                // Electricity and every other type keep the default.
                int themeColor = ContextCompat.getColor(Objects.requireNonNull(this.getContext()), R.color.ux_e_light);
                switch (mSupplyType) {
                    case Electricity:
                        break;
                    case Gas:
                        themeColor = ContextCompat.getColor(getContext(), R.color.ux_g_light);
                        break;
                }
                ConsumerManageConnectionRecyclerViewAdapter adapter = new ConsumerManageConnectionRecyclerViewAdapter(themeColor, consumerAppDTOList, getContext(), mSupplyType);
                // Header clicks open the detail screen for that registration id, and delete clicks
                // pass the id with its user type to deregisterSession.
                adapter.setListener(new ConsumerManageConnectionRecyclerViewAdapter.ClickListener() {
                    @Override
                    public void onConnectionHeaderClick(long appRegistrationId) {
                        showManageConnectionFragment(appRegistrationId);
                    }

                    @Override
                    public void onDeleteConnectionClick(long appRegistrationId, Enums.AppUserType appUserType) {
                        deregisterSession(appRegistrationId, appUserType);
                    }
                });
                connectionRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                connectionRecyclerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Confirms, then sends a deregistration request with the registration id and that session's
     * phone number, tagged RegisteredConsumer; removeSecondaryAccount follows the same steps with
     * its own message and SecondaryConsumer.
     */
    private void removePrimaryAccount(final long appRegistrationId) {
        String message = getString(R.string.remove_primary_account_confirmation);
        Shared.showAlertDialog(getContext(), message, getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
            @Override
            public void run() {
                MobileAppRequest deregisterConsumerDTO = new MobileAppRequest();
                deregisterConsumerDTO.setAppRegistrationID(appRegistrationId);
                // The phone number is looked up when the user confirms, not when the delete was
                // clicked.
                String phone = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId).phoneNo;
                deregisterConsumerDTO.setPhoneNo(phone);
                AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.RegisteredConsumer, deregisterConsumerDTO);
            }
        }, null);

    }

    private void removeSecondaryAccount(final long appRegistrationId) {
        String message = getString(R.string.remove_secondary_account_confirmation);
        Shared.showAlertDialog(getContext(), message, getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
            @Override
            public void run() {
                MobileAppRequest deregisterConsumerDTO = new MobileAppRequest();
                deregisterConsumerDTO.setAppRegistrationID(appRegistrationId);
                String phone = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId).phoneNo;
                deregisterConsumerDTO.setPhoneNo(phone);
                AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.SecondaryConsumer, deregisterConsumerDTO);
            }
        }, null);

    }

    /**
     * Shows the add-more row only if the cached user's menu contains AppManageAccount, which makes
     * this the single place the row's visibility is decided.
     */
    private void showHideMenu() {
        if (mAppUserDTO.getAppMenu().contains(Enums.AppMenu.AppManageAccount)) {
            addMoreMeterLayout.setVisibility(View.VISIBLE);
        } else {
            addMoreMeterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the registration id under "appregid" and replaces the activity's online_container,
     * not a child container; no addToBackStack call is made.
     */
    private void showManageConnectionFragment(final long appRegistrationId) {
        Bundle args = new Bundle();
        args.putLong("appregid", appRegistrationId);

        Fragment fragment = null;

        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        switch (mSupplyType) {
            case Electricity:
                fragment = ConsumerManageElectricityConnectionFragment.newInstance();
                break;
            case Gas:
                fragment = ConsumerManageGasConnectionFragment.newInstance();
                break;
            // Any type other than Electricity or Gas returns here, so the begun transaction is
            // never committed and nothing changes.
            default:
                return;
        }

        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.online_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Throws unless the host context implements OnFragmentInteractionListener, so the host must
     * provide the title callback.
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
     * Forwards the string to the host as a title, and does nothing once the fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Cached once per creation; a later change of logged-in user is not picked up until the
        // fragment is recreated.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consumer_manage_connection_list,
                container, false);
        // Tells the host to show the manage-connections title each time the view is built.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }
        if (getArguments() != null) {
            int spType = getArguments().getInt("supply_type");
            mSupplyType = ApiEnums.SupplyType.valueOf(spType);
        }

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        connectionRecyclerView = (RecyclerView) rootView.findViewById(R.id.connection_recycler_view);
        // The layout manager is set before refreshRecyclerView assigns an adapter at the end of
        // this method.
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        addMoreMeterLayout = (RelativeLayout) rootView.findViewById(R.id.add_more_layout);
        TextView labelAddMore = rootView.findViewById(R.id.label_add_more_account);
        ImageView ivAddMore = rootView.findViewById(R.id.iv_add_more_account);
        // For the ZalbeRel package, a secondary consumer loses only the label and icon. The row and
        // its click handler stay, governed by showHideMenu.
        if(Utils.isPackageZalbeRel(getContext()) && mAppUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer){
            labelAddMore.setVisibility(View.GONE);
            ivAddMore.setVisibility(View.GONE);
        }
        else{
            labelAddMore.setVisibility(View.VISIBLE);
            ivAddMore.setVisibility(View.VISIBLE);
        }
        // Tints only Electricity and Gas; other types keep the layout's default colors.
        if(mSupplyType != null){
            switch (mSupplyType){
                case Electricity:
                    labelAddMore.setTextColor(Color.parseColor("#4B8EAB"));
                    ivAddMore.setColorFilter(Objects.requireNonNull(getActivity()).getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                    break;
                case Gas:
                    labelAddMore.setTextColor(Color.parseColor("#DEAE2A"));
                    ivAddMore.setColorFilter(Objects.requireNonNull(getActivity()).getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
        if (addMoreMeterLayout != null) {
            addMoreMeterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Utils.isNetworkAvailable(getActivity())){
                        addAnotherAccount();
                    }else{
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            });
            // Runs after the click listener is attached, so hiding the row also hides its click
            // target.
            showHideMenu();
        }

        // Called last, once emptyLayout and connectionRecyclerView are bound, because it toggles
        // both.
        refreshRecyclerView();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference means title callbacks after detach are skipped.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the screen title.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
