/*
 * Fills the account screen with name, mobile number, email, address and consumer number. It takes
 * them from customerDetails when that is set and otherwise from consumerAppDTO. The consumer
 * number gets a small "(Consumer number)" suffix, rendered from HTML.
 */
package com.telrarex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telrarex.R;

public class MyAccountFragment extends TelrarexBaseFragment {

    public MyAccountFragment() {
        // Required empty public constructor
    }

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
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
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        setActionBarTitle(view, "My account");

        // Bound in both branches before it is written.
        TextView consumer_no = null;
        if (customerDetails != null) {
            ((TextView) view.findViewById(R.id.user_name)).setText(customerDetails.name);
            consumer_no = view.findViewById(R.id.consumer_no);
            ((TextView) view.findViewById(R.id.mobile_no)).setText(customerDetails.mobileno);
            ((TextView) view.findViewById(R.id.email_user)).setText(customerDetails.email);
            ((TextView) view.findViewById(R.id.user_address)).setText(customerDetails.address);
            // Example: consumer number X becomes the markup "X <small>(Consumer number)</small>",
            // which is shown with a smaller suffix.
            consumer_no.setText(Html.fromHtml(new StringBuilder().append(customerDetails.consumerno).append(" <small>(Consumer number)</small>").toString()));

        } else {
            ((TextView) view.findViewById(R.id.user_name)).setText(consumerAppDTO.consumerName);
            // No address is read from consumerAppDTO, so this branch clears the address field
            // instead.
            consumer_no = view.findViewById(R.id.consumer_no);
            ((TextView) view.findViewById(R.id.mobile_no)).setText(consumerAppDTO.phoneNo);
            ((TextView) view.findViewById(R.id.email_user)).setText(consumerAppDTO.emailId);
            ((TextView) view.findViewById(R.id.user_address)).setText("");
            // In this branch the consumer number shown is servicePointNumber.
            consumer_no.setText(Html.fromHtml(new StringBuilder().append(consumerAppDTO.servicePointNumber).append(" <small>(Consumer number)</small>").toString()));
        }



        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
