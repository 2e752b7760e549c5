package com.ixrinia.liberty.online.appDTO;

/**
 * A push notification that started the app, handed on to the first screen.
 */
public class PushNotificationDTO {
    public boolean isPushNotificationReceived;
    public String title;
    public String message;
}
