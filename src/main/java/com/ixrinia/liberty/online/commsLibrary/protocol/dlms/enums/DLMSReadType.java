/*
 * Names eleven read kinds, from All through CustomRead, as plain constants with no attached codes
 * or lookup.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSReadType {


    All,
    GeneralInformation,
    ElectricalParameters,
    AccountInformation,
    UTRNHistory,
    MeterGeneratedUTRN,
    SwitchSupplyInformation,
    HANDiagnosticInformation,
    ConsumptionAccountingEnergy,
    ConsumptionCost,
    CustomRead,
}
