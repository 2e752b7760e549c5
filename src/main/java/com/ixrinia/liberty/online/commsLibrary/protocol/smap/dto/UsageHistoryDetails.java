/*
 * Read-only row of gas usage history: a date and that month's consumption, set once by the
 * constructor and read through getters. The Date reference is kept as passed in.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import java.util.Date;

/**
 * One row of the gas usage history list.
 */
public class UsageHistoryDetails {
    private Date historyDateTime;
    private double monthConsumptionValue;

    public UsageHistoryDetails(Date historyDateTime, double monthConsumptionValue) {
        this.historyDateTime = historyDateTime;
        this.monthConsumptionValue = monthConsumptionValue;
    }

    public Date getHistoryDateTime() {
        return historyDateTime;
    }

    public double getMonthConsumptionValue() {
        return monthConsumptionValue;
    }
}
