/*
 * One auxiliary last-bill entry: consumption unit, amount and bill time; the amount is a boxed
 * Integer and each field may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class LastBillAuxiliaryData {
    public DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit auxiliary_accounting_energy_consumption_unit;
    public Integer auxiliary_consumption;
    public DateTime auxiliary_bill_date_time;
}
