/*
 * Stores auxiliary consumption costs as raw Doubles for yesterday, today, this month, the previous
 * seven days and a per-bill array, and turns them into display strings when read. Each text getter
 * divides the raw value by MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER and prints it with
 * BigDecimal.toPlainString, so the text never uses exponent notation. A missing value becomes
 * "--". The setters store raw, undivided values, so a value passed to a setter is not what the
 * matching getter returns.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;

public class AuxiliaryConsumptionCostInformation {
    private Double Yesterday_Auxiliary_Cost_of_Consumption;
    private Double Today_Auxiliary_Cost_of_Consumption;
    private Double This_Month_Auxiliary_Cost_of_Consumption;
    private Double Previous_7_Days_Auxiliary_Cost_of_Consumption;
    /**
     * Holds raw per-bill values. Individual entries may be null;
     * getLastBillCostInformationWithoutUnit shows those as "--".
     */
    private Double[] LastBillAuxiliaryCostInformation;
    private Short version;

    public Double[] getLastBillAuxiliaryCostInformation() {
        // Returns the stored array reference itself, undivided, so changes the caller makes to it
        // also change this object.
        return LastBillAuxiliaryCostInformation;
    }

    public String[] getLastBillCostInformationWithoutUnit() {
        // Returns null, not an empty array, when the source array is missing or empty. Each
        // non-null entry is divided by the divider, turned into plain text through
        // BigDecimal.valueOf, and then passed to Utils.getNumericValueForDisplay. Null entries
        // become "--", so the output keeps the same length and positions as the input.
        if (LastBillAuxiliaryCostInformation != null && LastBillAuxiliaryCostInformation.length > 0) {
            String[] lastBillCostInformations = new String[LastBillAuxiliaryCostInformation.length];
            for (int i = 0; i < LastBillAuxiliaryCostInformation.length; i++) {
                lastBillCostInformations[i] = LastBillAuxiliaryCostInformation[i] == null ? "--" : Utils.getNumericValueForDisplay(BigDecimal.valueOf(LastBillAuxiliaryCostInformation[i] / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString());
            }
            return lastBillCostInformations;
        }
        return null;
    }

    public String getPrevious_7_Days_Auxiliary_Cost_of_Consumption() {
        // For example, if the stored value divided by ACCOUNT_BALANCE_DIVIDER gives 12.5, the
        // result is "12.5". A whole quotient such as 3.0 gives "3.0", because BigDecimal.valueOf
        // keeps the single decimal place that Double.toString produces. Unlike the last-bill
        // array, this string is not passed through Utils.getNumericValueForDisplay.
        return this.Previous_7_Days_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(this.Previous_7_Days_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getThis_Month_Auxiliary_Cost_of_Consumption() {
        return this.This_Month_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(this.This_Month_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getToday_Auxiliary_Cost_of_Consumption() {
        return this.Today_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(this.Today_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public Short getVersion() {
        return version;
    }

    public String getYesterday_Auxiliary_Cost_of_Consumption() {
        return this.Yesterday_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(this.Yesterday_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public void setLastBillAuxiliaryCostInformation(Double[] lastBillAuxiliaryCostInformation) {
        LastBillAuxiliaryCostInformation = lastBillAuxiliaryCostInformation;
    }

    public void setPrevious_7_Days_Auxiliary_Cost_of_Consumption(Double previous_7_Days_Auxiliary_Cost_of_Consumption) {
        Previous_7_Days_Auxiliary_Cost_of_Consumption = previous_7_Days_Auxiliary_Cost_of_Consumption;
    }

    public void setThis_Month_Auxiliary_Cost_of_Consumption(Double this_Month_Auxiliary_Cost_of_Consumption) {
        This_Month_Auxiliary_Cost_of_Consumption = this_Month_Auxiliary_Cost_of_Consumption;
    }

    public void setToday_Auxiliary_Cost_of_Consumption(Double today_Auxiliary_Cost_of_Consumption) {
        Today_Auxiliary_Cost_of_Consumption = today_Auxiliary_Cost_of_Consumption;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public void setYesterday_Auxiliary_Cost_of_Consumption(Double yesterday_Auxiliary_Cost_of_Consumption) {
        Yesterday_Auxiliary_Cost_of_Consumption = yesterday_Auxiliary_Cost_of_Consumption;
    }
}
