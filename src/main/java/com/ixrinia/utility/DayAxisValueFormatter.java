/*
 * Turns a chart x value, read as a count of days from the start of 2016, into an axis label. When
 * the chart shows more than 180 units along x, the label is a month and year; otherwise it is the
 * day of the month with an English ordinal suffix plus the month name. Month and day are found by
 * walking month lengths forward from day 0, using fixed year limits and the Gregorian leap-year
 * rule.
 */
package com.ixrinia.utility;

import com.ixrinia.utility.charting.charts.BarLineChartBase;
import com.ixrinia.utility.charting.components.AxisBase;
import com.ixrinia.utility.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    /**
     * The chart is read for each label so that the format follows the current zoom level.
     */
    private final BarLineChartBase<?> chart;

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

        private final String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // Fractional x values are truncated toward zero, so 45.9 becomes day 45.
        int v = (int) value;

        int year = determineYear(v);
        // Example: for v = 45, January adds 31 days (31 < 45), then February 2016 adds 29 days
        // (60), so the month is 1, which is February.
        int month = determineMonth(v);

            String monthName = mMonths[month % mMonths.length];
        String yearName = String.valueOf(year);

        if (chart.getVisibleXRange() > 180) {

            return monthName + " " + yearName;

        } else {

            // Passes the total months since 2016 (month plus 12 per year) so that the day walk can
            // span earlier years; for v = 45 this gives 1.
            int dayOfMonth = determineDayOfMonth(v, month + 12 * (year - 2016));

            String appendix = "th";

                // Only days 1, 2, 3, 21, 22, 23 and 31 change the suffix, so days 11 to 13 keep
                // th; day 0 gives an empty label.
                switch (dayOfMonth) {
                    case 0:
                        return "";
                    case 1:
                        appendix = "st";
                        break;
                        case 2:
                            appendix = "nd";
                            break;
                        case 3:
                            appendix = "rd";
                            break;
                    case 21:
                        appendix = "st";
                        break;
                    case 22:
                        appendix = "nd";
                        break;
                    case 23:
                        appendix = "rd";
                        break;
                    case 31:
                        appendix = "st";
                        break;
            }

            return  dayOfMonth + appendix + " " + monthName;
        }
    }

    private int determineMonth(int dayOfYear) {

        int month = -1;
        int days = 0;

        while (days < dayOfYear) {
            month = month + 1;


                // Wraps after December so the walk continues into the next year.
                if (month >= 12) {
                    month = 0;
                }

            // The year comes from the days counted so far, so February's length follows that
            // year's leap rule.
            int year = determineYear(days);
            days += getDaysForMonth(month, year);
        }

        // month stays -1 when dayOfYear is 0 or negative, so it is clamped to January.
        return Math.max(month, 0);
    }

    private int determineDayOfMonth(int dayOfYear, int month) {

        int days = 0;
        int count = 0;

        while (count < month) {

                int year = determineYear(days);
                days += getDaysForMonth(count % 12, year);
            count++;
        }

        // Subtracts the days before the month; for example, 45 with month 1 gives 45 - 31 = 14,
        // which yields the label 14th Feb.
        return dayOfYear - days;
    }

    /**
     * Fixed limits. Negative counts give 2016 and anything over 1461 gives 2020.
     */
    private int determineYear(int days) {

        if (days <= 366) {
            return 2016;
        } else if (days <= 731) {
            return 2017;
        } else if (days <= 1096) {
            return 2018;
        } else if (days <= 1461) {
            return 2019;
        } else {
            return 2020;
        }

    }

    private int getDaysForMonth(int month, int year) {
        switch (month) {
            case 0:
                return 31;
            case 1:
                // Before 1582 every fourth year is a leap year, and years below 1 are shifted by
                // one first.
                if (year < 1582) {
                    return (year < 1 ? (year + 1) : year) % 4 == 0 ? 29 : 28;
                } else if (year > 1582) {
                    // Gregorian rule: 2016 gives 29 days, and a century year such as 2100 gives 28
                    // unless it is divisible by 400.
                    return ((year % 4 == 0) && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28;
                }
                return 28;
            case 2:
                return 31;
            case 3:
                return 30;
            case 4:
                return 31;
            case 5:
                return 30;
            case 6:
                return 31;
            case 7:
                return 31;
            case 8:
                return 30;
            case 9:
                return 31;
            case 10:
                return 30;
            case 11:
                return 31;
        }

        // Any month index outside 0 to 11 falls back to 31 days.
        return 31;
    }
}
