/*
 * One user's preference record: contact details, then flags and IDs held as ints, all of which
 * default to 0 when their key is absent.
 */
package com.zalberel.webAPI.model;

public class GetPreferencesResponseData {

    public int id;
    public int addConnection;
    public int defaultLangaugeId;
    public int emailBill;
    public int notifyPreference;
    public int tenantId;
    public int orgId;
    public String emailId;
    public String fullName;
    public String mobileNo;
    public int failLoginAttempt;
}
