/*
 * One notification: an ID, code, title, message and time text, with int flags for read state and
 * redirection.
 */
package com.zalberel.webAPI.model;

public class GetNotificationRes {

    public int id;
    public String notificationcode;
    public String message;
    public String title;
    public int isread;
    public String notificationtime;
    public int redirection;

}
