/*
 * Shows a consumer's past bills. When the view is created it takes the meter and consumer numbers
 * from the shared customer details, or from consumerAppDTO when those are null, and requests one
 * page of bills through AppController.getBillData. The reply reaches getBillDataCallBack, which
 * fills the RecyclerView with a PastBillingAdapter or shows the no-bills text. A download button
 * opens a bill-view page in the browser for the consumer number. Every view the callback touches
 * is bound in onCreateView before the request is sent.
 */
package com.ixrinia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.R;
import com.ixrinia.adapter.PastBillingAdapter;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.BillRequest;
import com.ixrinia.webAPI.model.BillRequestData;
import com.ixrinia.webAPI.model.BillResponse;
import com.ixrinia.webAPI.model.ConsumerAppDTO;
import com.ixrinia.webAPI.model.CustomerDetailsResponseData;

import java.util.Date;

public class BillingFragment extends TelrarexBaseFragment {
    private String meterNo;
    private String consumerNo;
    private TextView noPastBill;
    private RecyclerView billRecyclerView;
    private CardView bill_list_view;
    /**
     * Runs when the bill request completes. It re-checks connectivity before touching any views.
     * If at least one bill came back it shows the list card and hides the empty text; a null or
     * empty list does the reverse. Any exception is printed and swallowed, and the lambda returns
     * null because its result type is Void.
     */
    private final IAnonymousCallback<Void, BillResponse> getBillDataCallBack = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response.data != null && response.data.size() > 0) {
                    PastBillingAdapter pastBillingAdapter = new PastBillingAdapter(getContext(), response.data);
                    bill_list_view.setVisibility(View.VISIBLE);
                    billRecyclerView.setAdapter(pastBillingAdapter);
                    noPastBill.setVisibility(View.GONE);

                } else {
                    bill_list_view.setVisibility(View.GONE);
                    noPastBill.setVisibility(View.VISIBLE);
                }

            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }

        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return null;

    };

    /**
     * Builds a request for the first page: page 1, page size 10, start 0, and empty sort and
     * search fields. It filters by meter serial and consumer number with tenant id 1, so both
     * numbers must already be set by onCreateView.
     */
    private void getBillingData() {

        BillRequestData billRequestData = new BillRequestData();
        billRequestData.orderBy = "";
        billRequestData.orderType = "";
        billRequestData.searchText = "";
        billRequestData.meterSerial = meterNo;
        billRequestData.kNumber = consumerNo;
        // toDate is today and fromDate comes from TelrarexUtils.getYearOld(). Both are formatted with
        // getDateStringFormat.
        billRequestData.toDate = TelrarexUtils.getDateStringFormat(new Date());
        billRequestData.pageSize = 10;
        billRequestData.totalRows = 0;
        billRequestData.currentPage = 1;
        billRequestData.filterRowsCount = 0;
        billRequestData.startNo = 0;
        billRequestData.fromDate = TelrarexUtils.getDateStringFormat(TelrarexUtils.getYearOld());
        billRequestData.tenantId = 1;
        BillRequest billRequest = new BillRequest();
        billRequest.data = billRequestData;
        // The callback is handed over and run later, so noPastBill, billRecyclerView and
        // bill_list_view must already be bound when this is called.
        AppController.getBillData(getActivity(), billRequest, getBillDataCallBack);
    }

    public static BillingFragment newInstance() {
        return new BillingFragment();
    }

    /**
     * Appends the consumer number to the query unencoded and uses getContext(), which is non-null
     * only while the fragment is attached.
     */
    private void openURL(String consumerNo) {

        String url = "https://bills.example/WSMobileApp/ViewBill.asmx/GetViewBill?strCANumber=" + consumerNo;
        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        getContext().startActivity(myIntent);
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_billing, container, false);
        setActionBarTitle(view, "Billing");
        noPastBill = view.findViewById(R.id.past_data);
        // Prefers the shared customer details. When they are null it falls back to consumerAppDTO,
        // which must then be non-null, or reading its fields throws a NullPointerException.
        CustomerDetailsResponseData customerDetails = TelrarexBaseFragment.customerDetails;
        if (customerDetails != null) {
            meterNo = customerDetails.meterno;
            consumerNo = customerDetails.consumerno;
        } else {
            ConsumerAppDTO consumerAppDTO = this.consumerAppDTO;
            meterNo = consumerAppDTO.meterNo;
            consumerNo = consumerAppDTO.servicePointNumber;
        }
        // The lambda reads the consumerNo field at click time, so it uses the value set just
        // above.
        view.findViewById(R.id.download_button).setOnClickListener(v -> openURL(consumerNo));
        billRecyclerView = view.findViewById(R.id.bill_recycler_view);
        billRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bill_list_view = view.findViewById(R.id.bill_list_view);
        // Called last so that all three views the callback updates are bound first. A new request
        // goes out every time the view is recreated.
        getBillingData();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
