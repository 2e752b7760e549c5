/*
 * Debt block; debt_remaining is a boxed Long and may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataOutstandingDebtOut extends DlmsOut {
    public Long debt_remaining;
}
