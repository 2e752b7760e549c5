/*
 * Load profile query payload; unlike the filter model, its dates are plain strings.
 */
package com.zalberel.webAPI.model;

public class LoadProfileRequestData {

    public int tenantId;
    public String kNumber;
    public String fromDate;
    public String toDate;
    public String meterSerial;

}
