/*
 * Turns chart x values, read as day counts from the start of 2016, into axis labels.
 * getFormattedValue takes the year from fixed day thresholds and walks month lengths to find the
 * month and the day within it. It then picks the label by how many days are visible: more than 180
 * gives month and year, otherwise the ordinal day and the month. getDaysForMonth supplies each
 * month length, leap years included, and both walks depend on it.
 */
package com.zalberel.utility;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    private final BarLineChartBase<?> chart;
    private final String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    /**
     * Sums the lengths of the first month months, counted from January 2016, and subtracts the
     * total from days. For example, days 40 with month index 1 subtracts January's 31 and returns
     * 9.
     */
    private int determineDayOfMonth(int days, int month) {

        int i = 0;
        int count = 0;

        while (i < month) {

            int year = determineYear(count);
            count += getDaysForMonth(i % 12, year);
            i++;
        }

        return days - count;
    }

    /**
     * Walks whole months until their total reaches dayOfYear and returns that month, wrapping to 0
     * after December. For example, 40 passes January (31), then February (29 in 2016, total 60),
     * and returns 1. Zero or negative input never enters the loop, and the clamp then gives 0.
     */
    private int determineMonth(int dayOfYear) {

        int count = 0;
        int month = -1;

        while (count < dayOfYear) {

            month++;
            if (month >= 12) {
                month = 0;
            }
            int year = determineYear(count);
            count += getDaysForMonth(month, year);
        }

        return Math.max(month, 0);
    }

    private int determineYear(int days) {

        // Day counts up to 366 map to 2016, each later threshold is 365 further, and anything
        // above 1461 maps to 2020.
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

        // month is 0-based

        if (month == 1) {
            boolean is29Feb = false;

            // Before 1582 every fourth year is a leap year, with years below 1 shifted by one.
            // After 1582 the Gregorian century rule applies. 1582 itself gets 28 days.
            if (year < 1582)
                is29Feb = (year < 1 ? year + 1 : year) % 4 == 0;

            else if (year > 1582)
                is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

            return is29Feb ? 29 : 28;
        }

        // The 0-based months 3, 5, 8 and 10 (April, June, September, November) have 30 days.
        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        int days = (int) value;

        int year = determineYear(days);
        int month = determineMonth(days);
        String monthName = mMonths[month % mMonths.length];
        String yearName = String.valueOf(year);

        // When more than 180 days are visible, labels show month and year instead of days.
        if (chart.getVisibleXRange() > 30 * 6) {

            return monthName + " " + yearName;

        } else {

            // Months are counted from January 2016, so each year past 2016 adds twelve.
            int dayOfMonth = determineDayOfMonth(days, month + (year - 2016) * 12);

            String appendix = "th";

            // The cases fall through to a shared break. So 1, 21 and 31 end in st, 2 and 22 in nd,
            // and 3 and 23 in rd. All others, 11 to 13 included, end in th. For example, 40 gives
            // 9th Feb.
            switch (dayOfMonth) {
                case 1:
                    appendix = "st";
                case 21:
                    appendix = "st";
                case 31:
                    appendix = "st";
                    break;
                case 2:
                    appendix = "nd";
                case 22:
                    appendix = "nd";
                    break;
                case 3:
                    appendix = "rd";
                case 23:
                    appendix = "rd";
                    break;

            }
            // A day of month of zero yields an empty label.
            return dayOfMonth == 0 ? "" : dayOfMonth + appendix + " " + monthName;
        }
    }
}
