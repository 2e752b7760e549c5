/*
 * Adds the slave's phone number to MobileAppRequest's inherited fields.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class AddSlaveConsumerRequest extends MobileAppRequest {
    @Expose
    public String SlavePhoneNo;
}
