/*
 * Login payload naming the consumer by tenant, kNumber, mobile number and meter serial.
 */
package com.zalberel.webAPI.model;

public class LoginRequestData {

    public int tenantId;
    public String kNumber;
    public String mobileNo;
    public String meterSerial;
}
