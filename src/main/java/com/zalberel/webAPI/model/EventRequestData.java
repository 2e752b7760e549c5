/*
 * Event query filters: a date range, consumer and meter identifiers, and a tenant.
 */
package com.zalberel.webAPI.model;

public class EventRequestData {

    public String toDate;
    public String fromDate;
    public String kNumber;
    public String meterSerial;
    public int tenantId;
}
