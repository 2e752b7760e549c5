package com.ixrinia.liberty.online.appDTO;

import java.util.Date;

/**
 * A token read from a vend message (push notification, SMS or QR code), see Utils.parseToken.
 * TotalCount and TokenIndex tell the parts of a token that spans several QR codes.
 */
public class ParsedTokenDTO {
    public String MeterNo;
    public int SupplyType;
    public String Amount;
    public String Currency;
    public long TransactionId;
    public Date IssueDate;
    public Integer TokenType;
    public String RawToken;
    public int TotalCount;
    public int TokenIndex;
}
