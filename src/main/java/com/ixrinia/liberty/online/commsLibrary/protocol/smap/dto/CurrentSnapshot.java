/*
 * Holds the current reading from a favourite-session read, with the inherited diagnostic flag
 * accessors. It turns the raw daysLeft byte into an indicator and a display string:
 * GetDaysLeftForDisplay switches on GetDaysLeftIndicator, so the order of checks there decides
 * what the user sees.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.Locale;

/**
 * The meter's current state from a favourite-session read. daysLeft is 0xFF when the meter has no
 * estimate and 0xFE when the estimate is above what it can count.
 */
public class CurrentSnapshot extends DiagnosticFlags {
    public Date dateTime;
    public int volumeScalingFactor;
    public double cumulativeVolume;
    public int currencyCode;
    public byte accountTrailingDigit;
    public double meterBalance;
    public double emergencyCreditLimit;
    public double billAmountSinceLastBilling;
    /**
     * Null when the meter gave no average; GetAverageCostPerDay then shows "No data".
     */
    public Double averageCostPerDay;
    public byte daysLeft;
    public int estimatedRemainingBatteryDays;
    public double costOfPreviousDayConsumption;
    public Double costOfLast7DayConsumption;

    public ApiEnums.DaysLeftIndicator GetDaysLeftIndicator() {
        // daysLeft is a signed byte; the mask turns -1 into 255 so it can equal 0xFF.
        int days = daysLeft & 0xFF;
        if (days == 0xFF) {
            return ApiEnums.DaysLeftIndicator.No_Data;
        }
        // A balance at or below zero outranks any count, so daysLeft 5 with balance 0 shows "0".
        if (meterBalance <= 0) {
            return ApiEnums.DaysLeftIndicator.No_Money;
        }
        if (days == 0xFE) {
            return ApiEnums.DaysLeftIndicator.DaysLeft_Above_Limit;
        }
        if (days == 0) {
            return ApiEnums.DaysLeftIndicator.Less_Than_One_Day_Left;
        }
        return ApiEnums.DaysLeftIndicator.Limited_Days_Left;
    }

    /**
     * Unsigned count in 0..255, shown only on the Limited_Days_Left path.
     */
    public int GetLimitedDaysLeftCount() {
        return daysLeft & 0xFF;
    }

    public String GetDaysLeftForDisplay() {
        switch (GetDaysLeftIndicator()) {
            case No_Data:
                return "No data";
            case No_Money:
                return "0";
            case DaysLeft_Above_Limit:
                // Evaluates to "> 253".
                return "> " + (0xFE - 1);
            case Less_Than_One_Day_Left:
                return "< 1";
            default:
                return String.valueOf(GetLimitedDaysLeftCount());
        }
    }

    public String GetAverageCostPerDay() {
        if (averageCostPerDay == null) {
            return "No data";
        }
        // Locale.US keeps a dot as the decimal point; 3.456 shows as "3.46".
        return String.format(Locale.US, "%.2f", averageCostPerDay);
    }
}
