/*
 * Plain holder for one row: a primitive long registration id, an int communication mode and three
 * nullable strings, with no checks on any value.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * The meter last connected for one registration, one row per AppRegistrationId (column _id).
 */
public class MeterConnectionInfoTable {
    /**
     * A primitive, so it is 0 until set. The DAO always writes it as the row id, so an unset value
     * ends up as row 0.
     */
    private long AppRegistrationId;
    /**
     * Defaults to 0 and is always written, since its column is NOT NULL.
     */
    private int CommunicationMode;
    /**
     * A null value leaves DEVICE_MAC_ID as NULL in the row; the same holds for the other two
     * strings.
     */
    private String DeviceMacID;
    private String DeviceName;
    private String MeterSerialNumber;

    public MeterConnectionInfoTable() {
    }

    public MeterConnectionInfoTable(long AppRegistrationId, int CommunicationMode, String DeviceMacID, String DeviceName, String MeterSerialNumber) {
        this.AppRegistrationId = AppRegistrationId;
        this.CommunicationMode = CommunicationMode;
        this.DeviceMacID = DeviceMacID;
        this.DeviceName = DeviceName;
        this.MeterSerialNumber = MeterSerialNumber;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public int getCommunicationMode() {
        return CommunicationMode;
    }

    public void setCommunicationMode(int CommunicationMode) {
        this.CommunicationMode = CommunicationMode;
    }

    public String getDeviceMacID() {
        return DeviceMacID;
    }

    public void setDeviceMacID(String DeviceMacID) {
        this.DeviceMacID = DeviceMacID;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public String getMeterSerialNumber() {
        return MeterSerialNumber;
    }

    public void setMeterSerialNumber(String MeterSerialNumber) {
        this.MeterSerialNumber = MeterSerialNumber;
    }
}
