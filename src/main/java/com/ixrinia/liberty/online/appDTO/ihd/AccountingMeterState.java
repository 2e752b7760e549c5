package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * The meter's payment mode as its general information reports it (paymentmode).
 */
public enum AccountingMeterState {
    PrepaymentMode(0),
    CreditMode(1),
    CreditModeWithAccountStatement(2);

    private final Integer value;

    AccountingMeterState(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
