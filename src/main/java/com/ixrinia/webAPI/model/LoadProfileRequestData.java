/*
 * Load profile query values. Unlike LoadProfileFilterModel, the date range here is held as
 * Strings.
 */
package com.ixrinia.webAPI.model;

public class LoadProfileRequestData {

    public int tenantId;
    public String kNumber;
    public String meterSerial;
    public String fromDate;
    public String toDate;

}
