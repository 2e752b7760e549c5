/*
 * Supplier profile delivered to the app: contact details, currency symbols and conversion factor,
 * date formats, logo bytes, supported supply and refund modes, per-category currency modes,
 * captions, host secrets, per-supply captions and app settings. Gson fills the private fields by
 * reflection, and the class exposes them only through getters that return the stored references,
 * so the lists and the byte array handed out are this object's own. Every reference-typed field,
 * including the boxed conversion factor, is null when its key is absent.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class MobileSupplierInfo {
    @Expose
    private String SupplierName;

    @Expose
    private String UtilityShortCode;

    @Expose
    private String HelpLineNo;

    @Expose
    private String SupportEmail;

    @Expose
    private String HigherCurrencySymbol;

    @Expose
    private String HigherCurrencyDesc;

    @Expose
    private String LowerCurrencySymbol;

    @Expose
    private String LowerCurrencyDesc;

    @Expose
    @SerializedName("HighToLowCurrency")
    private Double mHighToLowCurrency;

    @Expose
    private String DateFormat;

    @Expose
    private String DateTimeFormat;

    /**
     * getUtilityImageData returns this same array, so writing into it alters this object.
     */
    @Expose
    private byte[] UtilityImageData;

    @Expose
    private ApiEnums.SupportedSupply SupportedSupply;

    @Expose
    private List<ApiEnums.TransactionPaymentMode> SupportedRefundPaymentMode;

    @Expose
    private CurrencyModeInfo CurrencyModes;

    @Expose
    private MobileSupplierCaptions Captions;

    /**
     * The field shares its name with its element type; in declarations the name means the type
     * MobileWebHostSecrets, and in expressions it means this field.
     */
    @Expose
    private List<MobileWebHostSecrets> MobileWebHostSecrets;

    /**
     * Electricity, Gas and Heat each hold one MobileSupplyTypeInfo, and each is null if its key is
     * missing.
     */
    @Expose
    private MobileSupplyTypeInfo Electricity;

    @Expose
    private MobileSupplyTypeInfo Gas;

    @Expose
    private MobileSupplyTypeInfo Heat;

    @Expose
    private MobileAppSettings AppSettings;

    public String getSupplierName() {
        return SupplierName;
    }

    public String getUtilityShortCode() {
        return UtilityShortCode;
    }

    public String getHelpLineNo() {
        return HelpLineNo;
    }

    public String getSupportEmail() {
        return SupportEmail;
    }

    public String getHigherCurrencySymbol() {
        return HigherCurrencySymbol;
    }

    public String getHigherCurrencyDesc() {
        return HigherCurrencyDesc;
    }

    public String getLowerCurrencySymbol() {
        return LowerCurrencySymbol;
    }

    public String getLowerCurrencyDesc() {
        return LowerCurrencyDesc;
    }

    /**
     * The getter name keeps the field's m prefix rather than following the JSON key.
     */
    public Double getmHighToLowCurrency() {
        return mHighToLowCurrency;
    }

    public String getDateFormat() {
        return DateFormat;
    }

    public String getDateTimeFormat() {
        return DateTimeFormat;
    }

    public byte[] getUtilityImageData() {
        return UtilityImageData;
    }

    public ApiEnums.SupportedSupply getSupportedSupply() {
        return SupportedSupply;
    }

    public List<ApiEnums.TransactionPaymentMode> getSupportedRefundPaymentMode() {
        return SupportedRefundPaymentMode;
    }

    public CurrencyModeInfo getCurrencyModes() {
        return CurrencyModes;
    }

    public MobileSupplierCaptions getCaptions() {
        return Captions;
    }

    public List<MobileWebHostSecrets> getMobileWebHostSecrets() {
        return MobileWebHostSecrets;
    }

    public MobileSupplyTypeInfo getElectricity() {
        return Electricity;
    }

    public MobileSupplyTypeInfo getGas() {
        return Gas;
    }

    public MobileSupplyTypeInfo getHeat() {
        return Heat;
    }

    public MobileAppSettings getAppSettings() {
        return AppSettings;
    }
}
