/*
 * Bundles connection, supplier, currency and display fields in one Serializable object of public
 * fields with no methods, so any code holding it reads and writes the fields directly. Enum fields
 * from TelrarexEnums, strings, lists, arrays and Dates start as null, booleans as false and
 * numbers as 0.
 */
package com.zalberel.webAPI.model;

import com.zalberel.utility.TelrarexEnums;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ConsumerAppDTO implements Serializable {
    public TelrarexEnums.ConnectionStatus connectionStatus;
    public String phoneNo;
    /**
     * supplyTypeList and supplyType are separate fields; setting one does not update the other.
     */
    public List<String> supplyTypeList;
    public String supplyType;
    public String supplierName;
    public String supplierShortCode;
    public String consumerName;
    public int isDGSupport;
    public String connectionName;
    public long appRegistrationId;
    public long appRequestId;
    public TelrarexEnums.ConnectionMode connectionMode;
    public String meterNo;
    public TelrarexEnums.MeterProtocol meterProtocol;
    public boolean isDefault;
    public String emailId;
    public boolean runAlertService;
    public String SupportedRefundPaymentModeCsv;
    public String menuCsv;
    public boolean isConsumerEnabled;
    public String apiUrl;
    public String crypticSessionPassword;
    public String currencyMultiplier;
    public String supplierSupportEmail;
    public String supplierDateFormat;
    public String supplierDateTimeFormat;
    public String servicePointNumber;
    public String servicePointDescription;
    public String lowCurrencySymbol;
    public String lowCurrencyDescription;
    public String highCurrencySymbol;
    public String highCurrencyDescription;
    /**
     * The balance and its update time are kept as strings, so no numeric or date parsing happens
     * here.
     */
    public String lastAccountBalance;
    public String lastAccountBalanceUpdatedOn;
    public TelrarexEnums.AppUserType appUserType;
    /**
     * Array field: whoever assigns it shares the same array, so later writes into that array show
     * through this object.
     */
    public byte[] logoBytes;
    public Date lastStatusCheckDate;
    public String supplierHelpLineNo;
    public String displayPhoneNo;
    public String paymentGatewayDetails;
    public TelrarexEnums.BluetoothProtocol bluetoothProtocol;
    public String encryptedBleKey;
    public Date tempConnectionEndDateTime;
}
