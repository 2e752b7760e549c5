/*
 * Shows a table of daily charge records for the customer's meter over the last 7 or the last 30
 * days. When the view is created it requests the 7-day range. A radio group switches ranges,
 * drawing from that range's cached response when there is one and otherwise asking the server
 * through AppController. Responses arrive in handleChargeInfo, which caches each one under the
 * range it was requested for and redraws only if that range is still selected. endDay is the
 * shared state: it records the selected range and is also sent in the request, so it must be set
 * before fetchDailyChargesInfo runs.
 */
package com.zalberel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.zalberel.R;
import com.zalberel.tableview.TableViewAdapter;
import com.zalberel.tableview.TableViewListener;
import com.zalberel.tableview.TableViewModel;
import com.zalberel.tableview.model.Cell;
import com.zalberel.tableview.model.ColumnHeader;
import com.zalberel.tableview.model.RowHeader;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.model.ChargeCalculationData;
import com.zalberel.webAPI.model.ChargeCalculationRequest;
import com.zalberel.webAPI.model.ChargeCalculationRequestData;
import com.zalberel.webAPI.model.ChargeCalculationResponse;
import com.zalberel.webAPI.model.ConsumerAppDTO;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyEnergyChargeCalculationDetailsFragment extends TelrarexBaseFragment {

    private TableView mTableView;

    private TextView consumer_no;
    private TextView meter_number;

    private RadioGroup radioGroup;
    /**
     * The selected range in days, either 7 or 30. It starts at 7 to match the first request made
     * in onViewCreated.
     */
    private int endDay = 7;

    /**
     * One cached response per range, null until the first response for that range has been
     * handled. After that, choosing the range redraws from the cache without a new request. No
     * code here resets them, so they last as long as this fragment instance.
     */
    @Nullable
    private ChargeCalculationResponse chargeCalculationResponse_7 = null;

    private ChargeCalculationResponse chargeCalculationResponse_30 = null;

    /**
     * The response is filed under the range that was selected when it was requested, and drawn
     * only if that range is still selected.
     */
    private Void handleChargeInfo(int requestedEndDay, ChargeCalculationResponse chargeCalculationResponse) {
        // Network availability is checked when the response arrives. If the device is offline, the
        // response is neither cached nor drawn, and a no-internet alert is shown instead. Any
        // exception thrown while handling is printed and swallowed, so the callback itself never
        // throws.
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                // Any range other than 7 is filed in the 30-day slot.
                if (requestedEndDay == 7) {
                    this.chargeCalculationResponse_7 = chargeCalculationResponse;
                } else {
                    this.chargeCalculationResponse_30 = chargeCalculationResponse;
                }
                // Example: the user picks 30 days, and while that request is pending switches back
                // to 7. The 30-day response arrives with requestedEndDay 30 while endDay is 7, so
                // it is cached in chargeCalculationResponse_30 but not drawn over the 7-day table.
                if (requestedEndDay == endDay) {
                    initializeTableView(chargeCalculationResponse.getData());
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private void fetchDailyChargesInfo(Date lastDate, int pageSize) {

        CustomerDetailsResponseData customerDetails = getCustomerDetails();
        // When getCustomerDetails() returns null, both the meter serial and the account number are
        // taken from consumerAppDTO.
        boolean isFrom_elite = customerDetails == null;

        String meterSerial = isFrom_elite ? consumerAppDTO.meterNo : customerDetails.meterno;
        String kNumberStr = isFrom_elite ? consumerAppDTO.servicePointNumber : customerDetails.consumerno;

        // The labels are filled in before the request is sent, so they show even if the request
        // later fails.
        consumer_no.setText(kNumberStr);
        meter_number.setText(meterSerial);

        Components.hideKeyBoard(getActivity());

        ChargeCalculationRequest chargeCalculationRequest = new ChargeCalculationRequest();
        // The request timestamp and toDate both use the current time. fromDate is the caller's
        // lastDate, which comes from getLastDate(7) or getLastDate(30).
        chargeCalculationRequest.setRequestDateTime(TelrarexUtils.getDateStringFormat(new Date()));

        ChargeCalculationRequestData chargeCalculationRequestData = new ChargeCalculationRequestData();
        // Only page 1 is requested, using the caller's page size: 10 for the 7-day range and 50
        // for the 30-day range. Results are ordered by date with order type "D".
        chargeCalculationRequestData.setPageSize(pageSize);
        chargeCalculationRequestData.setCurrentPage(1);
        chargeCalculationRequestData.setTenantId(1);
        // This reads the endDay field rather than a parameter, which is why each caller sets
        // endDay before calling.
        chargeCalculationRequestData.setEndNo(endDay);
        chargeCalculationRequestData.setOrderBy("DATE");
        chargeCalculationRequestData.setOrderType("D");
        chargeCalculationRequestData.setKNumber(kNumberStr);
        chargeCalculationRequestData.setMeterSerial(meterSerial);
        chargeCalculationRequestData.setFilterRowsCount(0);
        chargeCalculationRequestData.setFromDate(TelrarexUtils.getDateStringFormat(lastDate));
        chargeCalculationRequestData.setToDate(TelrarexUtils.getDateStringFormat(new Date()));
        chargeCalculationRequest.setData(chargeCalculationRequestData);

        // endDay is copied into a final local so the callback reports the range this request was
        // made for, even if the user changes endDay before the response arrives.
        final int requestedEndDay = endDay;
        AppController.getChargeCalculation(getActivity(), chargeCalculationRequest,
                chargeCalculationResponse -> handleChargeInfo(requestedEndDay, chargeCalculationResponse));
    }

    /**
     * Thirteen column titles in display order, handed to TableViewModel together with the rows.
     */
    private ArrayList<String> getHeader() {
        ArrayList<String> header = new ArrayList<>();
        header.add(getStringValue(R.string.title_date));
        header.add(getStringValue(R.string.title_amount_deducted));
        header.add(getStringValue(R.string.title_electricity_charges));
        header.add(getStringValue(R.string.title_fixed_charges));
        header.add(getStringValue(R.string.title_prepay_rebate));
        header.add(getStringValue(R.string.title_arrear_deducted));
        header.add(getStringValue(R.string.title_Deferment_deducted));
        header.add(getStringValue(R.string.title_recharge_amount));
        header.add(getStringValue(R.string.title_Credit_added));
        header.add(getStringValue(R.string.title_closing_balance));
        header.add(getStringValue(R.string.title_current_reading));
        header.add(getStringValue(R.string.title_arrear_balance));
        header.add(getStringValue(R.string.title_deferment_balance));

        return header;
    }

    private void initializeTableView(List<ChargeCalculationData> regCmpResponseData) {

        // Each call builds a new model and a new adapter and sets them on the table. A redraw
        // therefore replaces the previous rows and never adds to them.
        TableViewModel tableViewModel = new TableViewModel(getContext(), regCmpResponseData, getHeader(), false, false, false, false);

        AbstractTableAdapter<ColumnHeader, RowHeader, Cell> tableViewAdapter = new TableViewAdapter();
        mTableView.setAdapter(tableViewAdapter);
        // The listener is attached again on every redraw, and each time it is bound to the same
        // mTableView.
        mTableView.setTableViewListener(new TableViewListener(mTableView));
        tableViewAdapter.setAllItems(tableViewModel.getColumnHeaderList(), tableViewModel.getRowHeaderList(), tableViewModel.getCellList());

    }


    public DailyEnergyChargeCalculationDetailsFragment() {
        // Required empty public constructor
    }

    public static DailyEnergyChargeCalculationDetailsFragment newInstance() {
        return new DailyEnergyChargeCalculationDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_charge_calculation, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        consumer_no = view.findViewById(R.id.consumer_no);
        meter_number = view.findViewById(R.id.meter_number);

        radioGroup = view.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = group.findViewById(checkedId);
            // The case is chosen by the button's position among the group's children, not by its
            // id. The first child means 7 days and the second means 30 days, so reordering the
            // buttons in the layout swaps the ranges. Any other index does nothing.
            int index = radioGroup.indexOfChild(rb);
            Components.hideKeyBoard(getContext());
            switch (index) {
                case 0: // first button
                    // endDay is set before the cache check or fetch because fetchDailyChargesInfo
                    // sends the field's value and handleChargeInfo compares against it.
                    endDay = 7; //weekly
                    if (chargeCalculationResponse_7 != null) {
                        initializeTableView(chargeCalculationResponse_7.getData());
                    } else {
                        fetchDailyChargesInfo(TelrarexUtils.getLastDate(7), 10);
                    }
                    Log.d(">>>> getFirstDayOfWeek() >>> ", TelrarexUtils.getLastDate(7).toString());
                    break;
                case 1: // secondbutton
                    endDay = 30; //monthly
                    if (chargeCalculationResponse_30 != null) {
                        initializeTableView(chargeCalculationResponse_30.getData());
                    } else {
                        fetchDailyChargesInfo(TelrarexUtils.getLastDate(30), 50);
                    }
                    Log.d(">>>> getFirstDayOfMonth() >>> ", TelrarexUtils.getLastDate(30).toString());
                    break;
            }
        });

        // mTableView must be assigned before the first fetch, because the response callback draws
        // into it.
        mTableView = view.findViewById(R.id.tableview);

        // The first request uses the 7-day range and page size 10, matching endDay's starting
        // value and the first radio button's branch.
        fetchDailyChargesInfo(TelrarexUtils.getLastDate(7), 10);

    }
}
