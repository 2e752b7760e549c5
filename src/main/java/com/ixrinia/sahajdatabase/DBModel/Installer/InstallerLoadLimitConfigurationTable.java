/*
 * Holds one row of the load-limit configuration table as plain fields with getters and setters.
 * InstallerLoadLimitConfigurationTableDao reads these objects from the database and writes them
 * back.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

public class InstallerLoadLimitConfigurationTable {

    private long AppRegistrationId;

    private String MeterNo;

    /**
     * Boxed so it can be null before the first insert, after which the DAO stores the new row id
     * here.
     */
    private Long LocalId;

    private String GeneralInfo;

    public InstallerLoadLimitConfigurationTable(long AppRegistrationId, String MeterNo, Long LocalId,
                                                String GeneralInfo) {
        this.AppRegistrationId = AppRegistrationId;
        this.MeterNo = MeterNo;
        this.LocalId = LocalId;
        this.GeneralInfo = GeneralInfo;
    }

    public InstallerLoadLimitConfigurationTable() {
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getGeneralInfo() {
        return this.GeneralInfo;
    }

    public void setGeneralInfo(String GeneralInfo) {
        this.GeneralInfo = GeneralInfo;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }
}
