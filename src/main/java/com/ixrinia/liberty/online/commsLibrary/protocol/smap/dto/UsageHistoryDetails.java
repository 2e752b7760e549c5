package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import java.util.Date;

/**
 * One row of the gas usage history list.
 */
public class UsageHistoryDetails {
    private Date historyDateTime;
    private double monthConsumptionValue;

    public Date getHistoryDateTime() {
        return historyDateTime;
    }

    public double getMonthConsumptionValue() {
        return monthConsumptionValue;
    }
}
