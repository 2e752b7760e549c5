/*
 * About screen that shows the app's version name, prefixed with "ver.: ", and enables the options
 * menu. onButtonPressed pops the back stack down to the entry named "Home". Because the flag is 0,
 * only entries above "Home" are removed and "Home" stays.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalberel.R;
import com.zalberel.utility.TelrarexUtils;

public class TelrarexAboutFragment extends Fragment {

    public TelrarexAboutFragment() {
        // Required empty public constructor
    }

    public static TelrarexAboutFragment newInstance() {
        TelrarexAboutFragment fragment = new TelrarexAboutFragment();
        return fragment;
    }

    public void onButtonPressed() {
        // Pop the back stack back to the Home entry
        getFragmentManager().popBackStack("Home", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telrarex_about, container, false);
        // The version name is read through TelrarexUtils using the host activity, which must be
        // attached at this point.
        String ver = TelrarexUtils.getAppVersionName(getActivity());
        ((TextView) view.findViewById(R.id.versionid)).setText("ver.: "+ver);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
