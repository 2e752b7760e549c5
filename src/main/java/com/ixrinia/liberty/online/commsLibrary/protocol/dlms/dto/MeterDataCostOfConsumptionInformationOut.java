/*
 * Cost block: costs for today, yesterday, the previous seven days and this month as boxed Longs,
 * plus a primitive array of last-bill costs.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataCostOfConsumptionInformationOut extends DlmsOut {
    public Short version;
    public Long Today_Cost_of_Consumption;
    public Long Yesterday_Cost_of_Consumption;
    public Long Previous_7_Days_Cost_of_Consumption;
    public Long This_Month_Cost_of_Consumption;
    public long[] LastBillCostInformation;
}
