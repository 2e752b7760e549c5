/*
 * Gson-mapped meter settings: a tariff code, five integer limits and a flag for rule-based
 * monetary limits. Every field is boxed, so each is null when its key is absent from the JSON, and
 * each accessor passes the stored value through unchanged. Callers that unbox a limit into an int
 * must check for null first or get a NullPointerException.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MeterConfiguration implements Serializable {

    @SerializedName("tariffCode")
    @Expose
    private String tariffCode;
    /**
     * These limits are whole numbers only: a JSON value with a fraction part makes Gson parsing
     * fail, and no unit or range is enforced here.
     */
    @SerializedName("currentLimit")
    @Expose
    private Integer currentLimit;
    @SerializedName("loadLimit")
    @Expose
    private Integer loadLimit;
    @SerializedName("maxCreditLimit")
    @Expose
    private Integer maxCreditLimit;
    @SerializedName("sanctionedLoad")
    @Expose
    private Integer sanctionedLoad;
    @SerializedName("emgCreditLimit")
    @Expose
    private Integer emgCreditLimit;
    /**
     * Boolean with three states, where null means the key was absent; accessors keep the is
     * prefix, as getIsRuleBasedMonetaryLimits and setIsRuleBasedMonetaryLimits.
     */
    @SerializedName("isRuleBasedMonetaryLimits")
    @Expose
    private Boolean isRuleBasedMonetaryLimits;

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
