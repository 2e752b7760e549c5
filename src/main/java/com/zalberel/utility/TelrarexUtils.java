/*
 * Static helpers for dates, hex conversion, app version text, permission checks and a day-based
 * throttle on API calls. The throttle works in pairs: doCallApi reads an ApiSyncInfo row through
 * DBHelper and compares its last sync date with today, and UpdateApiSyncInfo stamps today's date
 * on that row after a call, creating it if absent. Most date helpers build a fresh
 * SimpleDateFormat per call in the device's default zone, and the "MM-yyyy" strings from
 * getMonthYear are the form that compareMonthYear, getPreviousMonthYear, convertToRequestFormat
 * and parseMonthYearDateStringFormat read. Several parsers return the current time or null for
 * input that does not parse.
 */
package com.zalberel.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.zalberel.R;
import com.zalberel.comms.DBHelper;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfo;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TelrarexUtils {

    /**
     * Stamps today's date as "yyyy-MM-dd" for apiPathName. An existing row keeps its stored call
     * count, so callCount only takes effect when the row is first inserted.
     */
    public static void UpdateApiSyncInfo(String apiPathName, int callCount) {

        ApiSyncInfo apiSyncInfo = DBHelper.getApiSyncInfoByApiPathName(apiPathName);
        if (apiSyncInfo != null) {
            apiSyncInfo.setLastSyncDate(getDateStringInOnlyDateFormat(getDate()));
            DBHelper.updateApiSyncInfo(apiSyncInfo);
        } else {
            apiSyncInfo = new ApiSyncInfo(apiPathName, getDateStringInOnlyDateFormat(getDate()), callCount);
            DBHelper.insertApiSyncInfo(apiSyncInfo);
        }
    }

    public static String nullToReplaceString(String inputString) {
        return nullToReplaceString(inputString, "");
    }

    /**
     * Returns replaceWith only for null; an empty string is returned unchanged.
     */
    public static String nullToReplaceString(String inputString, String replaceWith) {
        if (inputString == null) return replaceWith;
        else return inputString;
    }

    /**
     * Orders two "MM-yyyy" strings by date, so "12-2023" sorts before "01-2024".
     */
    public static int compareMonthYear(String monthYear1, String monthYear2) {
        // Both strings must parse as "MM-yyyy": the parser returns null otherwise, and compareTo
        // then throws NullPointerException.
        return parseMonthYearDateStringFormat(monthYear1).compareTo(parseMonthYearDateStringFormat(monthYear2));
    }

    // Inserts " - " after every group of five characters except at the end
    public static String formatCode(String code) {
        if (code == null) return null;
        // The lookahead (?!$) keeps a separator off the very end: "ABCDEFGHIJK" becomes "ABCDE -
        // FGHIJ - K", the ten-character "ABCDEFGHIJ" becomes "ABCDE - FGHIJ", and five characters
        // or fewer come back unchanged.
        return code.replaceAll(".{5}(?!$)", "$0" + " - ");
    }

    /**
     * True when the path has no row yet, or when whole days between the stored date and today
     * reach the row's call count. With a call count of 3, a sync two days ago gives 2 >= 3, false,
     * and three days ago gives true. A stored date that fails to parse counts as 0 days.
     */
    public static boolean doCallApi(String apiPathName) {
        ApiSyncInfo apiSyncInfo = DBHelper.getApiSyncInfoByApiPathName(apiPathName);
        return apiSyncInfo == null || getDaysCount(apiSyncInfo.getLastSyncDate(), getDateStringInOnlyDateFormat(getDate())) >= apiSyncInfo.getCallCount();
    }

    /**
     * Joins versionName and versionCode with a dot, so versionName "2.1" and versionCode 35 give
     * "2.1.35". If the package lookup throws, the trace is printed and "" is returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionName = versionName + "." + context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }


    /**
     * Same text as getAppVersionName with "android " in front, for example "android 2.1.35".
     */
    public static String getAppVersionNameForGR(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionName = "android " + versionName + "." + context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(java.util.Date date, String format) {
        try {
            if (format == null || format.trim().equals("")) {
                format = "dd MMM yyyy hh:mm:ss a";
            }
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFormat_dd_MMM(Date date) {
        // The output carries the year, "dd-MMM-yyyy", with device-locale month names; a null date
        // throws here, unlike getFormat_dd_MMM_T_a.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        return sdf.format(date);
    }

    public static String getFormat_dd_MMM_T_a(Date date) {
        // Null yields "" before formatting; "hh" with "a" gives 12-hour time with the locale's
        // AM/PM marker.
        if (date == null) return "";
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            return sdf.format(date);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date, "dd MMM yyyy hh:mm:ss a");
    }

    /**
     * Parses "dd-MMM-yy" with device-locale month names; SimpleDateFormat places a two-digit year
     * within 80 years before and 20 after the present. Any failure returns the current time, so a
     * bad string cannot be told from now.
     */
    public static Date formatStringToDate(String strDate) {
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
            return formatter.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public static Date formatMonthStringTodate(String strDate) {
        try {
            // "MMM yy" has no day or time, so the result is midnight on the first of that month;
            // failure again returns the current time.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("MMM yy", Locale.ENGLISH);
            return formatter.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Returns the argument unchanged, null included.
     */
    public static String roundOff(String rate) {
        return rate;
    }

    /**
     * Turns each pair of hex digits into one char, so "4142" gives "AB". The length must be even:
     * with an odd length the last substring runs past the end and throws.
     */
    public static String HexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i = i + 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    /**
     * Each pair multiplies dec by 256, so inputs longer than eight hex digits overflow int and
     * wrap.
     */
    public static int hexToDecimal(String hex) {
        int dec = 0;
        char[] ch = (hex).toCharArray();
        // Each pass shifts dec left by one byte and adds the pair. "0A1F" gives 2591, and
        // "ABC" gives 171 because the unpaired trailing digit is ignored.
        for (int i = 0; i < ch.length - 1; i += 2) {
            dec = dec * 256 + (Character.digit(ch[i], 16) * 16) + Character.digit(ch[i + 1], 16);
        }
        return dec;
    }

    /**
     * Integer division halves the length, so a trailing odd digit is ignored. Pairs above 7F wrap
     * to negative bytes when cast; "FF" gives -1.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(index, index + 2), 16);
        }
        return data;
    }

    // Reverses the UTF-8 bytes of the string
    public static String reverseString(String input) {
        // Only ASCII text reverses character by character; a multi-byte character has its bytes
        // reordered into invalid sequences, which decode as replacement characters.
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - i - 1];
        }
        return new String(reversed, StandardCharsets.UTF_8);
    }


    public static String getMonthYear(Date date) {
        // Writes the "MM-yyyy" form read back by parseMonthYearDateStringFormat and
        // compareMonthYear.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat yearMonthFormat = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
        return yearMonthFormat.format(date);
    }

    public static Date getDate() {
        return new Date();
    }

    public static String getCurrentDate() {
        return formatDateTime(getDate(), "dd MMM yyyy hh:mm:ss a");
    }

    /**
     * Builds relative "updated ... ago" text from the gap between now and lastReadTime. The
     * context may be null only when lastReadTime is null, since every other branch calls
     * context.getString.
     */
    public static String getLastReadTimeForDisplay(Context context, Date lastReadTime) {
        String last_read = "";
        if (lastReadTime == null) {
            if (context != null)
                last_read = context.getString(R.string.label_not_available);
            else
                last_read = "Not available";
        } else {
            long time = getDate().getTime() - lastReadTime.getTime();
            long sec = time / 1000;

            // Each threshold is strict and counts are truncated: exactly 86,400 seconds falls to
            // the hour branch as "24 hours ago", 90,000 seconds gives "1 day ago", 45 seconds
            // gives "45 seconds ago", and 30 seconds or less, including a future lastReadTime,
            // gives "Just now".
            if (sec > 24 * 60 * 60) {
                long day = sec / (24 * 60 * 60);
                last_read = context.getString(R.string.pl_updated, day + " day" + ((day > 1) ? "s" : "") + " ago");
            } else if (sec > (60 * 60)) {
                long hour = sec / (60 * 60);
                last_read = context.getString(R.string.pl_updated, hour + " hour" + ((hour > 1) ? "s" : "") + " ago");
            } else if (sec > 60) {
                long min = sec / (60);
                last_read = context.getString(R.string.pl_updated, min + " minute" + ((min > 1) ? "s" : "") + " ago");
            } else if (sec > 30) {
                last_read = context.getString(R.string.pl_updated, sec + " seconds ago");
            } else {
                last_read = context.getString(R.string.pl_updated, "Just now");
            }
        }
        return last_read;
    }


    /**
     * Calendar.add clamps the day, so from the 31st the result lands on the last day of the
     * previous month; time of day is kept.
     */
    public static Date getMonthlyOld() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.MONTH, -1);
        return cal.getTime();
    }

    /**
     * Moves back daysCount calendar days from now, keeping the time of day; a negative count moves
     * forward.
     */
    public static Date getLastDate(int daysCount) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.DATE, (daysCount * -1));
        return cal.getTime();
    }


    /**
     * Same shift applied to the given date instead of now.
     */
    public static Date getLastDate(Date date,  int daysCount) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.add(java.util.Calendar.DATE, (daysCount * -1));
        return cal.getTime();
    }

    public static boolean isNetworkAvailable(@Nullable Context context) {
        // The result depends only on whether context is null; no connectivity state is read.
        return context != null;
    }

    /**
     * Month 01 of a year gives month 12 of the year before. Input that does not parse as "MM-yyyy"
     * yields null, and cal.setTime then throws.
     */
    public static String getPreviousMonthYear(String monthYear) {
        Date previousMonth = parseMonthYearDateStringFormat(monthYear);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(previousMonth);
        cal.add(java.util.Calendar.MONTH, -1);

        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
        return yearMonthFormat.format(cal.getTime());
    }


    /**
     * Compares against the device's current month: a date in any other month gives false, and so
     * does every date once today is the month's last day.
     */
    public static boolean isCurrentMonthIncomplete(Date input) {
        Calendar today = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(input);

        boolean isSameMonth = today.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) && today.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH);

        int lastDayOfMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        // Incomplete when the date is in the current month and today is not its last day
        return isSameMonth && todayDay < lastDayOfMonth;
    }

    /**
     * Parses in the device zone; on a ParseException the current time set at the start is
     * returned.
     */
    public static Date getStringToDate(String input) {
        Date dateToReturn = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            dateToReturn = formatter.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToReturn;
    }


    /**
     * Parses date with dateStringFormat and reformats it with dateFormat. On a 12-hour device "HH"
     * becomes "hh" and " a" is appended unless the pattern already holds an "a", so "dd MMM HH:mm"
     * becomes "dd MMM hh:mm a". A null date or a parse failure returns null.
     */
    public static String convertDate(String date, Context context, String dateFormat, String dateStringFormat) {
        if (date != null) {

            SimpleDateFormat utcFormat = new SimpleDateFormat(dateStringFormat, Locale.getDefault());
            // Despite the variable name, parsing uses the device's default zone.
            utcFormat.setTimeZone(TimeZone.getDefault());

            Date dateValue = null;
            try {
                dateValue = utcFormat.parse(date);

                if (dateValue != null) {
                    if (!android.text.format.DateFormat.is24HourFormat(context)) {
                        dateFormat = dateFormat.replace("HH", "hh");
                        if (!dateFormat.contains("a")) {
                            dateFormat = dateFormat.trim();
                            dateFormat = dateFormat + " a";
                        }
                    }

                    SimpleDateFormat timeFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
                    return timeFormat.format(dateValue);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseLoadProfileDate(String date) {
        // 24-hour time with device-locale month names; failure returns null, not the current time.
        SimpleDateFormat pattern = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
        Date parsedDate;
        try {
            parsedDate = pattern.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsedDate = null;
        }
        return parsedDate;
    }

    public static Date parseToDate(String dateNTime) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date;
        try {
            // Cuts the string three characters after the first '.', so a fraction like .7976224
            // becomes .797 for the SSS field. With no '.', indexOf gives -1 and only three
            // characters are kept, which fail to parse and give null; a null argument throws.
            date = dateFormat.parse(dateNTime.substring(0, Math.min(dateNTime.length(), dateNTime.indexOf('.') + 4)));
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * True when context or permissions is null or the array is empty; otherwise false at the first
     * permission not granted.
     */
    public static boolean hasPermissions(Activity context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Start of today in the device zone.
     */
    public static Date getDateAtMidnight() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The 'Z' is a quoted literal, so local wall time is written with a Z suffix and no conversion
     * to UTC happens.
     */
    public static String getDateStringFormat(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return formatter.format(date);
    }

    /**
     * The "yyyy-MM-dd" form stored by UpdateApiSyncInfo and parsed by getDaysCount.
     */
    public static String getDateStringInOnlyDateFormat(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Absolute difference in whole days, truncated, so argument order does not matter. Both
     * strings parse to local midnight, so a span crossing a clock change that removes an hour
     * comes out a day short, as 23 hours truncate to 0 days. A parse failure gives 0.
     */
    public static long getDaysCount(String date1, String date2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date_1 = dateFormat.parse(date1);
            Date date_2 = dateFormat.parse(date2);
            long difference = Math.abs(date_2.getTime() - date_1.getTime());
            return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Same output as getDateStringFormat: local time with a literal Z.
     */
    public static String convertDateToString(Date dateValue) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return utcFormat.format(dateValue);
    }

    /**
     * Any failure, including a null string, returns the current time.
     */
    public static Date convertStringToDate(String dateString) {
        Date dateValue = null;
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            dateValue = utcFormat.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
        return dateValue;
    }

    /**
     * Calendar clamps the day to the target month's length, so one month after the 31st can land
     * on the 30th.
     */
    public static Date addMonths(Date date, int monthsToAdd) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.MONTH, monthsToAdd);
        return calendar.getTime();
    }

    /**
     * Turns "MM-yyyy" into local midnight on the first of that month with a literal Z suffix; the
     * parse already lands on day 1, so setting DAY_OF_MONTH keeps it there. Returns null for input
     * that does not parse.
     */
    public static String convertToRequestFormat(String monthYear) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

        try {
            Date date = inputFormat.parse(monthYear);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
            return outputFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String convertDateToMonthYearString(Date date) {
        // The month abbreviation follows the device locale, as no locale is given.
        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("MMM-yyyy");
        return yearMonthFormat.format(date);
    }

    /**
     * The parser is lenient, so a month of 13 rolls into January of the next year instead of
     * failing; text that does not parse gives null.
     */
    public static Date parseMonthYearDateStringFormat(String monthYear) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);

        try {
            return inputFormat.parse(monthYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Eleven months back, so with the current month the span covers twelve months; time of day is
     * kept.
     */
    public static Date getYearOld() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.MONTH, -11);
        return cal.getTime();
    }

    /**
     * Keeps the date and sets the time to 00:00:00.000 in the device zone.
     */
    public static Date setTimeToZero(Date date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Last millisecond of the same day; with setTimeToZero it bounds a whole day.
     */
    public static Date setEndOfDay(Date date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
        calendar.set(java.util.Calendar.MINUTE, 59);
        calendar.set(java.util.Calendar.SECOND, 59);
        calendar.set(java.util.Calendar.MILLISECOND, 999);

        return calendar.getTime();
    }

    /**
     * True when date falls on today's calendar day in the device zone, compared by year and day of
     * year.
     */
    public static boolean isSameDay(Date date) {
        java.util.Calendar cal1 = java.util.Calendar.getInstance();
        java.util.Calendar cal2 = java.util.Calendar.getInstance();

        // Today is read from cal1 before cal1 is overwritten with date; swapping these steps would
        // compare date with itself.
        java.util.Date today = cal1.getTime();

        cal1.setTime(date);
        cal2.setTime(today);

        return cal1.get(java.util.Calendar.YEAR) == cal2.get(java.util.Calendar.YEAR) &&
                cal1.get(java.util.Calendar.DAY_OF_YEAR) == cal2.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /**
     * Checks if the given date string in UTC format is within the last 12 minutes and hasn't expired.
     *
     * @param inputDate The date string in UTC format (e.g., "2025-09-03T09:09:30.7976224+00:00")
     * @return true if the date is within the last 12 minutes and hasn't expired, false otherwise
     */
    public static boolean isWithin12Minutes(String inputDate) {
        // Any failure returns false, including a null input and a fraction followed by "Z", which
        // stays untrimmed and does not parse. Minutes are truncated, so 11 minutes 59 seconds
        // passes and exactly 12 minutes does not; a future time gives a negative difference and
        // also passes.
        try {
            // Find the position of the decimal point
            int decimalPointIndex = inputDate.indexOf(".");

            // Find the position of the timezone offset (+ or -)
            int offsetIndex = Math.max(
                    inputDate.indexOf("+", decimalPointIndex),
                    inputDate.indexOf("-", decimalPointIndex)
            );

            // If both decimal point and offset exist, remove the fractional seconds
            String trimmedDate = inputDate;
            // With a fraction of .7976224 before +00:00, everything from the '.' up to the '+' is
            // dropped, leaving seconds followed by the offset. The sign search starts at the '.',
            // so the '-' separators of the date part are not taken for the offset.
            if (decimalPointIndex != -1 && offsetIndex != -1) {
                trimmedDate = inputDate.substring(0, decimalPointIndex) +
                        inputDate.substring(offsetIndex);
            }


            // Create a SimpleDateFormat object with the format 'yyyy-MM-dd'T'HH:mm:ssXXX'
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            // While parsing, the offset read through XXX fixes the instant, so this zone matters
            // only for text without one.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Parse the trimmed input date string to a Date object
            Date date = sdf.parse(trimmedDate);

            // Get the current UTC time
            Date currentDate = new Date();

            // Calculate the difference in milliseconds
            long diff = currentDate.getTime() - date.getTime();

            // Convert the difference to minutes
            long diffMinutes = diff / (60 * 1000);

            // Check if the difference is less than 12 minutes
            return diffMinutes < 12;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
