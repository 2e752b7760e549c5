/*
 * Search payload naming a consumer by tenant, kNumber, meter serial and mobile number.
 */
package com.zalberel.webAPI.model;

public class SearchConsumerPortalRequest
{
    public int tenantId;
    public String kNumber;
    public String meterSerial;
    public String mobileNo;
}
