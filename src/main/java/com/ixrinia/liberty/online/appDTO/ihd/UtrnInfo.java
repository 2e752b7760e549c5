package com.ixrinia.liberty.online.appDTO.ihd;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One token of the meter's token history.
 */
public class UtrnInfo {
    public Date time_of_transaction;
    private Long amount;
    private String utrn;

    /**
     * The amount in currency units (the meter's count divided by
     * MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER), "0" when missing.
     */
    public String getAmount() {
        return amount != null ? BigDecimal.valueOf(amount / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "0";
    }

    /**
     * The token as the meter holds it.
     */
    public String getRawUTRN() {
        return utrn;
    }
}
