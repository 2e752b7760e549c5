/*
 * Holds one set of supplier currency-mode values, a long identifier plus eight int codes, filled
 * through the full constructor or setters after the empty constructor. The accessors pass the
 * values through with no range checks, so any integer is accepted and each code is 0 until it is
 * assigned.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * The supplier's currency mode for each kind of amount, one row per AppRegistrationID (column _id).
 */
public class SupplierCurrencyModeInfoTable {
    /**
     * A primitive long, so it is never null and reads 0 on an empty instance.
     */
    private long AppRegistrationID;
    /**
     * An int code with no range check, like the seven code fields after it.
     */
    private int Vend;
    private int ConsumptionRebate;
    /**
     * The capital D keeps this a legal name, since only the lowercase default is a Java keyword.
     */
    private int Default;
    private int EnergyChargeSubsidy;
    private int FuelAdjustmentCharge;
    private int MonetaryRecoveryRate;
    private int RatePrice;
    private int Taxes;

    /**
     * Leaves all nine fields at 0.
     */
    public SupplierCurrencyModeInfoTable() {
    }

    /**
     * Takes eight int codes in a row after the identifier, so swapping any two of them still
     * compiles; the argument order must follow the declaration order by hand.
     */
    public SupplierCurrencyModeInfoTable(long AppRegistrationID, int Vend, int ConsumptionRebate, int Default, int EnergyChargeSubsidy, int FuelAdjustmentCharge, int MonetaryRecoveryRate, int RatePrice, int Taxes) {
        this.AppRegistrationID = AppRegistrationID;
        this.Vend = Vend;
        this.ConsumptionRebate = ConsumptionRebate;
        this.Default = Default;
        this.EnergyChargeSubsidy = EnergyChargeSubsidy;
        this.FuelAdjustmentCharge = FuelAdjustmentCharge;
        this.MonetaryRecoveryRate = MonetaryRecoveryRate;
        this.RatePrice = RatePrice;
        this.Taxes = Taxes;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public int getVend() {
        return Vend;
    }

    public void setVend(int Vend) {
        this.Vend = Vend;
    }

    public int getConsumptionRebate() {
        return ConsumptionRebate;
    }

    public void setConsumptionRebate(int ConsumptionRebate) {
        this.ConsumptionRebate = ConsumptionRebate;
    }

    public int getDefault() {
        return Default;
    }

    public void setDefault(int Default) {
        this.Default = Default;
    }

    public int getEnergyChargeSubsidy() {
        return EnergyChargeSubsidy;
    }

    public void setEnergyChargeSubsidy(int EnergyChargeSubsidy) {
        this.EnergyChargeSubsidy = EnergyChargeSubsidy;
    }

    public int getFuelAdjustmentCharge() {
        return FuelAdjustmentCharge;
    }

    public void setFuelAdjustmentCharge(int FuelAdjustmentCharge) {
        this.FuelAdjustmentCharge = FuelAdjustmentCharge;
    }

    public int getMonetaryRecoveryRate() {
        return MonetaryRecoveryRate;
    }

    public void setMonetaryRecoveryRate(int MonetaryRecoveryRate) {
        this.MonetaryRecoveryRate = MonetaryRecoveryRate;
    }

    public int getRatePrice() {
        return RatePrice;
    }

    public void setRatePrice(int RatePrice) {
        this.RatePrice = RatePrice;
    }

    public int getTaxes() {
        return Taxes;
    }

    public void setTaxes(int Taxes) {
        this.Taxes = Taxes;
    }
}
