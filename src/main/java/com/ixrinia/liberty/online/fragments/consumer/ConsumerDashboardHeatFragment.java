/*
 * A static page: it inflates its layout and sends the my-connections title to the host, and it
 * loads no data.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;

/**
 * The heat page of the consumer dashboard. The app reads no heat meter, so the page only says
 * that no details are available.
 */
public class ConsumerDashboardHeatFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. It is used only for the title.
     */
    private OnFragmentInteractionListener mListener;

    public ConsumerDashboardHeatFragment() {
        // Required empty public constructor
    }

    public static ConsumerDashboardHeatFragment newInstance() {
        return new ConsumerDashboardHeatFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_heat, container, false);
        // onAttach has already run by this point, so the title reaches the host.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, onAttach throws.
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
