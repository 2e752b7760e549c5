/*
 * Turns the meter's auxiliary energy readings into display text for the IHD usage screens. The
 * four period getters divide Wh counts by 1000 through MeterDataAccountingEnergyConsumption.toKilo
 * and give "--" when a value is missing. The two last-bill getters walk the same array, so their
 * results have equal length, and index i of each describes the same bill, which
 * UsageHistoryAdapter pairs into one row.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.util.Date;

/**
 * Auxiliary counterpart of MeterDataAccountingEnergyConsumption, with the same scaling.
 */
public class AuxiliaryAccountingEnergyConsumptionData {
    private Short version;
    private Integer Today_Auxiliary_Energy_Consumption;
    private Integer Yesterday_Auxiliary_Energy_Consumption;
    private Integer Previous_7_Days_Auxiliary_Energy_Consumption;
    private Integer This_Month_Auxiliary_Energy_Consumption;
    private LastBillAuxiliaryData[] LastBillAuxiliaryConsumptionInformation;

    /**
     * Auxiliary energy used in one billing period and the date the bill was made.
     */
    public static class LastBillAuxiliaryData {
        /**
         * Quantity code; only a non-null value other than 12 makes the bill read in kVAh.
         */
        private Integer auxiliary_accounting_energy_consumption_unit;
        private Integer auxiliary_consumption;
        private Date auxiliary_bill_date_time;
    }

    public String getToday_Auxiliary_Energy_Consumption() {
        return MeterDataAccountingEnergyConsumption.toKilo(Today_Auxiliary_Energy_Consumption);
    }

    public String getYesterday_Auxiliary_Energy_Consumption() {
        return MeterDataAccountingEnergyConsumption.toKilo(Yesterday_Auxiliary_Energy_Consumption);
    }

    public String getPrevious_7_Days_Auxiliary_Energy_Consumption() {
        return MeterDataAccountingEnergyConsumption.toKilo(Previous_7_Days_Auxiliary_Energy_Consumption);
    }

    public String getThis_Month_Auxiliary_Energy_Consumption() {
        return MeterDataAccountingEnergyConsumption.toKilo(This_Month_Auxiliary_Energy_Consumption);
    }

    /**
     * Returns null when no bill is held, so the adapter shows no rows for it; a null entry or
     * consumption gives "--". For consumption 12500 with unit 12, toKilo gives "12.5", which
     * passes through Utils.getNumericValueForDisplay before " kWh" is added.
     */
    public String[] getLastBillConsumptionInformationWithUnit() {
        if (LastBillAuxiliaryConsumptionInformation == null || LastBillAuxiliaryConsumptionInformation.length == 0) {
            return null;
        }
        String[] result = new String[LastBillAuxiliaryConsumptionInformation.length];
        for (int i = 0; i < LastBillAuxiliaryConsumptionInformation.length; i++) {
            LastBillAuxiliaryData bill = LastBillAuxiliaryConsumptionInformation[i];
            // A unit of null or 12 gives kWh and any other code gives kVAh; this test is not the
            // same as unitOf in MeterDataAccountingEnergyConsumption.
            result[i] = bill == null || bill.auxiliary_consumption == null ? "--"
                    : Utils.getNumericValueForDisplay(MeterDataAccountingEnergyConsumption.toKilo(bill.auxiliary_consumption)) + " "
                    + (bill.auxiliary_accounting_energy_consumption_unit != null && bill.auxiliary_accounting_energy_consumption_unit != 12 ? "kVAh" : "kWh");
        }
        return result;
    }

    public String[] getLastBillingDate() {
        if (LastBillAuxiliaryConsumptionInformation == null || LastBillAuxiliaryConsumptionInformation.length == 0) {
            return null;
        }
        String[] result = new String[LastBillAuxiliaryConsumptionInformation.length];
        for (int i = 0; i < LastBillAuxiliaryConsumptionInformation.length; i++) {
            LastBillAuxiliaryData bill = LastBillAuxiliaryConsumptionInformation[i];
            // A null entry or date gives "--"; otherwise the date is formatted as day, short month
            // and year.
            result[i] = bill == null || bill.auxiliary_bill_date_time == null ? "--" : Utils.formatDateTime(bill.auxiliary_bill_date_time, "dd MMM yyyy");
        }
        return result;
    }
}
