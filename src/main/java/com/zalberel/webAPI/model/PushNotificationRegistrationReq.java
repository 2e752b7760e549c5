/*
 * Envelope that nests the device registration under a single data field.
 */
package com.zalberel.webAPI.model;

public class PushNotificationRegistrationReq
{
    public PushNotificationRegistration data;
}
