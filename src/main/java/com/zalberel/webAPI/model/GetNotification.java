/*
 * Request envelope that places the notification query under a "data" key.
 */
package com.zalberel.webAPI.model;

public class GetNotification {

    public GetNotificationReq data;
}
