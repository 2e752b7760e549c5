/*
 * Consumer search criteria held as public fields: tenant id, kNumber, mobile number and meter
 * serial.
 */
package com.ixrinia.webAPI.model;

public class SearchConsumerPortalRequest {

    public int tenantId;
    public String kNumber;
    public String mobileNo;
    public String meterSerial;

}
