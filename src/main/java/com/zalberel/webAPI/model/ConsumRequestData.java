/*
 * Consumption-pattern query fields, all public, with dates as strings and duration and pattern
 * types as ints.
 */
package com.zalberel.webAPI.model;

public class ConsumRequestData {
    public String fromDate;
    public int tenantId;
    public String toDate;
    public int durationType;
    public String kNumber;
    public String meterSerial;
    public int patternType;
}
