/*
 * Shows the logged-in installer's name and phone number and lists the user's installer accounts
 * through a supplier adapter. The user snapshot is taken in onCreate and read in onCreateView. The
 * "add more" row appears only when the user's app menu includes AppManageAccount. Tapping the row
 * checks the network and asks for confirmation, then writes FIRST_RUN=false to the "PREFS_NAME"
 * preferences, finishes the current activity and starts AddMoreInstallerAccountActivitySumo.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreInstallerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerSupplierRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.Objects;

public class InstallerProfileFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Snapshot taken in onCreate. If it is null, onCreateView leaves the inflated layout unfilled
     * and the add-more row keeps its layout default.
     */
    private AppUserDTO appUserDTO;
    private RelativeLayout addMoreLayout;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerProfileFragment.
     */
    public static InstallerProfileFragment newInstance() {
        return new InstallerProfileFragment();
    }

    public InstallerProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_profile, container, false);
        try {
            // Every lookup and binding below depends on this check, so a missing user gives a
            // blank profile rather than an exception.
            if (appUserDTO != null) {
                TextView userName = (TextView) view.findViewById(R.id.label_user_name);
                TextView mobile = (TextView) view.findViewById(R.id.text_view_mobile);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.installer_suppliers_recycler_view);
                addMoreLayout = (RelativeLayout) view.findViewById(R.id.add_more_layout);
                InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
                // Name and phone are only set when a default session exists, while the account
                // list below is still filled from installerAppDTOList.
                if (installerAppDTO != null) {
                    userName.setText(installerAppDTO.installerName);
                    mobile.setText(installerAppDTO.displayPhoneNo);
                }
                // Must come after addMoreLayout is assigned above, because showHideMenu sets that
                // view's visibility and click listener.
                showHideMenu();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                if (appUserDTO.installerAppDTOList != null) {
                    InstallerSupplierRecyclerViewAdapter adapter = new InstallerSupplierRecyclerViewAdapter(getActivity(), appUserDTO.installerAppDTOList);
                    recyclerView.setAdapter(adapter);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private void showHideMenu() {
        // Reads the user again from BaseSessionActivity rather than from the appUserDTO field, so
        // the menu check follows the current session.
        boolean menuAvailable = BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.AppManageAccount);
        if (menuAvailable) {
            addMoreLayout.setVisibility(View.VISIBLE);
            addMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked on each tap before the confirmation dialog. When
                    // offline, only a no-internet alert is shown.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        addAnotherAccount();
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            });
        } else {
            addMoreLayout.setVisibility(View.GONE);
        }
    }

    private void addAnotherAccount() {
        Shared.showAlertDialog(getContext(), getString(R.string.add_another_installer_account_confirmation)
                , getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        // The preferences object is stored in the static
                        // PostStartUpActivity.settings field, so that activity sees the same
                        // instance. requireNonNull throws if the fragment has lost its activity by
                        // the time the user confirms.
                        PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", 0);

                        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();

                        // finish() only schedules the close, so the same activity still works as
                        // the Intent's context and for startActivity on the following lines.
                        getActivity().finish();
                        Intent startLogin = new Intent(getActivity(), AddMoreInstallerAccountActivitySumo.class);
                        startActivity(startLogin);

                    }
                }, null);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
