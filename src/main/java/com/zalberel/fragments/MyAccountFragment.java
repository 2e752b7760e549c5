/*
 * Shows the stored customer's name, mobile number, email, address and consumer number in the
 * account layout, and sets the action bar title. The fields are filled only when
 * getCustomerDetails() returns a record; otherwise the layout's own contents stay as they are.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalberel.R;

public class MyAccountFragment extends TelrarexBaseFragment {


    public MyAccountFragment() {
        // Required empty public constructor
    }

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(view, getString(R.string.title_my_account));
        // Each field makes a fresh getCustomerDetails() call, so all the reads depend on this one
        // check made at the start.
        if (getCustomerDetails() != null) {
            ((TextView) view.findViewById(R.id.user_name)).setText(getCustomerDetails().name);
            TextView consumerNumber = view.findViewById(R.id.consumer_no);
            ((TextView) view.findViewById(R.id.mobile_no)).setText(getCustomerDetails().mobileno);
            ((TextView) view.findViewById(R.id.email_user)).setText(getCustomerDetails().email);
            ((TextView) view.findViewById(R.id.user_address)).setText(getCustomerDetails().address);
            // The number goes through Html.fromHtml, so the label after it renders in smaller
            // text: a consumer number 123 displays as "123 (Consumer number)" with the bracketed
            // part small.
            consumerNumber.setText(Html.fromHtml(getCustomerDetails().consumerno + " <small>(Consumer number)</small>"));
        }
    }
}
