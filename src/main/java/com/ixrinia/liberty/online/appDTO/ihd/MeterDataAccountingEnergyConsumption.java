package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Energy used by period, held in Wh and shown in kWh (or kVAh); the getters give "--" for a
 * missing value. LastBillConsumptionInformation holds one entry for each past bill.
 */
public class MeterDataAccountingEnergyConsumption {
    private static final double KILO = 1000d;

    private Short version;
    private Integer Today_Energy_Consumption;
    private Integer Yesterday_Energy_Consumption;
    private Integer Previous_7_Days_Energy_Consumption;
    private Integer This_Month_Energy_Consumption;
    private LastBillData[] LastBillConsumptionInformation;
    public String timestamp;

    /**
     * Energy used in one billing period and the date the bill was made.
     */
    public static class LastBillData {
        private Integer accounting_energy_consumption_unit;
        private Integer consumption;
        private Date bill_date_time;
    }

    static String toKilo(Integer value) {
        return value != null ? BigDecimal.valueOf(value / KILO).toPlainString() : "--";
    }

    static String unitOf(Integer unitCode) {
        return unitCode != null && (unitCode == 42 || unitCode == 43 || unitCode == 44 || unitCode == 45 || unitCode == 52 || unitCode == 54) ? "kVAh" : "kWh";
    }

    public String getToday_Energy_Consumption() {
        return toKilo(Today_Energy_Consumption);
    }

    public String getYesterday_Energy_Consumption() {
        return toKilo(Yesterday_Energy_Consumption);
    }

    public String getPrevious_7_Days_Energy_Consumption() {
        return toKilo(Previous_7_Days_Energy_Consumption);
    }

    public String getThis_Month_Energy_Consumption() {
        return toKilo(This_Month_Energy_Consumption);
    }

    /**
     * Each bill's energy with its unit ("12.5 kWh"), "--" for a missing entry; null when there
     * is no bill.
     */
    public String[] getLastBillConsumptionInformationWithUnit() {
        if (LastBillConsumptionInformation == null || LastBillConsumptionInformation.length == 0) {
            return null;
        }
        String[] result = new String[LastBillConsumptionInformation.length];
        for (int i = 0; i < LastBillConsumptionInformation.length; i++) {
            LastBillData bill = LastBillConsumptionInformation[i];
            result[i] = bill == null || bill.consumption == null ? "--"
                    : Utils.getNumericValueForDisplay(toKilo(bill.consumption)) + " " + unitOf(bill.accounting_energy_consumption_unit);
        }
        return result;
    }

    /**
     * Each bill's date ("dd MMM yyyy"), "--" for a missing one; null when there is no bill.
     */
    public String[] getLastBillingDate() {
        if (LastBillConsumptionInformation == null || LastBillConsumptionInformation.length == 0) {
            return null;
        }
        String[] result = new String[LastBillConsumptionInformation.length];
        for (int i = 0; i < LastBillConsumptionInformation.length; i++) {
            LastBillData bill = LastBillConsumptionInformation[i];
            result[i] = bill == null || bill.bill_date_time == null ? "--" : Utils.formatDateTime(bill.bill_date_time, "dd MMM yyyy");
        }
        return result;
    }
}
