/*
 * Shows a list of past recharge or payment records that arrive as a serialized list in the
 * fragment arguments. onViewCreated reads that list and a payment-history flag. It picks the
 * action bar title from the first record's payment type, hands the whole list to
 * GuestRechargeHistoryAdapter for the RecyclerView, and fills the consumer number and a shortened
 * consumer name from the first record. The flag only decides whether the toolbar and back icon are
 * made visible. An absent or empty list shows the empty layout instead and leaves the title
 * unchanged.
 */
package com.zalberel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.adapter.GuestRechargeHistoryAdapter;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.webAPI.model.GuestRechargeHistoryResponseData;

import java.util.ArrayList;

public class GuestRechargeHistoryFragment extends TelrarexBaseFragment{
    private LinearLayout emptyLayout;
    private LinearLayout layout_view;
    private TextView history_consumer_name;
    private TextView history_consumer_no;
    private RecyclerView history_guest_recharge;
    private boolean isPaymentHistory = false;
    private ImageView imageViewBack;

    private Toolbar toolbar;
    private TextView title_layout;

    public static GuestRechargeHistoryFragment newInstance() {
        return new GuestRechargeHistoryFragment();
    }

    /**
     * Sets the title only when the host is an AppCompatActivity with a support action bar; in any
     * other case the call does nothing.
     */
    private void setTitle(String value) {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(value);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharge_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = view.findViewById(R.id.empty_layout);
        layout_view = view.findViewById(R.id.layout_view);
        history_consumer_name = view.findViewById(R.id.history_consumer_name);
        history_consumer_no = view.findViewById(R.id.history_consumer_no);
        history_guest_recharge = view.findViewById(R.id.history_guest_recharge);
        title_layout = view.findViewById(R.id.title_layout);
        imageViewBack = view.findViewById(R.id.iv_back);
        toolbar = view.findViewById(R.id.toolbarGuestRecharge);


        history_guest_recharge.setLayoutManager(new LinearLayoutManager(getActivity()));
        Bundle bundle = getArguments();
        // The list is read under the AppConstants.guestRechargeResponse key, and a null result is
        // handled the same way as an empty list below.
        ArrayList<GuestRechargeHistoryResponseData> rechargeResponseData = (ArrayList<GuestRechargeHistoryResponseData>) bundle.getSerializable(AppConstants.guestRechargeResponse);
        isPaymentHistory = bundle.getBoolean(AppConstants.isPaymentHistory, false);


        // The first record stands for the whole list: its payment type chooses the title and its
        // consumer fields fill the header.
        if (rechargeResponseData != null && rechargeResponseData.size() > 0) {
            // Bill and Debt each get their own title; any other payment type value falls through
            // to the guest recharge title.
            if (rechargeResponseData.get(0).paymentType == TelrarexEnums.PaymentType.Bill.getValue()) {
                setTitle("Bill Payment history");
            } else if (rechargeResponseData.get(0).paymentType == TelrarexEnums.PaymentType.Debt.getValue()) {
                setTitle("Debt Payment history");
            } else {
                setTitle("Guest Recharge history");
            }
            emptyLayout.setVisibility(View.GONE);
            layout_view.setVisibility(View.VISIBLE);

            GuestRechargeHistoryAdapter guestRechargeHistoryAdapter = new GuestRechargeHistoryAdapter(getContext(), rechargeResponseData);
            history_guest_recharge.setAdapter(guestRechargeHistoryAdapter);

            history_consumer_no.setText(rechargeResponseData.get(0).consumerNumber);

            String name = rechargeResponseData.get(0).consumerName;
            StringBuilder consumerName = new StringBuilder();
            // Names longer than 12 characters are cut to 12 and given an ellipsis, so a
            // 16-character name shows as its first 12 characters plus "..."; names of 12 or fewer
            // are shown whole.
            if (name.length() > 12) {
                consumerName.append(name.substring(0, 12));
                consumerName.append("...");
            } else {
                consumerName.append(name);
            }
            // When the flag is false, the toolbar and back icon keep whatever visibility the
            // layout gives them.
            if (isPaymentHistory) {
                toolbar.setVisibility(View.VISIBLE);
                imageViewBack.setVisibility(View.VISIBLE);
            }
            imageViewBack.setOnClickListener(v -> {
                // Pops only when the parent manager has a back stack entry, so a tap with an empty
                // stack does nothing.
                if (getParentFragmentManager().getBackStackEntryCount() > 0)
                    getParentFragmentManager().popBackStack();
            });
            history_consumer_name.setText(consumerName.toString());
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            layout_view.setVisibility(View.GONE);
        }

    }
}
