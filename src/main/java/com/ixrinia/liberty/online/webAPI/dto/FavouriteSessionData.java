/*
 * Snapshot of a meter's account and consumption figures, with nested DiagnosticInfo and Tampers
 * objects.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class FavouriteSessionData {
    @Expose
    public String MeterNo;

    @Expose
    public long HistoryIndex;

    @Expose
    public Date SnapshotDate;

    @Expose
    public Date BillingDate;

    /**
     * Money amounts are primitive doubles, so absent keys read as 0.0 and cannot be told apart
     * from a real zero.
     */
    @Expose
    public double AccountBalance;

    @Expose
    public double EmgCreditLimit;

    @Expose
    public double AverageCostPerDay;

    @Expose
    public double PreviousDayConsumptionCost;

    @Expose
    public double ConsumptionCostOverPeriod;

    @Expose
    public int ConsumptionCostPeriodDays;

    @Expose
    public double BillingAmount;

    @Expose
    public double StandingCharges;

    @Expose
    public double Volume;

    @Expose
    public int DaysLeft;

    @Expose
    public ApiEnums.DaysLeftIndicator DaysLeftStatus;

    @Expose
    public int CurrencyCode;

    /**
     * CRC travels as a String; this class neither computes nor checks it.
     */
    @Expose
    public String CRC;

    @Expose
    public AppMeterDiagnosticInfo DiagnosticInfo;

    @Expose
    public AppMeterEvents Tampers;
}
