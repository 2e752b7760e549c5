/*
 * Shows a meter's consumption as a header grid and a line chart, with controls for units versus
 * amount, daily versus monthly, and the end date. onAttach reads the meter and consumer numbers
 * and sets a default date range. It then requests data through setFilter and fetchConsumerInfo.
 * Each control's listener updates the shared fields patternType, duration, isMonthly, selectedDate
 * and selectFromDate and then requests again. Each response returns through
 * fetchConsumerDetailsCallBack into setUIData. setUIData fills the grid and hands the pattern list
 * to setData, which plots it or clears the chart.
 */
package com.telrarex.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telrarex.R;
import com.telrarex.adapter.ConsumptionHeaderData;
import com.telrarex.utility.Components;
import com.telrarex.utility.ExpandableHeightGridView;
import com.telrarex.utility.Utils;
import com.telrarex.utility.VerticalTextView;
import com.telrarex.utility.charting.charts.LineChart;
import com.telrarex.utility.charting.components.LimitLine;
import com.telrarex.utility.charting.components.XAxis;
import com.telrarex.utility.charting.components.YAxis;
import com.telrarex.utility.charting.data.Entry;
import com.telrarex.utility.charting.data.LineData;
import com.telrarex.utility.charting.data.LineDataSet;
import com.telrarex.utility.charting.highlight.Highlight;
import com.telrarex.utility.charting.listener.OnChartValueSelectedListener;
import com.telrarex.webAPI.AppController;
import com.telrarex.webAPI.interfaces.IAnonymousCallback;
import com.telrarex.webAPI.model.ConsumPatternRequest;
import com.telrarex.webAPI.model.ConsumPatternResponse;
import com.telrarex.webAPI.model.ConsumPatternResponseData;
import com.telrarex.webAPI.model.ConsumRequestData;
import com.telrarex.webAPI.model.ConsumptionPattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Use the {@link ConsumePatternFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumePatternFragment extends TelrarexBaseFragment {

    /**
     * Header figures from the response, filled by setUIData with entries sorted by SortByOrder.
     */
    private ExpandableHeightGridView header_grid;
    private TextView dateSelection;
    private RadioGroup unitAmountSwitch;
    /**
     * Daily or monthly switch; its listener changes duration, isMonthly and selectFromDate
     * together.
     */
    private RadioGroup durationRadio;
    private TextView consumer_no;
    private TextView meter_no;
    private View mainView;
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private VerticalTextView y_axis_label;
    /**
     * Start of the requested range; setFilter sends it as fromDate.
     */
    private Date selectFromDate;
    /**
     * End of the requested range; setFilter sends it as toDate, and the two helpers that go back
     * in months count from it.
     */
    private Date selectedDate;
    private String meterNo;
    private String consumerNo;
    /**
     * 0 asks for units and 1 for amount; set by the unitAmountSwitch listener.
     */
    private int patternType = 0;
    /**
     * 0 asks for daily and 1 for monthly data; setFilter sends it as durationType.
     */
    private int duration = 0;
    /**
     * Day gap handed to Utils.getLastDate for the daily range and the daily date picker.
     */
    private int DAT_GAP = 31;

    /**
     * Chooses which date-picker branch runs when the date text is tapped.
     */
    private boolean isMonthly = false;


    // adds 25% headroom above the highest value
    private float addMaxValue(float val) {
        // For example, a peak of 80 gives 80 + 0.8 × 25 = 100 as the y-axis maximum.
        return val + (val / 100) * 25;
    }

    /**
     * Wraps the filter in a request and sends it; the reply comes back through
     * fetchConsumerDetailsCallBack.
     */
    private void fetchConsumerInfo(ConsumRequestData requestData) {
        ConsumPatternRequest consumPatternRequest = new ConsumPatternRequest();
        consumPatternRequest.setData(requestData);
        AppController.getCunsumParttern(getActivity(), consumPatternRequest, fetchConsumerDetailsCallBack);
    }

    /**
     * One calendar month before selectedDate, e.g. the 15th of a month gives the 15th of the month
     * before. Calendar.add clamps the day to the shorter month, so the 31st of March gives the
     * last day of February.
     */
    private Date getMonthlyOld() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    /**
     * Goes back 11 months, so the range covers the selected month plus the 11 before it, twelve
     * months in all.
     */
    private Date getYearOld() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.add(Calendar.MONTH, -11);
        return calendar.getTime();
    }


    public static ConsumePatternFragment newInstance() {
        ConsumePatternFragment fragment = new ConsumePatternFragment();
        return fragment;
    }

    /**
     * The network check happens when the response arrives: with no connection it shows an alert
     * and clears the chart. Any exception, such as a null response reaching toString, also clears
     * the chart.
     */
    private final IAnonymousCallback<Void, ConsumPatternResponse> fetchConsumerDetailsCallBack = consumPatternResponse -> {
        try {
            if (Utils.isNetworkAvailable(getContext())) {
                Log.d(">>>>>>", consumPatternResponse.toString());
                setUIData(consumPatternResponse.getData());
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
                setUIData(null);
            }
        } catch (Exception e) {
            setUIData(null);
            e.printStackTrace();
        }
        return null;
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        selectedDate = new Date();
        // The default range ends today and starts DAT_GAP days back through Utils.getLastDate;
        // onCreateView later sets both dates again.
        selectFromDate = Utils.getLastDate(selectedDate, DAT_GAP);
        // Uses customerDetails when the base class has it, otherwise the meter number and service
        // point number from consumerAppDTO.
        if (customerDetails != null) {
            meterNo = customerDetails.meterno;
            consumerNo = customerDetails.consumerno;
        } else {
            meterNo = consumerAppDTO.meterNo;
            consumerNo = consumerAppDTO.servicePointNumber;
        }
        // The first request uses the field defaults, units and daily.
        fetchConsumerInfo(setFilter(patternType, duration));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = mainView = inflater.inflate(R.layout.fragment_consume_pattern, container, false);
        header_grid = view.findViewById(R.id.consume_header_data_grid);
        dateSelection = view.findViewById(R.id.date_selection);
        unitAmountSwitch = view.findViewById(R.id.units);
        durationRadio = view.findViewById(R.id.usage_duration);
        consumer_no = view.findViewById(R.id.consumer_no);
        meter_no = view.findViewById(R.id.meter_no);
        // consumerNo and meterNo were already set in onAttach, which runs before onCreateView.
        consumer_no.setText(consumerNo);
        meter_no.setText(meterNo);
        selectedDate = new Date();
        selectFromDate = Utils.getLastDate(DAT_GAP);
        y_axis_label = view.findViewById(R.id.y_axis_label);
        y_axis_label.measure(0, 0);

        y_axis_label.setText("Units consumed");

        // The checked button sets both the y-axis label and patternType; an unknown id returns
        // early, so nothing is requested.
        unitAmountSwitch.setOnCheckedChangeListener((group, checkedId) -> {
            int cType = 0;
            switch (checkedId) {
                case R.id.value_units:
                    y_axis_label.setText("Consumption (kWh)");
                    cType = 0;
                    break;
                case R.id.value_rupees:
                    y_axis_label.setText("Amount (₹)");
                    cType = 1;
                    break;
                default:
                    return;
            }

            patternType = cType;
            fetchConsumerInfo(setFilter(patternType, duration));
        });

        dateSelection.setText(Utils.getFormat_dd_MMM(selectFromDate) + " to " + Utils.getFormat_dd_MMM(selectedDate));
        // Both branches open a picker preset to today. The picked day becomes selectedDate, a
        // start date is derived from it, and the data is requested again. The label is then
        // rewritten.
        dateSelection.setOnClickListener(view1 -> {

            if (isMonthly) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), (datepicker, selectedyear, selectedmonth, selectedday) -> {
                    Calendar date = Calendar.getInstance();
                    date.set(selectedyear, selectedmonth, selectedday);
                    selectedDate = date.getTime();
                    // In monthly mode the range reaches 365 days back from the picked day.
                    selectFromDate = Utils.getLastDate(selectedDate, 365);
                    fetchConsumerInfo(setFilter(patternType, duration));
                    dateSelection.setText(Utils.getFormat_dd_MMM(selectFromDate) + " to " + Utils.getFormat_dd_MMM(selectedDate));
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            } else {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), (datePicker, selectedyear, selectedmonth, selectedday) -> {
                    Calendar date = Calendar.getInstance();
                    date.set(selectedyear, selectedmonth, selectedday);
                    selectedDate = date.getTime();
                    Log.d("TAG", "get date for month calender : " + selectedDate);
                    selectFromDate = Utils.getLastDate(selectedDate, DAT_GAP);
                    fetchConsumerInfo(setFilter(patternType, duration));
                    dateSelection.setText(Utils.getFormat_dd_MMM(selectFromDate) + " to " + Utils.getFormat_dd_MMM(selectedDate));
                }, mYear, mMonth, mDay);
                // Only the daily picker is capped at the current time.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }

        });

        // Daily sets the start one calendar month before selectedDate, and monthly sets it 11
        // months before. Each case recolours the two labels so the chosen one is white and then
        // requests again.
        durationRadio.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.daily_consume:
                    ((TextView) view.findViewById(R.id.monthly_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                    ((TextView) view.findViewById(R.id.daily_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    duration = 0;
                    isMonthly = false;
                    selectFromDate = getMonthlyOld();
                    dateSelection.setText(Utils.getFormat_dd_MMM(selectFromDate) + " to " + Utils.getFormat_dd_MMM(selectedDate));
                    fetchConsumerInfo(setFilter(patternType, duration));
                    break;
                case R.id.monthly_consume:
                    ((TextView) view.findViewById(R.id.daily_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                    ((TextView) view.findViewById(R.id.monthly_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    duration = 1;
                    isMonthly = true;
                    selectFromDate = getYearOld();
                    dateSelection.setText(Utils.getFormat_dd_MMM(selectFromDate) + " to " + Utils.getFormat_dd_MMM(selectedDate));
                    fetchConsumerInfo(setFilter(patternType, duration));
                    break;

            }
        });
        // Chart setup; the data itself is set later by setData.
        chart = view.findViewById(R.id.chart1);
        chart.setBackgroundColor(Color.WHITE);

        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        chart.setDrawGridBackground(false);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the y-axis maximum set in setData stays in place.
        chart.setScaleYEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);
        // limit the number of visible entries
        chart.setScaleMinima(6f, 1f);

        xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(0, 0, 0);

        yAxis = chart.getAxisLeft();

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis is shown; setData styles it and adds the average line to it.
        rightAxis.setEnabled(false);

        // animate calls invalidate()...
        chart.animateX(1500);

        return view;
    }


    /**
     * Turns the pattern list into chart entries: x is the list index, y is value, and the x label
     * is consumtiondate. It draws the first entry's avgvalue as a dashed limit line and sets the y
     * maximum 25% above the largest value. The existing data set is updated when one exists, and a
     * new one is built otherwise. A null list clears the chart.
     */
    private void setData(ArrayList<ConsumptionPattern> valueslst) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Float> maxval = new ArrayList<>();


        ArrayList<String> labels = new ArrayList<>();

        if (valueslst != null) {
            // Removing old limit lines first keeps one average line after repeated requests.
            yAxis.removeAllLimitLines();
            // average line taken from the first entry
            LimitLine ll1 = new LimitLine((float) valueslst.get(0).avgvalue, "");
            ll1.setLineWidth(1f);
            ll1.enableDashedLine(5f, 5f, 0f);
            ll1.setLineColor(ContextCompat.getColor(getContext(), R.color.appPrimaryColor));
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);

            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            yAxis.setDrawLimitLinesBehindData(false);
            yAxis.addLimitLine(ll1);
            yAxis.setTextSize(10f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            // With granularity 1, this asks for one label per entry.
            xAxis.setLabelCount(valueslst.size());

            // labels is still empty at this point, but the loop below fills it before the chart
            // draws. The float is cast to int before the modulo, so with 5 labels an x of 7.0
            // shows labels.get(2).
            xAxis.setValueFormatter((value, axis) -> {
                int index = (int) value % labels.size();
                return labels.get(index);
            });
            xAxis.setTextSize(10f);
            for (int i = 0; i < valueslst.size(); i++) {
                values.add(new Entry(i, (float) valueslst.get(i).value));
                maxval.add((float) valueslst.get(i).value);
                labels.add(valueslst.get(i).consumtiondate);
            }
            Float lh = Collections.max(maxval);
            yAxis.setAxisMaximum(addMaxValue(lh));


            // Reusing the first data set keeps its styling and swaps only the points.
            if (chart.getData_2() != null && chart.getData_2().getDataSetCount() > 0) {
                ((LineDataSet) chart.getData_2().getDataSetByIndex(0)).setValues(values);
                chart.getData_2().notifyDataChanged();
            } else {
                LineDataSet d = new LineDataSet(values, "");
                d.setMode(LineDataSet.Mode.LINEAR);
                d.setCubicIntensity(0.4f);
                d.setDrawFilled(true);
                d.setDrawCircles(true);
                d.setLineWidth(1.8f);
                d.setCircleRadius(4f);
                d.setCircleColor(ContextCompat.getColor(getContext(), R.color.appPrimaryColor));
                d.setHighLightColor(Color.rgb(40, 73, 95));
                d.setColor(Color.WHITE);
                d.setFillAlpha(100);
                d.setDrawHorizontalHighlightIndicator(false);
                // The filled area reaches down to the left axis minimum rather than to zero.
                d.setFillFormatter((dataSet, dataProvider) -> {
                    return chart.getAxisLeft().getAxisMinimum();
                });
                // Uses the gradient drawable on SDK 18 and above, and a plain blue fill below
                // that.
                if (com.telrarex.utility.charting.utils.Utils.getSDKInt() >= 18) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
                    d.setFillDrawable(drawable);
                } else {
                    d.setFillColor(Color.BLUE);
                }
                LineData data = new LineData(d);
                data.setValueTextSize(10f);
                data.setDrawValues(true);
                chart.setData(data);
            }
            chart.notifyDataSetChanged();
        } else {
            // A null list removes all data, so the chart shows its empty state.
            chart.clear();

        }

        // Redraws in both branches, so a cleared chart also updates at once.
        chart.invalidate();
    }


    /**
     * Builds the request from the current shared fields, so the caller must update dates and types
     * before calling. meterSerial is always empty, the consumer number is sent as kNumber, and
     * tenantId is fixed at 1.
     */
    private ConsumRequestData setFilter(int cType, int cDuration) {
        ConsumRequestData requestData = new ConsumRequestData();
        requestData.meterSerial = "";
        requestData.kNumber = consumerNo;
        requestData.tenantId = 1;
        requestData.toDate = Utils.getDateStringFormat(selectedDate);
        requestData.fromDate = Utils.getDateStringFormat(selectFromDate);
        requestData.patternType = cType;
        requestData.durationType = cDuration;
        return requestData;
    }


    private void setUIData(ConsumPatternResponseData data) {
        if (data != null) {
            // Sorts the response's header list in place before it reaches the adapter.
            Collections.sort(data.headerData, new SortByOrder());
            ConsumptionHeaderData headerData = new ConsumptionHeaderData(getContext(), data.headerData);
            // Returning true for ACTION_MOVE consumes drag events, so the grid itself never
            // scrolls.
            header_grid.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
            header_grid.setAdapter(headerData);
            header_grid.setExpanded(true);
            // A response that has header data but no pattern list still clears the chart.
            if (data.consumptionPattern != null) {
                setData(data.consumptionPattern);
            } else {
                setData(null);
            }

        } else {
            setData(null);
        }


    }


}
