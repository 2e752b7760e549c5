/*
 * Holds one retain-token record that RetainTokenInfoTableDao writes to and reads from
 * RETAIN_TOKEN_INFO_TABLE. The full constructor takes its sixteen arguments in the same order as
 * the column ordinals the DAO uses, and the DAO's readEntity calls it positionally from cursor
 * values. Boxed Long, Double, String and Date fields can be null and are stored as SQL NULL, while
 * the primitive fields always carry a value and map to NOT NULL columns.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * A retain-credit token of a meter, keyed by Token.
 */
public class RetainTokenInfoTable {
    /**
     * A primitive long that the DAO always binds, so it is stored as 0 when never set.
     */
    private long AppRegistrationId;
    /**
     * Boxed Long; when null, the DAO leaves its parameter unbound so the column is stored as NULL,
     * and the same applies to JobId and TransactionId.
     */
    private Long LocalId;
    private Long JobId;
    private Long TransactionId;
    private String MeterNo;
    private int SupplyType;
    private int MeterVariantId;
    private int ConnectionMode;
    /**
     * The DAO's hasKey and getKey use this value, and the TOKEN column is declared NOT NULL, so a
     * record with a null token cannot be inserted.
     */
    private String Token;
    private String ServicePointNo;
    /**
     * Boxed Double, written to a REAL column and read back as null when the column is NULL.
     */
    private Double RetainAmount;
    /**
     * The DAO stores each Date as its getTime milliseconds and rebuilds a new Date from them on
     * reading, so the instance read back is never the one that was saved.
     */
    private java.util.Date IssueDate;
    /**
     * A primitive int, always bound and stored in a NOT NULL column, as is TokenRejectCode.
     */
    private int TransactionStatus;
    private int TokenRejectCode;
    private java.util.Date LastUpdatedOn;
    private java.util.Date SentToMeterDate;

    /**
     * Leaves references null and primitives 0; the DAO's in-place readEntity then fills every
     * field from a cursor row.
     */
    public RetainTokenInfoTable() {
    }

    /**
     * Parameter order matches column ordinals 0 to 15; reordering the parameters without updating
     * the DAO's readEntity would put cursor values into the wrong fields, and neighbouring
     * parameters of the same type, such as the three ints after MeterNo, would still compile.
     */
    public RetainTokenInfoTable(long AppRegistrationId, Long LocalId, Long JobId, Long TransactionId, String MeterNo, int SupplyType, int MeterVariantId, int ConnectionMode, String Token, String ServicePointNo, Double RetainAmount, java.util.Date IssueDate, int TransactionStatus, int TokenRejectCode, java.util.Date LastUpdatedOn, java.util.Date SentToMeterDate) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.ConnectionMode = ConnectionMode;
        this.Token = Token;
        this.ServicePointNo = ServicePointNo;
        this.RetainAmount = RetainAmount;
        this.IssueDate = IssueDate;
        this.TransactionStatus = TransactionStatus;
        this.TokenRejectCode = TokenRejectCode;
        this.LastUpdatedOn = LastUpdatedOn;
        this.SentToMeterDate = SentToMeterDate;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public Long getJobId() {
        return JobId;
    }

    public void setJobId(Long JobId) {
        this.JobId = JobId;
    }

    public Long getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(Long TransactionId) {
        this.TransactionId = TransactionId;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public int getMeterVariantId() {
        return MeterVariantId;
    }

    public void setMeterVariantId(int MeterVariantId) {
        this.MeterVariantId = MeterVariantId;
    }

    public int getConnectionMode() {
        return ConnectionMode;
    }

    public void setConnectionMode(int ConnectionMode) {
        this.ConnectionMode = ConnectionMode;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public Double getRetainAmount() {
        return RetainAmount;
    }

    public void setRetainAmount(Double RetainAmount) {
        this.RetainAmount = RetainAmount;
    }

    public java.util.Date getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(java.util.Date IssueDate) {
        this.IssueDate = IssueDate;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

    public int getTokenRejectCode() {
        return TokenRejectCode;
    }

    public void setTokenRejectCode(int TokenRejectCode) {
        this.TokenRejectCode = TokenRejectCode;
    }

    public java.util.Date getLastUpdatedOn() {
        return LastUpdatedOn;
    }

    public void setLastUpdatedOn(java.util.Date LastUpdatedOn) {
        this.LastUpdatedOn = LastUpdatedOn;
    }

    public java.util.Date getSentToMeterDate() {
        return SentToMeterDate;
    }

    public void setSentToMeterDate(java.util.Date SentToMeterDate) {
        this.SentToMeterDate = SentToMeterDate;
    }
}
