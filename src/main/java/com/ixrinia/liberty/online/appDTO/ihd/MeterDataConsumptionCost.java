/*
 * Holds the cost of consumption as raw Doubles for yesterday, today, this month, the previous
 * seven days and past bills. It exposes them only as display strings scaled by
 * MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER, with "--" for missing values. The class has
 * no setters and no raw getters, so only the scaled text leaves the object.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;

public class MeterDataConsumptionCost {
    private Double Yesterday_Cost_of_Consumption;
    private Double Today_Cost_of_Consumption;
    private Double This_Month_Cost_of_Consumption;
    private Double Previous_7_Days_Cost_of_Consumption;
    private Double[] LastBillCostInformation;
    private Short version;
    public String timestamp;


    public String[] getLastBillCostInformationWithoutUnit() {
        // Follows the same rules as the auxiliary version: null for a missing or empty array, "--"
        // for each null entry, and otherwise the divided value as plain text passed through
        // Utils.getNumericValueForDisplay.
        if(LastBillCostInformation != null && LastBillCostInformation.length > 0) {
            String[] lastBillCostInformations = new String[LastBillCostInformation.length];
            for (int i=0;i<LastBillCostInformation.length;i++) {
                lastBillCostInformations[i] = LastBillCostInformation[i] == null ? "--" : Utils.getNumericValueForDisplay(BigDecimal.valueOf(LastBillCostInformation[i]/MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString());
            }
            return lastBillCostInformations;
        }
        return null;
    }

    public String getPrevious_7_Days_Cost_of_Consumption() {
        // The division is done in double arithmetic. BigDecimal.valueOf then takes the quotient's
        // shortest decimal form, which toPlainString prints without an exponent. This value is not
        // passed through getNumericValueForDisplay.
        return this.Previous_7_Days_Cost_of_Consumption != null ? BigDecimal.valueOf(this.Previous_7_Days_Cost_of_Consumption/ MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    /**
     * Get Consumption Cost of this month
     * @return this month's consumption cost, or "--" if unknown
     */
    public String getThis_Month_Cost_of_Consumption() {
        return this.This_Month_Cost_of_Consumption != null ? BigDecimal.valueOf(this.This_Month_Cost_of_Consumption/MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    /**
     * Get Consumption Cost of today
     * @return today's consumption cost, or "--" if unknown
     */
    public String getToday_Cost_of_Consumption() {
        return this.Today_Cost_of_Consumption != null ? BigDecimal.valueOf(this.Today_Cost_of_Consumption/MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getYesterday_Cost_of_Consumption() {
        return this.Yesterday_Cost_of_Consumption != null ? BigDecimal.valueOf(this.Yesterday_Cost_of_Consumption/MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }
}
