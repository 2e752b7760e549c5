/*
 * Holds one month's name and year with its start and end dates, each kept both as a display string
 * and as a Date. The string and Date values are set independently, and nothing keeps them
 * consistent. setMonth reads the stored name and returns its zero-based month index.
 */
package com.ixrinia.liberty.online.model;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.time.Month;
import java.util.Date;

public class MonthModel {
    private String monthName;
    private String fromDate;
    private String toDate;
    private Date fromDateNotFormatted;
    private Date toDateNotFormatted;
    private int year;

    public String getFromDate() {
        return fromDate;
    }

    public Date getFromDateNotFormatted() {
        return fromDateNotFormatted;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getToDate() {
        return toDate;
    }

    public Date getToDateNotFormatted() {
        return toDateNotFormatted;
    }

    public int getYear() {
        return year;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setFromDateNotFormatted(Date fromDateNotFormatted) {
        this.fromDateNotFormatted = fromDateNotFormatted;
    }

    /**
     * java.time.Month is only available from API 26, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int setMonth() {
        // The name must be an English month name in any letter case, such as "march"; any other
        // value makes valueOf throw IllegalArgumentException, and a null name throws
        // NullPointerException.
        Month month = Month.valueOf(monthName.toUpperCase());
        // Month values run from 1 to 12, so MARCH (3) becomes 2, the zero-based numbering
        // java.util.Calendar uses.
        return month.getValue()-1;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setToDateNotFormatted(Date toDateNotFormatted) {
        this.toDateNotFormatted = toDateNotFormatted;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
