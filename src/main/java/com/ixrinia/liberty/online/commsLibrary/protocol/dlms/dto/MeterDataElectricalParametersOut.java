/*
 * Electrical parameters block: instantaneous load, main and auxiliary accounting consumption with
 * their units, the accounting_mD and auxiliary_accounting_md values with their times, and nested
 * voltage values. Each field is boxed or an object, so a missing value stays null and is
 * distinguishable from zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class MeterDataElectricalParametersOut extends DlmsOut {
    public Short version;
    public Integer instantaneous_load;
    public DataEnums1.AccountingEnergyConsumptionUnit accounting_energy_consumption_unit;
    public Integer accounting_energy_consumption;
    public Integer accounting_mD;
    public DateTime accounting_mD_datetime;
    public Voltage_Parameters VoltageInformation;
    public DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit auxiliary_accounting_energy_consumption_unit;
    public Integer auxiliary_accounting_energy_consumption;
    public Integer auxiliary_accounting_md;
    public DateTime auxiliary_accounting_mD_datetime;
}
