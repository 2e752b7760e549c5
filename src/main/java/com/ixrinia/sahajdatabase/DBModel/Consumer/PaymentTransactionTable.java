/*
 * Holds one payment transaction record as eleven plain fields: an identifier string, a
 * registration number, an amount, gateway and bank references, mode and status codes, and two date
 * strings. The fields start at Java defaults under the no-argument constructor, or the
 * eleven-argument constructor fills them all at once. Each field is then read and replaced through
 * its own getter and setter. No method checks or converts any value, so callers must keep ranges,
 * formats and non-null rules.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Row of PAYMENT_TRANSACTION_TABLE mapped by PaymentTransactionTableDao. MerchantTransId is the
 * primary key, stored as MERCHANT_TRANS_ID; a new instance carries no key until it is set.
 */
public class PaymentTransactionTable {
    private String MerchantTransId;
    private long AppRegistrationId;
    /**
     * Held as a binary double, so decimal amounts such as 0.10 are stored only approximately, and
     * sums of many amounts can drift by a tiny fraction.
     */
    private double VendAmount;
    private String Token;
    private int PaymentGatewayId;
    private String PaymentGatewayTransId;
    private String BankReferenceNumber;
    private int PaymentMode;
    private int Status;
    /**
     * Both dates are kept as free-form strings; nothing here parses them or enforces a format.
     */
    private String RequestDate;
    private String LastUpdatedDate;
    /**
     * Leaves MerchantTransId and every other String field null and the numeric fields at zero
     * until setters run.
     */
    public PaymentTransactionTable() {
    }
    /**
     * Arguments are taken by position in field order; PaymentMode and Status are adjacent ints, so
     * passing them swapped still compiles and silently stores each in the other's field.
     */
    public PaymentTransactionTable(String MerchantTransId,
            long AppRegistrationId, double VendAmount, String Token, int PaymentGatewayId,
            String PaymentGatewayTransId, String BankReferenceNumber, int PaymentMode, int Status,
            String RequestDate, String LastUpdatedDate) {
        this.MerchantTransId = MerchantTransId;
        this.AppRegistrationId = AppRegistrationId;
        this.VendAmount = VendAmount;
        this.Token = Token;
        this.PaymentGatewayId = PaymentGatewayId;
        this.PaymentGatewayTransId = PaymentGatewayTransId;
        this.BankReferenceNumber = BankReferenceNumber;
        this.PaymentMode = PaymentMode;
        this.Status = Status;
        this.RequestDate = RequestDate;
        this.LastUpdatedDate = LastUpdatedDate;
    }
    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }
    public String getBankReferenceNumber() {
        return this.BankReferenceNumber;
    }
    public String getLastUpdatedDate() {
        return this.LastUpdatedDate;
    }
    public String getMerchantTransId() {
        return this.MerchantTransId;
    }
    public int getPaymentGatewayId() {
        return this.PaymentGatewayId;
    }
    public String getPaymentGatewayTransId() {
        return this.PaymentGatewayTransId;
    }
    public int getPaymentMode() {
        return this.PaymentMode;
    }
    public String getRequestDate() {
        return this.RequestDate;
    }
    public int getStatus() {
        return this.Status;
    }
    public String getToken() {
        return this.Token;
    }
    public double getVendAmount() {
        return this.VendAmount;
    }
    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }
    public void setBankReferenceNumber(String BankReferenceNumber) {
        this.BankReferenceNumber = BankReferenceNumber;
    }
    public void setLastUpdatedDate(String LastUpdatedDate) {
        this.LastUpdatedDate = LastUpdatedDate;
    }
    /**
     * Accepts any value including null; the identifier is not checked for length or uniqueness
     * here.
     */
    public void setMerchantTransId(String MerchantTransId) {
        this.MerchantTransId = MerchantTransId;
    }
    public void setPaymentGatewayId(int PaymentGatewayId) {
        this.PaymentGatewayId = PaymentGatewayId;
    }
    public void setPaymentGatewayTransId(String PaymentGatewayTransId) {
        this.PaymentGatewayTransId = PaymentGatewayTransId;
    }
    public void setPaymentMode(int PaymentMode) {
        this.PaymentMode = PaymentMode;
    }
    public void setRequestDate(String RequestDate) {
        this.RequestDate = RequestDate;
    }
    public void setStatus(int Status) {
        this.Status = Status;
    }
    public void setToken(String Token) {
        this.Token = Token;
    }
    public void setVendAmount(double VendAmount) {
        this.VendAmount = VendAmount;
    }
}
