/*
 * Inflates the static fragment_payment_location layout with no data, requests or listeners.
 * newInstance returns a new fragment with no arguments.
 */
package com.zalberel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalberel.R;

/**
 * Tells where bills and recharges can be paid.
 */
public class PaymentLocationFragment extends Fragment {

    /**
     * The empty public constructor lets the framework recreate the fragment on its own, for
     * example after a configuration change.
     */
    public PaymentLocationFragment() {
    }

    public static PaymentLocationFragment newInstance() {
        return new PaymentLocationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_location, container, false);
    }
}
