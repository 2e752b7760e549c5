/*
 * Holds one consumer's account, meter, supplier, currency and connection details as a plain
 * mutable object with no behaviour of its own. Values go in all at once through the positional
 * constructor, or one at a time through setters after the no-argument constructor. They come out
 * only through the matching getters. No method validates, converts or copies anything, so whatever
 * a caller stores, including null and out-of-range numbers, comes back unchanged. The byte array
 * and the Date fields are held by reference, so the object shares them with whoever passed them in
 * or reads them out.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import java.util.Date;

public class ConsumerInfoTable {

 /**
  * A primitive long, so an object built with the no-argument constructor reads 0 here until
  * setAppRegistrationID is called, and that default cannot be told apart from a real 0.
  */
 private long AppRegistrationID;
 private String Session;
 private String ConsumerName;
 private String ServicePointNo;
 private String MeterNo;
 /**
  * Kept as text rather than a number, so comparing it with LowCreditThreshold needs parsing
  * outside this class; a null or non-numeric string is stored as it is.
  */
 private String AccountBalance;
 /**
  * A moment in time held as a String, unlike LastCheckStatusDate and InstallationDate, which are
  * Date objects; no format is enforced here.
  */
 private String AccountBalanceUpdatedOn;
 private String SupplyType;
 private String ConnectionDescription;
 private String SupplierShortName;
 private String SupplierName;
 private String PaymentGatewayDetails;
 /**
  * The only double field; it reads 0.0 until it is set.
  */
 private double LowCreditThreshold;
 private String HighCurrencyDescription;
 private String HighCurrencySymbol;
 /**
  * Stored as text; nothing in this class applies it to any amount.
  */
 private String CurrencyMultiplier;
 private String PhoneNo;
 private String CountryCode;
 private String EmailID;
 private String AuthenticationStatus;
 private String MenuString;
 private String BleKey;
 private long AppUserType;
 /**
  * Held as an int rather than a boolean, so any integer is accepted, not only 0 and 1.
  */
 private int IsDGSupport;
 private int MeterProtocol;
 private boolean RunAlertService;
 private long AppRequestId;
 /**
  * The array reference passed in is kept directly, so later writes to that array by the caller
  * change what getImageData returns.
  */
 private byte[] ImageData;
 private int BluetoothProtocol;
 private String ConnectionName;
 /**
  * Date is mutable and stored by reference, so changing the instance after passing it in also
  * changes this object's value.
  */
 private Date LastCheckStatusDate;
 private String SupplierDateFormat;
 private String SupplierDateTimeFormat;
 private String SupplierHelplineNo;
 private String SupplierSupportEmail;
 private String SupplierSortCode;
 /**
  * Like RunAlertService, this is a primitive boolean, so it reads false until set; an unset value
  * looks the same as an explicit false.
  */
 private boolean IsConsumerEnabled;
 private int ConnectionStatus;
 /**
  * The only boxed number field, so unlike ConnectionStatus it can be null, which is its value
  * after the no-argument constructor.
  */
 private Integer ConnectionMode;
 private Date TempConnectionEndDate;
 private String LowCurrencyDescription;
 private String LowCurrencySymbol;
 /**
  * A single String; this class neither splits nor checks its contents.
  */
 private String RefundPaymentModeCsv;
 private String ApiUrl;
 private String Captions;
 private String MobileWebHostSecrets;
 private Date InstallationDate;


    /**
     * Takes every field positionally, in declaration order. Many neighbouring parameters are
     * Strings, so swapping two of them still compiles and silently stores values in the wrong
     * fields. For example, passing SupplierName before SupplierShortName makes
     * getSupplierShortName return the long name.
     */
    public ConsumerInfoTable(long appRegistrationID, String Session, String ConsumerName, String ServicePointNo,
            String MeterNo, String AccountBalance, String AccountBalanceUpdatedOn, String SupplyType,
            String ConnectionDescription, String SupplierShortName, String SupplierName,
            String PaymentGatewayDetails, double LowCreditThreshold, String HighCurrencyDescription,
            String HighCurrencySymbol, String CurrencyMultiplier, String PhoneNo, String CountryCode,
            String EmailID, String AuthenticationStatus, String MenuString, String BleKey, long AppUserType,
            int IsDGSupport, int MeterProtocol, boolean RunAlertService, long AppRequestId, byte[] imageData,
            int BluetoothProtocol, String ConnectionName, Date LastCheckStatusDate, String SupplierDateFormat,
            String SupplierDateTimeFormat, String SupplierHelplineNo, String SupplierSupportEmail,
            String SupplierSortCode, boolean IsConsumerEnabled, int ConnectionStatus, Integer ConnectionMode,
            Date TempConnectionEndDate, String LowCurrencyDescription, String LowCurrencySymbol,
            String RefundPaymentModeCsv, String ApiUrl, String Captions, String MobileWebHostSecrets,
            Date InstallationDate) {
        // The other assignments need the this. prefix because their parameters share the fields'
        // names; without it the parameter would be assigned to itself and the field would keep its
        // default. This first parameter is spelled appRegistrationID, so here the prefix only
        // keeps the style consistent.
        this.AppRegistrationID = appRegistrationID;
        this.Session = Session;
        this.ConsumerName = ConsumerName;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.AccountBalance = AccountBalance;
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
        this.SupplyType = SupplyType;
        this.ConnectionDescription = ConnectionDescription;
        this.SupplierShortName = SupplierShortName;
        this.SupplierName = SupplierName;
        this.PaymentGatewayDetails = PaymentGatewayDetails;
        this.LowCreditThreshold = LowCreditThreshold;
        this.HighCurrencyDescription = HighCurrencyDescription;
        this.HighCurrencySymbol = HighCurrencySymbol;
        this.CurrencyMultiplier = CurrencyMultiplier;
        this.PhoneNo = PhoneNo;
        this.CountryCode = CountryCode;
        this.EmailID = EmailID;
        this.AuthenticationStatus = AuthenticationStatus;
        this.MenuString = MenuString;
        this.BleKey = BleKey;
        this.AppUserType = AppUserType;
        this.IsDGSupport = IsDGSupport;
        this.MeterProtocol = MeterProtocol;
        this.RunAlertService = RunAlertService;
        this.AppRequestId = AppRequestId;
        // Keeps the caller's array, as the Date assignments below keep the caller's Date objects;
        // a caller that reuses one buffer for several consumers would leave all of them sharing
        // the same bytes.
        this.ImageData = imageData;
        this.BluetoothProtocol = BluetoothProtocol;
        this.ConnectionName = ConnectionName;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.SupplierDateFormat = SupplierDateFormat;
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
        this.SupplierHelplineNo = SupplierHelplineNo;
        this.SupplierSupportEmail = SupplierSupportEmail;
        this.SupplierSortCode = SupplierSortCode;
        this.IsConsumerEnabled = IsConsumerEnabled;
        this.ConnectionStatus = ConnectionStatus;
        // Nothing here unboxes it, so a null ConnectionMode passes through the constructor without
        // error.
        this.ConnectionMode = ConnectionMode;
        this.TempConnectionEndDate = TempConnectionEndDate;
        this.LowCurrencyDescription = LowCurrencyDescription;
        this.LowCurrencySymbol = LowCurrencySymbol;
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
        this.ApiUrl = ApiUrl;
        this.Captions = Captions;
        this.MobileWebHostSecrets = MobileWebHostSecrets;
        this.InstallationDate = InstallationDate;
    }

    /**
     * Leaves numeric fields at 0, booleans at false and every object field, including
     * ConnectionMode, at null, until the matching setter runs.
     */
    public ConsumerInfoTable() {
    }


    public String getAccountBalance() {
        return this.AccountBalance;
    }

    /**
     * Setters accept any value, including null, and do no parsing or checking; every setter in
     * this class is a single assignment like this one.
     */
    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public String getAccountBalanceUpdatedOn() {
        return this.AccountBalanceUpdatedOn;
    }

    public void setAccountBalanceUpdatedOn(String AccountBalanceUpdatedOn) {
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
    }

    public long getAppRegistrationID() {
        return this.AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public long getAppRequestId() {
        return this.AppRequestId;
    }

    public void setAppRequestId(long AppRequestId) {
        this.AppRequestId = AppRequestId;
    }

    public long getAppUserType() {
        return this.AppUserType;
    }

    public void setAppUserType(long AppUserType) {
        this.AppUserType = AppUserType;
    }


    public String getAuthenticationStatus() {
        return this.AuthenticationStatus;
    }

    public void setAuthenticationStatus(String AuthenticationStatus) {
        this.AuthenticationStatus = AuthenticationStatus;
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

    public String getConnectionDescription() {
        return this.ConnectionDescription;
    }

    public void setConnectionDescription(String ConnectionDescription) {
        this.ConnectionDescription = ConnectionDescription;
    }

    public String getConnectionName() {
        return this.ConnectionName;
    }

    public void setConnectionName(String ConnectionName) {
        this.ConnectionName = ConnectionName;
    }

    public int getConnectionStatus() {
        return this.ConnectionStatus;
    }

    public void setConnectionStatus(int ConnectionStatus) {
        this.ConnectionStatus = ConnectionStatus;
    }

    public String getConsumerName() {
        return this.ConsumerName;
    }

    public void setConsumerName(String ConsumerName) {
        this.ConsumerName = ConsumerName;
    }

    public String getCountryCode() {
        return this.CountryCode;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public String getCurrencyMultiplier() {
        return this.CurrencyMultiplier;
    }

    public void setCurrencyMultiplier(String CurrencyMultiplier) {
        this.CurrencyMultiplier = CurrencyMultiplier;
    }

    public String getEmailID() {
        return this.EmailID;
    }

    public void setEmailID(String EmailID) {
        this.EmailID = EmailID;
    }

    public String getHighCurrencyDescription() {
        return this.HighCurrencyDescription;
    }

    public void setHighCurrencyDescription(String HighCurrencyDescription) {
        this.HighCurrencyDescription = HighCurrencyDescription;
    }

    public String getHighCurrencySymbol() {
        return this.HighCurrencySymbol;
    }

    public void setHighCurrencySymbol(String HighCurrencySymbol) {
        this.HighCurrencySymbol = HighCurrencySymbol;
    }

    /**
     * Returns the stored array itself, so a caller that modifies the result also modifies this
     * object's image bytes.
     */
    public byte[] getImageData() {
        return this.ImageData;
    }

    public void setImageData(byte[] ImageData) {
        this.ImageData = ImageData;
    }

    public Date getInstallationDate() {
        return this.InstallationDate;
    }

    public void setInstallationDate(Date InstallationDate) {
        this.InstallationDate = InstallationDate;
    }

    public boolean getIsConsumerEnabled() {
        return this.IsConsumerEnabled;
    }

    public void setIsConsumerEnabled(boolean IsConsumerEnabled) {
        this.IsConsumerEnabled = IsConsumerEnabled;
    }

    /**
     * Returns the raw int, so callers must decide how to treat values other than 0 and 1.
     */
    public int getIsDGSupport() {
        return this.IsDGSupport;
    }

    public void setIsDGSupport(int IsDGSupport) {
        this.IsDGSupport = IsDGSupport;
    }

    /**
     * Returns the stored Date instance, so mutating the result changes this object's value; the
     * InstallationDate and TempConnectionEndDate getters behave the same way.
     */
    public Date getLastCheckStatusDate() {
        return this.LastCheckStatusDate;
    }

    public void setLastCheckStatusDate(Date LastCheckStatusDate) {
        this.LastCheckStatusDate = LastCheckStatusDate;
    }

    public double getLowCreditThreshold() {
        return this.LowCreditThreshold;
    }

    public void setLowCreditThreshold(double LowCreditThreshold) {
        this.LowCreditThreshold = LowCreditThreshold;
    }

    public String getLowCurrencyDescription() {
        return this.LowCurrencyDescription;
    }

    public void setLowCurrencyDescription(String LowCurrencyDescription) {
        this.LowCurrencyDescription = LowCurrencyDescription;
    }

    public String getLowCurrencySymbol() {
        return this.LowCurrencySymbol;
    }

    public void setLowCurrencySymbol(String LowCurrencySymbol) {
        this.LowCurrencySymbol = LowCurrencySymbol;
    }

    public String getMenuString() {
        return this.MenuString;
    }

    public void setMenuString(String MenuString) {
        this.MenuString = MenuString;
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

    public String getMobileWebHostSecrets() {
        return this.MobileWebHostSecrets;
    }

    public void setMobileWebHostSecrets(String MobileWebHostSecrets) {
        this.MobileWebHostSecrets = MobileWebHostSecrets;
    }

    public String getPaymentGatewayDetails() {
        return this.PaymentGatewayDetails;
    }

    public void setPaymentGatewayDetails(String PaymentGatewayDetails) {
        this.PaymentGatewayDetails = PaymentGatewayDetails;
    }

    public String getPhoneNo() {
        return this.PhoneNo;
    }

    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }

    public String getRefundPaymentModeCsv() {
        return this.RefundPaymentModeCsv;
    }

    public void setRefundPaymentModeCsv(String RefundPaymentModeCsv) {
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
    }

    public boolean getRunAlertService() {
        return this.RunAlertService;
    }

    public void setRunAlertService(boolean RunAlertService) {
        this.RunAlertService = RunAlertService;
    }

    public String getServicePointNo() {
        return this.ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public String getSession() {
        return this.Session;
    }

    public void setSession(String Session) {
        this.Session = Session;
    }

    public String getSupplierDateFormat() {
        return this.SupplierDateFormat;
    }

    public void setSupplierDateFormat(String SupplierDateFormat) {
        this.SupplierDateFormat = SupplierDateFormat;
    }

    public String getSupplierDateTimeFormat() {
        return this.SupplierDateTimeFormat;
    }

    public void setSupplierDateTimeFormat(String SupplierDateTimeFormat) {
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
    }

    public String getSupplierHelplineNo() {
        return this.SupplierHelplineNo;
    }

    public void setSupplierHelplineNo(String SupplierHelplineNo) {
        this.SupplierHelplineNo = SupplierHelplineNo;
    }

    public String getSupplierName() {
        return this.SupplierName;
    }

    public void setSupplierName(String SupplierName) {
        this.SupplierName = SupplierName;
    }

    public String getSupplierShortName() {
        return this.SupplierShortName;
    }

    public void setSupplierShortName(String SupplierShortName) {
        this.SupplierShortName = SupplierShortName;
    }


    public String getSupplierSortCode() {
        return this.SupplierSortCode;
    }

    public void setSupplierSortCode(String SupplierSortCode) {
        this.SupplierSortCode = SupplierSortCode;
    }

    public String getSupplierSupportEmail() {
        return this.SupplierSupportEmail;
    }

    public void setSupplierSupportEmail(String SupplierSupportEmail) {
        this.SupplierSupportEmail = SupplierSupportEmail;
    }

    public String getSupplyType() {
        return this.SupplyType;
    }

    public void setSupplyType(String SupplyType) {
        this.SupplyType = SupplyType;
    }

    public String getApiUrl() {
        return this.ApiUrl;
    }

    public void setApiUrl(String ApiUrl) {
        this.ApiUrl = ApiUrl;
    }

    /**
     * May return null; assigning the result to an int unboxes it and throws NullPointerException
     * when ConnectionMode was never set.
     */
    public Integer getConnectionMode() {
        return this.ConnectionMode;
    }

    /**
     * Accepts null, which clears the mode; an int argument is autoboxed.
     */
    public void setConnectionMode(Integer ConnectionMode) {
        this.ConnectionMode = ConnectionMode;
    }

    public String getCaptions() {
        return this.Captions;
    }

    public void setCaptions(String Captions) {
        this.Captions = Captions;
    }

    public Date getTempConnectionEndDate() {
        return this.TempConnectionEndDate;
    }

    public void setTempConnectionEndDate(Date TempConnectionEndDate) {
        this.TempConnectionEndDate = TempConnectionEndDate;
    }
}
