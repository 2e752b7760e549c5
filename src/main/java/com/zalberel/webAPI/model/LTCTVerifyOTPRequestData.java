/*
 * Payload naming the consumer by tenant, kNumber and meter serial, plus code and media.
 */
package com.zalberel.webAPI.model;

public class LTCTVerifyOTPRequestData {

    public int tenantId;
    public String kNumber;
    public String meterSerial;
    public String verificationCode;
    public String media;
}
