package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * All meter data blocks of one registration, as stored in the app's database. A block the meter
 * has not sent is null.
 */
public class MeterDataRes {
    public long AppRegId;
    public MeterDataGeneralInformation GeneralInformation;
    public MeterDataElectricalParameters ElectricalParameters;
    public MeterDataAccountInformation AccountInformation;
    public MeterDataUtrnHistory UTRNHistory;
    public MeterDataSupplySwitchInformation SupplySwitchInformation;
    public MeterDataMeterGeneratedUtrn MeterGeneratedUTRN;
    public MeterDataHanDiagnosticInformation HANDiagnosticInformation;
    public MeterDataAccountingEnergyConsumption AccountingEnergyConsumption;
    public MeterDataConsumptionCost ConsumptionCost;
    public Long accountBalance;
    public Long outStandingDebt;
    public CounterDetails[] counterInformation;
    public AuxiliaryAccountingEnergyConsumptionData auxiliaryAccountingEnergyConsumptionData;
    public AuxiliaryConsumptionCostInformation auxiliaryConsumptionCostInformation;
    public ConsumerLoadLimitConfiguration consumerLoadLimitConfiguration;
}
