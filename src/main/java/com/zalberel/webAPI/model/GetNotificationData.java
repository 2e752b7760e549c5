/*
 * Notification list reply: the notifications under "data" plus the shared status block.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class GetNotificationData {

    public  ArrayList<GetNotificationRes> data;
    public DataResponse dataResponse;

}
