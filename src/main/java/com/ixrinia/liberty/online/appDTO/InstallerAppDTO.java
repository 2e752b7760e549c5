/*
 * Holds one installer registration: its menu and refund codes, supplier details, currency settings
 * and per-supply captions. The currency helpers follow ConsumerAppDTO's rules: a Default or Vend
 * currency-mode code selects the low or high symbol. Missing data or a failed conversion falls
 * back to the high symbol. getServicePointCaption picks one of three captions by supply type, and
 * isStatusCheckedToday reports whether lastStatusCheckDate falls on today.
 */
package com.ixrinia.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class InstallerAppDTO  {
    /**
     * Key that AppUserDTO uses to fetch this installer's consumer records through AppController.
     */
    public long appRegistrationId;
    public long appRequestId;
    public ApiEnums.SupportedSupply supportedSupply;
    /**
     * Comma-separated menu codes read by AppUserDTO.getAppMenu for Installer users.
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
     * AppUserDTO.getDefaultInstallerSession sets this in place on the first entry when no entry
     * has it set.
     */
    public boolean isDefault;
    public String userId;
    public String crypticSessionPassword;
    public String apiUrl;
    public SupplierCurrencyInfoDTO supplierCurrencyInfoDTO;


    public String gasKNoCaption;
    public String heatKNoCaption;
    public String electricityKNoCaption;
    public boolean isAccountExpired;

    public String installerName;
    public byte[] logoBytes;
    public String supplierDateTimeFormat;
    public String supplierDateFormat;
    public String supplierHelpLineNo;
    public String supplierSupportEmail;
    public String supplierShortCode;
    public String supplierName;
    public Date lastStatusCheckDate;


    /**
     * Low mode gives the low symbol; high mode and every other mode give the high symbol.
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
     * Converts the Default code to a mode. With no currency info or no Default code the high
     * symbol is returned; an exception during conversion is logged and also gives the high symbol.
     */
    public String getDefaultDisplayCurrencySymbol()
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
     * Same fallbacks as the default lookup, but driven by the Vend code.
     */
    public String getVendDisplayCurrencySymbol()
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
     * Same parsing as ConsumerAppDTO: empty or unparseable pieces are skipped, and a csv for which
     * Shared.isNullOrEmpty is true returns null.
     */
    public List<ApiEnums.TransactionPaymentMode> getRefundPaymentModeList()
    {
        if(!Shared.isNullOrEmpty(this.SupportedRefundPaymentModeCsv))
        {
            List<ApiEnums.TransactionPaymentMode> refundPaymentModeList = new ArrayList<>();
            List<String> paymentModeList = Lists.newArrayList(Splitter.on(",").split(this.SupportedRefundPaymentModeCsv));
            for (String paymentModeStr:paymentModeList) {
                try {
                    if(!Shared.isNullOrEmpty(paymentModeStr))
                    {
                        refundPaymentModeList.add(ApiEnums.TransactionPaymentMode.valueOf(Integer.parseInt(paymentModeStr)));
                    }
                } catch (Exception e) {
                }
            }
            return refundPaymentModeList;
        }
        return null;
    }
    /**
     * Electricity, Gas and Heat each return their own caption field, which may itself be null; any
     * other supply type returns the empty string.
     */
    public String getServicePointCaption(ApiEnums.SupplyType supplyType)
    {
        switch (supplyType) {
            case Electricity: {
                return electricityKNoCaption;
            }
            case Gas: {
                return gasKNoCaption;
            }
            case Heat: {
                return heatKNoCaption;
            }
            default: {
                return "";
            }
        }
    }
    /**
     * Opposite sense to ConsumerAppDTO.isStatusNotCheckedToday: here a null date gives false.
     */
    public boolean isStatusCheckedToday() {
        return this.lastStatusCheckDate != null && DateUtil.isToday(this.lastStatusCheckDate);
    }

}
