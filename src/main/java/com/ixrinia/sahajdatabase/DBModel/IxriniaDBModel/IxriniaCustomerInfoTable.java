/*
 * Holds one customer record as plain fields, which IxriniaCustomerInfoTableDao moves in and out of
 * the database. Reading a row goes through the all-arguments constructor in column order.
 * Reloading an existing object and assigning the key after an insert both go through the setters.
 * Values stay strings even where they look numeric, such as the balance and the currency
 * multiplier. Only the four int and boolean fields are primitives, and the table declares those
 * NOT NULL.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * The registered customer of the single-meter screens (one row). Most text fields are stored encrypted.
 */
public class IxriniaCustomerInfoTable {
    /**
     * Primary key, mapped to the "_id" column. It stays null on a new object so the insert lets
     * SQLite assign a row id, which updateKeyAfterInsert then writes back here.
     */
    private Long CustomerInfoTableId;
    private String userName;
    private String userMobileNumber;
    private String userEmailId;
    /**
     * Kept as a plain string like every other text field. The DAO binds it unchanged, and when it
     * is null it binds nothing, so the column is left NULL.
     */
    private String password;
    private String appId;
    private String appVersion;
    private String serverURL;
    private String utilityName;
    private String utilityRefNumber;
    private String siteId;
    private String connectionNumber;
    private String connectionDesc;
    private String meterNumber;
    private String paymentcardId;
    private String pgDetails;
    /**
     * Stored as text, so a caller doing arithmetic must parse it and handle a null or non-numeric
     * value itself. The same holds for accountBalance.
     */
    private String currencyMultiplier;
    private String currencyDescription;
    private String accountBalance;
    private String featureFlag;
    private String bluetoothFlag;
    private String dynamicMenuString;
    private String connectedDeviceName;
    /**
     * An int rather than a boolean. The DAO writes it as-is into a NOT NULL INTEGER column, so any
     * value, not just 0 or 1, round-trips unchanged.
     */
    private int isDGSupport;
    /**
     * Together with maxAppId, this defaults to 0 on a new object and is written on every insert or
     * update, even if never set.
     */
    private int minAppId;
    private int maxAppId;
    /**
     * Stored as 1 or 0 and read back as true for any non-zero value.
     */
    private boolean doNotShowMsg;

    /**
     * Leaves the key and every string null, and the primitives at 0 and false. An object built
     * this way and then inserted gets a fresh row id.
     */
    public IxriniaCustomerInfoTable() {
    }

    /**
     * Parameter order matches column order 0 to 26, which readEntity relies on when it passes
     * cursor values by position. Most parameters are Strings, so reordering them would still
     * compile but would silently swap fields.
     */
    public IxriniaCustomerInfoTable(Long CustomerInfoTableId, String userName, String userMobileNumber, String userEmailId, String password, String appId, String appVersion, String serverURL, String utilityName, String utilityRefNumber, String siteId, String connectionNumber, String connectionDesc, String meterNumber, String paymentcardId, String pgDetails, String currencyMultiplier, String currencyDescription, String accountBalance, String featureFlag, String bluetoothFlag, String dynamicMenuString, String connectedDeviceName, int isDGSupport, int minAppId, int maxAppId, boolean doNotShowMsg) {
        this.CustomerInfoTableId = CustomerInfoTableId;
        this.userName = userName;
        this.userMobileNumber = userMobileNumber;
        this.userEmailId = userEmailId;
        this.password = password;
        this.appId = appId;
        this.appVersion = appVersion;
        this.serverURL = serverURL;
        this.utilityName = utilityName;
        this.utilityRefNumber = utilityRefNumber;
        this.siteId = siteId;
        this.connectionNumber = connectionNumber;
        this.connectionDesc = connectionDesc;
        this.meterNumber = meterNumber;
        this.paymentcardId = paymentcardId;
        this.pgDetails = pgDetails;
        this.currencyMultiplier = currencyMultiplier;
        this.currencyDescription = currencyDescription;
        this.accountBalance = accountBalance;
        this.featureFlag = featureFlag;
        this.bluetoothFlag = bluetoothFlag;
        this.dynamicMenuString = dynamicMenuString;
        this.connectedDeviceName = connectedDeviceName;
        this.isDGSupport = isDGSupport;
        this.minAppId = minAppId;
        this.maxAppId = maxAppId;
        this.doNotShowMsg = doNotShowMsg;
    }

    /**
     * getKey and hasKey in the DAO read this to decide whether the object already has a row.
     */
    public Long getCustomerInfoTableId() {
        return CustomerInfoTableId;
    }

    /**
     * The DAO calls this after an insert with the new row id. Setting it by hand to another row's
     * id makes later updates of this object overwrite that row.
     */
    public void setCustomerInfoTableId(Long CustomerInfoTableId) {
        this.CustomerInfoTableId = CustomerInfoTableId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMobileNumber() {
        return userMobileNumber;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
    }

    public String getUserEmailId() {
        return userEmailId;
    }

    public void setUserEmailId(String userEmailId) {
        this.userEmailId = userEmailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getUtilityName() {
        return utilityName;
    }

    public void setUtilityName(String utilityName) {
        this.utilityName = utilityName;
    }

    public String getUtilityRefNumber() {
        return utilityRefNumber;
    }

    public void setUtilityRefNumber(String utilityRefNumber) {
        this.utilityRefNumber = utilityRefNumber;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getConnectionNumber() {
        return connectionNumber;
    }

    public void setConnectionNumber(String connectionNumber) {
        this.connectionNumber = connectionNumber;
    }

    public String getConnectionDesc() {
        return connectionDesc;
    }

    public void setConnectionDesc(String connectionDesc) {
        this.connectionDesc = connectionDesc;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public String getPaymentcardId() {
        return paymentcardId;
    }

    public void setPaymentcardId(String paymentcardId) {
        this.paymentcardId = paymentcardId;
    }

    public String getPgDetails() {
        return pgDetails;
    }

    public void setPgDetails(String pgDetails) {
        this.pgDetails = pgDetails;
    }

    public String getCurrencyMultiplier() {
        return currencyMultiplier;
    }

    public void setCurrencyMultiplier(String currencyMultiplier) {
        this.currencyMultiplier = currencyMultiplier;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getFeatureFlag() {
        return featureFlag;
    }

    public void setFeatureFlag(String featureFlag) {
        this.featureFlag = featureFlag;
    }

    public String getBluetoothFlag() {
        return bluetoothFlag;
    }

    public void setBluetoothFlag(String bluetoothFlag) {
        this.bluetoothFlag = bluetoothFlag;
    }

    public String getDynamicMenuString() {
        return dynamicMenuString;
    }

    public void setDynamicMenuString(String dynamicMenuString) {
        this.dynamicMenuString = dynamicMenuString;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }

    public int getIsDGSupport() {
        return isDGSupport;
    }

    public void setIsDGSupport(int isDGSupport) {
        this.isDGSupport = isDGSupport;
    }

    public int getMinAppId() {
        return minAppId;
    }

    public void setMinAppId(int minAppId) {
        this.minAppId = minAppId;
    }

    public int getMaxAppId() {
        return maxAppId;
    }

    public void setMaxAppId(int maxAppId) {
        this.maxAppId = maxAppId;
    }

    /**
     * Uses a get prefix instead of is. The DAO calls this name when it binds the flag as 1L or 0L.
     */
    public boolean getDoNotShowMsg() {
        return doNotShowMsg;
    }

    public void setDoNotShowMsg(boolean doNotShowMsg) {
        this.doNotShowMsg = doNotShowMsg;
    }
}
