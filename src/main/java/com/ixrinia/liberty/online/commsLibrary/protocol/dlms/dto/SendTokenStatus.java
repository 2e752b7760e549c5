/*
 * Token send outcome for callers: the transaction status code, the set status bits as a list, an
 * error message, and the new account balance as text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;

import java.util.ArrayList;

public class SendTokenStatus {
    public DataEnums.TokenTransactionStatusCode TokenTransactionStatusCode;
    public ArrayList<TokenTransferBitMask> StatusDescriptionList;
    public String ErrorMessage;
    public String NewAccountBalance;
}
