package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.common.Enums;

/**
 * What one meter read returned: each block as the JSON text of its decoded COSEM output, empty
 * when the block was not read.
 */
public class IHDMasterMeterData {
    public String AccountInfo;
    public String UTRNHistoryInfo;
    public String MeterGeneratedUTRNInfo;
    public String HANInfo;
    public String AccountingEnergyConsumptionInfo;
    public String CostOfConsumptionInfo;
    public String GeneralInfo;
    public String ElectricalInfo;
    public String SwitchInfo;
    public String AuxiliaryAccountingEnergyConsumptionData;
    public String AuxiliaryCostOfConsumptionInformation;
    public String AccountBalance;
    public String OutstandingDebt;
    public String CounterInformation;
    public String ConsumerLoadLimitConfiguration;
    public Enums.IHDReadingStatus ReadingStatus;
}
