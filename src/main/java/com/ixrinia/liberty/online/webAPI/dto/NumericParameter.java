/*
 * Describes a numeric input: name, unit, default, limits, decimal places, resolution, flags, two
 * currency modes and optional range-specific data in RangeInfo.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class NumericParameter {
    @Expose
    public String ParameterName;

    @Expose
    public String Unit;

    @Expose
    public double DefaultValue;

    @Expose
    public double MinValue;

    @Expose
    public double MaxValue;

    @Expose
    public int MaxDecimalPlaces;

    @Expose
    public double Resolution;

    @Expose
    public boolean IsMandatory;

    /**
     * IsRangeApplicable sits beside MinValue and MaxValue as plain data; this class enforces none
     * of the limits.
     */
    @Expose
    public boolean IsRangeApplicable;

    @Expose
    public ApiEnums.CurrencyMode InOutCurrencyMode;

    @Expose
    public ApiEnums.CurrencyMode MeterCurrencyMode;

    @Expose
    public NumericRangeInfo RangeInfo;
}
