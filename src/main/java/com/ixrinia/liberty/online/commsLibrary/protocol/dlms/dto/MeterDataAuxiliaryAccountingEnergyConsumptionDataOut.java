/*
 * Auxiliary energy consumption block: totals for today, yesterday, the previous seven days and
 * this month, plus an array of auxiliary last-bill entries; any boxed total may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAuxiliaryAccountingEnergyConsumptionDataOut extends DlmsOut {
    public Short version;
    public Integer Today_Auxiliary_Energy_Consumption;
    public Integer Yesterday_Auxiliary_Energy_Consumption;
    public Integer Previous_7_Days_Auxiliary_Energy_Consumption;
    public Integer This_Month_Auxiliary_Energy_Consumption;
    public LastBillAuxiliaryData[] LastBillAuxiliaryConsumptionInformation;
}
