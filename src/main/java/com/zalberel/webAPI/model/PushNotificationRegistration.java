/*
 * Device registration payload: device id, mobile number, OS type and version, and tenant.
 */
package com.zalberel.webAPI.model;

public class PushNotificationRegistration
{
    public String deviceId;
    public String mobileNumber;
    public String osType;
    public String osVersion;
    public int tenantID;
}
