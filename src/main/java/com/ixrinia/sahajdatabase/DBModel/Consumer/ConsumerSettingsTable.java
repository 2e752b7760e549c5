/*
 * Plain holder that pairs a registration ID key with one LowCreditAmount string; no logic runs
 * here, and the amount is stored as text without parsing.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Consumer settings of one registration, one row per AppRegistrationID (column _id).
 */
public class ConsumerSettingsTable {
    private long AppRegistrationID;
    private String LowCreditAmount;

    /**
     * Leaves the key at 0 and the amount null.
     */
    public ConsumerSettingsTable() {
    }

    /**
     * ConsumerSettingsTableDao.readEntity builds rows through this constructor, passing values in
     * field order.
     */
    public ConsumerSettingsTable(long AppRegistrationID, String LowCreditAmount) {
        this.AppRegistrationID = AppRegistrationID;
        this.LowCreditAmount = LowCreditAmount;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public String getLowCreditAmount() {
        return LowCreditAmount;
    }

    public void setLowCreditAmount(String LowCreditAmount) {
        this.LowCreditAmount = LowCreditAmount;
    }
}
