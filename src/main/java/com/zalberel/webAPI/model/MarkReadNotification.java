/*
 * Two notification counts, unread and marked read, each 0 until set.
 */
package com.zalberel.webAPI.model;

public class MarkReadNotification
{
    public int UnReadNotifications ;
    public int MarkedReadNotifications;
}
