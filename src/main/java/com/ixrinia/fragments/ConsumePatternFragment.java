/*
 * Draws a consumer's usage history for a date range as a grid of header items and a line chart,
 * switchable between units and amount and between daily and monthly views. The filter lives in
 * fields: patternType and duration pick the series, selectedDate and selectFromDate bound the
 * range, and consumerNo identifies the account. onAttach seeds the range and sends the first
 * request; in onCreateView each radio or date change updates that state and calls
 * fetchConsumerInfo(setFilter(...)) again. Replies reach fetchConsumerDetailsCallBack, which
 * passes the data through setUIData to setData, where the chart is rebuilt from scratch inside
 * mainView.
 */
package com.ixrinia.fragments;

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

import com.ixrinia.R;
import com.ixrinia.adapter.ConsumptionHeaderData;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.ExpandableHeightGridView;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.utility.VerticalTextView;
import com.ixrinia.utility.charting.charts.LineChart;
import com.ixrinia.utility.charting.components.LimitLine;
import com.ixrinia.utility.charting.components.XAxis;
import com.ixrinia.utility.charting.components.YAxis;
import com.ixrinia.utility.charting.data.Entry;
import com.ixrinia.utility.charting.data.LineData;
import com.ixrinia.utility.charting.data.LineDataSet;
import com.ixrinia.utility.charting.highlight.Highlight;
import com.ixrinia.utility.charting.listener.OnChartValueSelectedListener;
import com.ixrinia.utility.charting.utils.Utils;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.ConsumPatternRequest;
import com.ixrinia.webAPI.model.ConsumPatternResponse;
import com.ixrinia.webAPI.model.ConsumPatternResponseData;
import com.ixrinia.webAPI.model.ConsumRequestData;
import com.ixrinia.webAPI.model.ConsumptionPattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class ConsumePatternFragment extends TelrarexBaseFragment {
    private int patternType = 0; // reference for power or units  - 0-Unit 1-currency
    private int duration = 0; // reference for duration - 0-daily 1-monthly
    private VerticalTextView y_axis_label;
    private RadioGroup unitAmountSwitch, durationRadio;
    private ExpandableHeightGridView header_grid;
    private TextView dateSelection, consumer_no, meter_no;
    private View mainView;
    /**
     * Length in days of the daily window: the start date is this many days before the end date.
     * Monthly mode uses 365 instead.
     */
    private int DAT_GAP=31;
    /**
     * True while the monthly option is selected; it only decides which date picker variant opens.
     */
    private boolean isMonthly=false;
    /**
     * meterNo is only displayed. setFilter sends an empty meter serial and identifies the account
     * by consumerNo.
     */
    private String meterNo;
    private String consumerNo;

    public ConsumePatternFragment() {
        // Required empty public constructor
    }

    /**
     * End of the requested range; selectFromDate is the start. Both are recomputed together
     * whenever the end date or the duration changes.
     */
    private Date selectedDate;
    private Date selectFromDate;

    /**
     * Offline or failing responses still call setUIData(null) so the chart is cleared. The header
     * grid keeps whatever it showed before. A reply that arrives after the user has left the screen
     * is dropped, since the detached fragment has no context to draw with.
     */
    private final IAnonymousCallback<Void, ConsumPatternResponse> fetchConsumerDetailsCallBack = response -> {
        if (getActivity() == null) {
            return null;
        }
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                Log.d(">>>>>>", response.toString());
                // getData() may be null, which setUIData handles the same way as a failure by
                // clearing the chart.
                setUIData(response.getData());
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

    /**
     * Every filter change sends a new request and every reply redraws the chart, so whichever
     * reply arrives last is what stays on screen.
     */
    private void fetchConsumerInfo(ConsumRequestData data) {
        ConsumPatternRequest request = new ConsumPatternRequest();
        request.setData(data);
        AppController.getCunsumParttern(getActivity(), request, fetchConsumerDetailsCallBack);
    }

    public static ConsumePatternFragment newInstance() {
        return new ConsumePatternFragment();
    }

    /**
     * Replaces whatever chart_view held with a newly inflated chart, then either configures it
     * from list or clears it when list is null or empty. Points are placed at x = 0, 1, 2 in list
     * order and each x is labelled with that item's consumtiondate, so the list must already be in
     * display order.
     */
    private void setData(ArrayList<ConsumptionPattern> list) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_line_chart, null);
        LineChart mChart = v.findViewById(R.id.bar_chart);
        ViewGroup chartHolder = mainView.findViewById(R.id.chart_view);
        chartHolder.removeAllViews();
        // The chart's height comes from the chart_height dimension; its width fills the holder.
        int pixelHeight = getResources().getDimensionPixelSize(R.dimen.chart_height);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                pixelHeight);
        mChart.setLayoutParams(params);
        chartHolder.addView(v);
        if (list != null && list.size() > 0) {
            mChart.setBackgroundColor(Color.WHITE);

            mChart.getDescription().setEnabled(false);

            mChart.setTouchEnabled(true);
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                }

                @Override
                public void onNothingSelected() {
                }
            });

            mChart.setDrawGridBackground(false);

            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setScaleXEnabled(true);
            mChart.setScaleYEnabled(false);
            mChart.setPinchZoom(true);

            // This minimum is overwritten further down once the number of points is known.
            mChart.setScaleMinima(1f, 1f);

            mChart.animateX(1500);

            XAxis xl = mChart.getXAxis();
            xl.enableGridDashedLine(0f, 0f, 0f);
            xl.mEntries = new float[0];

            YAxis leftAxis = mChart.getAxisLeft();
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
            leftAxis.mEntries = new float[0];

            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<Float> minMaxVal = new ArrayList<>();
            ArrayList<String> dateValue = new ArrayList<>();

            leftAxis.removeAllLimitLines();
            YAxis llAvg = leftAxis;


            // Only the first item's avgvalue is read for the dashed average line; the other items'
            // averages are ignored.
            LimitLine mLimitLineAvg = new LimitLine((float) list.get(0).avgvalue, "");
            mLimitLineAvg.setLineWidth(1f);

            mLimitLineAvg.enableDashedLine(5f, 5f, 0f);
            mLimitLineAvg.setLineColor(ContextCompat.getColor(getContext(), R.color.appPrimaryColor));
            mLimitLineAvg.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);

            llAvg.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            llAvg.setDrawLimitLinesBehindData(false);
            llAvg.addLimitLine(mLimitLineAvg);
            llAvg.setTextSize(10f);


            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            xl.setDrawGridLines(false);
            xl.setLabelRotationAngle(-60);
            xl.setGranularity(1f);
            // One label per point; with granularity 1 the axis steps in whole indices, matching
            // the x positions set in the loop below.
            xl.setLabelCount(list.size());
            for (int i = 0; i < list.size(); i++) {
                yVals.add(new Entry(i, (float) list.get(i).value));
                minMaxVal.add((float) list.get(i).value);
                dateValue.add(list.get(i).consumtiondate);
            }
            // Axis values are item indices, so the formatter casts to int and wraps with modulo:
            // with 5 dates, value 3.0 shows dateValue[3] and value 7.0 would wrap to dateValue[2].
            xl.setValueFormatter((value, axis) -> {
                String timeVal = dateValue.get((int) value % dateValue.size());
                return timeVal;
            });
            xl.setTextSize(10f);

            // With three or more points the chart opens zoomed six times horizontally, so about a
            // sixth of the points are visible and the rest are reached by dragging. With one or
            // two points no zoom is applied and the y axis is pinned to start at the smallest
            // value; in the other case its minimum is left to the chart.
            if (dateValue.size() > 2) {
                mChart.setScaleMinima(6f, 1f);
            } else {

                mChart.setScaleMinima(1f, 1f);
                YAxis yAxis = mChart.getAxisLeft();
                yAxis.setAxisMinimum(Collections.min(minMaxVal));
            }

            YAxis yAxis = mChart.getAxisLeft();
            // The top of the y axis is the largest value plus 20%, leaving headroom above the
            // highest point.
            yAxis.setAxisMaximum(addMaxValue(Collections.max(minMaxVal))); // maximum on chart

            LineDataSet set1;

            // If the chart already holds a data set, its values are swapped in place; otherwise a
            // styled data set is built and attached.
            if (mChart.getData_2() != null &&
                    mChart.getData_2().getDataSetCount() > 0) {
                set1 = (LineDataSet) mChart.getData_2().getDataSetByIndex(0);
                set1.setValues(yVals);
                mChart.getData_2().notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                // create a dataset and give it a type
                set1 = new LineDataSet(yVals, "");
                set1.setMode(LineDataSet.Mode.LINEAR);


                set1.setCubicIntensity(0.4f);
                set1.setDrawFilled(true);
                set1.setDrawCircles(true);
                set1.setLineWidth(1.8f);
                set1.setCircleRadius(4f);

                set1.setCircleColor(ContextCompat.getColor(getContext(), R.color.appPrimaryColor));
                set1.setHighLightColor(Color.rgb(40, 73, 95));
                set1.setColor(Color.WHITE);
                set1.setFillAlpha(100);
                set1.setDrawHorizontalHighlightIndicator(false);
                // The filled area reaches down to the left axis minimum, so it follows the pinned
                // minimum in the one- or two-point case.
                set1.setFillFormatter((dataSet, dataProvider) -> mChart.getAxisLeft().getAxisMinimum());

                if (Utils.getSDKInt() >= 18) {
                    // fill drawable only supported on api level 18 and above
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.BLUE);
                }

                // create a data object with the datasets
                LineData data = new LineData(set1);
                data.setValueTextSize(10f);
                data.setDrawValues(true);

                // set data
                mChart.setData(data);
                mChart.notifyDataSetChanged();
            }
            mChart.invalidate();
        } else {
            // Missing or empty data leaves an empty chart in the holder rather than removing it.
            mChart.clear();
            mChart.invalidate();
        }
    }



    /**
     * Returns val raised by 20%: onePercent is val/100, so 50 becomes 50 + 0.5 × 20 = 60. A
     * maximum of 0 stays 0.
     */
    private float addMaxValue(float val) {
        float ref = 100f;
        float factor = 20f; // for determining value of 20%
        float onePercent = val / ref;
        val += onePercent * factor;  // adding 20% to the max value
        return val;

    }
    /**
     * Builds the request body from the current state: consumerNo as kNumber, the range formatted
     * by TelrarexUtils, a fixed tenant id of 1 and an empty meter serial. type and durType are
     * passed in separately from the fields, but every caller passes the current field values or
     * the value it has just assigned to them.
     */
    private ConsumRequestData setFilter(int type,int durType){
        ConsumRequestData request=new ConsumRequestData();
        request.meterSerial="";
        request.kNumber=consumerNo;
        request.tenantId=1;
        request.toDate=TelrarexUtils.getDateStringFormat(selectedDate);
        request.fromDate=TelrarexUtils.getDateStringFormat(selectFromDate);
        request.patternType=type;
        request.durationType=durType;
        return request;
    }
    /**
     * Sorts headerData in place with SortByOrder before handing it to the grid adapter, then draws
     * the chart from consumptionPattern. A null headerData makes the sort throw; when this is
     * called from the reply callback, that exception is caught there and the chart is cleared.
     */
    private void setUIData(ConsumPatternResponseData data) {
        if (data != null) {
            Collections.sort(data.headerData, new SortByOrder());
            ConsumptionHeaderData header_adapter = new ConsumptionHeaderData(getContext(), data.headerData);
            // Returning true for ACTION_MOVE consumes move events on the grid, so dragging over it
            // does not scroll the grid itself. Other events return false and are handled normally.
            header_grid.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
            header_grid.setAdapter(header_adapter);
            header_grid.setExpanded(true);
            if (data.consumptionPattern != null) {
                setData(data.consumptionPattern);
            } else {
                setData(null);
            }
        } else {
            setData(null);
        }
    }

    /**
     * Runs before onCreateView, so the account numbers are ready when the labels are filled there.
     * The first request is sent here too, before the view exists; its reply is drawn into
     * header_grid and mainView, which onCreateView assigns.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        selectedDate= new Date();
        selectFromDate=TelrarexUtils.getLastDate(selectedDate,DAT_GAP);
        // Falls back to consumerAppDTO when customerDetails is not set, taking the service point
        // number as the consumer number.
        if (customerDetails != null) {
            meterNo = customerDetails.meterno;
            consumerNo = customerDetails.consumerno;
        } else {
            meterNo = consumerAppDTO.meterNo;
            consumerNo = consumerAppDTO.servicePointNumber;
        }
        fetchConsumerInfo(setFilter(patternType,duration));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_consume_pattern, container, false);
        header_grid = fragmentView.findViewById(R.id.consume_header_data_grid);
        dateSelection = fragmentView.findViewById(R.id.date_selection);
        unitAmountSwitch = fragmentView.findViewById(R.id.units);
        durationRadio = fragmentView.findViewById(R.id.usage_duration);
        consumer_no = fragmentView.findViewById(R.id.consumer_no);
        meter_no = fragmentView.findViewById(R.id.meter_no);
        consumer_no.setText(consumerNo);
        meter_no.setText(meterNo);
        // selectedDate is reset to now and the start is recomputed with the one-argument
        // getLastDate overload; no request is sent from this method until a control changes.
        selectedDate= new Date();
        selectFromDate=TelrarexUtils.getLastDate(DAT_GAP);
        y_axis_label = fragmentView.findViewById(R.id.y_axis_label);
        y_axis_label.measure(0, 0);
        y_axis_label.setText(R.string.label_units_consumed);
        // Switching between amount and units changes the y-axis label and patternType, then
        // refetches with the current duration and range.
        unitAmountSwitch.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.value_rupees) {
                y_axis_label.setText(R.string.label_amount);
                patternType=1;
                fetchConsumerInfo(setFilter(1,duration));
            } else if (checkedId == R.id.value_units) {
                y_axis_label.setText(R.string.label_consumption);
                patternType=0;
                fetchConsumerInfo(setFilter(0,duration));
            }
        });
        dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
        // Both branches open a picker that starts at today. On a pick, they take that day, with
        // the current time of day, as the new end date, recompute the start, refetch and update
        // the range text. Monthly mode looks back 365 days and allows any date; daily mode looks
        // back DAT_GAP days and allows no date after today.
        dateSelection.setOnClickListener(v -> {

            if(isMonthly){
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        (view, year, month, dayOfMonth) -> {
                            Calendar calendar1 = Calendar.getInstance();
                            // The picker's month is zero-based, the same as Calendar's, so it is
                            // passed straight through.
                            calendar1.set(year, month, dayOfMonth);
                            selectedDate = calendar1.getTime();
                            selectFromDate=TelrarexUtils.getLastDate(selectedDate,365);
                            fetchConsumerInfo(setFilter(patternType,duration));
                            dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

            }else{
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        (view, year, month, dayOfMonth) -> {
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(year, month, dayOfMonth);
                            selectedDate = calendar1.getTime();
                            Log.d("TAG", "get date for month calender : " + selectedDate);
                            selectFromDate=TelrarexUtils.getLastDate(selectedDate,DAT_GAP);
                            fetchConsumerInfo(setFilter(patternType,duration));
                            dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }

        });

        // Changing duration recolours the two options so the selected one is white, keeps the end
        // date, moves the start back 31 or 365 days from it, and refetches with the current
        // pattern type.
        durationRadio.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.daily_consume) {
                ((TextView)fragmentView.findViewById(R.id.monthly_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                ((TextView)fragmentView.findViewById(R.id.daily_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                duration=0;
                isMonthly=false;
                selectFromDate=TelrarexUtils.getLastDate(selectedDate,DAT_GAP);
                dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                fetchConsumerInfo(setFilter(patternType,duration));
            } else if (checkedId == R.id.monthly_consume) {
                ((TextView)fragmentView.findViewById(R.id.daily_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                ((TextView)fragmentView.findViewById(R.id.monthly_consume)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                duration=1;
                isMonthly=true;
                selectFromDate=TelrarexUtils.getLastDate(selectedDate,365);
                dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                fetchConsumerInfo(setFilter(patternType,duration));
            }
        });

        // setData finds the chart holder through mainView, so no chart can be drawn before this
        // assignment.
        mainView = fragmentView;
        return fragmentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
