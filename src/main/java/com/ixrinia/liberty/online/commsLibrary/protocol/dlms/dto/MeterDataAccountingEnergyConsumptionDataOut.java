/*
 * Energy consumption block: totals for today, yesterday, the previous seven days and this month,
 * plus an array of last-bill entries; boxed totals may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAccountingEnergyConsumptionDataOut extends DlmsOut {
    public Short version;
    public Integer Today_Energy_Consumption;
    public Integer Yesterday_Energy_Consumption;
    public Integer Previous_7_Days_Energy_Consumption;
    public Integer This_Month_Energy_Consumption;
    public LastBillData[] LastBillConsumptionInformation;
}
