/*
 * Single-method listener that receives one GetNotificationRes through onItemClick.
 */
package com.zalberel.webAPI.interfaces;

import com.zalberel.webAPI.model.GetNotificationRes;

public interface  OnNotificationClick {
    void onItemClick(GetNotificationRes getNotificationRes);
}
