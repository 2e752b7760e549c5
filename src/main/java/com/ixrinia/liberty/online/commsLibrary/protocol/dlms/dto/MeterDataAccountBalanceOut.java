/*
 * Balance block output; account_balance is a boxed Long, so it may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAccountBalanceOut extends DlmsOut {
    public Long account_balance;
}
