/*
 * Envelope that nests the OTP verification payload under a single data field.
 */
package com.zalberel.webAPI.model;

public class LTCTVerifyOTPRequest
{
    public LTCTVerifyOTPRequestData data;
}
