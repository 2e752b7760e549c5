package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * Tokens the meter made itself (billing, refund, settlement); null when there is none.
 */
public class MeterDataMeterGeneratedUtrn {
    private Short version;
    private String authenticated_billing_utrn;
    private String refund_utrn;
    private String settlement_utrn;
    public String timestamp;

    public String getAuthenticated_billing_utrn() {
        return authenticated_billing_utrn;
    }

    public String getRefund_utrn() {
        return refund_utrn;
    }

    public String getSettlement_utrn() {
        return settlement_utrn;
    }
}
