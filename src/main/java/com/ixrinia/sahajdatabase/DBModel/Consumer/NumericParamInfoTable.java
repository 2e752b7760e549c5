/*
 * Holds the settings of one numeric parameter as a plain row object. These are a name and unit, a
 * mandatory flag, lower and upper bounds with a range flag, an optional resolution and default, a
 * decimal-place limit, two currency-mode codes and two comma-separated strings. It carries no
 * logic: each getter returns its field as stored and each setter overwrites it without any check.
 * Rules such as MinValue not exceeding MaxValue are left to the code that fills it.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Row of NUMERIC_PARAM_INFO_TABLE, mapped by NumericParamInfoTableDao.
 * AppRegistrationID is the primary key (column _id).
 */
public class NumericParamInfoTable {
    /**
     * A primitive long, so a row built with the no-argument constructor has key 0 until a value is
     * set, and it can never be null.
     */
    private long AppRegistrationID;
    private boolean IsMandatory;
    private String ParameterName;
    /**
     * Boxed Integer and Double fields may hold null to mean no value. The primitive fields
     * (IsMandatory, MinValue, MaxValue, IsRangeApplicable) fall back to false or 0.0 when never
     * set.
     */
    private Integer MeterCurrencyMode;
    /**
     * Both bounds are kept whether or not IsRangeApplicable is true; nothing in this class ties
     * their use to that flag.
     */
    private double MinValue;
    private double MaxValue;
    private Double Resolution;
    private boolean IsRangeApplicable;
    private Integer InOutCurrencyMode;
    private Double DefaultValue;
    private String Unit;
    private Integer MaxDecimalPlaces;
    private Integer ResolutionType;
    /**
     * Kept as raw comma-separated text. Nothing here splits or parses it, so an empty string or
     * null reaches callers unchanged.
     */
    private String RangeCsv;
    private String ResolutionCsv;

    public NumericParamInfoTable() {
    }

    /**
     * Takes every field in declaration order. Several neighbours share a type, so an argument in
     * the wrong slot still compiles: passing (10.0, 0.0) for MinValue and MaxValue stores a
     * minimum of 10.0 and a maximum of 0.0.
     */
    public NumericParamInfoTable(long AppRegistrationID, boolean IsMandatory, String ParameterName, Integer MeterCurrencyMode, double MinValue, double MaxValue, Double Resolution, boolean IsRangeApplicable, Integer InOutCurrencyMode, Double DefaultValue, String Unit, Integer MaxDecimalPlaces, Integer ResolutionType, String RangeCsv, String ResolutionCsv) {
        this.AppRegistrationID = AppRegistrationID;
        this.IsMandatory = IsMandatory;
        this.ParameterName = ParameterName;
        this.MeterCurrencyMode = MeterCurrencyMode;
        this.MinValue = MinValue;
        this.MaxValue = MaxValue;
        this.Resolution = Resolution;
        this.IsRangeApplicable = IsRangeApplicable;
        this.InOutCurrencyMode = InOutCurrencyMode;
        this.DefaultValue = DefaultValue;
        this.Unit = Unit;
        this.MaxDecimalPlaces = MaxDecimalPlaces;
        this.ResolutionType = ResolutionType;
        this.RangeCsv = RangeCsv;
        this.ResolutionCsv = ResolutionCsv;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public boolean getIsMandatory() {
        return IsMandatory;
    }

    public void setIsMandatory(boolean IsMandatory) {
        this.IsMandatory = IsMandatory;
    }

    public String getParameterName() {
        return ParameterName;
    }

    public void setParameterName(String ParameterName) {
        this.ParameterName = ParameterName;
    }

    public Integer getMeterCurrencyMode() {
        return MeterCurrencyMode;
    }

    public void setMeterCurrencyMode(Integer MeterCurrencyMode) {
        this.MeterCurrencyMode = MeterCurrencyMode;
    }

    public double getMinValue() {
        return MinValue;
    }

    public void setMinValue(double MinValue) {
        this.MinValue = MinValue;
    }

    public double getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(double MaxValue) {
        this.MaxValue = MaxValue;
    }

    public Double getResolution() {
        return Resolution;
    }

    public void setResolution(Double Resolution) {
        this.Resolution = Resolution;
    }

    public boolean getIsRangeApplicable() {
        return IsRangeApplicable;
    }

    public void setIsRangeApplicable(boolean IsRangeApplicable) {
        this.IsRangeApplicable = IsRangeApplicable;
    }

    public Integer getInOutCurrencyMode() {
        return InOutCurrencyMode;
    }

    public void setInOutCurrencyMode(Integer InOutCurrencyMode) {
        this.InOutCurrencyMode = InOutCurrencyMode;
    }

    public Double getDefaultValue() {
        return DefaultValue;
    }

    public void setDefaultValue(Double DefaultValue) {
        this.DefaultValue = DefaultValue;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public Integer getMaxDecimalPlaces() {
        return MaxDecimalPlaces;
    }

    public void setMaxDecimalPlaces(Integer MaxDecimalPlaces) {
        this.MaxDecimalPlaces = MaxDecimalPlaces;
    }

    public Integer getResolutionType() {
        return ResolutionType;
    }

    public void setResolutionType(Integer ResolutionType) {
        this.ResolutionType = ResolutionType;
    }

    public String getRangeCsv() {
        return RangeCsv;
    }

    public void setRangeCsv(String RangeCsv) {
        this.RangeCsv = RangeCsv;
    }

    public String getResolutionCsv() {
        return ResolutionCsv;
    }

    public void setResolutionCsv(String ResolutionCsv) {
        this.ResolutionCsv = ResolutionCsv;
    }
}
