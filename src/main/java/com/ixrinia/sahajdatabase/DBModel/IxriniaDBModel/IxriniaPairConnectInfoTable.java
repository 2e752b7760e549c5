/*
 * Holds one row of the IXRINIA_PAIR_CONNECT_INFO_TABLE table, with a Bluetooth device address, a
 * connected device name, a meter serial number and a Long row id, and exposes them through getters
 * and setters for IxriniaPairConnectInfoTableDao.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

public class IxriniaPairConnectInfoTable {
    private String bluetoothDeviceAddress;
    private String connectedDeviceName;
    private String connectedMeterSerialNumber;
    /**
     * Stays null until a value is set or the DAO stores the generated row id after an insert.
     */
    private Long PairConnectInfoTableId;

    public IxriniaPairConnectInfoTable() {
    }

    /**
     * Arguments follow column order (id, address, serial number, device name), not field order,
     * and readEntity in the DAO relies on that order.
     */
    public IxriniaPairConnectInfoTable(Long PairConnectInfoTableId, String bluetoothDeviceAddress,
                                     String connectedMeterSerialNumber, String connectedDeviceName) {
        this.PairConnectInfoTableId = PairConnectInfoTableId;
        this.bluetoothDeviceAddress = bluetoothDeviceAddress;
        this.connectedMeterSerialNumber = connectedMeterSerialNumber;
        this.connectedDeviceName = connectedDeviceName;
    }

    public String getBluetoothDeviceAddress() {
        return bluetoothDeviceAddress;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    public String getConnectedMeterSerialNumber() {
        return connectedMeterSerialNumber;
    }

    public Long getPairConnectInfoTableId() {
        return this.PairConnectInfoTableId;
    }

    public void setBluetoothDeviceAddress(String bluetoothDeviceAddress) {
        this.bluetoothDeviceAddress = bluetoothDeviceAddress;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }

    public void setConnectedMeterSerialNumber(String connectedMeterSerialNumber) {
        this.connectedMeterSerialNumber = connectedMeterSerialNumber;
    }

    public void setPairConnectInfoTableId(Long PairConnectInfoTableId) {
        this.PairConnectInfoTableId = PairConnectInfoTableId;
    }
}
