/*
 * Holds a meter's configured limits and tariff as JSON-mapped fields. It covers the current, load,
 * emergency credit and maximum credit limits, the sanctioned load, a rule-based monetary limits
 * flag and a tariff code. Every number is a boxed Integer and the flag is a Boolean, so a key
 * absent from the JSON leaves that field null rather than 0 or false. Getters return the stored
 * objects unchanged.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MeterConfiguration implements Serializable {

    @SerializedName("currentLimit")
    @Expose
    private Integer currentLimit;
    @SerializedName("emgCreditLimit")
    @Expose
    private Integer emgCreditLimit;
    /**
     * getIsRuleBasedMonetaryLimits returns this Boolean as is. Unboxing it directly, for example
     * in an if condition, throws NullPointerException when the key was missing.
     */
    @SerializedName("isRuleBasedMonetaryLimits")
    @Expose
    private Boolean isRuleBasedMonetaryLimits;
    @SerializedName("loadLimit")
    @Expose
    private Integer loadLimit;
    @SerializedName("maxCreditLimit")
    @Expose
    private Integer maxCreditLimit;
    @SerializedName("sanctionedLoad")
    @Expose
    private Integer sanctionedLoad;
    /**
     * Kept as a String, so codes with letters or leading zeros survive unchanged.
     */
    @SerializedName("tariffCode")
    @Expose
    private String tariffCode;

    public Integer getCurrentLimit() {
        return currentLimit;
    }

    public Integer getEmgCreditLimit() {
        return emgCreditLimit;
    }

    public Boolean getIsRuleBasedMonetaryLimits() {
        return isRuleBasedMonetaryLimits;
    }

    public Integer getLoadLimit() {
        return loadLimit;
    }

    public Integer getMaxCreditLimit() {
        return maxCreditLimit;
    }

    public Integer getSanctionedLoad() {
        return sanctionedLoad;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setCurrentLimit(Integer currentLimit) {
        this.currentLimit = currentLimit;
    }

    public void setEmgCreditLimit(Integer emgCreditLimit) {
        this.emgCreditLimit = emgCreditLimit;
    }

    public void setIsRuleBasedMonetaryLimits(Boolean isRuleBasedMonetaryLimits) {
        this.isRuleBasedMonetaryLimits = isRuleBasedMonetaryLimits;
    }

    public void setLoadLimit(Integer loadLimit) {
        this.loadLimit = loadLimit;
    }

    public void setMaxCreditLimit(Integer maxCreditLimit) {
        this.maxCreditLimit = maxCreditLimit;
    }

    public void setSanctionedLoad(Integer sanctionedLoad) {
        this.sanctionedLoad = sanctionedLoad;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }
}
