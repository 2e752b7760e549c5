/*
 * Read-only record of one consumer's meter account as the server sends it. It holds name and
 * contact fields, meter and service point numbers, a Bluetooth key, an enabled flag, two dates, a
 * low-credit threshold and vend amount limits, plus protocol, connection and supply enums. The
 * class has only getters and no constructor, so its values come from deserialization alone.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MobileConsumerInfo {
    @Expose
    private String BLEKey;
    @Expose
    private String EmailId;
    @Expose
    private String FirstName;
    @Expose
    private boolean IsConsumerEnabled;
    @Expose
    private String LastName;
    @Expose
    private String MeterNo;
    @Expose
    private String ServicePointNo;
    @Expose
    private String Title;
    @Expose
    private Date TempConnectionEndDate;
    private Date InstallationDate;
    /**
     * A missing key leaves 0.0 here, just as a missing IsConsumerEnabled leaves false.
     */
    @Expose
    private double LowCreditAlarmThreshold;
    @Expose
    private NumericParameter VendAmountLimits;
    /**
     * Gson maps each enum by constant name, and a value that matches no constant deserializes to
     * null, so these getters can return null.
     */
    @Expose
    private ApiEnums.BluetoothProtocol BluetoothProtocol;
    @Expose
    private ApiEnums.ConnectionMode ConnectionMode;
    @Expose
    private ApiEnums.ConnectionStatus ConnectionStatus;
    @Expose
    private ApiEnums.MeterProtocol MeterProtocol;
    @Expose
    private ApiEnums.SupplyType SupplyType;

    public String getBLEKey() {
        return BLEKey;
    }

    public ApiEnums.BluetoothProtocol getBluetoothProtocol() {
        return BluetoothProtocol;
    }

    public ApiEnums.ConnectionMode getConnectionMode() {
        return ConnectionMode;
    }

    public ApiEnums.ConnectionStatus getConnectionStatus() {
        return ConnectionStatus;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public Date getInstallationDate() {
        return InstallationDate;
    }

    public boolean getIsConsumerEnabled() {
        return IsConsumerEnabled;
    }

    public String getLastName() {
        return LastName;
    }

    public double getLowCreditAlarmThreshold() {
        return LowCreditAlarmThreshold;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public ApiEnums.MeterProtocol getMeterProtocol() {
        return MeterProtocol;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public ApiEnums.SupplyType getSupplyType() {
        return SupplyType;
    }

    public Date getTempConnectionEndDate() {
        return TempConnectionEndDate;
    }

    public String getTitle() {
        return Title;
    }

    public NumericParameter getVendAmountLimits() {
        return VendAmountLimits;
    }
}
