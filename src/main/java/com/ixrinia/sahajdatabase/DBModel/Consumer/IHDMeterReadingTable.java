/*
 * Holds the row for one AppRegistrationId in IHDMETER_READING_TABLE for IHDMeterReadingTableDao,
 * which fills it through the 25-argument constructor or the setters. It does no checks or
 * conversion. Each timestamp is a String kept exactly as given and never parsed into a date.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * The last readings of an in-home display meter, one row per AppRegistrationId (column _id).
 * Each block is kept as (mostly encrypted) text with the time it was read.
 */
public class IHDMeterReadingTable {
    /**
     * Primitive key stored directly in _id. It has no null state, so it must be set before insert,
     * and an unset object holds 0. SQLite allows one row per key value, so a plain insert of a
     * second object with the same value conflicts with the existing row.
     */
    private long AppRegistrationId;
    /**
     * Each information block is paired with the String timestamp field after it. The two are set
     * independently, and nothing ties one being present to the other.
     */
    private String GeneralInfo;
    /**
     * Kept as text, so comparing two such values in SQL compares characters, not times.
     */
    private String GeneralInfoTimestamp;
    private String AccountInfo;
    private String AccountInfoTimestamp;
    private String ElectricalInfo;
    private String ElectricalInfoTimestamp;
    private String UTRNHistory;
    private String UTRNHistoryTimestamp;
    private String MeterGeneratedUTRN;
    private String MeterGeneratedUTRNTimestamp;
    private String SupplySwitchInfo;
    private String SupplySwitchInfoTimestamp;
    private String HANDiagnosticInfo;
    private String HANDiagnosticInfoTimestamp;
    private String ConsumptionInfo;
    private String ConsumptionInfoTimestamp;
    private String CostInfo;
    private String CostInfoTimestamp;
    /**
     * This field and the four after it have no timestamp partner, so the row does not record when
     * they were read.
     */
    private String AccountBalance;
    private String OutstandingDebt;
    private String CounterInformation;
    private String AuxiliaryAccountingEnergyConsumptionData;
    private String AuxiliaryCostOfConsumptionInformation;
    private String ConsumerLoadLimitConfiguration;

    /**
     * Leaves the key at 0 and every String null.
     */
    public IHDMeterReadingTable() {
    }

    /**
     * Parameter order equals column order 0 to 24 as passed by IHDMeterReadingTableDao.readEntity.
     * All parameters but the first are Strings, so swapping two of them compiles but puts data in
     * the wrong fields.
     */
    public IHDMeterReadingTable(long AppRegistrationId, String GeneralInfo, String GeneralInfoTimestamp, String AccountInfo, String AccountInfoTimestamp, String ElectricalInfo, String ElectricalInfoTimestamp, String UTRNHistory, String UTRNHistoryTimestamp, String MeterGeneratedUTRN, String MeterGeneratedUTRNTimestamp, String SupplySwitchInfo, String SupplySwitchInfoTimestamp, String HANDiagnosticInfo, String HANDiagnosticInfoTimestamp, String ConsumptionInfo, String ConsumptionInfoTimestamp, String CostInfo, String CostInfoTimestamp, String AccountBalance, String OutstandingDebt, String CounterInformation, String AuxiliaryAccountingEnergyConsumptionData, String AuxiliaryCostOfConsumptionInformation, String ConsumerLoadLimitConfiguration) {
        this.AppRegistrationId = AppRegistrationId;
        this.GeneralInfo = GeneralInfo;
        this.GeneralInfoTimestamp = GeneralInfoTimestamp;
        this.AccountInfo = AccountInfo;
        this.AccountInfoTimestamp = AccountInfoTimestamp;
        this.ElectricalInfo = ElectricalInfo;
        this.ElectricalInfoTimestamp = ElectricalInfoTimestamp;
        this.UTRNHistory = UTRNHistory;
        this.UTRNHistoryTimestamp = UTRNHistoryTimestamp;
        this.MeterGeneratedUTRN = MeterGeneratedUTRN;
        this.MeterGeneratedUTRNTimestamp = MeterGeneratedUTRNTimestamp;
        this.SupplySwitchInfo = SupplySwitchInfo;
        this.SupplySwitchInfoTimestamp = SupplySwitchInfoTimestamp;
        this.HANDiagnosticInfo = HANDiagnosticInfo;
        this.HANDiagnosticInfoTimestamp = HANDiagnosticInfoTimestamp;
        this.ConsumptionInfo = ConsumptionInfo;
        this.ConsumptionInfoTimestamp = ConsumptionInfoTimestamp;
        this.CostInfo = CostInfo;
        this.CostInfoTimestamp = CostInfoTimestamp;
        this.AccountBalance = AccountBalance;
        this.OutstandingDebt = OutstandingDebt;
        this.CounterInformation = CounterInformation;
        this.AuxiliaryAccountingEnergyConsumptionData = AuxiliaryAccountingEnergyConsumptionData;
        this.AuxiliaryCostOfConsumptionInformation = AuxiliaryCostOfConsumptionInformation;
        this.ConsumerLoadLimitConfiguration = ConsumerLoadLimitConfiguration;
    }

    /**
     * Returned as a primitive, and the DAO boxes it into a Long key.
     */
    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    /**
     * Changing the id of a loaded object makes the next update address the row with the new id,
     * not the row it came from.
     */
    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getGeneralInfo() {
        return GeneralInfo;
    }

    /**
     * Setters store the reference as given, including null, which reaches the database as NULL.
     */
    public void setGeneralInfo(String GeneralInfo) {
        this.GeneralInfo = GeneralInfo;
    }

    public String getGeneralInfoTimestamp() {
        return GeneralInfoTimestamp;
    }

    /**
     * The timestamp setters do not check the format, so any string is kept.
     */
    public void setGeneralInfoTimestamp(String GeneralInfoTimestamp) {
        this.GeneralInfoTimestamp = GeneralInfoTimestamp;
    }

    public String getAccountInfo() {
        return AccountInfo;
    }

    public void setAccountInfo(String AccountInfo) {
        this.AccountInfo = AccountInfo;
    }

    public String getAccountInfoTimestamp() {
        return AccountInfoTimestamp;
    }

    public void setAccountInfoTimestamp(String AccountInfoTimestamp) {
        this.AccountInfoTimestamp = AccountInfoTimestamp;
    }

    public String getElectricalInfo() {
        return ElectricalInfo;
    }

    public void setElectricalInfo(String ElectricalInfo) {
        this.ElectricalInfo = ElectricalInfo;
    }

    public String getElectricalInfoTimestamp() {
        return ElectricalInfoTimestamp;
    }

    public void setElectricalInfoTimestamp(String ElectricalInfoTimestamp) {
        this.ElectricalInfoTimestamp = ElectricalInfoTimestamp;
    }

    public String getUTRNHistory() {
        return UTRNHistory;
    }

    public void setUTRNHistory(String UTRNHistory) {
        this.UTRNHistory = UTRNHistory;
    }

    public String getUTRNHistoryTimestamp() {
        return UTRNHistoryTimestamp;
    }

    public void setUTRNHistoryTimestamp(String UTRNHistoryTimestamp) {
        this.UTRNHistoryTimestamp = UTRNHistoryTimestamp;
    }

    public String getMeterGeneratedUTRN() {
        return MeterGeneratedUTRN;
    }

    /**
     * This field's timestamp is stored in column METER_GENERATED_UTRNTIMESTAMP, which has no
     * underscore before TIMESTAMP.
     */
    public void setMeterGeneratedUTRN(String MeterGeneratedUTRN) {
        this.MeterGeneratedUTRN = MeterGeneratedUTRN;
    }

    public String getMeterGeneratedUTRNTimestamp() {
        return MeterGeneratedUTRNTimestamp;
    }

    public void setMeterGeneratedUTRNTimestamp(String MeterGeneratedUTRNTimestamp) {
        this.MeterGeneratedUTRNTimestamp = MeterGeneratedUTRNTimestamp;
    }

    public String getSupplySwitchInfo() {
        return SupplySwitchInfo;
    }

    public void setSupplySwitchInfo(String SupplySwitchInfo) {
        this.SupplySwitchInfo = SupplySwitchInfo;
    }

    public String getSupplySwitchInfoTimestamp() {
        return SupplySwitchInfoTimestamp;
    }

    public void setSupplySwitchInfoTimestamp(String SupplySwitchInfoTimestamp) {
        this.SupplySwitchInfoTimestamp = SupplySwitchInfoTimestamp;
    }

    public String getHANDiagnosticInfo() {
        return HANDiagnosticInfo;
    }

    /**
     * Maps to column HANDIAGNOSTIC_INFO, with no underscore after HAN.
     */
    public void setHANDiagnosticInfo(String HANDiagnosticInfo) {
        this.HANDiagnosticInfo = HANDiagnosticInfo;
    }

    public String getHANDiagnosticInfoTimestamp() {
        return HANDiagnosticInfoTimestamp;
    }

    public void setHANDiagnosticInfoTimestamp(String HANDiagnosticInfoTimestamp) {
        this.HANDiagnosticInfoTimestamp = HANDiagnosticInfoTimestamp;
    }

    public String getConsumptionInfo() {
        return ConsumptionInfo;
    }

    public void setConsumptionInfo(String ConsumptionInfo) {
        this.ConsumptionInfo = ConsumptionInfo;
    }

    public String getConsumptionInfoTimestamp() {
        return ConsumptionInfoTimestamp;
    }

    public void setConsumptionInfoTimestamp(String ConsumptionInfoTimestamp) {
        this.ConsumptionInfoTimestamp = ConsumptionInfoTimestamp;
    }

    public String getCostInfo() {
        return CostInfo;
    }

    public void setCostInfo(String CostInfo) {
        this.CostInfo = CostInfo;
    }

    public String getCostInfoTimestamp() {
        return CostInfoTimestamp;
    }

    public void setCostInfoTimestamp(String CostInfoTimestamp) {
        this.CostInfoTimestamp = CostInfoTimestamp;
    }

    public String getAccountBalance() {
        return AccountBalance;
    }

    /**
     * Stored as text with no numeric check.
     */
    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public String getOutstandingDebt() {
        return OutstandingDebt;
    }

    public void setOutstandingDebt(String OutstandingDebt) {
        this.OutstandingDebt = OutstandingDebt;
    }

    public String getCounterInformation() {
        return CounterInformation;
    }

    public void setCounterInformation(String CounterInformation) {
        this.CounterInformation = CounterInformation;
    }

    public String getAuxiliaryAccountingEnergyConsumptionData() {
        return AuxiliaryAccountingEnergyConsumptionData;
    }

    /**
     * Maps to column AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA, ordinal 22.
     */
    public void setAuxiliaryAccountingEnergyConsumptionData(String AuxiliaryAccountingEnergyConsumptionData) {
        this.AuxiliaryAccountingEnergyConsumptionData = AuxiliaryAccountingEnergyConsumptionData;
    }

    public String getAuxiliaryCostOfConsumptionInformation() {
        return AuxiliaryCostOfConsumptionInformation;
    }

    public void setAuxiliaryCostOfConsumptionInformation(String AuxiliaryCostOfConsumptionInformation) {
        this.AuxiliaryCostOfConsumptionInformation = AuxiliaryCostOfConsumptionInformation;
    }

    public String getConsumerLoadLimitConfiguration() {
        return ConsumerLoadLimitConfiguration;
    }

    /**
     * Last field, at ordinal 24 and bind index 25.
     */
    public void setConsumerLoadLimitConfiguration(String ConsumerLoadLimitConfiguration) {
        this.ConsumerLoadLimitConfiguration = ConsumerLoadLimitConfiguration;
    }
}
