/*
 * Holds one installer meter-reading record as a plain row object. It holds the owning registration
 * id, a meter serial number, several token strings, the month, reading type and date, and a sync
 * status with a reason. Getters and setters pass values through unchanged, and every field except
 * the two ids is text.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

/**
 * Row of INSTALLER_METER_READING_TABLE, mapped by InstallerMeterReadingTableDao.
 * LocalId is the primary key (column _id).
 */
public class InstallerMeterReadingTable {
    /**
     * Boxed Long key, unlike the primitive keys of the other installer rows, so it can be null on
     * a row that has not been given an id yet.
     */
    private Long LocalId;
    /**
     * Primitive long, so it reads 0 rather than null when never set.
     */
    private long AppRegistrationId;
    private String MeterSerialNumber;
    private String ABCToken;
    private String Month;
    /**
     * Status and reason are free text; which values count as synced is decided outside this class.
     */
    private String SyncStatus;
    private String Reason;
    private String ReadingType;
    /**
     * Month and ReadingDate are strings, so ordering or comparing them depends on the text format
     * the caller chose.
     */
    private String ReadingDate;
    private String SettlementToken;
    private String RefundToken;

    public InstallerMeterReadingTable() {
    }

    /**
     * Takes fields in declaration order. Most are Strings, so swapping two, such as
     * SettlementToken and RefundToken, compiles and stores each in the other's place.
     */
    public InstallerMeterReadingTable(Long LocalId, long AppRegistrationId, String MeterSerialNumber, String ABCToken, String Month, String SyncStatus, String Reason, String ReadingType, String ReadingDate, String SettlementToken, String RefundToken) {
        this.LocalId = LocalId;
        this.AppRegistrationId = AppRegistrationId;
        this.MeterSerialNumber = MeterSerialNumber;
        this.ABCToken = ABCToken;
        this.Month = Month;
        this.SyncStatus = SyncStatus;
        this.Reason = Reason;
        this.ReadingType = ReadingType;
        this.ReadingDate = ReadingDate;
        this.SettlementToken = SettlementToken;
        this.RefundToken = RefundToken;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getMeterSerialNumber() {
        return MeterSerialNumber;
    }

    public void setMeterSerialNumber(String MeterSerialNumber) {
        this.MeterSerialNumber = MeterSerialNumber;
    }

    public String getABCToken() {
        return ABCToken;
    }

    public void setABCToken(String ABCToken) {
        this.ABCToken = ABCToken;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String Month) {
        this.Month = Month;
    }

    public String getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(String SyncStatus) {
        this.SyncStatus = SyncStatus;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String Reason) {
        this.Reason = Reason;
    }

    public String getReadingType() {
        return ReadingType;
    }

    public void setReadingType(String ReadingType) {
        this.ReadingType = ReadingType;
    }

    public String getReadingDate() {
        return ReadingDate;
    }

    public void setReadingDate(String ReadingDate) {
        this.ReadingDate = ReadingDate;
    }

    public String getSettlementToken() {
        return SettlementToken;
    }

    public void setSettlementToken(String SettlementToken) {
        this.SettlementToken = SettlementToken;
    }

    public String getRefundToken() {
        return RefundToken;
    }

    public void setRefundToken(String RefundToken) {
        this.RefundToken = RefundToken;
    }
}
