/*
 * Shows the current customer's daily charge calculation records in a table, for either the last 7
 * or the last 30 days. When the view is created it binds its views and fetches the 7-day range.
 * The radio group then sets endDay and either redraws from that range's cached response or starts
 * a fetch. Each fetch builds a request from the customer's consumer and meter numbers and passes
 * the response to handleChargeInfo. handleChargeInfo caches the response by range and rebuilds the
 * table through initializeTableView when that range is still selected.
 */
package com.telrarex.fragments;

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
import com.telrarex.R;
import com.telrarex.tableview.TableViewAdapter;
import com.telrarex.tableview.TableViewListener;
import com.telrarex.tableview.TableViewModel;
import com.telrarex.tableview.model.Cell;
import com.telrarex.tableview.model.ColumnHeader;
import com.telrarex.tableview.model.RowHeader;
import com.telrarex.utility.Components;
import com.telrarex.utility.Utils;
import com.telrarex.webAPI.AppController;
import com.telrarex.webAPI.model.ChargeCalculationData;
import com.telrarex.webAPI.model.ChargeCalculationRequest;
import com.telrarex.webAPI.model.ChargeCalculationRequestData;
import com.telrarex.webAPI.model.ChargeCalculationResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyEnergyChargeCalculationDetailsFragment extends TelrarexBaseFragment {

    private RadioGroup radioGroup;
    /**
     * Selected range in days. It is sent as endNo, and each fetch captures it when it starts to
     * pick the cache slot of its response, so it must be set before a fetch starts.
     */
    private int endDay = 7;
    /**
     * Cached response for the 7-day range. It stays null until a response for that range is
     * handled, and while it is null, selecting 7 days starts a fetch instead of redrawing.
     */
    @Nullable
    private ChargeCalculationResponse chargeCalculationResponse_7 = null;
    /**
     * Cached response for the 30-day range, and for any requested range other than 7. While it is
     * null, selecting 30 days starts a fetch.
     */
    private ChargeCalculationResponse chargeCalculationResponse_30 = null;

    public DailyEnergyChargeCalculationDetailsFragment() {
        // Required empty public constructor
    }

    public static DailyEnergyChargeCalculationDetailsFragment newInstance() {
        return new DailyEnergyChargeCalculationDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_charge_calculation, container, false);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Bound in onViewCreated and written on every fetch, so fetchDailyChargesInfo may run only
     * after onViewCreated has bound them.
     */
    private TextView consumer_no;
    private TextView meter_number;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        consumer_no = view.findViewById(R.id.consumer_no);
        meter_number = view.findViewById(R.id.meter_number);

        radioGroup = view.findViewById(R.id.radio_group);

        // The choice depends on each button's position in the group, not on its id. Position 0
        // means 7 days, position 1 means 30 days, and any other position changes nothing. For
        // example, checking the second button gives index 1, which sets endDay to 30 and then
        // either redraws the cached table or fetches with page size 50.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton =  group.findViewById(checkedId);
            int selectedIndex = group.indexOfChild(radioButton);


            Components.hideKeyBoard(getContext());

            switch (selectedIndex) {
                case 0:
                    // endDay is set before the fetch because the fetch reads it for endNo and for
                    // the cache slot.
                    endDay = 7;
                    if (chargeCalculationResponse_7 != null) {
                        initializeTableView(chargeCalculationResponse_7.getData());
                    } else {
                        // Only page 1 is requested, with page size 10 for this range and 50 for
                        // the 30-day range.
                        fetchDailyChargesInfo(Utils.getLastDate(7),10);
                    }
                    Log.d(">>>> getFirstDayOfWeek() >>> ", Utils.getLastDate(7).toString());
                    break;
                case 1:
                    endDay = 30;
                    if (chargeCalculationResponse_30 != null) {
                        initializeTableView(chargeCalculationResponse_30.getData());
                    } else {
                        fetchDailyChargesInfo(Utils.getLastDate(30),50);
                    }
                    Log.d(">>>> getFirstDayOfMonth() >>> ", Utils.getLastDate(30).toString());
                    break;
            }
        });

        // The table view must be bound before the first fetch, because the response handler draws
        // into it.
        mTableView = view.findViewById(R.id.tableview);
        // The first load uses the default range of 7, which matches endDay's initial value, so its
        // response lands in the 7-day slot and is drawn.
        fetchDailyChargesInfo(Utils.getLastDate(7),10);

    }

    /**
     * Requests the daily charge calculation data of the current customer
     */
    private void fetchDailyChargesInfo(Date fromDate, int pageSize) {
        String metNumber;
        String cNumber;

        // customerDetails is used when it is set. Otherwise the meter number and service point
        // number from consumerAppDTO take the place of the meter and consumer numbers.
        if (customerDetails != null) {
            metNumber = customerDetails.meterno;
            cNumber = customerDetails.consumerno;

        } else {
            metNumber = consumerAppDTO.meterNo;
            cNumber = consumerAppDTO.servicePointNumber;
        }
        consumer_no.setText(cNumber);
        meter_number.setText(metNumber);
        Components.hideKeyBoard(getActivity());
        // The request is stamped with the current time. Its data covers fromDate up to now, with
        // the numbers shown above the table.
        ChargeCalculationRequest request = new ChargeCalculationRequest();
        request.setRequestDateTime(Utils.getDateStringFormat(new Date()));

        ChargeCalculationRequestData data = new ChargeCalculationRequestData();
        data.setPageSize(pageSize);
        data.setCurrentPage(1);
        data.setTenantId(1);
        data.setEndNo(endDay);
        // Rows are ordered by DATE with order type D. Tenant 1 and a filter row count of 0 are
        // sent as fixed values.
        data.setOrderBy("DATE");
        data.setOrderType("D");
        data.setKNumber(cNumber);
        data.setMeterSerial(metNumber);
        data.setFilterRowsCount(0);
        data.setFromDate(Utils.getDateStringFormat(fromDate));
        data.setToDate(Utils.getDateStringFormat(new Date()));
        request.setData(data);

        // If the user switches range before the reply arrives, endDay changes but this copy does
        // not. The reply is then cached under the range that was requested.
        final int requestedEndDay = endDay;
        // The callback is a lambda that returns handleChargeInfo's Void result.
        AppController.getChargeCalculation(getActivity(), request,
                response -> handleChargeInfo(requestedEndDay, response));
    }

    private TableView mTableView;

    /**
     * Builds the twelve column titles from string resources, in the order they are shown.
     */
    private ArrayList<String> getHeader() {
        ArrayList<String> header = new ArrayList<>();
        header.add(getStringValue(R.string.title_date));
        header.add(getStringValue(R.string.title_amount_deducted));
        header.add(getStringValue(R.string.title_electricity_charges));
        header.add(getStringValue(R.string.title_fixed_charges));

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

    /**
     * Each call creates a new adapter and listener and replaces the whole table contents with
     * dsList, rather than updating the existing table.
     */
    private void initializeTableView(List<ChargeCalculationData> dsList) {
        TableViewModel tableViewModel = new TableViewModel(dsList, getHeader());

        AbstractTableAdapter<ColumnHeader, RowHeader, Cell> tableViewAdapter = new TableViewAdapter();

        mTableView.setAdapter(tableViewAdapter);
        mTableView.setTableViewListener(new TableViewListener(mTableView));

        tableViewAdapter.setAllItems(tableViewModel.getColumnHeaderList(),
                tableViewModel.getRowHeaderList(), tableViewModel.getCellList());
    }

    /**
     * Network availability is checked when the response arrives, not before the request. When
     * offline, the response is dropped and an alert is shown. Any exception, such as a null
     * response, is printed and swallowed, leaving the table as it was. Any requested range other
     * than 7 is stored in the 30-day slot, and it is drawn only if that range is still selected.
     */
    private Void handleChargeInfo(int requestedEndDay, ChargeCalculationResponse response) {
        try {
            if (Utils.isNetworkAvailable(getContext())) {
                // Example: a reply requested for 30 goes to the 30-day slot, and so would a reply
                // for any other value that is not 7.
                if (requestedEndDay == 7) {
                    chargeCalculationResponse_7 = response;
                } else {
                    chargeCalculationResponse_30 = response;
                }
                // Example: if 7 was requested and the user then switched to 30, the 7-day reply is
                // cached but the 30-day table stays on screen.
                if (requestedEndDay == endDay) {
                    initializeTableView(response.getData());
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null only to satisfy the Void return type.
        return null;
    }

}
