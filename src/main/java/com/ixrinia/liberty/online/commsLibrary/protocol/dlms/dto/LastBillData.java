/*
 * One last-bill entry: consumption unit, amount and bill time; the amount is a boxed Integer, and
 * any field may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class LastBillData {
    public DataEnums1.AccountingEnergyConsumptionUnit accounting_energy_consumption_unit;
    public Integer consumption;
    public DateTime bill_date_time;
}
