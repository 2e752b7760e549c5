/*
 * Shows the about screen with the app's version name, taken from Utils.getAppVersionName and shown
 * after a "ver.: " prefix. It also offers a method that returns to the back stack entry named
 * "Home".
 */
package com.telrarex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telrarex.R;
import com.telrarex.utility.Utils;

/**
 * Extends Fragment directly, not TelrarexBaseFragment, so no customer data or action-bar helper is
 * used here.
 */
public class TelrarexAboutFragment extends Fragment {

    public TelrarexAboutFragment() {
        // Required empty public constructor
    }

    public static TelrarexAboutFragment newInstance() {
        return new TelrarexAboutFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_telrarex_about, container, false);

        // Read from the hosting activity, so the fragment must be attached when the view is
        // created.
        String versionName = Utils.getAppVersionName(getActivity());

        TextView versionTextView = view.findViewById(R.id.versionid);
        versionTextView.setText("ver.: " + versionName);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Pops every back stack entry above the one named "Home". Flag 0 keeps the "Home" entry
     * itself.
     */
    public void onButtonPressed() {
        getFragmentManager().popBackStack("Home",0);
    }
}
