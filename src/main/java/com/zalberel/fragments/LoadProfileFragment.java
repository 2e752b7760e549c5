/*
 * Fetches load profile readings for the current consumer over a short date range and draws them as
 * grouped bars with a sanctioned load line. onViewCreated sets the initial range, prepares the
 * chart and asks LoadProfileController for data; the controller answers through Success, which
 * calls setData. setData stores the billing unit from the first reading and fetches the axes
 * before building the line and bar data. This order matters because the generators and both legend
 * methods read billingUnit, and generateBarData writes to xAxis. Picking a new end date recomputes
 * the range and requests fresh data through the same path.
 */
package com.zalberel.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.zalberel.R;
import com.zalberel.controller.LoadProfileController;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.utility.VerticalTextView;
import com.zalberel.webAPI.model.LoadProfileResponseData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LoadProfileFragment extends TelrarexBaseFragment implements LoadProfileController.LoadProfileCallback {
    /**
     * Axis handles are taken from the chart in setData and stay null until the first non-empty
     * result arrives.
     */
    private YAxis yAxis;
    private XAxis xAxis;
    private TextView dateSelection;
    private VerticalTextView y_axis_label;
    private CombinedChart chart;
    private LoadProfileController controller;
    private TextView consumer_no;
    private TextView meter_no;
    private String meterNo;
    private String consumerNo;
    /**
     * Start of the requested range, always derived from selectedDate, which is its end.
     */
    private Date selectFromDate;
    /**
     * Billing unit from the latest result that carried one; it picks which readings feed the bars
     * and which unit the legends and line label show.
     */
    private String billingUnit;
    private Date selectedDate;

    public LoadProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Builds two bar series over the same indexes: set1 takes energy (importkwh or importkvah) and
     * set2 takes demand (importkw or importkva) for each reading.
     */
    private BarData generateBarData(List<LoadProfileResponseData> dataList) {

        ArrayList<BarEntry> entry1 = new ArrayList<>();
        ArrayList<BarEntry> entry2 = new ArrayList<>();
        List<String> x_values = new ArrayList<>();

        for (int index = 0; index < dataList.size(); index++) {
            // With no billing unit both series use the kWh and kW values; with a unit that is
            // neither kWh nor kVAh, the reading gets an x label but no bars.
            if(billingUnit != null && !billingUnit.isEmpty()) {
                if(billingUnit.equalsIgnoreCase(TelrarexEnums.BillUnit.kWh.getValueString())) {
                    entry1.add(new BarEntry(index, (float) dataList.get(index).importkwh));
                    entry2.add(new BarEntry(index, (float) dataList.get(index).importkw));
                } else if(billingUnit.equalsIgnoreCase(TelrarexEnums.BillUnit.kVAh.getValueString())) {
                    entry1.add(new BarEntry(index, (float) dataList.get(index).importkvah));
                    entry2.add(new BarEntry(index, (float) dataList.get(index).importkva));
                }
            } else {
                entry1.add(new BarEntry(index, (float) dataList.get(index).importkwh));
                entry2.add(new BarEntry(index, (float) dataList.get(index).importkw));
            }
            // The x label is the survey date without its last three characters, so a 19-character
            // string becomes its first 16 characters.
            x_values.add(dataList.get(index).surveydate.substring(0, dataList.get(index).surveydate.length() - 3));
        }
        IndexAxisValueFormatter xAxisValueFormatter = new IndexAxisValueFormatter();
        String[] x_str = new String[x_values.size()];
        // Label i belongs to index i because the formatter is filled in the same order as the
        // entries.
        xAxisValueFormatter.setValues(x_values.toArray(x_str));
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setTextSize(10);
        // One formatter object is shared by both bar sets for their value labels.
        customValueFormatter iFill = new customValueFormatter();


        BarDataSet set1 = new BarDataSet(entry1, getLegendImport());
        set1.setColor(getContext().getColor(R.color.appPrimaryLightColor));
        set1.setValueTextColor(getContext().getColor(R.color.appPrimaryLightColor));
        set1.setValueFormatter(iFill);
        set1.setValueTextSize(10f);

        BarDataSet set2 = new BarDataSet(entry2,getLegendImportkW());
        set2.setColor(getContext().getColor(R.color.appPrimaryColor));
        set2.setValueFormatter(iFill);
        set2.setValueTextColor(getContext().getColor(R.color.appPrimaryColor));
        set2.setValueTextSize(10f);



        float groupSpace = 0.10f;
        float barSpace = 0.15f; // x2 dataset
        float barWidth = 0.30f; // x2 dataset

        // (0.30 + 0.15) * 2 + 0.10 = 1.00 -> interval per "group"

        BarData d = new BarData(set2, set1);
        d.setBarWidth(barWidth);
        // Grouping from 0 with these widths gives each reading exactly one unit of x, so group i
        // spans i to i+1 with its centre at i + 0.5, where the line point for that reading is
        // placed.
        d.groupBars(0f, groupSpace, barSpace);
        return d;
    }

    /**
     * Builds one sanctioned load line with a point per reading at x = index + 0.5, lining it up
     * with the centre of that reading's bar group.
     */
    private LineData generateLineData(List<LoadProfileResponseData> dataList) {
        LineData d = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();
        for (int index = 0; index < dataList.size(); index++) {
            // A null sanctionedload is plotted as 0.0.
            entries.add(new Entry(index + 0.5f, Float.parseFloat(dataList.get(index).sanctionedload != null ? dataList.get(index).sanctionedload : String.valueOf(0.0))));
        }
        String label;
        LineDataSet set;
        // The label shows the demand unit matching the billing unit, kW for kWh and kVA for kVAh.
        // Any other unit is shown as given, and with no unit the label carries none.
        if(billingUnit != null && !billingUnit.isEmpty()) {
            String unitValue = billingUnit;
            if(billingUnit.equalsIgnoreCase(TelrarexEnums.BillUnit.kWh.getValueString())) {
                unitValue = TelrarexEnums.BillUnit.kW.getValueString();
            } else if(billingUnit.equalsIgnoreCase(TelrarexEnums.BillUnit.kVAh.getValueString())) {
                unitValue = TelrarexEnums.BillUnit.kVA.getValueString();
            }

            label = "Sanctioned load \n("+unitValue+")";
            set = new LineDataSet(entries, label);
        } else {
            label = "Sanctioned load";
            set = new LineDataSet(entries, label);
        }

        set.setColor(getContext().getColor(R.color.colorPrimaryLight));
        set.setCircleColor(getContext().getColor(R.color.appGreenColor));
        set.setCircleRadius(2.0f);
        set.setLineWidth(1.5f);
        set.setValueTextSize(8.0f);
        set.setFillColor(getContext().getColor(R.color.colorSecondary));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextColor(getContext().getColor(R.color.appTextColor));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        return d;

    }

    public static LoadProfileFragment newInstance() {
        LoadProfileFragment fragment = new LoadProfileFragment();
        return fragment;
    }

    /**
     * Rebuilds the chart from scratch on every result; a null or empty list leaves it cleared.
     */
    private void setData(List<LoadProfileResponseData> dataList) {
        chart.clear();
        chart.invalidate();
        if (dataList != null && dataList.size() > 0) {
            // If the first reading carries no billing unit, the unit from the previous result
            // stays in use.
            if(dataList.get(0).getBillingunit() != null && !dataList.get(0).getBillingunit().isEmpty()) {
                billingUnit = dataList.get(0).getBillingunit();
                y_axis_label.setText(billingUnit);
            }
            // The axes are fetched and configured here, before any data is generated, because
            // generateBarData installs its label formatter on xAxis.
            yAxis = chart.getAxisLeft();
            yAxis.setDrawGridLines(false);
            yAxis.setAxisMinimum(0);

            xAxis = chart.getXAxis();
            xAxis.setAxisMinimum(0f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(true);
            xAxis.setCenterAxisLabels(true);
            xAxis.setGranularity(1);
            xAxis.setGranularityEnabled(true);
            xAxis.setLabelRotationAngle(-50f);
            CombinedData data = new CombinedData();
            data.setData(generateLineData(dataList));
            data.setData(generateBarData(dataList));
            // Small margins keep the tallest value and the last group inside the plot; with three
            // readings the last line point sits at 2.5, so the x axis reaches at least 3.0, the
            // right edge of the last group.
            yAxis.setAxisMaximum(data.getYMax() + 0.25f);
            xAxis.setAxisMaximum(data.getXMax() + 0.50f);
            chart.animateX(1000);
            // Opens zoomed six times horizontally, so only part of a longer range fits at once and
            // the user drags to see the rest.
            chart.setScaleMinima(6f, 1f);
            chart.setData(data);
        } else {
            chart.clear();
        }
        chart.invalidate();
    }

    @Override
    public void Success(List<LoadProfileResponseData> dataList) {
        setData(dataList);
    }

    /**
     * Must run before the first result arrives, because setData works on the chart field assigned
     * here.
     */
    void setupChart(View view) {
        chart = view.findViewById(R.id.combined_chart);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawValueAboveBar(true);
        // Only horizontal zoom and drag are allowed; with the right axis off, all data plots
        // against the left axis, which the line set also targets.
        chart.setScaleYEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setPinchZoom(true);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(true);
        // Value labels are drawn only while the number of visible entries stays under this limit.
        chart.setMaxVisibleValueCount(20);
        // Bars are drawn first and the line last, so the line stays visible on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });


    }

    /**
     * Converts billingUnit to a BillUnit through getValueFromString and fromValue, then appends
     * that unit's string in parentheses to the import label. An unknown unit or no unit gives the
     * bare import label.
     */
    public String getLegendImport() {
        String unit = "";
        if (billingUnit != null && !billingUnit.isEmpty()) {
            TelrarexEnums.BillUnit billingUnitEnum = TelrarexEnums.BillUnit.fromValue(TelrarexEnums.BillUnit.getValueFromString(billingUnit));
            if(billingUnitEnum != null) {
                unit = getString(R.string.label_import) + " (" + billingUnitEnum.getValueString() + ")";
            }
        }
        if(unit.isEmpty()) {
            unit = getString(R.string.label_import);
        }
        return unit;
    }

    /**
     * Legend for the demand bars: kWh maps to kW and kVAh to kVA, and any other unit or none gives
     * the bare import label.
     */
    public String getLegendImportkW() {
        String unit = "";
        if (billingUnit != null && !billingUnit.isEmpty()) {
            if(billingUnit.equalsIgnoreCase(TelrarexEnums.BillUnit.kWh.getValueString())) {
                unit = getString(R.string.label_import) + " (" + TelrarexEnums.BillUnit.kW.getValueString() + ")";
            } else if(billingUnit.equalsIgnoreCase(TelrarexEnums.BillUnit.kVAh.getValueString())) {
                unit = getString(R.string.label_import) + " (" + TelrarexEnums.BillUnit.kVA.getValueString() + ")";
            }
        }
        if(unit.isEmpty()) {
            unit = getString(R.string.label_import);
        }
        return unit;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load_prodfile, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateSelection = view.findViewById(R.id.date_selection);
        consumer_no = view.findViewById(R.id.consumer_no);
        meter_no = view.findViewById(R.id.meter_no);
        // Without customer details both numbers stay null, and the null consumer number is what
        // the controller receives.
        if (getCustomerDetails() != null) {
            meterNo = getCustomerDetails().meterno;
            consumerNo = getCustomerDetails().consumerno;
        }
        consumer_no.setText(consumerNo);
        meter_no.setText(meterNo);
        selectedDate = new Date();
        // The initial range ends now. Its start uses TelrarexUtils.getLastDate with 2, the same
        // offset applied after a date is picked.
        selectFromDate = TelrarexUtils.getLastDate(2);
        y_axis_label = view.findViewById(R.id.y_axis_label);
        y_axis_label.measure(0, 0);
        controller = new LoadProfileController(getActivity(), this, consumerNo);
        if (getCustomerDetails() != null && getCustomerDetails().billingunit != null) {
            y_axis_label.setText(getCustomerDetails().billingunit);
        }
        dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
        // The calendar is captured once here, so "today" for the picker bounds and its opening
        // date stays fixed while this view exists.
        final Calendar date = Calendar.getInstance();
        dateSelection.setOnClickListener(view12 -> {
            Date todaysdate = date.getTime();
            // The picker runs from TelrarexUtils.getLastDate(today, 30) up to today.
            Date last_date = TelrarexUtils.getLastDate(todaysdate, 30);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                Calendar selectedDatecalendar = Calendar.getInstance();
                // set keeps the time of day taken from getInstance, so the end date carries the
                // time of the pick.
                selectedDatecalendar.set(year, month, day);
                selectedDate = selectedDatecalendar.getTime();
                // Each pick replaces both ends of the range and immediately requests new data for
                // it.
                selectFromDate = TelrarexUtils.getLastDate(selectedDate, 2);
                dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                controller.getLoadProfile(selectedDate, selectFromDate);
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(todaysdate.getTime());
            datePickerDialog.getDatePicker().setMinDate(last_date.getTime());
            datePickerDialog.show();
        });
        setupChart(view);
        // The first request goes out only after setupChart, so the chart exists when Success
        // arrives.
        controller.getLoadProfile(selectedDate, selectFromDate);
    }

}
