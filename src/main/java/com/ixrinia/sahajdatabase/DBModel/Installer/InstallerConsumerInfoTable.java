/*
 * Carries a consumer record for the installer side as a mutable object: registration and service
 * point identifiers, supply type, the connected device's name and address with a BLE key, meter
 * protocol, meter number and currency, current and previous account balances, and timestamps and
 * status codes kept as strings or numbers. It is filled either through the full constructor or
 * field by field through setters, and it does no validation or conversion. LocalId, MeterStatus
 * and WanStatus are boxed and can be null, while the primitive fields always hold a value,
 * defaulting to 0 or false.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

public class InstallerConsumerInfoTable {
    private long AppRegistrationId;

    private String ServicePointNumber;

    private int SupplyType;

    private String ConnectedDeviceName;

    private String ConnectedDeviceAddress;

    private String BleKey;

    /**
     * Kept as an int rather than a boolean, so any integer can be stored; nothing here gives
     * meaning to particular values.
     */
    private int IsDGSupport;

    private int MeterProtocol;


    /**
     * Both balances are strings, so no arithmetic or numeric check happens here; comparing
     * AccountBalance with PreviousAccountBalance means the caller must parse them first.
     */
    private String AccountBalance;
    private String AccountBalanceUpdatedOn;
    private String MeterNo;
    /**
     * Boxed Long, so unlike AppRegistrationId it can be null, and null is its value after the
     * no-argument constructor.
     */
    private Long LocalId;
    private String PreviousAccountBalance;
    private  int BluetoothProtocol;
    /**
     * MeterStatus and WanStatus are Integer and may be null; unboxing a null from their getters
     * into an int throws NullPointerException.
     */
    private Integer MeterStatus;
    private boolean IsMeterInfoCalled;
    private String DetailsFetchedOn;
    private String MeterCurrency;
    private Integer WanStatus;

    /**
     * Leaves the primitives at 0 or false and every String and boxed field null.
     */
    public InstallerConsumerInfoTable() {
    }

    /**
     * Parameter order differs from field order: isMeterInfoCalled comes before meterStatus.
     * Positional callers must follow this list, for example passing bluetoothProtocol 2, then
     * true, then meterStatus 5.
     */
    public InstallerConsumerInfoTable(long appRegistrationId, String servicePointNumber, int supplyType, String connectedDeviceName, String connectedDeviceAddress, String bleKey, int isDGSupport, int meterProtocol, String accountBalance, String accountBalanceUpdatedOn, String meterNo, Long localId, String previousAccountBalance, int bluetoothProtocol, boolean isMeterInfoCalled, Integer meterStatus, String detailsFetchedOn, String meterCurrency, Integer wanStatus) {
        AppRegistrationId = appRegistrationId;
        ServicePointNumber = servicePointNumber;
        SupplyType = supplyType;
        ConnectedDeviceName = connectedDeviceName;
        ConnectedDeviceAddress = connectedDeviceAddress;
        BleKey = bleKey;
        IsDGSupport = isDGSupport;
        MeterProtocol = meterProtocol;
        AccountBalance = accountBalance;
        AccountBalanceUpdatedOn = accountBalanceUpdatedOn;
        MeterNo = meterNo;
        LocalId = localId;
        PreviousAccountBalance = previousAccountBalance;
        BluetoothProtocol = bluetoothProtocol;
        IsMeterInfoCalled = isMeterInfoCalled;
        MeterStatus = meterStatus;
        DetailsFetchedOn = detailsFetchedOn;
        MeterCurrency = meterCurrency;
        WanStatus = wanStatus;
    }

    /**
     * Accessors are grouped alphabetically by field rather than in declaration order; each setter
     * needs the this prefix because its parameter shares the field's name.
     */
    public String getAccountBalance() {
        return this.AccountBalance;
    }

    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public String getAccountBalanceUpdatedOn() {
        return this.AccountBalanceUpdatedOn;
    }

    public void setAccountBalanceUpdatedOn(String AccountBalanceUpdatedOn) {
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getBleKey() {
        return this.BleKey;
    }

    public void setBleKey(String BleKey) {
        this.BleKey = BleKey;
    }

    public int getBluetoothProtocol() {
        return this.BluetoothProtocol;
    }

    public void setBluetoothProtocol(int BluetoothProtocol) {
        this.BluetoothProtocol = BluetoothProtocol;
    }

    public String getConnectedDeviceAddress() {
        return this.ConnectedDeviceAddress;
    }

    public void setConnectedDeviceAddress(String ConnectedDeviceAddress) {
        this.ConnectedDeviceAddress = ConnectedDeviceAddress;
    }

    public String getConnectedDeviceName() {
        return this.ConnectedDeviceName;
    }

    public void setConnectedDeviceName(String ConnectedDeviceName) {
        this.ConnectedDeviceName = ConnectedDeviceName;
    }

    public String getDetailsFetchedOn() {
        return this.DetailsFetchedOn;
    }

    public void setDetailsFetchedOn(String DetailsFetchedOn) {
        this.DetailsFetchedOn = DetailsFetchedOn;
    }

    public int getIsDGSupport() {
        return this.IsDGSupport;
    }

    public void setIsDGSupport(int IsDGSupport) {
        this.IsDGSupport = IsDGSupport;
    }

    public boolean getIsMeterInfoCalled() {
        return this.IsMeterInfoCalled;
    }

    public void setIsMeterInfoCalled(boolean IsMeterInfoCalled) {
        this.IsMeterInfoCalled = IsMeterInfoCalled;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public String getMeterCurrency() {
        return this.MeterCurrency;
    }

    public void setMeterCurrency(String MeterCurrency) {
        this.MeterCurrency = MeterCurrency;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public int getMeterProtocol() {
        return this.MeterProtocol;
    }

    public void setMeterProtocol(int MeterProtocol) {
        this.MeterProtocol = MeterProtocol;
    }

    public Integer getMeterStatus() {
        return this.MeterStatus;
    }

    public void setMeterStatus(Integer MeterStatus) {
        this.MeterStatus = MeterStatus;
    }

    public String getPreviousAccountBalance() {
        return this.PreviousAccountBalance;
    }

    public void setPreviousAccountBalance(String PreviousAccountBalance) {
        this.PreviousAccountBalance = PreviousAccountBalance;
    }

    public String getServicePointNumber() {
        return this.ServicePointNumber;
    }

    public void setServicePointNumber(String ServicePointNumber) {
        this.ServicePointNumber = ServicePointNumber;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public Integer getWanStatus() {
        return this.WanStatus;
    }

    public void setWanStatus(Integer WanStatus) {
        this.WanStatus = WanStatus;
    }

}
