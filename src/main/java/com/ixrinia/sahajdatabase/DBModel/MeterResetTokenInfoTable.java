/*
 * Plain holder for one reset-token record with eighteen fields and no logic: a primitive long
 * registration id, three nullable Long ids, strings for meter number, token and remark, int codes,
 * a sync flag and four dates. The getters return the very objects the setters stored, so the four
 * Date fields are shared, not copied. The no-argument constructor leaves primitives at 0 or false
 * and every object field null.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * Row of METER_RESET_TOKEN_INFO_TABLE, mapped by MeterResetTokenInfoTableDao.
 * Token is the primary key (column TOKEN).
 */
public class MeterResetTokenInfoTable {
    /**
     * A primitive, so it reads 0 until set, unlike the three boxed ids below.
     */
    private long AppRegistrationId;
    /**
     * A boxed Long, so null can stand for no value, which a primitive 0 can't express.
     */
    private Long LocalId;
    private Long JobId;
    private Long TransactionId;
    private String MeterNo;
    /**
     * The int codes default to 0 when not set, and nothing here limits their range.
     */
    private int SupplyType;
    private int MeterVariantId;
    private int ConnectionMode;
    /**
     * Nullable and unchecked; this class enforces neither uniqueness nor format.
     */
    private String Token;
    private int OperationType;
    /**
     * java.util.Date is mutable, so changing a Date after passing it in, or one taken from the
     * getter, changes this entity too.
     */
    private java.util.Date IssueDate;
    private String Remark;
    private int TransactionStatus;
    private int TokenRejectCode;
    /**
     * Defaults to false with the no-argument constructor.
     */
    private boolean IsSyncedToServer;
    private java.util.Date SyncedOn;
    private java.util.Date LastUpdatedOn;
    private java.util.Date SentToMeterDate;

    public MeterResetTokenInfoTable() {
    }

    /**
     * Eighteen positional parameters with runs of the same type; for example, SupplyType,
     * MeterVariantId and ConnectionMode are all int, so swapped arguments compile and land in the
     * wrong fields.
     */
    public MeterResetTokenInfoTable(long AppRegistrationId, Long LocalId, Long JobId, Long TransactionId, String MeterNo, int SupplyType, int MeterVariantId, int ConnectionMode, String Token, int OperationType, java.util.Date IssueDate, String Remark, int TransactionStatus, int TokenRejectCode, boolean IsSyncedToServer, java.util.Date SyncedOn, java.util.Date LastUpdatedOn, java.util.Date SentToMeterDate) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.ConnectionMode = ConnectionMode;
        this.Token = Token;
        this.OperationType = OperationType;
        this.IssueDate = IssueDate;
        this.Remark = Remark;
        this.TransactionStatus = TransactionStatus;
        this.TokenRejectCode = TokenRejectCode;
        this.IsSyncedToServer = IsSyncedToServer;
        this.SyncedOn = SyncedOn;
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

    public int getOperationType() {
        return OperationType;
    }

    public void setOperationType(int OperationType) {
        this.OperationType = OperationType;
    }

    public java.util.Date getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(java.util.Date IssueDate) {
        this.IssueDate = IssueDate;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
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

    /**
     * Returns the primitive directly, so false is the answer both for a record marked unsynced and
     * for one never set.
     */
    public boolean getIsSyncedToServer() {
        return IsSyncedToServer;
    }

    public void setIsSyncedToServer(boolean IsSyncedToServer) {
        this.IsSyncedToServer = IsSyncedToServer;
    }

    public java.util.Date getSyncedOn() {
        return SyncedOn;
    }

    public void setSyncedOn(java.util.Date SyncedOn) {
        this.SyncedOn = SyncedOn;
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
