/*
 * Holds one load survey record for a consumer: billing unit, survey date, sanctioned load, and
 * imported and exported kwh, kw, kvah and kva values, under a string key. It computes nothing.
 * Each value is stored as given, through the full constructor, a setter or, for the public fields,
 * direct assignment.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import java.util.Date;

public class LoadProfile {
    /**
     * The eleven fields from billingUnit to exportKva are public, so they can be written without
     * their setters. consumerNo and loadProfileKey are private.
     */
    public String billingUnit;
    public Date surveyDate;
    /**
     * sanctionedLoad is text, so any value and unit format is stored without parsing.
     */
    public String sanctionedLoad;
    public double importKwh;
    public double importKw;
    public double importKvah;
    public double importKva;
    public double exportKwh;
    public double exportKvah;
    public double exportKw;
    public double exportKva;

    private String consumerNo;

    private String loadProfileKey;

    /**
     * The key comes first and consumerNo second, which differs from the field declaration order.
     * The eight trailing doubles share one type, so two swapped arguments still compile.
     */
    public LoadProfile(String loadProfileKey, String consumerNo, String billingUnit,
                       Date surveyDate, String sanctionedLoad, double importKwh, double importKw,
                       double importKvah, double importKva, double exportKwh, double exportKvah,
                       double exportKw, double exportKva) {
        this.loadProfileKey = loadProfileKey;
        this.consumerNo = consumerNo;
        this.billingUnit = billingUnit;
        // surveyDate keeps the caller's Date object, and getSurveyDate returns that same object.
        this.surveyDate = surveyDate;
        this.sanctionedLoad = sanctionedLoad;
        this.importKwh = importKwh;
        this.importKw = importKw;
        this.importKvah = importKvah;
        this.importKva = importKva;
        this.exportKwh = exportKwh;
        this.exportKvah = exportKvah;
        this.exportKw = exportKw;
        this.exportKva = exportKva;
    }

    public String getBillingUnit() {
        return billingUnit;
    }

    public String getConsumerNo() {
        return consumerNo;
    }

    public double getExportKva() {
        return exportKva;
    }

    public double getExportKvah() {
        return exportKvah;
    }

    public double getExportKw() {
        return exportKw;
    }

    public double getExportKwh() {
        return exportKwh;
    }

    public double getImportKva() {
        return importKva;
    }

    public double getImportKvah() {
        return importKvah;
    }

    public double getImportKw() {
        return importKw;
    }

    public double getImportKwh() {
        return importKwh;
    }

    public String getLoadProfileKey() {
        return loadProfileKey;
    }

    public String getSanctionedLoad() {
        return sanctionedLoad;
    }

    public Date getSurveyDate() {
        return surveyDate;
    }

    public void setBillingUnit(String billingUnit) {
        this.billingUnit = billingUnit;
    }

    public void setConsumerNo(String consumerNo) {
        this.consumerNo = consumerNo;
    }

    public void setExportKva(double exportKva) {
        this.exportKva = exportKva;
    }

    public void setExportKvah(double exportKvah) {
        this.exportKvah = exportKvah;
    }

    public void setExportKw(double exportKw) {
        this.exportKw = exportKw;
    }

    public void setExportKwh(double exportKwh) {
        this.exportKwh = exportKwh;
    }

    public void setImportKva(double importKva) {
        this.importKva = importKva;
    }

    public void setImportKvah(double importKvah) {
        this.importKvah = importKvah;
    }

    public void setImportKw(double importKw) {
        this.importKw = importKw;
    }

    public void setImportKwh(double importKwh) {
        this.importKwh = importKwh;
    }

    public void setLoadProfileKey(String loadProfileKey) {
        this.loadProfileKey = loadProfileKey;
    }

    public void setSanctionedLoad(String sanctionedLoad) {
        this.sanctionedLoad = sanctionedLoad;
    }

    public void setSurveyDate(Date surveyDate) {
        this.surveyDate = surveyDate;
    }

    /**
     * Leaves the doubles at 0.0 and the Strings and Date at null, for filling through setters.
     */
    public LoadProfile() {
    }


}
