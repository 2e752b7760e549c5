/*
 * Shows the signed-in user's account details as read-only text views. It fills them from the
 * inherited customer details when they are present, and otherwise from the consumer DTO. The
 * consumer number is followed by a small "(Consumer number)" caption.
 */
package com.ixrinia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrinia.R;

public class MyAccountFragment extends TelrarexBaseFragment {

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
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
        View root = inflater.inflate(R.layout.fragment_account, container, false);
        setActionBarTitle(root, getString(R.string.title_my_account));
        // The name, mobile, email and address views are filled from whichever source is present,
        // customer details taking precedence.
        if (customerDetails != null) {
            ((TextView) root.findViewById(R.id.user_name)).setText(customerDetails.name);
            TextView consumerNo = root.findViewById(R.id.consumer_no);
            ((TextView) root.findViewById(R.id.mobile_no)).setText(customerDetails.mobileno);
            ((TextView) root.findViewById(R.id.email_user)).setText(customerDetails.email);
            ((TextView) root.findViewById(R.id.user_address)).setText(customerDetails.address);
            // Html.fromHtml turns the small tag into smaller text for the caption that follows the
            // number.
            consumerNo.setText(
                Html.fromHtml(customerDetails.consumerno + " <small>(Consumer number)</small>"));
        } else {
            ((TextView) root.findViewById(R.id.user_name)).setText(consumerAppDTO.consumerName);
            TextView consumerNo = root.findViewById(R.id.consumer_no);
            ((TextView) root.findViewById(R.id.mobile_no)).setText(consumerAppDTO.phoneNo);
            ((TextView) root.findViewById(R.id.email_user)).setText(consumerAppDTO.emailId);
            ((TextView) root.findViewById(R.id.user_address)).setText("");
            // The DTO shows its service point number in the consumer-number slot, the same value
            // LoadProfileFragment sends as the consumer number.
            consumerNo.setText(Html.fromHtml(
                consumerAppDTO.servicePointNumber + " <small>(Consumer number)</small>"));
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
