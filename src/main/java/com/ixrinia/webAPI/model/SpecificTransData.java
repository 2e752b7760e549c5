/*
 * Public-field record of one specific transaction. It covers ids, dates, status codes and texts,
 * payment category, mode and type, the amount, and consumer and meter details.
 */
package com.ixrinia.webAPI.model;

import java.io.Serializable;

public class SpecificTransData implements Serializable {

    public int orgId;
    public int id;
    public String transactionId;
    public String transactionDate;
    public String kNumber;
    public String remark;
    public int paymentStatusId;
    public int connectionStatusId;
    public int transactionStatusId;
    public String transactionStatus;
    public boolean getFromTransactionId;
    /**
     * A double here, whereas GuestRechargeTransactionAndPaymentDataResponse stores its amount as
     * an int. A value such as 99.5 keeps its fraction only in this class.
     */
    public double amount;
    public String vendCode;
    public String transactionRefId;
    public int paymentCategoryId;
    public int paymentModeId;
    public int transactionTypeId;
    public String paymentStatus;
    public String consumerName;
    public String meterSerial;
    public String sansactionLoad;

}
