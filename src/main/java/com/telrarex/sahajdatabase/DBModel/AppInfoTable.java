/*
 * Holds one app registration row: a user type id, which AppInfoTableDao uses as the table's
 * primary key, and an app registration id.
 */
package com.telrarex.sahajdatabase.DBModel;

public class AppInfoTable {



    private long UserTypeId;
    private long AppRegistrationId;

    public AppInfoTable(long UserTypeId, long AppRegistrationId) {
        this.UserTypeId = UserTypeId;
        this.AppRegistrationId = AppRegistrationId;
    }

    public AppInfoTable() {
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public long getUserTypeId() {
        return this.UserTypeId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    /**
     * The int overload widens its argument to long, so both setters store the same value.
     */
    public void setUserTypeId(int UserTypeId) {
        this.UserTypeId = UserTypeId;
    }

    public void setUserTypeId(long UserTypeId) {
        this.UserTypeId = UserTypeId;
    }
}
