/*
 * Shows a customer's consumption history as a line chart with a grid of summary figures above it,
 * in either units or rupees, over a daily or a monthly range. onViewCreated reads the meter and
 * consumer numbers, builds a ConsumptionPatternController and wires three controls (the unit
 * switch, the duration switch and the date picker), and each of them ends by asking the controller
 * to fetch again. The controller answers through Success, which hands a non-empty list to
 * setUIData; setUIData computes the summary figures for the grid and then calls setData to rebuild
 * the chart. The fields patternType, duration, selectedDate and selectFromDate are shared state:
 * the controls write them, and both the fetch and the rendering read them at the moment they run.
 */
package com.zalberel.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.zalberel.R;
import com.zalberel.adapter.ConsumptionHeaderData;
import com.zalberel.controller.ConsumptionPatternController;
import com.zalberel.utility.ExpandableHeightGridView;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.utility.VerticalTextView;
import com.zalberel.webAPI.model.ConsumPatternResponseData;
import com.zalberel.webAPI.model.ConsumptionPattern;
import com.zalberel.webAPI.model.HeaderDatum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ConsumePatternFragment extends TelrarexBaseFragment implements ConsumptionPatternController.ConsumptionPatternCallback {
    private int patternType = 0;//0-Unit : 1-INR
    private int duration = 0;// 0-Daily: 1-Monthly
    /**
     * Day gap for the daily view, passed to TelrarexUtils.getLastDate to get the start of the
     * range from its end. The monthly view passes 365 in its place.
     */
    private final int DAT_GAP = 31;
    private View mainView;
    private ExpandableHeightGridView header_grid;
    private TextView dateSelection, consumer_no, meter_no;
    private RadioGroup unitAmountSwitch, durationRadio;

    private String meterNo, consumerNo;
    /**
     * End of the requested range. It starts as today and is replaced by whatever day the user
     * picks.
     */
    private Date selectedDate;

    /**
     * Kept in step with duration (true exactly when duration is 1). It decides which gap the date
     * picker uses.
     */
    private boolean isMonthly = false;
    private VerticalTextView y_axis_label;
    private ConsumptionPatternController controller;

    /**
     * Unit shown in the y-axis label and on the current-reading cell. setUIData replaces it with
     * the value stored in shared preferences for this consumer.
     */
    private String billingUnit = "kWh";
    /**
     * Start of the requested range, always derived from selectedDate with the gap that fits the
     * current duration.
     */
    private Date selectFromDate;

    private RadioButton rbInr;

    public static ConsumePatternFragment newInstance() {
        ConsumePatternFragment f = new ConsumePatternFragment();
        return f;
    }

    public ConsumePatternFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_consume_pattern, container, false);
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        header_grid = view.findViewById(R.id.consume_header_data_grid);
        dateSelection = view.findViewById(R.id.date_selection);
        unitAmountSwitch = view.findViewById(R.id.units);
        durationRadio = view.findViewById(R.id.usage_duration);
        consumer_no = view.findViewById(R.id.consumer_no);
        meter_no = view.findViewById(R.id.meter_no);
        rbInr = view.findViewById(R.id.value_rupees);

        selectedDate = new Date();
        // The initial range runs from DAT_GAP back up to today, which matches the default daily
        // duration (duration = 0).
        selectFromDate = TelrarexUtils.getLastDate(DAT_GAP);

        // If there are no customer details, meterNo and consumerNo stay null, and the controller
        // below is built with a null consumer number.
        if (getCustomerDetails() != null) {
            meterNo = getCustomerDetails().meterno;
            consumerNo = getCustomerDetails().consumerno;
            meter_no.setText(meterNo);
            consumer_no.setText(consumerNo);

            //---Hide INR type for LT_CT type
            if (getCustomerDetails().metertype.equalsIgnoreCase("LT CT")) {
                rbInr.setVisibility(View.GONE);
            }

        }


        // The controller must exist before any listener fires, because each listener calls
        // fetchConsumerInfo on it.
        controller = new ConsumptionPatternController(getActivity(), ConsumePatternFragment.this, consumerNo);
        y_axis_label = view.findViewById(R.id.y_axis_label);
        y_axis_label.measure(0, 0);
        y_axis_label.setText(getString(R.string.label_consumption_kwh) + " " + billingUnit);

        // Switching between units and rupees keeps the current range and refetches. patternType is
        // set before the fetch so that the reply is rendered in the newly chosen measure.
        unitAmountSwitch.setOnCheckedChangeListener(((radioGroup, value) -> {

            if (value == R.id.value_rupees) {
                y_axis_label.setText(R.string.label_amount_rs);
                patternType = 1;
                controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);
            } else if (value == R.id.value_units) {
                y_axis_label.setText(getString(R.string.label_consumption_kwh) + " " + billingUnit);
                patternType = 0;
                controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);
            }
        }));

        dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
        // The picker allows days from today back to the date getLastDate returns for a gap of 60.
        // After a pick, the start date is derived from the chosen day using the gap for the
        // current mode, the label is updated, and the data is fetched again.
        dateSelection.setOnClickListener((view1 -> {

            Calendar calendar = Calendar.getInstance();

            if (isMonthly) {
                Date nowDay = calendar.getTime();
                Date lowLastDay = TelrarexUtils.getLastDate(nowDay, 60);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view2, year, month, day) -> {
                    // This branch reuses the same Calendar that gave the dialog its initial day.
                    // Calendar.set changes only year, month and day, so the time of day from when
                    // the dialog opened is carried over.
                    calendar.set(year, month, day);
                    selectedDate = calendar.getTime();
                    // In monthly mode the range starts from a 365-day gap before the picked day,
                    // the same gap the duration switch uses.
                    Date monthFirstDay = TelrarexUtils.getLastDate(selectedDate, 365);
                    selectFromDate = monthFirstDay;
                    dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(monthFirstDay) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                    controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(nowDay.getTime());
                datePickerDialog.getDatePicker().setMinDate(lowLastDay.getTime());
                datePickerDialog.show();

            } else {
                Date nowDay = calendar.getTime();
                Date lowLastDay = TelrarexUtils.getLastDate(nowDay, 60);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view2, year, month, day) -> {
                    // In daily mode a fresh Calendar holds the picked day, and the start comes
                    // from DAT_GAP.
                    Calendar pickedCalendar = Calendar.getInstance();
                    pickedCalendar.set(year, month, day);
                    selectedDate = pickedCalendar.getTime();
                    Date monthFirstDay = TelrarexUtils.getLastDate(selectedDate, DAT_GAP);
                    selectFromDate = monthFirstDay;
                    dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(monthFirstDay) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                    controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(nowDay.getTime());
                datePickerDialog.getDatePicker().setMinDate(lowLastDay.getTime());
                datePickerDialog.show();
            }
        }));


        // Changing the duration keeps the chosen end date and recomputes only the start. For
        // example, switching to monthly turns a range derived with DAT_GAP into one derived with
        // 365. The text colours of the two buttons are swapped so that the selected one shows
        // white.
        durationRadio.setOnCheckedChangeListener((radioGroup, value) -> {
            if (value == R.id.daily_consume) {
                TextView textview = view.findViewById(R.id.monthly_consume);
                textview.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                textview = view.findViewById(R.id.daily_consume);
                textview.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                duration = 0;
                isMonthly = false;
                selectFromDate = TelrarexUtils.getLastDate(selectedDate, DAT_GAP);
                dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);
            } else if (value == R.id.monthly_consume) {
                TextView textview = view.findViewById(R.id.daily_consume);
                textview.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                textview = view.findViewById(R.id.monthly_consume);
                textview.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                duration = 1;
                isMonthly = true;
                selectFromDate = TelrarexUtils.getLastDate(selectedDate, 365);
                dateSelection.setText(TelrarexUtils.getFormat_dd_MMM(selectFromDate) + " to " + TelrarexUtils.getFormat_dd_MMM(selectedDate));
                controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);
            }
        });

        // First load uses the default daily range in units.
        controller.fetchConsumerInfo(selectedDate, selectFromDate, duration);

    }

    /**
     * Rebuilds the chart from scratch on every call. A new chart layout is inflated and replaces
     * whatever was in chart_view. A null or empty list leaves a cleared, empty chart. Otherwise it
     * plots one point per entry, with the x position equal to the list index and the y value being
     * unitvalue or inrvalue depending on patternType, and it draws a dashed average line.
     */
    private void setData(ArrayList<ConsumptionPattern> consumptions) {


        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Because the chart is new on every call, settings from an earlier chart, such as zoom and
        // limit lines, are not carried over.
        View holderView = inflater.inflate(R.layout.layout_line_chart, null);

        LineChart chart = holderView.findViewById(R.id.combined_chart);
        ViewGroup layout = mainView.findViewById(R.id.chart_view);
        layout.removeAllViews();
        int chartHeight = getResources().getDimensionPixelSize(R.dimen.chart_height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartHeight);
        chart.setLayoutParams(params);
        (layout).addView(holderView);


        if (consumptions != null && consumptions.size() > 0) {
            chart.setBackgroundColor(Color.WHITE);

            chart.getDescription().setEnabled(false);

            // enable touch gestures
            chart.setTouchEnabled(true);

            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry e, Highlight h) {

                }

                @Override
                public void onNothingSelected() {

                }
            });

            // enable scaling and dragging
            chart.setDrawGridBackground(false);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(false);
            // if disabled, scaling can be done on x- and y-axis separately
            chart.setPinchZoom(true);
            chart.setScaleMinima(1f, 1f);
            chart.animateX(1500);

            XAxis xAxis = chart.getXAxis();
            // vertical grid lines
            xAxis.enableGridDashedLine(0f, 0f, 0f);

            YAxis leftAxis = chart.getAxisLeft();
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);

            // Empties the axis entry arrays before the new axis setup is applied.
            leftAxis.mEntries = new float[]{};
            xAxis.mEntries = new float[]{};

            ArrayList<Entry> values = new ArrayList<>();
            ArrayList<Float> yAxisValue = new ArrayList<>();
            ArrayList<String> dateList = new ArrayList<>();
            leftAxis.removeAllLimitLines();
            LimitLine ll;
            // The average line uses the avg field of the first entry only, in the same measure as
            // the plotted values.
            if (patternType == 0) {
                ll = new LimitLine((float) consumptions.get(0).unitavgvalue, "");
            } else {
                ll = new LimitLine((float) consumptions.get(0).inravgvalue, "");
            }
            ll.setLineWidth(1f);
            ll.enableDashedLine(5f, 5f, 0f);
            ll.setLineColor(ContextCompat.getColor(getContext(), R.color.appPrimaryColor));
            ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setDrawLimitLinesBehindData(false);
            leftAxis.addLimitLine(ll);

            leftAxis.setTextSize(10f);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setLabelRotationAngle(-60f);
            // Granularity 1 together with one label per entry places labels only at whole indices,
            // which match the positions in dateList.
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(consumptions.size());

            for (int i = 0; i < consumptions.size(); i++) {
                if (patternType == 0) {
                    values.add(new Entry(i, (float) consumptions.get(i).unitvalue));
                    yAxisValue.add((float) consumptions.get(i).unitvalue);
                } else {
                    values.add(new Entry(i, (float) consumptions.get(i).inrvalue));
                    yAxisValue.add((float) consumptions.get(i).inrvalue);

                }

                dateList.add(consumptions.get(i).consumtiondate);
            }
            // Maps an x position back to its date. (int) value is cast first and then taken modulo
            // the size. For example, with 31 entries the value 3.0 gives index 3, and 31.0 wraps
            // round to index 0.
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    int index = (int) value % consumptions.size();
                    return dateList.get(index);
                }
            });

            //---- Add text Size:
            xAxis.setTextSize(10f);
            // With more than two points the chart starts zoomed 6x horizontally, and the user
            // drags to see the rest. With one or two points the whole range is shown, and the y
            // axis starts at the smallest value.
            if (dateList.size() > 2) {
                chart.setScaleMinima(6f, 1f);
            } else {
                chart.setScaleMinima(1f, 1f);
                leftAxis.setAxisMinimum(Collections.min(yAxisValue));
            }

            // Adds 20% headroom above the highest value; addMaxValue turns 50 into 60.
            leftAxis.setAxisMaximum(addMaxValue(Collections.max(yAxisValue)));

            TelrarexBaseFragment.customValueFormatter customValueFormatter = new TelrarexBaseFragment.customValueFormatter();

            LineDataSet set1;
            // Reuses the chart's existing dataset when one is present. Otherwise it builds a new
            // dataset with its styling and attaches it.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {
                set1 = chart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                set1.setValueFormatter(customValueFormatter);
            } else {
                // create a dataset and give it a type
                set1 = new LineDataSet(values, "");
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
                set1.setValueFormatter(customValueFormatter);
                // The fill under the line reaches down to the left axis minimum, so it follows
                // whatever minimum was set above.
                set1.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chart.getAxisLeft().getAxisMinimum();
                    }
                });

                // create a data object with the data sets
                if (Utils.getSDKInt() >= 18) {
                    // fill drawable only supported on api level 18 and above
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.BLUE);
                }

                LineData data = new LineData(set1);


                data.setValueTextSize(10f);
                data.setDrawValues(true);

                // set data
                chart.setData(data);
                chart.notifyDataSetChanged();

            }
            chart.invalidate();
        } else {
            chart.clear();
            chart.invalidate();
        }

    }

    /**
     * Works out the header figures from the plotted values in the current measure, then draws the
     * chart. The figures are: the mean, the largest value, the sum of all values and the first
     * header value. In monthly mode it also uses header values 1 and 2. A null response, or a list
     * that is null or empty, only clears the chart.
     */
    private void setUIData(ConsumPatternResponseData consumData) {
        if (consumData != null) {
            ArrayList<ConsumptionPattern> consumptions = consumData.consumptionPattern;

            if (consumptions != null && consumptions.size() > 0) {
                List<Double> value = new ArrayList<>();
                for (ConsumptionPattern c : consumData.consumptionPattern) {
                    if (patternType == 0) {
                        value.add(c.getUnitvalue());
                    } else {
                        value.add(c.getInrvalue());
                    }
                }

                if (consumerNo != null) {
                    // The billing unit is stored under a key made of "unit" followed by the
                    // consumer number, and the axis label is refreshed with it. In rupee mode this
                    // replaces the label set by the unit switch.
                    billingUnit = TelrarexSharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("unit" + consumerNo);

                    y_axis_label.setText(getString(R.string.label_consumption_kwh) + " " + billingUnit);
                }


                // Each figure is rounded to two decimals by formatting with "%.2f" and parsing the
                // result back. For example, 12.3456 becomes "12.35" and then 12.35.
                double dailyAvg = Double.parseDouble(String.format("%." + 2 + "f", getDailyAvg(value)));
                double soFarThisMonth = Double.parseDouble(String.format("%." + 2 + "f", getSoFarThisMonth(value)));
                double highestThisPeriod = Double.parseDouble(String.format("%." + 2 + "f", getHighestThisPeriod(value)));
                double currentReading = Double.parseDouble(String.format("%." + 2 + "f", (consumData.headerData != null && !consumData.headerData.isEmpty()) ? consumData.headerData.get(0).value : 0.0));
                double powerFactor = 0.0;
                double thisYearConsumption = 0.0;
                if (duration == TelrarexEnums.DurationType.MONTHLY.getValue()) {
                    powerFactor = Double.parseDouble(String.format("%." + 2 + "f", (consumData.headerData != null && !consumData.headerData.isEmpty()) ? consumData.headerData.get(2).value : 0.0));
                    thisYearConsumption = Double.parseDouble(String.format("%." + 2 + "f", (consumData.headerData != null && !consumData.headerData.isEmpty()) ? consumData.headerData.get(1).value : 0.0));
                }

                ArrayList<HeaderDatum> headerData = createHeaderData(dailyAvg, highestThisPeriod, soFarThisMonth, currentReading, powerFactor, thisYearConsumption);
                // Sorts by the order field. Current reading and power factor both have order 4,
                // and Collections.sort is stable, so current reading, which is added first, stays
                // ahead of power factor.
                Collections.sort(headerData, new SortByOrder());

                ConsumptionHeaderData grid = new ConsumptionHeaderData(getContext(), headerData);
                // Consuming ACTION_MOVE stops the grid from acting on drags. Other events fall
                // through to the grid's normal handling.
                header_grid.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                });
                header_grid.setAdapter(grid);
                header_grid.setExpanded(true);


                // For net-metered customers, the export section's title gets the billing unit
                // appended. For all other customers that section is hidden.
                if (getCustomerDetails().isnetmeter.equalsIgnoreCase("yes")) {
                    TextView txt = mainView.findViewById(R.id.daily_export_average_title);
                    txt.setText(getString(R.string.label_export_energy) + "("
                            + TelrarexEnums.BillUnit.getValueFromString(getCustomerDetails().billingunit) + ")");

                } else {
                    View view = mainView.findViewById(R.id.daily_export_average_layout);
                    view.setVisibility(View.GONE);
                }


                if (consumptions != null)
                    setData(consumptions);

            } else {
                setData(null);
            }
        } else {
            setData(null);

        }
    }

    /**
     * Builds the header cells in insertion order. The first four cells are always present. The
     * this-year cell and the power factor cell are added only when duration is monthly. The unit
     * labels of the first three cells depend on patternType (units for 0, rupees for anything
     * else). Current reading uses billingUnit, and the this-year cell uses the kw label.
     */
    private ArrayList<HeaderDatum> createHeaderData(double dailyAvg, double highestThisPeriod, double soFarThisMonth, double currentReading, double pf, double consumByDate) {
        ArrayList<HeaderDatum> headerData = new ArrayList<>();


        //----- Header data
        HeaderDatum monthlyAvg = new HeaderDatum();
        monthlyAvg.order = 1;
        // The first cell's label is chosen by duration, as daily average or monthly average. Its
        // value is the mean of the plotted values in both cases.
        if (duration == TelrarexEnums.DurationType.DAILY.getValue())
            monthlyAvg.key = getString(R.string.daily_avg);
        else
            monthlyAvg.key = getString(R.string.monthly_average);
        monthlyAvg.value = dailyAvg;
        if (patternType == TelrarexEnums.DurationType.DAILY.getValue())
            monthlyAvg.unit = getString(R.string.units);
        else
            monthlyAvg.unit = getString(R.string.rupees);


        HeaderDatum highestThisPeriodData = new HeaderDatum();
        highestThisPeriodData.order = 2;
        highestThisPeriodData.key = getString(R.string.highest_period);
        highestThisPeriodData.value = highestThisPeriod;

        if (patternType == TelrarexEnums.DurationType.DAILY.getValue())
            highestThisPeriodData.unit = getString(R.string.units);
        else
            highestThisPeriodData.unit = getString(R.string.rupees);

        HeaderDatum soFarThisMonthData = new HeaderDatum();
        soFarThisMonthData.order = 3;
        soFarThisMonthData.key = getString(R.string.label_so_far_this_month);
        soFarThisMonthData.value = soFarThisMonth;

        if (patternType == TelrarexEnums.DurationType.DAILY.getValue())
            soFarThisMonthData.unit = getString(R.string.units);
        else
            soFarThisMonthData.unit = getString(R.string.rupees);

        HeaderDatum currentReadingData = new HeaderDatum();
        currentReadingData.order = 4;
        currentReadingData.key = getString(R.string.current_reading);
        currentReadingData.value = currentReading;
        currentReadingData.unit = billingUnit;

        HeaderDatum consumptionThisYearData = new HeaderDatum();
        consumptionThisYearData.order = 5;
        consumptionThisYearData.key = getString(R.string.this_year);
        consumptionThisYearData.value = consumByDate;
        consumptionThisYearData.unit = getString(R.string.kw_label);

        HeaderDatum powerFactor = new HeaderDatum();
        powerFactor.order = 4;
        powerFactor.key = getString(R.string.power_factor);
        powerFactor.value = pf;
        powerFactor.unit = "";

        headerData.add(monthlyAvg);
        headerData.add(highestThisPeriodData);
        headerData.add(soFarThisMonthData);
        headerData.add(currentReadingData);

        if (duration == TelrarexEnums.DurationType.MONTHLY.getValue()) {
            headerData.add(consumptionThisYearData);
            headerData.add(powerFactor);
        }
        return headerData;
    }

    /**
     * Subtracts the two order values; a negative result puts a first. The small fixed order
     * numbers used here cannot overflow the subtraction.
     */
    class SortByOrder implements Comparator<HeaderDatum> {
        // Sorting in ascending order of the display order
        @Override
        public int compare(HeaderDatum a, HeaderDatum b) {
            return a.order - b.order;
        }
    }

    /**
     * Controller callback. A non-empty pattern list goes to setUIData; a null response or empty
     * list clears the chart and shows an empty header grid. A reply that arrives after the user
     * has left the screen is dropped, since the detached fragment has no context to draw with.
     */
    @Override
    public void Success(ConsumPatternResponseData consumData) {
        if (getActivity() == null) {
            return;
        }
        // The empty and null branches below both clear the chart and attach an empty adapter, so
        // figures from the previous range are not left on the grid.
        ConsumptionHeaderData grid;
        if (consumData != null) {
            ArrayList<ConsumptionPattern> consumptions = consumData.consumptionPattern;
            if (consumptions != null && consumptions.size() > 0) {
                setUIData(consumData);
            } else {
                setData(null);
                grid = new ConsumptionHeaderData(getContext(), new ArrayList<>());
                header_grid.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                });
                header_grid.setAdapter(grid);
                header_grid.setExpanded(true);

            }
        } else {
            setData(null);
            grid = new ConsumptionHeaderData(getContext(), new ArrayList<>());
            header_grid.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            });
            header_grid.setAdapter(grid);
            header_grid.setExpanded(true);
        }

    }

    /**
     * Returns the arithmetic mean, or 0 for an empty list. For example, [2, 4, 6] sums to 12, and
     * 12 / 3 = 4. The list comes from non-empty responses, and its elements are unboxed, so a null
     * element would throw.
     */
    public double getDailyAvg(List<Double> consumptions) {
        double sum = 0;
        for (Double num : consumptions) {
            sum += num;
        }
        double avg = 0;
        if (consumptions.size() != 0)
            avg = sum / consumptions.size();
        return avg;
    }

    /**
     * Returns m plus 20% of m. For example, 50 / 100 * 20 = 10, giving 60.
     */
    private float addMaxValue(float m) {
        return m + (m / 100 * 20);
    }


    /**
     * Returns the largest value. Double.MIN_VALUE is the smallest positive double, not the most
     * negative one, so if no element is larger than it (for example an empty list or values that
     * are all zero), the result is 0. For example, [3.0, 7.5, 2.0] gives 7.5.
     */
    public double getHighestThisPeriod(List<Double> consumptions) {
        double highestPeriod = Double.MIN_VALUE;
        for (double num : consumptions) {
            if (num > highestPeriod) {
                highestPeriod = num;
            }
        }
        if (highestPeriod == Double.MIN_VALUE) {
            highestPeriod = 0;
        }
        return highestPeriod;
    }

    /**
     * Returns the sum of every value in the list, covering the whole requested range. For example,
     * [1.5, 2.5, 3.0] gives 7.0, and an empty list gives 0.
     */
    public double getSoFarThisMonth(List<Double> consumptions) {
        double final_num = 0;
        for (Double fnUm : consumptions) {
            final_num += fnUm;
        }

        return final_num;
    }

}
