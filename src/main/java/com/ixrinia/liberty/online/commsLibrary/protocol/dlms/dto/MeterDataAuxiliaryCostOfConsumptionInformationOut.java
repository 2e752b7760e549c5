/*
 * Auxiliary cost block: costs for today, yesterday, the previous seven days and this month as
 * boxed Longs, and last-bill costs as a primitive long array.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAuxiliaryCostOfConsumptionInformationOut extends DlmsOut {
    public Short version;
    public Long Today_Auxiliary_Cost_of_Consumption;
    public Long Yesterday_Auxiliary_Cost_of_Consumption;
    public Long Previous_7_Days_Auxiliary_Cost_of_Consumption;
    public Long This_Month_Auxiliary_Cost_of_Consumption;
    public long[] LastBillAuxiliaryCostInformation;
}
