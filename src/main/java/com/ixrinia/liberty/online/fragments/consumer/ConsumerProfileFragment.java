/*
 * Shows the logged-in consumer's profile screen. The session user is read once in onCreate, and
 * onCreateView builds the view from it. The user type picks the layout: offline consumers get a
 * register button and the online note, while registered and secondary consumers get contact
 * details, the registered-meter list and the add-account row. Tapping a meter card swaps in a
 * meter profile fragment. Registering or adding an account first checks the network, then clears
 * FIRST_RUN, finishes the host activity and starts a login or add-account activity.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerFuelRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

public class ConsumerProfileFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreate and may be null; in that case onCreateView skips all binding and returns the
     * bare inflated layout.
     */
    private AppUserDTO appUserDTO;
    /**
     * These view fields are assigned only in onCreateView and only when appUserDTO is non-null, so
     * showHideMenu and toggleConsumerProfileView must be called after those lookups.
     */
    private RecyclerView registeredMetersRv;
    private TextView registeredMetersHeaderText;
    private RelativeLayout addMoreMeterLayout;
    private TextView noteTextView;
    private Button toggleRegistrationButton;

    public ConsumerProfileFragment() {
    }

    public static ConsumerProfileFragment newInstance() {
        return new ConsumerProfileFragment();
    }

    /**
     * Shows a yes/cancel confirmation and hands Shared.showAlertDialog the Runnable that switches
     * to the add-account activity.
     */
    private void addAnotherAccount() {
        Shared.showAlertDialog(getContext(),
                getString(R.string.add_another_account_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        // Same steps as registerAccount: FIRST_RUN is written as false to the
                        // "PREFS_NAME" preferences, which are also stored in the static
                        // PostStartUpActivity.settings.
                        PostStartUpActivity.settings = getActivity().getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();
                        // finish() does not destroy the activity synchronously, so getActivity()
                        // below still returns it for building the intent.
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), AddMoreConsumerAccountActivitySumo.class);
                        startActivity(intent);
                    }
                }, null);
    }

    /**
     * Only reached from the offline consumer's register button after a network check; it leaves
     * this screen for the consumer login activity.
     */
    private void registerAccount() {
        PostStartUpActivity.settings = getActivity().getSharedPreferences("PREFS_NAME", 0);
        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
        editor.putBoolean("FIRST_RUN", false);
        editor.apply();
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LoginConsumerActivitySumo.class);
        startActivity(intent);
    }

    /**
     * onCreateView calls this before toggleConsumerProfileView, which sets the same row again for
     * offline, registered and secondary consumers, so this result lasts only for other user types.
     */
    private void showHideMenu()
    {
        if(appUserDTO.getAppMenu().contains(Enums.AppMenu.AppManageAccount))
        {
            addMoreMeterLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            addMoreMeterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the tapped card's registration id under the "appregid" key and replaces the content of
     * R.id.container; no back-stack entry is added, so Back does not return to this profile.
     */
    private void showMeterProfileFragment(long appRegId) {
        Bundle args = new Bundle();
        args.putLong("appregid", appRegId);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = ConsumerMeterProfileFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * true gives the registered layout (header, meter list and add row shown, register button
     * hidden, offline note); false gives the reverse with the online note.
     */
    private void toggleConsumerProfileView(boolean isShow) {
        if (isShow) {
            registeredMetersHeaderText.setVisibility(View.VISIBLE);
            registeredMetersRv.setVisibility(View.VISIBLE);
            addMoreMeterLayout.setVisibility(View.VISIBLE);
            toggleRegistrationButton.setVisibility(View.GONE);
            noteTextView.setText(R.string.label_offline_note);
        } else {
            registeredMetersHeaderText.setVisibility(View.GONE);
            registeredMetersRv.setVisibility(View.GONE);
            addMoreMeterLayout.setVisibility(View.GONE);
            toggleRegistrationButton.setVisibility(View.VISIBLE);
            noteTextView.setText(R.string.label_online_note);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Captured here because onCreateView, which runs after onCreate, builds the whole screen
        // from this value.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_profile, container, false);
        // Any exception while binding is printed and swallowed, so the layout is still returned,
        // possibly only partly filled.
        try {
            if (appUserDTO != null) {
                TextView consumerNameTextView = (TextView) view.findViewById(R.id.label_user_name);
                TextView emailTextView = (TextView) view.findViewById(R.id.text_view_email);
                TextView mobileNumberTextView = (TextView) view.findViewById(R.id.text_view_mobile);
                registeredMetersRv = (RecyclerView) view.findViewById(R.id.consumer_fuels_recycler_view);
                registeredMetersHeaderText = (TextView) view.findViewById(R.id.header_meter_list);
                addMoreMeterLayout = (RelativeLayout) view.findViewById(R.id.add_more_layout);
                noteTextView = (TextView) view.findViewById(R.id.label_note);
                toggleRegistrationButton = (Button) view.findViewById(R.id.btn_toggle_register);

                showHideMenu();
                // User types other than these three get no listeners, no adapter and no toggle,
                // keeping only what showHideMenu set.
                switch (appUserDTO.appUserType) {
                    case OfflineConsumer: {
                        toggleConsumerProfileView(false);
                        toggleRegistrationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is checked at tap time, not when the view is built.
                                if (Utils.isNetworkAvailable(getActivity()))
                                    registerAccount();
                                else
                                    Shared.showAlertDialog(ConsumerProfileFragment.this.getContext(),
                                            ConsumerProfileFragment.this.getString(R.string.noInternet));
                            }
                        });
                        break;
                    }
                    case RegisteredConsumer:
                    case SecondaryConsumer: {
                        toggleConsumerProfileView(true);
                        if (appUserDTO != null) {
                            ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
                            if (consumerAppDTO != null) {
                                mobileNumberTextView.setText(consumerAppDTO.displayPhoneNo);
                                consumerNameTextView.setText(consumerAppDTO.consumerName);
                                String emailId = consumerAppDTO.emailId;
                                // A null or empty email leaves the email view with its layout
                                // default.
                                if (emailId != null && !emailId.isEmpty())
                                    emailTextView.setText(consumerAppDTO.emailId);
                            }
                        }

                        if(addMoreMeterLayout!=null) {
                            addMoreMeterLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Utils.isNetworkAvailable(getActivity()))
                                        addAnotherAccount();
                                    else
                                        Shared.showAlertDialog(ConsumerProfileFragment.this.getContext(),
                                                ConsumerProfileFragment.this.getString(R.string.noInternet));
                                }
                            });
                        }

                        // Set even when the list below is null, so the meter list then stays empty
                        // with no adapter.
                        registeredMetersRv.setLayoutManager(new LinearLayoutManager(getActivity()));

                        if(appUserDTO.consumerAppDTOList!=null) {
                            // The adapter reports card taps with the tapped entry's registration
                            // id, which is forwarded to showMeterProfileFragment.
                            ConsumerFuelRecyclerViewAdapter profileAdaper = new ConsumerFuelRecyclerViewAdapter(getContext(), appUserDTO.consumerAppDTOList);
                            profileAdaper.setListener(new ConsumerFuelRecyclerViewAdapter.OnCardViewClickListener() {
                                @Override
                                public void onCardViewClick(long appregid) {
                                    showMeterProfileFragment(appregid);
                                }
                            });
                            registeredMetersRv.setAdapter(profileAdaper);
                        }
                        break;
                    }

                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
