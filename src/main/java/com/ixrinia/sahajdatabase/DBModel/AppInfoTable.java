/*
 * Plain holder for one row of app information: a user type id, an app registration id and a flag
 * for whether database data is encrypted, all read and written by AppInfoTableDao through the
 * getters and setters.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class AppInfoTable {
    /**
     * Stays false unless the three-argument constructor or the setter changes it.
     */
    private boolean isDatabaseDataEncrypted = false;

    private long UserTypeId;

    private long AppRegistrationId;

    public AppInfoTable(long userTypeId, long AppRegistrationId,
            boolean isDatabaseDataEncrypted) {
        this.UserTypeId = userTypeId;
        this.AppRegistrationId = AppRegistrationId;
        this.isDatabaseDataEncrypted = isDatabaseDataEncrypted;
    }

    public AppInfoTable() {
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public boolean getIsDatabaseDataEncrypted() {
        return this.isDatabaseDataEncrypted;
    }

    public long getUserTypeId() {
        return this.UserTypeId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setIsDatabaseDataEncrypted(boolean isDatabaseDataEncrypted) {
        this.isDatabaseDataEncrypted = isDatabaseDataEncrypted;
    }

    /**
     * The int is widened to long, so this stores the same value as the long overload below.
     */
    public void setUserTypeId(int UserTypeId) {
        this.UserTypeId = UserTypeId;
    }

    public void setUserTypeId(long UserTypeId) {
        this.UserTypeId = UserTypeId;
    }

}
