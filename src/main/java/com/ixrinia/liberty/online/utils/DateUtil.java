package com.ixrinia.liberty.online.utils;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.SuperscriptSpan;

import androidx.annotation.RequiresApi;

import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.model.MonthModel;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static int daysBetweenTwoDates(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return -1;
        }
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(startDate);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(endDate);

            long endMs = cal2.getTimeInMillis();
            long startMs = cal1.getTimeInMillis();

            long diff = endMs - startMs;
            int days = (int) (diff / (24 * 60 * 60 * 1000.0));
            return days;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * -- To convert the epoch time to normal Date format
     */
    public static Date epochToDate(long epochTime) {
        Date date = new Date(epochTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.getTime();
    }

    public static int fetchYearFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /**
     * -- use this function which has input parameters, date string, input simple date format and out simple date format
     * -- this is used to convert the date string to specific format
     * -- useful in changing the different formats of UTC strings to alternative formats
     */
    public static String formatDateStringIntoSpecificFormat(String dateString, String inputDateFormat, String outputDateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormat);
        Date date;
        String output = dateString;
        try {
            date = sdf.parse(dateString);
            output = Utils.formatDateTime(date, outputDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * To add 'st', 'nd', 'th', 'rd' to the formatted date
     */
    public static SpannableStringBuilder getCustomDateWithSuperScriptString(Date date) {
        if (date == null) {
            return null;
        }
        StringBuilder dateStringBuilder = new StringBuilder();
        // Use list to add the dates which implies st
        List stList = new ArrayList<Integer>(Arrays.asList(1, 21, 31));
        // Use list to add the dates which implies nd
        List ndList = new ArrayList<Integer>(Arrays.asList(2, 22, 22));
        // Use list to add the dates which implies rd
        List rdList = new ArrayList<Integer>(Arrays.asList(3, 23));
        // Use calendar object
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // To get the day
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // append the day
        dateStringBuilder.append(day);

        int indexStart = dateStringBuilder.toString().length();
        int indexStop = indexStart + 2;
        if (stList.contains(day)) {
            dateStringBuilder.append("st");
        } else if (ndList.contains(day)) {
            dateStringBuilder.append("nd");
        } else if (rdList.contains(day)) {
            dateStringBuilder.append("rd");
        } else {
            dateStringBuilder.append("th");
        }
        // append the month name and the year
        dateStringBuilder.append(" ").append(getMonth(calendar.get(Calendar.MONTH))).append(" ").append(calendar.get(Calendar.YEAR));
        // Use the SpannableStringBuilder for superscript
        SpannableStringBuilder superscriptSpannable = new SpannableStringBuilder(dateStringBuilder.toString());
        // Add span to make a superscript text
        superscriptSpannable.setSpan(new SuperscriptSpan(), indexStart, indexStop, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return superscriptSpannable;
    }

    /**
     * To get month based on an index
     */
    private static String getMonth(int month) {
        return new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"}[month];
    }

    /**
     * TO get list of Months and Year only for below android 26
     */
    public static ArrayList<MonthModel> getMonthAndYearListBelowApi26(int size) {
        ArrayList<MonthModel> monthModels = new ArrayList<>();
        // Display the dates in the format: Jan 01, 2022 00:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
        // Calender instance to fetch the dates and months
        Calendar calendar = Calendar.getInstance();
        // Set the calender date and time to current date
        calendar.setTime(new Date());
        // Loop once per requested month, starting with the current one
        for (int i = 0; i < size; i++) {
            MonthModel monthModel = new MonthModel();
            // Always pass 1 as date, which suggests that always from date is first day of the month
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date fromDate = calendar.getTime();
            // Set max day to month
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            Date toDate = calendar.getTime();
            // Get the full month name
            String name = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            int year = calendar.get(Calendar.YEAR);
            // Subtract one month to go previous month
            calendar.add(Calendar.MONTH, -1);
            // Set date(MMM dd, yyyy hh:mm:ss) and month name
            monthModel.setToDate(formatter.format(toDate));
            monthModel.setFromDate(formatter.format(fromDate));
            monthModel.setYear(year);
            monthModel.setMonthName(name);
            monthModel.setToDateNotFormatted(toDate);
            monthModel.setFromDateNotFormatted(fromDate);
            // add the list of objects
            monthModels.add(monthModel);
        }
        return monthModels;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static ArrayList<MonthModel> getMonthAndYearList(int size) {
        ArrayList<MonthModel> monthModels = new ArrayList<>();
        // Current Month and Year
        LocalDateTime currentMonth = LocalDateTime.now();
        DateTimeFormatter fm = DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm:ss", Locale.US);
        DateTimeFormatter fmMonth = DateTimeFormatter.ofPattern("MMMM");
        // using for loop to get list of latest months and year data
        for (int i = 0; i < size; i++) {
            // create a new object
            MonthModel monthModel = new MonthModel();
            // Get year from local date time
            int year = currentMonth.getYear();
            // Get month name
            String month = currentMonth.format(fmMonth);
            // Get start date of month
            LocalDateTime startDate = currentMonth.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0).withNano(0);
            Date fromDate = Date.from(startDate.atZone(ZoneId.systemDefault()).toInstant());
            // Get the end date of month
            LocalDateTime endDate = currentMonth.withDayOfMonth(currentMonth.toLocalDate().lengthOfMonth()).withHour(23).withMinute(59).withSecond(59).withNano(0);
            Date toDate = Date.from(endDate.atZone(ZoneId.systemDefault()).toInstant());
            // Set all details(from date, to date, year and month name) to object
            monthModel.setFromDateNotFormatted(fromDate);
            monthModel.setToDateNotFormatted(toDate);
            monthModel.setFromDate(startDate.format(fm));
            monthModel.setToDate(endDate.format(fm));
            monthModel.setYear(year);
            monthModel.setMonthName(month);
            // Add the month object to arraylist
            monthModels.add(monthModel);
            // subtract one month from current month
            currentMonth = currentMonth.minusMonths(1);
        }
        return monthModels;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static int getMonthDifferenceBetweenTwoDates(LocalDate currentDate, LocalDate previousDate) {
        // One month added to get the latest present month
        try {
            LocalDate currentDateUpdate = currentDate.withDayOfMonth(1);
            Period interval = Period.between(previousDate.withDayOfMonth(1), currentDateUpdate);
            return (interval.getYears() * 12 + interval.getMonths() + 1);
        }catch (Exception e){
           e.toString();
           return  6;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Date returnFirstDayOfMonth(){
        LocalDate today = LocalDate.now();
        LocalDate firstDayOfThisMonth = today.withDayOfMonth(1);
        return Date.from(firstDayOfThisMonth.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * To convert the string to the normal Date
     */
    public static Date stringToDate(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * -- parses the date string in the device's default timezone; care should be taken to use this function because the argument format is to be entered correctly
     *
     * @param dateString
     * @param format -- Format of dateString(eg. * ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
     * @return parsed Date, or null if the string cannot be parsed
     */
    public static Date utcStringToDate(String dateString, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * -- Date is parsed from the UTC string and then convert it into the local time and then format to simple date format to return in string
     * -- Take care this function is useful in the case where the resultant needs to be displayed in the string form
     */
    public static String utcStringToLocalTimezoneString(String dateString, String dateInputFormat, String dateOutputFormat) {
        String retDate = "";
        SimpleDateFormat formatUTC = new SimpleDateFormat(dateInputFormat);
        SimpleDateFormat outputFormat = new SimpleDateFormat(Shared.isNullOrEmpty(dateOutputFormat) ? "dd MMM yyyy hh:mm:ss a" : dateOutputFormat);
        try {
            formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date utcDate = formatUTC.parse(dateString);
            outputFormat.setTimeZone(TimeZone.getDefault());
            retDate = outputFormat.format(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retDate;
    }

    public static long minutesBetweenTwoDates(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();
        return diff / 1000 / 60;
    }

    public static boolean isToday(Date date) {
        Date currentDate = getCurrentDate();
        return isSameDay(date, currentDate);
    }

    public static Date getYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    public static boolean isSameDay(Date date1,Date date2) {
        if(date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if(cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        } else {
            return cal1.get(0) == cal2.get(0) && cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
        }
    }

    public static boolean isGreater(Date date1, Date date2) {
        if(date1 == null && date2 == null)
            throw new IllegalArgumentException("The dates must not be null");
        boolean result = false;
        if(date1 == null) return false;
        if(date2 == null) return true;
        else {
            result = date1.compareTo(date2) >= 0;
        }
        return result;
    }

    public static String getRelativeTimeSpanString(String date24RPerformanceTime, String dateUtcFormat, String pattern) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(dateUtcFormat);
            Date last = df.parse(date24RPerformanceTime);

            long localtime = Calendar.getInstance().getTimeInMillis();
            CharSequence reltime =  DateUtils.getRelativeTimeSpanString(last.getTime(),localtime, DateUtils.MINUTE_IN_MILLIS);
            String convertedTime = reltime.toString();
            String msg = "Updated {0}";
            return MessageFormat.format(msg, convertedTime);
        } catch (Exception e) {
            return MessageFormat.format("(Updated on {0})", date24RPerformanceTime);
        }
    }
}
