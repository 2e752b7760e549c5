/*
 * Shows a customer's daily usage in a TableView whose columns depend on the stored customer
 * details, and lets the user switch between a 7-day and a 30-day window. onViewCreated binds the
 * views, creates a DailyUsageDataController and asks it for the default window. The controller
 * answers through fragmentCallback, which rebuilds the table from the returned
 * ChargeCalculationData list and shows any message. The radio group repeats the request with a new
 * endDay, and each answer installs a new adapter on the table.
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
import com.zalberel.callbacks.DailyUsageDataCallback;
import com.zalberel.controller.DailyUsageDataController;
import com.zalberel.tableview.TableViewAdapter;
import com.zalberel.tableview.TableViewListener;
import com.zalberel.tableview.TableViewModel;
import com.zalberel.tableview.model.Cell;
import com.zalberel.tableview.model.ColumnHeader;
import com.zalberel.tableview.model.RowHeader;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.ChargeCalculationData;

import java.util.ArrayList;
import java.util.List;

public class DailyUsageDataFragment extends TelrarexBaseFragment {
    private TableView mTableView;
    private TextView msg;
    /**
     * Created in onViewCreated; the initial load and every radio selection go through it with the
     * same callback.
     */
    DailyUsageDataController dataController;
    /**
     * Length of the requested window in days: 7 until the user picks the second radio option,
     * which sets 30.
     */
    private  int endDay = 7;
    /**
     * Builds the column titles, starting with the date. If the customer's iscreditmeter equals the
     * Credit value, reading columns follow. LT CT meters get the kWh and kVAh import columns, plus
     * both export columns for a net meter. Other meters get only the unit chosen by isKwh, with
     * its export column for a net meter. For example, a Credit net meter that is not LT CT and is
     * billed in kVAh gives date, import kVAh, export kVAh. Null details or any other meter type
     * give the date plus the twelve charge and balance columns.
     */
    private ArrayList<String> getHeader(boolean isLtCt, boolean isKwh){
        ArrayList<String> columns =  new ArrayList<String>();
            columns.add(getStringValue(R.string.title_date));
        if(getCustomerDetails() != null && getCustomerDetails().iscreditmeter ==  TelrarexEnums.MeterType.Credit.getValue()){
            if(isLtCt) {
                // isnetmeter is compared with "yes" ignoring case; any other value, including
                // null, counts as not net metered.
                if("yes".equalsIgnoreCase(getCustomerDetails().isnetmeter))
                {
                    columns.add(getStringValue(R.string.label_import_kwh_));
                    columns.add(getStringValue(R.string.label_import_kvah));
                    columns.add(getStringValue(R.string.label_export_kWh));
                    columns.add(getStringValue(R.string.label_export_kvah));
                }
                else
                {
                    columns.add(getStringValue(R.string.label_import_kwh_));
                    columns.add(getStringValue(R.string.label_import_kvah));
                }
            }else {
                if("yes".equalsIgnoreCase(getCustomerDetails().isnetmeter))
                {
                    if(isKwh){
                        columns.add(getStringValue(R.string.label_import_kwh_));
                        columns.add(getStringValue(R.string.label_export_kWh));
                    }else {
                        columns.add(getStringValue(R.string.label_import_kvah));
                        columns.add(getStringValue(R.string.label_export_kvah));
                    }

                }else {
                    if(isKwh){
                        columns.add(getStringValue(R.string.label_import_kwh_));
                    }else {
                        columns.add(getStringValue(R.string.label_import_kvah));
                    }
                }

            }

        }
        else {
            columns.add(getStringValue(R.string.title_amount_deducted));
            columns.add(getStringValue(R.string.title_electricity_charges));
            columns.add(getStringValue(R.string.title_fixed_charges));
            columns.add(getStringValue(R.string.title_prepay_rebate));
            columns.add(getStringValue(R.string.title_arrear_deducted));
            columns.add(getStringValue(R.string.title_Deferment_deducted));
            columns.add(getStringValue(R.string.title_recharge_amount));
            columns.add(getStringValue(R.string.title_Credit_added));
            columns.add(getStringValue(R.string.title_closing_balance));
            columns.add(getStringValue(R.string.title_current_reading));
            columns.add(getStringValue(R.string.title_arrear_balance));
            columns.add(getStringValue(R.string.title_deferment_balance));
        }
        return columns;
    }

    /**
     * Derives the meter flags from the customer details and builds the header and the model from
     * the same flags. It then installs a new adapter and listener on mTableView before loading the
     * items. With null details all four flags stay false, which matches getHeader's charge-column
     * branch.
     */
    private void initializeTableView(List<ChargeCalculationData> list) {
        boolean isPrepayment = false;
        boolean isNetMetering = false;
        boolean isLTCT = false;
        boolean isKwh = false;
        if(getCustomerDetails() != null) {
            // isPrepayment is set when iscreditmeter equals the Credit value, the same test
            // getHeader uses for its reading columns.
            if(getCustomerDetails().iscreditmeter ==  TelrarexEnums.MeterType.Credit.getValue()) {
                isPrepayment =  true;
                if ("yes".equalsIgnoreCase(getCustomerDetails().isnetmeter)) {
                    isNetMetering = true;
                }
            }

            // The meter type must equal "LT CT" ignoring case. isKwh is true when the billing unit
            // contains "kwh" in any case, e.g. "KWH" or "kWh", and false when the unit is null.
            isLTCT = "LT CT".equalsIgnoreCase(getCustomerDetails().metertype);
            isKwh =  getCustomerDetails().billingunit != null ? getCustomerDetails().billingunit.toLowerCase().contains("kwh") : false;
        }
        // Create TableView Model class  to group view models of TableView
        TableViewModel tableViewModel = new TableViewModel(getContext(),list, getHeader(isLTCT, isKwh),isPrepayment,isNetMetering,isLTCT, isKwh);

        //  Create TableView Adapter
        AbstractTableAdapter<ColumnHeader, RowHeader, Cell> tableViewAdapter = new TableViewAdapter();
        // A new adapter is created and set for every result, so each load starts from an empty
        // adapter.
        mTableView.setAdapter(tableViewAdapter);
        mTableView.setTableViewListener(new TableViewListener(mTableView));

        //  Load new data to adapter
        loadItemsToTheTableView(tableViewAdapter, tableViewModel);
    }

    private void loadItemsToTheTableView(AbstractTableAdapter<ColumnHeader, RowHeader, Cell> tableViewAdapter, TableViewModel tableViewModel) {

        // Column headers, row headers and cells are handed over in one call, so the model's three
        // lists are applied together.
        tableViewAdapter.setAllItems(tableViewModel.getColumnHeaderList(), tableViewModel.getRowHeaderList(), tableViewModel.getCellList());
    }



    /**
     * Receives the controller's result list and an optional message. Literal backslash-n sequences
     * in the message become real line breaks, so "No data\nTry later" shows on two lines. A null
     * or empty message leaves msg as it is. The Void type means the return value is always null.
     */
    private final DailyUsageDataCallback<Void, List<ChargeCalculationData>> fragmentCallback = ( result,  msgValue) -> {
        initializeTableView(result);
        if(msgValue != null && !msgValue.isEmpty()) {
            msg.setVisibility(View.VISIBLE);
            msgValue = msgValue.replace("\\n", "\n");
            msg.setText(msgValue);
        }
        return null;
    };
    public static DailyUsageDataFragment newInstance() {
        DailyUsageDataFragment fragment = new DailyUsageDataFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_usage_data, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView consumerno =  view.findViewById(R.id.consumer_no);
        msg = view.findViewById(R.id.tvMsg);
        TextView meternumber =  view.findViewById(R.id.meter_number);
        String consumerNo = "";
        String meterNo = "";
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        dataController = new DailyUsageDataController(getActivity());

        if(getCustomerDetails() != null){
            meterNo = getCustomerDetails().meterno;
            consumerNo = getCustomerDetails().consumerno;
        }
        consumerno.setText(consumerNo);
        meternumber.setText(meterNo);

        // The checked child's index, not its id, picks the window: index 0 requests 7 days, index
        // 1 requests 30, and any other index does nothing. The keyboard is hidden first.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            RadioButton rb =  group.findViewById(checkedId);
            int idx = group.indexOfChild(rb);
            Components.hideKeyBoard(getContext());
            switch (idx){
                case 0:
                    endDay = 7;
                    dataController.InitializeView(fragmentCallback,endDay);
                    // Logs the date TelrarexUtils.getLastDate gives for the chosen window; the
                    // request does not use it.
                    Log.d(">>>> getFirstDayOfWeek() >>> ",""+TelrarexUtils.getLastDate(endDay).toString());
                    break;

                case 1:
                    endDay = 30;
                    dataController.InitializeView(fragmentCallback,endDay);
                    Log.d(">>>> getFirstDayOfMonth() >>> ",""+TelrarexUtils.getLastDate(endDay).toString());
                    break;
            }
        });


        // mTableView must be bound before the first request, because fragmentCallback builds the
        // table into it.
        mTableView =  view.findViewById(R.id.tableview);

        // Initial load with the default 7-day window; it uses handleDailyUsageDataShow, while
        // radio changes use InitializeView.
        dataController.handleDailyUsageDataShow(fragmentCallback,endDay);


    }
}
