/*
 * Has the same field names and types as AddEditPreferenceRequestData, so values can be copied
 * field by field between the two.
 */
package com.zalberel.webAPI.model;

public class AddEditPreferenceResponseData {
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
