/*
 * Holds one meter-removal job as a plain row object. It has job and registration ids, meter and
 * service point numbers, a supply type, a TCN value, and two UTRN strings with their send and read
 * times. It also holds transaction, job and removal states, a settlement sync status, a server
 * modification date and a local id. No logic runs here; values pass through getters and setters
 * unchanged and unchecked.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

/**
 * Row of INSTALLER_METER_REMOVAL_TABLE, mapped by InstallerMeterRemovalTableDao.
 * JobId is the primary key (column _id).
 */
public class InstallerMeterRemovalTable {
    /**
     * JobId, not LocalId, is the key column, so two rows with the same JobId collide even if their
     * LocalId values differ.
     */
    private long JobId;
    private long AppRegistrationId;
    private String MeterNo;
    private String ServicePointNo;
    private int SupplyType;
    /**
     * Primitive long; it reads 0 when never set.
     */
    private long TCN;
    private String DecommissionUTRN;
    /**
     * The status fields differ in width: TransactionStatus, MeterRemovalState and
     * SettlementTokenSyncStatus are int while JobStatus is long. Moving a value from JobStatus
     * into one of the others needs an explicit cast.
     */
    private int TransactionStatus;
    /**
     * All date-times here are strings; the class does no parsing or ordering of them.
     */
    private String TokenSendDateTime;
    private String SettlementUTRN;
    private String ReadDateTime;
    private long JobStatus;
    private int MeterRemovalState;
    private String LastModifiedServerDate;
    private int SettlementTokenSyncStatus;
    /**
     * A primitive long separate from the key, so it defaults to 0 and cannot be null, unlike the
     * boxed LocalId key of InstallerMeterReadingTable.
     */
    private long LocalId;

    public InstallerMeterRemovalTable() {
    }

    /**
     * Takes the 16 fields in declaration order. JobId and AppRegistrationId are adjacent longs, so
     * swapping them compiles, and an int argument passed for JobStatus widens to long without
     * complaint.
     */
    public InstallerMeterRemovalTable(long JobId, long AppRegistrationId, String MeterNo, String ServicePointNo, int SupplyType, long TCN, String DecommissionUTRN, int TransactionStatus, String TokenSendDateTime, String SettlementUTRN, String ReadDateTime, long JobStatus, int MeterRemovalState, String LastModifiedServerDate, int SettlementTokenSyncStatus, long LocalId) {
        this.JobId = JobId;
        this.AppRegistrationId = AppRegistrationId;
        this.MeterNo = MeterNo;
        this.ServicePointNo = ServicePointNo;
        this.SupplyType = SupplyType;
        this.TCN = TCN;
        this.DecommissionUTRN = DecommissionUTRN;
        this.TransactionStatus = TransactionStatus;
        this.TokenSendDateTime = TokenSendDateTime;
        this.SettlementUTRN = SettlementUTRN;
        this.ReadDateTime = ReadDateTime;
        this.JobStatus = JobStatus;
        this.MeterRemovalState = MeterRemovalState;
        this.LastModifiedServerDate = LastModifiedServerDate;
        this.SettlementTokenSyncStatus = SettlementTokenSyncStatus;
        this.LocalId = LocalId;
    }

    public long getJobId() {
        return JobId;
    }

    public void setJobId(long JobId) {
        this.JobId = JobId;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public long getTCN() {
        return TCN;
    }

    public void setTCN(long TCN) {
        this.TCN = TCN;
    }

    public String getDecommissionUTRN() {
        return DecommissionUTRN;
    }

    public void setDecommissionUTRN(String DecommissionUTRN) {
        this.DecommissionUTRN = DecommissionUTRN;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

    public String getTokenSendDateTime() {
        return TokenSendDateTime;
    }

    public void setTokenSendDateTime(String TokenSendDateTime) {
        this.TokenSendDateTime = TokenSendDateTime;
    }

    public String getSettlementUTRN() {
        return SettlementUTRN;
    }

    public void setSettlementUTRN(String SettlementUTRN) {
        this.SettlementUTRN = SettlementUTRN;
    }

    public String getReadDateTime() {
        return ReadDateTime;
    }

    public void setReadDateTime(String ReadDateTime) {
        this.ReadDateTime = ReadDateTime;
    }

    public long getJobStatus() {
        return JobStatus;
    }

    public void setJobStatus(long JobStatus) {
        this.JobStatus = JobStatus;
    }

    public int getMeterRemovalState() {
        return MeterRemovalState;
    }

    public void setMeterRemovalState(int MeterRemovalState) {
        this.MeterRemovalState = MeterRemovalState;
    }

    public String getLastModifiedServerDate() {
        return LastModifiedServerDate;
    }

    public void setLastModifiedServerDate(String LastModifiedServerDate) {
        this.LastModifiedServerDate = LastModifiedServerDate;
    }

    public int getSettlementTokenSyncStatus() {
        return SettlementTokenSyncStatus;
    }

    public void setSettlementTokenSyncStatus(int SettlementTokenSyncStatus) {
        this.SettlementTokenSyncStatus = SettlementTokenSyncStatus;
    }

    public long getLocalId() {
        return LocalId;
    }

    public void setLocalId(long LocalId) {
        this.LocalId = LocalId;
    }
}
