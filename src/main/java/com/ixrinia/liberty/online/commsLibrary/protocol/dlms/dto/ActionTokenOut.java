/*
 * Token action result: a transaction status code and the raw bytes returned with it.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ActionTokenOut extends DlmsOut {
    public DataEnums.TokenTransactionStatusCode StCode;
    public byte[] DataValue;
}
