/*
 * Turns one read of the meter's electrical parameters into display text, with "--" for any value
 * that is missing. The accounting unit code picks both the energy name and unit and the load and
 * maximum demand unit, and the auxiliary unit code does the same for the auxiliary values, so one
 * code changes every label of its group at once. Voltages are scaled by their own exponent, and
 * dates are formatted with the pattern the caller passes.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The meter's electrical parameters. Load and maximum demand are held in W (shown in kW or kVA),
 * energy in Wh (shown in kWh or kVAh), voltages in units of 10^voltage_scaling V. The getters give
 * "--" for a missing value.
 */
public class MeterDataElectricalParameters {
    private static final double KILO = 1000d;
    /** Quantity codes of apparent (kVA) energy; the others are active (kW). */
    private static final int[] APPARENT_UNIT_CODES = {42, 43, 44, 45, 52, 54};

    private Short version;
    private Integer instantaneous_load;
    private Integer accounting_energy_consumption_unit;
    private Integer accounting_energy_consumption;
    private Integer accounting_mD;
    private Date accounting_mD_datetime;
    private VoltageInformation VoltageInformation;
    private Integer auxiliary_accounting_energy_consumption_unit;
    private Integer auxiliary_accounting_energy_consumption;
    private Integer auxiliary_accounting_md;
    private Date auxiliary_accounting_mD_datetime;
    public String timestamp;

    /**
     * Voltages of the phases; a phase the meter does not have is missing.
     */
    public static class VoltageInformation {
        /**
         * Power-of-ten exponent for all three voltages; when null, the raw counts are shown as
         * volts.
         */
        private Short voltage_scaling;
        private Integer voltageV1;
        private Integer voltageV2;
        private Integer voltageV3;
    }

    /**
     * Linear scan of the six apparent codes; a null code counts as active, so the labels fall back
     * to kW, kWh and Active energy.
     */
    private static boolean isApparent(Integer unitCode) {
        if (unitCode != null) {
            for (int code : APPARENT_UNIT_CODES) {
                if (code == unitCode) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String toKilo(Integer value) {
        return value != null ? BigDecimal.valueOf(value / KILO).toPlainString() : "--";
    }

    /**
     * Scales the raw count by 10^scaling without going through a double: a count of 2301 with
     * scaling -1 gives "230.1 V", and with scaling 0 gives "2301 V". The null check on
     * VoltageInformation repeats the one in the V getters, so either path gives "--".
     */
    private String getVoltageWithUnit(Integer voltage) {
        if (VoltageInformation == null || voltage == null) {
            return "--";
        }
        int scaling = VoltageInformation.voltage_scaling != null ? VoltageInformation.voltage_scaling : 0;
        return BigDecimal.valueOf(voltage).scaleByPowerOfTen(scaling).toPlainString() + " V";
    }

    public String getInstantaneous_load() {
        return toKilo(instantaneous_load);
    }

    /**
     * The load unit follows the accounting energy unit code, as there is no separate code for it.
     */
    public String getInstantaneousLoadUnit() {
        return isApparent(accounting_energy_consumption_unit) ? "kVA" : "kW";
    }

    public String getAccounting_energy_consumption_name() {
        return isApparent(accounting_energy_consumption_unit) ? "Apparent energy" : "Active energy";
    }

    public String getAccounting_energy_consumption() {
        return toKilo(accounting_energy_consumption);
    }

    public String getAccounting_energy_consumption_unit() {
        return isApparent(accounting_energy_consumption_unit) ? "kVAh" : "kWh";
    }

    public String getAccountingMDWithUnit() {
        // A missing demand gives "--" alone, without the unit.
        return accounting_mD != null ? toKilo(accounting_mD) + " " + getInstantaneousLoadUnit() : "--";
    }

    public String getAccounting_mD_datetime(String dateTimeFormat) {
        return accounting_mD_datetime != null ? Utils.formatDateTime(accounting_mD_datetime, dateTimeFormat) : "--";
    }

    public String getAuxiliaryAccountingEnergyConsumptionName() {
        return isApparent(auxiliary_accounting_energy_consumption_unit) ? "Auxiliary apparent energy" : "Auxiliary active energy";
    }

    public String getAuxiliary_accounting_energy_consumption() {
        return toKilo(auxiliary_accounting_energy_consumption);
    }

    public String getAuxiliaryAccountingEnergyConsumptionUnit() {
        return isApparent(auxiliary_accounting_energy_consumption_unit) ? "kVAh" : "kWh";
    }

    public String getAuxiliaryAccountingMDWithUnit() {
        // Unlike getAccountingMDWithUnit, picks kVA or kW from the auxiliary unit code.
        return auxiliary_accounting_md != null ? toKilo(auxiliary_accounting_md) + " " + (isApparent(auxiliary_accounting_energy_consumption_unit) ? "kVA" : "kW") : "--";
    }

    public String getAuxiliaryAccountingMDDateTime(String dateTimeFormat) {
        return auxiliary_accounting_mD_datetime != null ? Utils.formatDateTime(auxiliary_accounting_mD_datetime, dateTimeFormat) : "--";
    }

    /**
     * Each phase getter guards VoltageInformation before reading its field, since the voltage
     * block itself may be missing.
     */
    public String getV1WithUnit() {
        return getVoltageWithUnit(VoltageInformation != null ? VoltageInformation.voltageV1 : null);
    }

    public String getV2WithUnit() {
        return getVoltageWithUnit(VoltageInformation != null ? VoltageInformation.voltageV2 : null);
    }

    public String getV3WithUnit() {
        return getVoltageWithUnit(VoltageInformation != null ? VoltageInformation.voltageV3 : null);
    }
}
