/*
 * Plain data holder for one caption row. MobileSupplierCaptionTableDao builds it with the
 * two-argument constructor when reading, and writes the inserted row id back into
 * AppRegistrationId after an insert.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Supplier captions of one registration, one row per AppRegistrationId (column _id).
 */
public class MobileSupplierCaptionTable {
    /**
     * A primitive long, so it cannot be null and is 0 when built with the empty constructor.
     */
    private long AppRegistrationId;
    private String Captions;

    public MobileSupplierCaptionTable() {
    }

    public MobileSupplierCaptionTable(long AppRegistrationId, String Captions) {
        this.AppRegistrationId = AppRegistrationId;
        this.Captions = Captions;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public String getCaptions() {
        return Captions;
    }

    public void setCaptions(String Captions) {
        this.Captions = Captions;
    }
}
