/*
 * Shows the current customer's bills from the last year as a list, opens a bill view in a browser,
 * and holds a payment history shortcut. onViewCreated takes the meter and consumer numbers from
 * getCustomerDetails, binds the views and wires the buttons, then calls getBillingData. That
 * method builds a paged request and passes it to AppController.getBillData, whose result reaches
 * getBillDataCallBack. The callback shows the list when there are bills and the "no data" view
 * when there are none.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.adapter.PastBillingAdapter;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.BillRequest;
import com.zalberel.webAPI.model.BillRequestData;
import com.zalberel.webAPI.model.BillResponse;
import com.zalberel.webAPI.model.GuestRechargeHistoryResponse;

import java.util.Date;

public class BillingFragment extends TelrarexBaseFragment {

    private Button btnPaymentHistory;
    private RecyclerView listBillPointInformation;
    private TextView tv_noDataAvailable;
    private CardView cv_billPointInformation;
    private PastBillingAdapter pastBillingAdapter;
    /**
     * Filled in onViewCreated from the customer details. They stay null when no details exist and
     * are then sent that way in the bill request and the bill view address.
     */
    private String meterNo, consumerNo;

    public BillingFragment() {
        // Required empty public constructor
    }

    public static BillingFragment newInstance() {
        return new BillingFragment();
    }

    /**
     * Asks for the first page of up to 10 bills, dated from TelrarexUtils.getYearOld() to today.
     * Meter and consumer numbers stay null when no customer details exist.
     */
    private void getBillingData(){
        BillRequestData requestData = new BillRequestData();
        // Blank ordering and search values are sent along with the paging values below.
        requestData.orderBy = "";
        requestData.orderType = "";
        requestData.searchText = "";
        requestData.meterSerial = meterNo;
        requestData.kNumber = consumerNo;
        requestData.toDate = TelrarexUtils.getDateStringFormat(new Date());
        requestData.pageSize = 10;
        requestData.totalRows = 0;
        requestData.currentPage = 1;
        requestData.filterRowsCount = 0;
        requestData.startNo = 0;
        requestData.fromDate = TelrarexUtils.getDateStringFormat(TelrarexUtils.getYearOld());
        requestData.tenantId = 1;


        BillRequest requestApi = new BillRequest();
        requestApi.data = requestData;

        AppController.getBillData(getActivity(), requestApi, getBillDataCallBack);
    }

    /**
     * Handles the bill list response, which may be null. A non-empty list hides the "no data"
     * text, shows the header card and sets a new adapter on every call. A null or empty list hides
     * the list and header and shows the text instead. Exceptions are only printed, so no message
     * reaches the user.
     */
    private final TelrarexAnonymousCallback<Void, BillResponse> getBillDataCallBack = (response) -> {

        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response != null && response.data != null && response.data.size() > 0) {
                    tv_noDataAvailable.setVisibility(View.GONE);
                    cv_billPointInformation.setVisibility(View.VISIBLE);
                    listBillPointInformation.setLayoutManager(new LinearLayoutManager(getContext()));
                    pastBillingAdapter = new PastBillingAdapter(response.data);
                    listBillPointInformation.setAdapter(pastBillingAdapter);
                } else {
                    listBillPointInformation.setVisibility(View.GONE);
                    tv_noDataAvailable.setVisibility(View.VISIBLE);
                    cv_billPointInformation.setVisibility(View.GONE);

                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    };

    /**
     * Adds the consumer number, without encoding, as the query value of the bill view address and
     * opens it with an ACTION_VIEW intent, which the device hands to an app that can show it, such
     * as a browser.
     */
    private void openURL(String consumerNo) {
        String url = "https://utility.example/WSMobileApp/ViewBill.asmx/GetViewBill?strCANumber=" + consumerNo;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(i);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_billing, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(view, "Billing");
        // The numbers are read only when customer details exist.
        if (getCustomerDetails() != null) {
            meterNo = getCustomerDetails().meterno;
            consumerNo = getCustomerDetails().consumerno;
        }

        view.findViewById(R.id.download_button).setOnClickListener(v -> {
            openURL(consumerNo);
        });
        listBillPointInformation = view.findViewById(R.id.rv_bill_point_information);
        cv_billPointInformation = view.findViewById(R.id.view_header);
        tv_noDataAvailable = view.findViewById(R.id.tv_no_data);
        btnPaymentHistory = view.findViewById(R.id.payment_history_button);

        TelrarexSharedPreferenceHelper preferenceHelper = TelrarexSharedPreferenceHelper.getInstance(getContext());
        // The history button uses the consumer number saved in shared preferences, not the one
        // from the customer details.
        String consumer_number = preferenceHelper.getConsumerNumber("CONSUMER_NUMBER_KEY");

        // The button is hidden but still wired, so it only works if something makes it visible
        // again.
        btnPaymentHistory.setVisibility(View.GONE);
        btnPaymentHistory.setOnClickListener(v -> {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                AppController.fetchGuestRechargeHistory(getContext(), consumer_number, true,
                        TelrarexEnums.PaymentType.Bill, (TelrarexAnonymousCallback<Void, GuestRechargeHistoryResponse>) response -> {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(AppConstants.guestRechargeResponse, response.data);
                            bundle.putBoolean(AppConstants.isPaymentHistory, true);
                            Fragment historyFragment = new GuestRechargeHistoryFragment();
                            historyFragment.setArguments(bundle);
                            requireActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container_dashboard, historyFragment)
                                    .addToBackStack(null)
                                    .commit();
                            return null;
                        });
            } else {
                Components.showSimpleAlertDialog(getContext(), getString(R.string.noInternet), true);
            }
        });

        // The request starts only after all views are bound, because the callback writes to them.
        getBillingData();
    }
}
