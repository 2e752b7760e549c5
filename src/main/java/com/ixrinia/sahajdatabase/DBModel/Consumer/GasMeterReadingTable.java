/*
 * Holds one row of GAS_METER_READING_TABLE for GasMeterReadingTableDao, which fills it through the
 * full constructor or the setters and reads it back through the getters. It does no checks of its
 * own.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * One gas meter reading: encrypted device information and current snapshot JSON, with the time it
 * was stored and whether (and when) it was synced. LocalId is the row key (column _id).
 */
public class GasMeterReadingTable {
    /**
     * Null until an id is set. After an insert, the DAO writes the row id SQLite assigned here.
     */
    private Long LocalId;
    /**
     * Primitive, so it can never be null, matching its NOT NULL column. An object built with the
     * empty constructor holds 0.
     */
    private long AppRegistrationId;
    private String MeterSerialNo;
    private String DeviceInformation;
    /**
     * Stored as milliseconds since the epoch, and null is kept as SQL NULL.
     */
    private java.util.Date DeviceInformationTimestamp;
    private String CurrentSnapshot;
    private java.util.Date CurrentSnapshotTimestamp;
    /**
     * Defaults to false and is saved as 1 or 0.
     */
    private boolean IsCurrentSnapshotSynced;
    private java.util.Date CurrentSnapshotSyncTimestamp;

    /**
     * Used when fields are filled through setters. References start null, numbers at 0 and the
     * flag at false.
     */
    public GasMeterReadingTable() {
    }

    /**
     * Parameter order matches column order 0 to 8 as passed by GasMeterReadingTableDao.readEntity.
     * The three Date parameters could be swapped without a compile error and would then load into
     * the wrong fields.
     */
    public GasMeterReadingTable(Long LocalId, long AppRegistrationId, String MeterSerialNo, String DeviceInformation, java.util.Date DeviceInformationTimestamp, String CurrentSnapshot, java.util.Date CurrentSnapshotTimestamp, boolean IsCurrentSnapshotSynced, java.util.Date CurrentSnapshotSyncTimestamp) {
        this.LocalId = LocalId;
        this.AppRegistrationId = AppRegistrationId;
        this.MeterSerialNo = MeterSerialNo;
        this.DeviceInformation = DeviceInformation;
        this.DeviceInformationTimestamp = DeviceInformationTimestamp;
        this.CurrentSnapshot = CurrentSnapshot;
        this.CurrentSnapshotTimestamp = CurrentSnapshotTimestamp;
        this.IsCurrentSnapshotSynced = IsCurrentSnapshotSynced;
        this.CurrentSnapshotSyncTimestamp = CurrentSnapshotSyncTimestamp;
    }

    public Long getLocalId() {
        return LocalId;
    }

    /**
     * Giving a loaded entity a different id makes the next update address the row with that id.
     */
    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public void setMeterSerialNo(String MeterSerialNo) {
        this.MeterSerialNo = MeterSerialNo;
    }

    public String getDeviceInformation() {
        return DeviceInformation;
    }

    public void setDeviceInformation(String DeviceInformation) {
        this.DeviceInformation = DeviceInformation;
    }

    public java.util.Date getDeviceInformationTimestamp() {
        return DeviceInformationTimestamp;
    }

    public void setDeviceInformationTimestamp(java.util.Date DeviceInformationTimestamp) {
        this.DeviceInformationTimestamp = DeviceInformationTimestamp;
    }

    public String getCurrentSnapshot() {
        return CurrentSnapshot;
    }

    public void setCurrentSnapshot(String CurrentSnapshot) {
        this.CurrentSnapshot = CurrentSnapshot;
    }

    public java.util.Date getCurrentSnapshotTimestamp() {
        return CurrentSnapshotTimestamp;
    }

    public void setCurrentSnapshotTimestamp(java.util.Date CurrentSnapshotTimestamp) {
        this.CurrentSnapshotTimestamp = CurrentSnapshotTimestamp;
    }

    public boolean getIsCurrentSnapshotSynced() {
        return IsCurrentSnapshotSynced;
    }

    public void setIsCurrentSnapshotSynced(boolean IsCurrentSnapshotSynced) {
        this.IsCurrentSnapshotSynced = IsCurrentSnapshotSynced;
    }

    public java.util.Date getCurrentSnapshotSyncTimestamp() {
        return CurrentSnapshotSyncTimestamp;
    }

    public void setCurrentSnapshotSyncTimestamp(java.util.Date CurrentSnapshotSyncTimestamp) {
        this.CurrentSnapshotSyncTimestamp = CurrentSnapshotSyncTimestamp;
    }
}
