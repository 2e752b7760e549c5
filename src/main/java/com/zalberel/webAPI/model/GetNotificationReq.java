/*
 * Notification query: consumer and meter identifiers, a tenant ID and a notification ID.
 */
package com.zalberel.webAPI.model;

public class GetNotificationReq {

    public String kNumber;
    public String meterSerial;
    public int tenantID;
    public int notificationId;

}
