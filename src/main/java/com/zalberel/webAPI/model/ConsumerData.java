/*
 * Same query fields as ConsumRequestData plus a paymentType int; all public and unchecked.
 */
package com.zalberel.webAPI.model;

public class ConsumerData {
    public String fromDate;
    public int tenantId;
    public String toDate;
    public int durationType;
    public int paymentType;
    public String kNumber;
    public String meterSerial;
    public int patternType;
}
