/*
 * Flat payload of public fields. Unset int fields default to 0 and unset String fields to null.
 */
package com.zalberel.webAPI.model;

public class AddEditPreferenceRequestData {
    public int defaultLangaugeId;
    public int notifyPreference;
    public int addConnection;
    public int tenantId;
    public int orgId;
    public String mobileNo;
    public String fullName;
    public String emailId;
    public int emailBill;
    public int id;
    public int failLoginAttempt;
}
