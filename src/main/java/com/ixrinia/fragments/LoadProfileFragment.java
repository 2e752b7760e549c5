/*
 * Fetches a meter's load-profile readings for a chosen date range and draws them as a combined
 * chart. The meter and consumer numbers come from the inherited customer details, or from the
 * consumer DTO when those are absent. setFilter turns them and the current date pair into a
 * request, getLoadProfile sends it, and getLoadProfileCallBack hands the returned rows to setData.
 * setData sets up the axes and merges a sanctioned-load line with grouped import-kWh and import-kW
 * bars. The date-range dialog rewrites the two date fields and starts the same fetch again, so the
 * chart always reflects the last confirmed range.
 */
package com.ixrinia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.archit.calendardaterangepicker.customviews.CalendarListener;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.ixrinia.R;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.utility.VerticalTextView;
import com.ixrinia.utility.charting.charts.CombinedChart;
import com.ixrinia.utility.charting.components.AxisBase;
import com.ixrinia.utility.charting.components.XAxis;
import com.ixrinia.utility.charting.components.YAxis;
import com.ixrinia.utility.charting.data.BarData;
import com.ixrinia.utility.charting.data.BarDataSet;
import com.ixrinia.utility.charting.data.BarEntry;
import com.ixrinia.utility.charting.data.CombinedData;
import com.ixrinia.utility.charting.data.Entry;
import com.ixrinia.utility.charting.data.LineData;
import com.ixrinia.utility.charting.data.LineDataSet;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.LoadProfileRequest;
import com.ixrinia.webAPI.model.LoadProfileRequestData;
import com.ixrinia.webAPI.model.LoadProfileResponse;
import com.ixrinia.webAPI.model.LoadProfileResponseData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LoadProfileFragment extends TelrarexBaseFragment {

    private VerticalTextView y_axis_label;
    private CombinedChart chart;
    private String consumerNo;
    private  String meterNo;
    private TextView consumer_no, meter_no, dateSelection;

    /**
     * End of the requested range: it becomes the request's toDate, and selectFromDate becomes its
     * fromDate.
     */
    private Date selectedDate;
    private Date selectFromDate;
    /**
     * Replaced by the picker in each newly opened date dialog; the calendar listener reads
     * whichever picker was assigned last.
     */
    private DateRangeCalendarView calendar;

    private XAxis xAxis;
    private YAxis yAxis;
    private int DAT_GAP = 31;
    private boolean isMonthly = false;




    public static LoadProfileFragment newInstance() {
        return new LoadProfileFragment();
    }

    /**
     * Works out the meter and consumer numbers and the default range, then requests the first data
     * set before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        selectedDate = new Date();
        selectFromDate = TelrarexUtils.getLastDate(selectedDate,2);
        if (customerDetails != null) {
            meterNo = customerDetails.meterno;
            consumerNo = customerDetails.consumerno;
        }else{
            meterNo = consumerAppDTO.meterNo;
            consumerNo = consumerAppDTO.servicePointNumber;
        }
        // setFilter reads the fields just assigned, so the data request has to come after them.
        getLoadProfile(setFilter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_load_prodfile, container, false);
        dateSelection = root.findViewById(R.id.date_selection);
        consumer_no = root.findViewById(R.id.consumer_no);
        meter_no = root.findViewById(R.id.meter_no);
        consumer_no.setText(consumerNo);
        meter_no.setText(meterNo);
        // Resets the range for later requests using the one-argument getLastDate; the request sent
        // from onAttach has already used the earlier values.
        selectedDate =new Date();
        selectFromDate = TelrarexUtils.getLastDate(2);
        y_axis_label = root.findViewById(R.id.y_axis_label) ;
        // Measures the rotated axis label with no size limits before its text is set.
        y_axis_label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        y_axis_label.setText("kWh");
        dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate)+" to "+TelrarexUtils.getFormat_dd_MMM(selectedDate));
        dateSelection.setOnClickListener(v -> {
            Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed by touching outside it or pressing back, so it closes
            // only through the cancel or set buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_date_rang);
            calendar =  dialog.findViewById(R.id.data_piker);
            TextView setDate = dialog.findViewById(R.id.setDate);
            TextView cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(v1 -> {
                dialog.dismiss();
            });
            setDate.setOnClickListener(v1 -> {
               // A range counts as chosen only once an end date exists; otherwise a toast asks for
               // one and the dialog stays open.
               if(calendar.getEndDate()!=null){
                   selectedDate = calendar.getEndDate().getTime();
                   selectFromDate = calendar.getStartDate().getTime();
                   dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate)+" to "+TelrarexUtils.getFormat_dd_MMM(selectedDate));
                   // The label and the two date fields are updated before setFilter runs, so the
                   // new request uses the dates just picked.
                   getLoadProfile(setFilter());
                   dialog.dismiss();
               }else {
                   Toast.makeText(getContext(), R.string.msg_select_end_date, Toast.LENGTH_LONG).show();
               }

            });
           Typeface fontForCalendar = ResourcesCompat.getFont(getContext(), R.font.app_font);
            calendar.setFonts(fontForCalendar);
            // The listener only logs the selection; the dates are applied when the set button is
            // pressed.
            calendar.setCalendarListener(calendarListener);
            dialog.show();
        });
        chart = root.findViewById(R.id.bar_chart);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setTouchEnabled(true);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleXEnabled(true);
        // Users can zoom and drag horizontally across the days while the vertical scale stays
        // fixed.
        chart.setScaleYEnabled(false);


        chart.setPinchZoom(true);
        // draw bars behind lines
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
            CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        return root;
    }

    /**
     * Builds one line point per response row at x = row index, taking the y value from the
     * sanctioned-load string.
     */
    private LineData generateLineData(List<LoadProfileResponseData> data) {
        LineData d = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {

            // A null sanctioned load becomes "0.0", which plots as zero; a non-numeric string
            // throws, and the callback's catch then clears the chart.
            entries.add(new Entry(index, Float.parseFloat(data.get(index).sanctionedload != null ? data.get(index).sanctionedload : String.valueOf(0.00f))));
        }

        LineDataSet set = new LineDataSet(entries, "Sanctioned load");
        set.setColor(getContext().getColor(R.color.colorPrimaryLight));
        set.setLineWidth(1.5f);
        set.setCircleColor(getContext().getColor(R.color.appGreenColor));
        set.setCircleRadius(2f);
        set.setFillColor(getContext().getColor(R.color.colorSecondary));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(8f);
        set.setValueTextColor(getContext().getColor(R.color.appTextColor));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        return d;
    }
    /**
     * Builds two bar series per row, import kWh and import kW, and sets the x-axis labels; it
     * writes to xAxis, so setData must assign that field first.
     */
    private BarData generateBarData(List<LoadProfileResponseData> data) {
        ArrayList<BarEntry> importkwhEntries = new ArrayList<>();
        ArrayList<BarEntry> importkwEntries = new ArrayList<>();
        ArrayList<Float> value = new ArrayList<>();
        ArrayList<String> xAxisTitle = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            importkwhEntries.add(new BarEntry(index, (float)data.get(index).importkwh));
            importkwEntries.add(new BarEntry(index, (float) data.get(index).importkw));
            // Each label is the survey date without its last three characters, so a 16-character
            // timestamp shows its first 13; a string shorter than three characters throws.
            xAxisTitle.add(data.get(index).surveydate.substring(0,data.get(index).surveydate.length() - 3));
            value.add((float) data.get(index).importkwh);
        }
        // The label index is the x value cast to int and then wrapped by the label count, so x =
        // 2.5 shows label 2.
        xAxis.setValueFormatter((float x, AxisBase axis) -> xAxisTitle.get((int) x % xAxisTitle.size()));
        xAxis.setTextSize(8f);
        BarDataSet set1 = new BarDataSet(importkwhEntries, getString(R.string.label_import_kwh_));
        set1.setColor(getContext().getColor(R.color.appPrimaryLightColor));
        set1.setValueTextColor(getContext().getColor(R.color.appPrimaryLightColor));
        set1.setValueTextSize(8f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarDataSet set2 = new BarDataSet(importkwEntries, getString(R.string.label_import_kw));
        set2.setColor(getContext().getColor(R.color.appPrimaryColor));
        set2.setValueTextColor(getContext().getColor(R.color.appPrimaryColor));
        set2.setValueTextSize(8f);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData d = new BarData(set1, set2);
        d.setBarWidth(0.45f);
        // Two sets are grouped from x = 0, so each group spans 0.06 + 2 × (0.45 + 0.02) = 1
        // x-unit.
        d.groupBars(0f, 0.06f, 0.02f);
        return d;
    }

    private final CalendarListener calendarListener = new CalendarListener() {
        @Override
        public void onFirstDateSelected(@NonNull Calendar startDate) {
        }

        @Override
        public void onDateRangeSelected(@NonNull Calendar startDate, @NonNull Calendar endDate) {
            Log.d("TAG", "Selected dates: Start: " + calendar.getStartDate() + " End:" + calendar.getEndDate());
        }
    };

    /**
     * Runs when the load-profile request returns and always yields null to match the Void result
     * type.
     */
    private final IAnonymousCallback<Void, LoadProfileResponse> getLoadProfileCallBack = response -> {
        try {
            // Network availability is checked after the response has arrived; if it is down, an
            // alert is shown and the chart is cleared.
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                Log.d(">>>>>>", response.toString());
                // Return code 14 is handled the same way as missing data and clears the chart.
                if (response.getDataResponse().getReturnCode() != 14) {
                    setData(response.getData());
                } else {
                    setData(null);
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
                setData(null);
            }
        } catch (Exception e) {
            setData(null);
            e.printStackTrace();
        }
        return null;
    };



    /**
     * A null list clears the chart; otherwise it sets up the axes, builds the combined data and
     * redraws.
     */
    private void setData(List<LoadProfileResponseData> data) {
        if (data != null) {
            yAxis = chart.getAxisLeft();
            yAxis.setDrawGridLines(false);
            yAxis.setAxisMinimum(0f);
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);
            xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // The x axis starts at 0 with a step of 1, which matches the row indexes used for the
            // line points and the bar groups.
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            xAxis.enableGridDashedLine(0f, 0f, 0f);
            xAxis.setLabelRotationAngle(-60);
            chart.getAxisLeft().setDrawGridLines(false);

            CombinedData combinedData = new CombinedData();
            // Line data goes in before bar data, and generateBarData also sets the x-axis labels
            // for those bars.
            combinedData.setData(generateLineData(data));
            combinedData.setData(generateBarData(data));
            // The axis ends 0.25 past the largest x across both the line data and the grouped bar
            // data, leaving a little padding.
            xAxis.setAxisMaximum(combinedData.getXMax() + 0.25f);
            chart.setMaxVisibleValueCount(20);
            chart.animateX(1000);
            // The chart opens zoomed to at least 10× horizontally and 1× vertically, so the user
            // drags to see the rest of the range.
            chart.setScaleMinima(10f,1f);
            chart.setData(combinedData);
            chart.invalidate();
        } else {
            chart.clear();
            chart.invalidate();
        }
    }
    /**
     * Wraps the filter in a request and sends it with the shared callback, which runs setData on
     * the result.
     */
    private void getLoadProfile(LoadProfileRequestData filter) {
        LoadProfileRequest m = new LoadProfileRequest();
        m.setData(filter);
        AppController.getLoadProfile(getActivity(), m, getLoadProfileCallBack);
    }

    /**
     * Reads the current meter, consumer and date fields on every call, so each request matches the
     * latest selection.
     */
    private LoadProfileRequestData setFilter() {
        LoadProfileRequestData filter = new LoadProfileRequestData();
        filter.meterSerial = meterNo;
        filter.kNumber = consumerNo;
        // The tenant id is always 1.
        filter.tenantId = 1;
        filter.toDate = TelrarexUtils.getDateStringFormat(selectedDate);
        filter.fromDate = TelrarexUtils.getDateStringFormat(selectFromDate);
        return filter;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }


}
