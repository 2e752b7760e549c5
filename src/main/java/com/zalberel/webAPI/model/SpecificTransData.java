/*
 * Flat record of one payment transaction, used in the list of a transaction search reply and
 * inside a pushed payment message; every field is public and is read or written directly.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class SpecificTransData implements Serializable{
    public String bankRefNo;
    public String consumerName;
    public String address;
    public String vendCode;
    public String kNumber;
    public String meterSerial;
    public double amount;
    public String createdOn;
    public String statusMsg;
    /**
     * The numeric and boolean fields are primitives, so a key missing from the JSON leaves them at
     * zero or false rather than null.
     */
    public int citizenId;
    public int id;
    public int orgId;
    public int tenantId;
    public int pgStatusId;
    /**
     * Each status comes as both a numeric id and a text field; the class does not keep the two in
     * step.
     */
    public int transactionStatusId;
    public String transactionStatus;
    public int pgResponseSource;
    public int paymentStatusId;
    public String paymentStatus;
    public int requestSourceTypeId;
    public int paymentGatewayId;
    public String pgRefundId;
    public String paymentGatewayName;
    public int connectionStatusId;
    public int schedulerStatus;
    public int vendCodeRequestId;
    public int paymentModeId;
    public boolean getFromTransactionId;
    public boolean isPendingRequest;
    public int transactionTypeId;
    public int paymentType;
    public int paymentCategoryId;
    public String transactionRefId;
    public String remark;
    public String transactionDate;
    public String transactionId;
    public String refundTxnId;
    public String pgTransactionType;
    public String sumoStatusCode;
    public String authStatus;
    public String sansactionLoad;
    public String transactionTypeName;
}
