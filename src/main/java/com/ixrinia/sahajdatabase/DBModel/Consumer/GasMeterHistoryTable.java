/*
 * Plain holder for one stored meter snapshot: local key, registration ID, meter serial number, a
 * history index, the snapshot time, the Data string and a sync flag. The class only stores and
 * returns values; it never encrypts Data or changes SyncStatus by itself.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * One historical (billing) snapshot of a gas meter. Data holds the encrypted snapshot JSON;
 * SyncStatus tells whether it has been sent to the server. LocalId is the row key (column _id).
 */
public class GasMeterHistoryTable {
    /**
     * Boxed Long, so it can be null for an object that has no stored key yet, unlike the primitive
     * AppRegistrationId.
     */
    private Long LocalId;
    private long AppRegistrationId;
    private String MeterSerialNumber;
    private int HistoryIndex;
    /**
     * The getter and setter pass the Date reference itself, so changing the returned Date also
     * changes this object's snapshot time.
     */
    private java.util.Date SnapshotTime;
    private String Data;
    private boolean SyncStatus;

    public GasMeterHistoryTable() {
    }

    /**
     * Arguments follow field order; a null SnapshotTime or Data is kept as null.
     */
    public GasMeterHistoryTable(Long LocalId, long AppRegistrationId, String MeterSerialNumber, int HistoryIndex, java.util.Date SnapshotTime, String Data, boolean SyncStatus) {
        this.LocalId = LocalId;
        this.AppRegistrationId = AppRegistrationId;
        this.MeterSerialNumber = MeterSerialNumber;
        this.HistoryIndex = HistoryIndex;
        this.SnapshotTime = SnapshotTime;
        this.Data = Data;
        this.SyncStatus = SyncStatus;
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

    public int getHistoryIndex() {
        return HistoryIndex;
    }

    public void setHistoryIndex(int HistoryIndex) {
        this.HistoryIndex = HistoryIndex;
    }

    public java.util.Date getSnapshotTime() {
        return SnapshotTime;
    }

    public void setSnapshotTime(java.util.Date SnapshotTime) {
        this.SnapshotTime = SnapshotTime;
    }

    public String getData() {
        return Data;
    }

    public void setData(String Data) {
        this.Data = Data;
    }

    /**
     * Named getSyncStatus rather than isSyncStatus; the no-arg constructor leaves the flag false.
     */
    public boolean getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(boolean SyncStatus) {
        this.SyncStatus = SyncStatus;
    }
}
