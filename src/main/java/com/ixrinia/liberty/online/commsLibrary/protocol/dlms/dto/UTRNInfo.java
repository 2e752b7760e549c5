/*
 * One history entry: transaction time, amount and the UTRN text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import org.joda.time.DateTime;

public class UTRNInfo {
    public DateTime time_of_transaction;
    public Long amount;
    public String utrn;
}
