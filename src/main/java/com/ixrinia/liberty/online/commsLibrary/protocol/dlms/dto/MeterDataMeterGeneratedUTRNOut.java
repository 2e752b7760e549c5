/*
 * Block holding three UTRN strings: authenticated billing, refund and settlement.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataMeterGeneratedUTRNOut extends DlmsOut {
    public Short version;
    public String authenticated_billing_utrn;
    public String refund_utrn;
    public String settlement_utrn;
}
