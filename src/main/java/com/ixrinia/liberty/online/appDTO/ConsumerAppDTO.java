/*
 * Holds one consumer registration: its identity, menu and refund codes, supplier details, last
 * meter reading and currency settings. Its main logic picks the currency symbol to show for an
 * amount. getCurrencyFor routes each amount type to the vend setting, the default setting or the
 * meter's own account currency. Each route falls back to the high-currency symbol when data is
 * missing or cannot be converted. Every symbol passes through
 * Shared.convertCurrencySymbolToUniversalSymbolicRepresentation before it is returned, and
 * AppUserDTO reads isDefault, menuCsv, supplyType, meterNo and meterData from instances.
 */
package com.ixrinia.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.ixrinia.liberty.online.appDTO.ihd.AppVendAmountInfoDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.dto.MobileWebHostSecrets;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ConsumerAppDTO  {
    public long appRegistrationId;
    public long appRequestId;

    public int isDGSupport;
    /**
     * Comma-separated integer menu codes parsed by AppUserDTO's menu builders; an empty value
     * gives no menu.
     */
    public String menuCsv;
    public String SupportedRefundPaymentModeCsv;
    public String phoneNo;
    public String currencyMultiplier;
    public String lowCurrencyDescription;
    public String lowCurrencySymbol;
    public String highCurrencyDescription;
    public String highCurrencySymbol;
    public String displayPhoneNo;
    /**
     * Supply type name that AppUserDTO converts with ApiEnums.SupplyType.valueOf to group and
     * filter registrations.
     */
    public String supplyType;
    public Enums.AppUserType appUserType;
    /**
     * AppUserDTO.getDefaultConsumerSession sets this in place on the first entry when no entry has
     * it set; when several are set, the first one wins.
     */
    public boolean isDefault;
    public String emailId;
    public String consumerName;
    public ApiEnums.ConnectionMode connectionMode;
    public byte[] logoBytes;
    public String connectionName;
    public ApiEnums.ConnectionStatus connectionStatus;
    public boolean isConsumerEnabled;
    public Date tempConnectionEndDateTime;
    public String encryptedBleKey;
    public ApiEnums.MeterProtocol meterProtocol;
    public ApiEnums.BluetoothProtocol bluetoothProtocol;
    public String crypticSessionPassword;
    public String apiUrl;
    /**
     * Vend and Default hold integer currency-mode codes; when either is null, the matching symbol
     * falls back to the high-currency symbol.
     */
    public SupplierCurrencyInfoDTO supplierCurrencyInfoDTO;
    public MeterDataRes meterData;
    public AppVendAmountInfoDTO appVendAmountInfoDTO;
    /**
     * Read by isStatusNotCheckedToday, where null counts as not checked today.
     */
    public Date lastStatusCheckDate;
    public boolean runAlertService;
    public String lastAccountBalance;
    public String lastAccountBalanceUpdatedOn;
    public String servicePointNumber;
    public String servicePointDescription;

    public String meterNo;

    public String paymentGatewayDetails;

    //region HES Captions
    public MobileSupplierCaptions captions;
    //endregion

    //region HES Info
    public List<String> supplyTypeList;
    public String supplierName;
    public String supplierShortCode;
    public Date installationDate;
    public String supplierDateTimeFormat;
    public String supplierDateFormat;
    public String supplierHelpLineNo;
    public String supplierSupportEmail;

    //endregion


    public void setCaptions(MobileSupplierCaptions captions) {
        this.captions = captions;
    }

    public MobileWebHostSecrets mobileWebHostSecrets;

    public MobileWebHostSecrets getMobileWebHostSecrets() {
        return mobileWebHostSecrets;
    }

    public MobileSupplierCaptions getCaptions() {
        return captions;
    }

    public void setMobileWebHostSecretInfo(MobileWebHostSecrets mobileWebHostSecrets)
    {
        this.mobileWebHostSecrets = mobileWebHostSecrets;
    }

    /**
     * Maps a currency mode to the low or high symbol; any mode other than these two also gets the
     * high symbol.
     */
    private String getCurrencySymbol(ApiEnums.CurrencyMode currencyMode)
    {
        switch (currencyMode)
        {
            case LowerCurrency:
            {
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.lowCurrencySymbol);
            }
            case HigherCurrency:
            {
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
            }
            default:
            {
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
            }
        }
    }
    /**
     * Uses the meter's account currency when a reading with account information exists and that
     * currency is not the literal "--", compared ignoring case; in every other case it falls back
     * to the high-currency symbol.
     */
    private String getMeterCurrency()
    {
        if(this.meterData != null && this.meterData.AccountInformation != null)
        {
            if(!this.meterData.AccountInformation.getAccount_currency().equalsIgnoreCase("--"))
            {
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.meterData.AccountInformation.getAccount_currency());
            }
            else
            {
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
            }
        }
        return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
    }

    /**
     * Converts the supplier's Vend code to a currency mode and its symbol. Missing currency info
     * or a null Vend code gives the high symbol, and an exception from the conversion is logged
     * and also gives the high symbol.
     */
    private String getVendDisplayCurrencySymbol()
    {
        try {
            if(this.supplierCurrencyInfoDTO != null && this.supplierCurrencyInfoDTO.Vend != null)
            {
                return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(this.supplierCurrencyInfoDTO.Vend));
            }
            return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
        } catch (Exception e) {
            Timber.e(e);
        }
        return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
    }
    /**
     * Same fallbacks as the vend lookup, but driven by the Default code.
     */
    private String getDefaultDisplayCurrencySymbol()
    {
        try {
            if(this.supplierCurrencyInfoDTO != null && this.supplierCurrencyInfoDTO.Default != null)
            {
                return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(this.supplierCurrencyInfoDTO.Default));
            }
            return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
        } catch (Exception e) {
            Timber.e(e);
        }
        return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
    }
    /**
     * Free-vend and vend amounts use the Vend setting; default, credit-limit and debt amounts use
     * the Default setting; meter balance uses the meter's currency; any other amount type gets the
     * high symbol.
     */
    public String getCurrencyFor(Enums.AmountType amountType)
    {
        switch (amountType)
        {
            case FreeVendAmount:
            case VendUtrn:
                return getVendDisplayCurrencySymbol();
            case Default:
            case MaxCreditLimit:
            case DebtDeduction:
                return getDefaultDisplayCurrencySymbol();
            case MeterBalance:
                return getMeterCurrency();
        }
        return getCurrencySymbol(ApiEnums.CurrencyMode.HigherCurrency);
    }

    /**
     * Parses the comma-separated refund codes, skipping empty pieces and pieces that fail to parse
     * or convert, so "1,,x" keeps only the mode for 1. Returns null, not an empty list, when
     * Shared.isNullOrEmpty is true for the csv.
     */
    public List<ApiEnums.TransactionPaymentMode> getRefundPaymentModeList()
    {
        if(!Shared.isNullOrEmpty(this.SupportedRefundPaymentModeCsv))
        {
            List<ApiEnums.TransactionPaymentMode> refundPaymentModeList = new ArrayList<>();
            List<String> paymentModeList = Lists.newArrayList(Splitter.on(",").split(this.SupportedRefundPaymentModeCsv));
            for (String paymentModeStr:paymentModeList) {
                if(!Shared.isNullOrEmpty(paymentModeStr))
                {
                    try {
                        refundPaymentModeList.add(ApiEnums.TransactionPaymentMode.valueOf(Integer.parseInt(paymentModeStr)));
                    } catch (Exception e) {
                    }
                }
            }
            return refundPaymentModeList;
        }
        return null;
    }
    /**
     * Returns the raw Vend code, not a symbol; null when no supplier currency info is set or Vend
     * is null.
     */
    public Integer getVendCurrencyMode()
    {
        if(this.supplierCurrencyInfoDTO != null)
        {
            return this.supplierCurrencyInfoDTO.Vend;
        }
        return null;
    }


    /**
     * Check whether status check is done for today or not
     *
     * @return boolean depending on status check for today is done or not
     */
    public boolean isStatusNotCheckedToday() {
        // A null date means no check has been recorded, so the result is true.
        return this.lastStatusCheckDate == null || !DateUtil.isToday(this.lastStatusCheckDate);
    }



    /**
     * The supplier and supply type of the connection, e.g. "Supplier (Electricity)", as offered
     * when the user picks one of several.
     */
    public String getDisplayTitle() {
        String title = supplierName != null ? supplierName : "";
        if (supplyType != null && !supplyType.isEmpty()) {
            // With supplierName null and supplyType "Gas" the title is just "Gas"; with both
            // missing it is the empty string.
            title = title.isEmpty() ? supplyType : title + " (" + supplyType + ")";
        }
        return title;
    }
}
