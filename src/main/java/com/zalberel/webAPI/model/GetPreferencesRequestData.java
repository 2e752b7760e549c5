/*
 * Preferences query, keyed by a consumer number and a meter serial.
 */
package com.zalberel.webAPI.model;

public class GetPreferencesRequestData {

    public String knumber;
    public String meterSerial;
}
