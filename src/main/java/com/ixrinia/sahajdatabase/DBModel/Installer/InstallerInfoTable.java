/*
 * Holds the stored profile of one installer record as a plain row object. It covers identity and
 * session strings, contact details, the supplier's names, captions, formats, currency symbols and
 * contact points, a connected device, an account balance, a logo image, a status-check date and
 * several flags. There is no logic: each getter returns its field as stored and each setter
 * replaces it unchecked. Most values are text, so any numbers, dates or lists inside them are
 * parsed by whoever reads them.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

/**
 * Row of INSTALLER_INFO_TABLE, mapped by InstallerInfoTableDao.
 * AppRegistrationId is the primary key (column _id).
 */
public class InstallerInfoTable {
    /**
     * Primitive long key: a row made with the no-argument constructor carries 0 here until set,
     * and it can never be null.
     */
    private long AppRegistrationId;
    private String UserID;
    private String Session;
    private String InstallerName;
    private String PhoneNo;
    private String CountryCode;
    /**
     * Kept as free text rather than an enum or flag, so any status value the caller writes is
     * stored as is.
     */
    private String AuthenticationStatus;
    private String SupplierName;
    private String SupplierShortName;
    private String SupplierLogoURL;
    /**
     * Stored as text; nothing here converts it, so a caller that computes with it must parse it
     * and handle null or non-numeric content.
     */
    private String CurrencyMultiplier;
    private String HighCurrencySymbol;
    /**
     * An int rather than a boolean, unlike the Is... flags further down. This class defines no
     * meaning for its values, so any integer is kept.
     */
    private int IsDGSupport;
    private String Captions;
    private String MeterNo;
    /**
     * The balance and its update time are both plain strings; no number or date parsing is done,
     * and either may be null.
     */
    private String AccountBalance;
    private String AccountBalanceUpdatedOn;
    private String ConnectedDeviceName;
    private String ConnectedDeviceMacID;
    private String MenuString;
    /**
     * Primitive long, so it reads 0 when never set rather than null.
     */
    private long AppRequestId;
    /**
     * The array is stored by reference: the constructor and setter keep the caller's array and the
     * getter hands back that same array. Writing into it after the call therefore changes this
     * row's image too. Null is accepted.
     */
    private byte[] ImageData;
    /**
     * Primitive int that defaults to 0; which values are valid is not checked here, nor is any
     * link to the three caption strings that follow.
     */
    private int SupportedSupplyType;
    private String ElectricityCaption;
    private String GasCaption;
    private String HeatCaption;
    /**
     * The only Date field, held by reference like ImageData, so mutating the Date object a caller
     * passed in also changes the stored value. It is null when never set.
     */
    private java.util.Date LastCheckStatusDate;
    /**
     * Format strings are stored unchecked, so a malformed pattern shows up only when some caller
     * applies it.
     */
    private String SupplierDateFormat;
    private String SupplierDateTimeFormat;
    private String SupplierHelplineNo;
    private String SupplierSupportEmail;
    private String SupplierSortCode;
    /**
     * Primitive boolean, so a row where this was never set reads false.
     */
    private boolean IsAccountExpired;
    private String HighCurrencyDescription;
    private String LowCurrencyDescription;
    private String LowCurrencySymbol;
    /**
     * Raw comma-separated text that the class never splits, so an empty string and null stay
     * distinct for callers.
     */
    private String RefundPaymentModeCsv;
    private String ApiUrl;
    /**
     * These two flags default to false, and the wait period below defaults to 0, on an empty row;
     * no unit for the wait period is fixed by this class.
     */
    private boolean IsAllowedSwitchAntenna;
    private boolean IsAllowedForceNoWanInstallation;
    private int NoWanReInstallationWaitPeriod;

    /**
     * Leaves every reference field null and every primitive at 0 or false; callers fill the row
     * through the setters.
     */
    public InstallerInfoTable() {
    }

    /**
     * Takes all 41 fields in declaration order. Long runs of String parameters mean a misplaced
     * argument still compiles: swapping PhoneNo and CountryCode stores each in the other's field
     * with no error.
     */
    public InstallerInfoTable(long AppRegistrationId, String UserID, String Session, String InstallerName, String PhoneNo, String CountryCode, String AuthenticationStatus, String SupplierName, String SupplierShortName, String SupplierLogoURL, String CurrencyMultiplier, String HighCurrencySymbol, int IsDGSupport, String Captions, String MeterNo, String AccountBalance, String AccountBalanceUpdatedOn, String ConnectedDeviceName, String ConnectedDeviceMacID, String MenuString, long AppRequestId, byte[] ImageData, int SupportedSupplyType, String ElectricityCaption, String GasCaption, String HeatCaption, java.util.Date LastCheckStatusDate, String SupplierDateFormat, String SupplierDateTimeFormat, String SupplierHelplineNo, String SupplierSupportEmail, String SupplierSortCode, boolean IsAccountExpired, String HighCurrencyDescription, String LowCurrencyDescription, String LowCurrencySymbol, String RefundPaymentModeCsv, String ApiUrl, boolean IsAllowedSwitchAntenna, boolean IsAllowedForceNoWanInstallation, int NoWanReInstallationWaitPeriod) {
        this.AppRegistrationId = AppRegistrationId;
        this.UserID = UserID;
        this.Session = Session;
        this.InstallerName = InstallerName;
        this.PhoneNo = PhoneNo;
        this.CountryCode = CountryCode;
        this.AuthenticationStatus = AuthenticationStatus;
        this.SupplierName = SupplierName;
        this.SupplierShortName = SupplierShortName;
        this.SupplierLogoURL = SupplierLogoURL;
        this.CurrencyMultiplier = CurrencyMultiplier;
        this.HighCurrencySymbol = HighCurrencySymbol;
        this.IsDGSupport = IsDGSupport;
        this.Captions = Captions;
        this.MeterNo = MeterNo;
        this.AccountBalance = AccountBalance;
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
        this.ConnectedDeviceName = ConnectedDeviceName;
        this.ConnectedDeviceMacID = ConnectedDeviceMacID;
        this.MenuString = MenuString;
        this.AppRequestId = AppRequestId;
        this.ImageData = ImageData;
        this.SupportedSupplyType = SupportedSupplyType;
        this.ElectricityCaption = ElectricityCaption;
        this.GasCaption = GasCaption;
        this.HeatCaption = HeatCaption;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.SupplierDateFormat = SupplierDateFormat;
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
        this.SupplierHelplineNo = SupplierHelplineNo;
        this.SupplierSupportEmail = SupplierSupportEmail;
        this.SupplierSortCode = SupplierSortCode;
        this.IsAccountExpired = IsAccountExpired;
        this.HighCurrencyDescription = HighCurrencyDescription;
        this.LowCurrencyDescription = LowCurrencyDescription;
        this.LowCurrencySymbol = LowCurrencySymbol;
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
        this.ApiUrl = ApiUrl;
        this.IsAllowedSwitchAntenna = IsAllowedSwitchAntenna;
        this.IsAllowedForceNoWanInstallation = IsAllowedForceNoWanInstallation;
        this.NoWanReInstallationWaitPeriod = NoWanReInstallationWaitPeriod;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getSession() {
        return Session;
    }

    public void setSession(String Session) {
        this.Session = Session;
    }

    public String getInstallerName() {
        return InstallerName;
    }

    public void setInstallerName(String InstallerName) {
        this.InstallerName = InstallerName;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public String getAuthenticationStatus() {
        return AuthenticationStatus;
    }

    public void setAuthenticationStatus(String AuthenticationStatus) {
        this.AuthenticationStatus = AuthenticationStatus;
    }

    public String getSupplierName() {
        return SupplierName;
    }

    public void setSupplierName(String SupplierName) {
        this.SupplierName = SupplierName;
    }

    public String getSupplierShortName() {
        return SupplierShortName;
    }

    public void setSupplierShortName(String SupplierShortName) {
        this.SupplierShortName = SupplierShortName;
    }

    public String getSupplierLogoURL() {
        return SupplierLogoURL;
    }

    public void setSupplierLogoURL(String SupplierLogoURL) {
        this.SupplierLogoURL = SupplierLogoURL;
    }

    public String getCurrencyMultiplier() {
        return CurrencyMultiplier;
    }

    public void setCurrencyMultiplier(String CurrencyMultiplier) {
        this.CurrencyMultiplier = CurrencyMultiplier;
    }

    public String getHighCurrencySymbol() {
        return HighCurrencySymbol;
    }

    public void setHighCurrencySymbol(String HighCurrencySymbol) {
        this.HighCurrencySymbol = HighCurrencySymbol;
    }

    public int getIsDGSupport() {
        return IsDGSupport;
    }

    public void setIsDGSupport(int IsDGSupport) {
        this.IsDGSupport = IsDGSupport;
    }

    public String getCaptions() {
        return Captions;
    }

    public void setCaptions(String Captions) {
        this.Captions = Captions;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public String getAccountBalance() {
        return AccountBalance;
    }

    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public String getAccountBalanceUpdatedOn() {
        return AccountBalanceUpdatedOn;
    }

    public void setAccountBalanceUpdatedOn(String AccountBalanceUpdatedOn) {
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
    }

    public String getConnectedDeviceName() {
        return ConnectedDeviceName;
    }

    public void setConnectedDeviceName(String ConnectedDeviceName) {
        this.ConnectedDeviceName = ConnectedDeviceName;
    }

    public String getConnectedDeviceMacID() {
        return ConnectedDeviceMacID;
    }

    public void setConnectedDeviceMacID(String ConnectedDeviceMacID) {
        this.ConnectedDeviceMacID = ConnectedDeviceMacID;
    }

    public String getMenuString() {
        return MenuString;
    }

    public void setMenuString(String MenuString) {
        this.MenuString = MenuString;
    }

    public long getAppRequestId() {
        return AppRequestId;
    }

    public void setAppRequestId(long AppRequestId) {
        this.AppRequestId = AppRequestId;
    }

    /**
     * Returns the stored array itself, not a copy, so edits to the result change this row.
     */
    public byte[] getImageData() {
        return ImageData;
    }

    public void setImageData(byte[] ImageData) {
        this.ImageData = ImageData;
    }

    public int getSupportedSupplyType() {
        return SupportedSupplyType;
    }

    public void setSupportedSupplyType(int SupportedSupplyType) {
        this.SupportedSupplyType = SupportedSupplyType;
    }

    public String getElectricityCaption() {
        return ElectricityCaption;
    }

    public void setElectricityCaption(String ElectricityCaption) {
        this.ElectricityCaption = ElectricityCaption;
    }

    public String getGasCaption() {
        return GasCaption;
    }

    public void setGasCaption(String GasCaption) {
        this.GasCaption = GasCaption;
    }

    public String getHeatCaption() {
        return HeatCaption;
    }

    public void setHeatCaption(String HeatCaption) {
        this.HeatCaption = HeatCaption;
    }

    /**
     * Returns the stored Date object, so calling setTime on the result alters this row's value.
     */
    public java.util.Date getLastCheckStatusDate() {
        return LastCheckStatusDate;
    }

    public void setLastCheckStatusDate(java.util.Date LastCheckStatusDate) {
        this.LastCheckStatusDate = LastCheckStatusDate;
    }

    public String getSupplierDateFormat() {
        return SupplierDateFormat;
    }

    public void setSupplierDateFormat(String SupplierDateFormat) {
        this.SupplierDateFormat = SupplierDateFormat;
    }

    public String getSupplierDateTimeFormat() {
        return SupplierDateTimeFormat;
    }

    public void setSupplierDateTimeFormat(String SupplierDateTimeFormat) {
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
    }

    public String getSupplierHelplineNo() {
        return SupplierHelplineNo;
    }

    public void setSupplierHelplineNo(String SupplierHelplineNo) {
        this.SupplierHelplineNo = SupplierHelplineNo;
    }

    public String getSupplierSupportEmail() {
        return SupplierSupportEmail;
    }

    public void setSupplierSupportEmail(String SupplierSupportEmail) {
        this.SupplierSupportEmail = SupplierSupportEmail;
    }

    public String getSupplierSortCode() {
        return SupplierSortCode;
    }

    public void setSupplierSortCode(String SupplierSortCode) {
        this.SupplierSortCode = SupplierSortCode;
    }

    public boolean getIsAccountExpired() {
        return IsAccountExpired;
    }

    public void setIsAccountExpired(boolean IsAccountExpired) {
        this.IsAccountExpired = IsAccountExpired;
    }

    public String getHighCurrencyDescription() {
        return HighCurrencyDescription;
    }

    public void setHighCurrencyDescription(String HighCurrencyDescription) {
        this.HighCurrencyDescription = HighCurrencyDescription;
    }

    public String getLowCurrencyDescription() {
        return LowCurrencyDescription;
    }

    public void setLowCurrencyDescription(String LowCurrencyDescription) {
        this.LowCurrencyDescription = LowCurrencyDescription;
    }

    public String getLowCurrencySymbol() {
        return LowCurrencySymbol;
    }

    public void setLowCurrencySymbol(String LowCurrencySymbol) {
        this.LowCurrencySymbol = LowCurrencySymbol;
    }

    public String getRefundPaymentModeCsv() {
        return RefundPaymentModeCsv;
    }

    public void setRefundPaymentModeCsv(String RefundPaymentModeCsv) {
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
    }

    public String getApiUrl() {
        return ApiUrl;
    }

    public void setApiUrl(String ApiUrl) {
        this.ApiUrl = ApiUrl;
    }

    public boolean getIsAllowedSwitchAntenna() {
        return IsAllowedSwitchAntenna;
    }

    public void setIsAllowedSwitchAntenna(boolean IsAllowedSwitchAntenna) {
        this.IsAllowedSwitchAntenna = IsAllowedSwitchAntenna;
    }

    public boolean getIsAllowedForceNoWanInstallation() {
        return IsAllowedForceNoWanInstallation;
    }

    public void setIsAllowedForceNoWanInstallation(boolean IsAllowedForceNoWanInstallation) {
        this.IsAllowedForceNoWanInstallation = IsAllowedForceNoWanInstallation;
    }

    public int getNoWanReInstallationWaitPeriod() {
        return NoWanReInstallationWaitPeriod;
    }

    public void setNoWanReInstallationWaitPeriod(int NoWanReInstallationWaitPeriod) {
        this.NoWanReInstallationWaitPeriod = NoWanReInstallationWaitPeriod;
    }
}
