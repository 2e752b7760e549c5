package com.ixrinia.liberty.online.appDTO;

/**
 * The supplier's currency mode (ApiEnums.CurrencyMode value) for each kind of amount.
 */
public class SupplierCurrencyInfoDTO {
    public Integer ConsumptionRebate;
    public Integer Default;
    public Integer EnergyChargeSubsidy;
    public Integer FuelAdjustmentCharge;
    public Integer MonetaryRecoveryRate;
    public Integer RatePrice;
    public Integer Taxes;
    public Integer Vend;
}
