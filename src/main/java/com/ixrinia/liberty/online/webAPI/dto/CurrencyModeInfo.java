/*
 * Per-charge-category CurrencyMode settings for a supplier, reached through
 * MobileSupplierInfo.getCurrencyModes. Each category has its own private field and its own getter.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class CurrencyModeInfo {
    /**
     * Default is a legal Java field name because only lowercase default is a keyword, so under
     * Gson's default naming it maps to the JSON key Default.
     */
    @Expose
    private ApiEnums.CurrencyMode Default;

    @Expose
    private ApiEnums.CurrencyMode Vend;

    @Expose
    private ApiEnums.CurrencyMode RatePrice;

    @Expose
    private ApiEnums.CurrencyMode Taxes;

    @Expose
    private ApiEnums.CurrencyMode ConsumptionRebate;

    @Expose
    private ApiEnums.CurrencyMode EnergyChargeSubsidy;

    @Expose
    private ApiEnums.CurrencyMode FuelAdjustmentCharge;

    @Expose
    private ApiEnums.CurrencyMode MonetaryRecoveryRate;

    /**
     * Each getter returns exactly its own field, so any category whose key was absent yields null;
     * none of them falls back to Default.
     */
    public ApiEnums.CurrencyMode getDefault() {
        return Default;
    }

    public ApiEnums.CurrencyMode getVend() {
        return Vend;
    }

    public ApiEnums.CurrencyMode getRatePrice() {
        return RatePrice;
    }

    public ApiEnums.CurrencyMode getTaxes() {
        return Taxes;
    }

    public ApiEnums.CurrencyMode getConsumptionRebate() {
        return ConsumptionRebate;
    }

    public ApiEnums.CurrencyMode getEnergyChargeSubsidy() {
        return EnergyChargeSubsidy;
    }

    public ApiEnums.CurrencyMode getFuelAdjustmentCharge() {
        return FuelAdjustmentCharge;
    }

    public ApiEnums.CurrencyMode getMonetaryRecoveryRate() {
        return MonetaryRecoveryRate;
    }
}
