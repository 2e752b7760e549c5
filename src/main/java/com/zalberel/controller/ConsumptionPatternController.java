/*
 * Loads a consumer's usage history for a chosen date range, as daily or monthly data. The local
 * database is used where it covers the range, and only the uncovered span is requested from the
 * web API. fetchConsumerInfo stores the range and duration in fields, builds the request filter,
 * and hands off to handleDailyData or handleMonthlyData. Those either report stored rows right
 * away or call callGetConsumptionPattern. API results arrive in fetchConsumerDetailsCallBack,
 * which saves them, reloads the whole range from the database and reports it, so each reported
 * result is built from database rows. Being offline, getting an empty response or hitting an
 * exception also falls back to the database.
 */
package com.zalberel.controller;

import android.app.Activity;
import android.util.Log;

import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ConsumPatternResponse;
import com.zalberel.webAPI.model.ConsumPatternResponseData;
import com.zalberel.webAPI.model.ConsumerData;
import com.zalberel.webAPI.model.ConsumerDataRequest;
import com.zalberel.webAPI.model.ConsumptionPattern;
import com.zalberel.webAPI.model.HeaderDatum;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPattern;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConsumptionPatternController {

    private ConsumptionPatternCallback callback;
    private Activity activity;
    /**
     * Holds a DurationType value set by fetchConsumerInfo and read later by the response handler
     * and the offline path. The fallbacks treat any value other than DAILY as monthly.
     */
    private int duration;
    /**
     * Range bounds shared by every method. getMonthlyConsumption and handleDailyData overwrite
     * them with midnight-truncated values, and handleDailyData moves the end back a day when it is
     * today.
     */
    private Date selectFromDate, selectedToDate;
    private String consumerNo;
    private ConsumerData patternRequestData;
    /**
     * Response handler passed to the API call. It reads the duration and range fields when the
     * response comes in, so those fields must still describe the request that was sent.
     */
    private final TelrarexAnonymousCallback<Void, ConsumPatternResponse> fetchConsumerDetailsCallBack = (ConsumPatternResponse response) -> {
        try {
            // Only a non-empty pattern list counts as new data. Anything else falls to the else
            // branch, which just shows what the database already holds.
            if (response != null && response.getData() != null&&response.getData().consumptionPattern.size()>0) {
                Log.d(">>>>>>", response.toString());
                if(response.getData().headerData!=null&&response.getData().headerData.size()>0
                        &&response.getData().headerData.get(0).unit!=null&&consumerNo!=null) {
                    // Stores the first header entry's unit under the key "unit" plus the consumer
                    // number; for consumer number 123 the key is "unit123".
                    TelrarexSharedPreferenceHelper.getInstance(activity).addConsumerNumber("unit"+consumerNo,response
                            .getData().headerData.get(0).unit);
                }
                if (duration == TelrarexEnums.DurationType.DAILY.getValue()) {
                    // The first header value is stamped on every saved daily row as its current
                    // reading.
                    saveDailyConsumptionToDB(response.getData().consumptionPattern, response.getData().headerData.get(0).value);
                    // The to-date goes first, matching the parameter order of setDailyDataFromDB.
                    setDailyDataFromDB(selectedToDate, selectFromDate);
                    // Pruning runs after the reload, so the callback has already been given the
                    // rows before old ones are deleted.
                    DBHelper.deleteOldDailyConsumptionFromDB();
                } else if (duration == TelrarexEnums.DurationType.MONTHLY.getValue()) {
                    // Monthly headers are read by position: 0 is current reading, 1 is max demand,
                    // 2 is power factor. Fewer entries raise an exception, which the catch block
                    // turns into a database fallback.
                    double currentReading = response.getData().headerData.get(0).value;
                    double maxDemand = response.getData().headerData.get(1).value;
                    double powerFactor = response.getData().headerData.get(2).value;
                    saveMonthlyConsumptionToDB(response.getData().consumptionPattern, currentReading, maxDemand, powerFactor);
                    setMonthlyDataFromDB();
                    DBHelper.deleteOldMonthlyConsumptionFromDB();
                }
            } else {
                if (duration == TelrarexEnums.DurationType.DAILY.getValue()) {
                    setDailyDataFromDB(selectedToDate, selectFromDate);
                } else
                    setMonthlyDataFromDB();
            }
        } catch (Exception excp) {
            // Any exception thrown here, whether from parsing, saving or header access, still
            // gives the caller whatever the database holds.
            if (duration == TelrarexEnums.DurationType.DAILY.getValue()) {
                setDailyDataFromDB(selectedToDate, selectFromDate);
            } else setMonthlyDataFromDB();
            excp.printStackTrace();
        }
        // The callback's result type is Void, so null is the only value it can return.
        return null;
    };

    /**
     * kNumber becomes consumerNo. If it is null, the database reads return null and the
     * database-only paths never call the callback.
     */
    public ConsumptionPatternController(Activity activity, ConsumptionPatternCallback callback, String kNumber) {
        this.activity = activity;
        this.callback = callback;
        this.consumerNo = kNumber;
    }

    /**
     * Maps stored daily rows to the API response shape, formatting each date through
     * getFormat_dd_MMM, with a single header entry. The caller can then treat cached and fresh
     * data the same way.
     */
    private ConsumPatternResponseData convertDailyResponse(List<DailyConsumptionPattern> dailyConsumptionPatterns) {
        ConsumPatternResponseData responseData = new ConsumPatternResponseData();
        ArrayList<ConsumptionPattern> consumptionPatternList = new ArrayList<>();
        ArrayList<HeaderDatum> headerData = new ArrayList<>();
        int size = dailyConsumptionPatterns.size();

        for (DailyConsumptionPattern daily : dailyConsumptionPatterns) {
            ConsumptionPattern pattern = new ConsumptionPattern();
            pattern.setConsumtiondate(TelrarexUtils.getFormat_dd_MMM(daily.getConsumptionDate()));
            pattern.setUnitavgvalue(daily.getUnitAvgValue());
            pattern.setUnitvalue(daily.getUnitValue());
            pattern.setInrvalue(daily.getInrValue());
            pattern.setInravgvalue(daily.getInrAvgValue());
            consumptionPatternList.add(pattern);
        }

        HeaderDatum datum = new HeaderDatum();
        // The newest row, first in the list, supplies the current reading. An empty list gives 0.
        datum.value = size > 0 ? dailyConsumptionPatterns.get(0).getCurrentReading() : 0;

        headerData.add(datum);
        responseData.consumptionPattern = consumptionPatternList;
        responseData.headerData = headerData;
        return responseData;
    }

    /**
     * Monthly version of the conversion. It formats dates as month-year strings and builds three
     * header entries from one row.
     */
    private ConsumPatternResponseData convertMonthlyResponse(List<MonthlyConsumptionPattern> monthlyConsumptionPatterns) {
        ConsumPatternResponseData responseData = new ConsumPatternResponseData();
        ArrayList<ConsumptionPattern> consumptionPatternList = new ArrayList<>();
        int size = monthlyConsumptionPatterns.size();

        for (MonthlyConsumptionPattern monthly : monthlyConsumptionPatterns) {
            ConsumptionPattern pattern = new ConsumptionPattern();
            pattern.setConsumtiondate(TelrarexUtils.convertDateToMonthYearString(monthly.getConsumptionDate()));
            pattern.setUnitavgvalue(monthly.getUnitAvgValue());
            pattern.setUnitvalue(monthly.getUnitValue());
            pattern.setInrvalue(monthly.getInrValue());
            pattern.setInravgvalue(monthly.getInrAvgValue());
            consumptionPatternList.add(pattern);
        }

        HeaderDatum currentReadingDatum = new HeaderDatum();
        // Taken from the newest row, which is last here because monthly rows come oldest first.
        // Entries keep the order current reading, max demand, power factor, which the monthly
        // callback branch also relies on.
        currentReadingDatum.value = size > 0 ? monthlyConsumptionPatterns.get(size - 1).getCurrentReading() : 0;

        HeaderDatum maxDemandDatum = new HeaderDatum();
        maxDemandDatum.value = size > 0 ? monthlyConsumptionPatterns.get(size - 1).getMaxDemand() : 0;

        HeaderDatum powerFactorDatum = new HeaderDatum();
        powerFactorDatum.value = size > 0 ? monthlyConsumptionPatterns.get(size - 1).getPowerFactor() : 0;

        ArrayList<HeaderDatum> headerData = new ArrayList<>();
        headerData.add(currentReadingDatum);
        headerData.add(maxDemandDatum);
        headerData.add(powerFactorDatum);

        responseData.consumptionPattern = consumptionPatternList;
        responseData.headerData = headerData;
        return responseData;
    }

    /**
     * Narrows the API request to the months the stored rows do not cover. If fromMonth compares at
     * or after lastDate, the request starts at lastDate instead. If toMonth compares at or before
     * firstDate, it ends one month before lastDate.
     */
    private void handleMissingMonths(ConsumerData data, String lastDate, String firstDate, String fromMonth, String toMonth) {
        // Check which ends of the selected range are already covered by DB data
        boolean skipFromDate = TelrarexUtils.compareMonthYear(fromMonth, lastDate) >= 0;
        boolean skipToDate = TelrarexUtils.compareMonthYear(toMonth, firstDate) <= 0;

        // Adjust the months if needed
        if (skipFromDate) fromMonth = null;
        if (skipToDate) toMonth = null;

        // Set fromDate and toDate or their respective month limits
        if (fromMonth != null) {
            // Dates are converted from month-year strings to the request format the API expects.
            data.fromDate = TelrarexUtils.convertToRequestFormat(fromMonth);
        } else {
            data.fromDate = TelrarexUtils.convertToRequestFormat(lastDate);
        }

        if (toMonth != null) {
            data.toDate = TelrarexUtils.convertToRequestFormat(toMonth);
        } else {
            // getPreviousMonthYear steps one month back from lastDate to set the request's end.
            data.toDate = TelrarexUtils.convertToRequestFormat(TelrarexUtils.getPreviousMonthYear(lastDate));
        }

        // Sends the narrowed request; the response handler then reloads and reports the full
        // selected range.
        callGetConsumptionPattern(data);
    }

    /**
     * Monthly counterpart of handleDailyData. It serves the database rows when the selected months
     * fall inside them, and otherwise requests only the missing span.
     */
    private void handleMonthlyData(ConsumerData data) {
        // Fetch the existing monthly consumption pattern from the database
        List<MonthlyConsumptionPattern> monthlyConsumptions = getMonthlyConsumption();

        // If there is no data for the month
        if (monthlyConsumptions == null || monthlyConsumptions.isEmpty()) {
            // When the month of the to-date is still incomplete, the request ends at the previous
            // month.
            if (TelrarexUtils.isCurrentMonthIncomplete(selectedToDate)) {
                data.toDate = TelrarexUtils.convertToRequestFormat(TelrarexUtils.getPreviousMonthYear(TelrarexUtils.getMonthYear(selectedToDate)));
            }
            callGetConsumptionPattern(data); // Fetch data from API if the database is empty
        } else {
            // Both ends are reduced to month-year strings so they can be compared with the
            // selected range through compareMonthYear.
            String firstDate = TelrarexUtils.getMonthYear(monthlyConsumptions.get(0).getConsumptionDate());
            String lastDate = TelrarexUtils.getMonthYear(monthlyConsumptions.get(monthlyConsumptions.size() - 1).getConsumptionDate());
            String fromMonth = TelrarexUtils.getMonthYear(selectFromDate);
            String toMonth = TelrarexUtils.getMonthYear(selectedToDate);

            // If the current month is incomplete, use the previous month as the toMonth
            if (TelrarexUtils.isCurrentMonthIncomplete(selectedToDate)) {
                // Same incomplete-month rule as the empty-database branch, applied before the
                // coverage check.
                toMonth = TelrarexUtils.getPreviousMonthYear(toMonth);
            }

            // If the selected range is within the range of existing data
            if (TelrarexUtils.compareMonthYear(fromMonth, lastDate) >= 0 &&
                    TelrarexUtils.compareMonthYear(toMonth, firstDate) <= 0) {
                //If no new month is added then we don't need to handle the missing months
                callback.Success(convertMonthlyResponse(monthlyConsumptions));
                // Returning here keeps a covered range from also starting an API request.
                return;
            }

            // Handle missing data before the first record in the DB and after the last record in the DB
            handleMissingMonths(data, lastDate, firstDate, fromMonth, toMonth);
        }
    }

    /**
     * Turns API patterns into daily rows for one consumer. Each key joins the consumer number and
     * the date string exactly as received, with an underscore, such as "123_" followed by that
     * string. An empty list writes nothing.
     */
    private void saveDailyConsumptionToDB(List<ConsumptionPattern> consumptionPatterns, double currentReading) {
        List<DailyConsumptionPattern> dayConsumptionPatterns = new ArrayList<>();
        if (consumptionPatterns.size() > 0 && !consumptionPatterns.isEmpty()) {
            for (ConsumptionPattern pattern : consumptionPatterns) {
                DailyConsumptionPattern dailyConsumption = new DailyConsumptionPattern();
                dailyConsumption.setConsumerNo(consumerNo);
                // The API date string is parsed back into a Date so the range queries can compare
                // it.
                dailyConsumption.setConsumptionDate(TelrarexUtils.formatStringToDate(pattern.getConsumtiondate()));
                dailyConsumption.setUnitAvgValue(pattern.getUnitavgvalue());
                dailyConsumption.setInrValue(pattern.getInrvalue());
                dailyConsumption.setInrAvgValue(pattern.inravgvalue);
                dailyConsumption.setUnitValue(pattern.getUnitvalue());
                dailyConsumption.setDailyConsumptionKey(consumerNo + "_" + pattern.getConsumtiondate());
                dailyConsumption.setCurrentReading(currentReading);
                dayConsumptionPatterns.add(dailyConsumption);
            }
            DBHelper.insertDailyConsumptionPattern(dayConsumptionPatterns);
        }
    }

    /**
     * Monthly save. Every row in one response gets the same current reading, max demand and power
     * factor taken from the header.
     */
    private void saveMonthlyConsumptionToDB(List<ConsumptionPattern> consumptionPatterns, double currentReading, double maxDemand, double powerFactor) {
        List<MonthlyConsumptionPattern> monthlyConsumptionPatternItems = new ArrayList<>();
        if (consumptionPatterns.size() > 0 && !consumptionPatterns.isEmpty()) {
            for (ConsumptionPattern pattern : consumptionPatterns) {
                MonthlyConsumptionPattern monthlyConsumption = new MonthlyConsumptionPattern();
                monthlyConsumption.setConsumerNo(consumerNo);
                // Month strings are parsed with formatMonthStringTodate, not the daily parser.
                monthlyConsumption.setConsumptionDate(TelrarexUtils.formatMonthStringTodate(pattern.getConsumtiondate()));
                monthlyConsumption.setUnitAvgValue(pattern.getUnitavgvalue());
                monthlyConsumption.setInrAvgValue(pattern.getInravgvalue());
                monthlyConsumption.setInrValue(pattern.getInrvalue());
                monthlyConsumption.setUnitValue(pattern.getUnitvalue());
                monthlyConsumption.setMonthlyConsumptionKey(consumerNo + "_" + pattern.getConsumtiondate());
                monthlyConsumption.setCurrentReading(currentReading);
                monthlyConsumption.setMaxDemand(maxDemand);
                monthlyConsumption.setPowerFactor(powerFactor);
                monthlyConsumptionPatternItems.add(monthlyConsumption);
            }
            DBHelper.insertMonthlyConsumptionPattern(monthlyConsumptionPatternItems);
        }
    }

    /**
     * Builds the base request from the stored range fields, so those must be set first. tenantId
     * is fixed at 1 and meterSerial is empty.
     */
    private ConsumerData setFilter(int durationType) {
        ConsumerData filter = new ConsumerData();
        filter.meterSerial = "";
        filter.kNumber = consumerNo;
        filter.tenantId = 1;
        filter.toDate = TelrarexUtils.getDateStringFormat(selectedToDate);
        filter.fromDate = TelrarexUtils.getDateStringFormat(selectFromDate);
        filter.durationType = durationType;
        return filter;
    }


    /**
     * Online, it wraps the filter and sends it with fetchConsumerDetailsCallBack as the handler.
     * Offline, it skips the API and reports the database contents for the current duration.
     */
    public void callGetConsumptionPattern(ConsumerData filter) {
        if (TelrarexUtils.isNetworkAvailable(activity)) {
            ConsumerDataRequest request = new ConsumerDataRequest();
            request.setData(filter);
            AppController.getConsumptionPattern(activity, request, fetchConsumerDetailsCallBack);
        } else {
            if (duration == TelrarexEnums.DurationType.DAILY.getValue()) {
                setDailyDataFromDB(selectedToDate, selectFromDate);
            } else setMonthlyDataFromDB();
        }
    }

    /**
     * Entry point for each new request. It records the range and duration that every later step
     * and the response handler read.
     */
    public void fetchConsumerInfo(Date selectedToDate, Date selectFromDate,
                                  int duration) {
        this.duration = duration;
        this.selectedToDate = selectedToDate;
        this.selectFromDate = selectFromDate;
        // The filter starts out covering the full selected range; the handlers may narrow its
        // dates before sending.
        patternRequestData = setFilter(duration);
        if (duration == TelrarexEnums.DurationType.DAILY.getValue()) {
            handleDailyData(patternRequestData);
        } else handleMonthlyData(patternRequestData);
    }

    /**
     * Truncates both dates to midnight so they match stored dates in the query. Only the local
     * parameters are reassigned; the fields stay as they are.
     */
    public List<DailyConsumptionPattern> getDailyConsumption(Date selectedToDate, Date selectFromDate) {
        selectedToDate = TelrarexUtils.setTimeToZero(selectedToDate);
        selectFromDate = TelrarexUtils.setTimeToZero(selectFromDate);
        if (consumerNo != null) {
            return DBHelper.getDailyConsumptionPattern(consumerNo, selectFromDate, selectedToDate);
        }
        return null;
    }

    /**
     * Unlike the daily query, this truncates and overwrites the range fields themselves.
     */
    public List<MonthlyConsumptionPattern> getMonthlyConsumption() {
        selectedToDate = TelrarexUtils.setTimeToZero(selectedToDate);
        selectFromDate = TelrarexUtils.setTimeToZero(selectFromDate);
        if (consumerNo != null) {
            return DBHelper.getMonthlyConsumptionPattern(consumerNo, selectFromDate, selectedToDate);
        }
        return null;
    }

    /**
     * Compares the selected days with the stored rows. It serves them directly when both ends
     * match, and otherwise requests the days outside the stored span.
     */
    public void handleDailyData(ConsumerData data) {
        // Don't add same-day consumption data
        if (TelrarexUtils.isSameDay(selectedToDate)) {
            // Today is left out. The end becomes this moment minus one day and is truncated to
            // midnight later.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1); // Move to the previous day
            selectedToDate = calendar.getTime();
            data.toDate = TelrarexUtils.getDateStringFormat(selectedToDate);
        }

        // Fetch consumption data from local database
        List<DailyConsumptionPattern> dailyConsumptions = getDailyConsumption(selectedToDate, selectFromDate);

        if (dailyConsumptions == null || dailyConsumptions.isEmpty()) {
            // If no data found in DB, fetch the entire range from the API
            callGetConsumptionPattern(data);
        } else {
            // Extract first and last consumption dates from the DB
            Date firstDbDate = dailyConsumptions.get(0).getConsumptionDate();
            // Given how the comparisons below are set up, firstDbDate is the newest stored day and
            // lastDbDate the oldest.
            Date lastDbDate = dailyConsumptions.get(dailyConsumptions.size() - 1).getConsumptionDate();

            // Truncation lets the equals checks below match stored dates, which are held at
            // midnight.
            selectedToDate = TelrarexUtils.setTimeToZero(selectedToDate);
            selectFromDate = TelrarexUtils.setTimeToZero(selectFromDate);

            // If the full range is available in DB, return the DB data
            if (lastDbDate.equals(selectFromDate) && firstDbDate.equals(selectedToDate)) {
                callback.Success(convertDailyResponse(dailyConsumptions));
            } else {
                // Handle missing data for dates outside the DB range
                Date fetchFrom = selectFromDate.before(lastDbDate) ? selectFromDate : null;
                Date fetchTo = selectedToDate.after(firstDbDate) ? selectedToDate : null;

                if (fetchFrom != null) {
                    data.fromDate = TelrarexUtils.getDateStringFormat(fetchFrom);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(firstDbDate); // Fetch from firstDbDate + 1 day
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    data.fromDate = TelrarexUtils.getDateStringFormat(calendar.getTime());
                }

                if (fetchTo != null) {
                    data.toDate = TelrarexUtils.getDateStringFormat(fetchTo);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // If the selected end is not after the newest stored day, the request ends one
                    // day before the oldest stored day.
                    calendar.setTime(lastDbDate); // Fetch up to lastDbDate - 1 day
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    data.toDate = TelrarexUtils.getDateStringFormat(calendar.getTime());
                }

                // Sends the narrowed request; the response handler merges the new rows and reloads
                // the full range.
                callGetConsumptionPattern(data);
            }
        }
    }

    /**
     * An empty database result still calls the callback, with an empty list and a header value of
     * 0. Only a null result, which happens when there is no consumer number, skips it.
     */
    public void setDailyDataFromDB(Date selectedToDate, Date selectFromDate) {
        List<DailyConsumptionPattern> dailyConsumptionPatterns = getDailyConsumption(selectedToDate, selectFromDate);
        if (dailyConsumptionPatterns != null) {
            callback.Success(convertDailyResponse(dailyConsumptionPatterns));
        }
    }

    /**
     * Reads the range fields as they stand, so it reflects any adjustments made by the handlers.
     */
    public void setMonthlyDataFromDB() {
        List<MonthlyConsumptionPattern> monthlyConsumptionPatterns = getMonthlyConsumption();
        if (monthlyConsumptionPatterns != null) {
            callback.Success(convertMonthlyResponse(monthlyConsumptionPatterns));
        }
    }

    /**
     * Implemented by the caller to receive converted pattern data. It may be called once from the
     * cache path and again after the API response.
     */
    public interface ConsumptionPatternCallback {
        void Success(ConsumPatternResponseData consumptionPatternList);
    }
}
