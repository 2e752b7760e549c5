/*
 * Holds the meter's account figures and gives each one as display text, with "--" for any value
 * the meter did not send. Every money amount passes through toDisplayAmount, so all of them share
 * one scale; the currency and the day count are shown as stored.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import java.math.BigDecimal;

/**
 * The meter's account information. Amounts are held as the meter counts them and shown divided
 * by ACCOUNT_BALANCE_DIVIDER; the getters give "--" for a missing value.
 */
public class MeterDataAccountInformation {
    /**
     * Scale of the meter's amount counts: a raw balance of 250000 is shown as 2.5.
     */
    public static final double ACCOUNT_BALANCE_DIVIDER = 100000d;

    private Short version;
    private String account_currency;
    private Long account_balance;
    private Long total_cash_added;
    private Short estimated_days_left;
    private Long estimated_cost_per_hour;
    private Long current_price_per_energyunit;
    private Long debt_remaining;
    private Long debt_2_remaining;
    private Long debt_3_remaining;
    private Long current_auxiliary_price_per_auxiliary_energy_unit;
    public String timestamp;

    private static String toDisplayAmount(Long value) {
        // Divides as a double and builds the BigDecimal from its shortest text, and toPlainString
        // keeps small results out of exponent form, so a raw 1 shows as "0.000010" rather than
        // "1.0E-5".
        return value != null ? BigDecimal.valueOf(value / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getAccount_currency() {
        return account_currency != null ? account_currency : "--";
    }

    public String getAccount_balance() {
        return toDisplayAmount(account_balance);
    }

    public String getTotal_cash_added() {
        return toDisplayAmount(total_cash_added);
    }

    public String getEstimated_days_left() {
        return estimated_days_left != null ? Short.toString(estimated_days_left) : "--";
    }

    public String getEstimated_cost_per_hour() {
        return toDisplayAmount(estimated_cost_per_hour);
    }

    public String getCurrent_price_per_energyunit() {
        return toDisplayAmount(current_price_per_energyunit);
    }

    public String getDebt_remaining() {
        return toDisplayAmount(debt_remaining);
    }

    public String getDebt_2_remaining() {
        return toDisplayAmount(debt_2_remaining);
    }

    public String getDebt_3_remaining() {
        return toDisplayAmount(debt_3_remaining);
    }

    public String getCurrent_auxiliary_price_per_auxiliary_energy_unit() {
        return toDisplayAmount(current_auxiliary_price_per_auxiliary_energy_unit);
    }
}
