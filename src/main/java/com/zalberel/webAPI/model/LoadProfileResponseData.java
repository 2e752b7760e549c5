/*
 * One load profile reading: a survey date, meter and load identifiers as strings, and eight double
 * readings, four import and four export. Each value has a plain getter and setter with no
 * conversion or check, so whatever the reply carries is returned unchanged.
 */
package com.zalberel.webAPI.model;

public class LoadProfileResponseData {

    /**
     * The date stays a string, so sorting readings by time needs it parsed first; plain string
     * order matches time order only for a fixed-width, year-first format.
     */
    public String surveydate;
    /**
     * Private while its siblings are public, so outside code reaches it only through getMeterno
     * and setMeterno; reflective mappers such as Gson still fill it directly.
     */
    private String meterno;
    public String sanctionedload;
    /**
     * A per-reading unit, separate from the billingUnit field on LoadProfileResponse; nothing here
     * keeps the two in step.
     */
    public String billingunit;
    /**
     * Readings are primitive doubles, so a missing value reads as 0.0 and cannot be told apart
     * from a real zero reading.
     */
    public double importkva;
    public double importkwh;
    public double exportkvah;
    public double exportkw;
    public double importkvah;
    public double exportkwh;
    public double exportkva;
    public double importkw;

    public String getBillingunit() {
        return billingunit;
    }

    public double getExportkva() {
        return exportkva;
    }

    public double getExportkvah() {
        return exportkvah;
    }

    public double getExportkw() {
        return exportkw;
    }

    public double getExportkwh() {
        return exportkwh;
    }

    public double getImportkva() {
        return importkva;
    }

    public double getImportkvah() {
        return importkvah;
    }

    public double getImportkw() {
        return importkw;
    }

    public double getImportkwh() {
        return importkwh;
    }

    public String getMeterno() {
        return meterno;
    }

    public String getSanctionedload() {
        return sanctionedload;
    }

    public String getSurveydate() {
        return surveydate;
    }

    public void setBillingunit(String billingunit) {
        this.billingunit = billingunit;
    }

    public void setExportkva(double exportkva) {
        this.exportkva = exportkva;
    }

    public void setExportkvah(double exportkvah) {
        this.exportkvah = exportkvah;
    }

    public void setExportkw(double exportkw) {
        this.exportkw = exportkw;
    }

    public void setExportkwh(double exportkwh) {
        this.exportkwh = exportkwh;
    }

    public void setImportkva(double importkva) {
        this.importkva = importkva;
    }

    public void setImportkvah(double importkvah) {
        this.importkvah = importkvah;
    }

    public void setImportkw(double importkw) {
        this.importkw = importkw;
    }

    public void setImportkwh(double importkwh) {
        this.importkwh = importkwh;
    }

    public void setMeterno(String meterno) {
        this.meterno = meterno;
    }

    public void setSanctionedload(String sanctionedload) {
        this.sanctionedload = sanctionedload;
    }

    public void setSurveydate(String surveydate) {
        this.surveydate = surveydate;
    }
}
