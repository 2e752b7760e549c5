/*
 * Plain data holder for one settings row: a nullable Long id, five String settings and a boolean
 * autoSyncFlag, each with a direct getter and setter. Values are stored as given; none of the
 * String settings is parsed or range-checked here.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * Settings of the single-meter screens (one row).
 */
public class IxriniaSettingsTable {
    /**
     * Null until IxriniaSettingsTableDao writes back the generated row id after an insert; while
     * null, that DAO's hasKey returns false.
     */
    private Long SettingsTableId;
    private String theme;
    private String lowCreditLimit;
    private String tokenServiceTimer;
    private String abcServiceTimer;
    private String autoBluetoothState;
    /**
     * Primitive boolean, false after the no-arg constructor; IxriniaSettingsTableDao stores it as
     * 1 or 0.
     */
    private boolean autoSyncFlag;

    public IxriniaSettingsTable() {
    }

    /**
     * The parameter order matches columns 0 to 6, the order IxriniaSettingsTableDao.readEntity
     * passes them in.
     */
    public IxriniaSettingsTable(Long SettingsTableId, String theme, String lowCreditLimit, String tokenServiceTimer, String abcServiceTimer, String autoBluetoothState, boolean autoSyncFlag) {
        this.SettingsTableId = SettingsTableId;
        this.theme = theme;
        this.lowCreditLimit = lowCreditLimit;
        this.tokenServiceTimer = tokenServiceTimer;
        this.abcServiceTimer = abcServiceTimer;
        this.autoBluetoothState = autoBluetoothState;
        this.autoSyncFlag = autoSyncFlag;
    }

    public Long getSettingsTableId() {
        return SettingsTableId;
    }

    public void setSettingsTableId(Long SettingsTableId) {
        this.SettingsTableId = SettingsTableId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getLowCreditLimit() {
        return lowCreditLimit;
    }

    public void setLowCreditLimit(String lowCreditLimit) {
        this.lowCreditLimit = lowCreditLimit;
    }

    public String getTokenServiceTimer() {
        return tokenServiceTimer;
    }

    public void setTokenServiceTimer(String tokenServiceTimer) {
        this.tokenServiceTimer = tokenServiceTimer;
    }

    public String getAbcServiceTimer() {
        return abcServiceTimer;
    }

    public void setAbcServiceTimer(String abcServiceTimer) {
        this.abcServiceTimer = abcServiceTimer;
    }

    public String getAutoBluetoothState() {
        return autoBluetoothState;
    }

    public void setAutoBluetoothState(String autoBluetoothState) {
        this.autoBluetoothState = autoBluetoothState;
    }

    public boolean getAutoSyncFlag() {
        return autoSyncFlag;
    }

    public void setAutoSyncFlag(boolean autoSyncFlag) {
        this.autoSyncFlag = autoSyncFlag;
    }
}
